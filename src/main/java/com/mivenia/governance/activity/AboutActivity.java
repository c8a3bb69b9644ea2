/*
 * Shows the about screen with a bar title chosen by the language extra, and goes back to
 * MainActivity, passing factory_name and language, when the user presses back or the up arrow.
 */
package com.mivenia.governance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.mivenia.governance.R;

public class AboutActivity extends AppCompatActivity{

    private Context context;
    private String question;
    private String factory_name;
    private String question_number;
    private String answer_type;

    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar(findViewById(R.id.toolbar));
        context = this;
        // Reads the same extras that the question screens get; only factory_name and language are
        // used later, in the return intent.
        Intent i = getIntent();
        question = i.getStringExtra("question");
        factory_name = i.getStringExtra("factory_name");
        language = i.getStringExtra("language");
        question_number = i.getStringExtra("question_number");

        // Needs the language extra: "1" and "2" each show the up arrow and set a title, while any
        // other value leaves the bar as it is.
        if (language.equals("1")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("About CARE Bangladesh");
        }
        else if (language.equals("2")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("\u0995\u09c7\u09af\u09bc\u09be\u09b0 \u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6 \u09b8\u09ae\u09cd\u09aa\u09b0\u09cd\u0995\u09c7");
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and drops the
            // screens above it, instead of stacking a new copy.
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("factory_name", factory_name);
            i.putExtra("language", language);
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in onCreate; it takes the same path back
            // as the back key.
            case android.R.id.home:
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("factory_name", factory_name);
                i.putExtra("language", language);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();

                return false;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

}
