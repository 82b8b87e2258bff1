/*
 * Shows animated demos of the built-in gestures. Each of nine buttons picks a StrokeType, sets the
 * dialog title, loads that type's stored stroke and starts replaying its points into a Path that
 * GestureView draws inside a dialog. The replay is driven by mHandler: each drawing message adds
 * one point and posts the next after 5 ms. At the end marker it posts an end message 200 ms later,
 * which clears the path and hides the dialog. The animation state lives in static fields that the
 * click listener and the handler share.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.data.StrokeData;
import com.android.inputmethod.pinyin.handwriting.data.StrokeData.StrokeType;
import com.android.inputmethod.pinyin.R;

public class GestureShower extends Activity
{
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.GestureShower";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_shower);

		mStrokeDialog = new Dialog(this);
		Window win = mStrokeDialog.getWindow();
		Display dsp = win.getWindowManager().getDefaultDisplay();
		int width = dsp.getWidth();
		int height = dsp.getHeight();
		// Keeps the dialog roughly square: on a 480x800 portrait display size is 480, so the
		// window spans the full width and is 500 pixels tall; in landscape it is as wide as the
		// display height and fills the height.
		int size = Math.min(width, height);

		mViewer = new GestureView(this);
		RelativeLayout layout = new RelativeLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.FILL_PARENT);
		layout.addView(mViewer, params);
		mStrokeDialog.setContentView(layout, params);

		if (width < height)
		{
			win.setLayout(LayoutParams.FILL_PARENT, size + 20);
		}
		else
		{
			win.setLayout(size, LayoutParams.FILL_PARENT);
		}

		mPath = new Path();
	}

	@Override
	protected void onResume()
	{
		setInterface();
		super.onResume();
	}

	private void setInterface()
	{
		if (null != CallaData.getSettingsTitleValue())
		{
			if (CallaData.entryTitleValues.containsKey(CallaData.tagArray[13]))
			{
				setTitle(CallaData.entryTitleValues
				    .getAsString(CallaData.tagArray[13]));
			}
		}
		if (null == CallaData.getGestureTitleValue())
		{
			Log.e(TAG, "Not find any gesture title information.");
		}

		TextView baseTitle = (TextView) findViewById(R.id.BaseTitle);
		TextView extendTitle = (TextView) findViewById(R.id.ExtendTitle);

		if (null != CallaData.gestureTitleValues)
		{
			if (CallaData.gestureTitleValues.containsKey(mTitles[0]))
			{
				baseTitle
				    .setText(CallaData.gestureTitleValues.getAsString(mTitles[0]));
			}
			if (CallaData.gestureTitleValues.containsKey(mTitles[1]))
			{
				extendTitle
				    .setText(CallaData.gestureTitleValues.getAsString(mTitles[1]));
			}
		}

		// Buttons are in the same order as mTitles from index 2, so button[i] takes its text from
		// mTitles[i + 2].
		Button[] button =
		{
		    (Button) findViewById(R.id.ButtonSpace),
		    (Button) findViewById(R.id.ButtonTab),
		    (Button) findViewById(R.id.ButtonBackspace),
		    (Button) findViewById(R.id.ButtonEnter),
		    (Button) findViewById(R.id.ButtonCopy),
		    (Button) findViewById(R.id.ButtonPaste),
		    (Button) findViewById(R.id.ButtonCut),
		    (Button) findViewById(R.id.ButtonUndo),
		    (Button) findViewById(R.id.ButtonSelectAll)
		};

		for (int i = 0; i < button.length; i++)
		{
			if (null != CallaData.gestureTitleValues
			        && CallaData.gestureTitleValues.containsKey(mTitles[i + 2]))
			{
				button[i].setText(CallaData.gestureTitleValues
				    .getAsString(mTitles[i + 2]));
			}
			button[i].setOnClickListener(mButtonListener);
		}
	}

	private OnClickListener mButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			StrokeData.StrokeType strokeID;
			if (R.id.ButtonSpace == v.getId())
			{
				strokeID = StrokeType.SPACE;
			}
			else if (R.id.ButtonTab == v.getId())
			{
				strokeID = StrokeType.TAB;
			}
			else if (R.id.ButtonBackspace == v.getId())
			{
				strokeID = StrokeType.BACKSPACE;
			}
			else if (R.id.ButtonEnter == v.getId())
			{
				strokeID = StrokeType.ENTER;
			}
			else if (R.id.ButtonCopy == v.getId())
			{
				strokeID = StrokeType.COPY;
			}
			else if (R.id.ButtonPaste == v.getId())
			{
				strokeID = StrokeType.PASTE;
			}
			else if (R.id.ButtonCut == v.getId())
			{
				strokeID = StrokeType.CUT;
			}
			else if (R.id.ButtonUndo == v.getId())
			{
				strokeID = StrokeType.UNDO;
			}
			else if (R.id.ButtonSelectAll == v.getId())
			{
				strokeID = StrokeType.SELECTALL;
			}
			else
			{
				return;
			}

			if (null != CallaData.gestureTitleValues)
			{
				// The title lookup relies on the ordinal of each StrokeType lining up with mTitles
				// starting at "space", which is index 2.
				mStrokeDialog.setTitle(CallaData.gestureTitleValues
				    .getAsString(mTitles[strokeID.ordinal() + 2]));
			}

			mStrokeDialog.show();
			// Restart the animation from the first point and clear any earlier drawing. The end of
			// an earlier animation may still be pending.
			mHandler.removeMessages(mMsgEnd);
			mIndex = 0;
			if (mPath != null)
			{
				mPath.reset();
			}
			// The stroke is read as x,y pairs of shorts, where -1 marks a pen lift and a (-1, -1)
			// pair marks the end.
			mStrokeData = StrokeData.getPrestoredStroke(strokeID);
			mHandler.sendMessage(mHandler.obtainMessage(mMsgDrawing));
		}

	};

	private class GestureView extends View
	{
		public GestureView(Context context)
		{
			super(context);
			setBackgroundResource(R.drawable.paper);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(false);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setColor(mPenColor);
			mPaint.setStrokeWidth(mPenWidth);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (canvas == null)
			{
				return;
			}

			canvas.drawPath(mPath, mPaint);
		}

		private Paint mPaint = null;
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case mMsgDrawing:
				{
					// Without stroke data there is nothing to animate, so the dialog is closed at
					// once.
					if (mStrokeData == null)
					{
						mStrokeDialog.hide();
						break;
					}

					if (mIndex == 0)
					{
						// Drop any drawing messages still in the queue.
						mHandler.removeMessages(mMsgDrawing);

						// The view size is read on the first point, after the dialog has been
						// shown, and passed with the stroke to calculateStrokeDiff; the two
						// offsets it returns are added to every point.
						mViewerWidth = mViewer.getWidth();
						mViewerHeight = mViewer.getHeight();

						int[] temp = CallaData.calculateStrokeDiff(mStrokeData,
						        mViewerWidth, mViewerHeight);
						mStrokeDiffX = temp[0];
						mStrokeDiffY = temp[1];
					}

					if (mPath == null)
					{
						mPath = new Path();
					}
					// The loop depends on each stroke array ending with this pair, since the index
					// otherwise keeps advancing; the finished drawing stays visible for 200 ms
					// before the end message clears it.
					if (mStrokeData[mIndex] == -1 && mStrokeData[mIndex + 1] == -1)
					{
						mHandler.sendMessageDelayed(mHandler
						    .obtainMessage(mMsgEnd), 200);
						break;
					}
					// A point starts a new stroke when it is the first one or the previous x is
					// -1; the pen moves there without drawing.
					if (mIndex == 0 || mStrokeData[mIndex - 2] == -1)
					{
						mX = mStrokeData[mIndex] + mStrokeDiffX;
						mY = mStrokeData[mIndex + 1] + mStrokeDiffY;
						mPath.moveTo(mX, mY);
					}
					else
					{
						// A separator pair with x = -1 draws nothing and only advances the index.
						// Otherwise a quadratic segment uses the previous point as its control
						// point and ends at the midpoint to the new point, which smooths corners:
						// previous (10, 20) and new offset point (30, 40) give a curve to (20,
						// 30), and (30, 40) becomes the next control point.
						if (mStrokeData[mIndex] != -1)
						{
							mPath.quadTo(mX, mY,
							        (mX + mStrokeData[mIndex] + mStrokeDiffX) / 2,
							        (mY + mStrokeData[mIndex + 1] + mStrokeDiffY) / 2);

							mX = mStrokeData[mIndex] + mStrokeDiffX;
							mY = mStrokeData[mIndex + 1] + mStrokeDiffY;
						}
					}

					mIndex += 2;

					// Triggers onDraw, which redraws the whole path built so far.
					mViewer.invalidate();
					mHandler.sendMessageDelayed(mHandler
					    .obtainMessage(mMsgDrawing), 5);
					break;
				}

				case mMsgEnd:
				{
					mPath.reset();
					// Reset animation index.
					mIndex = 0;
					mStrokeDialog.hide();
					break;
				}

				default:
					break;
			}
		}
	};

	/**
	 * Static animation state shared by the click listener and the handler: the dialog, its view,
	 * the stroke being replayed, the current index, the last point and the offsets from
	 * calculateStrokeDiff.
	 */
	private static Dialog mStrokeDialog;
	private static GestureView mViewer;
	private Path mPath = null;
	private static short[] mStrokeData;
	private static int mIndex = 0;
	private static float mX = 0;
	private static float mY = 0;
	private static int mStrokeDiffX = 0;
	private static int mStrokeDiffY = 0;
	private static int mViewerWidth = -1;
	private static int mViewerHeight = -1;

	/**
	 * Pen settings used by GestureView, plus the two message codes that mHandler switches on.
	 */
	private final static int mPenWidth = 5;
	private final static int mPenColor = Color.BLACK;
	private final static int mMsgDrawing = 1;
	private final static int mMsgEnd = 2;
	private static final String[] mTitles =
	{
	    "base_gesture", "extend_gesture", "space", "tab", "backspace", "enter",
	    "copy", "paste", "cut", "undo", "select_all"
	};
}
