package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/**
 * ScreenText lays out text items supplied by an adapter, wrapping them into rows.
 * The first child is treated as the selected one. Items can be picked by touch, and
 * the rows can be paged up or down by a vertical fling.
 */
public class ScreenText extends AdapterView<SpinnerAdapter> implements
        GestureDetector.OnGestureListener {
    private static final String TAG = "ScreenText";
    private static final boolean DEBUG = true;

    /**
     * Spacing among children TextView
     */
    private int mSpacing = 15;

    /**
     * Vertical step of one frame of the paging animation.
     */
    private static final int ANIMATION_DELTAY = 30;

    /**
     * Delay in milliseconds between frames; each frame moves the rows by ANIMATION_DELTAY pixels.
     */
    private static final int ANIMATION_TIMEOUT = 10;

    /**
     * These are the handler message codes. Their signs match the paging direction.
     */
    private static final int PAGE_UP = -1;
    private static final int PAGE_DOWN = 1;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            View child;
            switch (msg.what) {
                case PAGE_UP:
                    child = getChildAt(getChildCount() - 1);
                    if (child == null)
                        break;
                    // Child ids are read as adapter positions. A last child whose top is below the
                    // bottom edge is not visible, so the previous position counts as the last one
                    // shown.
                    int lastPosition = child.getId();
                    if (child.getTop() > mSelfEdge.bottom)
                        lastPosition--;
                    LOG("page up:mNewLastPosition=" + mNewLastPosition + ";mFirstPosition=" + mFirstPosition + ";lastId=" + lastPosition);
                    // Keep moving rows down 30 px every 10 ms until the item that was first when
                    // the gesture began is at or above the last visible row, or the first item is
                    // reached. Then snap with checkSelection.
                    if (mNewLastPosition > -1 && mFirstPosition > 0 && lastPosition >= mNewLastPosition) {
                        trackMotionScroll(ANIMATION_DELTAY);
                        sendEmptyMessageDelayed(PAGE_UP, ANIMATION_TIMEOUT);
                    } else {
                        checkSelection();
                    }
                    break;
                case PAGE_DOWN:
                    child = getChildAt(getChildCount() - 1);
                    if (child != null) {
                        // Stop at the tail: the last item is fully above the bottom edge and the
                        // first child already sits at mSpacing, so scrolling further would only
                        // add blank space.
                        if (child.getId() == mItemCount - 1 && child.getBottom() < mSelfEdge.bottom && getChildAt(0).getTop() == mSpacing) {
                            // reach to the tail
                            break;
                        }
                    }
                    // Keep moving rows up until the item that was last visible when the gesture
                    // began becomes the first one.
                    if (mFirstPosition < mNewFirstPosition && mNewFirstPosition < mItemCount && mFirstPosition < mItemCount) {
                        trackMotionScroll(-ANIMATION_DELTAY);
                        sendEmptyMessageDelayed(PAGE_DOWN, ANIMATION_TIMEOUT);
                    } else {
                        checkSelection();
                    }
                    break;
            }
        }
    };

    /**
     * Index of the first data item to display
     */
    private int mFirstPosition;


    /**
     * Bound for paging down, captured at the first scroll of a gesture.
     */
    private int mNewFirstPosition;

    /**
     * Bound for paging up, captured at the first scroll of a gesture.
     */
    private int mNewLastPosition;
    /**
     * Number of items in the whole adapter. Note that this is not number of
     * data items displayed..
     */
    private int mItemCount;
    /**
     * Edge of the view itself. It will be used when laying out children views.
     */
    private Rect mSelfEdge = new Rect();
    /**
     * Adapter to get the view.
     */
    private SpinnerAdapter mAdapter;

    /**
     * Indicate whether a scroll follows a touch down. Set to false after scrolling occurs,
     * and reset to true after touch up.
     */
    private boolean mFirstScroll = true;

    /**
     * Popup for preview
     */
    private CallaPopup mPreviewPopup;

    /**
     * Gesture detector
     */
    private GestureDetector mGestureDetector;

    /**
     * Selected view and index of text
     */
    private OnSelectedListener mListener;
    private View mSelectedView;
    private int mSelection;

    /**
     * Whether the touch-up should skip reporting the selection, e.g. after a fling or a tap.
     */
    private boolean mNoNeedCommitText;

    /**
     * Minimum fling velocity, in pixels per second, that is treated as a fling.
     */
    private final float mFlingGap = 500.0f;

    public interface OnSelectedListener {
        void selected(int index);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public ScreenText(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public ScreenText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public ScreenText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    @Override
    public View getSelectedView() {
        return getChildAt(0);
    }

    /**
     * Request a new layout if the designated position is within range.
     *
     * @param position designated position to set selection.
     */
    @Override
    public void setSelection(int position) {
        LOG("setSelection: position = " + position);
        // The position itself is not stored; only a new layout is requested.
        if (position >= 0 && position <= mItemCount) {
            requestLayout();
        }
    }

    /**
     * Set adapter for this ScreenText. Previous children views are removed, the adapter is stored
     * to supply children views, then requestLayout() is called to trigger a layout.
     *
     * @param adapter Adapter to be set.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Children are removed before switching adapters because their ids are positions in the
        // old adapter.
        removeAllViewsInLayout();
        mAdapter = adapter;
        if (mAdapter != null)
            mItemCount = mAdapter.getCount();
        else mItemCount = 0;
        LOG("setAdapter: Item Count = " + mItemCount);
        requestLayout();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Get current data count held by the adapter.
     *
     * @return the data count held by the adapter.
     */
    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are laid out in this view's own coordinates, so its edges are taken from 0.
        mSelfEdge.left = 0;
        mSelfEdge.top = 0;
        mSelfEdge.right = r - l;
        mSelfEdge.bottom = b - t;
        // Existing children are kept; only blank space below them is filled.
        fillToBottom();
        LOG("onLayout: changed = " + changed + ";l = " + l + ";t = " + t + ";r = " + r
                + ";b = " + b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retValue = mGestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Snap the rows before hit-testing the release point, so the test uses the settled
            // positions.
            checkSelection();
            unPressChildren();
            // Reset so the next gesture recaptures its paging bounds on its first scroll.
            mFirstScroll = true;
            mPreviewPopup.dismiss();
            // A tap or fling has already set mNoNeedCommitText inside the gesture detector above,
            // so a selection is never reported twice for one touch.
            if (mListener != null && !mNoNeedCommitText
                    && pointToPosition((int) ev.getX(), (int) ev.getY()) != -1) {
                mListener.selected(mSelection);
            }
            LOG("onTouchEvent Selection = " + mSelection);
        }
        return retValue;
    }

    public void setSpacing(int space) {
        mSpacing = space;
    }

    /**
     * Let all children offset vertically by a given offset. A single remaining child is not moved
     * past the first item downwards or past the last item upwards.
     * <p/>
     * Note the reference coordinate of all the children is the ScreenText view, which is not affected by
     * child's scrolling.
     *
     * @param offset vertical offset to the children.
     */
    public void offsetChildrenTopAndBottom(int offset) {
        int count = getChildCount();
        // A lone child may not be pushed down when it is the first item, or up when it is the last
        // item.
        if (count == 1 && ((mFirstPosition == 0 && offset > 0) || (mFirstPosition == mItemCount - 1 && offset < 0))) {
            // The only child cannot be moved beyond either end
            return;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
    }

    /**
     * Add children views before the first one until they reach the top edge or there are no
     * earlier items in the adapter. Falls back to filling downwards if there are no children.
     */
    private void fillToTop() {
        if (mAdapter == null) {
            return;
        }
        View prevIterationView = getChildAt(0);
        int TopEdge = mSelfEdge.top;
        int curPosition;
        int curBottomEdge;
        int curRightEdge;
        if (prevIterationView != null) {
            curPosition = mFirstPosition - 1;
            curBottomEdge = prevIterationView.getBottom();
            curRightEdge = prevIterationView.getLeft() - mSpacing;
        } else {
            fillToBottom();
            return;
        }
        // Walks back through earlier positions, anchoring each new child by its right and bottom
        // edges left of the previous one, until the top edge or position 0 is reached.
        while (curBottomEdge > TopEdge && curPosition >= 0) {
            prevIterationView = makeAndAddView(curPosition, -1, curRightEdge, -1, curBottomEdge);
            if (prevIterationView == null)
                break;
            curBottomEdge = prevIterationView.getBottom();
            curRightEdge = prevIterationView.getLeft() - mSpacing;
            curPosition--;
        }
        // mFirstPosition is taken from whichever child ended up at index 0.
        prevIterationView = getChildAt(0);
        if (prevIterationView != null) {
            mFirstPosition = prevIterationView.getId();
        } else {
            mFirstPosition = curPosition + 1;
        }
    }

    /**
     * Add children view from top to bottom until children views are enough to fill the whole view or there are no
     * more item could be acquired from its adapter.
     */
    private void fillToBottom() {
        if (mAdapter == null) {
            return;
        }
        int BottomEdge = mSelfEdge.bottom;
        int curPosition;
        int curTopEdge;
        int curLeftEdge;
        int numItems = mItemCount;
        int numChildren = getChildCount();
        View prevIterationView = getChildAt(numChildren - 1);
        boolean firstAdding = false;
        if (prevIterationView != null) {
            // Children are assumed to hold consecutive positions starting at mFirstPosition.
            curPosition = mFirstPosition + numChildren;
            curTopEdge = prevIterationView.getTop();
            curLeftEdge = prevIterationView.getRight() + mSpacing;
        } else {
            // With no children, filling restarts from position 0 at (mSpacing, mSpacing), and the
            // first child is marked selected below.
            curPosition = 0;
            mFirstPosition = 0;
            curLeftEdge = curTopEdge = mSpacing; //Ensure it is a non-negative number.
            firstAdding = true;
        }

        while (curTopEdge < BottomEdge && curPosition < numItems) {
            prevIterationView = makeAndAddView(curPosition, curLeftEdge, -1, curTopEdge, -1);
            if (prevIterationView == null)
                break;
            // The new top may be a row lower when makeAndAddView wrapped, which is what moves the
            // loop toward the bottom edge.
            curTopEdge = prevIterationView.getTop();
            curLeftEdge = prevIterationView.getRight() + mSpacing;
            curPosition++;
        }

        if (firstAdding && getChildAt(0) != null) {
            // This is the first call of filling children views. It should set the first child to selected state
            // automatically.
            getChildAt(0).setSelected(true);
        }
    }

    /**
     * Make one view with its position index, then add this view into the ViewGroup.
     *
     * @param position   Position index of the newly made view.
     * @param left       The X coordinate of the left side of the newly made view.
     * @param right      The X coordinate of the right side of the newly made view.
     * @param top        The Y coordinate of the top of the newly made view.
     * @param bottom     The Y coordinate of the bottom of the newly made view.
     *                   <p/>
     *                   Note: One of right & left and one of top & bottom should be less than 0, otherwise that
     *                   top & left will be used for positioning while right & bottom will be ignored.
     * @return The view that generated, or null if position index is out of range.
     */
    private View makeAndAddView(int position, int left, int right, int top, int bottom) {
        if (position < 0 || position >= mItemCount)
            return null;
        View child = mAdapter.getView(position, null, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // A negative left inserts the child at index 0; otherwise it is appended after the
        // existing children.
        addViewInLayout(child, (left < 0) ? 0 : -1, lp);
        // Measuring with 0, 0 means an unspecified size of 0, so the child reports its natural
        // size.
        child.measure(0, 0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        LOG("makeAndAddView: position=" + position + ";width = " + width + ";height = "
                + height + ";mSelfEdge.right = " + mSelfEdge.right + ";left = " + left
                + ";top = " + top + ";right = " + right + ";bottom = " + bottom);
        int childLeft, childTop, childRight, childBottom;
        childLeft = left;
        childRight = (left < 0) ? right : childLeft + width;
        childTop = top;
        childBottom = bottom;
        // A child anchored by its right edge that reaches past the left spacing wraps to the end
        // of the row above.
        if (left < 0 && childRight - width < mSpacing) {
            childRight = mSelfEdge.right;
            childBottom -= height;
        }
        // A child that overflows the right edge wraps to a new row at mSpacing, one child height
        // below when top was given or one above when bottom was given. If it already starts at the
        // row start, its right edge is clamped to the view's edge, which ends the loop. Example:
        // right edge 480, spacing 15, left 455, width 60 gives right 515, so the child moves to
        // left 15, right 75 and top plus 60.
        while (childRight > mSelfEdge.right) {
            // adjust right edge of a new view
            if (childLeft > mSpacing) {
                childLeft = mSpacing;
                childRight = childLeft + width;
                // A given top must be positive; a top of 0 would be taken as the bottom-anchored
                // case.
                if (childTop > 0) {
                    childTop += height;
                    childBottom = childTop + height;
                } else {
                    childBottom -= height;
                    childTop = childBottom - height;
                }
            } else {
                childRight = mSelfEdge.right;
            }
        }
        if (childTop < 0)
            childTop = childBottom - height;
        if (childBottom < 0)
            childBottom = childTop + height;
        if (childLeft < 0)
            childLeft = childRight - width;
        if (childRight < 0)
            childRight = childLeft + width;
        child.layout(childLeft, childTop, childRight, childBottom);

        LOG("makeAndAddView: position=" + position + ";childLeft = " + childLeft
                + ";childTop = " + childTop + ";childRight = " + childRight + ";childBottom = "
                + childBottom);

        return child;
    }

    /**
     * Detach off-screen views.
     *
     * @param toTop True means children which have gone off-screen on the top side will be detached, otherwise
     *              those on the bottom side will be detached.
     */
    private void detachOffScreenChildren(boolean toTop) {
        int numChildren = getChildCount();
        int i;
        View child;
        int start = 0;
        int count = 0;

        if (toTop) {
            final int EdgeTop = mSelfEdge.top;
            for (i = 0; i < numChildren; i++) {
                child = getChildAt(i);
                // Only a leading run of children is removed, stopping at the first child whose
                // bottom is still at or below the top edge.
                if (child.getBottom() >= EdgeTop) {
                    break;
                } else {
                    count++;
                }
            }

        } else {
            final int EdgeBottom = mSelfEdge.bottom;
            // Scanning from the end leaves start at the lowest index of the trailing off-screen
            // run. It stays 0 when count is 0, which makes the detach call a no-op.
            for (i = numChildren - 1; i >= 0; i--) {
                child = getChildAt(i);
                if (child.getTop() <= EdgeBottom) {
                    break;
                } else {
                    start = i;
                    count++;
                }
            }
        }

        detachViewsFromParent(start, count);

        if (toTop) {
            // Children removed from the top shift the first visible position forward. Removal from
            // the bottom leaves it unchanged.
            mFirstPosition += count;
        }
    }

    private void checkSelection() {
        View selectView = getChildAt(0); // Get the first child as selected view.
        if (selectView == null) {
            return;
        }
        // Shift all children so the first child's top lands at mSpacing. Example: with the top at
        // 45 and spacing 15, the offset is -30, moving everything up.
        int offset = -1 * (selectView.getTop() - mSpacing);
        boolean toTop = offset < 0;
        offsetChildrenTopAndBottom(offset);
        detachOffScreenChildren(toTop);
        if (toTop) {
            fillToBottom();
        }
        // Only the first child keeps the selected state. Index 0 is skipped here and set after the
        // loop.
        for (int i = getChildCount() - 1; i > 0; i--) {
            getChildAt(i).setSelected(false);
        }
        selectView.setSelected(true);
        invalidate();
        LOG("checkSelection = " + selectView.getId());
    }

    /**
     * Scroll the children view vertically. It will offset all child views with certain amount, then check
     * off-screen children views, then detach them from the parent view, and finally add fill blank screen space
     * with other children views from its adapter as necessary.
     *
     * @param deltaY the amount of vertically scrolling.
     */
    private void trackMotionScroll(int deltaY) {
        if (getChildCount() == 0) {
            return;
        }
        // A negative delta moves content up, so children leaving the top are dropped and new ones
        // are filled in below.
        boolean toTop = deltaY < 0; // moving up
        //Offset the children views according to deltaY.
        offsetChildrenTopAndBottom(deltaY);
        //Detach off-screen views.
        detachOffScreenChildren(toTop);
        // Add-in views as necessary.
        if (toTop) {
            fillToBottom();
        } else {
            fillToTop();
        }

        invalidate();
    }

    private void unPressChildren() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
    }

    /**
     * Given the X, Y position of a point, find out in which child's bounds the point lies,
     * ignoring children that start within 20 pixels of the right edge.
     *
     * @param x The X coordinate of the point.
     * @param y The Y coordinate of the point.
     * @return Index of the child view containing the point, otherwise -1.
     */
    private int pointToPosition(int x, int y) {
        // Children starting within 20 px of the right edge do not respond to touch. The returned
        // value is a child index, not an adapter position; callers map it with getId.
        int selfRight = mSelfEdge.right - 20;
        View view;
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            view = getChildAt(i);
            if (view.getLeft() < selfRight && x >= view.getLeft() && x < view.getRight()
                    && y >= view.getTop() && y < view.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void LOG(String text) {
        if (DEBUG && text != null)
            Log.d(TAG, text);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE && mPreviewPopup != null) {
            mPreviewPopup.dismiss();
        }
    }

    /**
     * Initialize the gesture detector.
     * @param context should be the context provided to this view or its same kind.
     */
    private void initGestureDetector(Context context){
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(false);
        mPreviewPopup = new CallaPopup(context);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mNoNeedCommitText = false;
        // A new touch cancels any paging animation still running.
        mHandler.removeMessages(PAGE_UP);
        mHandler.removeMessages(PAGE_DOWN);
        int index = pointToPosition((int) e.getX(), (int) e.getY());
        if (index != -1) {
            mSelectedView = getChildAt(index);
            mSelectedView.setPressed(true);
            mSelection = mSelectedView.getId();
            Object preview = mAdapter.getItem(mSelection);
            if(preview != null){
                int x = (mSelectedView.getRight() + mSelectedView.getLeft()) >> 1;
                // Raw Y minus local Y is this view's top on screen, so the preview is placed one
                // word height above the view, centered horizontally on the touched child.
                int y = (int) e.getRawY() - (int) e.getY() -
                        CallaViewInfo.wordHeight;
                mPreviewPopup.showPreview(null, preview.toString(),
                        x, y, false, false);
            }
        } else {
            mPreviewPopup.dismiss();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        LOG("onFling, velocityX = " + velocityX + ";velocityY =" + velocityY);
        // A negative velocityY is an upward swipe, which pages down; a downward swipe pages up. A
        // horizontal fling does not page but still suppresses the commit on touch-up.
        if(velocityY < -mFlingGap){
            mHandler.sendEmptyMessage(PAGE_DOWN);
            mNoNeedCommitText = true;
        } else if(velocityY > mFlingGap){
            mNoNeedCommitText = true;
            mHandler.sendEmptyMessage(PAGE_UP);
        }
        else if(velocityX < -mFlingGap || velocityX > mFlingGap){
            mNoNeedCommitText = true;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing.
    }

    @Override
    /**
     * distanceX means scrolling offset, and positive distanceY value means swipe up while negative means swipe down.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (mFirstScroll) {
            mFirstScroll = false;
            int count = getChildCount();
            if (count > 0) {
                // Paging bounds are captured once per gesture from the rows shown at its start.
                // The next fling pages until the last visible item becomes first, or the first
                // becomes last.
                mNewFirstPosition = mFirstPosition + count - 1;
                mNewLastPosition = mFirstPosition;
            }
        }

        // Scrolling never moves the rows; it only moves the pressed highlight and the preview to
        // the child under the finger.
        int index = pointToPosition((int) e2.getX(), (int) e2.getY());
        int p;
        if (index != -1) {
            View currentView = getChildAt(index);
            p = currentView.getId();
            if (mSelection != p) {
                if (mSelectedView != null) {
                    mSelectedView.setPressed(false);
                }
            }
            mSelectedView = currentView;
            mSelectedView.setPressed(true);
            mSelection = p;
            Object preview = (Object) mAdapter.getItem(mSelection);
            if(preview != null){
                int x = (mSelectedView.getRight() + mSelectedView.getLeft()) >> 1;
                int y = (int) e2.getRawY() - (int) e2.getY() -
                        CallaViewInfo.wordHeight;
                mPreviewPopup.showPreview(null, preview.toString(),
                        x, y, false, false);
            }
        } else {
            // Off every child, the selection falls back to the first visible item, and the preview
            // is hidden.
            mSelection = mFirstPosition;
            if (mSelectedView != null) {
                mSelectedView.setPressed(false);
            }
            mPreviewPopup.dismiss();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Currently we do not change the view when the popup window is
        // displayed
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap is reported here with the position set in onDown. The flag keeps ACTION_UP from
        // reporting it again.
        mNoNeedCommitText = true;
        if (mListener != null && pointToPosition((int) e.getX(), (int) e.getY()) != -1) {
            mListener.selected(mSelection);
        }
        return true;
    }
}
