/*
 * Shows the stroke styles as a single-choice list and stores the chosen entry's index, as a
 * decimal string, under databaseContents[5] in CallaData.settingsValues. Each resume rebuilds the
 * entries, titled from the style title values where they exist, and checks the stored index or the
 * first entry. Clicks move the check, and onPause calls CallaData.updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;
import com.android.inputmethod.pinyin.R;

public class StrokeStyle extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.StrokeStyle";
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
        
        PreferenceCategory styleCategory = (PreferenceCategory) findPreference("category");
        styleCategory.removeAll();
        if(CallaData.getStrokeTitleValue() != null) {
            styleCategory.setTitle(CallaData.strokeTitleValues.getAsString(CallaData.databaseContents[5]));
        }

        // An empty style list returns after removeAll, leaving the category empty.
        if(CallaData.getStrokeStyleList().size() < 1) {
            Log.e(TAG, "Not find any stroke style information.");
            return;
        }
        if(CallaData.getStrokeStyleTitleValue() == null)
            Log.e(TAG, "Not find any stroke style title information.");
        
        CheckablePreference stylePreference = null;
        for (String name : CallaData.strokeStyleList) {
            stylePreference = new CheckablePreference(this, R.layout.checkable_preference);
            stylePreference.setKey(name);
            if((CallaData.strokeStyleTitleValues != null) && CallaData.strokeStyleTitleValues.containsKey(name))
                stylePreference.setTitle(CallaData.strokeStyleTitleValues.getAsString(name));
            else
                stylePreference.setTitle(name);
            // The order is set to the count before adding, so it equals the entry's index: 0, 1, 2
            // and so on. Storing the order therefore stores the index that is read back below.
            stylePreference.setOrder(styleCategory.getPreferenceCount());
            styleCategory.addPreference(stylePreference);
        }

        int i;
        try {
            // Read as decimal from settingsValues rather than through getSavedValue. Unparsable
            // text or an index past the end gives 0; for example, "4" with 3 styles selects the
            // first.
            i = Integer.parseInt(CallaData.settingsValues.getAsString(CallaData.databaseContents[5]));
        } catch (Exception e) {
            i = 0;
        }
        if(i >= styleCategory.getPreferenceCount())
            i = 0;
        mOldPreference = (CheckablePreference)styleCategory.getPreference(i);
        if(mOldPreference == null) {
            mOldPreference = (CheckablePreference)styleCategory.getPreference(0);
        }
        mOldPreference.setChecked(true);
        // Writing back the order also records a fallback choice.
        CallaData.settingsValues.put(CallaData.databaseContents[5], Integer.toString(mOldPreference.getOrder()));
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
        // Clicking the checked style changes nothing.
        if(preference == mOldPreference)
            return false;

        mOldPreference.setChecked(false);
        mOldPreference = (CheckablePreference)preference;
        mOldPreference.setChecked(true);

        // The order equals the index, so the stored value matches what setInterface reads.
        CallaData.settingsValues.put(CallaData.databaseContents[5], Integer.toString(mOldPreference.getOrder()));
        return false;
    }
}
