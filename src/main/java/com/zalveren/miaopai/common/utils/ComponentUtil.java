package com.zalveren.miaopai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class ComponentUtil {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard of whatever view has the focus in the activity.
     */
    public static void closeKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(EditText editText) {
        imm(editText.getContext()).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void openKeyboard(EditText editText) {
        editText.requestFocus();
        imm(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Over the player or in a popup the field may not hold the window focus yet, so the keyboard
     * is forced once the view has been laid out.
     */
    public static void openKeyboardVideo(final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Hides the keyboard and drops the field's focus, so it does not come back on full screen.
     */
    public static void closeKeyboardVideo(EditText editText) {
        imm(editText.getContext()).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }
}
