/*
 * Shows the available interface languages as a single-choice list and records the chosen one. Each
 * onResume empties the category and rebuilds it from CallaData.uiLanguageList, titling each row
 * from uiLanguageTitleValues when that table has a matching key, and checks the saved language.
 * Clicks move the check mark and stage the selected key in CallaData.settingsValues under
 * databaseContents[1]; onPause then calls CallaData.updateDatabase. The selected row is held in a
 * static field that all instances share.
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

public class UiLanguage extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.UiLanguage";

    private static CheckablePreference mOldSelectedPreference = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.single_list);
    }

    private void setInterface() {        
        
        String strAppName = CallaData.getApplicationTitle();
        if (strAppName != null) {
            setTitle(strAppName);
        }
        // With no languages at all, nothing is built and the category is left untouched.
        if (CallaData.getUiLanguageList().size() < 1) {
            Log.e(TAG, "Not find any ui language information.");
            return;
        }
        
        // A missing title table is only logged; the rows then use their raw key as the title.
        if (CallaData.getUiLanguageTitleValue() == null) {
            Log.e(TAG, "Not find any ui language title information.");
        }
        
        PreferenceCategory category = (PreferenceCategory)findPreference("category");
        category.removeAll();
        
        String strTemp = null;
        if (CallaData.getSettingsTitleValue() != null) {
            strTemp = CallaData.entryTitleValues
                    .getAsString(CallaData.databaseContents[1]);
            category.setTitle(strTemp);
        }
        
        CheckablePreference curPreference;
        for (String uiString : CallaData.uiLanguageList) {
            curPreference = new CheckablePreference(this, R.layout.checkable_preference);
            curPreference.setKey(uiString);
            // A language key without a display title is shown under the key itself.
            if (CallaData.uiLanguageTitleValues != null 
                    && CallaData.uiLanguageTitleValues.containsKey(uiString)) {
                strTemp = CallaData.uiLanguageTitleValues.getAsString(uiString);
                curPreference.setTitle(strTemp);
            } else {
                curPreference.setTitle(uiString);
            }
            category.addPreference(curPreference);
        }
        strTemp = CallaData.getSavedValue( 
                CallaData.databaseContents[1]);
        // The saved value is a language key. When it matches no row, findPreference returns null
        // and the first row is used below.
        if (strTemp != null) {
            mOldSelectedPreference = (CheckablePreference) category
                .findPreference(strTemp);
        }
        
        if (mOldSelectedPreference == null) {
            mOldSelectedPreference = (CheckablePreference) category.getPreference(0);
        }
        // The key is written back even when nothing changed, so a fallback to the first row is
        // also saved when onPause runs.
        CallaData.settingsValues.put(
                CallaData.databaseContents[1],
                mOldSelectedPreference.getKey());
        mOldSelectedPreference.setChecked(true);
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
        // Clicking the row that is already checked is ignored. Returning false leaves the default
        // click handling in place.
        if (preference == mOldSelectedPreference) {
            return false;
        }
        mOldSelectedPreference.setChecked(false);
        mOldSelectedPreference = (CheckablePreference) preference;
        mOldSelectedPreference.setChecked(true);
        
        CallaData.settingsValues.put(
                CallaData.databaseContents[1],
                mOldSelectedPreference.getKey());
        
        return false;
    }
}
