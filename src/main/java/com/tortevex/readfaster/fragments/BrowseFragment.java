/*
 * Provides a file browser over external storage that passes a chosen file's text to the reading
 * page. When the fragment's menu becomes visible, the generated permissions dispatcher checks
 * READ_EXTERNAL_STORAGE before running init, which lists the storage root once. getDir fills two
 * parallel lists, browseItems for display and path for the matching file paths, so a clicked
 * position indexes both. Supported files are read on an AsyncTask: epub through epublib and Jsoup,
 * other text through commons-io. updateSpritzer then hands the text to ReadFragment and switches
 * the pager to page 1, while pdf files only open a dialog linking to a store page.
 */
package com.tortevex.readfaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.libs.BrowseAdapter;
import com.tortevex.readfaster.libs.BrowseItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BrowseFragment extends ListFragment {

    private static BrowseFragment instance = null;
    /**
     * init sets this once to the storage root path; null means the browser has not been
     * initialised yet, which both init and back() check.
     */
    private String root = null;
    private BrowseAdapter adapter;
    private ArrayList<BrowseItem> browseItems;
    /**
     * This runs parallel to browseItems: entry i is the full path for row i, and for a leading
     * ".." row it is the parent directory's path.
     */
    public List<String> path = null;
    /**
     * This holds the directory last passed to changeActionBarTitle, which is the one being shown;
     * back() compares its length with root.
     */
    private String myPath;

    public static synchronized BrowseFragment getInstance() {
        if (instance == null) {
            instance = new BrowseFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The pager calls this when the page becomes the visible one. The dispatcher requests the
     * permission first if it is missing and calls init only once it is granted.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        if (menuVisibility) {
            // a potentially  time consuming task
            BrowseFragmentPermissionsDispatcher.initWithCheck(this);
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void init() {
        // The guard keeps later visibility changes from resetting the browser to the root while
        // the user is inside a subdirectory.
        if (root == null) {
            root = Environment.getExternalStorageDirectory().getPath();
            getDir(root);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getDir(String dirPath) {
        changeActionBarTitle(dirPath);
        browseItems = new ArrayList<BrowseItem>();
        path = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();

        // Only directories below the root get a ".." row, and it is placed at index 0 so that
        // back() can use path.get(0).
        if (!dirPath.equals(root)) {
            browseItems.add(new BrowseItem("..", R.drawable.ic_folder));
            path.add(f.getParent());
        }
        // listFiles returns null when dirPath cannot be listed; it is then shown with its ".." row
        // alone.
        if (files != null) {

            // The sort puts directories first, then files, each group ordered by lower-cased name.
            Arrays.sort(files, filecomparator);

            for (File file : files) {
                // Hidden and unreadable entries are skipped for both lists together, which keeps
                // row positions and paths aligned.
                if (!file.isHidden() && file.canRead()) {
                    path.add(file.getPath());
                    if (file.isDirectory()) {
                        browseItems.add(new BrowseItem(file.getName(), R.drawable.ic_folder));
                    } else if (isSupported(file)) {
                        browseItems.add(new BrowseItem(file.getName(), R.drawable.ic_file));
                    } else {
                        browseItems.add(new BrowseItem(file.getName(), R.drawable.ic_unsupported_file));
                    }
                }
            }
        }
        // A fresh adapter replaces the whole list on every directory change.
        adapter = new BrowseAdapter(getActivity().getApplicationContext(), browseItems);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // System file
        final File file = new File(path.get(position));

        if (file.isDirectory()) {
            if (file.canRead()) {
                changeActionBarTitle(path.get(position));
                getDir(path.get(position));
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Can't read the file", Toast.LENGTH_SHORT).show();
            }
        } else if (isSupported(file)) {
            // Zero-length files are refused before any reading task starts.
            if(file.length() == 0) {
                Toast.makeText(getActivity().getBaseContext(), "File is empty", Toast.LENGTH_SHORT).show();
            } else {
                final String extension = FilenameUtils.getExtension(file.getPath());
                // The extension comparison is case-sensitive, like isSupported, so "BOOK.EPUB"
                // never reaches here and is reported as unsupported.
                if (extension.equals("epub")) {
                    // AsyncTask.execute must be called on the UI thread, so the task start is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ReadFromEpub().execute(file);
                        }
                    });
                } else if (extension.equals("pdf")) {
                    goPro();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // txt, html, xml and java files are all read as raw text, so html
                            // markup stays in what is shown.
                            new ReadFromFile().execute(file);
                        }
                    });
                }
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unsupported file", Toast.LENGTH_SHORT).show();
        }
    }

    public void back() {
        // A path longer than root means we are below it, so go up through the ".." entry at index
        // 0; at root, or with nothing listed, switch to pager page 1 instead.
        if (root != null && root.length() < myPath.length()) {
            getDir(path.get(0));
        } else {
            MainActivity.pager.setCurrentItem(1, true);
        }
    }

    public class ReadFromEpub extends AsyncTask<File, Integer, String> {

        /**
         * The dialog is built with the fragment's activity when the task object is created, before
         * execute is called.
         */
        private ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();
        }

        @Override
        protected String doInBackground(File... file) {
            Book book = null;
            EpubReader epubReader = new EpubReader();
            // try-with-resources closes the stream. On an IOException, book stays null and the
            // method returns null.
            try (FileInputStream in = new FileInputStream(file[0])) {
                book = epubReader.readEpub(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // an unreadable epub leaves nothing to read
            if (book == null) {
                return null;
            }
            String author = String.valueOf(book.getMetadata().getAuthors());
            // List.toString wraps the authors in brackets, and the substring drops the first and
            // last characters. For example, "[X, Y]" becomes "X, Y", and the replace then turns it
            // into "X  Y".
            author = author.substring(1, author.length() - 1);
            String contents = book.getTitle() + " - " + author.replace(',', ' ') + "\n\n";

            //Using spine to get to the document in the right order. book.getContents may not return the documents
            // in the order they come in the book.
            Spine spine = new Spine(book.getTableOfContents());
            List<SpineReference> spineList = spine.getSpineReferences();
            // Each spine resource is read in full, its plain text is extracted with Jsoup, and
            // successive resources are separated by a blank line.
            for (int i = 0; i < spineList.size(); i++) {
                Resource res = spine.getResource(i);
                InputStream is = null;
                try {
                    is = res.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                StringBuilder string = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is)); //the original presentation from the epub
                String line;
                String html = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        // html is rebuilt from the builder after each line, so after the loop it
                        // holds every line read, each ending in "\n".
                        html = string.append(line).append("\n").toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // string in 'html' variable already has all the correct text.
                // But still it needs to be cleaned from HTML tags, so Jsoup extracts the plain text
                contents += Jsoup.parse(html).text() + "\n\n";
            }
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a dialog that is still showing is dismissed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null result from an unreadable epub reaches updateSpritzer, which then shows
            // "Nothing to read".
            updateSpritzer(result);
        }
    }

    public class ReadFromFile extends AsyncTask<File, Integer, String> {

        private ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();
        }

        @Override
        protected String doInBackground(File... file) {
            String contents = "";
            try {
                // This reads with the platform default charset. On an IOException, contents stays
                // empty and updateSpritzer reports that there is nothing to read.
                contents = FileUtils.readFileToString(file[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            updateSpritzer(result);
        }
    }

    /**
     * The extension is compared exactly against six names. pdf counts as supported, so its rows
     * get the file icon, but clicking one only opens the goPro dialog.
     */
    private Boolean isSupported(File file) {

        String extension = FilenameUtils.getExtension(file.getPath());

        if (extension.equals("txt")) {
            return true;
        } else if (extension.equals("html")) {
            return true;
        } else if (extension.equals("xml")) {
            return true;
        } else if (extension.equals("java")) {
            return true;
        } else if (extension.equals("pdf")) {
            return true;
        } else if (extension.equals("epub")) {
            return true;
        } else
            return false;

    }

    /**
     * For example, the directories "b" and "Docs" and the file "A.txt" sort as b, Docs, A.txt:
     * directories come first, and "b" precedes "docs" after lower-casing.
     */
    Comparator<? super File> filecomparator = new Comparator<File>() {
        public int compare(File file1, File file2) {
            if (file1.isDirectory()) {
                if (file2.isDirectory()) {
                    return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                } else {
                    return -1;
                }
            } else {
                if (file2.isDirectory()) {
                    return 1;
                } else {
                    return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                }
            }
        }
    };

    void updateSpritzer(String string) {

        // Both a failed epub read (null) and an empty text end here without changing the reading
        // page.
        if (string == null || string.isEmpty()) {
            Toast.makeText(getContext(), "Nothing to read", Toast.LENGTH_SHORT).show();
        } else {
            // ReadFragment.text gets two leading spaces and the spritzer text gets one, while the
            // edit field receives the text unchanged with the cursor placed at the start.
            ReadFragment.text = "  " + string;
            MainActivity.pager.setCurrentItem(1, true);
            ReadFragment.getInstance().et_imput.setText(string);
            ReadFragment.getInstance().et_imput.setSelection(0);
            ReadFragment.getInstance().spritzerTV.setSpritzText(" " + string);
            ReadFragment.getInstance().spritzerTV.setText("Touch to start");

        }
    }

    private void changeActionBarTitle(String newTitle) {

        // Recording the path here keeps myPath in step with every getDir call, since getDir calls
        // this method first.
        myPath = newTitle;

        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            // Paths of 20 or more characters show only what follows their first 20 characters, and
            // shorter paths show the app name. For example, a 25-character path displays its last
            // 5 characters.
            if (newTitle.length() >= 20) {
                ((MainActivity) activity).changeActionBarTitle(newTitle.substring(20));
            } else {
                ((MainActivity) activity).changeActionBarTitle(getString(R.string.app_name));
            }
        }

    }

    public void goPro() {

        // The positive button first tries the market: URI. If no activity can handle that scheme,
        // it opens the https store page instead.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.go_pro_title)
                .content(R.string.go_pro_message)
                .positiveText(R.string.get_it)
                .negativeText(R.string.do_not_want)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevex.readfasterpro")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevex.readfasterpro")));
                        }
                    }

                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher needs the result so that it can call init once the permission has been
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        BrowseFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
