/*
 * Shows one multiple-choice question about who was most helpful in sharing information, lets the
 * user tick any number of answers, and on Save sends each ticked answer to the governance API as
 * its own GET request. onCreate fills the list from the local database in English or Bengali, and
 * the click listener keeps a comma-terminated id string in answer_id. Save splits that string,
 * starts one AsyncTask per id, and the Handler on the main thread counts the replies. It shows one
 * result dialog after the last reply. On success the OK button moves on to the seventh question or
 * back to MainActivity, depending on question_path.
 */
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
 * Reads its setup from the intent extras. language must be "1" or "2" for the list to be filled,
 * and question_path "all" or "single" decides where a successful Save leads; any other path leaves
 * the success dialog with nothing to do on OK.
 */
public class SixthQuestionActivity extends AppCompatActivity {
    private Context context;
    DatabaseAdapter1 databaseAdapter;
    private String factory_name;
    private String language;
    private String question;
    private String question_number;
    private String question_path;
    private Button btnSave;
    private ListView lsQuestion;
    private String[] rawdata;
    private TextView tx1;
    private String quarter;
    private String unique_id;
    private String session_id;
    private String submission_id;
    // Sent as the answer_type of every answer; the question has no Yes/No.
    private String answer_type = "Helpful";
    /**
     * Comma-terminated list of ticked answer ids, such as "3,5,"; built and trimmed only by
     * listListener and read by Save.
     */
    private String answer_id = "";
    /**
     * A new dialog is made for each Save, and only the Handler dismisses it, after the last reply.
     */
    ProgressDialog progressDialog;
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    private boolean failed;
    private OkHttpClient client;
    ArrayList<Question> questions;
    private CheckAdapter checkAdapter;

    /**
     * Everything the screen needs is loaded here in one pass; nothing is reloaded later, so ticks
     * made before a failed Save are still in place for a retry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixth_question);
        context = this;
        Intent intent = getIntent();
        question = intent.getStringExtra("question");
        factory_name = intent.getStringExtra("factory_name");
        language = intent.getStringExtra("language");
        question_number = intent.getStringExtra("question_number");
        question_path = intent.getStringExtra("question_path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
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
        // When a key is absent, the default passed is the field itself, which is still null at
        // this point, so a missing id becomes null.
        SharedPreferences prefs = getSharedPreferences("Governance",
                Context.MODE_PRIVATE);
        unique_id = prefs.getString("unique_id",unique_id);
        session_id = prefs.getString("session_id",session_id);
        submission_id = prefs.getString("submission_id",submission_id);

        // Calendar quarter from the current month
        if (getDateTime()>=0 && getDateTime()<=3){
            // getDateTime is called afresh in every test. For November, "11" parses to 11, only
            // the last branch matches, and quarter becomes "4".
            quarter="1";
        }else if (getDateTime()>=4 && getDateTime()<=6){
            quarter="2";
        }else if (getDateTime()>=7 && getDateTime()<=9){
            quarter="3";
        }else if (getDateTime()>=10 && getDateTime()<=12){
            quarter="4";
        }
        // Neither branch runs for a language other than "1" or "2", which leaves the list with no
        // adapter and questions empty.
        databaseAdapter = new DatabaseAdapter1(this);
        questions = new ArrayList<Question>();
        if (language.equals("1")){
            tx1.setText("Who was more supportive/helpful on different information sharing?");
            // The database is opened just for the read and closed straight after; the returned
            // list is then owned by the adapter.
            databaseAdapter.open();
            questions = databaseAdapter.getAnswerList4(question_number);
            databaseAdapter.close();
            checkAdapter = new CheckAdapter(context, questions);
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }else if (language.equals("2")){
            tx1.setText("\u09ac\u09bf\u09ad\u09bf\u09a8\u09cd\u09a8 \u09a4\u09a5\u09cd\u09af \u099c\u09be\u09a8\u09be\u09a4\u09c7 \u0995\u09c7 \u09ac\u09c7\u09b6\u09bf \u09b8\u09b9\u09be\u09af\u09bc\u0995 \u099b\u09bf\u09b2?");
            databaseAdapter.open();
            questions = databaseAdapter.getAnswerList5(question_number);
            databaseAdapter.close();
            checkAdapter = new CheckAdapter(context, questions);
            checkAdapter.setOnFruitClickListener(listListener);
            lsQuestion.setAdapter(checkAdapter);
        }
        // Saving needs a network; without one, no request is made and the ticks are kept.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetwork()) {
                    progressDialog = new ProgressDialog(context,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    // Not cancellable, so the screen stays blocked until the Handler has counted
                    // every reply.
                    progressDialog.setCancelable(false);
                    // One request per selected answer
                    String[] ans = answer_id.split(",");
                    // Replies come back through the Handler on the main thread, so none can be
                    // counted before this click handler returns and the counter is already set.
                    replies = ans.length;
                    failed = false;
                    // Each request posts its own result to the handler, which shows the success or
                    // failure dialog once all N have come.
                    for(String answer: ans){
                        // Every request carries the same session, submission, factory, question,
                        // date, user and quarter values and differs only in answer_id.
                        registrationData("https://governance-api.example/governance/apidata/addanswer.php?session_id="+session_id+
                                "&submission_id="+submission_id+"&factory_id=" + factory_name +
                                "&question_id=" +question_number +"&answer_type="+ answer_type +"&answer_id=" +answer+ "&d_date=" + getDateTime1() +
                                "&user_id=" + unique_id+"&quarter="+quarter);
                    }
                    // Debug output only; this URL is not the one requested.
                    Log.d("dd", "onClick: https://governance-api.example/governance/apidata/addanswer.php?factory_id=" + factory_name +
                            "&question_id=1&answer_type=Helpful&answer_id=" + answer_id + "&d_date=" + getDateTime1() +
                            "&user_id=" + unique_id+"&quarter="+quarter);


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please Connect to INTERNET and get user information.");
                    // Set up the buttons
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Opens the system wireless settings so the user can connect and press Save
                    // again.
                    builder.setPositiveButton("Settings",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    context.startActivity(new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            });
                    builder.show();
                }
            }
        });
    }
    /**
     * Keeps answer_id in step with the ticks in the list; it is the only code that changes
     * answer_id.
     */
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {
        @Override
        public void onCheckboxClicked(int position, Question question) {
            // The flag is flipped first, and the branch below reads it back, so it sees the new
            // state.
            question.setCheckboxChecked(!question.isSelected());
            checkAdapter.notifyDataSetChanged();
            if (question.isSelected()) {
                // A tick appends the id and a comma.
                answer_id =answer_id + question.getId()+",";
            }else {
                // Unticking an item removes only its own id.
                answer_id =("," + answer_id).replace("," + question.getId() + ",", ",").substring(1);
            }
        }
    };
    /**
     * Today's date as yyyy-MM-dd in the device's default time zone; sent as d_date.
     */
    public static String getDateTime1(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Current month as 1 to 12; the two-digit text such as "04" parses to 4.
     */
    public static int getDateTime(){
        DateFormat dateFormat = new SimpleDateFormat("MM");
        Date date = new Date();
        return Integer.parseInt(dateFormat.format(date));
    }
    /**
     * True exactly when the system reports an active network; its connection state is not
     * examined.
     */
    private boolean isNetwork() {
        boolean status = false;
        Context context = getApplicationContext();
        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect.getActiveNetworkInfo() != null) {
            status = true;
        }
        return status;
    }
    /**
     * Created with no Looper argument during construction, so it runs on the main thread; replies
     * and failed are therefore only read and changed on that thread, and the dialogs can be shown
     * from here.
     */
    Handler RegistrationThreadhandler = new Handler() {
        public void handleMessage(final Message msg) {
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // With three answers, replies starts at 3; SUCCESS, FAILURE, SUCCESS leaves failed
            // true and replies 0 after the third message, so the failure dialog appears once.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");
                builder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // When answering all questions in sequence, it opens the seventh
                                // question with the same factory and language.
                                if (question_path.equals("all")) {
                                    final Intent intent = new Intent(context,
                                            SeventhQuestionActivity.class);
                                    if (language.equals("1")) {
                                        intent.putExtra("question", "Seventh Question");
                                    } else if (language.equals("2")) {
                                        intent.putExtra("question", "\u09b8\u09aa\u09cd\u09a4\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8");
                                    }
                                    intent.putExtra("question_number", "7");
                                    intent.putExtra("question_path", "all");
                                    intent.putExtra("factory_name", factory_name);
                                    intent.putExtra("language", language);
                                    // commit writes synchronously, so the stored progress of 7 is
                                    // saved before the next screen starts.
                                    SharedPreferences prefs = getSharedPreferences("Governance",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("ansnum", 7);
                                    editor.commit();
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    finish();
                                } else if (question_path.equals("single")) {
                                    final Intent intent = new Intent(context,
                                            MainActivity.class);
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
                // The screen stays open after failure with answer_id unchanged, so Save resends
                // every ticked answer, including any already stored.
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are not submit successfully.");
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.dismiss();

                            }
                        });
                builder.show();
            }

        }
    };
    /**
     * Runs one GET on a background thread and turns the result into a SUCCESS or FAILURE message
     * for the Handler; the client's 90-second timeouts bound how long each request can wait.
     */
    private void registrationData(String url) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                try {
                    // The response body text is parsed as a JSON object.
                    String response = ApiCall.GET(client, params[0]);
                    Log.i("object", " object" + response);
                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    // Only a "success" field equal to the string "1" counts as stored; any other
                    // value is a failure.
                    if ((object.getString("success").equals("1"))) {
                        RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
                    } else {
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
     * Back always returns to MainActivity with the factory and language, whatever question_path
     * is, and discards unsaved ticks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, MainActivity.class);;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("factory_name", factory_name);
            intent.putExtra("language", language);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The toolbar Up arrow leads to the same place as Back; after finishing, it returns false
     * rather than true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                final Intent intent = new Intent(context,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("factory_name", factory_name);
                intent.putExtra("language", language);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
