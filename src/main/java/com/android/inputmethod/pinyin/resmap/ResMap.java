package com.android.inputmethod.pinyin.resmap;

import com.android.inputmethod.pinyin.R;

/**
 * The resources the handwriting code reads, each the value that aapt gave it in R.
 */
public final class ResMap {
    public static final class string {
        public static final int cancel = R.string.cancel;
        public static final int create_resource_failed = R.string.create_resource_failed;
        public static final int hwsettings = R.string.hwsettings;
        public static final int ime_name = R.string.ime_name;
        public static final int load_settings_failed = R.string.load_settings_failed;
    }

    public static final class xml {
        public static final int kb_grip_land = R.xml.kb_grip_land;
        public static final int kb_grip_port = R.xml.kb_grip_port;
        public static final int recognition_range = R.xml.recognition_range;
        public static final int settings = R.xml.settings;
        public static final int single_list = R.xml.single_list;
        public static final int stroke = R.xml.stroke;
    }

    public static final class layout {
        public static final int about = R.layout.about;
        public static final int checkable_preference = R.layout.checkable_preference;
        public static final int gesture_shower = R.layout.gesture_shower;
        public static final int horizon_words = R.layout.horizon_words;
        public static final int keyboardview = R.layout.keyboardview;
        public static final int list_item_icon_text = R.layout.list_item_icon_text;
        public static final int list_item_text_text = R.layout.list_item_text_text;
        public static final int stroke_color_or_width = R.layout.stroke_color_or_width;
    }

    public static final class drawable {
        public static final int backspace = R.drawable.backspace;
        public static final int backspace_pressed = R.drawable.backspace_pressed;
        public static final int caps = R.drawable.caps;
        public static final int caps_pop = R.drawable.caps_pop;
        public static final int enter = R.drawable.enter;
        public static final int enter_pressed = R.drawable.enter_pressed;
        public static final int hide = R.drawable.hide;
        public static final int hide_pressed = R.drawable.hide_pressed;
        public static final int keyboard_key_feedback = R.drawable.keyboard_key_feedback;
        public static final int list_select_background_focus = R.drawable.list_select_background_focus;
        public static final int magicgrid_land = R.drawable.magicgrid_land;
        public static final int magicgrid_port = R.drawable.magicgrid_port;
        public static final int paper = R.drawable.paper;
        public static final int predict_bg = R.drawable.predict_bg;
        public static final int shift = R.drawable.shift;
        public static final int shift_pop = R.drawable.shift_pop;
        public static final int space = R.drawable.space;
        public static final int space_pressed = R.drawable.space_pressed;
    }

    public static final class id {
        public static final int BaseTitle = R.id.BaseTitle;
        public static final int ButtonBackspace = R.id.ButtonBackspace;
        public static final int ButtonCopy = R.id.ButtonCopy;
        public static final int ButtonCut = R.id.ButtonCut;
        public static final int ButtonEnter = R.id.ButtonEnter;
        public static final int ButtonPaste = R.id.ButtonPaste;
        public static final int ButtonSelectAll = R.id.ButtonSelectAll;
        public static final int ButtonSpace = R.id.ButtonSpace;
        public static final int ButtonTab = R.id.ButtonTab;
        public static final int ButtonUndo = R.id.ButtonUndo;
        public static final int CopyrightView = R.id.CopyrightView;
        public static final int ExtendTitle = R.id.ExtendTitle;
        public static final int NameView = R.id.NameView;
        public static final int PhoneView = R.id.PhoneView;
        public static final int VersionView = R.id.VersionView;
        public static final int WebView = R.id.WebView;
        public static final int checkmark = R.id.checkmark;
        public static final int more_or_hide = R.id.more_or_hide;
        public static final int root = R.id.root;
        public static final int strokeImage = R.id.strokeImage;
        public static final int text = R.id.text;
        public static final int words = R.id.words;
    }
}
