package com.mivenia.governance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenia.governance.R;
import com.mivenia.governance.adapter.CheckAdapter;
import com.mivenia.governance.db.DatabaseAdapter1;
import com.mivenia.governance.db.Question;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presents one multiple-choice question whose options come from the local database, lets the user
 * check several of them, and on Save sends each checked option to the server as its own GET
 * request. Checkbox clicks keep answer_id as a comma-separated list of ids. Save splits that list,
 * sets replies to the number of requests and starts one AsyncTask per id. Each task posts SUCCESS
 * or FAILURE to RegistrationThreadhandler, which counts replies down and shows a single result
 * dialog after the last one. Session, submission and user ids come from the "Governance"
 * preferences, the quarter from the current month, and the dialog's Ok returns to MainActivity.
 */
public class EighthQuestionActivity extends AppCompatActivity {

    private TextView tx1;
    private Button btnSave;
    private ListView lsQuestion;
    private String question;

    ProgressDialog progressDialog;
    DatabaseAdapter1 databaseAdapter1;
    ArrayList<Question> questions;

    private CheckAdapter checkAdapter;
    private Context context;
    private String factory_name;
    private String question_number;
    private String language;

    // Sent as the answer_type of every answer; the question has no Yes/No.
    private String answer_type = "Method";
    /**
     * Decides what a successful Save does next: "all" also stores ansnum before returning, and
     * "single" only returns.
     */
    private String question_path;



    private OkHttpClient client;
    private String submission_id;
    private String session_id;
    private String unique_id;
    private String quarter;
    /**
     * Checked option ids, each followed by a comma; it starts empty and only listListener changes
     * it.
     */
    private String answer_id = "";

    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    private boolean failed;
    private String[] rawdata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eighth_question);
        context = this;
        Intent i = getIntent();
        question = i.getStringExtra("question");
        factory_name = i.getStringExtra("factory_name");
        language = i.getStringExtra("language");
        question_number = i.getStringExtra("question_number");
        question_path = i.getStringExtra("question_path");

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);
        tx1 = findViewById(R.id.tx1);
        btnSave = findViewById(R.id.btnSave);
        lsQuestion = findViewById(R.id.lsQuestion);
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        // Each default is the field's current value, still null at this point, so a missing key
        // leaves the field null.
        SharedPreferences pref =getSharedPreferences("Governance",MODE_PRIVATE);
        unique_id = pref.getString("unique_id",unique_id);
        session_id = pref.getString("session_id",session_id);
        submission_id = pref.getString("submission_id",submission_id);

        // Maps the month to a quarter string: months 1 to 3 give "1", 4 to 6 "2", 7 to 9 "3" and
        // 10 to 12 "4". For month 8 the third test matches and quarter is "3". getDateTime is
        // called again at each test.
        if (getDateTime()>= 0 && getDateTime() <=3)
            quarter = "1";
        else if (getDateTime()>= 4 && getDateTime() <=6)
            quarter = "2";
        else if (getDateTime()>= 7 && getDateTime() <=9)
            quarter = "3";
        else if (getDateTime()>= 10 && getDateTime() <=12)
            quarter = "4";

        databaseAdapter1 = new DatabaseAdapter1(EighthQuestionActivity.this);
        questions = new ArrayList<>();
        // Both branches load the options of question "7", opening and closing the database around
        // the read, and bind them to a CheckAdapter whose clicks go to listListener. Languages "1"
        // and "2" call different list methods; any other value leaves the list empty.
        if (language.equals("1")){
            tx1.setText("Which medium is the most effective one in your opinion? ");
            databaseAdapter1.open();
            questions = databaseAdapter1.getAnswerList4("7");
            databaseAdapter1.close();
            checkAdapter = new CheckAdapter(context,questions) ;
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }
        else if(language.equals("2")){
            tx1.setText("কোন মাধ্যমকে আপনি বেশি কার্যকর বলে মনে করেন? ");
            databaseAdapter1.open();
            questions = databaseAdapter1.getAnswerList5("7");
            databaseAdapter1.close();
            checkAdapter = new CheckAdapter(context,questions) ;
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isNetwork()) {
                    // The dialog blocks the screen until the last reply arrives and
                    // RegistrationThreadhandler dismisses it.
                    progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                    // String.split drops trailing empty strings, so "3,5," yields {"3","5"} and
                    // two requests. With nothing checked, "" yields one empty element and one
                    // request with an empty answer_id.
                    String[] answers = answer_id.split(",");
                    // Both are reset before any task starts, so the replies of this Save are
                    // counted down from the full number of requests.
                    replies = answers.length;
                    failed = false;
                    // Each call starts its own AsyncTask with the shared client; the handler only
                    // counts replies, so the order in which they arrive does not matter.
                    for(String data : answers)
                        registrationData("https://api.example/governance/apidata/addanswer.php?session_id="+session_id+"&submission_id="+submission_id+"&factory_id="+
                                factory_name+"&question_id="+question_number+"&answer_type="+answer_type+"&answer_id="+data+"&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);
                    // The logged URL uses a fixed question_id, not the one sent.
                    Log.d("dd", "onClick: https://api.example/governance/apidata/addanswer.php?factory_id="+
                            factory_name+"&question_id="+"1"+"&answer_type="+"Method"+"&answer_id="+answer_id+"&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please Connect to INTERNET and get user information.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.show();
                }
            }
        });
    }
    /**
     * Returns today's date as a four-digit year, month and day joined by hyphens, in the device's
     * default time zone; it is sent as d_date.
     */
    public static String getDateTime1() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);

    }
    /**
     * Returns the current month as 1 to 12: "MM" gives two digits, such as "08", which parseInt
     * reads as 8.
     */
    public static int getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("MM");
        Date date = new Date();
        return Integer.parseInt(dateFormat.format(date));

    }
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {

        @Override
        public void onCheckboxClicked(int position, Question question) {

            // Flips the item by its current isSelected value, then redraws the list so the
            // checkbox shows the change; the branch below reads isSelected again after the flip.
            // Unchecking 3 from "3,5,": the leading comma gives ",3,5,", replacing ",3," with ","
            // gives ",5,", and substring(1) leaves "5,". The added comma lets the first id match
            // too, and the commas on both sides keep 3 from matching inside 13.
            question.setCheckboxChecked(!question.isSelected());
            checkAdapter.notifyDataSetChanged();

            // Checking appends the id and a comma, so ids 3 then 5 give "3,5,". Unchecking an item
            // removes only its own id.
            if (question.isSelected())
                answer_id += question.getId()+",";
            else
                answer_id = ("," + answer_id).replace("," + question.getId() + ",", ",").substring(1);
        }
    };

    private boolean isNetwork() {

        // Returns true whenever the system reports an active network; it does not check whether
        // that network is connected.
        ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = connec.getActiveNetworkInfo();
        if(wifi!=null) {
            return true;
        }
        return false;
    }
    /**
     * Sends one answer to the server in the background and reports the result to RegistrationThreadhandler.
     * @param url
     */

    private void registrationData(String url) {

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String response;
                try {
                    // Blocking call on the worker thread. The reply must be a JSON object with a
                    // "success" field, and only "1" counts as SUCCESS; any other value, a missing
                    // field, an IOException or bad JSON posts FAILURE.
                    response = ApiCall.GET(client, params[0]);

                    Log.i("object", " object" + response);


                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    String success = object.getString("success");

                    if (success.equals("1")) {
                        RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
                    }
                    else{
                        RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    }
                    Log.d("Response", response);
                } catch (IOException e) {
                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                }
                return null;
            }

        }.execute(url);



    }
    /**
     * Runs on the UI thread, once for every reply.
     */
    Handler RegistrationThreadhandler = new Handler() {
        // The activity creates this handler on the main thread, so replies and failed are only
        // read and changed on the UI thread.
        public void handleMessage(Message msg) {
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // Trace with two answers where the first fails: the first reply sets failed and lowers
            // replies to 1, so it returns; the second lowers it to 0, and the failure dialog
            // appears even though that reply succeeded.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");

                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After "all" or "single" the screen returns to MainActivity; any other
                        // path closes the dialog and stays on this screen.
                        if (question_path.equals("all"))
                        {
                            Intent i = new Intent(context, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("factory_name", factory_name);
                            i.putExtra("language", language);

                            SharedPreferences pref=getSharedPreferences("Governance",MODE_PRIVATE);
                            SharedPreferences.Editor edit1 = pref.edit();
                            // ansnum is set to 1 only on the "all" path and is committed before
                            // MainActivity starts.
                            edit1.putInt("ansnum",1);
                            edit1.commit();

                            startActivity(i);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            finish();
                        }
                        else if(question_path.equals("single"))
                        {
                            Intent i = new Intent(context, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("factory_name", factory_name);
                            i.putExtra("language", language);
                            startActivity(i);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            finish();
                        }
                    }
                });
                builder.show();
            }
            else {
                // On failure the user stays on this screen with the same checked answers in
                // answer_id and can Save again.
                progressDialog.dismiss();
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
        };

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back, like the up arrow below, returns to MainActivity with the same factory_name
            // and language extras.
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
