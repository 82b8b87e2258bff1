package com.android.inputmethod.pinyin;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.pinyin.handwriting.CallaIME;
import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;

/**
 * The input method service: hands the host's calls to one CallaIME.
 */
public class HandwritingService extends InputMethodService {
    private final CallaIME mCallaIME = new CallaIME();

    // The switch key asks for the pinyin keyboard, which this program does not hold, so
    // handwriting gives way to the next input method.
    private final Handler mSwitchHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CallaMsgHandler.swicthToPinyin) {
                switchToNextInputMethod(false);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mCallaIME.createHandWriting(this, this, this);
        // createHandWriting clears the handler list, so this one is added after it.
        CallaMsgHandler.addMessageHandler(mSwitchHandler);
    }

    @Override
    public void onInitializeInterface() {
        mCallaIME.initializeInterface();
    }

    @Override
    public View onCreateInputView() {
        return mCallaIME.createInputView();
    }

    @Override
    public View onCreateCandidatesView() {
        return mCallaIME.createCandidatesView();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        return mCallaIME.evaluateInputViewShown();
    }

    /**
     * The host gives the area above the input view the candidates' visibility only when it lays
     * out the extract frame, so showing or hiding the prediction line lays it out again. The
     * extract view is never hidden here, so it ends shown.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        setExtractViewShown(false);
        setExtractViewShown(true);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        mCallaIME.startInput(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        mCallaIME.startInputView(attribute, restarting);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return mCallaIME.onEvaluateFullscreenMode();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mCallaIME.finishInput();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        mCallaIME.computeInsets(outInsets);
    }

    @Override
    public void onDestroy() {
        mCallaIME.destroy();
        super.onDestroy();
    }
}
