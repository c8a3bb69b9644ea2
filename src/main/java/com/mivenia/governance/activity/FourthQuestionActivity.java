/*
 * Shows one survey question as a yes/no spinner, and after a choice loads a checkbox list of
 * follow-up answers from the local database for the question number passed in the starting intent.
 * Ticked answer ids build up in one comma-separated string. Save sends one GET request per id on
 * background tasks, and a Handler counts the replies so that a single result dialog appears. On
 * success the screen either moves on to the fifth question or returns to the main screen,
 * depending on the path extra; back and up always return to the main screen. Session, submission
 * and user ids come from shared preferences, and the quarter sent with each answer is derived from
 * the current month.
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

public class FourthQuestionActivity extends AppCompatActivity {
    private Context context;
    private OkHttpClient client;
    private ListView lsQuestion;
    private Button btnSave;
    private String question, factory_name, language;
    /**
     * answer_id holds the ticked ids, each followed by a comma, e.g. "12,15,"; it starts empty and
     * is rebuilt by listListener as boxes are ticked and unticked.
     */
    private String question_number, question_path, answer_id="";
    private String unique_id, session_id, quarter,submission_id;
    /**
     * Taken from the spinner text, except that the language-2 branches overwrite it with "Yes" or
     * "No"; it is sent as the answer_type parameter.
     */
    private String answer_type;
    private Spinner spinner1;
    ProgressDialog progressDialog;
    DatabaseAdapter1 databaseAdapter1;
    /**
     * Replaced with a fresh database list on every yes/no selection; the list view shows whichever
     * list was loaded last.
     */
    ArrayList<Question> questions;
    private CheckAdapter checkAdapter;
    private TextView tx, tx1;

    /**
     * Message codes that registrationData sends to RegistrationThreadhandler; the handler treats
     * anything other than SUCCESS as a failure.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    /**
     * Sticky for one Save: once any reply fails it stays true until the next Save click resets it.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth_question);
        context = this;
        Intent intent = getIntent();
        question = intent.getStringExtra("question");
        factory_name = intent.getStringExtra("factory_name");
        language = intent.getStringExtra("language");
        question_number = intent.getStringExtra("question_number");
        question_path = intent.getStringExtra("question_path");
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);
        tx1 = findViewById(R.id.tx1);
        tx = findViewById(R.id.tx);
        btnSave = findViewById(R.id.btnSave);
        lsQuestion=findViewById(R.id.lsQuestion);
        spinner1 = findViewById(R.id.spinner1);

        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // The fallbacks are the current field values, which are still null here, so a missing key
        // leaves the id null and it is sent as the text "null".
        SharedPreferences prefs = getSharedPreferences("Governance", MODE_PRIVATE);
        unique_id = prefs.getString("unique_id", unique_id);
        session_id = prefs.getString("session_id", session_id);
        submission_id = prefs.getString("submission_id", submission_id);

        // Maps the month from getDateTime (1 to 12) to a quarter of three months each, e.g. May
        // gives 5, which falls in 4..6, so quarter is "2". Each test calls getDateTime again.
        if(getDateTime()>=0&&getDateTime()<=3){
            quarter="1";
        }else  if(getDateTime()>=4&&getDateTime()<=6){
            quarter="2";
        }else  if(getDateTime()>=7&&getDateTime()<=9){
            quarter="3";
        }else  if(getDateTime()>=10&&getDateTime()<=12){
            quarter="4";
        }

        databaseAdapter1 = new DatabaseAdapter1(this);
        questions = new ArrayList<Question>();

        // Index 0 is a prompt, not an answer; selecting it falls through to the branch that hides
        // the list and the Save button.
        List<String> categories = new ArrayList<String>();
        categories.add("Select Your Answer");
        categories.add("Yes");
        categories.add("No");

        List<String> categories1 = new ArrayList<String>();
        categories1.add("\u0986\u09aa\u09a8\u09be\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
        categories1.add("\u09b9\u09cd\u09af\u09be\u0981");
        categories1.add("\u09a8\u09be");

        // Only "1" and "2" are handled; any other language value leaves the spinner without an
        // adapter, so no selection ever reaches the listener below.
        if (language.equals("1")) {
            tx.setText("Do you/ will you share that info. With others?");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName, categories);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        } else if (language.equals("2")) {
            tx.setText("\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u0985\u09a8\u09cd\u09af\u09a6\u09c7\u09b0\u0995\u09c7 \u098f\u0987 \u09a4\u09a5\u09cd\u09af \u099c\u09be\u09a8\u09be\u09a8/\u099c\u09be\u09a8\u09be\u09ac\u09c7\u09a8?");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName, categories1);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        }
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is identified by the item text, so the checks below compare against
                // both the language-1 and language-2 labels.
                answer_type = parent.getItemAtPosition(position).toString();
                // Each choice shows a fresh list with nothing ticked, so no earlier id is kept.
                answer_id = "";
                if (answer_type.equals("Yes")||answer_type.equals("\u09b9\u09cd\u09af\u09be\u0981")) {
                    tx1.setVisibility(View.VISIBLE);
                    if (language.equals("1")) {
                        tx1.setText("What topic?");
                        databaseAdapter1.open();
                        // Four database lists are used, chosen by answer and language:
                        // getAnswerList and getAnswerList1 for yes, getAnswerList2 and
                        // getAnswerList3 for no. Each read is wrapped in open and close.
                        questions = databaseAdapter1.getAnswerList(question_number);
                        databaseAdapter1.close();
                        // A new adapter is built for each selection and wired to listListener,
                        // which updates answer_id as boxes change.
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    } else if (language.equals("2")) {
                        // Makes the server receive the same answer_type text whichever language
                        // the spinner shows.
                        answer_type="Yes";
                        tx1.setText("\u0995\u09c7\u09be\u09a8 \u09ac\u09bf\u09b7\u09df\u09c7?");
                        databaseAdapter1.open();
                        questions = databaseAdapter1.getAnswerList1(question_number);
                        databaseAdapter1.close();
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }
                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                } else if (answer_type.equals("No")||answer_type.equals("\u09a8\u09be")) {
                    tx1.setVisibility(View.VISIBLE);
                    if (language.equals("1")) {
                        databaseAdapter1.open();
                        questions = databaseAdapter1.getAnswerList2(question_number);
                        databaseAdapter1.close();
                        tx1.setText("Why?");
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    } else if (language.equals("2")) {
                        answer_type="No";
                        databaseAdapter1.open();
                        questions = databaseAdapter1.getAnswerList3(question_number);
                        databaseAdapter1.close();
                        tx1.setText("\u0995\u09c7\u09a8?");
                        checkAdapter = new CheckAdapter(context, questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }
                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    // Prompt selected: hiding Save here means no request can be sent without a yes
                    // or no answer.
                    tx1.setVisibility(View.GONE);
                    lsQuestion.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                btnSave.setVisibility(View.GONE);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent without a network; the dialog in the else branch offers the
                // wireless settings screen instead.
                if (isNetwork()) {
                    progressDialog = new ProgressDialog(context,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    // one request per selected answer id
                    String[] split = answer_id.split(",");
                    // The counter and the flag are set before any request starts, so the handler
                    // can count down to zero and see failures from this Save only.
                    replies = split.length;
                    failed = false;
                    for (String s : split) {
                        registrationData("https://governance-api.example/governance/apidata/addanswer.php?session_id="+session_id+"&submission_id="+submission_id+"&factory_id=" + factory_name + "&question_id=" + question_number + "&answer_type=" + answer_type + "&answer_id=" + s + "&d_date=" + getDateTime1() + "&user_id=" + unique_id+"&quarter="+quarter);
                    }
                    Log.d("dd", "onClick: https://governance-api.example/governance/apidata/addanswer.php?factory_id=" +factory_name + "&question_id=1&answer_type=" + answer_type + "&answer_id=" + answer_id + "&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);

                } else {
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
     * Today's date as yyyy-MM-dd in the device's default time zone, sent as d_date.
     */
    public static String getDateTime1() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The current month as an int, e.g. "05" parses to 5, so the result is always between 1 and
     * 12.
     */
    public static int getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        Date date = new Date();
        int time = Integer.parseInt(dateFormat.format(date));
        return time;
    }

    /**
     * Returns true whenever an active network entry exists; it does not check whether that network
     * is connected.
     */
    private boolean isNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
            return true;
        return false;
    }

    /**
     * Handles each checkbox tap: it flips the row's state, redraws the list and adds or removes
     * that row's id in answer_id.
     */
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {
        @Override
        public void onCheckboxClicked(int position, Question question) {
            // The new state is read back through isSelected below, so the add or remove choice
            // follows this flip.
            question.setCheckboxChecked(!question.isSelected());
            checkAdapter.notifyDataSetChanged();
            if (question.isSelected()) {
                // Appends the id plus a comma, e.g. "" becomes "12," and then "12,15,".
                answer_id = answer_id + question.getId() + ",";
            } else {
                // The leading comma wraps every id in commas, so only a whole id matches, never
                // the "2" inside "12". For example, removing 12 from "12,15," gives ",12,15,",
                // then ",15,", and substring(1) leaves "15,".
                answer_id = ("," + answer_id).replace("," + question.getId() + ",", ",").substring(1);
            }
        }
    };

    /**
     * Built on the UI thread in a field initializer, so it runs handleMessage on the UI thread
     * even though the background tasks send the messages.
     */
    Handler RegistrationThreadhandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what holds SUCCESS or FAILURE as sent by registrationData.
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // For two requests, replies starts at 2: the first reply leaves 1 and returns, and the
            // second reaches 0 and shows the dialog.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "all" moves on to the fifth question and "single" returns to the main
                        // screen; for any other path, tapping Ok only closes the dialog.
                        if (question_path.equals("all")) {
                            Intent intent = new Intent(context, FifthQuestionActivity.class);
                            if (language.equals("1")) {
                                intent.putExtra("question", "Fifth Question");
                            } else if (language.equals("2")) {
                                intent.putExtra("question", "\u09aa\u099e\u09cd\u099a\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8");
                            }
                            intent.putExtra("question_number", "5");
                            intent.putExtra("question_path", "all");
                            intent.putExtra("factory_name", factory_name);
                            intent.putExtra("language", language);
                            SharedPreferences.Editor editor = getSharedPreferences("Governance", MODE_PRIVATE).edit();
                            // commit writes synchronously, so the stored question number is saved
                            // before the next screen starts.
                            editor.putInt("ansnum", 5);
                            editor.commit();
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            finish();
                        } else if (question_path.equals("single")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TOP reuses an existing main screen in the task and closes the
                            // screens above it.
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

    /**
     * Starts one background task per URL. Each task sends exactly one message: SUCCESS when the
     * JSON success field equals "1"; FAILURE otherwise, and also on an IOException or a
     * JSONException, which includes a missing success key or a body that is not JSON. This
     * one-reply-per-call behaviour is what the replies count relies on.
     */
    private void registrationData(String url) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // Runs off the UI thread, so the blocking call and the 90-second timeouts set
                    // in onCreate do not freeze the screen.
                    String response = ApiCall.GET(client, params[0]);
                    Log.i("object", " object" + response);
                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    if (object.getString("success").equals("1")) {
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
     * The back key does the same as the up arrow: it goes to the main screen with the factory and
     * language extras and finishes this screen. The event is still passed to super afterwards, and
     * other keys go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("factory_name", factory_name);
                intent.putExtra("language", language);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                Intent intent = new Intent(context, MainActivity.class);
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
