/*
 * Shows one survey question with a Yes/No spinner in one of two languages, then a checklist of
 * follow-up answers loaded from the local database for the chosen reply. Ticking rows builds a
 * comma-joined id string in answer_id. Save splits that string and sends one GET request per id on
 * a background AsyncTask, carrying session, submission, factory, user, date and quarter values
 * taken from shared preferences and the intent. Each request posts SUCCESS or FAILURE to a
 * Handler, which counts the replies and, after the last one, shows a single result dialog. On
 * success it moves on to SecondQuestionActivity or back to MainActivity, depending on
 * question_path; the back key and the up arrow also return to MainActivity.
 */
package com.mivenia.governance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenia.governance.R;
import com.mivenia.governance.adapter.CheckAdapter;
import com.mivenia.governance.db.DatabaseAdapter1;
import com.mivenia.governance.db.Question;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras question_path, question, factory_name, language and question_number;
 * language and question_path are later compared with equals, so they must be present, and only
 * language values "1" and "2" give the spinner any choices.
 */
public class FirstQuestionActivity extends AppCompatActivity {
    private Spinner spinner1;
    private Button btnSave;
    private String question;
    private String language;
    private TextView tx1,tx;
    private String question_path;
    private String factory_name;
    private String unique_id;
    private String question_number;
    private String[] rawdata;
    DatabaseAdapter1 databaseAdapter1;
    ArrayList<Question> questions;
   private CheckAdapter checkAdapter;
    private ListView lsQuestion;
    String[] ListViewItems;
    private String answer_type;
    /**
     * Starts empty and is cleared again on every spinner choice, so a Save sends only ids ticked
     * since the last Yes/No pick.
     */
    private String answer_id="";

    /**
     * Message codes sent to RegistrationThreadhandler, one per finished request.
     */
    private static final int SUCCESS=1;
    private static final int FAILURE=0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    /**
     * Stays true once any reply of the current Save fails; it is reset only when Save is pressed.
     */
    private boolean failed;
    /**
     * One client with 90-second connect, read and write timeouts, shared by every request this
     * screen sends.
     */
    private OkHttpClient client;
    private String session_id;
    private String submission_id;
    private Context context;
    ProgressDialog progressDialog;

    /**
     * Keeps answer_id as ids joined with trailing commas, e.g. checking ids 3 then 5 gives "3,5,".
     * Unchecking a row removes only its own id.
     */
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {

        @Override
        public void onCheckboxClicked(int position,Question model) {

            // Flips the row's selection, then redraws the list so its checkbox matches the model
            // before answer_id is updated from the new state.
            model.setCheckboxChecked(!model.isSelected());
            checkAdapter.notifyDataSetChanged();
            if (model.isSelected()==true){
                answer_id=answer_id+model.getId()+",";

            }else{
                // Wrapping in commas lets the match hit whole ids only; e.g. unchecking 3 in
                // "3,5," gives ",3,5,", then ",5,", then "5,", and unchecking 1 in "11,1," leaves
                // "11,".
                answer_id=("," + answer_id).replace("," + model.getId() + ",", ",").substring(1);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_question);
        context=this;
        // language and question_path are dereferenced later without null checks, so the caller
        // must supply them.
        Intent i=getIntent();
        question_path=i.getStringExtra("question_path");
        question=i.getStringExtra("question");
        factory_name=i.getStringExtra("factory_name");
        language=i.getStringExtra("language");
        question_number=i.getStringExtra("question_number");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);
        tx1=findViewById(R.id.tx1);
        tx=findViewById(R.id.tx);
        btnSave=findViewById(R.id.btnSave);
        lsQuestion=findViewById(R.id.lsQuestion);
        spinner1 = findViewById(R.id.spinner1);
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        // The defaults are the fields' own values, still null here, so a missing key leaves the
        // field null and string concatenation later puts the text "null" into the request URL.
        SharedPreferences preferences=getSharedPreferences("Governance",MODE_PRIVATE);
        unique_id=preferences.getString("unique_id",unique_id);
        session_id=preferences.getString("session_id",session_id);
        submission_id=preferences.getString("submission_id",submission_id);
        // calendar quarter derived from the current month
        if (getDateTime() >=0 && getDateTime()<=3) quarter="1";
        else if (getDateTime() >=4 && getDateTime()<=6)quarter="2";
        else if (getDateTime() >=7 && getDateTime()<=9)quarter="3";
        else if (getDateTime() >=10 && getDateTime()<=12)quarter="4";
        databaseAdapter1=new DatabaseAdapter1(this);
        // Position 0 is a placeholder label; choosing it hides the follow-up list and the Save
        // button.
        List<String> categories = new ArrayList<String>();
        categories.add("Select Your Answer");
        categories.add("Yes");
        categories.add("No");


        List<String> categories1 = new ArrayList<String>();
        categories1.add("\u0986\u09aa\u09a8\u09be\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
        categories1.add("\u09b9\u09cd\u09af\u09be\u0981");
        categories1.add("\u09a8\u09be");

        lsQuestion.setItemsCanFocus(true);
        // Only languages "1" and "2" get an adapter; any other value leaves the spinner empty.
        if (language.equals("1")){
            tx.setText("Do you know about VSCF Project?");
            ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this,R.layout.drop_item,R.id.txName,categories);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        }else if (language.equals("2")){
            tx.setText("\u0986\u09aa\u09a8\u09bf \u0995\u09bf VSCF  \u09aa\u09cd\u09b0\u0995\u09b2\u09cd\u09aa \u09b8\u09ae\u09cd\u09aa\u09b0\u09cd\u0995\u09c7 \u099c\u09be\u09a8\u09c7\u09a8?");
            ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this,R.layout.drop_item,R.id.txName,categories1);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        }

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // answer_type holds the displayed label, so the checks below match the labels of
                // both languages.
                answer_type=adapterView.getItemAtPosition(pos).toString();
                // Each choice shows a fresh list with nothing ticked, so no earlier id is kept.
                answer_id="";
                if (answer_type.equals("Yes") || answer_type.equals("\u09b9\u09cd\u09af\u09be\u0981")){
                    tx1.setVisibility(View.VISIBLE);
                    if (language.equals("1")){
                        questions=new ArrayList<>();
                        tx1.setText("How do you know that?");
                        // The database is opened just for this read and closed right after, in
                        // every branch below.
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList(question_number);
                        databaseAdapter1.close();
                        // A new adapter is built on each choice, so ticks from the earlier list
                        // disappear along with the cleared answer_id.
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }else if (language.equals("2")){
                        // In language "2" the label is replaced by "Yes", so the server gets the
                        // same answer_type whichever language was used.
                        answer_type="Yes";
                        questions=new ArrayList<>();
                        tx1.setText("\u0986\u09aa\u09a8\u09bf \u09a4\u09be \u0995\u09bf\u09ad\u09be\u09ac\u09c7 \u099c\u09be\u09a8\u09c7\u09a8?");
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList1(question_number);
                        databaseAdapter1.close();
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }

                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                }else if (answer_type.equals("No") || answer_type.equals("\u09a8\u09be")){
                    tx1.setVisibility(View.VISIBLE);
                    if (language.equals("1")){
                        questions=new ArrayList<>();
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList2(question_number);
                        databaseAdapter1.close();
                        tx1.setText("Why?");
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }else if (language.equals("2")){
                        // As in the Yes branch, language "2" sends "No" rather than its label.
                        answer_type="No";
                        questions=new ArrayList<>();
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList3(question_number);
                        databaseAdapter1.close();
                        tx1.setText("\u0995\u09c7\u09a8?");
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }

                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                }else {
                    tx1.setVisibility(View.GONE);
                    lsQuestion.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only Save is hidden here; the list and its text keep their current visibility.
                btnSave.setVisibility(View.GONE);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetwork()){
                    progressDialog = new ProgressDialog(context,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    // The dialog cannot be cancelled by the user; it stays up until the handler
                    // has every response.
                    progressDialog.setCancelable(false);
                    // split drops trailing empty strings: "3,5," gives ["3","5"] and two requests,
                    // while an empty answer_id gives [""], so one request goes out with an empty
                    // answer_id.
                    String[] myArray=answer_id.split(",");
                    // Set before any request starts, because each reply decrements it on the
                    // handler and it must not reach zero early.
                    replies=myArray.length;
                    failed=false;
                    // One request per checked id; each response posts its own message, and the
                    // handler shows one result dialog once all of them have come.
                    for (String s : myArray){
                        registrationData("https://api.example/governance/apidata/addanswer.php?session_id="+session_id+"&submission_id="+submission_id+"&factory_id="+factory_name+"&question_id="+question_number+"&answer_type="+answer_type+"&answer_id="+s+"&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);
                    }

                    Log.d("dd","onClick: https://api.example/governance/apidata/addanswer.php?factory_id="+factory_name+"&question_id=1&answer_type="+answer_type+"&answer_id="+answer_id+"&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);
                }else {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please Connect to INTERNET and get user information.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system wireless settings screen; nothing retries Save on
                            // return.
                            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.show();
                }

            }

        });
    }
       /**
        * Returns today's date as four-digit year, month and day joined by hyphens, in the device's
        * default time zone; sent as d_date.
        */
       public static String getDateTime1() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);

    }
        /**
         * Returns the current month as 1 to 12, since "MM" formats it with a leading zero and
         * parseInt drops it.
         */
        public static int getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM");
        Date date = new Date();
        return Integer.parseInt(dateFormat.format(date));

    }
    /**
     * Set once in onCreate: months 1–3 give "1", 4–6 "2", 7–9 "3", 10–12 "4"; e.g. August gives 8
     * and so "3".
     */
    private String quarter;
    /**
     * Treats the device as online whenever getActiveNetworkInfo returns any network, without
     * looking at its connected state.
     */
    private boolean isNetwork() {
        ConnectivityManager cm=(ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni=cm.getActiveNetworkInfo();
        if (ni != null ){
            return true;
        }else {
            return false;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity with CLEAR_TOP and the same factory and language, then
        // finishes this screen, leaving nothing unsent behind.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=new Intent(context,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("factory_name",factory_name);
            intent.putExtra("language",language);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in,R.anim.left_out);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Created with the activity on the main thread, so it is bound to the main looper;
     * handleMessage runs there and may touch dialogs, and replies and failed are only changed on
     * that thread.
     */
    Handler RegistrationThreadhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // With three ids, the first two replies return here and the third brings replies to
            // zero and shows the dialog; e.g. one FAILURE among them still makes failed true at
            // the end.
            if (--replies > 0 || isDestroyed()) return;
            if(!failed){
                progressDialog.dismiss();
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // "all" chains on to question two; "single" returns to the main
                            // screen; any other value just closes the dialog.
                            if (question_path.equals("all")){
                                Intent intent=new Intent(context,SecondQuestionActivity.class);
                                if (language.equals("1")){
                                    intent.putExtra("question","Second Question");
                                }else if(language.equals("2")){
                                    intent.putExtra("question","\u09a6\u09cd\u09ac\u09bf\u09a4\u09c0\u09af\u09bc \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8");
                                }
                                intent.putExtra("question_number","2");
                                intent.putExtra("question_path","all");
                                intent.putExtra("factory_name",factory_name);
                                intent.putExtra("language",language);
                                // commit writes the "ansnum" progress value synchronously, so it
                                // is stored before SecondQuestionActivity starts.
                                SharedPreferences.Editor editor=getSharedPreferences("Governance",MODE_PRIVATE).edit();
                                editor.putInt("ansnum",2);
                                editor.commit();
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in,R.anim.right_out);
                                finish();
                            }else if (question_path.equals("single")){
                                Intent intent=new Intent(context,MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("factory_name",factory_name);
                                intent.putExtra("language",language);
                                startActivity(intent);
                                overridePendingTransition(R.anim.left_in,R.anim.left_out);
                                finish();
                            }
                    }


                });

                builder.show();

            }else{
                progressDialog.dismiss();
                // The failure path uses the framework AlertDialog builder, unlike the success path
                // above; it only reports and leaves the user on this screen to retry.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are not submit successfully.");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                });
                builder.show();
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            // The toolbar up arrow goes back to MainActivity the same way the back key does.
            case android.R.id.home:
                Intent intent=new Intent(context,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("factory_name",factory_name);
                intent.putExtra("language",language);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in,R.anim.left_out);
                finish();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs one request on its own AsyncTask; the success test and both catch blocks each send
     * exactly one message, so every id of a Save is counted once by the handler.
     */
    private void registrationData(String url1){
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... strings) {

                try {
                    // Blocking network call, allowed here because doInBackground runs off the main
                    // thread.
                    String response= ApiCall.GET(client,strings[0]);
                    Log.i("object"," object"+response);
                    JSONObject object=new JSONObject(response);
                    Log.i(" object"," object"+object);
                    // The reply must be a JSON object whose "success" field is "1"; a missing
                    // field makes getString throw JSONException, which is reported as FAILURE.
                    if (object.getString("success").equals("1")){

                        RegistrationThreadhandler.sendEmptyMessage(SUCCESS);

                    }else {

                        RegistrationThreadhandler.sendEmptyMessage(FAILURE);

                    }

                    Log.d("Response", response);



                } catch (IOException ex) {
                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    ex.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                }
                return null;
            }
        }.execute(url1);
    }
}
