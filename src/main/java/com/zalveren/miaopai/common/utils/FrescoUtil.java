/*
 * Sets up Fresco once with two disk caches under the internal cache directory, and loads URLs into
 * SimpleDraweeViews. init must run before either loadUrl, since a SimpleDraweeView and Fresco's
 * controller builder both need an initialized Fresco. The two-argument loadUrl lets the view build
 * its own request. The four-argument form builds an ImageRequest with ResizeOptions, and a
 * controller around it, by hand.
 */
package com.zalveren.miaopai.common.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片加载
 */
public class FrescoUtil {

    /**
     * Fresco with its disk caches in the "fresco" and "fresco_small" folders of the app cache.
     */
    public static void init(Context context) {
        DiskCacheConfig main = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName(CacheFile.FRESCO)
                .build();
        DiskCacheConfig small = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName(CacheFile.FRESCO_SMALL)
                .build();
        // With downsampling on, ResizeOptions shrink decoding for all image formats rather than
        // only JPEGs, so the w x h hint of the second loadUrl takes effect more widely.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(main)
                .setSmallImageDiskCacheConfig(small)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);
    }

    public static void loadUrl(String url, SimpleDraweeView view) {
        view.setImageURI(Uri.parse(url));
    }

    /**
     * Decodes at about w x h pixels. The disk cache key stays the URI's text.
     */
    public static void loadUrl(String url, SimpleDraweeView view, int w, int h) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(w, h))
                .build();
        // setOldController lets Fresco reuse the view's current controller instead of allocating a
        // new one, which matters when the same view is loaded again, as in recycled rows.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
