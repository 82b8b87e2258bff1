/*
 * Shows the recognition languages as a single-choice list and keeps the chosen language key in
 * CallaData.settingsValues under databaseContents[3]. Each onResume rebuilds the list from
 * CallaData and checks either the saved language or the first one. Each click moves the check mark
 * and replaces the stored key, and onPause calls CallaData.updateDatabase. The static
 * mOldSelectedPreference ties setInterface to the click handler by holding the one checked entry.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;
import com.android.inputmethod.pinyin.R;

public class RecognitionLanguage extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.RecognitionLanguage";
    /**
     * Static, so all instances share it; the click handler unchecks it before checking the newly
     * clicked entry.
     */
    private static CheckablePreference mOldSelectedPreference = null;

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

        // An empty list returns before removeAll, so entries built on an earlier resume stay on
        // screen.
        if(CallaData.getRecognitionLanguageList().size() < 1) {
            Log.e(TAG, "Not find any recognition language information.");
            return;
        }

        PreferenceCategory languageCategory = (PreferenceCategory) findPreference("category");
        languageCategory.removeAll();
        if(CallaData.getSettingsTitleValue() != null) {
            languageCategory.setTitle(CallaData.entryTitleValues.getAsString(CallaData.databaseContents[3]));
        }
        
        CheckablePreference languagePreference = null;
        ContentValues languageTitleValues = CallaData.getRecoLanguageTitleValue();
        for (String name : CallaData.recognitionLanguageList) {
            languagePreference = new CheckablePreference(this, R.layout.checkable_preference);
            languagePreference.setKey(name);
            // A key without a display title is shown by its own name.
            if((languageTitleValues != null) && languageTitleValues.containsKey(name))
                languagePreference.setTitle(languageTitleValues.getAsString(name));
            else
                languagePreference.setTitle(name);
            languageCategory.addPreference(languagePreference);
        }
        
        // The saved key picks the entry. An unknown key makes findPreference return null, and the
        // first entry is used instead.
        String language = CallaData.getSavedValue(CallaData.databaseContents[3]);
        if(language != null)
            mOldSelectedPreference = (CheckablePreference) languageCategory.findPreference(language);
        if(mOldSelectedPreference == null)
            mOldSelectedPreference = (CheckablePreference) languageCategory.getPreference(0);
        // Writing the key back also stores the fallback choice, so settingsValues holds a language
        // after the list is built.
        CallaData.settingsValues.put(CallaData.databaseContents[3], mOldSelectedPreference.getKey());
        mOldSelectedPreference.setChecked(true);
    }

    @Override
    protected void onResume() {
        // The list is rebuilt before super.onResume, so the screen shows current CallaData each
        // time it returns.
        setInterface();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clicks only put values into settingsValues; CallaData.updateDatabase is called here,
        // when the screen is left.
        CallaData.updateDatabase();
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Clicking the checked entry changes nothing, and returning false leaves further click
        // handling to the framework.
        if(preference == mOldSelectedPreference)
            return false;

        mOldSelectedPreference.setChecked(false);
        mOldSelectedPreference = (CheckablePreference)preference;
        mOldSelectedPreference.setChecked(true);
        CallaData.settingsValues.put(CallaData.databaseContents[3], preference.getKey());
        return false;
    }
}
