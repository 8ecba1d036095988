package com.zalveren.miaopai.common.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 禁止输入空格: drops every whitespace character from the typed or pasted text.
 */
public class BlankController implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (!Character.isWhitespace(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // null keeps the input unchanged.
        return kept.length() == end - start ? null : kept;
    }
}
