/*
 * Crop screen view: initialize() decodes the source into mBitmap, and layoutFrame() places the
 * frame and fits the picture. mMatrix maps bitmap pixels to view coordinates for drawing, gestures
 * and output. CropGestureDetector turns touches into onDrag, onScale and onFling; each change goes
 * through keepFrameCovered, and flings run through the OverScroller in computeScroll. Call of(),
 * withAspect() and withOutputSize() before initialize(), since the frame is laid out again only in
 * initialize() and onSizeChanged(), and both reset any pan or zoom.
 */
package com.zalveren.miaopai.common.third.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.zalveren.miaopai.common.utils.IOUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture under a frame of the given aspect. The picture is dragged and pinched but always
 * covers the frame; getOutput() gives the framed part at the output size.
 */
public class CropView extends View implements OnGestureListener {
    /**
     * The longer side of the decoded picture is at most this many pixels.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * The zoom limit is relative to the cover-fit scale, not to the bitmap's own pixels.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mDetector;
    private final OverScroller mScroller;
    /**
     * The scroller position already applied as a drag, so computeScroll passes on only the step
     * since the last frame.
     */
    private int mFlingX;
    private int mFlingY;

    private Uri mSource;
    private Bitmap mBitmap;
    private int mAspectX = 1;
    private int mAspectY = 1;
    /**
     * Zero or less means the framed bitmap pixels are returned at their own size.
     */
    private int mOutputX;
    private int mOutputY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mDetector = new CropGestureDetector(context);
        mDetector.setOnGestureListener(this);
        mScroller = new OverScroller(context);
    }

    public CropView of(Uri source) {
        mSource = source;
        return this;
    }

    /**
     * Only the ratio of the two sizes is used.
     */
    public CropView withAspect(int x, int y) {
        if (x > 0 && y > 0) {
            mAspectX = x;
            mAspectY = y;
        }
        return this;
    }

    public CropView withOutputSize(int width, int height) {
        mOutputX = width;
        mOutputY = height;
        return this;
    }

    /**
     * Decodes the source, sampled down to MAX_DECODE_SIZE and turned upright by its EXIF
     * orientation. On failure nothing is shown and getOutput() gives null.
     */
    public void initialize(Context context) {
        mBitmap = null;
        if (mSource == null) return;
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(mSource);
            BitmapFactory.decodeStream(in, null, options);
            IOUtil.close(in);
            int sample = 1;
            // Halves until the longer side fits: 5000 x 3000 gives sample 2 (2500, still too big),
            // then 4 (1250). Unreadable bounds leave outWidth at -1 and the sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // New options turn inJustDecodeBounds off so the real pixels are decoded; the stream
            // is reopened because the bounds pass used up the first one.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(mSource);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Rotation is read only for file URIs; content URIs stay as decoded.
            int degrees = getExifRotation();
            if (bitmap != null && degrees != 0) {
                Matrix rotate = new Matrix();
                rotate.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
            }
            mBitmap = bitmap;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(in);
        }
        // Runs even after a failure, so the frame follows the current aspect; if the view is not
        // measured yet it returns, and onSizeChanged lays out later.
        layoutFrame();
    }

    private int getExifRotation() {
        if (!"file".equals(mSource.getScheme())) return 0;
        try {
            int orientation = new ExifInterface(mSource.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The framed part of the picture scaled to the output size (the framed pixels when no size is
     * set); null when there is nothing to crop.
     */
    public Bitmap getOutput() {
        if (mBitmap == null || mFrame.isEmpty()) return null;
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) return null;
        RectF src = new RectF(mFrame);
        // The inverse maps the frame from view coordinates back to bitmap pixels: a 720 px frame
        // at scale 0.72 covers 1000 bitmap pixels.
        inverse.mapRect(src);
        Rect srcRect = new Rect();
        src.round(srcRect);
        // Clips any rounding spill past the bitmap's edges; no overlap means there is nothing to
        // crop.
        if (!srcRect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) return null;
        int width = mOutputX > 0 ? mOutputX : srcRect.width();
        int height = mOutputY > 0 ? mOutputY : srcRect.height();
        try {
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing the source rect into the output rect both crops and resizes, for example
            // 1000 x 1000 pixels down to 800 x 800.
            new Canvas(out).drawBitmap(mBitmap, srcRect, new Rect(0, 0, width, height), mBitmapPaint);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    /**
     * The largest frame of the aspect within 90% of the view, centred; the picture is fitted to
     * cover it.
     */
    private void layoutFrame() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        // Worked case: a 1000 x 800 view with aspect 1:1 gives scale min(900, 720) = 720, so the
        // frame is 720 x 720 at left 140, top 40.
        float scale = Math.min(w * 0.9f / mAspectX, h * 0.9f / mAspectY);
        float frameW = mAspectX * scale;
        float frameH = mAspectY * scale;
        mFrame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        if (mBitmap != null) {
            // Resets any pan or zoom: a 2000 x 1000 bitmap gets max(0.36, 0.72) = 0.72, is shown
            // at 1440 x 720 and is placed at x -220, y 40 so its centre meets the frame's.
            float fit = getMinScale();
            mMatrix.setScale(fit, fit);
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * fit / 2,
                    mFrame.centerY() - mBitmap.getHeight() * fit / 2);
        }
        invalidate();
    }

    private float getMinScale() {
        // The larger of the two ratios, so the scaled picture covers the frame on both axes.
        return Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
    }

    /**
     * Moves the picture back so that it covers the frame.
     */
    private void keepFrameCovered() {
        RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(shown);
        // Only moves, never scales; because the scale is kept at least getMinScale(), one edge per
        // axis at most can fall short. A left edge at 150 with the frame at 140 gives dx -10.
        float dx = shown.left > mFrame.left ? mFrame.left - shown.left
                : shown.right < mFrame.right ? mFrame.right - shown.right : 0;
        float dy = shown.top > mFrame.top ? mFrame.top - shown.top
                : shown.bottom < mFrame.bottom ? mFrame.bottom - shown.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is nothing to crop lets the touches reach other views.
        if (mBitmap == null || mFrame.isEmpty()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling so that it cannot fight the finger.
            mScroller.forceFinished(true);
        }
        mDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While dragging or pinching, parents such as scrolling containers are asked not to
            // take the gesture away.
            getParent().requestDisallowInterceptTouchEvent(mDetector.isDragging() || mDetector.isScaling());
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mBitmap == null) return;
        mMatrix.postTranslate(dx, dy);
        keepFrameCovered();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mFlingX = 0;
        mFlingY = 0;
        // The range is unbounded: the limits come from keepFrameCovered in each onDrag step, not
        // from the scroller.
        mScroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            onDrag(mScroller.getCurrX() - mFlingX, mScroller.getCurrY() - mFlingY);
            mFlingX = mScroller.getCurrX();
            mFlingY = mScroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (mBitmap == null) return;
        float minScale = getMinScale();
        // The matrix holds only scales and translations, so this gives its current scale.
        float current = mMatrix.mapRadius(1f);
        // Clamped between the cover-fit scale and four times it: min 0.72, current 2.5 and factor
        // 1.5 ask for 3.75 and get 2.88, applied as 2.88 / 2.5 = 1.152 about the fingers' centre.
        float target = Math.max(minScale, Math.min(current * scaleFactor, minScale * MAX_ZOOM));
        mMatrix.postScale(target / current, target / current, focusX, focusY);
        keepFrameCovered();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mFrame.isEmpty()) return;
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        int w = getWidth();
        int h = getHeight();
        // Four strips dim everything outside the frame: full width above and below it, then left
        // and right between its top and bottom.
        canvas.drawRect(0, 0, w, mFrame.top, mDimPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mDimPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mDimPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }
}
