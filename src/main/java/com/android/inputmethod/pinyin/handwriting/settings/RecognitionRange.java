/*
 * Lets the user pick one recognition class and any set of recognition ranges for the currently
 * saved language. Both choices go into CallaData.settingsValues under keys built from that
 * language plus "_class" or "_range". The class is stored as its hex code string and the ranges as
 * one hex bit mask. onResume builds the keys and then calls setInterface, which creates the class
 * entries, relabels the range checkboxes already in the layout, and checks what the saved values
 * select. Clicks update the stored values, and onPause calls CallaData.updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;
import com.android.inputmethod.pinyin.R;

public class RecognitionRange extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.RecognitionRange";

    /**
     * Per-language settings keys, set in onResume before setInterface and the click handler read
     * them.
     */
    private static String mTagClass;
    private static String mTagRange;
    private static final String mRangePostfix = "_range";
    private static final String mClassPostfix = "_class";

    private static final String mClassCategoryKey = "class_list";
    private static final String mRangeCategoryKey = "range_list";
    
    /**
     * The checked class entry; it is static, so setInterface clears it whenever it rebuilds the
     * class list.
     */
    private static CheckablePreference mOldPreference = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.recognition_range);
    }

    @Override
    protected void onResume() {
        mTagClass = CallaData.getSavedValue(CallaData.databaseContents[3]) + mClassPostfix;
        mTagRange = CallaData.getSavedValue(CallaData.databaseContents[3]) + mRangePostfix;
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
        String key = preference.getKey();
        if(preference instanceof CheckBoxPreference) {
            if((CallaData.recoRangeCodeValues != null)
                    && CallaData.recoRangeCodeValues.containsKey(key)) {
                int range;
                try {
                    // The saved mask and the entry code are hex strings; a missing or unparsable
                    // one counts as 0.
                    range = Integer.parseInt(CallaData.getSavedValue(mTagRange), 16);
                } catch (Exception e) {
                    range = 0;
                }
    
                int modify;
                try {
                    modify = Integer.parseInt(CallaData.recoRangeCodeValues.getAsString(key), 16);
                } catch (Exception e) {
                    modify = 0;
                }
    
                // The click has already toggled the box, so isChecked is the new state; checking
                // ORs the entry's bits into the mask.
                if(((CheckBoxPreference)preference).isChecked())
                        range |= modify;
                else {
                    // Unchecking removes the entry's bits from the mask with XOR, but 0x4000 is
                    // kept out of that step and decided separately. For example, with mask 0x7000,
                    // unchecking code 0x5000 clears 0x1000 to give 0x6000, and 0x4000 stays
                    // because 0x2000 is still set. Unchecking code 0x6000 next leaves only 0x4000,
                    // which is then cleared to give 0.
                    if((modify & 0x4000)>0)
                        modify ^= 0x4000;
                    range ^= modify;
                    // 0x4000 stays set while either 0x1000 or 0x2000 is still selected
                    if ((modify == 0x1000) || (modify == 0x2000)) {
                        if (((range & 0x1000) > 0) || ((range & 0x2000) > 0))
                            range |= 0x4000;
                        else if((range & 0x4000) > 0)
                            range ^= 0x4000;
                    }
                }
    
                // Stored as lowercase hex without a prefix, the same form the parses above read
                // back.
                CallaData.settingsValues.put(mTagRange, Integer.toHexString(range));
            }
        } else {
            // Classes act as a single choice: a click on the checked class, or on a key without a
            // class code, changes nothing.
            if((CallaData.recoClassCodeValues != null)
                    && (CallaData.recoClassCodeValues.containsKey(key))
                    && (mOldPreference != preference)) {
                mOldPreference.setChecked(false);
                mOldPreference = (CheckablePreference)preference;
                mOldPreference.setChecked(true);
                CallaData.settingsValues.put(mTagClass, CallaData.recoClassCodeValues.getAsString(key));
            }
        }
        
        return false;
    }
    
    private void setInterface(){
        String title = CallaData.getApplicationTitle();
        if (title != null)
            setTitle(title);

        int classCode;
        try {
            // Parsed as hex so it can be compared with the hex class codes below; a parse failure
            // gives 0.
            classCode = Integer.parseInt(CallaData.getSavedValue(mTagClass), 16);
        } catch (Exception e) {
            classCode = 0;
        }
        
        int range = 0;
        boolean findClass = false;
        PreferenceCategory classCategory = (PreferenceCategory) findPreference(mClassCategoryKey);
        
        classCategory.removeAll();
        // The old selection went with the removed preferences.
        mOldPreference = null;

        // The last list entry is never shown. For example, 4 classes give 3 preferences. Range
        // entries below follow the same rule.
        int number = CallaData.getRecognitionClassList().size() - 1;
        if(number < 1)
            Log.e(TAG, "Not find any recognition class.");
        if(CallaData.getRecoClassCodeValue() == null)
            Log.e(TAG, "Not find any recognition class Information.");
        
        // The same recoRangeTitleValues supply both category titles and the class and range titles
        // below.
        if((CallaData.getRecoRangeTitleValue(mTagRange) != null)
                && CallaData.recoRangeTitleValues.containsKey(mClassCategoryKey))
            classCategory.setTitle(CallaData.recoRangeTitleValues.getAsString(mClassCategoryKey));
        else
            Log.e(TAG, "Not find any recognition range Title.");
        
        String key;
        for(int i = 0; i < number; i++) {

            CheckablePreference classPreference = new CheckablePreference(this, R.layout.checkable_preference);

            key = CallaData.recognitionClassList.get(i);
            classPreference.setKey(key);
            
            if((CallaData.recoRangeTitleValues != null) && CallaData.recoRangeTitleValues.containsKey(key))
                classPreference.setTitle(CallaData.recoRangeTitleValues.getAsString(key));
            else
                classPreference.setTitle(key);

            // Only the first class whose hex code equals the saved code is selected; an unparsable
            // code string is skipped.
            if(!findClass) {
                if(CallaData.recoClassCodeValues != null) {
                    try {
                        if(classCode == Integer.parseInt(CallaData.recoClassCodeValues.getAsString(key), 16)) {
                            mOldPreference = classPreference;
                            findClass = true;
                        }
                    } catch (Exception e) {}
                }
            }                        
            classCategory.addPreference(classPreference);
        }
        
        // Falls back to the first class when none matched, provided at least one class was added.
        if(mOldPreference == null && number > 0)
            mOldPreference = (CheckablePreference) classCategory.getPreference(0);

        try {
            range = Integer.parseInt(CallaData.getSavedValue(mTagRange), 16);
        } catch (Exception e) {
            range = 0;
        }

        int oldRange = 0;

        Preference preference;
        // Range checkboxes come from the layout file rather than being created here, so at most as
        // many as the layout holds can be shown.
        PreferenceCategory rangeCategory = (PreferenceCategory) findPreference(mRangeCategoryKey);

        if(rangeCategory == null) {
            Log.e(TAG, "Not find range preference.");
            return;
        }

        if((CallaData.recoRangeTitleValues != null) && CallaData.recoRangeTitleValues.containsKey(mRangeCategoryKey))
            rangeCategory.setTitle(CallaData.recoRangeTitleValues.getAsString(mRangeCategoryKey));
        
        number = CallaData.getRecognitonRangeList().size() - 1;
        if(number < 1)
            Log.e(TAG, "Not find any recognition range.");
        if(CallaData.getRecoRangeCodeValue() == null)
            Log.e(TAG, "Not find any recognition range Information.");

        int category_number = rangeCategory.getPreferenceCount();
        // Each layout checkbox at index i takes the key and title of range entry i, and the loop
        // stops at whichever count is smaller.
        for(int i = 0; i < number && i < category_number; i++) {
            preference = rangeCategory.getPreference(i);
            key = CallaData.recognitionRangeList.get(i);
            preference.setKey(key);

            if((CallaData.recoRangeTitleValues != null) && CallaData.recoRangeTitleValues.containsKey(key))
                preference.setTitle(CallaData.recoRangeTitleValues.getAsString(key));
            else
                preference.setTitle(key);
            if(CallaData.recoRangeCodeValues != null) {
                try {
                    int i_range = Integer.parseInt(CallaData.recoRangeCodeValues.getAsString(key), 16);                
                    int data = range & i_range;
                    // A box is checked when it shares any bit with the saved mask other than
                    // 0x4000 alone. With mask 0x5000, code 0x5000 gives 0x5000 and is checked,
                    // while code 0x6000 gives only 0x4000 and is left unchecked.
                    if((data > 0) && (data != 0x4000)) {
                        ((CheckBoxPreference)preference).setChecked(true);
                        oldRange |= i_range;
                    } else
                        ((CheckBoxPreference)preference).setChecked(false);                
                } catch (Exception e) {}
            }   
        }
        // The stored mask is rebuilt as the OR of the full codes of the checked boxes, which drops
        // bits no shown box holds. With nothing checked, the old value is kept.
        if(oldRange > 0)
            CallaData.settingsValues.put(mTagRange, Integer.toHexString(oldRange));

        // Drop the range preferences that have no matching range entry
        if(category_number > number) {
            // Removes from the end so the indexes still to be removed stay valid; for example, 5
            // boxes and 3 ranges remove indexes 4 and 3.
            int k = category_number - 1;
            for(int i = number; i < category_number; i++)
                rangeCategory.removePreference(rangeCategory.getPreference(k--));
        }

        // Writes back the class code of the selected entry, fallback included, and checks it.
        if(mOldPreference != null){
            CallaData.settingsValues.put(mTagClass, CallaData.recoClassCodeValues.getAsString(mOldPreference.getKey()));
            mOldPreference.setChecked(true);
        }
    }
}
