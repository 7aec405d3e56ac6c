// Stand-in for com.wt.weiutils.utils.ImageUtil (weiutils image loading), written from its callers; loads through Glide.
// The int arguments, as the callers use them: a corner radius (always 0 there: square corners, and no crop of
// their own, the ImageView's scale type decides) and loadBlurImage's blur strength. loadCircleImage's int and
// loadRoundCircleImage's last int carry no meaning the callers show, and are unused.
package com.wt.weiutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ImageUtil {
    private static final ImageUtil INSTANCE = new ImageUtil();

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);

        void getDrawable(Drawable drawable);
    }

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    public void loadCircleImage(Context context, ImageView view, String url, int unused) {
        load(context, view, url, new CircleCrop());
    }

    public void loadCustRoundCircleImage(Context context, ImageView view, String url, int radiusDp) {
        load(context, view, url, rounded(view, radiusDp));
    }

    public void loadRoundCircleImage(Context context, ImageView view, String url, int radiusDp, int unused) {
        load(context, view, url, rounded(view, radiusDp));
    }

    public void loadBlurImage(Context context, ImageView view, String url, int radiusDp, int strength) {
        Transformation<Bitmap> corners = rounded(view, radiusDp);
        if (corners != null) load(context, view, url, new CenterCrop(), new Blur(strength), corners);
        else load(context, view, url, new CenterCrop(), new Blur(strength));
    }

    /** Fetches the image scaled to width x height and hands it over as a Bitmap and as a Drawable. */
    public void loadByBitmap(Context context, String url, int width, int height, OnGetBitmap listener) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (listener == null) return;
                listener.getBitmap(resource);
                listener.getDrawable(new BitmapDrawable(context.getResources(), resource));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @SafeVarargs
    private static void load(Context context, ImageView view, String url, Transformation<Bitmap>... transforms) {
        RequestBuilder<Drawable> request = Glide.with(context != null ? context : view.getContext()).load(url);
        if (transforms.length > 0 && transforms[0] != null) request = request.transform(transforms);
        request.into(view);
    }

    /** Rounded corners of radiusDp, or null (no transformation) for 0. */
    private static Transformation<Bitmap> rounded(ImageView view, int radiusDp) {
        if (radiusDp <= 0) return null;
        return new RoundedCorners(Math.round(radiusDp * view.getResources().getDisplayMetrics().density));
    }

    /** Blurs by shrinking the image and scaling it back up with filtering, stronger for larger values. */
    private static class Blur extends BitmapTransformation {
        private final int strength;

        Blur(int strength) {
            this.strength = Math.max(1, strength);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int factor = Math.max(2, strength / 4);
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / factor),
                    Math.max(1, source.getHeight() / factor), true);
            return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) {
            digest.update(("weiutils.blur." + strength).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Blur && ((Blur) o).strength == strength;
        }

        @Override
        public int hashCode() {
            return 31 * Blur.class.hashCode() + strength;
        }
    }
}
