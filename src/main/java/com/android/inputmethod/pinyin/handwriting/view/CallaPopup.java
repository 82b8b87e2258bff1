/*
 * Shows a key preview in a PopupWindow whose content is a TextView holding either an icon or text.
 * The window is sized from that content and placed relative to the shared anchor view
 * CallaData.ImeDataInfo.popupAnchor. showPreview keeps its last drawable, text and position in
 * mSavedData and returns early when a call repeats them. dismiss clears the saved drawable and
 * text so the next showPreview draws again. Width, height, button size and orientation come from
 * CallaViewInfo, which showPreview refreshes on every call.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.R;

public class CallaPopup {

   private final static String TAG = "com.android.inputmethod.pinyin.handwriting.view.CallaPopup";
   /**
    * Background drawable states that showPreview uses to mark keys that have a long-press popup.
    */
   private static final int[] LONG_PRESSABLE_STATE = { android.R.attr.state_long_pressable };
   private static final int[] EMPTY_STATE = {};

   /**
    * The last arguments passed to showPreview, compared so that identical repeat calls can be
    * skipped.
    */
   private class PopupData {
      public Drawable drawable;
      public int x;
      public int y;
      public String text;
   }

   public CallaPopup(Context context) {
      
      mContext = context;
      mPreviewWindow = new PopupWindow(context);
      mPreviewTextView = new TextView(context);
      mPreviewTextView.setLayoutParams(new ViewGroup.LayoutParams(
                           ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT));
      mPreviewTextView.setTextColor(Color.WHITE);
      mPreviewTextView.setGravity(Gravity.CENTER);
      mPreviewTextView.setTypeface(Typeface.DEFAULT_BOLD);
      mPreviewTextView.setBackgroundResource(R.drawable.keyboard_key_feedback);
      mPreviewTextView.getBackground().setAlpha(240);
      mMeasurePaint = new Paint();
      mPreviewWindow.setContentView(mPreviewTextView);
      mPreviewWindow.setBackgroundDrawable(null);
      mSavedData = new PopupData();
   }
   
   private PopupWindow mPreviewWindow = null;
   private TextView mPreviewTextView = null;
   /**
    * Minimum popup width and fixed popup height in pixels; the text padding is scaled against
    * them.
    */
   private static final int PREVIEW_WIDTH = 148;
   private static final int PREVIEW_HEIGHT = 210;
   private static final int TEXT_SIZE = 70;

   private Context mContext = null;
   private PopupData mSavedData;
   private Paint mMeasurePaint;
   /**
    * Characters per preview row: index 0 when CallaViewInfo.orientation is 0, index 1 otherwise.
    */
   private static final int[] MAX_TEXT_NUM = {6, 10};

   public void showPreview(Drawable drawable, String text, int x, int y, boolean isKeyboard, boolean isLongPressState) {
      if (mContext == null)
         return;

      CallaViewInfo.getWindowInfo(mContext);

      // don't do anything if no change
      if (( (mSavedData.drawable == null && drawable == null) ||  ( mSavedData.drawable != null && mSavedData.drawable.equals(drawable)) ) &&
       ( mSavedData.x == x ) && (mSavedData.y == y) && 
          ( (mSavedData.text == null && text == null) || ( mSavedData.text != null && mSavedData.text.equals(text))))  
         return;
      
      // save current data 
      mSavedData.drawable = drawable;
      // The arguments are saved before the anchor check. A call made while the anchor is hidden is
      // therefore also skipped when repeated with the same arguments, until dismiss or a change.
      mSavedData.text = text;
      mSavedData.x = x;
      mSavedData.y = y;

      if (CallaData.ImeDataInfo.popupAnchor == null || !CallaData.ImeDataInfo.popupAnchor.isShown())
         return;

      int width = -1;
      int height = -1;

      if (drawable != null) {
         int intrinsicW = drawable.getIntrinsicWidth();
         int intrinsicH = drawable.getIntrinsicHeight();
         // An icon preview is the icon's intrinsic size plus one button height in each direction;
         // the top padding centers the icon within 130 pixels.
         width = intrinsicW + CallaViewInfo.buttonHeight;
         height = intrinsicH + CallaViewInfo.buttonHeight;
         drawable.setBounds(0,0, intrinsicW, intrinsicH);
         mPreviewTextView.setCompoundDrawables(null, drawable, null, null); 
         mPreviewTextView.setText(null);
         mPreviewTextView.setPadding(0, (130 - intrinsicH) / 2, 0, 0);
      } else {
         if (text == null)
            return;

         final int MAX_MULTIPLY = (CallaViewInfo.orientation == 0 ? MAX_TEXT_NUM[0] : MAX_TEXT_NUM[1]);
         int size = TEXT_SIZE;
         final int length = text.length();

         // A single character gets the full 70 px size and a bottom padding of 80; longer text
         // uses 70 * 2 / 3 = 46 px.
         if (length == 1) { 
            size = TEXT_SIZE;
            mPreviewTextView.setPadding(0, 0, 0, 80);
         } else {
            size = (TEXT_SIZE * 2 / 3);
         }

         mPreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
         
         mMeasurePaint.setTextSize(size);

         mPreviewTextView.setCompoundDrawables(null, null, null, null); 
         mPreviewTextView.setText(text);

         int width_value = (int)mMeasurePaint.measureText(text);
         // Rows needed. With 6 per row, 8 characters give 8 / 6 + 1 = 2 rows, and the popup takes
         // CallaViewInfo.width. A single row is the measured width plus one button width, capped
         // at CallaViewInfo.width.
         int height_multiply = (length / MAX_MULTIPLY) + 1;

         if (height_multiply == 1) {
            width_value = width_value + CallaViewInfo.buttonWidth;
         }

         if (height_multiply == 1) {
            if (width_value > CallaViewInfo.width)
               width = CallaViewInfo.width;      
            else
               width = width_value;
         } else {
            width = CallaViewInfo.width;
         }
         // This height only feeds padding_y below, because PREVIEW_HEIGHT replaces it before the
         // window is sized. Example: 3 characters at 46 px give 1 * 46 * 210 / 86 = 112, so
         // padding_y stays 87 * 210 / 210 = 87.
         height = height_multiply * size * PREVIEW_HEIGHT / 86;
         if (length > 1) {
            int padding_x = 28; 
            int padding_y = 87;
            // Padding grows in proportion once the popup is wider or taller than the minimum; a
            // width of 296 doubles padding_x to 56.
            padding_x = (padding_x * (width > PREVIEW_WIDTH? width : PREVIEW_WIDTH)) / PREVIEW_WIDTH;
            padding_y = (padding_y * (height > PREVIEW_HEIGHT? height : PREVIEW_HEIGHT)) / PREVIEW_HEIGHT;
            mPreviewTextView.setPadding(padding_x, 0, padding_x, padding_y);
         }
      }

      mPreviewTextView.getBackground()
                           .setState(isLongPressState ? LONG_PRESSABLE_STATE : EMPTY_STATE);
      width = (width > PREVIEW_WIDTH ? width : PREVIEW_WIDTH);
      height = PREVIEW_HEIGHT;
      mPreviewWindow.setWidth(width);
      mPreviewWindow.setHeight(height);


      // Centers the popup on x and clamps it within CallaViewInfo.width. For example, x 50 with
      // width 148 becomes -24 and is clamped to 0.
      x -= (width >> 1);
      if (x < 0) x = 0;
      if (x > CallaViewInfo.width - width) x = CallaViewInfo.width - width;

      // Vertical placement depends on the anchor. A PredictionScreen anchor gets half of y minus
      // the popup height plus a button height; any other anchor gets an offset that depends on
      // orientation.
      if (!(CallaData.ImeDataInfo.popupAnchor instanceof PredictionScreen)) {      
      if(CallaViewInfo.orientation !=0){
         y = (y-CallaViewInfo.buttonHeight*4);
      } else {
         y -= CallaViewInfo.height;
         y += (CallaData.ImeDataInfo.popupAnchor.getHeight() - CallaViewInfo.buttonHeight);
      }
      }else{
         y = y-height + CallaViewInfo.buttonHeight;
         y = y >> 1;   
      }
      
      // An open popup is moved and resized in place; otherwise it is shown relative to the anchor.
      if (mPreviewWindow.isShowing()){
         mPreviewWindow.update(x, y, width, height, true);
      }
      else
         mPreviewWindow.showAtLocation(CallaData.ImeDataInfo.popupAnchor,
                     Gravity.NO_GRAVITY, x, y);
   }

   public void dismiss() {

      // Clearing the saved drawable and text makes the next showPreview redraw, even at the same
      // position.
      mSavedData.drawable = null;
      mSavedData.text = null;
      
      if (mPreviewWindow != null)
         mPreviewWindow.dismiss();
   }
}
