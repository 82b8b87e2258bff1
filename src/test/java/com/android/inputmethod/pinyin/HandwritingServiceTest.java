/*
 * Runs HandwritingService under Robolectric as a host process would and drives it through its
 * views. startInput builds the service and gives its window a token. It swaps the privileged host
 * operations for a proxy that records method names in hostCalls, connects an EditText through
 * RemoteConnection and shows the window. Each test then dispatches touches to views found in the
 * decor tree and idles the main looper so posted edits and delayed messages run. It checks the
 * editor's text or selection, the clipboard, started activities, recorded host calls or static
 * fields of CallaViewInfo, Recognition and CallaData. The last two tests damage files under the
 * app data path and restore them in finally blocks.
 */
package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.android.inputmethod.pinyin.handwriting.CallaSetting;
import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.handwriting.data.StrokeData;
import com.android.inputmethod.pinyin.handwriting.data.StrokeData.StrokeType;
import com.android.inputmethod.pinyin.handwriting.settings.AlertFatalError;
import com.android.inputmethod.pinyin.handwriting.view.CallaKeyboardView;
import com.android.inputmethod.pinyin.handwriting.view.CallaViewInfo;
import com.android.inputmethod.pinyin.handwriting.view.CandidateView;
import com.android.inputmethod.pinyin.handwriting.view.ContentView;
import com.android.inputmethod.pinyin.handwriting.view.MagicGridPanel;
import com.android.inputmethod.pinyin.handwriting.view.PredictionScreen;
import com.android.inputmethod.pinyin.handwriting.view.ScreenText;
import com.android.inputmethod.pinyin.handwriting.view.StrokeView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the input method as the host does and drives its panel as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingServiceTest {
    /**
     * Each test builds its own service, either in startInput or directly in the two resource
     * tests.
     */
    private HandwritingService service;
    /**
     * The editor whose text and selection the assertions read; startInput places it in a throwaway
     * activity.
     */
    private EditText editText;
    // What the input method asked of the host through its privileged operations.
    private final List<String> hostCalls = new ArrayList<String>();

    /** Creates the service, connects an EditText and shows the IME window. */
    private void startInput() throws Exception {
        // create() runs onCreate, which sets up CallaIME and adds the switch handler after it.
        service = Robolectric.buildService(HandwritingService.class).create().get();
        // Robolectric cannot attach an IME token, so the window gets one by hand.
        IBinder binder = new Binder();
        // One binder serves as the service token, the window token and the proxy's asBinder
        // answer, so all three agree.
        Field token = InputMethodService.class.getDeclaredField("mToken");
        token.setAccessible(true);
        token.set(service, binder);
        Field window = InputMethodService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        Object softInputWindow = window.get(service);
        Method setToken = softInputWindow.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(softInputWindow, binder);
        // The interface is loaded by name and implemented by a dynamic proxy, so the test needs no
        // compile-time access to it.
        Class<?> opsType = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object ops = Proxy.newProxyInstance(opsType.getClassLoader(), new Class<?>[] {opsType},
                (proxy, method, args) -> {
                    // Object methods are answered without being recorded: equals and hashCode by
                    // identity, and any other, such as toString, with a fixed string.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "host";
                    }
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    // Every other call is recorded by name in call order, repeats included; the
                    // tests only ask whether a name is present.
                    hostCalls.add(method.getName());
                    // A no-argument call passes null args, hence the empty array; a
                    // CompletableFuture argument is completed with TRUE so a caller waiting on it
                    // gets an answer at once.
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof CompletableFuture) {
                            ((CompletableFuture<Object>) arg).complete(Boolean.TRUE);
                        }
                    }
                    return null;
                });
        Field privOps = InputMethodService.class.getDeclaredField("mPrivOps");
        privOps.setAccessible(true);
        Object operations = privOps.get(service);
        operations.getClass().getMethod("set", opsType).invoke(operations, ops);
        // setup() takes the activity through create, start and resume, so the EditText can take
        // focus once it is the content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        EditorInfo info = new EditorInfo();
        // Wrapping the editor's connection in RemoteConnection means edits land only when the main
        // looper runs, which is why every user action below is followed by idling.
        InputConnection connection = new RemoteConnection(editText, editText.onCreateInputConnection(info));
        // This reaches onStartInput, which passes the EditorInfo on to CallaIME.startInput.
        service.onCreateInputMethodInterface().startInput(connection, info);
        // What showSoftInput does for the host.
        Method requested = InputMethodService.class.getDeclaredMethod("dispatchOnShowInputRequested", int.class, boolean.class);
        requested.setAccessible(true);
        // The assertion fails if the service declines an explicit show request.
        assertTrue((Boolean) requested.invoke(service, android.view.inputmethod.InputMethod.SHOW_EXPLICIT, false));
        service.showWindow(true);
        ShadowLooper.idleMainLooper();
        // The window manager would tell the window that it is visible.
        Object root = decor().getViewRootImpl();
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        // Idles again so the visibility change and the layout it triggers are processed before any
        // test looks at views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands each edit to the editor's thread later, in order, as the binder between the two
     * processes does.
     */
    private static class RemoteConnection extends InputConnectionWrapper {
        /**
         * Posts go to the main looper and run in the order posted. Reads such as
         * getTextBeforeCursor are not overridden and answer at once from the wrapped connection,
         * so a read made before the looper idles sees the text without the edits still queued.
         */
        private final Handler editorThread = new Handler(Looper.getMainLooper());
        private final View editor;

        RemoteConnection(View editor, InputConnection target) {
            super(target, false);
            this.editor = editor;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Returns true at once, before the text changes, the way a one-way call across
            // processes answers; the commit itself happens when the looper runs.
            editorThread.post(() -> RemoteConnection.super.commitText(text, newCursorPosition));
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Key events go to the view's own dispatchKeyEvent rather than through the wrapped
            // connection, so the EditText's key handling applies them.
            editorThread.post(() -> editor.dispatchKeyEvent(event));
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            editorThread.post(() -> RemoteConnection.super.deleteSurroundingText(beforeLength, afterLength));
            return true;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            // Context menu ids carry select all, copy, cut and paste, which the gesture test
            // relies on.
            editorThread.post(() -> RemoteConnection.super.performContextMenuAction(id));
            return true;
        }
    }

    /**
     * service.getWindow() is the input method's dialog; its Window owns the decor view that holds
     * every view the tests look for.
     */
    private View decor() {
        return service.getWindow().getWindow().getDecorView();
    }

    /**
     * Depth-first search in child order: the view itself is checked before its children, the first
     * match wins, and null comes back when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; the event is recycled after
        // dispatch returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a stroke of x,y pairs in grid coordinates, lifting the pen at its last point. */
    private void draw(int[] stroke) {
        // Strokes are given in grid coordinates but dispatched to the panel, so the grid's offset
        // inside the panel is added. Example: grid at (144, 300) and panel at (0, 280) in the
        // window give dx 144 and dy 20, so grid point (40, 70) is sent as (184, 90).
        MagicGridPanel panel = find(decor(), MagicGridPanel.class);
        StrokeView grid = find(panel, StrokeView.class);
        int[] gridAt = new int[2];
        int[] panelAt = new int[2];
        grid.getLocationInWindow(gridAt);
        panel.getLocationInWindow(panelAt);
        int dx = gridAt[0] - panelAt[0];
        int dy = gridAt[1] - panelAt[1];
        // A stroke needs at least one x,y pair. From line()'s eleven points come one down, ten
        // moves and an up that repeats the last point.
        touch(panel, MotionEvent.ACTION_DOWN, stroke[0] + dx, stroke[1] + dy);
        for (int i = 2; i < stroke.length; i += 2) {
            touch(panel, MotionEvent.ACTION_MOVE, stroke[i] + dx, stroke[i + 1] + dy);
        }
        touch(panel, MotionEvent.ACTION_UP, stroke[stroke.length - 2] + dx, stroke[stroke.length - 1] + dy);
    }

    /** Writes strokes and waits for the recognition. */
    private void write(int[]... strokes) {
        for (int[] stroke : strokes) {
            draw(stroke);
        }
        // Moves the looper clock forward two seconds so messages delayed within that span run; the
        // recognition these tests check needs that.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static int[] line(int x0, int y0, int x1, int y1) {
        // Eleven evenly spaced points, divided with rounding toward zero. Example: line(40, 70,
        // 150, 70) gives x = 40 + 110 * i / 10, so 40, 51, 62 up to 150, with y fixed at 70.
        int[] points = new int[22];
        for (int i = 0; i <= 10; i++) {
            points[2 * i] = x0 + (x1 - x0) * i / 10;
            points[2 * i + 1] = y0 + (y1 - y0) * i / 10;
        }
        return points;
    }

    private void writeTen() {
        // A horizontal stroke and then a vertical one crossing it, which the tests expect to be
        // recognized as 十.
        write(line(40, 70, 150, 70), line(95, 15, 95, 140));
    }

    /** The prestored gesture, shrunk to 120 px and centred in the grid as GestureShower does. */
    private void writeGesture(StrokeType type) {
        short[] data = StrokeData.getPrestoredStroke(type);
        StrokeView grid = find(decor(), StrokeView.class);
        // Adds the two offsets calculateStrokeDiff returns for the 200 by 200 box to each point.
        int[] diff = CallaData.calculateStrokeDiff(data, 200, 200);
        int n = 0;
        // getPrestoredStroke always ends with a pen lift whose x is -1 and no vertex is negative,
        // so this stops at the first lift; n counts the shorts before it.
        while (data[n] != -1) {
            n += 2;
        }
        int[] stroke = new int[n];
        for (int i = 0; i < n; i += 2) {
            // Multiplying by 3/5 shrinks 200 to 120, and subtracting 60 from the grid's centre
            // centres it. Example: with zero offsets, point (100, 100) in a 400-wide grid gives 60
            // + 200 - 60 = 200, the centre.
            stroke[i] = (data[i] + diff[0]) * 3 / 5 + grid.getWidth() / 2 - 60;
            stroke[i + 1] = (data[i + 1] + diff[1]) * 3 / 5 + grid.getHeight() / 2 - 60;
        }
        write(stroke);
    }

    private Keyboard.Key key(int code) {
        KeyboardView keyboardView = find(decor(), CallaKeyboardView.class);
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // Only a key's first code is compared; null comes back when no key has it.
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    /** Taps a key, or holds it past the long-press time. */
    private void press(int code, boolean hold) {
        KeyboardView keyboardView = find(decor(), CallaKeyboardView.class);
        Keyboard.Key key = key(code);
        int x = key.x + key.width / 2;
        // key.y is measured below the view's top padding, so that padding is added to reach view
        // coordinates.
        int y = key.y + key.height / 2 + keyboardView.getPaddingTop();
        touch(keyboardView, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1500 ms goes well past the platform's long-press timeout; 10 ms is a plain
        // tap.
        ShadowLooper.idleMainLooper(hold ? 1500 : 10, TimeUnit.MILLISECONDS);
        touch(keyboardView, MotionEvent.ACTION_UP, x, y);
        // One more second lets RemoteConnection's posted edits and any delayed key handling
        // finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text() {
        return editText.getText().toString();
    }

    @Test
    public void startsWithTheHandwritingPanel() throws Exception {
        startInput();
        MagicGridPanel panel = find(decor(), MagicGridPanel.class);
        assertTrue(panel.isShown());
        // Four rows of keys under the candidates and the grid, keys in the right column.
        View keyboard = find(panel, CallaKeyboardView.class);
        // The keyboard spans the full width while the grid leaves one buttonWidth column on each
        // side, with backspace to the right of the grid and the more key to its left.
        assertEquals(CallaViewInfo.width, keyboard.getWidth());
        StrokeView grid = find(panel, StrokeView.class);
        assertEquals(CallaViewInfo.width - 2 * CallaViewInfo.buttonWidth, grid.getWidth());
        Keyboard.Key backspace = key(0xff0043);
        assertTrue(backspace.x >= grid.getRight());
        assertTrue(key(0xffff04).x < grid.getLeft());
        // Each of these codes is pressed by a later test, so each must be on the keyboard.
        for (int code : new int[] {0xff0043, 0xff003e, 0xff0042, 0xff003d, 0xffff10, 0xffff04, 0xffffff, 0xfffffe, 0xff0c}) {
            assertNotNull(key(code));
        }
        // The panel leaves the editor most of the screen.
        assertTrue(panel.getHeight() < CallaViewInfo.height / 2);
        // It draws: the grid shows its background art.
        Bitmap screen = Bitmap.createBitmap(decor().getWidth(), decor().getHeight(), Bitmap.Config.ARGB_8888);
        decor().draw(new Canvas(screen));
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // Samples a pixel 10 px inside the grid's top-left corner after drawing the whole decor
        // into a bitmap.
        assertEquals(0xff4a4e52, screen.getPixel(at[0] + 10, at[1] + 10));
    }

    @Test
    @Config(qualifiers = "land")
    public void laysThePanelOutInLandscape() throws Exception {
        startInput();
        // getWindowInfo sets orientation to 1 when the configuration is landscape, which the
        // qualifier selects.
        assertEquals(1, CallaViewInfo.orientation);
        MagicGridPanel panel = find(decor(), MagicGridPanel.class);
        StrokeView grid = find(panel, StrokeView.class);
        assertEquals(CallaViewInfo.width - 2 * CallaViewInfo.buttonWidth, grid.getWidth());
        assertTrue(key(0xff0043).x >= grid.getRight());
        assertTrue(panel.getHeight() < CallaViewInfo.height / 2);
    }

    @Test
    public void keysReachTheEditor() throws Exception {
        startInput();
        press(0xff003e, false);
        press(0xff0c, false);
        press(0xff003d, false);
        // The three taps add a space, a full-width comma and a tab, in that order. Backspace then
        // removes the tab before the cursor; with the cursor moved to 0, the next key deletes the
        // space after it, leaving only the comma.
        assertEquals(" ，\t", text());
        press(0xff0043, false);
        assertEquals(" ，", text());
        editText.setSelection(0);
        press(0xffff10, false);
        assertEquals("，", text());
    }

    @Test
    public void longPressOnAPunctuationKeyOffersMore() throws Exception {
        startInput();
        press(0xff0c, true);
        // KeyboardView keeps its popup and mini keyboard in private fields, so both are read by
        // reflection.
        Field popup = KeyboardView.class.getDeclaredField("mPopupKeyboard");
        popup.setAccessible(true);
        assertTrue(((android.widget.PopupWindow) popup.get(find(decor(), CallaKeyboardView.class))).isShowing());
        // Its second character is committed from the mini keyboard.
        Field mini = KeyboardView.class.getDeclaredField("mMiniKeyboard");
        mini.setAccessible(true);
        KeyboardView miniKeyboard = (KeyboardView) mini.get(find(decor(), CallaKeyboardView.class));
        Keyboard.Key second = miniKeyboard.getKeyboard().getKeys().get(1);
        int x = second.x + second.width / 2;
        int y = second.y + second.height / 2;
        touch(miniKeyboard, MotionEvent.ACTION_DOWN, x, y);
        // The mini keyboard is its own view, so its keys are touched directly in its own
        // coordinates.
        touch(miniKeyboard, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("。", text());
    }

    @Test
    public void recognizesAWrittenCharacter() throws Exception {
        startInput();
        writeTen();
        assertEquals("十", text());
        assertTrue(Recognition.candidateLength > 1);
        // Picking the candidate in the second row replaces the committed one.
        CandidateView candidates = find(decor(), CandidateView.class);
        // y lands five pixels into the second row of candidates, one buttonHeight down.
        int y = CallaViewInfo.buttonHeight + 5;
        touch(candidates, MotionEvent.ACTION_DOWN, 5, y);
        // A frame is drawn between the down and the up, as the screen would draw one between them.
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(),
                Bitmap.Config.ARGB_8888)));
        touch(candidates, MotionEvent.ACTION_UP, 5, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A replacement keeps the text one character long but changes it.
        assertEquals(1, text().length());
        assertTrue(!text().equals("十"));
    }

    @Test
    public void aStrokeLiftedOutsideTheGridEndsOnce() throws Exception {
        startInput();
        // Adds a twelfth point at x 95, 20 px below the grid's bottom edge, so the pen lifts
        // outside the grid.
        int[] stroke = Arrays.copyOf(line(95, 15, 95, 140), 24);
        stroke[22] = 95;
        stroke[23] = find(decor(), StrokeView.class).getHeight() + 20;
        draw(stroke);
        // Eleven points in the grid and one pen-up.
        assertEquals(24, Recognition.getStrokeLength());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Once recognition has run, the stored stroke data is emptied.
        assertEquals(0, Recognition.getStrokeLength());
    }

    @Test
    public void eachGestureDoesItsAction() throws Exception {
        startInput();
        // Each gesture acts on the text and selection the one before it left. UNDO leaves the text
        // as it is. SELECTALL selects all three characters, COPY puts them on the clipboard, CUT
        // empties the editor and PASTE brings them back.
        editText.setText("十");
        editText.setSelection(1);
        writeGesture(StrokeType.SPACE);
        assertEquals("十 ", text());
        writeGesture(StrokeType.TAB);
        assertEquals("十 \t", text());
        writeGesture(StrokeType.BACKSPACE);
        assertEquals("十 ", text());
        writeGesture(StrokeType.ENTER);
        assertEquals("十 \n", text());
        writeGesture(StrokeType.UNDO);
        assertEquals("十 \n", text());
        writeGesture(StrokeType.SELECTALL);
        assertEquals(0, editText.getSelectionStart());
        assertEquals(3, editText.getSelectionEnd());
        writeGesture(StrokeType.COPY);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("十 \n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        writeGesture(StrokeType.CUT);
        assertEquals("", text());
        writeGesture(StrokeType.PASTE);
        assertEquals("十 \n", text());
    }

    @Test
    public void predictsWordsAfterACharacter() throws Exception {
        startInput();
        writeTen();
        ScreenText words = find(decor(), ScreenText.class);
        assertTrue(words.isShown());
        // The root is the committed character and the word list depends on it; each child of
        // ScreenText has an id that indexes predictionWords.
        assertEquals("十", Recognition.predictionRoot);
        assertTrue(Recognition.predictionWords.contains("分"));
        View first = words.getChildAt(0);
        String word = Recognition.predictionWords.get(first.getId());
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        touch(words, MotionEvent.ACTION_DOWN, x, y);
        touch(words, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the first word commits it right after the root.
        assertEquals("十" + word, text());
    }

    @Test
    public void convertsToTraditionalChinese() throws Exception {
        startInput();
        // Setting the conversion flag and sending commitWord straight to the handler skips
        // recognition, so only the conversion on commit is tested.
        CallaData.settingsValues.put("simplified_chinese_convert", "1");
        CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, "这");
        ShadowLooper.idleMainLooper();
        assertEquals("這", text());
    }

    @Test
    public void theMoreKeyShowsPredictionFullScreen() throws Exception {
        startInput();
        writeTen();
        press(0xffff04, false);
        // The more key swaps the grid for a full-screen list of the same prediction words.
        View input = find(decor(), PredictionScreen.class);
        assertTrue(input.isShown());
        // A word picked there is committed after the root, and the grid comes back.
        ContentView content = find(input, ContentView.class);
        String word = Recognition.predictionWords.get(0);
        // (10, 5) lies in the first entry, so the word expected is predictionWords.get(0); a frame
        // is drawn between down and up as in the candidate test.
        touch(content, MotionEvent.ACTION_DOWN, 10, 5);
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(content, MotionEvent.ACTION_UP, 10, 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("十" + word, text());
        assertTrue(find(decor(), MagicGridPanel.class).isShown());
    }

    @Test
    public void theHideKeyClosesTheWindow() throws Exception {
        startInput();
        press(0xffffff, false);
        // The hide key reaches the host through the proxy, which records the call by name.
        assertTrue(hostCalls.contains("hideMySoftInput"));
    }

    @Test
    public void theSwitchKeyGivesWayToTheNextInputMethod() throws Exception {
        startInput();
        press(0xfffffe, false);
        // The switch key's message goes to HandwritingService's handler, which calls
        // switchToNextInputMethod; the proxy records that call.
        assertTrue(hostCalls.contains("switchToNextInputMethod"));
    }

    @Test
    public void longPressOnTheSwitchKeyOpensTheSettings() throws Exception {
        startInput();
        // A long press opens a list dialog whose first item starts CallaSetting.
        press(0xfffffe, true);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(0);
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(CallaSetting.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startsInputWhenTheSettingsCannotBeRead() throws Exception {
        // Creating the resources first makes sure settings.xml exists before it is cut down.
        CallaData.createResources(RuntimeEnvironment.getApplication());
        // A settings file cut short, as an interrupted copy leaves it.
        Path settings = new File("/data/data/com.android.inputmethod.pinyin/settings.xml").toPath();
        byte[] saved = Files.readAllBytes(settings);
        // Keeps only the first 60 bytes of the file; the finally block writes the saved bytes back
        // even if an assertion fails.
        Files.write(settings, Arrays.copyOf(saved, 60));
        try {
            service = Robolectric.buildService(HandwritingService.class).create().get();
            EditorInfo info = new EditorInfo();
            EditText editor = new EditText(service);
            service.onCreateInputMethodInterface().startInput(editor.onCreateInputConnection(info), info);
            ShadowLooper.idleMainLooper();
            // The service still takes the input connection but gives no input view.
            assertNull(service.onCreateInputView());
        } finally {
            Files.write(settings, saved);
        }
    }

    @Test
    public void showsTheFatalErrorScreenWhenResourcesFail() throws Exception {
        File data = new File("/data/data/com.android.inputmethod.pinyin");
        File aside = new File("/data/data/com.android.inputmethod.pinyin.aside");
        // The data directory is moved aside and an empty file takes its path, so nothing can be
        // loaded from under it.
        assertTrue(data.renameTo(aside));
        new FileOutputStream(data).close();
        // Clearing the flag before create makes the service try to load again.
        CallaData.loadResourcesOk = false;
        try {
            service = Robolectric.buildService(HandwritingService.class).create().get();
            ShadowLooper.idleMainLooper();
            // Starting the service leads to AlertFatalError being started; the test then builds
            // that activity from the same intent.
            Intent intent = shadowOf(service).getNextStartedActivity();
            assertEquals(AlertFatalError.class.getName(), intent.getComponent().getClassName());
            Activity alert = Robolectric.buildActivity(AlertFatalError.class, intent).setup().get();
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(alert.getString(com.android.inputmethod.pinyin.R.string.create_resource_failed),
                    shadowOf(dialog).getMessage().toString());
            // The negative button's listener calls finish, checked through isFinishing.
            dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(alert.isFinishing());
        } finally {
            // Removes the empty file and moves the real directory back, even when an assertion has
            // failed.
            assertTrue(data.delete());
            assertTrue(aside.renameTo(data));
        }
    }
}
