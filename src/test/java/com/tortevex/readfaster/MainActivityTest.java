/*
 * Checks MainActivity under Robolectric: the welcome sample with its title and bar colour on first
 * start, a random article from a local server on later starts, settings and licences from the
 * menu, and no ad after reading starts.
 */
package com.tortevex.readfaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.tortevex.readfaster.activities.OpenSourceLicences;
import com.tortevex.readfaster.activities.Settings;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsTheWelcomeSampleOnTheReadPage() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Waits for the editor to fill, since the sample may arrive after setup.
        settle(() -> editorText().equals(activity.getString(R.string.welcome_sample)));

        assertEquals(1, MainActivity.pager.getCurrentItem());
        assertEquals("Read Faster", activity.getSupportActionBar().getTitle());
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The action bar container keeps its background in a private field, which is read by
        // reflection to compare its colour.
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(MainActivity.currentColor, ((ColorDrawable) background.get(bar)).getColor());
        assertEquals("Touch to start", read().spritzerTV.getText().toString());
    }

    @Test
    public void laterStartsFetchTheRandomArticle() throws Exception {
        // Marks the app as already run, which leads it to fetch an article instead of showing the
        // sample.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("firstrun", false).apply();
        // The page's title and paragraph come back below in the editor as the title, a blank line
        // and the paragraph.
        serve(80, "/wiki/Special:Randompage", "<html><head><title>Random</title></head><body><p>Any article.</p></body></html>");

        start(new Intent(Intent.ACTION_MAIN));
        // The server holds back its reply until answer is counted down, so the loading text is
        // still shown here.
        assertEquals("Reading the link...", editorText());
        answer.countDown();
        settle(() -> editorText().equals("Random\n\nAny article."));
    }

    @Test
    public void settingsOpenFromTheMenuAndLeadToTheLicences() {
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        CheckBoxPreference links = (CheckBoxPreference) fragment.findPreference("links");
        assertTrue(links.isChecked());
        // Clicks the row at the preference's position, as a tap would, which flips the stored
        // value.
        fragment.getPreferenceScreen().onItemClick(null, null, links.getOrder(), 0);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("links", true));

        fragment.getPreferenceScreen().onItemClick(null, null, fragment.findPreference("openSourceLicences").getOrder(), 0);
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpenSourceLicences.class.getName(), intent.getComponent().getClassName());
        OpenSourceLicences licences = Robolectric.buildActivity(OpenSourceLicences.class, intent).setup().get();
        assertEquals("Open source licences", licences.getSupportActionBar().getTitle());
        TextView jsoup = (TextView) licences.findViewById(R.id.jsoup);
        assertEquals("jsoup", jsoup.getText().toString());
        assertNotNull(jsoup.getTypeface());
        shadowOf(licences).clickMenuItem(android.R.id.home);
        // Home in the action bar finishes the licences screen.
        assertTrue(licences.isFinishing());
    }

    @Test
    public void theAdNeverLoadsSoNoneIsShown() {
        start(share("Two words"));
        settle(() -> editorText().equals("Two words"));
        read().btn_read_faster.performClick();
        // Waits until ok_toggle turns false before checking that nothing was shown or started.
        settle(() -> !read().ok_toggle);

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
