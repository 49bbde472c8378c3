/*
 * Glide app module whose one change is a default request option preferring ARGB_8888 bitmaps for
 * loads.
 */
package com.r.rplayer;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

@GlideModule
public class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {
  @Override
  public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {

  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // Individual requests can still override this format.
    builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
  }
}
