/*
 * Four thin wrappers over the same Glide request chain, taking a URL string or a File as the
 * source, with an optional fixed decode size. Glide.with(context) ties each request to that
 * context's lifecycle. Loading into the same ImageView again replaces the earlier request for that
 * view.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads pictures into views through Glide, off the main thread and cached. The placeholder shows
 * while loading; the WithSize forms decode at width x height pixels.
 */
public class ImageLoader {

    public static void loadUrl(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadFile(Context context, File file, int placeholder, ImageView imageView) {
        Glide.with(context).load(file).placeholder(placeholder).into(imageView);
    }

    public static void loadUrlWithSize(Context context, String url, int width, int height, int placeholder, ImageView imageView) {
        // override fixes the decode size instead of waiting for the view's measured size, so the
        // request does not depend on layout.
        Glide.with(context).load(url).placeholder(placeholder).override(width, height).into(imageView);
    }

    public static void loadFileWithSize(Context context, File file, int width, int height, int placeholder, ImageView imageView) {
        Glide.with(context).load(file).placeholder(placeholder).override(width, height).into(imageView);
    }
}
