/*
 * Shows a static open-source licences screen. onCreate inflates the layout and colours the support
 * action bar, plus the status bar on Lollipop and later, to match MainActivity.currentColor. It
 * then gives six text views a bold Roboto font from assets and turns on the up arrow. Any options
 * item, the up arrow included, closes the screen.
 */
package com.tortevex.readfaster.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;

public class OpenSourceLicences extends ActionBarActivity {

    View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        mView = inflater.inflate(R.layout.open_source_licences, null);
        setContentView(mView);

        // Only three colour values are recognised, and any other value leaves the action bar and
        // status bar at their theme colours. Each case pairs the bar colour with a darker shade
        // for the status bar.
        switch (MainActivity.currentColor){
            case 0xFF0174DF:
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0174DF")));
                // setStatusBarColor exists only from API 21, so older devices keep their default
                // status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.getWindow().setStatusBarColor(0xFF01529E);// statusBar color (darker)
                }
                break;
            case 0xFF009688:
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF009688")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.getWindow().setStatusBarColor(0xFF00574F);// statusBar color (darker)
                }
                break;
            case 0xFF5161BC:
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff5161BC")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.getWindow().setStatusBarColor(0xFF36407D);// statusBar color (darker)
                }
                break;
        }

        // One Typeface is created from the asset and shared by all six text views below.
        Typeface font = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Roboto-Bold.ttf");

        TextView tv1 = (TextView) findViewById(R.id.androidAppMsg);
        tv1.setTypeface(font);

        TextView tv2 = (TextView) findViewById(R.id.spritzerTextView);
        tv2.setTypeface(font);

        TextView tv3 = (TextView) findViewById(R.id.pagerSlidingTabStrip);
        tv3.setTypeface(font);

        TextView tv4 = (TextView) findViewById(R.id.jazzyListView);
        tv4.setTypeface(font);

        TextView tv5 = (TextView) findViewById(R.id.jsoup);
        tv5.setTypeface(font);

        TextView tv6 = (TextView) findViewById(R.id.circularSeekBar);
        tv6.setTypeface(font);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Open source licences");
        actionBar.setDisplayHomeAsUpEnabled(true);
        // This shows the up arrow without the home icon; tapping it arrives at
        // onOptionsItemSelected.
        actionBar.setDisplayShowHomeEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity, so the up arrow behaves like the back button and
        // returns to whatever screen lies beneath.
        finish();
        return true;
    }
}
