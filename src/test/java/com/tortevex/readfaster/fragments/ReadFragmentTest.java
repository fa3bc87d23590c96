/*
 * Drives the read page under Robolectric's paused main looper: shared text and links reach the
 * editor, words are shown one at a time, and touch, lifecycle, the speed dial and the clear button
 * control the reading. Timing is tested by advancing the looper clock with idleFor; the expected
 * times follow from what the tests bear out: a 1000 ms "Be ready" lead-in, then 60000 / wpm ms per
 * word, at 350 wpm before the dial is touched.
 */
package com.tortevex.readfaster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tortevex.readfaster.AppTestBase;
import com.tortevex.readfaster.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReadFragmentTest extends AppTestBase {

    /**
     * Moves the looper clock forward by ms and runs every task due by then; idleFor(0) runs only
     * what is already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String shownWord() {
        return read().spritzerTV.getText().toString();
    }

    private void startWith(String text) {
        start(share(text));
        // Waits for the editor to hold exactly the shared text, so a share that the app rewrites
        // would never settle here.
        settle(() -> editorText().equals(text));
    }

    @Test
    public void sharedTextIsReadAndASecondShareReplacesIt() {
        startWith("A shared sentence");
        assertEquals("Touch to start", shownWord());

        controller.newIntent(share("Another one"));
        settle(() -> editorText().equals("Another one"));
        assertEquals("Another one", ReadFragment.text);
    }

    @Test
    public void aShareAndABookmarkStillQueuedWhenTheAppIsClosedStillLand() {
        startWith("one two three");
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is held in this list, so the bookmark save and the second share are still
        // pending when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        read().addBookmark();
        controller.newIntent(share("Another one"));
        controller.pause().stop().destroy();
        controller = null;

        // The queued tasks run after destroy; idleFor(0) then runs what they posted back to the
        // main looper.
        queued.forEach(Runnable::run);
        idleFor(0);
        // The saved bookmark is the editor text with a trailing space, "one two three ".
        assertEquals("one two three ", BookmarksFragment.restoreBookmarks(RuntimeEnvironment.getApplication()).get(0).getContent());
        assertEquals("Another one", ReadFragment.text);
    }

    @Test
    public void aSharedLinkIsReplacedByItsPage() throws Exception {
        int port = serve(0, "/page", "<html><head><title>Page title</title></head><body><h1>Head</h1><p>Body text.</p></body></html>");
        start(share("http://127.0.0.1:" + port + "/page"));
        assertEquals("Reading the link...", editorText());
        // Lets the page reply go out only now, after the placeholder was checked.
        answer.countDown();
        // The title, a blank line, then the body text, with the h1 and the paragraph joined by one
        // space as jsoup's text() gives it.
        settle(() -> editorText().equals("Page title\n\nHead Body text."));
    }

    @Test
    public void aLinkWhoseHostDoesNotAnswerClearsTheEditor() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing it leaves nothing listening, so the fetch
        // fails and the editor ends up empty.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        start(share("http://127.0.0.1:" + port + "/page"));
        settle(() -> editorText().isEmpty());
    }

    @Test
    public void withLinksOffTheUrlItselfIsTheText() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("links", false).apply();
        // With the "links" preference set off before the start, startWith itself is the check: it
        // only settles if the URL stays in the editor unchanged.
        startWith("http://127.0.0.1:9/page");
    }

    @Test
    public void readingShowsTheWordsOneAtATimeAndCleansUpAtTheEnd() {
        startWith("One two\nthree");
        read().btn_read_faster.performClick();
        assertEquals("Be ready", shownWord());
        assertEquals(View.VISIBLE, read().word_count_tv.getVisibility());

        idleFor(1000);
        assertEquals("One", shownWord());
        Spanned word = (Spanned) read().spritzerTV.getText();
        ForegroundColorSpan pivot = word.getSpans(0, 3, ForegroundColorSpan.class)[0];
        // The coloured pivot letter of "One" starts at index 1, the "n".
        assertEquals(1, word.getSpanStart(pivot));
        settle(() -> read().word_count_tv.getText().toString().equals("1/3"));

        // At the 350 wpm default one word lasts 60000 / 350 = 171 ms in integer division.
        idleFor(60000 / 350);
        assertEquals("two", shownWord());
        settle(() -> read().word_count_tv.getText().toString().equals("2/3"));

        // Another 342 ms passes "three" and the end of the text, where reading stops, the toggle
        // is cleared, the counter hidden and the word emptied.
        idleFor(2 * 60000 / 350);
        assertFalse(read().ok_toggle);
        assertFalse(read().btn_read_faster.isChecked());
        assertEquals(View.INVISIBLE, read().word_count_tv.getVisibility());
        assertEquals("", shownWord());
    }

    @Test
    public void withNothingInTheEditorThereIsNothingToRead() {
        startWith("Words");
        read().et_imput.setText("");
        read().btn_read_faster.performClick();
        assertEquals("There's nothing to read", ShadowToast.getTextOfLatestToast());
        assertFalse(read().btn_read_faster.isChecked());
    }

    @Test
    public void touchingTheWordsPausesAndResumes() {
        startWith("One two three");
        read().btn_read_faster.performClick();
        idleFor(1000);
        // Touching the word while reading pauses it, and 5000 ms later the word has not moved.
        read().spritzerTV.performClick();
        assertFalse(read().btn_read_faster.isChecked());
        idleFor(5000);
        assertEquals("One", shownWord());

        read().spritzerTV.performClick();
        assertTrue(read().btn_read_faster.isChecked());
        idleFor(1000);
        assertEquals("two", shownWord());
    }

    @Test
    public void leavingTheAppPausesAndComingBackResumes() {
        startWith("One two three");
        read().btn_read_faster.performClick();
        idleFor(1000);
        controller.pause();
        idleFor(5000);
        assertEquals("One", shownWord());

        // On resume the next word shows within 10 ms, without a new 1000 ms lead-in.
        controller.resume();
        idleFor(10);
        assertEquals("two", shownWord());
    }

    @Test
    public void draggingTheDialSetsTheSpeed() {
        startWith("One two three");
        View dial = read().seekbar;
        // The touch runs along the dial's bottom row, pressing 50 px right of centre and releasing
        // at the centre, which the app turns into 550 wpm.
        float x = dial.getWidth() / 2f;
        float y = dial.getHeight() - 1;
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 50, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals("550 wpm", read().wpm_tv.getText().toString());
        assertEquals(550, read().spritzerTV.getWpm());
        read().btn_read_faster.performClick();
        // The 1000 ms lead-in plus one word at 60000 / 550 = 109 ms brings the second word.
        idleFor(1000 + 60000 / 550);
        assertEquals("two", shownWord());
    }

    @Test
    public void clearEmptiesTheEditorAndStops() {
        startWith("One two three");
        read().btn_read_faster.performClick();
        idleFor(1000);
        read().btn_delete.performClick();

        assertEquals("", editorText());
        assertFalse(read().ok_toggle);
        // Still empty after 5000 ms, so no word step from the cleared run goes on.
        idleFor(5000);
        assertEquals("", shownWord());
    }

    @Test
    public void expandCollapsesTheConverterAndRestoresIt() {
        startWith("Words");
        View converter = activity.findViewById(R.id.converter_layout);
        int height = converter.getLayoutParams().height;
        read().btn_extands.performClick();
        assertEquals(0, converter.getLayoutParams().height);
        read().btn_extands.performClick();
        assertEquals(height, converter.getLayoutParams().height);
    }

    @Test
    public void theReadMenuItemsOfferTheUpgrade() {
        startWith("Words");
        for (int item : new int[]{R.id.action_bookmark, R.id.action_read_on_wear}) {
            shadowOf(activity).clickMenuItem(item);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=com.tortevex.readfasterpro"), market.getData());
        }
    }

    @Test
    public void withoutAStoreTheUpgradeOpensTheWebPage() {
        startWith("Words");
        // With activity checks on, starting an intent nothing resolves fails; only the web page is
        // registered, so the upgrade falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevex.readfasterpro"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        read().goPro();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
