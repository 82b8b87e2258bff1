/*
 * Lays out a ScreenText holding 60 words inside a FrameLayout of a real activity, then checks
 * where the words are placed and how they page. words sizes the view from CallaViewInfo, which
 * getWindowInfo fills from the activity first. fling sends a short vertical swipe as raw touch
 * events. The paging test relies on each word child's id being its index in the list.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rows of prediction words: how they are laid out and paged.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextTest {

    /** Three rows of 60 words, half the window wide, at the given place in its parent. */
    private static ScreenText words(int left, int top) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fills CallaViewInfo from the activity before its width and wordHeight size the view.
        CallaViewInfo.getWindowInfo(activity);
        FrameLayout parent = new FrameLayout(activity);
        ScreenText text = new ScreenText(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CallaViewInfo.width / 2,
                CallaViewInfo.wordHeight * 3);
        // The margins move the view away from the parent's origin, so word layout must use
        // coordinates relative to the view itself.
        params.setMargins(left, top, 0, 0);
        parent.addView(text, params);
        activity.setContentView(parent);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            list.add("词" + i);
        }
        text.setAdapter(new WordsAdapter(activity, list, false));
        // Lets the layout pass run so the word children exist when the test reads them.
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** A quick vertical swipe: up for a negative distance. */
    private static void fling(View view, int distance) {
        long start = SystemClock.uptimeMillis();
        // An upward swipe starts near the bottom and a downward one near the top, so the whole
        // move stays inside the view.
        float y = distance < 0 ? view.getHeight() - 5 : 5;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 30, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart split the distance evenly; for example, -100 gives steps of
            // -20 and a quick fling.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    30, y + distance * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 30, y + distance, 0));
        // Two seconds let any scroll or paging animation finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void wordsAreLaidOutInsideAViewPlacedInItsParent() {
        ScreenText text = words(CallaViewInfo.width / 4, CallaViewInfo.wordHeight * 2);
        for (int i = 0; i < text.getChildCount(); i++) {
            assertTrue(text.getChildAt(i).getRight() <= text.getWidth());
        }
        // Filling stops at the first word that starts below the bottom.
        assertTrue(text.getChildAt(text.getChildCount() - 2).getTop() < text.getHeight());
    }

    @Test
    public void pagingDownAndBackKeepsTheWordsInOrder() {
        ScreenText text = words(0, 0);
        fling(text, -100);
        // Ids are list indices, so after paging down the first child is a later word.
        assertTrue(text.getChildAt(0).getId() > 0);
        fling(text, 100);
        assertEquals(0, text.getChildAt(0).getId());
        for (int i = 1; i < text.getChildCount(); i++) {
            View before = text.getChildAt(i - 1);
            View word = text.getChildAt(i);
            assertEquals(i, word.getId());
            // Words run left to right within a row, and rows run top to bottom.
            assertTrue(word.getTop() > before.getTop()
                    || (word.getTop() == before.getTop() && word.getLeft() > before.getRight()));
        }
    }
}
