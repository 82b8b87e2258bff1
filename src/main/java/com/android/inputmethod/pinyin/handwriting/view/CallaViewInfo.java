package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.gardanex.inputmethod.calla.HWColorPaint;

/**
 * Window figures shared by the views. getWindowInfo reads them again from the context, so the
 * panel follows the current size and orientation.
 */
public class CallaViewInfo {
	public static int width = 0;
	public static int height = 0;
	// 0 in portrait, 1 in landscape.
	public static int orientation = 0;
	public static int buttonWidth = 0;
	public static int buttonHeight = 0;
	public static int textSize = 0;
	public static int wordHeight = 0;
	public static int fullScreenStrokeBottom = 0;

	private static final int BACKGROUND_COLOR = 0x3a3d3e;

	/**
	 * The panel is four rows of buttonHeight: a third of a portrait screen, two fifths of a
	 * landscape one. A cell is a fifth of the width in portrait and a sixth in landscape.
	 */
	public static void getWindowInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Configuration config = context.getResources().getConfiguration();
		width = dm.widthPixels;
		height = dm.heightPixels;
		orientation = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
		if (orientation == 0) {
			buttonWidth = width / 5;
			buttonHeight = height / 12;
		} else {
			buttonWidth = width / 6;
			buttonHeight = height / 10;
		}
		textSize = buttonHeight * 3 / 5;
		wordHeight = buttonHeight;
		fullScreenStrokeBottom = height - buttonHeight * 4;
	}

	public static Paint createBackgroundPaint(int alpha) {
		Paint paint = new Paint();
		paint.setColor(BACKGROUND_COLOR);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	private static int getSavedInt(int index) {
		try {
			return CallaData.settingsValues.getAsInteger(CallaData.databaseContents[index]);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Type 1 fills a strip with the color at index order, type -1 draws a line of the width at
	 * index order; the other pen settings are the saved ones.
	 */
	public static Drawable drawSample(Context context, int type, int order) {
		getWindowInfo(context);
		int sampleWidth = Math.max(width >> 1, 2);
		int sampleHeight = Math.max(buttonHeight, 2);
		Bitmap bitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		HWColorPaint paint = new HWColorPaint();
		if (type == 1) {
			paint.init(getSavedInt(5), getSavedInt(6), order, getSavedInt(8));
			paint.drawRectF(new RectF(0, 0, sampleWidth, sampleHeight), canvas);
		} else {
			paint.init(getSavedInt(5), order, getSavedInt(7), getSavedInt(8));
			paint.prepare();
			paint.drawLine(10, sampleHeight >> 1, sampleWidth - 10, sampleHeight >> 1, canvas);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
