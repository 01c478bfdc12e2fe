/*
 * A Glide transformation that blurs by shrinking and then smoothly enlarging the image, with a
 * fixed disk cache key.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Blurs artwork for a screen background: centre-cropped, shrunk eightfold and drawn back up smoothly. */
public class BackgroundTransformation extends BitmapTransformation {
    private static final byte[] KEY = "unnamed.BackgroundTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // E.g. 1080x1920 becomes 135x240 and is scaled back up with filtering; Math.max keeps each
        // side at least 1 for targets under 8 pixels.
        Bitmap small = Bitmap.createScaledBitmap(cropped, Math.max(1, outWidth / 8), Math.max(1, outHeight / 8), true);
        return Bitmap.createScaledBitmap(small, outWidth, outHeight, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A fixed key means every instance shares cached results, so the key must change whenever
        // the output changes.
        messageDigest.update(KEY);
    }
}
