/*
 * Lists saved bookmarks in a RecyclerView and offers static helpers that keep them in default
 * shared preferences as one Gson JSON array under the "bookmarks" key. addBookmark and
 * removeBookmark each read the whole list, change it and write all of it back through
 * saveBookmarks. The fragment reloads with LoadBookmarksTask when its view is created, on every
 * resume and on pull-to-refresh. The task shows the progress bar, reads preferences off the UI
 * thread, then replaces the adapter contents and toggles the empty view.
 */
package com.tortevex.readfaster.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.libs.Bookmark;
import com.tortevex.readfaster.libs.BookmarksAdapter;

import java.util.ArrayList;

public class BookmarksFragment extends Fragment {

    // The object of the fragment class
    private static BookmarksFragment instance = null;
    private RelativeLayout empty;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BookmarksAdapter bookmarksAdapter;
    /**
     * Each load task replaces this whole list in the background; only onPostExecute, on the UI
     * thread, reads it.
     */
    private ArrayList<Bookmark> bookmarksArray = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout; // swipe refresh for RecyclerView
    private ProgressBar progressBar; // progress bar in the center of the screen

    // Singleton - To communicate with the fragment from another Activity class
    public static synchronized BookmarksFragment getInstance() {
        if (instance == null) {
            instance = new BookmarksFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view that onCreateView just produced, so these lookups search the
        // inflated fragment_bookmarks layout.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        empty = (RelativeLayout) getView().findViewById(R.id.empty);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // The adapter must exist before the load task below runs, because the task's onPostExecute
        // fills it.
        initializeRecyclerView();
        initializeSwipeRefresh();

        // Load Bookmarks TASK
        new LoadBookmarksTask().execute();

    }

    /**
     * Initializes RecyclerView List
     */
    private void initializeRecyclerView() {

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        bookmarksAdapter = new BookmarksAdapter(getActivity().getApplicationContext(), getActivity());
        recyclerView.setAdapter(bookmarksAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Swipe refresh is PULL to REFRESH list.
     */
    private void initializeSwipeRefresh() {

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color0);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadBookmarksTask().execute();
                // The swipe indicator is hidden at once; the task's own progress bar shows the
                // load while it runs.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void checkAdapterIsEmpty() {
        // This reads the adapter count, so it is only meaningful after a load has filled the
        // adapter.
        if (recyclerView.getAdapter().getItemCount() < 1) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewCreated also starts a load, so the first display runs two loads over the same
        // preferences, and the later one to finish sets the final contents.
        new LoadBookmarksTask().execute(); // load the bookmarks
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void addBookmark(Context context, Bookmark bookmark) {

        ArrayList<Bookmark> bookmarksArray = restoreBookmarks(context);
        // There is no duplicate check, so adding the same bookmark twice stores it twice.
        bookmarksArray.add(bookmark);
        saveBookmarks(context, bookmarksArray);

    }

    public static void removeBookmark(Context context, long time) {

        ArrayList<Bookmark> bookmarksArray = restoreBookmarks(context);

        // getTime serves as the bookmark's key. Only the first match is removed, and the break
        // stops iteration before the changed list is stepped again, which would otherwise throw
        // ConcurrentModificationException.
        for (Bookmark bookmark : bookmarksArray) {
            if (bookmark.getTime() == time) {
                bookmarksArray.remove(bookmark);
                break;
            }
        }

        // The list is written back even when no bookmark matched, storing the same contents again.
        saveBookmarks(context, bookmarksArray);

    }

    public static void saveBookmarks(Context context, ArrayList<Bookmark> bookmarksArray) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(bookmarksArray);
        editor.putString("bookmarks", json);
        // apply writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so a restoreBookmarks call made right afterwards already sees the new list.
        editor.apply();

    }

    public static ArrayList<Bookmark> restoreBookmarks(Context context) {

        ArrayList<Bookmark> bookmarksArray = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString("bookmarks", "");
        ArrayList<Bookmark> bookmarks = gson.fromJson(json, new TypeToken<ArrayList<Bookmark>>() {
        }.getType());
        // fromJson can give null, for example when nothing has been stored yet. The method then
        // returns an empty list, so callers never receive null.
        if (bookmarks != null) {
            bookmarksArray.addAll(bookmarks);
        }

        return bookmarksArray;

    }

    /**
     * Async TASK to load the saved bookmarks from the shared preferences
     */
    private class LoadBookmarksTask extends AsyncTask<Void, Void, Void> {

        // Taken when the load is queued: by its background step the fragment may be detached.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress bar can be shown here before the
            // background read starts.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {

            // The field is assigned on the background thread; AsyncTask guarantees that
            // onPostExecute runs after this step and sees the new list.
            bookmarksArray = BookmarksFragment.restoreBookmarks(context);

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progressBar.setVisibility(View.GONE);
            // updating recycler view data
            bookmarksAdapter.clear();
            bookmarksAdapter.addAll(bookmarksArray);
            checkAdapterIsEmpty();
        }

    }
}
