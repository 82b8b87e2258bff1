/*
 * Shows the stroke colors as a single-choice list of sample preferences and stores the chosen
 * entry's order, as a decimal string, under databaseContents[7] in CallaData.settingsValues. The
 * list is built once per activity instance, and later resumes only update the title. The static
 * mOldPreference holds the checked entry for setInterface and for clicks, and onPause calls
 * CallaData.updateDatabase.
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

public class StrokeColor extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.StrokeColor";
    private static ColorOrWidthSamplePreference mOldPreference = null;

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

        PreferenceCategory colorCategory = (PreferenceCategory) findPreference("category");
        if(CallaData.getStrokeTitleValue() != null) {
            colorCategory.setTitle(CallaData.strokeTitleValues.getAsString(CallaData.databaseContents[7]));
        }
        // Entries already built are kept as they are, so the selection made by clicks stays
        // checked across resumes.
        if(colorCategory.getPreferenceCount() > 0)
            return;
        if(CallaData.getStrokeColorList().size() < 1) {
            Log.e(TAG, "Not find any stroke color information.");
            return;
        }
        ColorOrWidthSamplePreference preference = null;
        int i;
        for (String name : CallaData.strokeColorList) {
            preference = new ColorOrWidthSamplePreference(this, R.layout.stroke_color_or_width, 1);
            preference.setKey(name);
            colorCategory.addPreference(preference);
        }

        // Select the saved color, falling back to the first one
        try {
            // The saved value is a decimal index into the category. Unparsable text or an index
            // past the end selects the first color; for example, "9" with 6 colors gives 0.
            i = Integer.parseInt(CallaData.getSavedValue(CallaData.databaseContents[7]));
        } catch (Exception e) {
            i = 0;
        }
        if(i >= colorCategory.getPreferenceCount())
            i = 0;
        mOldPreference = (ColorOrWidthSamplePreference)colorCategory.getPreference(i);
        mOldPreference.setChecked(true);
        // The order is stored back, and the next build reads it as a position, so order and
        // position must agree.
        CallaData.settingsValues.put(CallaData.databaseContents[7], Integer.toString(mOldPreference.getOrder()));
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
        // A click on the checked color changes nothing.
        if(preference == mOldPreference)
            return false;

        mOldPreference.setChecked(false);
        mOldPreference = (ColorOrWidthSamplePreference)preference;
        mOldPreference.setChecked(true);

        // Stored the same way as in setInterface: the entry's order as decimal text.
        CallaData.settingsValues.put(CallaData.databaseContents[7], Integer.toString(mOldPreference.getOrder()));
        return false;
    }
}
