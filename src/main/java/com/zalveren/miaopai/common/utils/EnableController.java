/*
 * Enables a submit button only while one EditText, or both when a second is given, is non-empty.
 * As a TextWatcher, on each text change it re-reads the fields, caches their text, then disables
 * the button or enables it and calls doWhenEnable. The constructor does not attach the watcher, so
 * the caller adds it to each field. The button's first state is set only on the first change.
 */
package com.zalveren.miaopai.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class EnableController implements TextWatcher {
    private Button submitButton;
    private EditText input1;
    private EditText input2;
    private String strInput1;
    private String strInput2;

    public EnableController(@NonNull EditText input1, @Nullable EditText input2, @NonNull Button submitButton) {
        this.input1 = input1;
        this.input2 = input2;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        strInput1 = input1.getText().toString();
        // With no second field, strInput2 stays null and only the first field decides.
        if (null != input2) {
            strInput2 = input2.getText().toString();
        }
        change();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void change() {
        // The branch depends on whether a second field was passed, not on which field changed.
        if (null != input2) {
            if (TextUtils.isEmpty(strInput1) || TextUtils.isEmpty(strInput2)) {
                submitButton.setEnabled(false);
            } else if (!TextUtils.isEmpty(strInput1) && !TextUtils.isEmpty(strInput2)) {
                submitButton.setEnabled(true);
                // doWhenEnable runs on every qualifying keystroke, not only when the button
                // switches from disabled to enabled.
                doWhenEnable();
            }
        } else {
            if (TextUtils.isEmpty(strInput1)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
                doWhenEnable();
            }
        }
    }

    /**
     * Empty hook that a subclass can override to react when the inputs become valid.
     */
    public void doWhenEnable() {

    }
}
