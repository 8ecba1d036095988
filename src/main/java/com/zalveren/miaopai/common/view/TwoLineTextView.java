/*
 * A vertical LinearLayout that inflates view_two_line into itself and wraps two text views: a
 * number line, read through getTextNum and written through setTextNum, and a label line written
 * through setText.
 */
package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.miaopai.R;

public class TwoLineTextView extends LinearLayout {

    private TextView tv_num;
    private TextView tv;

    public TwoLineTextView(Context context) {
        this(context, null);
    }

    public TwoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_two_line, this, true);
        initView();
    }

    private void initView() {
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv = (TextView) findViewById(R.id.tv);
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public int getTextNum() {

        String num = tv_num.getText().toString();
        // isDigitsOnly is true for empty text, which is why the empty check is also needed. For
        // example, "12" returns 12, while "1.2", "1k" or "" return 0.
        if (TextUtils.isDigitsOnly(tv_num.getText()) && !"".equals(num)) {

            return Integer.valueOf(num);
        }
        return 0;
    }

    public void setTextNum(String textnum) {
        tv_num.setText(textnum);
    }
}
