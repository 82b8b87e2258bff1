/*
 * Shows a full-height prediction screen: a scrollable ContentView of predictions above a centered
 * cancel button. The button tracks its pressed look by hand, setting state sets on its background
 * drawable from its own touch listener. A release that ends inside the button posts hidePrediction
 * through CallaMsgHandler. Views are laid out again only when CallaViewInfo.orientation changes
 * between calls to showPrediction.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.R;

public class PredictionScreen extends RelativeLayout {

	/**
	 * Drawable state sets applied directly to the button background, since the custom listener
	 * replaces the button's normal pressed handling.
	 */
	private final static int[] RELEASE_STATE = { android.R.attr.state_window_focused,
			android.R.attr.state_enabled };
	private final static int[] PRESS_STATE = { android.R.attr.state_window_focused,
			android.R.attr.state_pressed };

	private EmptyView mEmptyView;
	private Button mCloseButton;
	private PredictionScreenView mPredictionScreenView;
	private CallaPopup mPreviewPopup;
	private Drawable mButtonBackground;
	private int mOrientation = -888;

	public PredictionScreen(Context context) {
		super(context);
		mEmptyView = new EmptyView(context);
		mCloseButton = new Button(context);
		mPreviewPopup = new CallaPopup(context);

		mCloseButton.setId(666);
		mCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
		mButtonBackground = mCloseButton.getBackground();
		if (mButtonBackground != null) {
			mButtonBackground.setState(RELEASE_STATE);
		}
		// The inside flag records whether the finger is currently over the button. It drives both
		// the drawn state and whether a release counts as a click.
		mCloseButton.setOnTouchListener(new OnTouchListener() {
			int action;
			boolean inside = false;
			float x, y;

			public boolean onTouch(View v, MotionEvent ev) {
				action = ev.getAction();
				x = ev.getX();
				y = ev.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					inside = true;
					if (mButtonBackground != null) {
						mButtonBackground.setState(PRESS_STATE);
					}
					break;
				// A release after the finger slid off the button does nothing, so the screen stays
				// open.
				case MotionEvent.ACTION_UP:
					if (!inside)
						break;
					inside = false;
					if (mButtonBackground != null) {
						mButtonBackground.setState(RELEASE_STATE);
					}
					CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
					break;
				// Leaving or re-entering the button bounds flips the highlight only when the state
				// actually changes.
				case MotionEvent.ACTION_MOVE:
					if ((x < 0) || (x > mCloseButton.getWidth()) || (y < 0)
							|| (y > mCloseButton.getHeight())) {
						if (inside) {
							inside = false;
							if (mButtonBackground != null) {
								mButtonBackground.setState(RELEASE_STATE);
							}
						}
					} else {
						if (!inside) {
							inside = true;
							if (mButtonBackground != null) {
								mButtonBackground.setState(PRESS_STATE);
							}
						}
					}
					break;
				}
				return true;
			}
		});
		mPredictionScreenView = new PredictionScreenView(context);
		reLayout();
	}

	/**
	 * When the window is hidden, the preview popup is closed and the button is reset so it does
	 * not reappear pressed.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			mPreviewPopup.dismiss();
			if (mButtonBackground != null) {
				mButtonBackground.setState(RELEASE_STATE);
			}
		}
	}

	/**
	 * The caption comes from the "cancel" entry in CallaData.buttonTitleValues when that table and
	 * the entry both exist, otherwise from the string resource.
	 */
	public void showPrediction() {
		if (CallaData.getButtonTitleValue() != null) {
			String value = CallaData.buttonTitleValues.getAsString("cancel");
			if (value != null) {
				mCloseButton.setText(value);
			} else
				mCloseButton.setText(R.string.cancel);
		} else
			mCloseButton.setText(R.string.cancel);

		// The constructor laid out views without recording an orientation, so mOrientation is
		// still -888 and the first call lays out again for the current orientation.
		if (mOrientation != CallaViewInfo.orientation) {
			reLayout();
			mOrientation = CallaViewInfo.orientation;
		}
		mPredictionScreenView.showPrediction();
	}

	/**
	 * Rebuilds the children in a fixed order. The empty view fills the screen as the backdrop, the
	 * close button is added next, and the prediction list is then anchored above it.
	 */
	private void reLayout() {
		this.removeAllViews();
		mEmptyView.setHeight(CallaViewInfo.height);
		mEmptyView.initBackground();
		LayoutParams params;

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL, TRUE);
		this.addView(mEmptyView, params);

		int nWidth = 0;
		if (CallaViewInfo.orientation == 0) {
			// The button width is a fraction of the screen width, e.g. 720 * 0.5625 = 405 in
			// portrait.
			nWidth = (int) (CallaViewInfo.width*0.5625);
		} else {
			nWidth = (int) (CallaViewInfo.width*0.565);
		}

		mCloseButton.setWidth(nWidth);
		mCloseButton.setHeight(50);
		// The 70 px layout box holds the 50 px button, and the 10 px top and bottom margins space
		// it from the list and the screen edge.
		params = new LayoutParams(nWidth, 70);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL, TRUE);
		params.setMargins(0, 10, 0, 10);
		this.addView(mCloseButton, params);
		Log.e("HandWriting", "------- mCloseButton: " + mCloseButton.getId());
		params = new LayoutParams(CallaViewInfo.width, LayoutParams.WRAP_CONTENT);
		// Uses the id 666 set on the close button in the constructor, so the list always sits
		// directly above it.
		params.addRule(ABOVE, mCloseButton.getId());
		params.addRule(CENTER_HORIZONTAL, TRUE);
		params.setMargins(0, 0, 0, 0);
		this.addView(mPredictionScreenView, params);
	}

	/**
	 * Scrolling wrapper around the prediction content. It lets ScrollView decide when a gesture
	 * becomes a drag, and a drag cancels the child's pressed state.
	 */
	public class PredictionScreenView extends ScrollView {
		private ScreenView mChildView = null;
		private boolean mIsDragged = false;

		public PredictionScreenView(Context context) {
			super(context);
			this.setSmoothScrollingEnabled(true);
			this.addView(mChildView = new ScreenView(context));
		}

		public void showPrediction() {
			mChildView.drawContent();
			scrollTo(0, 0);
		}

		/**
		 * Once ScrollView claims the gesture as a drag, the child is redrawn so its onDraw can
		 * drop the touch highlight.
		 */
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			mIsDragged = super.onInterceptTouchEvent(ev);
			if (mIsDragged)
				mChildView.invalidate();
			return mIsDragged;
		}

		/**
		 * ScrollView still scrolls, but returning false reports the event as unhandled to the
		 * caller.
		 */
		public boolean onTouchEvent(MotionEvent ev) {
			super.onTouchEvent(ev);
			return false;
		}

		public class ScreenView extends ContentView {
			public ScreenView(Context context) {
				super(context);
			}

			/**
			 * During a drag the inherited mMouseDown flag is cleared before normal drawing, so no
			 * item is shown as pressed while the list scrolls.
			 */
			protected void onDraw(Canvas canvas) {
				if (mIsDragged)
					mMouseDown = false;
				super.onDraw(canvas);
			}
		}
	}
}
