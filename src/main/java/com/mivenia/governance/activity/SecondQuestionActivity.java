/*
 * Asks one yes/no question, taken from intent extras, in one of two languages, and collects the
 * reasons behind the answer. The spinner choice loads a checkable answer list for that question
 * from the local database. Each tick or untick edits the comma-separated answer_id string. Save
 * sends one GET request per ticked id on its own background task. A main-thread handler counts the
 * replies in `replies` and `failed`, shows one result dialog, and then moves on according to
 * question_path. Back and the toolbar's up button both return to MainActivity without saving.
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

public class SecondQuestionActivity extends AppCompatActivity {
    private Context context;

    private Spinner spinner1;
    DatabaseAdapter1 databaseAdapter1;
    /**
     * answer_type holds the spinner's current label, rewritten to "Yes" or "No" for language "2".
     * answer_id holds the ticked ids, each followed by a comma.
     */
    private String answer_type,answer_id="";
    private String factory_name,language;
    private String question,question_number,question_path;
    ProgressDialog progressDialog;
    private TextView tx,tx1;
    private Button btnSave;
    /**
     * Read from the "Governance" preferences in onCreate and sent with every answer request.
     */
    private String unique_id,session_id,submission_id;

    String[] ListViewItems;
    private CheckAdapter checkAdapter;
    ArrayList<Question> questions;
    private ListView lsQuestion;
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    /** Replies still awaited for the answers of the last Save, and whether any of them failed. */
    private int replies;
    private boolean failed;
    private String[] rawdata;
    private OkHttpClient client;
    /**
     * "1" to "4", derived from the current month in onCreate and sent with each answer.
     */
    private String quarter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_question);
        context=this;
        Intent intent=getIntent();
        // question_path decides where a successful save leads ("all" or "single"). language must
        // be "1" or "2", and equals is later called on it without a null check.
        question_path=intent.getStringExtra("question_path");
        question=intent.getStringExtra("question");
        factory_name=intent.getStringExtra("factory_name");
        language=intent.getStringExtra("language");
        question_number=intent.getStringExtra("question_number");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(question);

        tx1=findViewById(R.id.tx1);
        tx=findViewById(R.id.tx);
        btnSave=findViewById(R.id.btnSave);
        lsQuestion=findViewById(R.id.lsQuestion);
        spinner1=findViewById(R.id.spinner1);

        // One client, with 90-second connect, read and write timeouts, is shared by every request
        // this screen sends.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // The default passed is the field itself, still null here, so a missing key leaves the
        // value null and it appears as "null" in the request URL.
        SharedPreferences session = getSharedPreferences("Governance", Context.MODE_PRIVATE);
        unique_id = session.getString("unique_id", unique_id);
        session_id = session.getString("session_id", session_id);
        submission_id = session.getString("submission_id", submission_id);

        // getDateTime returns the month as 1 to 12. For example, May gives 5, which falls in 4..6
        // and sets quarter to "2". Each comparison reads the clock again.
        if (getDateTime() >= 0 && getDateTime() <= 3) {
            quarter="1";

        } else if (getDateTime() >= 4 && getDateTime() <= 6) {
            quarter="2";

        } else if (getDateTime() >= 7 && getDateTime() <= 9) {
            quarter="3";

        } else if (getDateTime() >= 10 && getDateTime() <= 12) {
            quarter="4";

        }

        databaseAdapter1=new DatabaseAdapter1(this);
        questions=new ArrayList<>();


        // Index 0 of each list is a prompt that matches neither the yes nor the no label, so
        // selecting it hides the answer list and Save.
        List<String> list = new ArrayList<String>();
        list.add("Select Your Answer");
        list.add("Yes");
        list.add("No");
        List<String> list1 = new ArrayList<String>();
        list1.add("\u0986\u09aa\u09a8\u09be\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
        list1.add("\u09b9\u09cd\u09af\u09be\u0981");
        list1.add("\u09a8\u09be");

        // Only "1" and "2" are handled; any other value leaves the spinner without an adapter and
        // tx without text.
        if(language.equals("1")){
            tx.setText("Are you Involved with/participate in any VSCF project Activity?");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName,list);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        }else if(language.equals("2")){
            tx.setText("\u0986\u09aa\u09a8\u09bf \u0995\u09bf VSCF \u09aa\u09cd\u09b0\u0995\u09b2\u09cd\u09aa \u0995\u09be\u09b0\u09cd\u09af\u0995\u09b2\u09be\u09aa\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u099c\u09dc\u09bf\u09a4/\u0985\u0982\u09b6 \u0997\u09cd\u09b0\u09b9\u09a8 \u0995\u09b0\u09c7\u09a8?");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName,list1);
            dataAdapter.setDropDownViewResource(R.layout.drop_item);
            spinner1.setAdapter(dataAdapter);
        }
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                answer_type= adapterView.getItemAtPosition(i).toString();
                // Each choice shows a fresh list with nothing ticked, so no earlier id is kept.
                answer_id="";


                // Either language's yes label leads here. Language "1" loads getAnswerList and
                // language "2" loads getAnswerList1, both keyed by question_number.
                if(answer_type.equals("Yes")|| answer_type.equals("\u09b9\u09cd\u09af\u09be\u0981")) {
                    tx1.setVisibility(View.VISIBLE);
                    if(language.equals("1")){
                        tx1.setText("What? ");
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList(question_number);
                        databaseAdapter1.close();

                        // The adapter reports checkbox clicks to listListener, which is the only
                        // code that fills answer_id.
                        checkAdapter = new CheckAdapter(context,questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }
                    else if(language.equals("2")){
                        tx1.setText("\u0995\u09bf?");
                        // Stored in English, so the request carries the same answer_type whichever
                        // language is shown.
                        answer_type="Yes";
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList1(question_number);
                        databaseAdapter1.close();

                        checkAdapter = new CheckAdapter(context,questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);

                    }


                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);

                }
                else if(answer_type.equals("No")|| answer_type.equals("\u09a8\u09be")) {

                    tx1.setVisibility(View.VISIBLE);

                    if(language.equals("1")){
                        tx1.setText("Why?");
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList2(question_number);
                        databaseAdapter1.close();

                        checkAdapter = new CheckAdapter(context,questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }
                    else if(language.equals("2")){
                        answer_type="No";
                        databaseAdapter1.open();
                        questions=databaseAdapter1.getAnswerList3(question_number);
                        databaseAdapter1.close();
                        tx1.setText("\u0995\u09c7\u09a8?");
                        checkAdapter = new CheckAdapter(context,questions);
                        checkAdapter.setOnFruitClickListener(listListener);
                        lsQuestion.setAdapter(checkAdapter);
                    }


                    lsQuestion.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);

                }else{
                    tx1.setVisibility(View.GONE);
                    lsQuestion.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only Save is hidden here; the label and list keep their last state.
                btnSave.setVisibility(View.GONE);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, no request is sent and answer_id is left unchanged, so Save can be
                // tapped again after connecting.
                if (isNetwork()) {

                    progressDialog = new ProgressDialog(context,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    // Not cancelable, so it stays up until the handler dismisses it after the last
                    // reply.
                    progressDialog.setCancelable(false);


                    // split drops the trailing empty piece: "4,7," gives ["4","7"]. With nothing
                    // ticked, "" splits into one empty string, so one request is still sent with
                    // an empty answer_id.
                    String answer[]=answer_id.split(",");
                    // Both counters are reset before any request starts; the handler decrements
                    // replies once for each message it receives.
                    replies=answer.length;
                    failed=false;

                    // Each id is its own request on its own AsyncTask. Each response posts a
                    // separate message, and the handler shows one result dialog once all of them
                    // have come.
                    for(String ans: answer) {
                        // d_date is today's date as yyyy-MM-dd, and quarter is the value computed
                        // in onCreate.
                        registrationData("https://governance-api.example/governance/apidata/addanswer.php?session_id="
                                +session_id+"&submission_id="
                                +submission_id+"&factory_id="
                                +factory_name+"&question_id="
                                +question_number+"&answer_type="
                                +answer_type+"&answer_id="
                                +ans+"&d_date="
                                +getDateTime1()+"&user_id="
                                +unique_id+"&quarter="
                                +quarter);

                    }

                    Log.d("dd", "onClick: https://governance-api.example/governance/apidata/addanswer.php?factory_id="+factory_name+"&question_id=1&answer_type="+answer_type+"&answer_id="+answer_id+"&d_date="+getDateTime1()+"&user_id="+unique_id+"&quarter="+quarter);
                } else {

                    // Settings opens the wireless settings screen; the user has to return and tap
                    // Save again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please Connect to INTERNET and get user information.");
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            context.startActivity(intent);
                        }
                    });

                    builder.show();
                }
            }
        });

    }
    /**
     * Today's date formatted as yyyy-MM-dd in the default time zone.
     */
    public static String getDateTime1() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Current month parsed from the two-digit "MM" pattern, for example "05" gives 5, so the
     * result is 1 to 12.
     */
    public static int getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM");
        Date date = new Date();
        return Integer.parseInt(dateFormat.format(date));
    }
    /**
     * True whenever the system reports an active network.
     */
    private boolean isNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Runs one GET on a new AsyncTask for each call and reports back through
     * RegistrationThreadhandler. It sends SUCCESS when the JSON field "success" is "1", and
     * FAILURE for any other value, an IOException, or a JSONException such as a missing "success"
     * key or a body that is not JSON.
     */
    private void registrationData(String path) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String registrationResponse = null;
                try {

                    registrationResponse = ApiCall.GET(client, params[0]);
                    Log.i("object", " object" + registrationResponse);
                    JSONObject jobj = new JSONObject(registrationResponse);
                    Log.i(" object", " object" + jobj);
                    if (jobj.getString("success").equals("1")) {
                        RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
                    } else {
                        RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    }

                    Log.d("Response", registrationResponse);
                } catch (IOException e) {

                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                    e.printStackTrace();
                } catch (JSONException e) {


                    e.printStackTrace();
                    RegistrationThreadhandler.sendEmptyMessage(FAILURE);
                }
                return null;
            }
        }.execute(path);

    }
    /**
     * Built in a field initializer while the activity is constructed on the main thread.
     * handleMessage therefore updates replies and failed on the main thread one message at a time,
     * although the requests run in parallel.
     */
    Handler RegistrationThreadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One result dialog for the whole Save, once every answer has its reply: success
            // only when all of them were stored. None once the screen is destroyed.
            failed = failed || msg.what != SUCCESS;
            // Example with two ids: the first reply takes replies from 2 to 1 and returns; the
            // second takes it to 0 and shows the dialog, the failure one if either reply was
            // FAILURE.
            if (--replies > 0 || isDestroyed()) return;
            if (!failed) {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are  submit successfully.");
                builder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // "all" continues to the third question and records ansnum 3;
                                // "single" returns to MainActivity. Any other path only closes the
                                // dialog and stays on this screen.
                                if (question_path.equals("all")) {
                                    Intent intent = new Intent(context, ThirdQuestionActivity.class);

                                    if(language.equals("1")){
                                        intent.putExtra("question", "Third Question");
                                    }else if(language.equals("2")){
                                        intent.putExtra("question", "\u09a4\u09c3\u09a4\u09c0\u09af\u09bc \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8");
                                    }


                                    intent.putExtra("question_number", "3");
                                    intent.putExtra("question_path", "all");
                                    intent.putExtra("factory_name", factory_name);
                                    intent.putExtra("language", language);

                                    SharedPreferences session = getSharedPreferences("Governance", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = session.edit();
                                    // commit writes synchronously, so ansnum is stored before the
                                    // next screen starts.
                                    editor.putInt("ansnum", 3);
                                    editor.commit();
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    finish();
                                } else if (question_path.equals("single")) {


                                    Intent intent = new Intent(context, MainActivity.class);
                                    // CLEAR_TOP reuses a MainActivity already in the task and
                                    // closes the screens above it.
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
                // On failure, Cancel only closes the dialog; the ticks and answer_id stay, so Save
                // can be retried. Any ids that were already stored are sent again on retry.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Data are not submit successfully.");
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });


                builder.show();
            }
        }
    };
    /**
     * Each checkbox click flips the item's state and redraws the list. A checked item appends its
     * id: "" becomes "4,", then "4,7,". Unchecking an item removes only its own id.
     */
    private CheckAdapter.OnFruitItemClickListener listListener = new CheckAdapter.OnFruitItemClickListener() {
        @Override
        public void onCheckboxClicked(int position, Question question) {

            //Here you can check which item is clicked and based on that perform another operation.
            question.setCheckboxChecked(!question.isSelected());
            // Redrawing makes the list show the toggled checkbox state.
            checkAdapter.notifyDataSetChanged();

            if (question.isSelected()) {
                // Ids are appended in click order, each followed by a comma, and split later
                // ignores the last one.
                answer_id = answer_id + question.getId() + ",";
            } else {
                // The added leading comma makes replace match whole ids only. For example,
                // unchecking 4 from "14,4," works on ",14,4,", which gives ",14,", and
                // substring(1) leaves "14,".
                answer_id = ("," + answer_id).replace("," + question.getId() + ",", ",").substring(1);
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity with the factory and language extras, clears the screens
        // above it and finishes this one without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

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
            case android.R.id.home:
                // The toolbar's up button takes the same route as Back: MainActivity with both
                // extras, CLEAR_TOP and a left-slide animation.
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
