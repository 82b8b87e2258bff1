/*
 * Drives the handwriting settings screens under Robolectric the way a user reaches them. It builds
 * the main settings activity, clicks an entry through the root adapter, takes the intent that the
 * click recorded, and builds that activity from it. Assertions read the preference tree, a private
 * checked flag through reflection, the shared CallaData.settingsValues map and saved values, and
 * the pixels of drawn sample bitmaps. The controller field holds the screen opened last, so a test
 * can pause or resume it. withDataFile edits a data file on disk for one call, then restores the
 * file and clears the cached language and class lists.
 */
package com.android.inputmethod.pinyin.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.inputmethod.pinyin.R;
import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.settings.GestureShower;
import com.android.inputmethod.pinyin.handwriting.view.BaseStrokeView;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the settings as a user does: the main screen first, then each screen from its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Finds the entry's row by comparing each adapter item by identity with the preference found
     * under the key, so the position passed on is the row's position in the list. A key that is
     * not in the root screen's list fails with an AssertionError instead of clicking nothing.
     */
    private static void click(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // Goes through the same screen click path that a tapped row takes, so the
                // preference's own click handling runs and any intent it starts is recorded.
                screen.onItemClick(null, null, i, 0);
                // Runs the main-looper work that the click posted, so its effects are done before
                // the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    private static CallaSetting openSettings() {
        // setup() takes the activity through create, start, resume and visible, so the preference
        // screen is built before any click.
        return Robolectric.buildActivity(CallaSetting.class).setup().get();
    }

    /**
     * Replaced by every openFrom call, so only the latest screen can be paused or resumed through
     * it.
     */
    private ActivityController<? extends Activity> controller;

    /** Opens the screen behind an entry of the main settings screen. */
    private Activity open(String key) {
        return openFrom(openSettings(), key);
    }

    /** Clicks an entry and starts the screen that it asked for. */
    private Activity openFrom(PreferenceActivity parent, String key) {
        click(parent, key);
        // Under Robolectric the click only records the intent in the parent's shadow, and nothing
        // starts until it is built below. If the click started nothing, this is null and
        // intentClass fails with a NullPointerException.
        Intent intent = shadowOf(parent).getNextStartedActivity();
        // The recorded intent is passed on, so the new screen sees the same extras that a real
        // launch would carry.
        controller = Robolectric.buildActivity(intentClass(intent), intent).setup();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // Resolves the class named by the intent's explicit component, so an intent without a
            // component cannot be opened this way.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static PreferenceGroup category(Activity activity, String key) {
        // Casts both the activity and the result, so the key must name a group on a preference
        // activity.
        return (PreferenceGroup) ((PreferenceActivity) activity).findPreference(key);
    }

    private static boolean checked(Preference preference) throws Exception {
        // Reads the private mChecked field by reflection, so renaming that field breaks these
        // tests at run time rather than at compile time.
        Field field = CheckablePreference.class.getDeclaredField("mChecked");
        field.setAccessible(true);
        return (Boolean) field.get(preference);
    }

    /** The sample bitmap that a color or width row shows. */
    private static Bitmap sample(Activity activity, Preference preference) {
        // Binds a fresh row view for the preference, with the list view as parent, so the sample
        // can be read even for a row that is not on screen.
        View row = preference.getView(null, ((PreferenceActivity) activity).getListView());
        ImageView image = row.findViewById(R.id.strokeImage);
        // Expects the image's background to be a BitmapDrawable; any other drawable fails here
        // with a ClassCastException.
        return ((BitmapDrawable) image.getBackground()).getBitmap();
    }

    /**
     * Counts the rows whose middle-column pixel is not zero, which measures how thick a horizontal
     * stroke is. For example, a line that paints rows 10 to 13 of that column gives 4.
     */
    private static int paintedRows(Bitmap bitmap) {
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(bitmap.getWidth() / 2, y) != 0) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void mainScreenShowsEveryEntryWithItsTitle() {
        CallaSetting settings = openSettings();
        // These strings come from the default English locale, and the summaries show the values of
        // a fresh run.
        assertEquals("Handwriting input", settings.getTitle().toString());
        assertEquals("Recognition language", settings.findPreference("recognition_language").getTitle());
        assertEquals("Simplified Chinese", settings.findPreference("recognition_language").getSummary());
        assertEquals("0.5 s", settings.findPreference("delay_time").getSummary());
        assertEquals("Key sound", settings.findPreference("Sound").getTitle());
        // Each of these entries must record a started activity when clicked. Nothing is launched,
        // so every click still lands on the main screen.
        String[] screens = {"recognition_language", "ui_language", "input_mode", "delay_time", "stroke",
                "recognition_range", "output_convert", "gesture_shower", "about"};
        for (String key : screens) {
            click(settings, key);
            assertNotNull(key, shadowOf(settings).getNextStartedActivity());
        }
        // The prediction switch is kept with the settings.
        CheckBoxPreference prediction = (CheckBoxPreference) settings.findPreference("prediction");
        assertTrue(prediction.isChecked());
        click(settings, "prediction");
        // The click toggles the box, and the new state is stored as the string "false".
        assertEquals("false", CallaData.settingsValues.getAsString("prediction"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void showsChineseTitlesInAChineseLocale() {
        CallaSetting settings = openSettings();
        // The zh-rCN qualifier switches both the main screen and the language list to Chinese
        // titles.
        assertEquals("识别语言", settings.findPreference("recognition_language").getTitle());
        Activity languages = open("recognition_language");
        assertEquals("日文", category(languages, "category").getPreference(1).getTitle());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void opensInALocaleWithoutAnInterfaceFile() {
        CallaSetting settings = openSettings();
        assertEquals("Recognition language", settings.findPreference("recognition_language").getTitle());
        Activity languages = open("recognition_language");
        // Under ja-rJP the titles stay in English, and the recognition language list still holds
        // two entries.
        assertEquals(2, category(languages, "category").getPreferenceCount());
    }

    @Test
    public void interfaceLanguageScreenListsAndSavesBothLanguages() throws Exception {
        PreferenceActivity screen = (PreferenceActivity) open("ui_language");
        PreferenceGroup list = category(screen, "category");
        assertEquals(2, list.getPreferenceCount());
        assertEquals("English", list.getPreference(0).getTitle());
        // English starts checked, and clicking simplified_chinese moves the single check to the
        // other row.
        assertTrue(checked(list.getPreference(0)));
        click(screen, "simplified_chinese");
        assertTrue(checked(list.getPreference(1)));
        assertFalse(checked(list.getPreference(0)));
        // The choice is asserted after a pause and a reload from the activity, so it must be saved
        // rather than kept only in the in-memory map.
        controller.pause();
        CallaData.settingsValues.clear();
        CallaData.loadSettings(screen);
        assertEquals("simplified_chinese", CallaData.getSavedValue("ui_language"));
    }

    @Test
    public void recognitionLanguageScreenOffersBothLanguages() throws Exception {
        PreferenceActivity screen = (PreferenceActivity) open("recognition_language");
        PreferenceGroup list = category(screen, "category");
        assertEquals("Simplified Chinese", list.getPreference(0).getTitle());
        assertEquals("Japanese", list.getPreference(1).getTitle());
        click(screen, "japanese");
        // This value is read back without a pause, so the click alone saves it.
        assertEquals("japanese", CallaData.getSavedValue("recognition_language"));
    }

    @Test
    public void singleChoiceScreensListTheirItems() throws Exception {
        PreferenceActivity delay = (PreferenceActivity) open("delay_time");
        PreferenceGroup delays = category(delay, "category");
        // Ten rows. The row at index 4 starts checked, and clicking the row keyed "3" saves that
        // key as delay_time.
        assertEquals(10, delays.getPreferenceCount());
        assertEquals("0.3 s", delays.getPreference(2).getTitle());
        assertTrue(checked(delays.getPreference(4)));
        click(delay, "3");
        assertEquals("3", CallaData.getSavedValue("delay_time"));

        PreferenceActivity mode = (PreferenceActivity) open("input_mode");
        assertEquals("Writing grid", category(mode, "category").getPreference(0).getTitle());

        PreferenceActivity stroke = (PreferenceActivity) open("stroke");
        // openFrom below builds each sub-screen from this stroke screen and replaces controller
        // each time.
        assertEquals("Pencil", stroke.findPreference("stroke_style").getSummary());
        PreferenceActivity style = (PreferenceActivity) openFrom(stroke, "stroke_style");
        PreferenceGroup styles = category(style, "category");
        assertEquals(4, styles.getPreferenceCount());
        assertEquals("Brush", styles.getPreference(3).getTitle());
        click(style, "brush");
        // Brush is the fourth of four rows, and the value saved is its index 3, not its key.
        assertEquals("3", CallaData.getSavedValue("stroke_style"));

        PreferenceActivity rate = (PreferenceActivity) openFrom(stroke, "stroke_rate");
        PreferenceGroup rates = category(rate, "category");
        assertEquals(15, rates.getPreferenceCount());
        // Rate rows are keyed by their value: "30" starts checked, and clicking "45" saves "45".
        assertTrue(checked(rate.findPreference("30")));
        click(rate, "45");
        assertEquals("45", CallaData.getSavedValue("stroke_rate"));
    }

    @Test
    public void rangeScreenKeepsTheRangeMask() {
        PreferenceActivity screen = (PreferenceActivity) open("recognition_range");
        assertEquals("GB2312", category(screen, "class_list").getPreference(0).getTitle());
        PreferenceGroup ranges = category(screen, "range_list");
        assertEquals(6, ranges.getPreferenceCount());
        assertEquals("Digits", ranges.getPreference(1).getTitle());
        // All six range boxes start checked.
        for (int i = 0; i < ranges.getPreferenceCount(); i++) {
            assertTrue(((CheckBoxPreference) ranges.getPreference(i)).isChecked());
        }
        click(screen, "digit");
        // A click on one range box rewrites the whole saved mask string for simplified Chinese.
        assertEquals("405601", CallaData.getSavedValue("simplified_chinese_range"));
    }

    @Test
    public void rangeScreenFallsBackToTheFirstClassOnResume() throws Exception {
        PreferenceActivity screen = (PreferenceActivity) open("recognition_range");
        // A saved class that the list no longer holds.
        CallaData.settingsValues.put("simplified_chinese_class", "1002");
        // Pause and resume make the screen read the saved class again. With an unknown code, it
        // checks the first class and saves that class's code back.
        controller.pause().resume();
        assertTrue(checked(category(screen, "class_list").getPreference(0)));
        assertEquals("1001", CallaData.getSavedValue("simplified_chinese_class"));
    }

    /** Opens the settings with a data file changed for the call, then puts it back. */
    private void withDataFile(String name, String from, String to, Runnable call) throws Exception {
        // The settings are opened first, so the file is read in the state the app leaves it.
        openSettings();
        File file = new File("/data/data/com.android.inputmethod.pinyin/" + name);
        byte[] saved = Files.readAllBytes(file.toPath());
        // replaceAll takes a regular expression. Callers pass (?s) so that . also matches line
        // ends and the greedy .* removes a whole multi-line element.
        Files.write(file.toPath(), new String(saved, "UTF-8").replaceAll(from, to).getBytes("UTF-8"));
        // Clearing the cached lists makes the next screen parse the edited file instead of reusing
        // lists built from the old one.
        CallaData.recognitionLanguageList.clear();
        CallaData.recognitionClassList.clear();
        try {
            call.run();
        } finally {
            Files.write(file.toPath(), saved);
            CallaData.recognitionLanguageList.clear();
            CallaData.recognitionClassList.clear();
        }
    }

    @Test
    public void rangeScreenOpensWithoutAClassList() throws Exception {
        withDataFile("recognition/simplified_chinese/recognition.xml", "(?s)<class_list>.*</class_list>", "", () -> {
            PreferenceActivity screen = (PreferenceActivity) open("recognition_range");
            // With the class list element removed, the class group is empty, but the range group
            // still holds all six boxes.
            assertEquals(0, category(screen, "class_list").getPreferenceCount());
            assertEquals(6, category(screen, "range_list").getPreferenceCount());
        });
    }

    @Test
    public void languagesWithoutALibraryAreNotOffered() throws Exception {
        withDataFile("extras.xml", "(?s)<japanese>.*</japanese>", "", () -> {
            PreferenceActivity screen = (PreferenceActivity) open("recognition_language");
            // Removing the japanese element leaves only one offered language.
            assertEquals(1, category(screen, "category").getPreferenceCount());
        });
    }

    @Test
    public void outputConvertScreenSwitchesTheConversion() {
        PreferenceActivity screen = (PreferenceActivity) open("output_convert");
        CheckBoxPreference traditional = (CheckBoxPreference) screen.findPreference("traditional");
        assertEquals("Traditional Chinese", traditional.getTitle());
        assertFalse(traditional.isChecked());
        click(screen, "traditional");
        assertEquals("1", CallaData.getSavedValue("simplified_chinese_convert"));
    }

    @Test
    public void colorAndWidthRowsShowTheirSamples() throws Exception {
        PreferenceActivity stroke = (PreferenceActivity) open("stroke");
        Activity colors = openFrom(stroke, "stroke_color");
        PreferenceGroup colorList = category(colors, "category");
        assertEquals(28, colorList.getPreferenceCount());
        Bitmap red = sample(colors, colorList.getPreference(1));
        // Each colour row paints its own colour. The centre pixel of the second row's sample must
        // equal this exact ARGB value.
        assertEquals(0xffe02020, red.getPixel(red.getWidth() / 2, red.getHeight() / 2));
        Bitmap blue = sample(colors, colorList.getPreference(3));
        assertEquals(0xff2040e0, blue.getPixel(blue.getWidth() / 2, blue.getHeight() / 2));
        Bitmap rainbow = sample(colors, colorList.getPreference(15));
        // The sample at index 15 changes along its width, so the pixels five in from each end
        // differ.
        assertTrue(rainbow.getPixel(5, rainbow.getHeight() / 2) != rainbow.getPixel(rainbow.getWidth() - 5, rainbow.getHeight() / 2));
        // The row at index 13 is the colour checked by default.
        assertTrue(checked(colorList.getPreference(13)));

        Activity widths = openFrom(stroke, "stroke_width");
        PreferenceGroup widthList = category(widths, "category");
        assertEquals(6, widthList.getPreferenceCount());
        // The last width row paints more rows of the middle column than the first row, so the
        // samples thicken down the list.
        assertTrue(paintedRows(sample(widths, widthList.getPreference(5))) > paintedRows(sample(widths, widthList.getPreference(0))));
    }

    @Test
    public void strokeScreenDrawsASampleStroke() throws Exception {
        PreferenceActivity stroke = (PreferenceActivity) open("stroke");
        // mStrokeView is looked up on the opened activity's own class.
        Field field = stroke.getClass().getDeclaredField("mStrokeView");
        field.setAccessible(true);
        BaseStrokeView view = (BaseStrokeView) field.get(stroke);
        assertEquals(View.VISIBLE, view.getVisibility());
        int navy = 0;
        for (int x = 0; x < view.mBitmap.getWidth(); x++) {
            for (int y = 0; y < view.mBitmap.getHeight(); y++) {
                // OR-ing both sides with 0x0f0f0f ignores the low four bits of each colour
                // channel, so pixels close to the target colour also count. Alpha is not masked
                // and must still be 0xff.
                if ((view.mBitmap.getPixel(x, y) | 0x0f0f0f) == (0xff203070 | 0x0f0f0f)) {
                    navy++;
                }
            }
        }
        // More than 50 matching pixels means a stroke was drawn, not a stray dot.
        assertTrue(navy > 50);
    }

    @Test
    public void gestureScreenAnimatesEachGesture() throws Exception {
        GestureShower screen = (GestureShower) open("gesture_shower");
        assertEquals("Basic gestures", ((TextView) screen.findViewById(R.id.BaseTitle)).getText().toString());
        // mStrokeDialog is read with get(null) below, so it is a static field, while mPath belongs
        // to the instance.
        Field dialogField = GestureShower.class.getDeclaredField("mStrokeDialog");
        dialogField.setAccessible(true);
        Field pathField = GestureShower.class.getDeclaredField("mPath");
        pathField.setAccessible(true);
        int[] buttons = {R.id.ButtonSpace, R.id.ButtonTab, R.id.ButtonBackspace, R.id.ButtonEnter, R.id.ButtonCopy,
                R.id.ButtonPaste, R.id.ButtonCut, R.id.ButtonUndo, R.id.ButtonSelectAll};
        for (int id : buttons) {
            Button button = screen.findViewById(id);
            button.performClick();
            // 50 ms of looper time is enough for the dialog to show and for the path to have
            // points.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Dialog dialog = (Dialog) dialogField.get(null);
            assertTrue(dialog.isShowing());
            assertFalse(((Path) pathField.get(screen)).isEmpty());
            // Five seconds lets the animation end and the dialog close, so each button starts with
            // the dialog closed.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertFalse(dialog.isShowing());
        }
        assertEquals("Select all", ((Button) screen.findViewById(R.id.ButtonSelectAll)).getText().toString());
    }

    @Test
    public void aboutScreenShowsTheAboutTexts() {
        Activity about = open("about");
        assertEquals("About", about.getTitle().toString());
        assertEquals("Handwriting input", ((TextView) about.findViewById(R.id.NameView)).getText().toString());
        // Only the start of the version text is checked, so a longer version string still passes.
        assertTrue(((TextView) about.findViewById(R.id.VersionView)).getText().toString().startsWith("Version 1.0"));
    }
}
