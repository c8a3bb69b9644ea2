/*
 * Exercises the question screens end to end. Each test opens a screen from an intent with
 * factory_name "4" and a language code, picks a choice in spinner1, ticks rows of the lsQuestion
 * checklist, presses save and reads what the survey API recorded. The @Before method gives every
 * test its own session, stored in the "Governance" preferences, and sent() filters the API's
 * records by that session, so answers left by earlier tests never show up. Saving works through
 * background requests, so the helpers keep idling the main looper until the expected dialog
 * appears before any assertion reads results.
 */
package com.mivenia.governance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivenia.governance.activity.EighthQuestionActivity;
import com.mivenia.governance.activity.FifthQuestionActivity;
import com.mivenia.governance.activity.FirstQuestionActivity;
import com.mivenia.governance.activity.FourthQuestionActivity;
import com.mivenia.governance.activity.MainActivity;
import com.mivenia.governance.activity.SecondQuestionActivity;
import com.mivenia.governance.activity.SeventhQuestionActivity;
import com.mivenia.governance.activity.SixthQuestionActivity;
import com.mivenia.governance.activity.ThirdQuestionActivity;
import com.mivenia.governance.stubs.SurveyApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The question screens, their checklists and the answers that they send. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
    /**
     * saveAndWaitFor matches with contains, so this text must equal the success dialog's wording
     * character for character.
     */
    private static final String SUCCESS = "Data are  submit successfully.";

    private SurveyApi api;
    private String session;

    @Before
    public void startSession() throws Exception {
        // start() returns the one server shared by every test in the JVM; only the session opened
        // below is new per test.
        api = SurveyApi.start();
        session = Screens.startSession();
    }

    private static Intent question(Class<?> screen, String number, String path, String language) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("question", "Question " + number)
                .putExtra("question_number", number).putExtra("question_path", path)
                .putExtra("factory_name", "4").putExtra("language", language);
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so open() also works on an intent a
        // screen started, as the answer-all test relies on.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void choose(Activity screen, int row) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(row);
        // waitFor(() -> true) idles the main looper once and returns, which is enough for the
        // selection listener to swap the checklist.
        Screens.waitFor(() -> true);
    }

    /** The prompt above the checklist, then the checklist's answers. */
    private static String checklist(Activity screen) {
        return Screens.texts(screen.findViewById(R.id.tx1)) + Screens.texts(screen.findViewById(R.id.lsQuestion));
    }

    /**
     * getChildAt counts the rows now laid out, so a row index is a position among the shown
     * children, not an adapter position; clicking the same row a second time unticks it.
     */
    private static void tick(Activity screen, int... rows) throws InterruptedException {
        for (int row : rows) {
            ((ListView) screen.findViewById(R.id.lsQuestion)).getChildAt(row).performClick();
            Screens.waitFor(() -> true);
        }
    }

    private List<String> sent(String field) {
        List<String> values = new ArrayList<>();
        // The API's list holds answers of every session; only this test's session is kept, in the
        // order the requests arrived.
        for (Map<String, String> answer : api.answers(session)) {
            values.add(answer.get(field));
        }
        return values;
    }

    private static void saveAndWaitFor(Activity screen, String message) throws InterruptedException {
        screen.findViewById(R.id.btnSave).performClick();
        // Only a dialog that is still showing counts, so a dismissed dialog from an earlier step
        // does not end the wait; after 600 idle-and-sleep rounds it fails with "timed out".
        Screens.waitFor(() -> Screens.latestDialog().contains(message));
    }

    @Test
    public void yesNoQuestionListsTheAnswersOfTheChoiceAndSendsEachTickedOne() throws Exception {
        Activity first = open(question(FirstQuestionActivity.class, "1", "single", "1"));
        // Row 1 of the spinner gives the Yes checklist with its prompt, and row 2 gives the No
        // checklist.
        choose(first, 1);
        assertEquals("How do you know that?\nFrom factory management\nFrom co-workers\n"
                + "From posters and leaflets\nFrom meetings and trainings\n", checklist(first));
        tick(first, 0);
        choose(first, 2);
        assertEquals("Why?\nNobody told me about it\nI was not present when it was shared\n"
                + "I did not understand the information\n", checklist(first));

        // Switching to No drops the Yes answer, and unticking a row drops only its own id.
        tick(first, 0, 1, 2, 0);
        saveAndWaitFor(first, SUCCESS);

        // Trace: the Yes tick is dropped by the switch, then No rows 0, 1 and 2 are ticked and row
        // 0 is unticked, leaving rows 1 and 2, which are sent as ids 6 and 7 in that order.
        assertEquals(List.of("6", "7"), sent("answer_id"));
        assertEquals(List.of("1", "1"), sent("question_id"));
        assertEquals(List.of("No", "No"), sent("answer_type"));
        // factory_id comes from the factory_name extra, and user_id comes from the unique_id that
        // startSession stored.
        assertEquals(List.of("4", "4"), sent("factory_id"));
        assertEquals(List.of("device-1", "device-1"), sent("user_id"));
        Screens.clickInDialog("Ok");
        // The success dialog's Ok returns to MainActivity with the same factory and language.
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("4", main.getStringExtra("factory_name"));
        assertEquals("1", main.getStringExtra("language"));
    }

    @Test
    public void bengaliYesNoQuestionSendsTheAnswerTypeInEnglish() throws Exception {
        Activity fourth = open(question(FourthQuestionActivity.class, "4", "single", "2"));
        // Row 2 is chosen first, then row 1, so the checklist shown and sent belongs to the last
        // choice.
        choose(fourth, 2);
        assertEquals("কেন?\nআমার যথেষ্ট আত্মবিশ্বাস নেই\nআমার সুযোগ হয়নি\nকেউ আমার কাছে জানতে চায়নি\n",
                checklist(fourth));
        choose(fourth, 1);
        assertEquals("কোন বিষয়ে?\nশ্রমিক অধিকার\nস্বাস্থ্য ও নিরাপত্তা\nমজুরি ও সুবিধা\n", checklist(fourth));

        tick(fourth, 2);
        saveAndWaitFor(fourth, SUCCESS);

        // Under language "2" the texts are Bengali, yet answer_type still goes out as "Yes"; row 2
        // of this Yes list is sent as id 20.
        assertEquals(List.of("20"), sent("answer_id"));
        assertEquals(List.of("Yes"), sent("answer_type"));
    }

    @Test
    public void checklistQuestionSendsItsTickedAnswers() throws Exception {
        // This screen has no spinner step, so its checklist shows at once.
        Activity seventh = open(question(SeventhQuestionActivity.class, "7", "single", "2"));
        assertEquals("সভা\nপ্রশিক্ষণ\nপোস্টার ও লিফলেট\nমোবাইল ফোন ও এসএমএস\n",
                Screens.texts(seventh.findViewById(R.id.lsQuestion)));

        // Here unticking a row removes only its own id.
        tick(seventh, 0, 1, 2, 1);
        saveAndWaitFor(seventh, SUCCESS);

        // Ticks 0, 1, 2 and then 1 again leave rows 0 and 2, which are sent as ids 31 and 33.
        assertEquals(List.of("31", "33"), sent("answer_id"));
        assertEquals(List.of("7", "7"), sent("question_id"));
        assertEquals(List.of("Method", "Method"), sent("answer_type"));

        // One dialog for both answers: its Ok opens the main screen once and leaves none up.
        Screens.clickInDialog("Ok");
        // runFor gives a second dialog or start real time to appear; getNextStartedActivity
        // consumes the one start, so the following peek proves there is no other.
        Screens.runFor(300);
        assertEquals(MainActivity.class.getName(), shadowOf(seventh).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(seventh).peekNextStartedActivity());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aScreenDestroyedDuringASaveShowsNoResult() throws Exception {
        ActivityController<? extends Activity> seventh = Robolectric.buildActivity(SeventhQuestionActivity.class,
                question(SeventhQuestionActivity.class, "7", "single", "1")).setup();
        // The controller is kept so the screen can be torn down while its save is still in flight.
        tick(seventh.get(), 0);
        seventh.get().findViewById(R.id.btnSave).performClick();
        // The screen is destroyed before the looper runs again, so the save's result arrives at a
        // screen that is gone.
        seventh.pause().stop().destroy();

        // The request still reaches the API; the only difference afterwards is the missing success
        // dialog.
        Screens.waitFor(() -> sent("answer_id").size() == 1);
        Screens.runFor(300);
        assertFalse(Screens.latestDialog().contains(SUCCESS));
    }

    @Test
    public void saveFailsWithoutNetworkOrWhenTheApiRefuses() throws Exception {
        Activity third = open(question(ThirdQuestionActivity.class, "3", "single", "1"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the save stops at this dialog and no answer is recorded.
        saveAndWaitFor(third, "No Internet Connection");
        Screens.clickInDialog("Cancel");

        // With nothing ticked one request goes out with an empty answer_id, which the API refuses.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        saveAndWaitFor(third, "Data are not submit successfully.");
        // addAnswer rejects an empty answer_id, so nothing is recorded and the failure leaves the
        // screen where it is.
        assertEquals(List.of(), sent("answer_id"));
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void answeringAllGoesFromTheFirstQuestionToTheEighthAndBackToMain() throws Exception {
        Class<?>[] screens = {FirstQuestionActivity.class, SecondQuestionActivity.class, ThirdQuestionActivity.class,
                FourthQuestionActivity.class, FifthQuestionActivity.class, SixthQuestionActivity.class,
                SeventhQuestionActivity.class, EighthQuestionActivity.class, MainActivity.class};
        // Path "all" makes each saved screen start the next question instead of the main screen.
        Intent next = question(FirstQuestionActivity.class, "1", "all", "1");
        for (int number = 1; number <= 8; number++) {
            assertEquals(screens[number - 1].getName(), next.getComponent().getClassName());
            Activity screen = open(next);
            // Not every question screen has spinner1; screens without it go straight to the
            // checklist.
            if (screen.findViewById(R.id.spinner1) != null) {
                choose(screen, 1);
            }
            tick(screen, 0);
            saveAndWaitFor(screen, SUCCESS);
            Screens.clickInDialog("Ok");
            next = shadowOf(screen).getNextStartedActivity();
            // ansnum, which the main screen's answer-all button reads, moves to the next question
            // after each save and wraps back to 1 after the eighth.
            assertEquals(number == 8 ? 1 : number + 1, screen.getSharedPreferences("Governance", Context.MODE_PRIVATE).getInt("ansnum", 0));
            if (number < 8) {
                // The eighth save leads to MainActivity, which is checked after the loop, so only
                // questions 1 to 7 are checked for naming their successor.
                assertEquals(String.valueOf(number + 1), next.getStringExtra("question_number"));
            }
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), sent("question_id"));
        // With spinner row 1 and checklist row 0, each question sends exactly one answer, so each
        // list has eight entries in question order.
        assertEquals(List.of("Yes", "Yes", "Effective", "Yes", "Shared", "Helpful", "Method", "Method"),
                sent("answer_type"));
        // Question 8 lists the answers of question 7.
        assertEquals(List.of("1", "8", "14", "18", "24", "27", "31", "31"), sent("answer_id"));
    }
}
