/*
 * Shows a checklist of answer options for one survey question, loaded from the local database in
 * English or Bengali, and uploads the checked options to a web endpoint. Ticking a row calls the
 * adapter's listener, which adds or removes that option's id in a comma-separated string. Save
 * splits that string and starts one background GET per id. Each reply is posted to a main-thread
 * handler, which counts replies down and, after the last one, shows a single success or failure
 * dialog. On success, the dialog's Ok moves on to the fourth question or returns to the main
 * screen, depending on the question_path extra.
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

public class ThirdQuestionActivity extends AppCompatActivity {
    private Context context;
    private Button btnSave;
    DatabaseAdapter1 databaseAdapter1;
    private CheckAdapter checkAdapter;
    private ListView lsQuestion;
    ArrayList<Question> questions;

    private String language;
    private String factory_name;
    private String question_number;
    private String question_path;
    private String question;
    // Sent as the answer_type of every answer; the question has no Yes/No.
    private String answer_type="Effective";
    /**
     * Comma-separated ids of the checked options, each followed by a comma. For example, checking
     * 3 and then 9 gives "3,9,".
     */
    private String answer_id="";
    private TextView tx1;
    private String unique_id;
    private String[] rawdata;
    private String session_id;
    private String submission_id;
    private String quarter;
    /**
     * Built once in onCreate with 90-second connect, read and write timeouts, and handed to every
     * upload request.
     */
    private OkHttpClient client;
    /**
     * Stays up for the whole Save and is dismissed only by the handler, after the last reply has
     * arrived.
     */
    ProgressDialog progressDialog;
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    private boolean failed;
    String[] ListViewItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_question);
        context=this;
        Intent intent=getIntent();
        question=intent.getStringExtra("question");
        factory_name=intent.getStringExtra("factory_name");
        language=intent.getStringExtra("language");
        question_number=intent.getStringExtra("question_number");
        question_path=intent.getStringExtra("question_path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);
        tx1=findViewById(R.id.tx1);
        btnSave=findViewById(R.id.btnSave);
        lsQuestion=findViewById(R.id.lsQuestion);
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        SharedPreferences sp = getSharedPreferences("Governance", MODE_PRIVATE);
        // The fallback is the still-unset field, so any id missing from the "Governance"
        // preferences stays null.
        unique_id=(sp.getString("unique_id", unique_id));
        session_id=(sp.getString("session_id", session_id));
        submission_id=(sp.getString("submission_id", submission_id));
        // Quarter of the year derived from the current month
        if (getDateTime() >= 0 && getDateTime() <= 3) {
            quarter = "1";
        } else if (getDateTime() >= 4 && getDateTime() <= 6) {
            quarter = "2";
        } else if (getDateTime() >= 7 && getDateTime() <= 9) {
            quarter = "3";
        } else if (getDateTime() >= 10 && getDateTime() <= 12) {
            quarter = "4";
        }
        databaseAdapter1=new DatabaseAdapter1(this);
        questions=new ArrayList<>();
        // Language "1" loads the English answer list and "2" the Bengali one. Both use the same
        // click listener, so selection and upload work the same way in either language.
        if(language.equals("1")){
            tx1.setText("What activity/information was useful?");
            databaseAdapter1.open();
            questions=databaseAdapter1.getAnswerList4(question_number);
            databaseAdapter1.close();
            checkAdapter=new CheckAdapter(context,questions);
            // The listener keeps answer_id in step with the checkboxes; without it, Save would
            // have no ids to send.
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }else if(language.equals("2")){
            tx1.setText("কোন কার্যকলাপ / তথ্য দরকারী ছিল?");
            databaseAdapter1.open();
            questions=databaseAdapter1.getAnswerList5(question_number);
            databaseAdapter1.close();
            checkAdapter=new CheckAdapter(context,questions);
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that an active network exists (see isNetwork). Otherwise the dialog
                // below offers a shortcut to the wireless settings screen.
                if(isNetwork()==true){
                    progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    // Not cancelable, so it stays on screen until the handler dismisses it after
                    // the last reply.
                    progressDialog.setCancelable(false);
                    // One request per selected answer id
                    String[] answers =answer_id.split(",");
                    // String.split drops trailing empty strings, so "3,9," gives two answers, 3
                    // and 9, and replies starts at 2. The count is set before the loop, and the
                    // replies are handled on the main thread only after this click handler
                    // returns, so the count is complete when the first reply is processed.
                    replies=answers.length;
                    failed=false;
                    for(String answer:answers){
                        // Every request carries the same session, submission, factory, question,
                        // type, date and quarter values; only answer_id differs.
                        registrationData("https://survey-host.example/governance/apidata/addanswer.php?"
                                +"session_id="+session_id
                                +"&submission_id="+submission_id
                                +"&factory_id="+factory_name
                                +"&question_id="+question_number
                                +"&answer_type="+answer_type
                                +"&answer_id="+answer
                                +"&d_date="+getDateTime1()
                                +"&user_id="+unique_id
                                +"&quarter="+quarter);
                    }
                    Log.d("dd", "onClick: "+"https://survey-host.example/governance/apidata/addanswer.php?"
                            +"factory_id="+factory_name
                            +"&question_id=1"
                            +"&answer_type=Effective"
                            +"&answer_id="+answer_id
                            +"&d_date="+getDateTime1()
                            +"&user_id="+unique_id
                            +"&quarter="+quarter);
                }else{
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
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
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.show();
                }



            }
        });
    }
    /**
     * Today's date in the default time zone, formatted as a four-digit year, month and day joined
     * by hyphens; this is sent as d_date.
     */
    public static String getDateTime1() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Formats the current month with the "MM" pattern and parses it to an int, so the result
     * always lies between 1 and 12. onCreate calls it repeatedly to pick the quarter.
     */
    public static int getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");

        Date date = new Date();
        return  Integer.parseInt(dateFormat.format(date));
    }
    /**
     * Any network that the ConnectivityManager reports as active counts. The method does not test
     * whether that network is connected or can reach the server.
     */
    private boolean isNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Runs one GET of the given URL on an AsyncTask worker thread and reports the outcome as a
     * SUCCESS or FAILURE message to RegistrationThreadhandler. The handler, not this method,
     * decides what the user sees.
     */
    private void registrationData(String url) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String response = null;
                try {
                    response = ApiCall.GET(client, params[0]);
                    Log.i("object", " object" + response);
                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    // Only a JSON reply whose "success" field reads "1" counts as stored, and any
                    // other value posts FAILURE. A reply without that field makes getString throw
                    // JSONException, which also posts FAILURE.
                    if (object.getString("success").equals("1")) {
                         RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
                    } else {
                        RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    }

                    Log.d("Response", response);
                } catch (IOException e) {
                    // A network or I/O error still posts a message, so the reply countdown in the
                    // handler keeps moving and the progress dialog can close.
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
     * Created while the activity is constructed on the main thread, so its messages run one at a
     * time on that thread. The updates to replies and failed therefore never overlap.
     */
    Handler RegistrationThreadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One message arrives per request sent in the loop, so with several answers this runs
            // several times.
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // Example: with three answers where only the second fails, the first two replies
            // return here with replies at 2 and then 1. The failed flag turns true on the second
            // reply, and the third reply reaches zero and shows the failure dialog.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "all" means answering the questions in sequence: Ok opens
                        // FourthQuestionActivity as question "4" and records ansnum 4 before
                        // finishing this screen. "single" returns to MainActivity instead.
                        if(question_path.equals("all")){
                            Intent intent = new Intent(context, FourthQuestionActivity.class);
                            if (language.equals("1")) {
                                intent.putExtra("question", "Fourth Question");
                            } else if (language.equals("2")) {
                                intent.putExtra("question", "চতুর্থ প্রশ্ন");
                            }
                            intent.putExtra("question_number","4");
                            intent.putExtra("question_path","all");
                            intent.putExtra("factory_name", factory_name);
                            intent.putExtra("language", language);
                            // commit writes synchronously, so ansnum is already stored when the
                            // next screen starts.
                            SharedPreferences.Editor editor = getSharedPreferences("Governance", MODE_PRIVATE).edit();
                            editor.putInt("ansnum", 4);
                            editor.commit();
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            finish();
                        }else if(question_path.equals("single")){
                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TOP reuses a MainActivity already in the task and finishes the
                            // activities above it, so this screen does not stay behind it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("factory_name", factory_name);
                            intent.putExtra("language", language);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            finish();
                        }

                    }
                });
                builder.show();

            } else {
                progressDialog.dismiss();
                // The user stays on this screen with the selections unchanged. Pressing Save again
                // resends every checked id, including any that the server had already accepted.
                new android.app.AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage("Data are not submit successfully.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

    };
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {

        @Override
        public void onCheckboxClicked(int position, Question question) {

            // Flips the row's state based on its current isSelected value before answer_id is
            // touched, so the branch below reads the new state.
            question.setCheckboxChecked(!question.isSelected());
            checkAdapter.notifyDataSetChanged();
            if (question.isSelected()) {
                answer_id=answer_id+question.getId()+",";
            } else {
                // Unchecking an item removes only its own id.
                answer_id=("," + answer_id).replace("," + question.getId() + ",", ",").substring(1);
            }
        }

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity with CLEAR_TOP and the factory and language extras, then
        // finishes this screen without uploading anything.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("factory_name", factory_name);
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
            // The toolbar's up arrow takes the same route as Back: it returns to MainActivity with
            // the factory and language extras and drops any unsaved selections.
            case android.R.id.home:
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("factory_name", factory_name);
                intent.putExtra("language", language);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }
}
