/*
 * Builds and hosts the handwriting input panel: a keyboard across the bottom, a candidate column
 * on the left, and a stroke-writing grid to its right. All three are placed inside one
 * MagicGridContainer, which takes every touch and decides which child gets it. requestGrid must
 * run before the panel is shown. It builds the container on first use and rebuilds it only when
 * CallaViewInfo.orientation changes. Layout reads its sizes from the static CallaViewInfo and
 * writes the grid size back into CallaData.ImeDataInfo.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.R;

public class MagicGridPanel extends RelativeLayout {
	private Context mContext;
	private StrokeView mGridView;
	private KeyboardView mKeyboardView;
	private MagicGridContainer mMainLayout;
	private String TAG = "MagicGridPanel";
	private final int KEYBOARD_ID = 111;
	/**
	 * Parent of the keyboard, candidate and grid views. Returning true from onInterceptTouchEvent
	 * keeps children from seeing touches directly, so onTouchEvent below does all the routing.
	 */
	public class MagicGridContainer extends RelativeLayout {
		public MagicGridContainer(Context context) {
			super(context);
		}
		// All touches are routed by this container to the grid, candidates and keyboard.
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return true;
		}

		/**
		 * Coordinates arrive in container space and are shifted into each target's own space
		 * before dispatch. The event object is changed in place, so every shift starts from the x
		 * and y captured here.
		 */
		public boolean onTouchEvent(MotionEvent ev) {
			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			if (mGridView.isWriting()) {
				// While a stroke is in progress, every event goes to the grid, even outside its
				// bounds, so a stroke that leaves the grid is not cut off.
				ev.setLocation(x - mGridView.getLeft(),	y - mGridView.getTop());
				mGridView.dispatchTouchEvent(ev);
				return true;
			} else {
				float gridX, gridY;
				if (action == MotionEvent.ACTION_DOWN) {
					gridX = x - mGridView.getLeft();
					gridY = y - mGridView.getTop();
					// Only a DOWN inside the grid starts grid input. The bottom edge is not
					// checked, because the grid is bottom-aligned in this layout.
					if ((gridX > 0)
						&& (gridX < mGridView.getWidth())
						&& (gridY > 0)) {
						ev.setLocation(gridX, gridY);
						mGridView.dispatchTouchEvent(ev);
						return true;
					}
				}
				// Any other event reaches both the candidate view and the keyboard. Each view
				// decides whether the point falls on it.
				ev.setLocation(x - mCandView.getLeft(),
						y - mCandView.getTop());
				mCandView.dispatchTouchEvent(ev);
				ev.setLocation(x - mKeyboardView.getLeft(), y
						- mKeyboardView.getTop());
				mKeyboardView.dispatchTouchEvent(ev);

			}
			return true;
		}
	}
	/**
	 * Sentinel that matches no real orientation, so the first comparison against
	 * CallaViewInfo.orientation always differs.
	 */
	private int mOrientation = -888;

	private CandidateView mCandView;

	public MagicGridPanel(Context context) {
		super(context);
		mContext = context;
		CallaViewInfo.getWindowInfo(context);

		mMainLayout = null;
		mKeyboardView = (CallaKeyboardView) LayoutInflater.from(context).inflate(R.layout.keyboardview, null);
		mKeyboardView.setId(KEYBOARD_ID);
		mCandView = new CandidateView(context);
		mCandView.setId(666);

		mGridView = new StrokeView(context, 0);
		mOrientation = -888;
	}

	public void closing() {
		mKeyboardView.closing();
	}

	/**
	 * Publishes the keyboard as the shared popup anchor in CallaData, so popups are positioned
	 * relative to it.
	 */
	public View setPopupAnchor() {
		CallaData.ImeDataInfo.popupAnchor = mKeyboardView;
		return mKeyboardView;
	}

	/**
	 * Resets the pen on every call. A layout already built is kept unless the orientation recorded
	 * here differs from the current one.
	 */
	public void requestGrid() {
		setPopupAnchor();
		mGridView.initPen();
		if (mMainLayout == null) {
			mMainLayout = new MagicGridContainer(mContext);
		} else if (mOrientation == CallaViewInfo.orientation) {
			return;
		} else {
			mOrientation = CallaViewInfo.orientation;
			mMainLayout.removeAllViews();
		}
		setupLayout(mMainLayout);
	}

	private void setupLayout(RelativeLayout layout) {
		RelativeLayout.LayoutParams params;
		// The gap is 1.5% of the button height with a floor of 1 px, and 70% of that in landscape.
		// For example, buttonHeight 200 gives 3 in portrait (2.1 truncates to 2 in landscape), and
		// buttonHeight 60 gives 0.9, which becomes 1.
		int nMiniGap = (int) (CallaViewInfo.buttonHeight * 0.015 > 1 ? CallaViewInfo.buttonHeight * 0.015
				: 1);
		if (CallaViewInfo.orientation != 0)
			nMiniGap = (int) (CallaViewInfo.buttonHeight * 0.015 * 0.7 > 1 ? CallaViewInfo.buttonHeight * 0.015 * 0.7
					: 1);
		// Four button rows plus three gaps, e.g. 4*200 + 3*3 = 809. The keyboard, the grid and the
		// outer layout all use this height.
		int nGridHeight = CallaViewInfo.buttonHeight * 4 + nMiniGap * 3;

		params = new RelativeLayout.LayoutParams(CallaViewInfo.width,
				nGridHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		if (CallaViewInfo.orientation == 0)
			mKeyboardView.setKeyboard(new CallaKeyboard(mContext, R.xml.kb_grip_port));
		else
			mKeyboardView.setKeyboard(new CallaKeyboard(mContext, R.xml.kb_grip_land));
		// Keeps the id fixed, because the candidate view's ALIGN_TOP rule below looks the keyboard
		// up by KEYBOARD_ID.
		mKeyboardView.setId(KEYBOARD_ID);
		layout.addView(mKeyboardView, params);

		params = new RelativeLayout.LayoutParams(CallaViewInfo.buttonWidth,
				CallaViewInfo.buttonHeight * 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_TOP, KEYBOARD_ID);
		mCandView.reSize(CallaViewInfo.buttonWidth,
				CallaViewInfo.buttonHeight * 3);
		layout.addView(mCandView, params);

		// Takes away two button widths, the candidate column on the left and an equal strip on the
		// right. For example, 720 - 2*120 gives 480.
		int nGridWidth = CallaViewInfo.width - (CallaViewInfo.buttonWidth << 1);
		params = new RelativeLayout.LayoutParams(nGridWidth, nGridHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.RIGHT_OF, mCandView.getId());
		mGridView.reSize(nGridWidth, nGridHeight);
		layout.addView(mGridView, params);

		// Stored as short for the data layer, so sizes above 32767 would wrap.
		CallaData.ImeDataInfo.grid_width = (short) nGridWidth;
		CallaData.ImeDataInfo.grid_height = (short) nGridHeight;

		params = new RelativeLayout.LayoutParams(CallaViewInfo.width,
				nGridHeight);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Clears any previous content, so only the rebuilt layout remains.
		this.removeAllViews();
		this.addView(layout, params);
	}

}
