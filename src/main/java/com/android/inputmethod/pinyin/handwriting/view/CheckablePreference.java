/*
 * A preference whose bound row shows a checkmark image in the checked or unchecked state held in
 * mChecked. setChecked calls notifyChanged only when the value changes, which makes the row bind
 * again, and onBindView sets the image state before the normal binding.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.android.inputmethod.pinyin.R;

public class CheckablePreference extends Preference {

    private boolean mChecked = false;

    public CheckablePreference(Context context, int resId) {
        super(context);
        // A resId of 0 or less keeps the default layout.
        if (resId > 0) {
            setLayoutResource(resId);
        }
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {

        ImageView checkmark = (ImageView) view.findViewById(R.id.checkmark);
        if (checkmark != null) {
            if (!mChecked) {
                checkmark.setImageState(new int[] {}, true);
            } else {
                checkmark.setImageState(new int[] {
                    android.R.attr.state_checked
                }, true);
            }
        }

        super.onBindView(view);
    }
}
