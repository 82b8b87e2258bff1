/*
 * Turns touches into handwriting strokes and starts recognition after a pause. Each touch point
 * goes to Recognition, and mColorPaint draws it onto the inherited offscreen canvas mCanvas, whose
 * bitmap onDraw paints over a background that depends on the mode. Pen-up schedules handler
 * message 1 after mDelayTime, and a new pen-down within that time cancels it, so several strokes
 * build one character. When message 1 runs it ends the writing state, clears the view and calls
 * Recognition.recognition(). initPen loads the pen and the delay from CallaData.settingsValues.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * @description 绘制轮廓及书写汉字
 */
public class StrokeView extends BaseStrokeView {
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.view.StrokeView";
	private static final String[] GRID_TEXT = { "abc", "123" };

	// 画笔对象
	private Paint mLinePaint = null;
	private Paint mTextPaint = null;
	private Paint mFramePaint = null;
	private Paint mBackgroundRectPaint = null;
	private Paint mBackgroundPaint = null;

	/**
	 * Created only when the mode is not 0 and stays null in mode 0, so any code that uses it must
	 * check mStrokeMode first.
	 */
	public RectF mBackgroundRect = null;

	// 画笔宽度，背景网格间距
	private static final int mGridLineWidth = 5;
	private static final int mGridPad = 20;
	private static final int mTextSize = 18;

	private Bitmap mStrokeViewBitMap;

	// 延时时间
	private int mDelayTime = 500;

	// 显示模式，0 为普通模式
	private int mStrokeMode = -1;

	private static final int mRoundRadius = 10;

	private static final int mHorizontalGap = 1;

	/**
	 * Static and reused by every touch_move call, so all instances share this one rectangle.
	 */
	private static Rect mDirtyRect = new Rect();

	// 可见区域底边距屏幕底部偏移
	private static int mTopDiff = 0;

	// 书写区域底部额外偏移
	public int strokeBottomDiff;

	// 书写区域底部间隙
	public static int strokeBottomGap = 5;

	private int rectColor = 0xffb2b2b2;
	private int backgroundColor = 0xff3a3d3e;

	/**
	 * Last point of the current stroke, which becomes the start of the next line segment.
	 */
	private float mX, mY;

	/**
	 * Mode 0 builds the grid, frame and text paints; other modes take their size from
	 * CallaViewInfo and build the background paints. The paints of the other branch stay null, so
	 * onDraw and reSize must branch on mStrokeMode the same way.
	 */
	public StrokeView(Context context, int mode) {
		super(context);
		mStrokeMode = mode;
		if (mode == 0) {
			mLinePaint = new Paint();
			mLinePaint.setStrokeCap(Paint.Cap.ROUND);
			mLinePaint.setStrokeWidth(mGridLineWidth);
			mLinePaint.setColor(0xffcccccc);
			mLinePaint.setAntiAlias(true);

			mFramePaint = new Paint();
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2);
			mFramePaint.setColor(rectColor);

			mTextPaint = new Paint();
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(mTextSize);
			mTextPaint.setColor(0xffffffff);
		}
		else {
			mWidth = CallaViewInfo.width;
			mHeight = CallaViewInfo.height;
			mBackgroundPaint = CallaViewInfo.createBackgroundPaint(100);
			mBackgroundRectPaint = new Paint();
			mBackgroundRectPaint.setStyle(Paint.Style.STROKE);
			mBackgroundRectPaint.setStrokeWidth(1);
			mBackgroundRectPaint.setColor(rectColor);

			mBackgroundRect = new RectF();
		}
	}
	
	@Override
	public void reSize(int width, int height) {
		super.reSize(width, height);
		// Outside mode 0 the rectangle spans the width less 1 px on each side, for example 1 to
		// 479 for a width of 480, and starts 40 px from the top.
		if (mStrokeMode != 0) {
			mBackgroundRect.left = mHorizontalGap;
			mBackgroundRect.top = 40;
			mBackgroundRect.right = CallaViewInfo.width - mHorizontalGap;
			mBackgroundRect.bottom = CallaViewInfo.fullScreenStrokeBottom - strokeBottomGap;
		}
	}
	
	/**
	 * 初始手写笔参数
	 */
	public void initPen() {
		int attr = 0;
		try {
			// Each setting is read on its own: any exception, such as a missing value, leaves that
			// parameter at 0 without affecting the others.
			attr = CallaData.settingsValues.getAsInteger(CallaData.databaseContents[5]);
		}catch(Exception e) {}
		int wid = 0;
		try {
			wid = CallaData.settingsValues.getAsInteger(CallaData.databaseContents[6]);
		}catch(Exception e) {}
		int color = 0;
		try {
			color = CallaData.settingsValues.getAsInteger(CallaData.databaseContents[7]);
		}catch(Exception e) {}
		int density = 0;
		try{
			density = CallaData.settingsValues.getAsInteger(CallaData.databaseContents[8]);
		}catch(Exception e){}
		
		mColorPaint.init(attr, wid, color, density);
		
		try {
			// The stored value counts tenths of a second, so 5 gives 500 ms; if it can't be read
			// the delay falls back to 500 ms.
			mDelayTime = CallaData.settingsValues.getAsInteger(CallaData.databaseContents[11]) * 100;
		}catch(Exception e) {
			mDelayTime = 500;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mBitmap is the stroke bitmap from the base class, so nothing is drawn until it exists.
		if (canvas == null || mBitmap == null) {
			return;
		}

		// 根据不同手写模式提供不同背景
		if (mStrokeMode == 0) {
			// Mode 0 draws a flat colour, then a grid image chosen by CallaViewInfo.orientation (0
			// selects portrait), then a frame 2 px inside the edges.
			canvas.drawColor(backgroundColor);
			InputStream inputStream;
			
			//根据屏幕方向提供不同米字栅
			if (CallaViewInfo.orientation == 0)
				inputStream = getResources().openRawResource(R.drawable.magicgrid_port);
			else 
				inputStream = getResources().openRawResource(R.drawable.magicgrid_land);
			mStrokeViewBitMap = BitmapFactory.decodeStream(inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {}
			canvas.drawBitmap(mStrokeViewBitMap, 0, 0, new Paint());
			canvas.drawRect(2, 2, mWidth - 2, mHeight - 2, mFramePaint);
			
		}
		else {
			Rect r = new Rect();
		    getGlobalVisibleRect(r);
		    // mTopDiff is the gap between the bottom of the visible part of the view and
		    // CallaViewInfo.height.
		    mTopDiff = CallaViewInfo.height - r.bottom;
		    // The bottom edge is recomputed on each draw, so a change to strokeBottomDiff shows
		    // without calling reSize.
		    mBackgroundRect.bottom = CallaViewInfo.fullScreenStrokeBottom - strokeBottomGap - strokeBottomDiff;
			canvas.drawRoundRect(mBackgroundRect, mRoundRadius, mRoundRadius, mBackgroundPaint);
			canvas.drawRect(mBackgroundRect, mBackgroundRectPaint);
		}
		
		// Strokes are drawn last, over the background.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}

	// 是否正在书写,当一个汉字写完，但延迟计时器未消除时，此值为true
	private boolean mWriting = false;

	private void touch_start(float x, float y) {
		// Removing a pending message 1 means a stroke started before the pause ends joins the same
		// character instead of triggering recognition.
		Recognition.addStroke(x, y);
		mHandler.removeMessages(1);
		mColorPaint.prepare();
		mX = x;
		mY = y;
		mWriting = true;
	}
	
	/**
	 * Margin added around each new segment when marking the area to redraw.
	 */
	private static final int STROKE_GAP = 100;

	private void touch_move(float x, float y) {
		if (!mWriting) {
			return;
		}
		mColorPaint.drawLine((int) mX, (int) mY, (int) x, (int) y, mCanvas);
		// The dirty area is the box around the two points plus STROKE_GAP, clamped to the view.
		// From (50,60) to (70,40) this gives left 0, top 0, right min(mWidth,170) and bottom
		// min(mHeight,160).
		mDirtyRect.left = (int) Math.max(0, Math.min(mX, x) - STROKE_GAP);
		mDirtyRect.right = (int) Math.min(mWidth, Math.max(mX, x) + STROKE_GAP);
		mDirtyRect.top = (int) Math.max(0, Math.min(mY, y) - STROKE_GAP);
		mDirtyRect.bottom = (int) Math.min(mHeight, Math.max(mY, y) + STROKE_GAP);
		invalidate(mDirtyRect);
		mX = x;
		mY = y;
		// A false result means Recognition takes no more points, so recognition is triggered at
		// once instead of after the delay.
		if (!Recognition.addStroke(x, y)) {
			// 笔画已达上限,不能画了
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}

	private void touch_up() {
		if (!mWriting) {
			return;
		}
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), mDelayTime);
		// The point (-1, 0) tells Recognition that the stroke has ended.
		Recognition.addStroke(-1, 0);
	}

	// 点是否在strokeview内，若在，此值为true,既此时触屏事件OnTouch有效
	private boolean mPointInView = true;

	// 本次按下是否开始书写,决定触屏事件是否被处理
	private boolean mWillWriting = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mWillWriting = true;
			// Outside mode 0, a down below the writing area is ignored only when no character is
			// in progress; while recognition is pending such a touch still starts a stroke.
			if ((mStrokeMode != 0) && !mWriting &&
					(y > (CallaViewInfo.fullScreenStrokeBottom - strokeBottomDiff))) {
				mWillWriting = false;
				break;
			}

			touch_start(x, y);
			mPointInView = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts only strictly inside the area: x between 0 and mWidth, and y between 0
			// and mHeight in mode 0 or the stroke bottom otherwise. Leaving the area ends the
			// stroke, and coming back starts a new one.
			if (x > 0 && x < mWidth && y > 0 &&
					((mStrokeMode == 0) && (y < mHeight) || (mStrokeMode != 0) &&
					(y < (CallaViewInfo.fullScreenStrokeBottom - strokeBottomDiff)))) {
				if (mPointInView) {
					touch_move(x, y);
				} else {
					touch_start(x, y);
					mPointInView = true;
				}
			} else {
				if (mPointInView) {
					touch_up();
					mPointInView = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A stroke that left the area has already ended there.
			if (mPointInView) {
				touch_up();
			}
			break;
		}

		return mWillWriting;
	}

	/**
	 * 当前是否处于写字状态：既将完成写完写字但识别未完成的状态
	 */
	public boolean isWriting() {
		return mWriting;
	}

	/**
	 * Message 1 comes both from the pen-up timer and from the stroke limit in touch_move.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mWriting = false;
				clear();
				Recognition.recognition();
				break;
			}
		}
	};
}
