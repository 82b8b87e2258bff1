/*
 * Feeds stroke points straight into Recognition and checks what it reports through
 * CallaMsgHandler. Before each test, the resources and settings are loaded, a main-looper handler
 * that copies every message into messages is registered, and Recognition.setHandler is called.
 * Tests put a language and range mask in the shared settings map and reload the library. They then
 * add strokes, each ended by a (-1, 0) point, call recognition, and idle the looper so the copied
 * messages can be read.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.pinyin.handwriting.data.StrokeData.StrokeType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The recognition glue and the rules of the recognition library behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * Holds copies made with Message.obtain, since the looper recycles a message after it is
     * handled.
     */
    private final List<Message> messages = new ArrayList<Message>();

    @Before
    public void loadTheLibrary() throws Exception {
        CallaData.loadResourcesOk = CallaData.createResources(RuntimeEnvironment.getApplication());
        CallaData.loadSettings(RuntimeEnvironment.getApplication());
        // Clearing first keeps handlers from earlier tests out of this test's messages.
        CallaMsgHandler.clearHandler();
        CallaMsgHandler.addMessageHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        Recognition.setHandler();
    }

    private void useLanguage(String language, String range) {
        CallaData.settingsValues.put("recognition_language", language);
        CallaData.settingsValues.put(language + "_range", range);
        // The library is reloaded after both values are put, so it uses the new language and
        // range.
        Recognition.loadRecoLibrary();
    }

    private void stroke(int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            Recognition.addStroke(xy[i], xy[i + 1]);
        }
        // A point with x of -1 marks the end of the stroke.
        Recognition.addStroke(-1, 0);
    }

    private void line(int x0, int y0, int x1, int y1) {
        int[] points = new int[22];
        for (int i = 0; i <= 10; i++) {
            // Eleven evenly spaced points, both ends included. Integer division truncates, so from
            // 20 to 180 step 3 gives 20 + 160*3/10 = 68.
            points[2 * i] = x0 + (x1 - x0) * i / 10;
            points[2 * i + 1] = y0 + (y1 - y0) * i / 10;
        }
        stroke(points);
    }

    private void gesture(StrokeType type) {
        short[] data = StrokeData.getPrestoredStroke(type);
        // The stored gesture ends at the first -1 x value, and the pairs before it are fed as
        // points.
        for (int i = 0; data[i] != -1; i += 2) {
            Recognition.addStroke(data[i], data[i + 1]);
        }
        Recognition.addStroke(-1, 0);
    }

    /** Runs the recognition and answers the candidates it sends, or null. */
    private String recognize() {
        messages.clear();
        Recognition.recognition();
        // Runs the posted messages so handleMessage has copied them before the list is read; only
        // the first candidate update is returned.
        ShadowLooper.idleMainLooper();
        for (Message msg : messages) {
            if (msg.what == CallaMsgHandler.updateCandidate) {
                return (String) msg.obj;
            }
        }
        return null;
    }

    private boolean sent(int what) {
        for (Message msg : messages) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStraightStrokeIsACharacterNotAGesture() {
        useLanguage("simplified_chinese", "407701");
        line(20, 100, 180, 100);
        String candidates = recognize();
        // A horizontal line must come back with 一 as the first candidate and must not be sent as a
        // key event.
        assertTrue(candidates, candidates.startsWith("一"));
        assertFalse(sent(CallaMsgHandler.fakeKeyEvent));
    }

    @Test
    public void theRangeDropsCandidatesOutsideIt() {
        useLanguage("simplified_chinese", "1");
        line(20, 100, 180, 100);
        line(100, 20, 100, 180);
        String candidates = recognize();
        for (char c : (candidates == null ? "" : candidates).toCharArray()) {
            // Under range "1", no letter or digit may be among the candidates; a null result
            // counts as none.
            assertFalse(candidates, Character.isLetterOrDigit(c));
        }
        // Without the gesture bit a gesture's shape is only ink.
        gesture(StrokeType.SPACE);
        recognize();
        assertFalse(sent(CallaMsgHandler.fakeKeyEvent));
        useLanguage("simplified_chinese", "400000");
        gesture(StrokeType.SPACE);
        recognize();
        // After switching to range "400000", the same SPACE shape does produce a fake key event.
        assertTrue(sent(CallaMsgHandler.fakeKeyEvent));
    }

    @Test
    public void shortInkIsDropped() {
        useLanguage("simplified_chinese", "407701");
        stroke(10, 10, 12, 12, 14, 14);
        // Three points a few pixels apart give no candidates, yet an update message is still sent
        // and the stroke buffer is emptied.
        assertNull(recognize());
        assertTrue(sent(CallaMsgHandler.updateCandidate));
        assertEquals(0, Recognition.getStrokeLength());
    }

    @Test
    public void japaneseIsRecognizedAndHasNoPrediction() {
        useLanguage("japanese", "415701");
        line(20, 100, 180, 100);
        line(100, 20, 100, 180);
        assertTrue(recognize().contains("十"));
        messages.clear();
        CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, "十");
        ShadowLooper.idleMainLooper();
        // For Japanese, adding to the prediction buffer hides the prediction row and sends no
        // update.
        assertTrue(sent(CallaMsgHandler.hidePrediction));
        assertFalse(sent(CallaMsgHandler.updatePrediction));
    }

    @Test
    public void predictionFallsBackToAShorterRoot() {
        useLanguage("simplified_chinese", "407701");
        CallaMsgHandler.sendMsg(CallaMsgHandler.clearPredictionBuf);
        CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, "嗯");
        CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, "中");
        ShadowLooper.idleMainLooper();
        // Two characters are added, but the root is the last one alone, and its words include 国.
        assertEquals("中", Recognition.predictionRoot);
        assertTrue(Recognition.predictionWords.contains("国"));
    }

    @Test
    public void outputIsConvertedByTheLanguagesMask() {
        CallaData.settingsValues.put("recognition_language", "japanese");
        CallaData.settingsValues.put("japanese_convert", "0");
        // The convert value of the current language decides the result: "0" leaves the text alone,
        // "2" for Japanese gives katakana, and "1" for simplified Chinese gives traditional
        // characters.
        assertEquals("ひらがな", Recognition.outputConvert("ひらがな"));
        CallaData.settingsValues.put("japanese_convert", "2");
        assertEquals("ヒラガナ", Recognition.outputConvert("ひらがな"));
        CallaData.settingsValues.put("recognition_language", "simplified_chinese");
        CallaData.settingsValues.put("simplified_chinese_convert", "1");
        assertEquals("漢字", Recognition.outputConvert("汉字"));
    }
}
