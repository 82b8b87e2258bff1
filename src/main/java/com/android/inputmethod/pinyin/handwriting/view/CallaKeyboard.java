/*
 * Keyboard layout that builds each of its keys as a CallaKey and remembers the shift, enter,
 * space, backspace and hide keys by code. It drives a three-state shift (off, on, locked) with
 * matching icons. The shift state is a static field, so it carries over between keyboard
 * instances, and every CallaKey reads it when choosing its drawable state. setShiftState,
 * updateShiftLocked and setShifted all change that state, and isShifted reports any state other
 * than off. setPressedIcon and setReleaseIcon swap the pressed and normal icons of the four
 * function keys.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.android.inputmethod.pinyin.R;
import com.android.inputmethod.pinyin.handwriting.data.ButtonCode;

public class CallaKeyboard extends Keyboard {
  public static enum ShiftState {
    SHIFT_OFF,
    SHIFT_ON,
    SHIFT_LOCKED;
  }

  private static ShiftState mShiftState = ShiftState.SHIFT_OFF;
  private Key mShiftKey; 
  private Key mEnterKey;
  private Key mBackspaceKey;
  private Key mHideKey;
  private Key mSpaceKey;
  private Context mContext;

  public CallaKeyboard(Context context, int xmlLayoutResId) {
    this(context, xmlLayoutResId, 0);
  }

  public CallaKeyboard(Context context, int xmlLayoutResId, int modeId) {
    super(context, xmlLayoutResId, modeId);
    mContext = context;
  }

  public CallaKeyboard(Context context, int layoutTemplateResId, 
      CharSequence characters, int columns, int horizontalPadding) {
    super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    mContext = context;

  }
  
  @Override
  protected Key createKeyFromXml(Resources res, Row parent, int x, int y, 
      XmlResourceParser parser) {
    // Special keys are recognised by their first code. If a layout has several keys with the same
    // code, the last one parsed is kept.
    Key key = new CallaKey(res, parent, x, y, parser);
    if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
      mShiftKey = key;
    } else if (key.codes[0] == ButtonCode.codeEnter) {
      mEnterKey = key;
    } else if (key.codes[0] == ButtonCode.codeSpace) {
      mSpaceKey = key;
    } else if (key.codes[0] == ButtonCode.codeBackspace) {
      mBackspaceKey = key;
    } else if (key.codes[0] == ButtonCode.codeHide) {
      mHideKey = key;
    }
    return key;
  }

  public void setShiftState(ShiftState state) {
    // Setting the current state again changes nothing, so the icons are not reloaded.
    if (mShiftState == state) {
      return;
    }

    mShiftState = state;
    // This branch and the ones below use mShiftKey directly, so the layout must contain a shift
    // key.
    if (mShiftState == ShiftState.SHIFT_ON) {
      mShiftKey.on = true;
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.caps);
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.caps_pop);
    } else if (mShiftState == ShiftState.SHIFT_LOCKED) {
      mShiftKey.on = true;
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.caps);
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.caps_pop);
    } else {
      mShiftKey.on = false;
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.shift);
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.shift_pop);
    }

    // The preview drawable has just been loaded, so it is given its intrinsic size as bounds.
    mShiftKey.iconPreview.setBounds(0, 0, 
        mShiftKey.iconPreview.getIntrinsicWidth(), 
        mShiftKey.iconPreview.getIntrinsicHeight());

    // setShifted(true) keeps ON or LOCKED as set above, because it only promotes OFF to ON;
    // setShifted(false) confirms OFF.
    setShifted(mShiftKey.on);
  }

  /**
   * Cycles the shift state on each call: OFF to ON, ON to LOCKED, and LOCKED back to OFF. Three
   * calls starting from OFF therefore end at OFF again.
   */
  public void updateShiftLocked() {
    if (mShiftKey == null) {
      return;
    }
    
    if (mShiftState == ShiftState.SHIFT_OFF) {
        mShiftKey.on = true;
        mShiftKey.icon = mContext.getResources().getDrawable(
            R.drawable.caps); 
        mShiftKey.iconPreview = mContext.getResources().getDrawable(
            R.drawable.caps_pop);
        mShiftState = ShiftState.SHIFT_ON;
    }
    else if (mShiftState == ShiftState.SHIFT_ON) {
        mShiftKey.on = true;
        mShiftKey.icon = mContext.getResources().getDrawable(
            R.drawable.caps); 
        mShiftKey.iconPreview = mContext.getResources().getDrawable(
            R.drawable.caps_pop);
        mShiftState = ShiftState.SHIFT_LOCKED;
    }
    else {
        mShiftKey.on = false;
        mShiftKey.icon = mContext.getResources().getDrawable(
            R.drawable.shift);
        mShiftKey.iconPreview = mContext.getResources().getDrawable(
            R.drawable.shift_pop);
        mShiftState = ShiftState.SHIFT_OFF;
    }
    
    mShiftKey.iconPreview.setBounds(0, 0, 
        mShiftKey.iconPreview.getIntrinsicWidth(), 
        mShiftKey.iconPreview.getIntrinsicHeight());

    setShifted(mShiftKey.on);
  }
  
  /**
   * Reloads only the icons for the current state; the on flag, the state and the preview bounds
   * are left as they are.
   */
  public void updateShiftIcon() {
    if (mShiftKey == null) {
      return;
    }
    
    if (mShiftState == ShiftState.SHIFT_ON) {
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.caps); 
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.caps_pop);
    }
    else if (mShiftState == ShiftState.SHIFT_LOCKED) {
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.caps); 
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.caps_pop);
    }
    else {
      mShiftKey.icon = mContext.getResources().getDrawable(
          R.drawable.shift);
      mShiftKey.iconPreview = mContext.getResources().getDrawable(
          R.drawable.shift_pop);
    }
  }

  public ShiftState getShiftState() {
    return mShiftState;
  }

  @Override
  public boolean setShifted(boolean shiftState) {
    if (mShiftKey != null) {
      if (!shiftState) {
        mShiftState = ShiftState.SHIFT_OFF;
        mShiftKey.on = false;
      } else {
        mShiftKey.on = true;
        if (mShiftState == ShiftState.SHIFT_OFF) {
          mShiftState = ShiftState.SHIFT_ON;
        }
      }
    } else {
      super.setShifted(shiftState);
    }
    
    return true;
  }

  @Override
  public boolean isShifted() {
    if (mShiftKey != null) {
      return mShiftState != ShiftState.SHIFT_OFF;
    } else {
      return super.isShifted();
    }
  }

  /**
   * Codes other than the four function keys are ignored, and each handled key must exist in the
   * layout.
   */
  public void setPressedIcon(int primaryCode) {
    switch (primaryCode) {
    case ButtonCode.codeBackspace:
      mBackspaceKey.icon = mContext.getResources().getDrawable(
          R.drawable.backspace_pressed);
      break;
    case ButtonCode.codeEnter:
      mEnterKey.icon = mContext.getResources().getDrawable(
          R.drawable.enter_pressed);
      break;
    case ButtonCode.codeSpace:
      mSpaceKey.icon = mContext.getResources().getDrawable(
          R.drawable.space_pressed);
      break;
    case ButtonCode.codeHide:
      mHideKey.icon = mContext.getResources().getDrawable(
          R.drawable.hide_pressed);
      break;
    default:
      break;
    }
  }

  public void setReleaseIcon(int primaryCode) {
    switch (primaryCode) {
    case ButtonCode.codeBackspace:
      mBackspaceKey.icon = mContext.getResources().getDrawable(
          R.drawable.backspace);
      break;
    case ButtonCode.codeEnter:
      mEnterKey.icon = mContext.getResources().getDrawable(
          R.drawable.enter);
      break;
    case ButtonCode.codeSpace:
      mSpaceKey.icon = mContext.getResources().getDrawable(
          R.drawable.space);
      break;
    case ButtonCode.codeHide:
      mHideKey.icon = mContext.getResources().getDrawable(
          R.drawable.hide);
      break;
    default:
      break;
    }
  }

  static class CallaKey extends Key {
    private static final int[] KEY_STATE_NORMAL = {
    };

    private static final int[] KEY_STATE_FUNC = {
      android.R.attr.state_single
    };

    private static final int[] KEY_STATE_PRESSED = {
      android.R.attr.state_pressed
    };

    public CallaKey(Resources res, Keyboard.Row parent, int x, int y,
        XmlResourceParser parser) {
      super(res, parent, x, y, parser);
      // Every key takes CallaViewInfo.buttonHeight whatever its XML height, and the row default is
      // set to match.
      height = CallaViewInfo.buttonHeight;
      parent.defaultHeight = height;
      // The next key is sized from CallaViewInfo.buttonWidth and made square at the smaller side:
      // with buttonHeight 80 and buttonWidth 60 it becomes 60 by 60.
      if (codes[0] == ButtonCode.codeNext) {
        width = CallaViewInfo.buttonWidth;
        parent.defaultWidth = width;
        height = Math.min(CallaViewInfo.buttonHeight, CallaViewInfo.buttonWidth);
        parent.defaultHeight = height;
      }
    }

    /**
     * Left empty so that touches do not toggle pressed through the base callbacks. The flag
     * changes only through callaKeyPressed and callaKeyReleased.
     */
    @Override
    public void onPressed() {
    }

    @Override
    public void onReleased(boolean inside) {
    }

    public void callaKeyPressed() {
      pressed = true;
    }

    public void callaKeyReleased() {
      pressed = false;
    }

    @Override
    public int[] getCurrentDrawableState() {
      int[] states = new int[0];
      // Function keys use the function state.
      switch (codes[0]) {
        case ButtonCode.codeSpace:
        case ButtonCode.codeEnter:
        case ButtonCode.codeBackspace:
        case ButtonCode.code123:
        case ButtonCode.codeABC:
        case ButtonCode.codeExt:
        case ButtonCode.codeWriting:
        case ButtonCode.codeCalla:
        case ButtonCode.codeDelete:
        case ButtonCode.codeSwap:
        case ButtonCode.codeHide:
          states = KEY_STATE_FUNC;
          break;
  
        default:
          states = KEY_STATE_NORMAL;
          break;
      }

      // Modifier keys appear pressed while shift is locked or while they are held, and otherwise
      // use the function state. Other keys appear pressed only while held.
      if (modifier) {
        if (CallaKeyboard.mShiftState == ShiftState.SHIFT_LOCKED) {
          states = KEY_STATE_PRESSED;
        }
        else if (pressed) {
          states = KEY_STATE_PRESSED;
        }
        else {
          states = KEY_STATE_FUNC;
        }
      } else if (pressed) {
        states = KEY_STATE_PRESSED;
      }

      // The same state is pushed onto the icon so that the icon drawable matches the key.
      if (icon != null) {
        icon.setState(states);
      }

      return states;
    }

    @Override
    public boolean isInside(int x, int y) {
      // The hit area moves down by a tenth of the key height for bottom-row, shift and delete
      // keys. For an 80-pixel key, a touch up to 8 pixels below the key maps inside it, and one in
      // its top 8 pixels maps above it.
      if ((edgeFlags & EDGE_BOTTOM) != 0 || codes[0] == KEYCODE_SHIFT 
        || codes[0] == KEYCODE_DELETE){
        y -= height / 10;
      }

      // The shift key's hit area moves left by a sixth of its width and the delete key's moves
      // right by the same share, which is 10 pixels for a 60-pixel-wide key.
      if (codes[0] == KEYCODE_SHIFT) {
        x += width / 6;
      }

      if (codes[0] == KEYCODE_DELETE) {
        x -= width / 6;
      }
      
      return super.isInside(x, y);
    }
  }
}
