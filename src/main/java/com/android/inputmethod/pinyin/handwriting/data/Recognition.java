/*
 * Turns pen points into handwriting results and word predictions through the native CallaLibrary,
 * keeping all state in static fields. loadRecoLibrary must run first: it loads the recognizer
 * chosen in CallaData's saved settings, sets its range for the current language and creates the
 * prediction prefix buffer. Points then go through addStroke, and recognition sends a fake key or
 * menu event, or a candidate string, through CallaMsgHandler. After setHandler registers mHandler,
 * text arriving as addPredictionBuf or updatePredictionBuf forms a prefix of at most four chars,
 * and doPrediction stores matches in predictionRoot and predictionWords before broadcasting
 * updatePrediction.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import android.os.Handler;
import android.os.Message;

import com.gardanex.inputmethod.calla.data.CallaLibrary;

import java.util.ArrayList;
import java.util.List;

public class Recognition {
    /**
     * Capacity in shorts; each point takes two slots, x then y.
     */
    private final static int STROKE_SIZE = 4096;
    /**
     * Most recent text, cut to its last HWRE_PREDICTION_PREFIX_MAX_LENGTH chars; null until
     * loadRecoLibrary, and mHandler ignores every message while it is null.
     */
    private static StringBuilder mPredictionCandidate = null;
    /**
     * Library prediction output, decoded as UTF-16 and split on newlines; it is not cleared
     * between calls, so only the first len2 pieces are read.
     */
    private static byte[] mPredictionData  = new byte[2048];
    /**
     * Interleaved x,y shorts; recognition appends (-1,-1) as the end marker before passing the
     * buffer to the library.
     */
    private static short[] mStroke         = new short[STROKE_SIZE];
    private final static String ENCODING   = "utf-16";
    public static int candidateLength      = 0;
    public static String predictionRoot    = null; // no prediction root word
    public static List<String> predictionWords = new ArrayList<String>();
    public static boolean needPrediction   = false;
    public static int firstWordIndex;

    private final static int HWRE_CANDNUM = 10;
    private final static int HWRE_PREDICTION_PREFIX_MAX_LENGTH = 4;
    /**
     * Recognizer output: (10 + 1) * 2 = 22 bytes, room for eleven UTF-16 code units;
     * activeLibraryTest writes here too.
     */
    private static byte[] mRst = new byte[(HWRE_CANDNUM + 1) * 2];
    /**
     * Next free slot in mStroke, so also the number of shorts stored; 0 means no pending ink.
     */
    private static int mOffset = 0;
    private static short mConvertCode = 0;
    /**
     * Language of the last load; starting at -1 makes the first loadRecoLibrary always run
     * activeLibraryTest. doPrediction uses this, not the current setting.
     */
    private static int mRecoLanguageId = -1;
    /**
     * Sum of |dx|+|dy| between counted points; it stops growing once it reaches 20, the threshold
     * isValidStroke needs.
     */
    private static float mStrokeLen = 0;
    private static float[] mLastXY = new float[2];


    public static void resetStroke() {
        mOffset = 0;
        mStrokeLen = 0;
        mLastXY[1] = mLastXY[0] = -1;
    }
    
    public static int getStrokeLength() {
        return mOffset;
    }

    public static boolean addStroke(float x, float y) {
        if (mOffset == 0) {
            CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
        }

        // Past this margin points are dropped. A call entering with mOffset at most 4086 adds a
        // point and a four-slot terminator, ending at 4092, within 4096.
        if ((mStroke == null) || mOffset > STROKE_SIZE - 10) {
            return false; // no stroke points left
        }

        // Only non-negative points count, so markers such as (-1,-1) add nothing. Example: (0,0),
        // (10,5), (20,10) give 15, then 30, after which the sum is frozen.
        if (mStrokeLen < 20 && 
                x >= 0 && y >= 0) {
            if (mOffset > 0) {
                mStrokeLen += Math.abs(mLastXY[0] - x) + Math.abs(mLastXY[1] - y);
            }
            mLastXY[0] = x;
            mLastXY[1] = y;
        }
        mStroke[mOffset++] = (short) Math.round(x);
        mStroke[mOffset++] = (short) Math.round(y);

        // Near the end the buffer is closed with end markers and false is returned. Example:
        // entering at 4076 stores the point up to 4078, which exceeds 4076, so four markers follow
        // and mOffset ends at 4082.
        if (mOffset > STROKE_SIZE - 20) {
            if (x != -1) {
                mStroke[mOffset++] = -1;
                mStroke[mOffset++] = 0;
                mStroke[mOffset++] = -1;
                mStroke[mOffset++] = -1;
            } else {
                mStroke[mOffset++] = -1;
                mStroke[mOffset++] = -1;
            }
            return false; // no stroke points left
        }
        return true; // can be added
    }

    /**
     * Needs at least 6 shorts and a length of 20; since mStrokeLen stops growing at 20 or more,
     * the second part only asks whether that point was reached.
     */
    private static boolean isValidStroke() {
        return (mOffset >= 6 && !(mStrokeLen < 20));
    }

    /**
     * A lower bar than isValidStroke: a length of 17 satisfies this, yet recognition still
     * discards that ink.
     */
    public static boolean isStrokeSatisfied() {
        return (mOffset <= STROKE_SIZE - 10 && mStrokeLen > 15);
    }

    public static void loadRecoLibrary() {

        int id  = -1;
        String fid = null;
        String[] databaseContents = CallaData.databaseContents;
        String[] tagArray = CallaData.tagArray;

        // The saved value of databaseContents[3] selects the recognizer file; if loading fails,
        // isRecognitionLibraryOk stays false and recognition discards all ink.
        fid = CallaData.getSavedValue(databaseContents[3]);
        CallaLibrary.isRecognitionLibraryOk = CallaLibrary
                .loadLibrary(CallaData.getExtraNode(fid, tagArray[2]));

        if (!CallaLibrary.isRecognitionLibraryOk) {
            return;
        }

        // The conversion id is stored as hex under that value followed by _convert; a missing or
        // malformed entry leaves 0 and skips the conversion library.
        try {
            mConvertCode = (short) Integer.parseInt(CallaData.getSavedValue((""
                    + CallaData.getSavedValue(databaseContents[3]) + "_convert")), 16);
        } catch (Exception e) {
            mConvertCode = 0;
        }

        if (mConvertCode > 0) {
            CallaLibrary.isConvertionLibraryOk = CallaLibrary.
                    loadLibrary(CallaData.getExtraNode(tagArray[18], tagArray[2]));
        }
        short type = 1;
        short[] option = null;
        // Grid mode with positive width and height uses type 5 with options {0, 0, width, height};
        // otherwise type 1 with no options.
        if (CallaData.ImeDataInfo.isMagicGridMode() && CallaData.ImeDataInfo.grid_width > 0
                && CallaData.ImeDataInfo.grid_height > 0) {
            type = 5;
            option = new short[4];
            option[0] = 0;
            option[1] = 0;
            option[2] = CallaData.ImeDataInfo.grid_width;
            option[3] = CallaData.ImeDataInfo.grid_height;
        } else {
            type = 1;
        }
        
        id = CallaData.ImeDataInfo.getRecoLanguageId();
        try {
            // Ids 0 and 1 both set the SC range but from different saved keys (13/14 and 16/17); 2
            // uses JP keys 19/20, any other id KO keys 22/23. A hex parse failure skips the range
            // setup silently.
            switch (id) {
            case 0: // sc
                CallaLibrary.initSCRange(type, Short.parseShort(
                        CallaData.getSavedValue(databaseContents[13]), 0x10), Long
                        .parseLong(CallaData.getSavedValue(databaseContents[14]), 0x10),
                        option);
                break;
            case 1:
                CallaLibrary.initSCRange(type, Short.parseShort(
                        CallaData.getSavedValue(databaseContents[16]), 0x10), Long
                        .parseLong(CallaData.getSavedValue(databaseContents[17]), 0x10),
                        option);
                break;
            case 2: // jp
                CallaLibrary.initJPRange(type, Short.parseShort(
                        CallaData.getSavedValue(databaseContents[19]), 0x10), Long
                        .parseLong(CallaData.getSavedValue(databaseContents[20]), 0x10),
                        option);
                break;
            default: // ko
                CallaLibrary.initKORange(type, Short.parseShort(
                        CallaData.getSavedValue(databaseContents[22]), 0x10), Long
                        .parseLong(CallaData.getSavedValue(databaseContents[23]), 0x10),
                        option);
                break;
            }
        } catch (Exception e) {
        }
        
        if (mPredictionCandidate == null)
            mPredictionCandidate = new StringBuilder();

        // test library when language is changed
        if (id != mRecoLanguageId) {
            mRecoLanguageId = id;
            activeLibraryTest();
        }
    }

    public static String outputConvert(String str) {
        short id = 0;

        // Re-reads the conversion id on every call, so a changed setting applies without a reload,
        // and loads the conversion library on demand.
        try {
            id = (short) Integer.parseInt(CallaData.getSavedValue((""
                    + CallaData.getSavedValue(CallaData.databaseContents[3]) 
                    + "_convert")), 16);
            mConvertCode = id;
        } catch (Exception e) {
            mConvertCode = 0;
        }

        if (mConvertCode > 0 && !CallaLibrary.isConvertionLibraryOk) {
            CallaLibrary.isConvertionLibraryOk = CallaLibrary
                    .loadLibrary(CallaData.getExtraNode(CallaData.tagArray[18], CallaData.tagArray[2]));
        }

        if (!CallaLibrary.isConvertionLibraryOk || mConvertCode == 0) {
            return str;
        }

        byte[] src = null;
        byte[] dest = null;

        try {
            // Java's utf-16 encoder writes a byte-order mark plus two bytes per char, so "ab"
            // gives 6 bytes and dest the same size; any failure returns str unchanged.
            src = str.getBytes(ENCODING);
            dest = new byte[src.length];
            if (CallaLibrary.autoConvert(src, dest, id)) {
                return new String(dest, ENCODING);
            } else {
                return str;
            }

        } catch (Exception e) {
            return str;
        }
    }

    public static void recognition() {
        if(mOffset==0){
            return;
        }
        // Too short or no recognizer: the ink is dropped, and updateCandidate with a null object
        // reports that there is no result.
        if (!(isValidStroke()) || !CallaLibrary.isRecognitionLibraryOk) {
            resetStroke();
            CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);
            return;
        }

        // Appends the (-1,-1) end marker; the margin checked in addStroke leaves room for it.
        addStroke(-1, -1);

        candidateLength = 0;
        try {
            switch (CallaData.ImeDataInfo.getRecoLanguageId()) {
            case 0: // SC
                candidateLength = CallaLibrary.recognizeSC(mStroke, mRst);
                break;
            case 1:
                candidateLength = CallaLibrary.recognizeSC(mStroke, mRst);
                break;
            case 2: // JP
                candidateLength = CallaLibrary.recognizeJP(mStroke, mRst);
                break;
            default:
                // KO
                candidateLength = CallaLibrary.recognizeKO(mStroke, mRst);
                break;
            }
        } catch (Exception e) {
            return;
        }

        // Cleared before the results are read, so the next addStroke starts a new ink and hides
        // the prediction.
        resetStroke();

        if (candidateLength < 1) {
            return;
        }

        // A single result is a symbol read from mRst[2]: Space, Enter, Backspace and Tab become
        // fake key events with a click sound, the four control codes become fakeMenuEvent with
        // Android's copy, selectAll, cut or paste ids, and any other byte returns without sending
        // anything.
        if (candidateLength == 1) { // symbol
            int keyCode = 0;
            boolean needFakeKey = true;
            switch (mRst[2]) {
            case 0x20: // SPACE
                keyCode = ButtonCode.codeSpace;
                needFakeKey = true;
                break;
            case 0x0d: // '<-|'
                keyCode = ButtonCode.codeEnter;
                needFakeKey = true;
                break;
            case 0x08: // '<-'
                keyCode = ButtonCode.codeBackspace;
                needFakeKey = true;
                break;
            case 0x1b:
                keyCode = android.R.id.copy;
                needFakeKey = false;
                break;
            case 0x1e:
                keyCode = android.R.id.selectAll;
                needFakeKey = false;
                break;
            case 0x1d:
                keyCode = android.R.id.cut;
                needFakeKey = false;
                break;
            case 0x1c:
                keyCode = android.R.id.paste;
                needFakeKey = false;
                break;
            case 0x09: // Tab
                keyCode = ButtonCode.codeTab;
                needFakeKey = true;
                break;
            default:
                return;
            }
            if (needFakeKey) {
                CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);
                CallaMsgHandler.sendMsg(CallaMsgHandler.fakeKeyEvent, keyCode);
            } else {
                CallaMsgHandler.sendMsg(CallaMsgHandler.fakeMenuEvent, keyCode);
            }

            CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);
            CallaMsgHandler.sendMsg(CallaMsgHandler.clearPredictionBuf);
            return;
        }

        String reco = null;
        try {
            // All 22 bytes are decoded; trim strips leading and trailing chars at or below U+0020,
            // which includes NUL.
            reco = new String(mRst, ENCODING);
            reco = reco.trim();

        } catch (Exception e) {
            return;
        }
        CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, reco);
    }

    public static void doPrediction() {
        byte[] word = null;
        int len = 0, len1 = 0, len2 = 0;
        String root_word = null;
        predictionRoot = null;
        predictionWords.clear();

        if (mPredictionCandidate == null) {
            CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
            return;
        }
        int prefix_len = mPredictionCandidate.length(); // prediction root
        int i = 0;
        // Tries suffixes from longest to shortest and stops at the first with any dictionary or
        // library match. Example: "abcd" tries "abcd", "bcd", "cd", then "d".
        for (i = 0; i < prefix_len; i++) {
            root_word = mPredictionCandidate.substring(i);

            len1 = CallaData.searchInDictionary(predictionWords, root_word);

            try {
                word = root_word.getBytes(ENCODING);

                switch (mRecoLanguageId) {
                case 0: // SC
                    len2 = CallaLibrary.predictionSC(word, mPredictionData);
                    break;
                case 1:
                    len2 = CallaLibrary.predictionSC(word, mPredictionData);
                    break;
                case 2: // JP
                    len2 = CallaLibrary.predictionJP(word, mPredictionData);
                    break;
                default:
                    // KO
                    len2 = CallaLibrary.predictionKO(word, mPredictionData);
                    break;
                }
            } catch (Exception e) {
                CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
                predictionWords.clear();
                return;
            }

            if (len1 > 0 || len2 > 0) {
                len = len1 + len2;
                predictionRoot = root_word;
                break;
            }
        } // for

        // Reached when no suffix matched, and also for an empty buffer, where the loop never runs
        // and i and prefix_len are both 0.
        if (i == prefix_len) { // can not find prediction word
            CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
            return;
        }

        String str = null;

        if (len2 > 0) {
            try {
                str = new String(mPredictionData, ENCODING);
                
            } catch (Exception e) {
                len = len1;
                if (len == 0) {
                    CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
                }
                predictionWords.clear();
                return;
            }

            if (str != null) {
                // Takes the first len2 newline-separated entries; words the dictionary already
                // added are not repeated.
                String[] strbuf = str.split("\n");
                for (i = 0; i < len2; i++) {
                    if (len1 > 0) {
                        if (!predictionWords.contains(strbuf[i])) {
                            predictionWords.add(strbuf[i]);
                        }
                    } else {
                        predictionWords.add(strbuf[i]);
                    }
                }
            }
        }

        // updatePrediction carries no data; the results are in predictionRoot and predictionWords.
        if (len > 0) {
            CallaMsgHandler.sendMsg(CallaMsgHandler.updatePrediction);
        } else {
            CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
            predictionWords.clear();
        }
    }

    /**
     * Runs the recognizer once on a fixed sample; the result overwrites mRst and is not used, and
     * exceptions are ignored.
     */
    private static void activeLibraryTest() {
        short[] testData = { 1, 100, 50, 100, 100, 100, 150, 100, -1, 0, -1, -1 };
        try {
            switch (mRecoLanguageId) {
            case 0: // SC
                CallaLibrary.recognizeSC(testData, mRst);
                break;
            case 1:
                CallaLibrary.recognizeSC(testData, mRst);
                break;
            case 2: // JP
                CallaLibrary.recognizeJP(testData, mRst);
                break;
            default:
                // KO
                CallaLibrary.recognizeKO(testData, mRst);
                break;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void setHandler() {
        CallaMsgHandler.addMessageHandler(mHandler);
    }

    /**
     * Keeps only the newest chars. Example: "abcdef" (6) deletes 2 and leaves "cdef".
     */
    private static void checkPredictionPrefixBuffer() {
        if (mPredictionCandidate == null)
            return;
        int len = mPredictionCandidate.length();
        if (len > HWRE_PREDICTION_PREFIX_MAX_LENGTH)
            mPredictionCandidate.delete(0, len - HWRE_PREDICTION_PREFIX_MAX_LENGTH);
    }

    /**
     * Created when the class is initialized, so the no-argument Handler binds to the Looper of the
     * thread that first uses Recognition. msg.obj must be a String for both buffer messages.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mPredictionCandidate == null)
                return;
            int len = mPredictionCandidate.length();
            switch (msg.what) {
            case CallaMsgHandler.addPredictionBuf:
                mPredictionCandidate.append((String) msg.obj);
                checkPredictionPrefixBuffer();
                doPrediction();
                break;
            // Replaces the last char with the new text, so "ab" with "c" becomes "ac"; an empty
            // buffer just appends.
            case CallaMsgHandler.updatePredictionBuf:
                if (len > 0)
                    mPredictionCandidate.replace(len - 1, len, (String) msg.obj);
                else
                    mPredictionCandidate.append((String) msg.obj);
                checkPredictionPrefixBuffer();
                doPrediction();
                break;
            case CallaMsgHandler.clearPredictionBuf:
                if (len > 0)
                    mPredictionCandidate.delete(0, len);
                predictionWords.clear();
                CallaMsgHandler.sendMsg(CallaMsgHandler.hidePrediction);
                break;
            }
        }
    };
}
