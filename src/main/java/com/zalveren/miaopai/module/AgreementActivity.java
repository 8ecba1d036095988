/*
 * Shows the agreement_activity layout; initTitle supplies a Title built from R.string.agreement
 * for the CustomToolBarActivity base.
 */
package com.zalveren.miaopai.module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.base.Title;

/**
 * 用户协议
 */
public class AgreementActivity extends CustomToolBarActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_activity);
    }

    @Override
    protected Title initTitle() {
        return new Title(R.string.agreement);
    }
}
