/*
 * Loads images into ImageView widgets through Glide, from either a string path or a drawable
 * resource id. Each public method builds a RequestOptions with a scale mode, one placeholder
 * drawable used for both loading and error, full disk caching and high priority. It then hands the
 * options to one of the two private show overloads, which start the request against the view's
 * context. Exceptions thrown while starting a request are printed and swallowed, so callers get no
 * signal of failure.
 */
package com.dalvevo.android.storage;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvevo.android.R;

public final class GlideUtil {

    /**
     * Glide.with takes the view's own context, so callers never pass one in; the string goes to
     * Glide's load(String) as-is, so a URL or a file path both work here.
     */
    private static void show(@NonNull String imgPath, @NonNull RequestOptions options, @NonNull ImageView imageView) {
        try {
            Glide.with(imageView.getContext())
                    .load(imgPath)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            // Any exception here, such as Glide rejecting a destroyed activity context, is only
            // printed, and the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    private static void show(@DrawableRes int resource, @NonNull RequestOptions options, @NonNull ImageView imageView) {
        try {
            Glide.with(imageView.getContext())
                    .load(resource)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * automatic crop image to fill container
     *
     * @param imageView container
     * @param imgPath path to load
     */
    public static void makeCenterCrop(@NonNull ImageView imageView, @NonNull String imgPath) {

        // centerCrop scales the image to fill the view and trims the overflow; reusing the
        // placeholder as the error image makes a failed load look like one still in progress.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        show(imgPath, options, imageView);
    }

    /**
     * automatic crop image to fill container
     *
     * @param imageView container
     * @param resource drawable
     */
    public static void makeCenterCrop(@NonNull ImageView imageView, @DrawableRes int resource) {

        // Same options as the string overload, so a local drawable gets the same crop, placeholder
        // and caching as a remote image.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        show(resource, options, imageView);
    }

    /**
     *
     * automatic crop image to fill container
     *
     * @param imgPath path to load
     * @param width custom width
     * @param imageView container
     */
    public static void makeCenterCropKeepHeight(@NonNull String imgPath, final ImageView imageView, int width) {
        // override fixes the width and keeps the source height, then centerCrop fits that box;
        // with width 300 and a 600x400 source the target is 300x400, so the scale is 1 and 150
        // pixels are trimmed from each side.
        RequestOptions options = new RequestOptions()
                .override(width, Target.SIZE_ORIGINAL)
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        show(imgPath, options, imageView);
    }

    /**
     *
     * make image scale shrink with fit center
     *
     * @param imageView container
     * @param imgPath path to load image
     */
    public static void makeFitCenter(@NonNull ImageView imageView, @NonNull String imgPath) {
        // fitCenter shrinks the whole image to fit inside the view without cropping, so empty
        // bands can remain; the other options match the crop helpers.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        show(imgPath, options, imageView);
    }
}
