/*
 * Integer codes for the input method's buttons; Recognition sends codeSpace, codeEnter,
 * codeBackspace and codeTab as the argument of fakeKeyEvent messages.
 */
package com.android.inputmethod.pinyin.handwriting.data;

public class ButtonCode {
    public final static int codeBackspace = 0xff0043;
    public final static int codeSpace     = 0xff003e;
    public final static int codeEnter     = 0xff0042;
    public final static int codeTab       = 0xff003d;

    public final static int code123       = 0xffff00;
    public final static int codeABC       = 0xffff01;
    public final static int codeExt       = 0xffff02;
    public final static int codeNext      = 0xffff04;
    public final static int codeWriting   = 0xffff05;
    public static final int codeCalla     = 0xffff06;
    public static final int codeMenu      = 0xffff07;

    public final static int codeDelete    = 0xffff10;
    public final static int codeSwap      = 0xfffffe;
    public final static int codeHide      = 0xffffff;

    /**
     * Equal to codeCalla, so either name matches the same value, and the two cannot appear as
     * separate cases in one switch.
     */
    public final static int codePanelSwitch = codeCalla;
}
