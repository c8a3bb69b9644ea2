/*
 * Robolectric tests of FactoryActivity. Each test sets the device's ANDROID_ID, builds the
 * activity, picks rows in the factory and language spinners, and presses Save. With rows 3 and 2,
 * Save starts MainActivity with those row numbers as strings, stores the device id, and finishes
 * the screen. Leaving row 0 in either spinner starts nothing, shows a toast and stores no id.
 */
package com.mivenia.governance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Spinner;

import com.mivenia.governance.activity.FactoryActivity;
import com.mivenia.governance.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking a factory and a language. */
@RunWith(RobolectricTestRunner.class)
public class FactoryActivityTest {
    private FactoryActivity factory;

    @Before
    public void open() {
        // This is set before the activity is built, so the id the activity stores is the known
        // value "device-7".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-7");
        factory = Robolectric.buildActivity(FactoryActivity.class).setup().get();
    }

    private void choose(int factoryRow, int languageRow) throws InterruptedException {
        ((Spinner) factory.findViewById(R.id.spinner1)).setSelection(factoryRow);
        ((Spinner) factory.findViewById(R.id.spinner2)).setSelection(languageRow);
        Screens.waitFor(() -> true);
        factory.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void saveStoresTheDeviceAndOpensTheMainScreen() throws Exception {
        choose(3, 2);

        // getNextStartedActivity removes and returns the intent, so each call sees only activities
        // started since the last call.
        Intent main = shadowOf(factory).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("factory_name"));
        assertEquals("2", main.getStringExtra("language"));
        // The stored unique_id is the value the question screens later read and send as user_id.
        assertEquals("device-7", factory.getSharedPreferences("Governance", Context.MODE_PRIVATE).getString("unique_id", null));
        assertTrue(factory.isFinishing());
    }

    @Test
    public void aPromptRowLeftChosenOnlyShowsTheToast() throws Exception {
        // Factory row 4 with language row 0, and then factory row 0 with language row 1, each
        // leave one spinner on its first row.
        choose(4, 0);
        assertNull(shadowOf(factory).getNextStartedActivity());
        choose(0, 1);
        assertNull(shadowOf(factory).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please select the factory and the language"));
        assertNull(factory.getSharedPreferences("Governance", Context.MODE_PRIVATE).getString("unique_id", null));
    }
}
