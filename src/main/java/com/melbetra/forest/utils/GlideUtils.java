/*
 * Loads an image from a URL into an ImageView through Glide. It guards against reused views by
 * tagging the view with the requested URL and applying a result only while that URL still matches
 * the tag. A single eagerly created instance is shared through getInstance.
 */
package com.melbetra.forest.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melbetra.forest.redforest.R;

public class GlideUtils {

    private static final GlideUtils instance = new GlideUtils();

    public static GlideUtils getInstance() {
        return instance;
    }

    public void loadImage(final String url, final ImageView imageView) {
        // The tag records the latest URL requested for this view; a later call overwrites it, so
        // an earlier load that finishes afterwards is dropped.
        imageView.setTag(R.id.imageloader_uri, url);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error)
                .skipMemoryCache(true);
        Glide.with(imageView.getContext()).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Compared with the url captured at call time: for a view recycled in a list, a
                // slower load for the old row finds the new row's URL in the tag and is ignored.
                String tag = imageView.getTag(R.id.imageloader_uri).toString();
                if (StringUtil.isNotEmpty(tag) && tag.equals(url)) {
                    imageView.setImageDrawable(resource);
                }
            }
        });
    }

    public void recycle() {

    }
}
