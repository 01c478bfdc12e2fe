/*
 * Two entry points for loading images with Glide; the shorter overload forwards to the longer one
 * with no transformation.
 */
package com.galsato.ninetiesmusic.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import android.graphics.drawable.Drawable;

/** Loads images from URLs with Glide; the placeholder shows while loading and on failure. */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        displayImage(context, imageView, url, null, placeholderRes);
    }

    public static void displayImage(Context context, ImageView imageView, String url,
                                    BitmapTransformation transformation, int placeholderRes) {
        // Glide is bound to the application context, so the request follows the app lifecycle
        // rather than an activity's; the same resource shows while loading and on failure,
        // including for a null URL.
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url)
                .placeholder(placeholderRes).error(placeholderRes);
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(imageView);
    }
}
