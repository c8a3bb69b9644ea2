/*
 * Launch screen: it spins the logo and, when a network is reported, fetches session data from the
 * url that the native sussionurl returns; with no network it offers the network settings instead.
 * The fetch runs on an AsyncTask, which stores session_id and submission_id in fields and posts
 * SUCCESS or FAILURE to RegistrationThreadhandler. On success the handler saves both ids in the
 * "Governance" preferences and opens FactoryActivity. On failure it schedules RETRY, which starts
 * the fetch again, so the loop goes on until a fetch succeeds or the activity finishes. Returning
 * from settings recreates the activity, which repeats the network check.
 */
package com.mivenia.governance;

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
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mivenia.governance.activity.ApiCall;
import com.mivenia.governance.activity.FactoryActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    Handler handler = new Handler();
    /**
     * Values of Message.what passed to RegistrationThreadhandler: the worker sends SUCCESS or
     * FAILURE, and the handler sends itself RETRY.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    private static final int RETRY = 2;
    /** How long a failed fetch waits before it is tried again. */
    private static final long RETRY_DELAY = 5000;
    Context con;
    private String session_id;
    private String submission_id;
    /**
     * One client serves every fetch; the 90-second limits apply to connecting, reading and
     * writing, each on its own.
     */
    private OkHttpClient client;
    static {
        // Loads the library that provides sussionurl, once, when the class is first loaded and
        // before any call to it.
        System.loadLibrary("native-lib");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        con = this;
        ImageView imageView = findViewById(R.id.imageView2);
        imageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise));
        if (isNetwork()){
            registrationData(sussionurl());
        }else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please Connect to INTERNET");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // onActivityResult checks the network again when the user comes back.
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                }
            });
            builder.show();
        }
    }
    /**
     * Back from the network settings: starts the splash again, so that it fetches the session or
     * asks for a network once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        recreate();
    }
    private boolean isNetwork() {

        // Returns true whenever the system reports an active network; it does not check whether
        // that network is connected.
        ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connec.getActiveNetworkInfo();
        if(network!=null) {
            return true;
        }
        return false;
    }
    /**
     * Fetches the session data from the given url in the background and reports the result to RegistrationThreadhandler.
     * @param url
     */

    private void registrationData(String url) {

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String response;
                try {
                    // Runs on the worker thread, so the blocking OkHttp call does not stall the
                    // UI; an IOException here, like a JSON error below, becomes FAILURE.
                    response = ApiCall.GET(client, params[0]);

                    Log.i("object", " object" + response);
                    JSONObject object = new JSONObject(response);
                    Log.i(" object", " object" + object);
                    // The "session" field holds a JSON array written as a string, so it is read as
                    // text and parsed a second time.
                    String  session = object.getString("session");
                    JSONArray sessions = new JSONArray(session);
                    // Each pass overwrites both ids, so with several entries the last one wins;
                    // with an empty array neither field is set and SUCCESS is still sent.
                    for(int i = 0; i < sessions.length(); i++) {
                        JSONObject c = sessions.getJSONObject(i);
                        session_id = c.getString("session_id");
                        submission_id = c.getString("submission_id");
                    }
                    RegistrationThreadhandler.sendEmptyMessage(SUCCESS);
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
     * Created with the activity on the main thread, so it is bound to the main looper and every
     * message, including the delayed RETRY, is handled on the UI thread.
     */
    Handler RegistrationThreadhandler = new Handler() {
        // Trace of a failure: the worker posts FAILURE, this schedules RETRY five seconds later,
        // and that RETRY reaches the last branch, which calls registrationData with a fresh url.
        public void handleMessage(Message msg) {
            // Once the user has left the splash, no reply opens the next screen or fetches again.
            if (isFinishing()) return;
            // A failure fetches again after RETRY_DELAY while the splash stays up.
            if (msg.what == SUCCESS) {
                SharedPreferences pref=getSharedPreferences("Governance",MODE_PRIVATE);
                SharedPreferences.Editor edit1 = pref.edit();
                edit1.putString("session_id", session_id);
                edit1.putString("submission_id", submission_id);
                // commit writes synchronously, so both ids are stored before the next screen
                // starts.
                edit1.commit();
                Intent i = new Intent(con,FactoryActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                finish();
            }
            else if (msg.what == FAILURE)
                sendEmptyMessageDelayed(RETRY, RETRY_DELAY);
            else
                registrationData(sussionurl());
        };

    };
    /**
     * Implemented in native-lib; the string it returns is the url of the session request.
     */
    public static native String sussionurl();
}
