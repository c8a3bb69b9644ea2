/*
 * Lets the user pick a factory and a language from two spinners before MainActivity is opened at
 * question 1. Each spinner's listener records its selected position as a string, where position 0
 * is a prompt entry rather than a real choice. The save button checks both positions. On success
 * it passes them to MainActivity with the first question's label and number, stores the device's
 * Android ID in private preferences, and closes this screen. Back and the toolbar's home button
 * simply finish the activity.
 */
package com.mivenia.governance.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivenia.governance.R;

import java.util.ArrayList;
import java.util.List;

public class FactoryActivity extends AppCompatActivity {

    private Context context;

    private Button btnSave;
    private Spinner spinner1, spinner2;
    /**
     * Read once in onCreate, but written to preferences only when the save button passes its
     * check.
     */
    private String unique_id;
    /**
     * These hold the selected spinner positions as decimal strings, not the item text; picking the
     * third factory entry, for example, stores "2".
     */
    private String factory_name, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        btnSave = findViewById(R.id.btnSave);
        spinner2 = findViewById(R.id.spinner2);
        spinner1 = findViewById(R.id.spinner1);

        // Settings.Secure.ANDROID_ID is a hex string tied to the device, and on newer Android
        // versions also to the app signing key and user.
        unique_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Index 0 is a prompt, and the save check depends on it staying first. New factories
        // belong after it, because reordering changes the position numbers sent to MainActivity.
        List<String> list = new ArrayList<>();
        list.add("Select Your Factory");
        list.add("AKH Fashions Ltd.");
        list.add("Aman Graphics & Designs Ltd.");
        list.add("Crown Wears (Pvt) Ltd.");
        list.add("Crystal Industrial");
        list.add("Divine Fabrics Ltd.");
        list.add("Epyllion Style Ltd.");
        list.add("Fakhruddin Textile Mills Ltd.");
        list.add("FCI (BD) Ltd.");
        list.add("Hams Garments");
        list.add("Hop Yick Bangladesh Ltd.");
        list.add("Interfab Shirt Mfg Ltd.");
        list.add("Interstoff Apparel Ltd.");
        list.add("Meghna Knit composite Ltd.");
        list.add("Rose Sweaters");
        list.add("Square Fashion Ltd.");
        list.add("Standard Stitches");
        list.add("Tusuka Denims");
        list.add("Aman Knittings Ltd.");
        list.add("Sparrow Apparels Ltd.");
        list.add("Talisman Ltd.");
        list.add("Hop Yick (Bangladesh) Ltd. Unit-2");
        list.add("Tusuka Trousers Ltd.");
        list.add("Eco Couture Limited");
        list.add("ECOFAB LTD.");
        list.add("Executive Hi-Fashions Ltd.");
        list.add("Sublime Greentex Limited");

        // Same scheme as the factory list: 0 is the prompt, 1 is English and 2 is the second
        // language, so only "1" or "2" can pass the save check.
        List<String> list1 = new ArrayList<>();
        list1.add("Select Language");
        list1.add("English");
        list1.add("বাংলা");

        // drop_item serves both the closed spinner and its dropdown rows, with each string bound
        // to the txName TextView.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName, list);
        arrayAdapter.setDropDownViewResource(R.layout.drop_item);
        spinner1.setAdapter(arrayAdapter);

        final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName, list1);
        arrayAdapter1.setDropDownViewResource(R.layout.drop_item);
        spinner2.setAdapter(arrayAdapter1);


        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The position is stored as a string so the save check can compare it directly
                // with "0".
                factory_name = String.valueOf(spinner1.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                language = String.valueOf(spinner2.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both positions must be past the prompt. For example, factory "5" with language
                // "0" shows the toast and stays on this screen.
                if(!factory_name.equals("0") && !language.equals("0")){
                    Intent intent1 = new Intent(context,MainActivity.class);
                    // MainActivity is started at question 1, and the question number is sent as
                    // the string "1", not an int.
                    intent1.putExtra("question","First Question");
                    intent1.putExtra("question_number", "1");
                    intent1.putExtra("factory_name", factory_name);
                    intent1.putExtra("language", language);
                    // commit() writes synchronously, so the ID is stored before the next screen is
                    // started.
                    SharedPreferences sp = getSharedPreferences("Governance", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("unique_id", unique_id);
                    editor.commit();
                    startActivity(intent1);
                    // right_in and right_out animate the switch to MainActivity in place of the
                    // default transition.
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    // Finishing removes this screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),"Please select the factory and the language\nকারখানা এবং ভাষা নির্বাচন করুন", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity is finished on back before the super call, which still runs and
            // supplies the returned value.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this screen, and false is returned instead of passing
            // the item to the superclass.
            case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

}
