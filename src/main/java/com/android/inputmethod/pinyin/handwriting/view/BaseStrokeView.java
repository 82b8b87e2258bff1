/*
 * Base view that draws into an offscreen ARGB_4444 bitmap through its own Canvas and holds an
 * HWColorPaint pen for stroke drawing. reSize must run before the bitmap, the canvas or clear can
 * be used. It also triggers measurement, and onMeasure then reports the stored size.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gardanex.inputmethod.calla.HWColorPaint;

public class BaseStrokeView extends View {
    //base view size.     
    public int mWidth = 1;
    public int mHeight = 1;

    //color paint.
    public HWColorPaint mColorPaint = null;

    public Bitmap mBitmap = null;

    public Canvas mCanvas = null;

    public Paint mBitmapPaint = null;

    //View constructor.
    public BaseStrokeView(Context context) {
        super(context);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mColorPaint = new HWColorPaint();
    }

    public BaseStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mColorPaint = new HWColorPaint();
    }

    /**
     * A negative width or height selects the matching CallaViewInfo size, so reSize(-1, 200) gives
     * CallaViewInfo.width by 200. A zero size makes Bitmap.createBitmap throw.
     */
    public void reSize(int width, int height) {
        if (width < 0) {
            mWidth = CallaViewInfo.width;
        }
        else {
            mWidth = width;
        }
        if (height < 0) {
            mHeight = CallaViewInfo.height;
        }
        else {
            mHeight = height;
        }

        // The previous bitmap is recycled before it is replaced, which frees its pixel memory.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap
                .createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas(mBitmap);
        measure(MeasureSpec.makeMeasureSpec(mWidth,
            MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(mHeight,
            MeasureSpec.UNSPECIFIED));
    }

    public void initPen(int type, int curWidth, int leastWidth,
            int curveEnhance) {
        if (mColorPaint == null) {
            return;
        }
        mColorPaint.init(type, curWidth, leastWidth, curveEnhance);
    }

    public void clear() {
        // Without a canvas, reSize has not run yet and there is nothing to clear.
        if (mCanvas == null) {
            return;
        }

        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes above 1 came from reSize and take priority over the parent's spec. The initial 1x1
        // size instead adopts the spec sizes, which also become the stored size.
        if (mWidth > 1 && mHeight > 1) {
            setMeasuredDimension(mWidth, mHeight);
        }
        else {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
