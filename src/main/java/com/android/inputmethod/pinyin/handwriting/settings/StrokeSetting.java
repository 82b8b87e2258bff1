/*
 * Shows the stroke settings screen with a sample stroke drawn under the list. The sample view is
 * added once in onCreate as a list footer. Each resume sets the preference titles and summaries
 * from CallaData and redraws the sample from the four saved pen values.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.ExampleStrokeView;
import com.android.inputmethod.pinyin.R;

import java.util.Map;

public class StrokeSetting extends PreferenceActivity {
    private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.StrokeSetting";
    private ExampleStrokeView mStrokeView = null;
    private RelativeLayout mLayout = null;
    /**
     * Width and height of the sample view in pixels, used both for the view and for its layout
     * params.
     */
    private static final int mStrokeSize = 160;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.stroke);

        mLayout = new RelativeLayout(this);
        mStrokeView = new ExampleStrokeView(this, mStrokeSize, mStrokeSize);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mStrokeSize, mStrokeSize);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centered horizontally with a 20 pixel top gap; setMargins takes pixels.
        layoutParams.setMargins(0, 20, 0, 0);
        mLayout.addView(mStrokeView, layoutParams);

        // Added as a non-selectable footer, so it scrolls below the list and is not a selectable
        // row.
        getListView().addFooterView(mLayout, null, false);
    }

    @Override
    protected void onResume() {
        setInterface();
        super.onResume();
    }

    private void setInterface(){
        String title = CallaData.getApplicationTitle();
        if (title != null)
            setTitle(title);
        
        if(CallaData.getStrokeTitleValue() == null)
            Log.e(TAG, "Not find any stroke title information.");
        if(CallaData.getStrokeSummaryTitleValue() == null)
            Log.e(TAG, "Not find any stroke summary information.");

        if(CallaData.strokeTitleValues != null) {
            // Each key of strokeTitleValues names a preference in the layout. A key with no
            // matching preference throws, and the catch skips just that entry.
            for(Map.Entry<String, Object> value: CallaData.strokeTitleValues.valueSet()) {
                try {
                    String key = value.getKey();
                    Preference preference = findPreference(key);
                    preference.setTitle((String)value.getValue());
                    // A summary is set only where the summary values hold the same key.
                    if((CallaData.strokeSummaryTitleValues != null) && CallaData.strokeSummaryTitleValues.containsKey(key))
                        preference.setSummary(CallaData.strokeSummaryTitleValues.getAsString(key));
                } catch (Exception e) {}
            }
        }

        int color;
        int style;
        int width;
        int rate;
        try {
            // The four saved values are decimal integers, read as style, width, color and rate
            // from databaseContents[5] to [8]. All four are parsed before initPen, so any bad or
            // missing one hides the sample instead of drawing it.
            style = Integer.parseInt(CallaData.getSavedValue(CallaData.databaseContents[5]));
            width = Integer.parseInt(CallaData.getSavedValue(CallaData.databaseContents[6]));
            color = Integer.parseInt(CallaData.getSavedValue(CallaData.databaseContents[7]));
            rate = Integer.parseInt(CallaData.getSavedValue(CallaData.databaseContents[8]));
            mStrokeView.initPen(style, width, color, rate);
            mStrokeView.drawStrokeSample();
            mStrokeView.setVisibility(android.view.View.VISIBLE);
        } catch (Exception e) {
            mStrokeView.setVisibility(android.view.View.GONE);
        }
    }
}
