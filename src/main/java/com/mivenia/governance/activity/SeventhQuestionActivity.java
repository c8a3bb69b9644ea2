/*
 * Shows one survey question as a checklist of answer options loaded from the local database, and
 * posts the checked answers to a web endpoint. The listener keeps answer_id, a comma-terminated
 * list of checked option ids, in step with the list. Save splits that list and starts one
 * background GET per id. The handler counts the replies and shows a single result dialog once all
 * have arrived. After success, the "all" path moves on to the eighth question and the "single"
 * path returns to MainActivity; Back and Up also return to MainActivity.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SeventhQuestionActivity extends AppCompatActivity {
    /**
     * Filled from the intent extras and preferences in onCreate, plus quarter derived from the
     * month; together they make up the query parameters of every addanswer request.
     */
    private String question_number,factory_name,question,language,question_path,submission_id,quarter,session_id;
    private String[] rawdata;
    private Button btnSave;
    private TextView tx1;
    private ListView lsQuestion;
    private Context context;
    DatabaseAdapter1 databaseAdapter1;
    // answer_type is sent with every answer; the question has no Yes/No.
    private String answer_id="",unique_id,answer_type="Method";
    /**
     * Message codes posted by registrationData; the handler counts any value other than SUCCESS as
     * a failure.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    private boolean failed;
    /**
     * Created on each Save and dismissed by the handler only after the last reply.
     */
    ProgressDialog progressDialog;
    private OkHttpClient client;
    /**
     * Answer options from the local database; the adapter and listener change their checked state
     * in place.
     */
    ArrayList<Question> questions;
    private CheckAdapter checkAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seventh_question);
        context=this;
        Intent intent = getIntent();
        question = intent.getStringExtra("question");
        factory_name = intent.getStringExtra("factory_name");
        language= intent.getStringExtra("language");
        question_number=intent.getStringExtra("question_number");
        question_path=intent.getStringExtra("question_path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);
        tx1 = findViewById(R.id.tx1);
        btnSave = findViewById(R.id.btnSave);
        lsQuestion = findViewById(R.id.lsQuestion);
        // A call may wait up to 90 seconds each to connect, read and write, so a slow reply keeps
        // the progress dialog up for that long.
        client = new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).build();
        SharedPreferences pref = getSharedPreferences("Governance", MODE_PRIVATE);
        // Each field is its own default and starts null, so a key missing from the "Governance"
        // preferences leaves that field null.
        unique_id = pref.getString("unique_id", unique_id);
        session_id = pref.getString("session_id", session_id);
        submission_id=pref.getString("submission_id",submission_id);
        // Month of the year, 1 to 12, mapped to a calendar quarter: May gives 5, which falls in
        // 4..6, so quarter is "2".
        int dateTime = getDateTime();
        if (dateTime >= 0 && dateTime <= 3){
            quarter="1";
        }else if (dateTime >= 4 && dateTime <= 6){
            quarter="2";
        }else if (dateTime >= 7 && dateTime <= 9){
            quarter="3";
        }else if (dateTime >= 10 && dateTime <= 12){
            quarter="4";
        }
        databaseAdapter1 = new DatabaseAdapter1(this);
        questions=new ArrayList<>();
        // Only language codes "1" and "2" load options, from getAnswerList4 and getAnswerList5
        // respectively; any other code leaves the list without an adapter.
        if (language.equals("1")){
            tx1.setText("Through which medium you have participated and received information in VSCF project?");
            databaseAdapter1.open();
            questions=databaseAdapter1.getAnswerList4(question_number);
            databaseAdapter1.close();
            checkAdapter = new CheckAdapter(context,questions);
            // Checkbox clicks come back through listListener, which updates answer_id.
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }else if (language.equals("2")){
            tx1.setText("\u098f\u0987 \u09aa\u09cd\u09b0\u09cb\u099c\u09c7\u0995\u09cd\u099f\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u0995\u09cb\u09a8 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u0986\u09aa\u09a8\u09bf \u0985\u0982\u09b6\u0997\u09cd\u09b0\u09b9\u09a3 \u0995\u09b0\u09c7\u099b\u09c7\u09a8 \u098f\u09ac\u0982 \u09a4\u09a5\u09cd\u09af \u09aa\u09c7\u09df\u09c7\u099b\u09c7\u09a8?");
            databaseAdapter1.open();
            questions=databaseAdapter1.getAnswerList5(question_number);
            databaseAdapter1.close();
            checkAdapter = new CheckAdapter(context,questions);
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetwork()){
                    // Not cancelable, so the user waits until the handler has counted every reply.
                    progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    // split drops the trailing empty piece, so "3,5," gives two ids and two
                    // requests; with nothing checked, "" splits into one empty string and one
                    // request goes out with an empty answer_id.
                    String answer_data[]=answer_id.split(",");
                    // Set before any request starts, because each reply decrements it and the
                    // reply that reaches zero shows the dialog.
                    replies = answer_data.length;
                    failed = false;
                    for (String anAnswer_data : answer_data) {
                        // One request per id; every other parameter is the same on each pass of
                        // the loop.
                        registrationData("https://api.example/governance/apidata/addanswer.php?session_id=" + session_id + "&submission_id=" + submission_id + "&factory_id=" + factory_name + "&question_id=" + question_number + "&answer_type=" + answer_type + "&answer_id=" + anAnswer_data + "&d_date=" + getDateTime1() + "&user_id=" + unique_id + "&quarter=" + quarter);
                    }
                    Log.d("dd", "onClick: " + "https://api.example/governance/apidata/addanswer.php?factory_id=" + factory_name + "&question_id=1&answer_type=Method&" +
                            "answer_id=" + answer_id + "&d_date=" + getDateTime1() + "&user_id=" + unique_id + "&quarter=" + quarter);
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("No Internet Connection");
                    alert.setMessage("Please Connect to INTERNET and get user information.");
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Opens the system wireless settings; after connecting, the user must
                            // press Save again.
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    alert.show();
                }
            }
        });
    }
    /**
     * Keeps answer_id matching the checked items, with each id followed by a comma.
     */
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {
        @Override
        public void onCheckboxClicked(int position, Question item) {
            // Toggle checked.
            item.setCheckboxChecked(!item.isSelected());
            // Tell the array adapter to refresh the list view:
            checkAdapter.notifyDataSetChanged();
            // The state read back after the flip decides whether the id is added or removed.
            // Removal adds a leading comma so the first id matches too: removing 5 from "3,5,7,"
            // turns ",3,5,7," into ",3,7," and then "3,7,"; removing 3 from "3,5," gives "5,".
            if (item.isSelected()) {
                // Appending 5 to "3," gives "3,5,".
                answer_id = answer_id + item.getId() + ",";
            } else {
                // Remove only this answer's id from the comma-terminated list
                answer_id = ("," + answer_id).replace("," + item.getId() + ",", ",").substring(1);
            }
        }
    };
    /**
     * Today's date as yyyy-MM-dd in the device's default time zone, sent as d_date.
     */
    public static String getDateTime1()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Current month, 1 to 12; parseInt drops the leading zero of "MM", so "05" becomes 5.
     */
    public static int getDateTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        Date date = new Date();
        return Integer.parseInt(dateFormat.format(date));
    }
    /**
     * True when the system reports any active network; a request that fails anyway reaches the
     * handler as FAILURE.
     */
    private boolean isNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null; // an active network exists
    }
    /**
     * Created on the main thread without a Looper argument, so handleMessage runs on that thread,
     * and replies and failed are only changed there.
     */
    Handler RegistrationThreadhandler = new Handler() {
        public void handleMessage(Message msg) {
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // With three answers, replies starts at 3; the first two messages only record failure
            // and return, and the third brings it to 0 and shows the dialog.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage("Data are  submit successfully.");
                builder1.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // question_path picks the next screen: "all" opens the eighth question and
                        // "single" returns to MainActivity; any other value closes the dialog and
                        // leaves this screen open.
                        if (question_path.equals("all")) {
                            Intent intent = new Intent(context, EighthQuestionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (language.equals("1")) {
                                intent.putExtra("question", "Eighth Question");
                            } else if (language.equals("2")) {
                                intent.putExtra("question", "\u0985\u09b7\u09cd\u099f\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8");
                            }
                            intent.putExtra("question_number", "8");
                            intent.putExtra("question_path", "all");
                            intent.putExtra("factory_name", factory_name);
                            intent.putExtra("language", language);
                            // Saves 8 under "ansnum" before moving on to the eighth question on
                            // the "all" path.
                            SharedPreferences pref = getSharedPreferences("Governance", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt("ansnum", 8);
                            // commit writes synchronously, so the value is stored before the next
                            // screen starts.
                            editor.commit(); // commit changes
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            finish();
                        } else if (question_path.equals("single")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("factory_name", factory_name);
                            intent.putExtra("language", language);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            finish();
                        }
                    }
                });
                builder1.show();
            } else {
                // On failure the user stays here with the selections kept, and Save sends every
                // checked answer again.
                progressDialog.dismiss();
                android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage("Data are not submit successfully.");
                builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.show();
            }
        }
    };
    private void registrationData(String url) {
        // Runs the request off the main thread; execute queues each task on AsyncTask's default
        // serial executor, so the requests of one Save run one after another.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // The response string is parsed as JSON, and only a success field equal to "1"
                    // counts as stored.
                    String response = ApiCall.GET(client, params[0]);
                    Log.i("object", " object" + response);
                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    if(object.getString("success").equals("1")){
                        RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
                    }else{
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is replaced by an explicit return to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes
        // the activities above an existing MainActivity in the task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("factory_name",factory_name);
            intent.putExtra("language", language);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow takes the same route as Back, carrying factory_name and
            // language.
            case android.R.id.home:
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("factory_name",factory_name);
                intent.putExtra("language", language);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
