/*
 * Runs a handwriting input mode on behalf of a host InputMethodService. The host forwards its
 * lifecycle calls here. These calls install a MagicGridPanel as the input view and a WordsView as
 * the candidates view. Other components post CallaMsgHandler messages to mHandler, which commits
 * text, keys or menu actions, shows a prediction bar or a full-screen PredictionScreen, plays
 * sounds, or opens the settings and error activities. Full-screen prediction takes two steps:
 * prepareScreenPredict hides the window, then a delayed updateFullScreenPredict message shows it
 * again, and hidePredictionScreen returns to the grid through updateImeView. createHandWriting
 * must run first, because it stores the service and context that every other method uses, and
 * mHandler casts that context to InputMethodService.
 */
package com.android.inputmethod.pinyin.handwriting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.pinyin.handwriting.data.ButtonCode;
import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.handwriting.settings.AlertFatalError;
import com.android.inputmethod.pinyin.handwriting.view.CallaViewInfo;
import com.android.inputmethod.pinyin.handwriting.view.MagicGridPanel;
import com.android.inputmethod.pinyin.handwriting.view.PredictionScreen;
import com.android.inputmethod.pinyin.handwriting.view.WordsView;
import com.android.inputmethod.pinyin.R;

public class CallaIME
{
	private static final String TAG  = "CallaIME";
	/**
	 * Read through isCallaIME and written through setCallaIME; createHandWriting and the
	 * readyToToggle message both clear it.
	 */
	private boolean              isActive;
	/**
	 * True while the PredictionScreen is the input view; while it is set, computeInsets leaves the
	 * insets alone and hidePredictionScreen rebuilds the grid view.
	 */
	private boolean mIsScreenPrediction = false;

	private Context         mContext;
	private ContextWrapper  mContextWrapper;
	private InputMethodService mInputmethod;
	private AudioManager    mAudioManager;
	private WordsView       mPredictionView      = null;
	private MagicGridPanel        mMagicGridPanel = null;
	private PredictionScreen mPredictScreen       = null;
	private boolean mNeedExtractText = false;          // 输入法全屏模式
	private boolean mNeedPlaySound    = false;         // 是否启用按键声音
	private boolean mNeedShowFatalMsg = true;        // 是否显示错误信息界面
	private boolean mSilentMode; // 静音模式
	int   kbID  = -1;                     
	/**
	 * Delay in milliseconds between preparing the full-screen prediction (prepareScreenPredict) and
	 * showing it (updateFullScreenPredict).
	 */
	private static final int HIDE_SHOW_GAP  = 200;
	private AlertDialog   mOptionsDialog    = null;   //管理配置窗口
	private boolean mNoFullModeEditor  = false;       //编辑框是否要求不使用全屏提取界面
	private int     mOldOrientation;                  //之前的屏幕方向
	/**
	 * Counts startInput calls; startInputView resets it to 0 for editors whose input class is not
	 * TYPE_NULL, and evaluateInputViewShown reads it on an orientation change.
	 */
	private int     turnTimes;
	
	public boolean isCallaIME()
	{
		return this.isActive;
	}
	
	public void setCallaIME(boolean flag)
	{
		this.isActive = flag;
	}
	
	public void createHandWriting(Context context,ContextWrapper contextwp, InputMethodService im)
	{
		// The service and context are stored first, so the error screen can be opened from them.
		// Resources are loaded at most once across instances. On failure the error screen is
		// queued only once per instance.
		this.mInputmethod = im;
		mContext = context;
		this.mContextWrapper = contextwp;
		if (false == CallaData.loadResourcesOk)
		{
			CallaData.loadResourcesOk = CallaData.createResources(contextwp);
			if (false == CallaData.loadResourcesOk)
			{
				Log.e(TAG, "loadResourcesOk  failed!");
				if (true == mNeedShowFatalMsg)
				{
					mNeedShowFatalMsg = false;
					mHandler.sendEmptyMessage(CallaMsgHandler.fatalErrorOccured);	// 显示错误信息界面
				}
				return;
			}
		}
		// If settings fail to load, the method returns before mHandler is registered with
		// CallaMsgHandler and before the recognizer handler is set.
		try
		{
			CallaData.loadSettings(context);
		} catch (Exception e)
		{
			Log.e(TAG, "loadSettings failed!");
			return;
		}

		// 清空之前的消息处理器
		CallaMsgHandler.clearHandler();
		// 添加消息处理器
		CallaMsgHandler.addMessageHandler(mHandler);
		// 初始话识别库
		Recognition.setHandler();
		// 获取声音提示
		checkSoundPrompt();
		// 预测界面为指定
		mIsScreenPrediction = false;

		// 获取屏幕
		Configuration config = mContext.getResources().getConfiguration();
		// Baseline that evaluateInputViewShown compares against to detect a rotation.
		mOldOrientation = config.orientation;
		turnTimes = 0;
		Log.e(TAG, "------ setCallaIME false in handwriting----");
		setCallaIME(false);
	}
	
	/**
	 * Hides any prediction first, refreshes the window metrics, then drops both views so the next
	 * createInputView and createCandidatesView build them again.
	 */
	public void initializeInterface()
	{
		hidePredictionScreen();
		
		CallaViewInfo.getWindowInfo(mContext);
		
		mPredictionView     = null; 
		mMagicGridPanel           = null;
		
		System.gc();
	}

	/**
	 * Returns null if resources or settings failed to load; otherwise it reuses the grid panel,
	 * refreshes its grid and detaches it from any earlier parent before handing it to the service.
	 */
	public View createInputView()
	{
		// 检测是否加载资源文件成功
		if (false == CallaData.loadResourcesOk)
			return null;

		try
		{
			CallaData.loadSettings(mContext);
		} catch (Exception e)
		{
			return null;
		}
    	
    	if (null == mMagicGridPanel)
    		mMagicGridPanel = new MagicGridPanel(mContext);			 /*九宫格*/
		mMagicGridPanel.requestGrid();
		initInputView(mMagicGridPanel);
		return mMagicGridPanel;
	}
	
	/**
	 * Builds the prediction bar once and keeps it hidden; it only appears when showPredictionLine
	 * calls setCandidatesViewShown(true).
	 */
	public View createCandidatesView()
	{
		if (null == mPredictionView)
			mPredictionView = new WordsView(mContext);
		removeParent(mPredictionView);
		mInputmethod.setCandidatesViewShown(false); 				// no this View first
		return mPredictionView;
	}
	
	/**
	 * Example: after rotating from portrait to landscape while turnTimes is 1, the first call
	 * updates mOldOrientation and returns false; a second call in the same orientation falls
	 * through to the keyboard test. That test shows the panel only when the device has no keyboard
	 * or the hard keyboard is hidden.
	 */
	public boolean evaluateInputViewShown()
	{
		boolean result;
		Configuration config = mContext.getResources().getConfiguration();
		/* 屏幕方向改变且只开始过一次输入时不显示输入面板;
		* 有未隐藏的硬键盘时也不显示
		*/
		if (mOldOrientation != config.orientation)
		{
			mOldOrientation = config.orientation;
			if (1 == turnTimes)
				return false;
		}
		if (config.keyboard == Configuration.KEYBOARD_NOKEYS
				|| config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
			result = true;
		else
			result = false;
		return result;
	}
	
	 /**
	 * 输入面板初始化
	 * 
	 * @param view
	 *            输入面板
	 */
	private void initInputView(View view)
	{	
		removeParent(view);
		CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);
	}

	// 开始输入会话
	public void startInputView(EditorInfo attribute, boolean restarting)
	{
		// 检测是否加载资源文件成功
		if (true == CallaData.loadResourcesOk)
		{
			// Only editors with a real input class reset the counter; a TYPE_NULL editor leaves
			// turnTimes as startInput set it.
			if((attribute.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_NULL) {
				turnTimes = 0;
				return;
			}
		}
	}

	/**
	 * Retries resource loading and then reads the user settings for this session. It records
	 * whether the editor forbids the extract UI, and finally clears any prediction and reinstalls
	 * the grid view.
	 */
	public void startInput(EditorInfo attribute)
	{
		if (false == CallaData.loadResourcesOk)
		{
			CallaData.loadResourcesOk = CallaData.createResources(mContextWrapper);
			if (false == CallaData.loadResourcesOk)
				return;
		}
		
		// 获取使用者的设置
		turnTimes++;
		try
		{
			// The key is entry 10 of databaseContents, the same key as the checkbox in
			// CallaSetting; a missing or unreadable value turns prediction off.
			Recognition.needPrediction = CallaData.settingsValues.getAsBoolean(CallaData.databaseContents[10]);
		} catch (Exception e)
		{
			Recognition.needPrediction = false;
		}
		try
		{
			mNeedPlaySound = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("Sound", false);
		} catch (Exception e)
		{
			mNeedPlaySound = false;
		}
		
		// Example: imeOptions 0x10000000 contains IME_FLAG_NO_EXTRACT_UI, so this is true and
		// onEvaluateFullscreenMode returns false.
		mNoFullModeEditor = (attribute.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0;
		Log.e("CallaIME", "------------ attribute.imeOptions = " + Integer.toHexString(attribute.imeOptions));
		String fullmode = mNoFullModeEditor? "IME_FLAG_NO_EXTRACT_UI" : "EXTRACT_UI";
		Log.e("CallaIME", "------------ 全屏模式： " + fullmode);
		
		hidePredictionScreen();
		updateImeView();		
	}
    
	public void hideWindow()
	{
		// When full-screen prediction is active, hidePredictionScreen also reinstalls the grid
		// through updateImeView before both views are closed.
		if (isPopupShowing() || mIsScreenPrediction)
			hidePredictionScreen();

		if (null != mMagicGridPanel)
			mMagicGridPanel.closing();
		if (null != mPredictionView)
			mPredictionView.closing();
		CallaMsgHandler.sendMsg(CallaMsgHandler.clearPredictionBuf);
	}
	
	public boolean onEvaluateFullscreenMode()
	{
		// mNeedExtractText is set by updateImeView and cleared by prepareScreenPredict, so the
		// prediction screen never runs in fullscreen; CallaViewInfo.orientation must also be
		// nonzero.
		if (mNeedExtractText && !mNoFullModeEditor && CallaViewInfo.orientation != 0)
			return true;
		else
			return false;
	}
	
	public void finishInput()
	{
		if (isPopupShowing() || mIsScreenPrediction)
			hidePredictionScreen();
	}

	public void computeInsets(InputMethodService.Insets outInsets)
	{
		if (mPredictionView == null)
			return;

		if (mIsScreenPrediction)
			return;

		// The parent is the container the service put the candidates view in; the insets change
		// only while it is visible.
		ViewGroup view = (ViewGroup) mPredictionView.getParent();
		if (view == null)
			return;

		if (view.getVisibility() == View.VISIBLE)
		{
			View inputView = getInputView();
			if (inputView == null)
				return;

			Rect location = new Rect();
			inputView.getGlobalVisibleRect(location);
			// Example: grid bottom at 1280 px, grid height 400 and bar height 80 give a top inset
			// of 800, so the app content ends above the prediction bar.
			outInsets.visibleTopInsets = location.bottom
					- inputView.getMeasuredHeight()
					- mPredictionView.getMeasuredHeight();
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}
	}
	
	// 判断预选字符串视图是否抬起
	private boolean isPopupShowing()
	{
		if (mPredictionView != null)
			return mPredictionView.isShowing();

		return false;
	}
	
	// 去除View的父窗口
	private void removeParent(View view)
	{
		if (view == null)
			return;

		// removeAllViews detaches every child of the parent, not only this view, so the view can
		// be attached to a new container.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeAllViews();
	}

	// 提交给系统按键事件
	private void commitKey(int keyCode)
	{
		// 判断输入连接是否为空
		InputConnection ic = mInputmethod.getCurrentInputConnection();
		if (ic == null)
			return;

		// Delete removes one character before the cursor; Enter, Space and Tab are sent as
		// characters; any other code is sent as a key down/up pair.
		switch (keyCode)
		{
		case ButtonCode.codeDelete:
		{
			ic.deleteSurroundingText(0, 1);
			break;
		}
		case ButtonCode.codeEnter:
			mInputmethod.sendKeyChar('\n');
			break;
		case ButtonCode.codeSpace:
			mInputmethod.sendKeyChar(' ');
			break;
		case ButtonCode.codeTab:
			mInputmethod.sendKeyChar('\t');
			break;
		default:
		{
			// Only the low 16 bits are used as the key code; for example 0x10042 is sent as 0x42.
			keyCode &= 0xffff;
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			break;
		}
		}
	}

	// 提交全选，剪切，复制，粘贴指令动作
	private void commitMenuAction(int msgValue)
	{
		InputConnection ic = mInputmethod.getCurrentInputConnection();
		if (null == ic)
			return;
		// arg1 of a fakeMenuEvent message is passed unchanged as the context-menu action id.
		ic.performContextMenuAction(msgValue);
	}

	// 转换到目标输入界面
	private void switchInputViewTo(View v)
	{
		if (v == null)
			return;
		// The recognition library is loaded before the panel becomes the input view.
		Recognition.loadRecoLibrary();

		// 防止移除一个没有父类的View
		removeParent(v);
		mInputmethod.setInputView(v);
		// Makes the service run onEvaluateFullscreenMode again now that mNeedExtractText may have
		// changed.
		mInputmethod.updateFullscreenMode();	// important! get the real fullscreen statu
	}

	/**
	 * 直接更新视图
	 * */
	public void updateImeView()
	{
		if (null != mPredictionView)
		{
			mPredictionView.closing();
			mInputmethod.setCandidatesViewShown(false);
		}
		if (null == mMagicGridPanel)
			mMagicGridPanel = new MagicGridPanel(mContext);
		mNeedExtractText = true;
		mMagicGridPanel.requestGrid();
		initInputView(mMagicGridPanel);
		switchInputViewTo(mMagicGridPanel);
		System.gc();
	}

	// 预测全屏显示
	private void prepareScreenPredict()
	{
		// Keeps onEvaluateFullscreenMode false while the prediction screen is the input view.
		mNeedExtractText = false;
		closePopup();
		// The window is hidden here and reshown by updateFullScreenPredict after HIDE_SHOW_GAP,
		// with the prediction screen as its input view.
		mInputmethod.hideWindow();
		if (mPredictionView != null)
		{
			mPredictionView.closing();
			mPredictionView.setVisibility(View.GONE);
		}
		if (mPredictScreen == null)
			mPredictScreen = new PredictionScreen(mContext);
		mPredictScreen.showPrediction();
		// Detaches the prediction screen so that setInputView in showPredictionScreen can attach
		// it.
		ViewGroup view = (ViewGroup) mPredictScreen.getParent();
		if (view != null)
			view.removeAllViews();
	}

	/**
	 * Runs from the delayed updateFullScreenPredict message. Popups are anchored to the screen,
	 * and the flag is set so that a later hidePredictionScreen restores the grid.
	 */
	private void showPredictionScreen()
	{
		mInputmethod.setInputView(mPredictScreen);
		mInputmethod.showWindow(true);

		CallaData.ImeDataInfo.popupAnchor = mPredictScreen;
		mIsScreenPrediction = true;
		if (CallaViewInfo.orientation != 0)
			mInputmethod.updateFullscreenMode();
	}

	/**
	 * Does nothing unless prediction is on and the grid panel gives an anchor. The bar is created
	 * and registered with the service on first use, then filled from Recognition.predictionWords,
	 * and the input view is laid out again so computeInsets sees the bar.
	 */
	private void showPredictionLine()
	{
		// 判断是否需要预测或系统流程需要
		if (Recognition.needPrediction == false)
			return;

		// 获取预测框的显示锚点
		CallaData.ImeDataInfo.popupAnchor = getInputViewAnchor();
		if (CallaData.ImeDataInfo.popupAnchor == null)
			return;

		// 创建预测界面
		if (mPredictionView == null)
		{
			mPredictionView = new WordsView(mContext);
			removeParent(mPredictionView);
			mInputmethod.setCandidatesView(mPredictionView);
		}
		
		// 确保预测栏可见
		if(mPredictionView.getVisibility() != View.VISIBLE)
			mPredictionView.setVisibility(View.VISIBLE);
	
		mPredictionView.setText(Recognition.predictionWords);
		mInputmethod.setCandidatesViewShown(true);
		
		View inputView = getInputView();
		if (inputView != null)
			inputView.requestLayout();
	}

	private void closePopup()
	{
		if (null != mPredictionView)
			mPredictionView.closing();
	}

	/**
	 * 关闭预测
	 * */
	public void hidePredictionScreen()
	{
		closePopup();
		if (mIsScreenPrediction)
		{
			if (null != mPredictionView)
				mPredictionView.setVisibility(View.VISIBLE);
			mIsScreenPrediction = false;
			updateImeView();
		}
		mPredictScreen = null;
		System.gc();
	}

	// 输入View抬起锚点
	private View getInputViewAnchor()
	{
		if (null != mMagicGridPanel)
			return mMagicGridPanel.setPopupAnchor();
		else
			return null;
	}

	/**
	 * Returns null while the service reports that the input view is not shown; computeInsets and
	 * showOptionsMenu both stop on that null.
	 */
	public View getInputView()
	{
		if (!mInputmethod.isInputViewShown())
			return null;
		return mMagicGridPanel;	
	}
	
	// 处理消息机制
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			InputConnection ic =((InputMethodService)mContext).getCurrentInputConnection();
			switch (msg.what)
			{
			case CallaMsgHandler.commitWord:	// 提交文字
			{
				synchronized(this)
				{
					String text = (String) msg.obj;
					// Null or empty text is dropped without touching the connection.
					if (text == null || text.length() == 0)
						return;
					
					if (null == ic)
						return;
					
					// The text passes through Recognition.outputConvert before it is committed,
					// with the cursor placed after it.
					ic.commitText(Recognition.outputConvert(text),1);
				}
				break;
			}
			case CallaMsgHandler.fakeKeyEvent:	// 提交按键
			{
				commitKey(msg.arg1);
				hidePredictionScreen();
				break;
			}
			case CallaMsgHandler.fakeMenuEvent:	// 提交菜单动作
			{
				commitMenuAction(msg.arg1);
				break;
			}
			
			case CallaMsgHandler.updatePrediction:	// 显示预测栏
				if (!Recognition.needPrediction) break;
				showPredictionLine();
				
				break;
			// Step one of full-screen prediction; step two arrives HIDE_SHOW_GAP ms later as
			// updateFullScreenPredict and shows the prepared screen.
			case CallaMsgHandler.prepareScreenPredict:	// 准备全屏预测
				if (!Recognition.needPrediction) break;
				prepareScreenPredict();
				sendEmptyMessageDelayed(CallaMsgHandler.updateFullScreenPredict, HIDE_SHOW_GAP);
				
				break;
			case CallaMsgHandler.updateFullScreenPredict:	// 显示全屏预测
				if (!Recognition.needPrediction) break;
				showPredictionScreen();
				if (CallaViewInfo.orientation != 0)
				{
					CallaMsgHandler.sendMsg(CallaMsgHandler.setPaddingForPredict);
				}
				break;
				
			case CallaMsgHandler.hidePrediction:	// 关闭预测
				hidePredictionScreen();
				break;
			
			case CallaMsgHandler.hideWindow:	// 隐藏输入窗口
				// The service is asked to hide itself, and then the local views and prediction
				// state are cleared.
				mInputmethod.requestHideSelf(0);
				hideWindow();
				break;
			case CallaMsgHandler.showSettingMenu:	// 显示设置菜单
				showOptionsMenu();
				break;
		
			case CallaMsgHandler.playSound:	// 播放声音
				playSound();
				break;
			case CallaMsgHandler.fatalErrorOccured:	// 显示错误信息界面
			{
				hideWindow();
				Intent intent = new Intent();
				intent.setClass(mInputmethod, AlertFatalError.class);  
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mInputmethod.startActivity(intent);		//创建一个新的activity
				break;
			}
			// Clears the active flag, then asks for a switch to the pinyin keyboard through
			// another message.
			case CallaMsgHandler.readyToToggle:	// 准备切换输入法
				Log.e(TAG, "------ handle CallaMsgHandler.readyToToggle----");
				hideWindow();
				setCallaIME(false);
				CallaMsgHandler.sendMsg(CallaMsgHandler.swicthToPinyin);
				break;
			// The trackball MotionEvent carried in obj is moved to arg1,arg2 and dispatched to the
			// prediction bar; it is ignored while the bar is not showing.
			case CallaMsgHandler.fakePopupTouch:	// 轨迹球事件
				if(mPredictionView == null || !mPredictionView.isShowing()) break;
				MotionEvent event = (MotionEvent) msg.obj;
				event.setLocation(msg.arg1, msg.arg2);
				mPredictionView.dispatchTouchEvent(event);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 如果需要，显示设置窗口*/
	public void showOptionsMenu()
	{
		View inputView = getInputView();
		if(inputView == null)
			return;
		
		AlertDialog.Builder builder = 
			new AlertDialog.Builder(mInputmethod);
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.cancel, null);
		
		CharSequence itemSettings = mInputmethod.getString(R.string.hwsettings);
		builder.setItems(new CharSequence[] { itemSettings },
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface di, int position)
					{
						di.dismiss();
						switch (position)
						{
						case 0:
							launchSettings();
							break;
						}
					}
				});
		
		builder.setTitle(
				mInputmethod.getString(R.string.ime_name)
				);
		
		mOptionsDialog = builder.create();
		Window window = mOptionsDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = inputView.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		mOptionsDialog.show();
	}

	private void launchSettings()
	{
		Intent intent = new Intent();
		intent.setClass(mInputmethod, CallaSetting.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInputmethod.startActivity(intent);
	}
	
	// 播放声音
	private void playSound()
	{
		if (null == mAudioManager)
			checkSoundPrompt();
		/* 发出提示音 */
		if (mNeedPlaySound && !mSilentMode)
			mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.1f);
	}
	
	public void checkSoundPrompt()
	{		
		if (mAudioManager == null)
			mAudioManager = (AudioManager) mInputmethod.getSystemService(Context.AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, counts as silent mode.
		mSilentMode = mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}
	
	public void destroy()
	{
	}
	
}
