/*
 * A blank filler view, CallaViewInfo.width wide and mHeight tall, filled with the paint from
 * CallaViewInfo.createBackgroundPaint. Nothing is drawn until initBackground has run. It copies
 * mHeight into mRect, so after setHeight it must run again for the filled area to match.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class EmptyView extends View {

    private int mHeight = 1;
    private RectF mRect = null;
    private Paint mPaint;

    public EmptyView(Context context) {
        super(context);
    }

    public void initBackground() {

        if (mRect == null) {
            mRect = new RectF(0, 0, 0, 0);
        }
        mPaint = CallaViewInfo.createBackgroundPaint(255);
        mRect.right = CallaViewInfo.width;
        mRect.bottom = mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
        // Measures at once, so the new height is what onMeasure reports.
        measure(MeasureSpec.makeMeasureSpec(CallaViewInfo.width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(CallaViewInfo.width, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (mRect != null && mPaint != null) {
            canvas.drawRect(mRect, mPaint);
        }
    }
}
