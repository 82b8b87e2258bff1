/*
 * Shows the available stroke widths as a single-choice list in a preference screen and records the
 * chosen one. onResume builds the list once from CallaData and checks the saved entry. Clicks move
 * the check mark and stage the new choice in CallaData.settingsValues under databaseContents[6],
 * and onPause then calls CallaData.updateDatabase. The checked preference is kept in a static
 * field, so every instance of this activity shares it.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.ColorOrWidthSamplePreference;
import com.android.inputmethod.pinyin.R;

public class StrokeWidth extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.StrokeWidth";

    /**
     * Static, so it outlives the activity. It is reused as the checked entry when setInterface
     * returns early because the list already exists.
     */
    private static ColorOrWidthSamplePreference mOldPreference = null;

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
        
        PreferenceCategory category = (PreferenceCategory)findPreference("category");
        String strTemp = null;
        if (CallaData.getStrokeTitleValue() != null) {
            strTemp = CallaData.strokeTitleValues
                .getAsString(CallaData.databaseContents[6]);
            category.setTitle(strTemp);
        }
        
        // The list is built only once: if the category already holds entries, the earlier rows and
        // the stored selection stay as they are.
        if ( category.getPreferenceCount() > 0) {
            return;
        }
        
        //Get stroke width list information.
        int already_selected_width_index = 0;
        if (CallaData.getStrokeWidthList().size() < 1) {
            Log.e(TAG, "Not find any stroke width information.");
            return;
        }
        
        ColorOrWidthSamplePreference curPreference;
        for (String widthString : CallaData.strokeWidthList) {
            curPreference = new ColorOrWidthSamplePreference(this, 
                    R.layout.stroke_color_or_width, -1);
            if (mOldPreference == null) {
                mOldPreference = curPreference;
            }
            curPreference.setKey(widthString);
            category.addPreference(curPreference);
        }
        
        // Get the already selected stroke width
        try {
            // A missing or non-numeric saved value makes parseInt throw, and the index falls back
            // to 0.
            strTemp = CallaData.getSavedValue( 
                    CallaData.databaseContents[6]);
            already_selected_width_index = Integer.parseInt(strTemp);
        } catch (Exception ex) {
            already_selected_width_index = 0;
        }
        
        // An index past the end, such as a saved 7 with five widths listed, also falls back to the
        // first entry.
        if (already_selected_width_index >= category.getPreferenceCount()) {
            already_selected_width_index = 0;
        }
        
        mOldPreference = (ColorOrWidthSamplePreference) category
            .getPreference(already_selected_width_index);
        mOldPreference.setChecked(true);
        
        // The choice is stored as the preference's order number rather than its key, and is read
        // back above as an index.
        CallaData.settingsValues.put(
                CallaData.databaseContents[6],
                Integer.toString( mOldPreference.getOrder()) );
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
        // Clicking the entry that is already checked changes nothing. Returning false lets the
        // default click handling run.
        if (preference == mOldPreference) {
            return false;
        }
        
        mOldPreference.setChecked(false);
        mOldPreference = (ColorOrWidthSamplePreference) preference;
        mOldPreference.setChecked(true);
        
        CallaData.settingsValues.put(
                CallaData.databaseContents[6],
                Integer.toString( mOldPreference.getOrder()) );
        
        return false;
    }
}
