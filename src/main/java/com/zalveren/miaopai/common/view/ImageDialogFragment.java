/*
 * Fills the screen with a frameless black dialog holding one SimpleDraweeView, loaded through
 * FrescoUtil.loadUrl from the "image_dialog" argument; tapping the image dismisses it.
 */
package com.zalveren.miaopai.common.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.utils.FrescoUtil;

/**
 * Shows the image whose URL is in argument "image_dialog" over the whole screen; a tap closes it.
 */
public class ImageDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the no-frame
        // full-screen theme to apply.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_dialog_fragment, container, false);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.sd_image_dialog);
        // Arguments must have been set before the fragment is shown, or getArguments() returns
        // null here.
        FrescoUtil.loadUrl(getArguments().getString("image_dialog"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
