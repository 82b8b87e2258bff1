/*
 * Shows handwriting-recognition candidates as a grid of single characters, lets the user pick one
 * by touch, and commits the pick through CallaMsgHandler messages. Candidates arrive through
 * mHandler, which is registered only while the window is visible; it refills mStringList and
 * commits the first entry at once. The touch handler only records coordinates and invalidates.
 * onDraw does the hit test, setting mSelected and showing the preview popup, and ACTION_UP then
 * acts on that mSelected, so a pick depends on a draw having run after the last down or move.
 * mHasCommit and mLastCommitLength let a later pick delete and replace the text committed before
 * it.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.R;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {
    /**
     * Padding added to a character's measured width for its cell, and kept free inside a button
     * when capping the text size.
     */
    private static final int TEXT_GAP = 10;
    /**
     * Only the first ten entries of mStringList are drawn, even if addString added more.
     */
    private static final int MAX_CAND = 10;
    /**
     * -1 means no size; the constructor sets both to one button height and reSize replaces them.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    private List<String> mStringList = null;

    private Drawable mSelectionHighlight = null;
    private Paint mTextPaint = null;
    private Paint mLinePaint = null;

    private int mTouchX = -1;
    private int mTouchY = -1;
    private int mSelected = -1;

    /**
     * addString clears this, and the handler sets it again after committing the first candidate,
     * so the user's next pick replaces that text.
     */
    private boolean mHasCommit = false;
    // the popup show when user touch a candidate as feedback
    private CallaPopup mPreviewPopup;
    /**
     * Baseline offset of the text from the top of a row, recomputed by reSize.
     */
    private int mDiffY = CallaViewInfo.buttonHeight;
    private int backgroundColor = 0xff272727;
    private int firstTextColor = 0xffffffff;
    private int textColor = 0xffb2b2b2;

    public CandidateView(Context context) {
        super(context);
        mPreviewPopup = new CallaPopup(context);
        mWidth = CallaViewInfo.buttonHeight;
        mHeight = CallaViewInfo.buttonHeight;
        mSelectionHighlight = context.getResources().getDrawable(
                R.drawable.list_select_background_focus);
        // The highlight is only drawn under the finger, so it is fixed in its pressed and focused
        // look.
        mSelectionHighlight.setState(new int[] {
                android.R.attr.state_enabled, android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_pressed
        });
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Caps the text so a character fits a button with TEXT_GAP to spare: textSize 40 with
        // buttonWidth 45 gives 35.
        mTextPaint.setTextSize(Math.min(CallaViewInfo.textSize, CallaViewInfo.buttonWidth - TEXT_GAP));
        mTextPaint.setStrokeWidth(0);

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.DKGRAY);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1);

        mStringList = new ArrayList<String>();
    }

    /**
     * Stores the size, runs measure so onMeasure reports it, and recomputes the text size and
     * baseline.
     */
    public void reSize(int recommendWidth, int recommendHeight) {

        mWidth = recommendWidth;
        mHeight = recommendHeight;
        measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.UNSPECIFIED));
        mTextPaint.setTextSize(Math.min(CallaViewInfo.textSize, CallaViewInfo.buttonWidth - TEXT_GAP));
        float descent = mTextPaint.descent();
        // Centres the text in a row of buttonHeight: text size 30, buttonHeight 50 and descent 7
        // give 30 + 10 - 7 = 33.
        mDiffY = (int) (mTextPaint.getTextSize()
                + (CallaViewInfo.buttonHeight - mTextPaint.getTextSize()) / 2 - (int) descent);
    }

    /**
     * Appends one entry per character for the first Recognition.candidateLength characters, so str
     * must be at least that long. It never clears the list; the handler calls clear first.
     */
    public void addString(String str) {
        mHasCommit = false;
        if (str == null) {
            return;
        }
        String l;
        for (int i = 0; i < Recognition.candidateLength; i++) {
            l = str.substring(i, i + 1);
            mStringList.add(l);
        }
        invalidate();
    }

    public void clear() {
        mStringList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(backgroundColor);
        } else {
            return;
        }
        if (mStringList == null || mStringList.isEmpty()) {
            return;
        } else {
            int x = 0;
            int y = 0;
            // Reset on every frame and set below only when the touch point lies in a drawn cell.
            mSelected = -1;
            int listLength = mStringList.size();
            // Minimum cell width. With mWidth 480, buttonHeight 50 and buttonWidth 60 it is 60,
            // and a row wraps after eight cells, when x reaches 480, past 480 - 60.
            int max = Math.min(mWidth, Math.max(CallaViewInfo.buttonHeight, CallaViewInfo.buttonWidth));
            for (int i = 0; ((i < listLength) && (i < MAX_CAND)); i++) {
                String drawString = mStringList.get(i);

                int width = (int) mTextPaint.measureText(drawString) + TEXT_GAP;
                width = Math.max(width, max);
                if (i == 0) {
                    mTextPaint.setColor(firstTextColor);

                } else {
                    mTextPaint.setColor(textColor);
                }

                // The touched cell gets the highlight and black text. mRawTouchX - (mTouchX - x)
                // is the cell's left edge on screen, so the popup is centred on the cell.
                if (mTouchX > x && mTouchX <= (x + width) && mTouchY > y
                        && mTouchY <= (y + CallaViewInfo.buttonHeight)) {
                    mTextPaint.setColor(Color.BLACK);
                    canvas.translate(x, y);
                    mSelectionHighlight.setBounds(0, 0, width, CallaViewInfo.buttonHeight);
                    mSelectionHighlight.draw(canvas);
                    canvas.translate(-x, -y);
                    mSelected = i;
                    int showX = mRawTouchX + (width >> 1) - (mTouchX - x);
                    int showY = mRawTouchY + (CallaViewInfo.buttonHeight >> 1) - (mTouchY - y);
                    mPreviewPopup.showPreview(null, drawString, showX, showY, false, false);
                }
                int gap = (int) ((width - mTextPaint.measureText(drawString)) / 2);
                int yy = y + mDiffY;
                canvas.drawText(drawString, x + gap, yy, mTextPaint);
                x += width;
                // Wraps when another cell this wide would not fit, and stops once the next row
                // starts at or below the view's height.
                if (x > mWidth - width) {
                    x = 0;
                    y += CallaViewInfo.buttonHeight;
                    if (y >= mHeight) {
                        break;
                    }
                }
            }
            // No cell is under the finger (or there is no touch, with coordinates at -1), so any
            // earlier preview is hidden.
            if (mSelected == -1) {
                mPreviewPopup.dismiss();
            }
        }
    }

    private int mRawTouchX = 0;
    private int mRawTouchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        mRawTouchX = (int) me.getRawX();
        mRawTouchY = (int) me.getRawY();

        mTouchX = x;
        mTouchY = y;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the touch point removes the highlight on the next draw; mSelected still
                // holds the cell found by the last draw.
                mPreviewPopup.dismiss();
                mTouchX = -1;
                mTouchY = -1;
                if (mSelected > -1) {
                    // The list may have been cleared or refilled since that draw, so an index past
                    // its end is dropped.
                    if (mStringList == null || mSelected > mStringList.size() - 1) {
                        mSelected = -1;
                        invalidate();
                        break;
                    }

                    String candidate = mStringList.get(mSelected);
                    CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
                    // A candidate is already committed, so that many characters are deleted with
                    // fake DEL keys before the new pick is committed.
                    if (mHasCommit) {
                        // replace the previously committed text
                        CallaMsgHandler.sendMsg(CallaMsgHandler.fakeKeyEvent, KeyEvent.KEYCODE_DEL, mLastCommitLength, null);
                        CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, candidate);
                        CallaMsgHandler.sendMsg(CallaMsgHandler.updatePredictionBuf, candidate);
                    } else {
                        CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, candidate);
                    }

                    mLastCommitLength = candidate.length();
                    mHasCommit = true;

                    // The pick moves to the front, where it is drawn in firstTextColor.
                    mStringList.remove(mSelected);
                    mStringList.add(0, candidate);

                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging outside the view clears mTouchX, so no cell matches and the redraw
                // dismisses the popup.
                if (y < 0 || y > mHeight || x < 0 || x > mWidth) {
                    mTouchX = -1;
                }
                invalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth != -1 && mHeight != -1) {
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Candidate updates are received only while visible; on hide the list is emptied, so
        // nothing stale can be picked.
        if (visibility != View.VISIBLE) {
            CallaMsgHandler.removeMessageHandler(mHandler);
            mPreviewPopup.dismiss();
            clear();
        } else {
            CallaMsgHandler.addMessageHandler(mHandler);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!isShown()) {

                return;
            }
            switch (msg.what) {
                // Replaces the candidates and commits the first, keeping its length so a user pick
                // can replace it.
                case CallaMsgHandler.updateCandidate:
                    clear();
                    addString((String) msg.obj);
                    if (mStringList != null && mStringList.size() > 0) {
                        String candidate = mStringList.get(0);
                        CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, candidate);
                        if (Recognition.needPrediction) {
                            CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, candidate);
                        }
                        CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
                        mLastCommitLength = candidate.length();
                        mHasCommit = true;
                    }

                    break;
            }
        }
    };

    /**
     * Length of the last committed text, used as the DEL count when it is replaced.
     */
    private int mLastCommitLength = 0;

}
