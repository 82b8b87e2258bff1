/*
 * Offers stroke rates from 10 to 80 in steps of 5 as a single-choice list. The chosen rate is
 * stored as its decimal text key under databaseContents[8] in CallaData.settingsValues. Each
 * resume rebuilds the 15 entries and checks either the saved rate or the first one. Clicks move
 * the check, and onPause calls CallaData.updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;
import com.android.inputmethod.pinyin.R;

public class StrokeRate extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.StrokeRate";
    /**
     * Inclusive bounds of the rate list; with a step of 5 they give 10, 15 and so on up to 80.
     */
    private static final int MIN_RATE = 10;
    private static final int MAX_RATE = 80;

    private static CheckablePreference mOldPreference = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.single_list);
    }

    private void setInterface() {
        String title = CallaData.getApplicationTitle();
        if (title != null)
            setTitle(title);

        PreferenceCategory rateCategory = (PreferenceCategory) findPreference("category");
        rateCategory.removeAll();
        if(CallaData.getStrokeTitleValue() != null) {
            rateCategory.setTitle(CallaData.strokeTitleValues.getAsString(CallaData.databaseContents[8]));
        }

        // Each rate's text is both its key and its title, so a saved value such as "25" finds its
        // entry by key.
        for(int i = MIN_RATE; i <= MAX_RATE; i = i + 5) {
            String name = Integer.toString(i);
            CheckablePreference preference = new CheckablePreference(this, R.layout.checkable_preference);
            if(mOldPreference == null)
                mOldPreference = preference;
            preference.setKey(name);
            preference.setTitle(name);
            rateCategory.addPreference(preference);
        }

        String value = CallaData.getSavedValue(CallaData.databaseContents[8]);
        if(value != null)
           mOldPreference = (CheckablePreference)findPreference(value);
        if(mOldPreference == null) {
            mOldPreference = (CheckablePreference) rateCategory.getPreference(0);
        }
        mOldPreference.setChecked(true);
        // Writing the key back also records a fallback choice.
        CallaData.settingsValues.put(CallaData.databaseContents[8], mOldPreference.getKey());
    }

    @Override
    protected void onResume() {
        setInterface();
        super.onResume();
    }

    @Override
    protected void onPause() {
        CallaData.updateDatabase();
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Clicking the checked rate changes nothing, and returning false leaves further handling
        // to the framework.
        if(preference == mOldPreference)
            return false;

        mOldPreference.setChecked(false);
        mOldPreference = (CheckablePreference)preference;
        mOldPreference.setChecked(true);
        CallaData.settingsValues.put(CallaData.databaseContents[8], preference.getKey());
        return false;
    }
}
