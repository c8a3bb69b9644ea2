/*
 * Shows the registration layout and, when Save is tapped, opens MainActivity with a right-slide
 * animation, then finishes itself.
 */
package com.mivenia.governance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mivenia.governance.R;

public class RegistrationActivity extends AppCompatActivity {
    private Context context;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Kept so the click listener can build its Intent from this activity, since `this` inside
        // the listener is the listener.
        context=this;
        btnSave=findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();


        }
        });
    }
}
