package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Square sample that shows a stroke written with the saved pen.
 */
public class ExampleStrokeView extends BaseStrokeView {

    public ExampleStrokeView(Context context, int width, int height) {
        super(context);
        reSize(width, height);
    }

    /**
     * Draws an S-like curve across the view with the pen that initPen set.
     */
    public void drawStrokeSample() {
        clear();
        mColorPaint.prepare();
        int lastX = mWidth / 5;
        int lastY = mHeight / 5;
        for (int i = 1; i <= 24; i++) {
            int x = mWidth / 5 + (mWidth * 3 / 5) * i / 24;
            int y = (int) (mHeight / 5 + (mHeight * 3 / 5) * i / 24
                    + Math.sin(i * Math.PI / 12) * mHeight / 6);
            mColorPaint.drawLine(lastX, lastY, x, y, mCanvas);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null && mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
    }
}
