/*
 * Keeps one process-wide list of Handlers and broadcasts each message to every registered one, so
 * senders such as Recognition need no reference to their receivers. The int constants are the
 * Message.what codes shared by senders and receivers; a receiver such as Recognition's prediction
 * handler switches on them and ignores the rest. Registration and removal hold the class lock; the
 * send and removeMsg methods do not take it. Sending before any handler is registered does
 * nothing.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallaMsgHandler extends Handler {
    /**
     * Message.what codes; every value here is distinct, so a receiver's switch can tell each
     * message apart.
     */
    public static final int writingDone        = 0x1;

    public static final int longPress          = 0xa;
    public static final int fakeKeyEvent       = 0xb;
    public static final int fakeMenuEvent      = 0xc;
    public static final int fakeMotionEvent    = 0xd;
    public static final int disableWritting    = 0xe;
    public static final int enableWritting     = 0xf;

    public static final int updateCandidate    = 0x14;
    public static final int commitWord         = 0x15;
    public static final int playSound          = 0x16;

    public static final int setPaddingForPredict   = 0x1d;
    public static final int updatePrediction       = 0x1e;
    public static final int prepareScreenPredict   = 0x1f;
    public static final int updateFullScreenPredict= 0x20;
    public static final int hidePrediction         = 0x21;
    public static final int hideWindow             = 0x22;

    public static final int addPredictionBuf       = 0x23;
    public static final int updatePredictionBuf    = 0x24;
    public static final int clearPredictionBuf     = 0x25;
    public static final int swicthToPinyin         = 0x28;

    public static final int readyToToggle          = 0x6f;
    public static final int swicthToAbcKb          = 0x64;
    public static final int swicthTo123Kb          = 0x65;
    public static final int swicthToExtKb          = 0x66;
    public static final int swicthToHandWriting    = 0x6e;
    
    public static final int switchToPuncEng    = 0x17;
    public static final int switchToPuncEngExt = 0xc8;

    public static final int fatalErrorOccured  = 0x22b; // = 555

    public static final int switchInputView    = 0x78;
    public static final int showSettingMenu    = 0x79;
    public static final int fakePopupTouch     = 0x19a;

    /**
     * Created on first registration; null before that, which every send method treats like an
     * empty list.
     */
    private static List<Handler> mHandlerList  = null;

    public synchronized static void addMessageHandler(Handler handler) {
        if (mHandlerList == null) {
            mHandlerList = new ArrayList<Handler>();
        }

        // Registering the same handler twice (by equals) is ignored, so it never receives one
        // broadcast twice.
        for (Handler h : mHandlerList) {
            if (h.equals(handler))
                return;
        }

        mHandlerList.add(handler);
    }

    public synchronized static void removeMessageHandler(Handler handler) {
        if (mHandlerList == null) {
            return;
        }
        // Removes only the first match; the duplicate check in addMessageHandler leaves at most
        // one.
        for (Iterator<Handler> it = mHandlerList.iterator(); it.hasNext();) {
            Handler h = it.next();
            if (h.equals(handler)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Cancels pending messages with this code on every registered handler, including ones queued
     * by sendMsgDelay that have not been delivered yet.
     */
    public static void removeMsg(int what) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.removeMessages(what);
        }
    }

    /**
     * Empties the list but keeps the instance, so later registrations reuse it.
     */
    public static void clearHandler() {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        mHandlerList.clear();
    }

    public static void sendMsg(int what) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        // Each handler gets its own Message from its own obtainMessage, because one Message
        // carries a single target and can be queued only once.
        for (Handler handler : mHandlerList) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * In this overload arg2 is always -1.
     */
    public static void sendMsg(int what, int arg1) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessage(handler.obtainMessage(what, arg1, -1));
        }
    }

    public static void sendMsg(int what, Object obj) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void sendMsg(int what, int arg1, int arg2, Object obj) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /**
     * Messages carry no arguments; each is delivered after milli_seconds on its own handler's
     * queue, and removeMsg can cancel it before then.
     */
    public static void sendMsgDelay(int what, int milli_seconds) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessageDelayed(handler.obtainMessage(what), milli_seconds);
        }
    }

    public static void sendMsgDelay(int what, Object obj, int milli_seconds) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessageDelayed(handler.obtainMessage(what, obj), milli_seconds);
        }
    }

    public static void sendMsgDelay(int what, int arg1, int arg2, Object obj, int milli_seconds) {
        if (mHandlerList == null || mHandlerList.size() == 0) {
            return;
        }
        for (Handler handler : mHandlerList) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), milli_seconds);
        }
    }
}
