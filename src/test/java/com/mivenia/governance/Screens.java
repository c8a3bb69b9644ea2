package com.mivenia.governance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenia.governance.stubs.SurveyApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Drives the app's screens under Robolectric the way a user does. */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper, letting the app's AsyncTask threads answer, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for the given real time, letting the app's AsyncTask threads answer. */
    static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity that the screen starts. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text that the view and its children show, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static String latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the shown view whose text is the given one. */
    static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickInDialog(String text) {
        if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no " + text + " in " + latestDialog());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a session on the survey API stand-in and stores it as SplashActivity does. */
    static String startSession() throws Exception {
        String[] session = SurveyApi.start().openSession();
        RuntimeEnvironment.getApplication().getSharedPreferences("Governance", Context.MODE_PRIVATE).edit()
                .putString("session_id", session[0]).putString("submission_id", session[1])
                .putString("unique_id", "device-1").commit();
        return session[0];
    }
}
