/*
 * Exercises the file-browsing page of MainActivity under Robolectric. Each test writes files into
 * the emulated external storage, shows page 0 through openBrowse, answers the storage permission
 * request, then reads rows through the fragment's list adapter or clicks them by name. The helpers
 * reach the fragment through BrowseFragment's static instance and the static pager, so they only
 * work once openBrowse has run.
 */
package com.tortevex.readfaster.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tortevex.readfaster.AppTestBase;
import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.libs.BrowseItem;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

public class BrowseFragmentTest extends AppTestBase {

    private final File root = Environment.getExternalStorageDirectory();

    private static BrowseFragment browse() {
        return BrowseFragment.getInstance();
    }

    private void write(String name, String text) throws Exception {
        // FileUtils.writeStringToFile creates missing parent folders, which is how
        // "Books/inner.txt" also makes the Books folder.
        FileUtils.writeStringToFile(new File(root, name), text, StandardCharsets.UTF_8);
    }

    /**
     * Shows the Browse page and answers its permission request.
     */
    private void openBrowse(int answer) throws Exception {
        write("Books/inner.txt", "Inner text");
        new File(root, "zeta").mkdirs();
        // Written only so the listing assertion can show that dot-files are left out.
        write(".hidden", "secret");
        write("b.txt", "Text of b");
        write("A.html", "<p>html</p>");
        write("empty.txt", "");
        write("photo.png", "png");
        write("doc.pdf", "pdf");
        start(new Intent(Intent.ACTION_MAIN));
        MainActivity.pager.setCurrentItem(0);
        // Runs the main-looper work queued by the start and the page switch before the recorded
        // permission request is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // On a grant the shadow is updated too, so later permission checks agree with the result
        // passed to onRequestPermissionsResult; a refusal only sends PERMISSION_DENIED.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
    }

    private static List<String> names() {
        ListAdapter adapter = browse().getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((BrowseItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void click(String name) {
        // The row is found by name at click time, so positions follow the current listing,
        // including the ".." row inside a folder.
        browse().getListView().performItemClick(null, names().indexOf(name), 0);
    }

    @Test
    public void grantedStorageIsListedFoldersFirstWithTheirIcons() throws Exception {
        openBrowse(PackageManager.PERMISSION_GRANTED);

        // Folders come first, then files, each group in name order; ".hidden" is absent and the
        // empty folder "zeta" is still listed.
        assertEquals(List.of("Books", "zeta", "A.html", "b.txt", "doc.pdf", "empty.txt", "photo.png"), names());
        ListAdapter adapter = browse().getListAdapter();
        // Rows 0, 2 and 6 are the folder Books, the readable A.html and the unsupported photo.png.
        assertEquals(R.drawable.ic_folder, ((BrowseItem) adapter.getItem(0)).getIconResource());
        assertEquals(R.drawable.ic_file, ((BrowseItem) adapter.getItem(2)).getIconResource());
        assertEquals(R.drawable.ic_unsupported_file, ((BrowseItem) adapter.getItem(6)).getIconResource());
        String path = root.getPath();
        // The title drops the first 20 characters of the storage path, or is "Read Faster" when
        // the path is shorter; a path of exactly 20 characters would expect an empty title.
        assertEquals(path.length() >= 20 ? path.substring(20) : "Read Faster", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedStorageListsNothing() throws Exception {
        openBrowse(PackageManager.PERMISSION_DENIED);
        // With storage refused no adapter is ever set, so names() and click() cannot be used here,
        // and back on this page still moves to page 1.
        assertNull(browse().getListAdapter());
        activity.onBackPressed();
        assertEquals(1, MainActivity.pager.getCurrentItem());
    }

    @Test
    public void aFolderOpensWithItsParentFirstAndBackGoesUpThenToRead() throws Exception {
        openBrowse(PackageManager.PERMISSION_GRANTED);
        click("Books");
        assertEquals(List.of("..", "inner.txt"), names());

        // The first back goes up from Books to the root listing and stays on page 0; only at the
        // root does back move to page 1.
        activity.onBackPressed();
        assertEquals("Books", names().get(0));
        assertEquals(0, MainActivity.pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(1, MainActivity.pager.getCurrentItem());
    }

    @Test
    public void aTextFileIsReadOnTheReadPage() throws Exception {
        openBrowse(PackageManager.PERMISSION_GRANTED);
        click("b.txt");
        // The file text reaches the editor after the click returns, so the test waits for it
        // before checking which page is shown.
        settle(() -> editorText().equals("Text of b"));
        assertEquals(1, MainActivity.pager.getCurrentItem());
        assertEquals("Touch to start", read().spritzerTV.getText().toString());
    }

    @Test
    public void emptyAndUnsupportedFilesAreRefused() throws Exception {
        openBrowse(PackageManager.PERMISSION_GRANTED);
        click("empty.txt");
        assertEquals("File is empty", ShadowToast.getTextOfLatestToast());
        click("photo.png");
        assertEquals("Unsupported file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.pager.getCurrentItem());
    }

    @Test
    public void anEpubGivesItsTitleAuthorsAndSpineDocumentsInOrder() throws Exception {
        Book book = new Book();
        book.getMetadata().addTitle("Tales");
        book.getMetadata().addAuthor(new Author("Ada", "Lovelace"));
        book.addSection("One", new Resource("<html><body><p>First part.</p></body></html>".getBytes(StandardCharsets.UTF_8), "one.html"));
        book.addSection("Two", new Resource("<html><body><p>Second part.</p></body></html>".getBytes(StandardCharsets.UTF_8), "two.html"));
        try (FileOutputStream out = new FileOutputStream(new File(root, "tales.epub"))) {
            new EpubWriter().write(book, out);
        }
        // The book is written before openBrowse so that it is part of the listing the click looks
        // up.
        openBrowse(PackageManager.PERMISSION_GRANTED);
        click("tales.epub");
        settle(() -> editorText().startsWith("Tales"));
        // The text is the title, " - ", the last name, two spaces and the first name, then each
        // section's paragraph in spine order, every part followed by a blank line.
        assertEquals("Tales - Lovelace  Ada\n\nFirst part.\n\nSecond part.\n\n", editorText());
    }

    @Test
    public void aPdfOffersTheUpgrade() throws Exception {
        openBrowse(PackageManager.PERMISSION_GRANTED);
        click("doc.pdf");
        // A PDF opens no reader; the latest dialog is the upgrade offer, recognised by its title.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.go_pro_title), dialog.getTitleView().getText().toString());
    }
}
