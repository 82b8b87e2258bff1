/*
 * Shows the prediction words, each drawn after the common Recognition.predictionRoot prefix, as a
 * wrapped grid rendered ahead of time into a bitmap, and commits the one the user taps.
 * drawContent must run before anything appears: it lays out one Rect per word in mRect, sizes the
 * view, renders the bitmap and sets mHasCanvas. onDraw copies that bitmap to the screen and, while
 * a finger is down, highlights the cell under it and shows a preview popup. onTouchEvent records
 * the touch and, on release, commits the word whose index onDraw left in mSelected.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.R;

import java.util.ArrayList;
import java.util.List;

public class ContentView extends View {

    private static final String TAG = "ContentView";
    /**
     * Number of words laid out by the last drawContent; only that many entries of mRect are valid.
     */
    public int mPredictionNum;
    private boolean mHasCanvas = false;
    /**
     * Caps how many words are laid out. mRect keeps one Rect per slot, created on first use and
     * reused by later layouts.
     */
    private static final int MAX_PREDICTION = 512;
    private Rect[] mRect = new Rect[MAX_PREDICTION];
    /**
     * Indices of cells whose right edge was clamped to the view width.
     */
    private List<Integer> mOverflowIndex = new ArrayList<Integer>();

    private final int TEXT_GAP = 10;
    private final int mBackgroundColor = 0xff212421;
    private final int mTextColor = 0xffFFFFFF;
    private final int mPredictColor = 0xFFFF9600;
    private float mTextDescent;
    private Paint mTextPaint;
    private Drawable mSelectionHighlight = null;

    private Bitmap mBitmap;
    private int mWidth = 1;
    private int mHeight = 1;
    private CallaPopup mPreviewPopup;
    private static final String POSTFIX_WORD = "...";
    /**
     * Character count at which an overflowing word is cut, recomputed in drawContent from the view
     * width.
     */
    private int mMaxWordsInOneRow = 10;
    private int mSingleWordWidth = 40;
    private List<String> contentList;

    private int mLineHeight = CallaViewInfo.buttonHeight;

    public ContentView(Context context) {
        super(context);
        mPreviewPopup = new CallaPopup(context);
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(0);
        CallaViewInfo.getWindowInfo(context);
        mSelectionHighlight = context.getResources().getDrawable(
                R.drawable.list_select_background_focus);
        mMouseDown = false;
    }

    /**
     * Lays out the prediction words and renders them into the backing bitmap.
     *
     * @return the bitmap width, or -1 if there is nothing to show
     */
    public int drawContent() {
        mTextPaint.setTextSize(CallaViewInfo.textSize);
        // Baseline offset within a row: textSize 30 and buttonHeight 50 with descent 7 give 40 - 7
        // = 33.
        mTextDescent = (CallaViewInfo.textSize + CallaViewInfo.buttonHeight) / 2
                - mTextPaint.descent();

        // Width of one sample character. mMaxWordsInOneRow is how many fit across the width, less
        // two, e.g. 480 / 30 - 2 = 14.
        mSingleWordWidth = (int) mTextPaint.measureText("\u6c49");
        // The same list object as Recognition.predictionWords, so later changes to it are seen by
        // onDraw and onTouchEvent.
        contentList = Recognition.predictionWords;
        // With no root or no words, the else branch paints a blank bitmap and returns -1.
        if (Recognition.predictionRoot != null && contentList.size() >= 1) {
            int rootWidth = (int) mTextPaint.measureText(Recognition.predictionRoot);
            int width = 0;
            mLineHeight = Math.min(CallaViewInfo.buttonHeight, CallaViewInfo.buttonWidth);

            int offsetX = 0;
            int offsetY = mLineHeight;
            int bitmapWidth = 0;
            mOverflowIndex.clear();
            int max = Math.max(CallaViewInfo.buttonHeight + TEXT_GAP, CallaViewInfo.buttonWidth);
            int size = contentList.size();

            bitmapWidth = CallaViewInfo.width;
            mMaxWordsInOneRow = bitmapWidth / mSingleWordWidth - 2;

            offsetY = mLineHeight;
            mPredictionNum = 0;
            offsetX = 0;
            int loop = Math.min(MAX_PREDICTION, size);
            int i;
            for (i = 0; i < loop; i++) {
                String wordStr = contentList.get(i);
                // Width is root plus word, clamped to the view width, raised to at least max, then
                // padded by 20 unless it fills the row. Root 30, word 60, max 60 and width 480
                // give a 110-wide cell.
                width = (int) mTextPaint.measureText(wordStr) + rootWidth;
                if (width > bitmapWidth) {
                    width = bitmapWidth;
                }
                if (width < max) {
                    width = max;
                }
                if (width < bitmapWidth) {
                    width += 20;
                }
                // A new row starts when the cell won't fit, unless the cell already starts its
                // row, so an oversized cell takes a row of its own.
                if (offsetX + width > bitmapWidth && offsetX != 0) {
                    offsetX = 0;
                    offsetY += mLineHeight;
                }

                if (mRect[i] == null) {
                    mRect[i] = new Rect();
                }
                mRect[i].left = offsetX;
                offsetX += width;
                // A cell reaching the right edge is clamped and recorded, even one ending exactly
                // there: at offsetX 370 a 110-wide cell ends at 480.
                if (offsetX >= bitmapWidth) {
                    mOverflowIndex.add(i);
                    offsetX = bitmapWidth;
                }
                mRect[i].right = offsetX;
                mRect[i].top = offsetY - mLineHeight;
                mRect[i].bottom = offsetY;
            }
            mPredictionNum = i;
            bitmapWidth = CallaViewInfo.width;
            if (offsetY < CallaViewInfo.height - mLineHeight) {
                offsetY = CallaViewInfo.height - mLineHeight;
            }

            offsetY += mLineHeight >> 1;
            if (mPredictionNum < 1) {
                mHasCanvas = false;

                return -1;
            } else {
                // The old bitmap is recycled before a new one replaces it.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = Bitmap.createBitmap(bitmapWidth, offsetY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawColor(mBackgroundColor);
                mWidth = bitmapWidth;
                mHeight = offsetY;

                // Moves the view by the difference between its laid-out size and the bitmap size,
                // then measure records the new size through onMeasure.
                offsetLeftAndRight(mWidth - getWidth());
                offsetTopAndBottom(mHeight - getHeight());

                measure(
                        MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(mHeight,
                                MeasureSpec.UNSPECIFIED));

                mTextPaint.setColor(mTextColor);
                for (i = 0; i < mPredictionNum && i < size; i++) {
                    String strWord = contentList.get(i);
                    int xGap;
                    // An overflowing word of at least mMaxWordsInOneRow characters is cut to that
                    // many plus "..." and drawn from TEXT_GAP; other words are centred in the cell
                    // together with the root.
                    if (mOverflowIndex.contains(i) && strWord.length() >= mMaxWordsInOneRow) {
                        strWord = strWord.substring(0, mMaxWordsInOneRow) + POSTFIX_WORD;
                        xGap = TEXT_GAP;
                    } else {
                        xGap = (int) ((mRect[i].width() - mTextPaint.measureText(strWord)) / 2)
                                - rootWidth / 2;
                    }
                    int y = mRect[i].top + (int) mTextDescent;
                    // The root is drawn in the text colour, then the word in the prediction colour
                    // right after it.
                    if (Recognition.predictionRoot.length() > 0) {
                        canvas.drawText(Recognition.predictionRoot, mRect[i].left + xGap, y,
                                mTextPaint);
                        mTextPaint.setColor(mPredictColor);
                        canvas.drawText(strWord, mRect[i].left + xGap + rootWidth, y, mTextPaint);
                        mTextPaint.setColor(mTextColor);
                    } else {
                        canvas.drawText(strWord, mRect[i].left + xGap, y, mTextPaint);
                    }
                }
                mHasCanvas = true;
                return bitmapWidth;
            }

        } else {
            // mHasCanvas is left as it was, and the blank bitmap takes the current mWidth and
            // mHeight.
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(mBackgroundColor);
            invalidate();
            return -1;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until drawContent has built a layout and a root is set.
        if (canvas != null && mHasCanvas && Recognition.predictionRoot != null
                && contentList != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else {
            return;
        }
        mSelected = -1;
        if (mMouseDown && contentList.size() > 0) {
            int rootWidth = (int) mTextPaint.measureText(Recognition.predictionRoot);

            int size = contentList.size();

            // Rows run top to bottom, so cells above the touch are skipped and the scan stops at
            // the first cell below it.
            for (int i = 0; i < mPredictionNum && i < size; i++) {
                if (mTouchY <= mRect[i].bottom) {
                    if (mTouchY < mRect[i].top) {
                        break;
                    }

                    String strWord = contentList.get(i);
                    String fullWord = strWord;
                    int xGap;
                    if (mOverflowIndex.contains(i) && strWord.length() >= mMaxWordsInOneRow) {
                        strWord = strWord.substring(0, mMaxWordsInOneRow) + POSTFIX_WORD;
                        xGap = TEXT_GAP;
                    } else {
                        xGap = (int) ((mRect[i].width() - mTextPaint.measureText(strWord)) / 2)
                                - rootWidth / 2;
                    }

                    // Redraws the touched cell over the bitmap with the highlight and the same
                    // text layout as drawContent, and records it as selected.
                    if (mRect[i].contains(mTouchX, mTouchY)) {
                        mSelectionHighlight.setBounds(mRect[i].left, mRect[i].top,
                                mRect[i].right, mRect[i].bottom);
                        mSelectionHighlight.draw(canvas);
                        int y = mRect[i].top + (int) mTextDescent;
                        canvas.drawText(Recognition.predictionRoot, mRect[i].left + xGap,
                                y, mTextPaint);
                        mTextPaint.setColor(mPredictColor);
                        canvas.drawText(strWord, mRect[i].left + xGap + rootWidth,
                                y, mTextPaint);
                        mTextPaint.setColor(mTextColor);
                        mSelected = i;

                        // Screen position of the cell's centre, from the raw touch point less the
                        // touch offset in the view. When rawY is below 150 the popup goes to the
                        // horizontal middle at CallaViewInfo.height instead.
                        int rawY = mRawTouchY + mRect[i].top - mTouchY + (mLineHeight >> 1);
                        int rawX = mRawTouchX + mRect[i].centerX() - mTouchX;
                        if (rawY < 150) {
                            rawY = CallaViewInfo.height;
                            rawX = CallaViewInfo.width >> 1;
                        }
                        // The preview shows the root and the full word, even when the cell shows
                        // it cut short.
                        mPreviewPopup.showPreview(null, Recognition.predictionRoot + fullWord, rawX,
                                rawY, false, false);
                        break;
                    }
                }
            }

        }
        if (mSelected == -1) {
            mPreviewPopup.dismiss();
        }
    }

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or when the window is hidden; onDraw highlights
     * only while it is set.
     */
    public boolean mMouseDown = false;
    private int mTouchX;
    private int mTouchY;
    private int mSelected = -1;
    private int mRawTouchX = 0;
    private int mRawTouchY = 0;
    private Rect mDirtyRect = new Rect();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = (int) event.getX();
        mTouchY = (int) event.getY();
        mRawTouchX = (int) event.getRawX();
        mRawTouchY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMouseDown = true;
                break;
            case MotionEvent.ACTION_UP:
                mPreviewPopup.dismiss();
                mMouseDown = false;
                // mSelected comes from the last onDraw, and an index no longer in contentList is
                // ignored.
                if (mSelected < 0 || mSelected >= contentList.size()) {
                } else {

                    // Hides the prediction, plays the click and commits the word, then adds it to
                    // the prediction buffer.
                    CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);

                    String wordStr = contentList.get(mSelected);
                    CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
                    CallaMsgHandler.sendMsgDelay(CallaMsgHandler.commitWord, wordStr, 0);
                    // CandidateView's handler clears its list on updateCandidate. With null,
                    // addString adds nothing, so no candidate is committed.
                    CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);
                    CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, wordStr);
                }
                break;
            default:
                break;
        }
        // redraw only the rows around the touch point
        mDirtyRect.left = 0;
        mDirtyRect.right = mWidth;
        // Repaints a band two lines above and below the touch: line height 50 and touch y 120 give
        // 20 to 220, clipped to the view.
        mDirtyRect.top = Math.max(0, mTouchY - (mLineHeight << 1));
        mDirtyRect.bottom = Math.min(mHeight, mTouchY + (mLineHeight << 1));
        invalidate(mDirtyRect);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken only when a dimension is below 1; otherwise the size from
        // drawContent is kept.
        if (mWidth < 1 || mHeight < 1) {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Drops the popup and the pressed state, so a touch cut off by hiding leaves no highlight.
        if (visibility != View.VISIBLE) {
            mPreviewPopup.dismiss();
            mMouseDown = false;
        }
    }
}
