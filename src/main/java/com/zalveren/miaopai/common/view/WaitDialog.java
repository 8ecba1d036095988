/*
 * A modal waiting dialog in wait_loading_style with a single tip line. The window behind it is
 * dimmed, and a touch outside does not close it. setTip replaces the tip text after construction.
 */
package com.zalveren.miaopai.common.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalveren.miaopai.R;

public class WaitDialog extends Dialog {


    private TextView mTipView;
    private String mTip;

    public WaitDialog(@NonNull Context context) {
        super(context, R.style.wait_loading_style);

        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.wait_loading_layout, null);
        mTipView = (TextView) contentView.findViewById(R.id.tip);

        if (!TextUtils.isEmpty(mTip)) {
            mTipView.setText(mTip);
        }

        setContentView(contentView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dimAmount of 0.5 darkens the content behind the dialog halfway between no dimming and
        // fully black.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public void setTip(String tip) {
        this.mTip = tip;
        mTipView.setText(tip);
    }
}
