/*
 * A checkable preference row that also shows a sample image, built by CallaViewInfo.drawSample
 * from mType and the preference's order, in the strokeImage view, which is sized to half the
 * screen width.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.inputmethod.pinyin.R;

public class ColorOrWidthSamplePreference extends CheckablePreference {
    private Context mContext;
    private int mType;

    public ColorOrWidthSamplePreference(Context context, int resId, int type) {
        super(context, resId);
        mContext = context;
        mType = type;
    }

    @Override
    protected void onBindView(View view) {
            ImageView image = (ImageView) view.findViewById(R.id.strokeImage);
            if (image != null && mContext != null) {
                // width >> 1 is half of CallaViewInfo.width, e.g. 240 for 480.
                image.setMaxWidth(CallaViewInfo.width >> 1);
                image.setMinimumWidth(CallaViewInfo.width >> 1);
                image.setBackgroundDrawable(CallaViewInfo.drawSample(mContext, mType, getOrder()));
            }
        
        super.onBindView(view);
    }
}
