package com.fenmemex.medremindplus;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen: the general preferences (theme, list type, sort type) and the notification
 * preferences that AlarmReceiver reads. Values are stored in the default shared preferences.
 */
public class ActivitySettings extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // As on the other screens, only the value "light" switches to the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "dark").equals("light"))
            setTheme(R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_notification);
    }
}
