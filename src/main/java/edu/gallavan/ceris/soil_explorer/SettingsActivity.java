/*
 * Shows the preference screen inflated from the preferences XML resource; the base activity
 * persists each changed value itself, so nothing here saves anything.
 */
package edu.gallavan.ceris.soil_explorer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Data source, coordinate readout and external config name, stored in the default shared
 * preferences that MainActivity reads when it is rebuilt.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
