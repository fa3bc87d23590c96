/*
 * Tests bookmarks through the running app. Adding from the Read page saves the words not yet shown
 * and pauses reading. The Bookmarks page lists stored entries with cut text and elapsed time,
 * shows a placeholder when empty, reloads on pull, opens an entry on tap, and deletes after a
 * confirm dialog. The last test checks that a load still queued when the activity is destroyed
 * finishes without error. Entries are written straight to storage with addBookmark and read back
 * with restoreBookmarks.
 */
package com.tortevex.readfaster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tortevex.readfaster.AppTestBase;
import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.libs.Bookmark;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BookmarksFragmentTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the Bookmarks page and waits until both the adapter and the laid-out list hold the
     * given count, since the list loads in the background.
     */
    private RecyclerView showBookmarks(int rows) {
        start(new Intent(Intent.ACTION_MAIN));
        MainActivity.pager.setCurrentItem(2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        settle(() -> list.getChildCount() == rows && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addingABookmarkStoresTheWordsNotYetShown() {
        start(share("one two three four"));
        settle(() -> editorText().equals("one two three four"));
        read().btn_read_faster.performClick();
        // Lets reading run for a second of looper time before the bookmark is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long before = System.currentTimeMillis();

        read().addBookmark();
        settle(() -> "Bookmark added successfully".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<Bookmark> stored = BookmarksFragment.restoreBookmarks(context);
        assertEquals(1, stored.size());
        // Only the words still queued are saved, each followed by a space, so the shown word "one"
        // is left out.
        assertEquals("two three four ", stored.get(0).getContent());
        assertTrue(stored.get(0).getTime() >= before);
        // Adding a bookmark leaves reading paused, with the toggle unchecked.
        assertEquals(false, read().btn_read_faster.isChecked());

        read().btn_read_faster.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Resuming goes on from the first word not yet shown.
        assertEquals("two", read().spritzerTV.getText().toString());
    }

    @Test
    public void withNothingLeftThereIsNothingToAdd() {
        start(share("one two"));
        settle(() -> editorText().equals("one two"));
        // After btn_delete there are no words left to save, so nothing is stored.
        read().btn_delete.performClick();

        read().addBookmark();
        settle(() -> "There is nothing to add".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BookmarksFragment.restoreBookmarks(context).isEmpty());
    }

    @Test
    public void theListShowsEachBookmarkCutTo255CharactersAndJustNow() {
        String longText = new String(new char[300]).replace('\0', 'x');
        String exact = new String(new char[256]).replace('\0', 'y');
        // DateUtils reads Robolectric's clock.
        BookmarksFragment.addBookmark(context, new Bookmark(longText, ShadowSystem.currentTimeMillis()));
        // This one is written second with an older time, yet it shows as row 1, so rows follow the
        // stored order; the delete test confirms this with ascending times.
        BookmarksFragment.addBookmark(context, new Bookmark(exact, ShadowSystem.currentTimeMillis() - 1000));
        RecyclerView list = showBookmarks(2);

        // A 300-character text shows as its first 255 characters, while one of 256 characters
        // comes back whole.
        assertEquals(longText.substring(0, 255), text(list.getChildAt(0), R.id.content));
        assertEquals(exact, text(list.getChildAt(1), R.id.content));
        assertEquals("Just now", text(list.getChildAt(0), R.id.elapsed_time));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void withNoneThePlaceholderShowsAndPullToRefreshReloads() throws Exception {
        showBookmarks(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        BookmarksFragment.addBookmark(context, new Bookmark("Added later", System.currentTimeMillis()));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only the child count is awaited; the placeholder is then expected to be hidden.
        settle(() -> list.getChildCount() == 1);
        assertEquals("Added later", text(list.getChildAt(0), R.id.content));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tappingABookmarkReadsIt() {
        BookmarksFragment.addBookmark(context, new Bookmark("Bookmarked words", System.currentTimeMillis()));
        RecyclerView list = showBookmarks(1);
        // A tap switches the pager to the Read page and loads the bookmark's text into the editor.
        list.getChildAt(0).performClick();

        assertEquals(1, MainActivity.pager.getCurrentItem());
        assertEquals("Bookmarked words", editorText());
    }

    @Test
    public void deleteAsksThenRemovesOnlyThatBookmark() {
        BookmarksFragment.addBookmark(context, new Bookmark("First", 1000));
        BookmarksFragment.addBookmark(context, new Bookmark("Second", 2000));
        RecyclerView list = showBookmarks(2);
        View delete = list.getChildAt(0).findViewById(R.id.btn_delete);
        delete.performClick();
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_bookmark_title), first.getTitleView().getText().toString());
        // A second tap opens a second dialog for the same row; both are confirmed.
        delete.performClick();
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Both dialogs are confirmed, yet afterwards only "First" is gone: the second confirm does
        // not remove "Second".
        first.getActionButton(DialogAction.POSITIVE).performClick();
        second.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        ArrayList<Bookmark> stored = BookmarksFragment.restoreBookmarks(context);
        assertEquals(1, stored.size());
        assertEquals("Second", stored.get(0).getContent());
    }

    @Test
    public void aLoadStillQueuedWhenTheAppIsClosedEndsQuietly() {
        showBookmarks(0);
        List<Runnable> queued = new ArrayList<>();
        // Captures AsyncTask work instead of running it, so work started by the pause and resume
        // below stays queued.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        controller.pause().resume();
        controller.pause().stop().destroy();
        // The activity is already destroyed, so finish must not run the lifecycle again.
        controller = null;

        assertFalse(queued.isEmpty());
        // Runs the queued work after destroy and drains the looper; the test passes if nothing
        // throws.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
