/*
 * Hosts the settings screen. The activity places a PreferenceFragment built from R.xml.settings in
 * its container, then colours its action bar and status bar from MainActivity.currentColor and
 * enables the up arrow. The fragment wires two preferences: tapping openSourceLicences starts the
 * OpenSourceLicences activity, and the links checkbox gets a change listener that accepts every
 * new value. Any options item closes the activity.
 */
package com.tortevex.readfaster.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;

/**
 * The main Activity that shows Settings.
 * Helper methods are defined in the {@link SettingsFragment}
 */
public class Settings extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }

        // This runs on every creation, restored ones included, because the action bar colour and
        // title are not part of the restored fragment state.
        initialization();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void initialization() {
        // This is the same three-colour mapping as the licences screen; unknown values keep the
        // theme colours, and the status bar is tinted only on API 21 and later.
        switch (MainActivity.currentColor) {
            case 0xFF0174DF:
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0174DF")));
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
         getSupportActionBar().setTitle("Settings");
         // The up arrow taps are handled by onOptionsItemSelected, which finishes the activity.
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the general preferences from an XML resource
            addPreferencesFromResource(R.xml.settings);

            // This must follow addPreferencesFromResource, since findPreference only finds
            // preferences that have already been inflated from the XML.
            setPreferences();
        }

        private void setPreferences() {

            Preference openSourcePref = findPreference("openSourceLicences");
            // The null check keeps the fragment working if the XML has no preference with this
            // key.
            if (openSourcePref != null) {
                openSourcePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent openSourceLicences = new Intent(getActivity(), OpenSourceLicences.class);
                        startActivity(openSourceLicences);
                        // Returning false reports the click as not handled, but the licences
                        // activity has already been started by then.
                        return false;
                    }
                });
            }

            // The cast assumes the "links" key is declared as a checkbox preference in
            // R.xml.settings.
            CheckBoxPreference linksPref = (CheckBoxPreference) findPreference("links");
            if (linksPref != null) {
                linksPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Returning true lets the checkbox store its new value; the listener does
                        // nothing else, so the checkbox behaves as if no listener were set.
                        return true;
                    }
                });
            }
        }
    }
}
