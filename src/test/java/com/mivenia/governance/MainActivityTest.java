/*
 * Checks the main screen's navigation under Robolectric. Each test builds MainActivity from an
 * intent carrying a title, a question number, factory_name "5" and a language code. It then drives
 * a view or menu item and reads the intent the screen started through its shadow. Those intents
 * must carry factory_name and language onward, so About can hand them back to the main screen and
 * a question screen receives them too. Registration is tested as a way into the main screen, along
 * with the English texts that chain then shows.
 */
package com.mivenia.governance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivenia.governance.activity.AboutActivity;
import com.mivenia.governance.activity.FifthQuestionActivity;
import com.mivenia.governance.activity.FirstQuestionActivity;
import com.mivenia.governance.activity.MainActivity;
import com.mivenia.governance.activity.RegistrationActivity;
import com.mivenia.governance.activity.ThirdQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The main screen, About and Registration. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its list and buttons
     * exist and respond to clicks on return.
     */
    private static MainActivity main(String language) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("question", "First Question").putExtra("question_number", "1")
                .putExtra("factory_name", "5").putExtra("language", language);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Shared check for a question launch: the target class, the question, question_number and
     * question_path extras, and that factory_name "5" from main() was passed on unchanged.
     */
    private static void assertOpens(Class<?> screen, String question, String number, String path, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(question, intent.getStringExtra("question"));
        assertEquals(number, intent.getStringExtra("question_number"));
        assertEquals(path, intent.getStringExtra("question_path"));
        assertEquals("5", intent.getStringExtra("factory_name"));
    }

    @Test
    public void aQuestionOpensOnItsOwn() {
        MainActivity main = main("2");
        ListView list = main.findViewById(R.id.lsQuestion);

        // Position 2 is the third row, so the third question opens; with language "2" its title
        // arrives in Bengali.
        list.performItemClick(null, 2, 2);

        Intent third = shadowOf(main).getNextStartedActivity();
        assertOpens(ThirdQuestionActivity.class, "তৃতীয় প্রশ্ন", "3", "single", third);
        assertEquals("2", third.getStringExtra("language"));
    }

    @Test
    public void answeringAllStartsAtTheSavedQuestion() {
        MainActivity main = main("1");
        // No ansnum is stored yet, so answering all starts at the first question with path "all".
        main.findViewById(R.id.btnAll).performClick();
        assertOpens(FirstQuestionActivity.class, "First Question", "1", "all", shadowOf(main).getNextStartedActivity());

        // commit() writes synchronously, so the next click already reads ansnum 5 and starts at
        // the fifth question; the English title follows from language "1".
        main.getSharedPreferences("Governance", Context.MODE_PRIVATE).edit().putInt("ansnum", 5).commit();
        main.findViewById(R.id.btnAll).performClick();
        assertOpens(FifthQuestionActivity.class, "Fifth Question", "5", "all", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutOpensAndLeadsBackToTheMainScreen() {
        MainActivity main = main("2");
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        // About is built from the very intent that main started, so the factory and language it
        // hands back can only come from that intent's extras.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals("কেয়ার বাংলাদেশ সম্পর্কে",
                about.getSupportActionBar().getTitle());
        // Both the back key and the Up (home) item return to MainActivity; only the back-key path
        // is also checked to finish About.
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertBackToMain(shadowOf(about).getNextStartedActivity(), "2");
        assertTrue(about.isFinishing());

        // A fresh About is built because the first one is already finishing.
        about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertBackToMain(shadowOf(about).getNextStartedActivity(), "2");
    }

    private static void assertBackToMain(Intent intent, String language) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("factory_name"));
        assertEquals(language, intent.getStringExtra("language"));
    }

    @Test
    public void registrationSaveOpensTheMainScreen() {
        // Built without an intent, unlike the screens above.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.btnSave).performClick();

        Intent intent = shadowOf(registration).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Whatever extras registration puts on its intent, the main screen, the first question and
        // About that follow all show English texts, as language "1" does above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ListView) main.findViewById(R.id.lsQuestion)).performItemClick(null, 0, 0);
        FirstQuestionActivity first = Robolectric.buildActivity(FirstQuestionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("First Question", first.getSupportActionBar().getTitle());
        assertTrue(Screens.texts(first.getWindow().getDecorView()).contains("Do you know about VSCF Project?"));

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("About CARE Bangladesh", about.getSupportActionBar().getTitle());
    }
}
