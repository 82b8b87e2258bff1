/*
 * Keyboard view that draws its own key preview popup and turns key releases into messages for the
 * input method. Each touch goes through onTouchEvent, which tracks the key under the finger in
 * mLastIndex, drives press and release visuals and the preview through showKey, and handles shift
 * lock. After that the superclass handling runs and calls back into the private listener. The
 * listener reads mLastIndex rather than the code it is handed, maps special codes to
 * CallaMsgHandler messages, and encodes other codes as text to commit. A long press either opens
 * the settings menu or a mini keyboard, and touches are swallowed while the mini keyboard is up.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.pinyin.handwriting.data.ButtonCode;
import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;

import java.util.List;

public class CallaKeyboardView extends KeyboardView {

	private final static String TAG = "com.android.inputmethod.pinyin.handwriting.view.CallaKeyboardView";
	private CallaKeyboard mKeyboard;
	private List<Keyboard.Key> mKeys;
	private CallaPopup mPreviewPopup;
	/**
	 * Index in mKeys of the key under the last touch, or -1 when the touch is off every key; both
	 * the touch handling and the listener read it.
	 */
	private int mLastIndex = -1;
	private CallaKeyboard.CallaKey mShiftKey = null;
	private int mShiftIndex = -1;

	private boolean mMiniKeyboardOnScreen = false;
	/**
	 * Delay in milliseconds before the preview is dismissed after the finger leaves all keys.
	 */
	private static final int DELAY = 50;
	private static final int DISMISS_MSG = 0x01;
	/**
	 * Two-byte buffer for encoding a code as big-endian UTF-16; it is static, so every instance
	 * shares it and it is overwritten on each release.
	 */
	private static byte mCode[] = new byte[2];

	private boolean mIsSetting = false;

	public CallaKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initKeyboaredView(context);

	}

	public CallaKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initKeyboaredView(context);

	}

	public void setKeyboard(Keyboard keyboard) {
		if (keyboard instanceof CallaKeyboard) {
			mKeyboard = (CallaKeyboard) keyboard;
		}
		super.setKeyboard(keyboard);
		mKeys = keyboard.getKeys();

		// get shift key info
		mShiftKey = null;
		// mShiftKey stays null unless the key at this index is a CallaKey, and the shift handling
		// below and in the listener is skipped while it is null.
		mShiftIndex = keyboard.getShiftKeyIndex();
		if (mShiftIndex > 0) {
			Keyboard.Key key = mKeys.get(mShiftIndex);
			if (key instanceof CallaKeyboard.CallaKey)
				mShiftKey = (CallaKeyboard.CallaKey) key;
		}

	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Hides the preview when the window stops being visible, so it is not left on screen.
		if (visibility != KeyboardView.VISIBLE)
			mPreviewPopup.dismiss();
	}

	/**
	 * True from ACTION_DOWN until ACTION_UP or a long press; onRelease uses it to ignore
	 * non-repeatable keys while the finger is still down.
	 */
	private boolean mButtonDown = false;

	public boolean onTouchEvent(MotionEvent me) {
		// While a mini keyboard is up, touches are consumed here and never reach the superclass.
		if (mMiniKeyboardOnScreen)
			return true;

		int x = (int) me.getX();
		// Key bounds do not include the top padding set in initKeyboaredView, so y is shifted to
		// match them.
		int y = (int) me.getY() - getPaddingTop();
		int action = me.getAction();

		// Raw screen coordinates are kept so showKey can place the preview popup.
		mRawTouchY = (int) me.getRawY();
		mRawTouchX = (int) me.getRawX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mButtonDown = true;
			showKey(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			showKey(x, y);
			break;

		case MotionEvent.ACTION_UP:
			mButtonDown = false;
			mPreviewPopup.dismiss();

			// The key under the lift point becomes mLastIndex before super.onTouchEvent runs
			// below, so the listener's onRelease acts on the released key.
			int index = checkKeySelected(x, y);
			if (mLastIndex >= 0) {
				Keyboard.Key key = mKeys.get(mLastIndex);
				if (key instanceof CallaKeyboard.CallaKey)
					((CallaKeyboard.CallaKey) key).callaKeyReleased();
			}
			mLastIndex = index;

			// for shift key lock/unlock
			if (mLastIndex >= 0 && mShiftKey != null && mShiftIndex == mLastIndex) {
				mKeyboard.updateShiftLocked();
				CallaKeyboard.ShiftState state = mKeyboard.getShiftState();
				if (state == CallaKeyboard.ShiftState.SHIFT_OFF) {
					mShiftKey.on = false;
					setShifted(false);
				} else {
					mShiftKey.on = true;
					setShifted(true);
				}
			}

			// Resyncs with the keyboard on every release, because a letter release may have
			// cleared one-shot shift.
			setShifted(mKeyboard.isShifted());
			break;

		default:
			break;
		}

		// Superclass handling runs last so its listener callbacks see the state set above; the
		// event is always reported as consumed.
		super.onTouchEvent(me);
		return true;
	}

	protected boolean onLongPress(Keyboard.Key popupKey) {
		// Long press on this code sends showSettingMenu and sets mIsSetting, so the release that
		// follows does not also send readyToToggle.
		if (popupKey.codes[0] == ButtonCode.codeSwap) {
			mIsSetting = true;
			CallaMsgHandler.sendMsg(CallaMsgHandler.showSettingMenu);
			return false;
		}
		// Keys without a popup keyboard get no long-press action.
		if (popupKey.popupResId == 0) {
			return false;
		}
		// Clears the press state and the preview before the superclass opens the mini keyboard;
		// its result sets the flag that blocks onTouchEvent.
		mButtonDown = false;
		if (mLastIndex >= 0) {
			Keyboard.Key key = mKeys.get(mLastIndex);
			if (key instanceof CallaKeyboard.CallaKey)
				((CallaKeyboard.CallaKey) key).callaKeyReleased();
		}
		mLastIndex = -1;
		mPreviewPopup.dismiss();
		mMiniKeyboardOnScreen = super.onLongPress(popupKey);
		return mMiniKeyboardOnScreen;
	}

	/**
	 * A click from the mini keyboard stops onTouchEvent from blocking touches.
	 */
	public void onClick(View v) {
		mMiniKeyboardOnScreen = false;
		super.onClick(v);
	}

	public void closing() {
		mMiniKeyboardOnScreen = false;
		mLastIndex = -1;
		super.closing();
	}

	private void initKeyboaredView(Context context) {

		mPreviewPopup = new CallaPopup(context);
		// The framework preview is turned off because CallaPopup draws its own.
		setPreviewEnabled(false);
		setPadding(0, 5, 0, 0);
		setOnKeyboardActionListener(mKeyboardListener);

		CallaViewInfo.getWindowInfo(context);
	}

	private void showKey(int x, int y) {
		// When the finger moves to a different key, the previous key is released, the new one is
		// pressed and its preview is shown centered on it.
		int index = checkKeySelected(x, y);
		if (mLastIndex >= 0 && (mLastIndex != index)) {
			Keyboard.Key key = mKeys.get(mLastIndex);
			if (key instanceof CallaKeyboard.CallaKey)
				((CallaKeyboard.CallaKey) key).callaKeyReleased();
		}
		mLastIndex = index;

		if (mLastIndex >= 0) {
			mHandler.removeMessages(DISMISS_MSG);
			Keyboard.Key key = mKeys.get(mLastIndex);

			if (key instanceof CallaKeyboard.CallaKey) {
				((CallaKeyboard.CallaKey) key).callaKeyPressed();
			}

			// Screen position of the key's center, found by adding half the key width to the raw
			// touch and taking away the touch's offset inside the key. Example: key.x 100, width
			// 60, touch x 110 and raw x 110 give 110 + 30 - 10 = 130.
			int coordinate_x = mRawTouchX + (key.width >> 1) - (x - key.x);
			int coordinate_y = mRawTouchY + (key.height >> 1) - (y - key.y);
			if (key.label != null) {
				String label = key.label.toString();
				// Labels are shown in upper case whenever shift is on or locked.
				if (mShiftKey != null && mKeyboard.getShiftState() != CallaKeyboard.ShiftState.SHIFT_OFF)
					label = label.toUpperCase();

				mPreviewPopup.showPreview(null, label, coordinate_x, coordinate_y, true,
						key.popupResId != 0);
			} else if (key.iconPreview != null) {
				mPreviewPopup.showPreview(key.iconPreview, null, coordinate_x, coordinate_y, true,
						key.popupResId != 0);
			} else if (key.icon != null) {
				mPreviewPopup.showPreview(key.icon, null, coordinate_x, coordinate_y, true,
						key.popupResId != 0);
			}
		} else {
			// Off every key, dismissal is delayed. Landing on a key within DELAY milliseconds
			// cancels it through removeMessages above, so the preview does not flicker when
			// sliding between keys.
			mHandler.sendEmptyMessageDelayed(DISMISS_MSG, DELAY);
		}

		setShifted(mKeyboard.isShifted());

	}

	private int checkKeySelected(int x, int y) {
		Keyboard.Key key = null;
		// Linear scan in which the first key whose bounds contain the point wins; -1 if none does.
		for (int i = 0; i < mKeys.size(); i++) {
			key = mKeys.get(i);
			if (key.isInside(x, y))
				return i;
		}
		return -1;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mPreviewPopup != null)
				mPreviewPopup.dismiss();
		}
	};

	// ////////////////////////////////////////
	// implementations for mKeyboardListener
	// ////////////////////////////////////////
	int mRawTouchY;
	int mRawTouchX;

	private KeyboardView.OnKeyboardActionListener mKeyboardListener =
			new KeyboardView.OnKeyboardActionListener() {
		// Last edit code handled in onRelease; it is reset on each press.
		private int mBackCode = -1;

		public void onKey(int primaryCode, int[] keyCodes) {

		}

		public void onPress(int primaryCode) {
			mBackCode = -1;
			switch (primaryCode) {
			case ButtonCode.codeSpace:
			case ButtonCode.codeEnter:
			case ButtonCode.codeBackspace:
			case ButtonCode.codeDelete:
				// These keys get a pressed icon as well as a click sound; the other keys in this
				// switch only play the sound.
				mKeyboard.setPressedIcon(primaryCode);
				CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
				break;
			case ButtonCode.codeTab:
			case ButtonCode.codeSwap:
			case ButtonCode.codeHide:
				CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
				break;
			}
		}

		public void onRelease(int primaryCode) {
			String output = null;

			// Nothing is done if the touch ended off every key, unless the release comes from a
			// mini keyboard.
			if (mLastIndex < 0 && !mMiniKeyboardOnScreen)
				return;
			if (mButtonDown && !mKeys.get(mLastIndex).repeatable) {
				return;
			}

			// On the main keyboard the code comes from the key at mLastIndex, not from the
			// argument. From a mini keyboard the argument is used and the mini keyboard flag is
			// cleared.
			if (!mMiniKeyboardOnScreen)
				primaryCode = mKeys.get(mLastIndex).codes[0];
			else
				mMiniKeyboardOnScreen = false;

			CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);

			switch (primaryCode) {
			case ButtonCode.codeTab:
			case ButtonCode.codeSpace:
			case ButtonCode.codeEnter:
			case ButtonCode.codeBackspace:
			case ButtonCode.codeDelete:
				mKeyboard.setReleaseIcon(primaryCode);
				// Edit keys get their icon back and are sent as a delayed fake key event carrying
				// the code. Both branches below end the switch, one of them by way of the shift
				// case.
				CallaMsgHandler.sendMsgDelay(CallaMsgHandler.fakeKeyEvent,
						primaryCode, 0, null, 0);

				if (mBackCode == primaryCode)
					break;
				else
					mBackCode = primaryCode;
			case Keyboard.KEYCODE_SHIFT:
				break;
			case ButtonCode.codeNext:
				CallaMsgHandler.sendMsg(CallaMsgHandler.prepareScreenPredict);
				break;
			case ButtonCode.codeHide:
				CallaMsgHandler.sendMsg(CallaMsgHandler.hideWindow);
				break;
			case ButtonCode.codeSwap:
				// Skipped when the long press just before opened the settings menu.
				if (!mIsSetting)
					CallaMsgHandler
							.sendMsg(CallaMsgHandler.readyToToggle);
				mIsSetting = false;
				break;
			default:
				// With a shift key present, letters are upper-cased when shift is on or locked.
				// SHIFT_ON lasts for one letter and is then cleared, while SHIFT_LOCKED stays.
				if (mShiftKey != null && Character.isLetter(primaryCode)) {
					if (mKeyboard.getShiftState() != CallaKeyboard.ShiftState.SHIFT_OFF) {
						primaryCode = Character.toUpperCase(primaryCode);
						if (mKeyboard.getShiftState() == CallaKeyboard.ShiftState.SHIFT_ON) {
							setShifted(false);
							mKeyboard.updateShiftIcon();
						}
					}

					// get string
					try {
						// Split into high and low bytes, big-endian. Example: 'A' 0x41 gives {0x00,
						// 0x41}, which decodes to "A".
						mCode[0] = (byte) ((primaryCode & 0xFF00) >> 8);
						mCode[1] = (byte) (primaryCode & 0x00FF);
						// "utf-16" with no byte-order mark decodes as big-endian; any failure
						// leaves output null, so nothing is committed.
						output = new String(mCode, "utf-16");
					} catch (Exception ex) {
						output = null;
					}

				} else if (mShiftKey != null && primaryCode == Keyboard.KEYCODE_SHIFT) {
					// nothing to output for the shift code
				} else {
					// get string
					if (primaryCode != Keyboard.KEYCODE_SHIFT) {
						// Without a shift key, any code other than shift is encoded as given, with
						// no change of case.
						try {
							mCode[0] = (byte) ((primaryCode & 0xFF00) >> 8);
							mCode[1] = (byte) (primaryCode & 0x00FF);
							output = new String(mCode, "utf-16");
						} catch (Exception ex) {
							output = null;
						}
					}

				}
				if (output != null) {

					// playSound is sent before commitWord carrying the text.
					CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
					CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, output);
				}
				break;
			}
		}

		public void onText(CharSequence text) {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeDown() {
		}

		public void swipeUp() {
		}
	};

}
