/*
 * Sets up the main screen: a three-page ViewPager whose pages are the fragments' shared instances,
 * an action bar tinted with currentColor, and a settings menu. The pager is held in a static field
 * and is reached through the class, as the tests do to switch pages. Texts shared while the
 * activity runs reach the Read page through onNewIntent, and Back on the Browse page goes to that
 * fragment instead of leaving.
 */
package com.tortevex.readfaster;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.tortevex.readfaster.activities.Settings;
import com.tortevex.readfaster.fragments.BookmarksFragment;
import com.tortevex.readfaster.fragments.BrowseFragment;
import com.tortevex.readfaster.fragments.ReadFragment;

/**
 * Holds the three pages: 0 Browse, 1 Read, 2 Bookmarks; it opens on Read.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Replaced on every onCreate, so it holds the newest activity's pager.
     */
    public static ViewPager pager;
    /**
     * The colour of this activity's action bar; Settings and OpenSourceLicences match it.
     */
    public static int currentColor = 0xFF0174DF;

    /**
     * Receives a text or link shared while the app is already running.
     */
    public interface HandleIntent {
        void onNewIntent(Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(currentColor));

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks only for pages it has not yet added; every position
                // from 2 up falls to Bookmarks, though getCount keeps it at 3.
                switch (position) {
                    case 0:
                        return BrowseFragment.getInstance();
                    case 1:
                        return ReadFragment.getInstance();
                    default:
                        return BookmarksFragment.getInstance();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        pager.setCurrentItem(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest share, not the one that launched the
        // activity.
        setIntent(intent);
        ReadFragment.getInstance().onNewIntent(intent);
    }

    public void changeActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // On Browse, Back goes to the fragment's back and never closes the activity.
        if (pager.getCurrentItem() == 0) {
            BrowseFragment.getInstance().back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
