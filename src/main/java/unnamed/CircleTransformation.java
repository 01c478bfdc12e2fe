/*
 * A Glide transformation that crops images to a circle using circleCrop, with a fixed disk cache
 * key.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crops artwork to a circle. */
public class CircleTransformation extends BitmapTransformation {
    /**
     * Fed to the cache digest; it differs from BackgroundTransformation's key, so their cached
     * outputs never collide.
     */
    private static final byte[] KEY = "unnamed.CircleTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }
}
