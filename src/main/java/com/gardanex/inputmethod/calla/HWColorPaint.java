/*
 * Draws strokes with a Paint whose colors and dab shapes come from a native library, loaded
 * through CallaLibrary by the constructor. Every public method returns at once if that load
 * failed. init and the setters store style, width, color index and change rate, and push all four
 * to the native pen through initializePen. drawLine calls prepareLine and then either draws one
 * plain line or walks the line pixel by pixel, asking getPoints for each point's color and shape.
 * The mPoints buffer and mCanvas carry per-call data from the draw methods into their private
 * helpers.
 */
package com.gardanex.inputmethod.calla;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.gardanex.inputmethod.calla.data.CallaLibrary;

public class HWColorPaint extends Paint {

    /**
     * Static, so one successful load covers every instance; after a failed load, each new instance
     * tries again.
     */
    private static boolean mIsLibraryLoaded = false;

    private static final int MULTI_COLOR_BASE = 100;
    /* color value below 15 is single color */
    private static final int SINGLE_COLOR_TOP = 15;
    /**
     * Multi-color indices run from 100 to 112; indices below 15 are single colors.
     */
    private static final int MULTI_COLOR_TOP = MULTI_COLOR_BASE + 13;

    /* Draw arc */
    private RectF mDrawingRect = new RectF();
    private Path mStrokePath = null;

    private Canvas mCanvas = null;

    /* For save return data */
    private int[] mPoints = new int[40];

    private int mStyle = 0;
    /**
     * init stores 2 * penWidth + 1, so accepted widths are the odd values 1 to 11.
     */
    private int mWidth = 1;
    private int mColorIndex = 1;
    private int mChangeRate = 30;

    public native void initializePen(int style, int color, int width, int changerate);

    private native void preparePen();

    private native void prepareLine(int startx, int starty, int endx, int endy);

    private native void getPoints(int px, int py, int[] Setting);

    private native int getPenColor();

    public HWColorPaint() {
        super();

        if (false == mIsLibraryLoaded) {
            mIsLibraryLoaded = CallaLibrary.loadLibrary(CallaData.getExtraNode("colorPen",
                    CallaData.tagArray[2]));
        }

        mStrokePath = new Path();

        setAntiAlias(true);
        setStrokeJoin(Paint.Join.ROUND);
        setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Initialize pen
     * @param penStyle
     * @param penWidth
     * @param colorType
     * @param colorRate
     */
    public void init(int penStyle, int penWidth, int colorType, int colorRate) {
        if (false == mIsLibraryLoaded) {
            return;
        }

        // Out-of-range arguments here and below keep the previously stored value.
        if ((penStyle > -1) && (penStyle < 4)) {
            mStyle = penStyle;
        }

        if ((penWidth > -1) && (penWidth < 6)) {
            // For example, penWidth 3 gives 7.
            mWidth = (penWidth << 1) + 1;
        }

        if (colorType > -1 && colorType < MULTI_COLOR_TOP) {
            if ((colorType >= SINGLE_COLOR_TOP) && (colorType < MULTI_COLOR_BASE)) {
                // Maps 15..99 onto 100 and up: colorType 20 gives 20 + 85 = 105. Values 0..14 and
                // 100..112 pass through unchanged.
                mColorIndex = colorType + (MULTI_COLOR_BASE - SINGLE_COLOR_TOP);
                // Clamps to 112, so colorType 28, which maps to 113, and anything above it all
                // become 112.
                if (mColorIndex > (MULTI_COLOR_TOP - 1)) {
                    mColorIndex = MULTI_COLOR_TOP - 1;
                }
            } else {
                mColorIndex = colorType;
            }
        }

        // Only rates 10 to 80 are accepted.
        if ((colorRate > 9) && (colorRate < 81)) {
            mChangeRate = colorRate;
        }

        initializePen(mStyle, mColorIndex, mWidth, mChangeRate);

        // The base stroke is width + 2. Style 0 doubles the width part instead, so width 7 gives
        // 16.
        setStrokeWidth(mWidth + 2);
        switch (mStyle) {
        case 0:
            setStrokeCap(Cap.ROUND);
            setStrokeWidth((mWidth << 1) + 2);
            break;
        case 1:
            setStrokeCap(Cap.ROUND);
            break;
        case 2:
            setStrokeCap(Cap.SQUARE);
            break;
        case 3:
            setStrokeCap(Cap.ROUND);
            break;
        default:
            break;
        }
    }

    /**
     * Stores the value as given, without init's range check or width scaling, and leaves stroke
     * width and cap unchanged.
     */
    public void setPaintStyle(int style) {
        if (false == mIsLibraryLoaded) {
            return;
        }

        mStyle = style;
        initializePen(mStyle, mColorIndex, mWidth, mChangeRate);
    }

    public void setPaintWidth(int width) {
        if (false == mIsLibraryLoaded) {
            return;
        }

        mWidth = width;
        initializePen(mStyle, mColorIndex, mWidth, mChangeRate);
    }

    public void setPaintColor(int colorIndex) {
        if (false == mIsLibraryLoaded) {
            return;
        }

        mColorIndex = colorIndex;
        initializePen(mStyle, mColorIndex, mWidth, mChangeRate);
    }

    public void setPaintChangeRate(int rate) {
        if (false == mIsLibraryLoaded) {
            return;
        }

        mChangeRate = rate;
        initializePen(mStyle, mColorIndex, mWidth, mChangeRate);
    }

    public void prepare() {
        if (false == mIsLibraryLoaded) {
            return;
        }

        preparePen();
    }

    public void drawLine(int ostartx, int ostarty, int oendx, int oendy, Canvas canvas) {
        if (mIsLibraryLoaded == false || canvas == null) {
            return;
        }

        // A zero-length line draws nothing and never reaches prepareLine.
        if ((ostartx == oendx) && (ostarty == oendy)) {
            return;
        }
        prepareLine(ostartx, ostarty, oendx, oendy);
        // The private draw helpers read mCanvas, so it has to be set before they run.
        mCanvas = canvas;

        // A pencil with a single color draws one system line in the native pen color and skips the
        // per-pixel walk.
        if (mStyle == 0) {
            /* pencil */
            if (mColorIndex < SINGLE_COLOR_TOP) {
                drawLineUseSystemPen(ostartx, ostarty, oendx, oendy);
                return;
            }
        }

        drawLineByBresenham(ostartx, ostarty, oendx, oendy);
    }

    public void drawRectF(RectF rect, Canvas canvas) {
        if (mIsLibraryLoaded == false || rect == null || canvas == null) {
            return;
        }

        if (rect.left >= rect.right || rect.top >= rect.bottom) {
            return;
        }

        setAntiAlias(true);
        preparePen();
        // The 1-pixel stroke makes each column drawn below exactly one pixel wide.
        setStrokeWidth(1f);

        if (mStyle == 0) {
            /* pencil */
            if (mColorIndex < SINGLE_COLOR_TOP) {
                setColor(getPenColor());
                canvas.drawRect(rect, this);
                return;
            }
        }

        // The rectangle is inset before filling. For left 10 and right 20, columns 12 to 18 are
        // filled, each in the color that getPoints returns for that x.
        int left = (int) rect.left + 2;
        int right = (int) rect.right - 1;
        int top = (int) rect.top + 1;
        int bottom = (int) rect.bottom - 1;

        for (int i = left; i < right; i++) {
            getPoints(i, 0, mPoints);
            setColor(mPoints[0]);
            canvas.drawLine(i, top, i, bottom, this);
        }
    }

    private void drawLineUseSystemPen(int ostartx, int ostarty, int oendx, int oendy) {
        setColor(getPenColor());
        mCanvas.drawLine(ostartx, ostarty, oendx, oendy, this);
    }

    private void drawPoint(int cx, int cy) {
        // getPoints writes the color to mPoints[0] and a shape code or point count to mPoints[1],
        // with coordinates from index 2 on.
        getPoints(cx, cy, mPoints);

        setColor(mPoints[0]);
        switch (mStyle) {
        case 1:
        case 2:
            /* round or square */
            if (mPoints[1] == 2) { /* draw oval or rect */
                // When the code is 2, indices 2 to 5 hold the left, top, right and bottom bounds
                // of the dab.
                mDrawingRect.left = mPoints[2];
                mDrawingRect.top = mPoints[3];
                mDrawingRect.right = mPoints[4];
                mDrawingRect.bottom = mPoints[5];
                if (mStyle == 1) {/* round */
                    mCanvas.drawOval(mDrawingRect, this);
                } else {/* square */
                    mCanvas.drawRect(mDrawingRect, this);
                }
            } else { /* draw point */
                mCanvas.drawPoint(cx, cy, this);
            }
            break;
        case 3:
            /* writes */
            if ((mPoints[1] < 1) || (mPoints[1] > 14)) {
                mCanvas.drawPoint(cx, cy, this);
            } else {
                // A count n from 1 to 14 gives n path points as x, y pairs starting at index 2.
                // The loop bound (n + 1) * 2 means n = 3 reads indices 2 to 7, and n = 14 reads up
                // to index 29, inside the 40-slot buffer.
                mStrokePath.reset();
                mStrokePath.moveTo(mPoints[2], mPoints[3]);
                for (int i = 4; i < (mPoints[1] + 1) << 1; i += 2) {
                    mStrokePath.lineTo(mPoints[i], mPoints[i + 1]);
                }

                mCanvas.drawPath(mStrokePath, this);
            }
            break;
        default:
            mCanvas.drawPoint(cx, cy, this);
            break;
        }
    }

    /**
     * Integer Bresenham walk that draws dx + 1 dabs, including both endpoints. For (0,0) to (4,2),
     * rem starts at 0 and the dabs land at (0,0), (1,1), (2,1), (3,2) and (4,2).
     */
    private void drawLineByBresenham(int ostartx, int ostarty, int oendx, int oendy) {
        int rem = 0;
        int dx = (oendx >= ostartx) ? (oendx - ostartx) : (ostartx - oendx);
        int dy = (oendy >= ostarty) ? (oendy - ostarty) : (ostarty - oendy);
        int xdir = (oendx >= ostartx) ? 1 : -1;
        int ydir = (oendy >= ostarty) ? 1 : -1;

        /* check swapaxes */
        boolean b_swap = false;
        // For steep lines the axes swap, so the loop always steps along the longer axis and no
        // pixel gaps appear.
        if (dy > dx) {
            rem = dx;
            dx = dy;
            dy = rem;

            b_swap = true;
        }

        // rem is the error term; a value of zero or more steps the minor axis and subtracts 2 *
        // dx.
        rem = (dy << 1) - dx;
        for (int i = 0; i <= dx; i++) {
            /* Draw Pen */
            drawPoint(ostartx, ostarty);

            if (rem >= 0) {
                if (b_swap) {
                    ostartx += xdir;
                } else {
                    ostarty += ydir;
                }
                rem -= dx << 1;
            }
            if (b_swap) {
                ostarty += ydir;
            } else {
                ostartx += xdir;
            }
            rem += dy << 1;
        }
    }
}
