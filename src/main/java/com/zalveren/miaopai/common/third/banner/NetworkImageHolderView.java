/*
 * One full-bleed image page: createView builds the view, and UpdateUI loads the ad's image URL
 * into it through FrescoUtil.
 */
package com.zalveren.miaopai.common.third.banner;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.common.model.AdData;
import com.zalveren.miaopai.common.utils.FrescoUtil;

/**
 * Banner page showing an ad's image.
 */
public class NetworkImageHolderView implements Holder<AdData> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdData data) {
        // Uses the view kept by createView, so createView must run first for this holder.
        FrescoUtil.loadUrl(data.getAdvImg(), imageView);
    }
}
