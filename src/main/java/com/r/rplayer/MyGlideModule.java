package com.r.rplayer;

import android.content.Context;

import b.a.a.d;
import b.a.a.h;
import b.a.a.p.f;

import com.bumptech.glide.load.DecodeFormat;

public class MyGlideModule extends b.a.a.n.a_2 {
  @Override
  public void a(Context context, b.a.a.c glide, h registry) {

  }

  @Override
  public void b(Context context, d builder) {
    // Bitmaps decode with full 32-bit color by default.
    builder.b(new f().h(DecodeFormat.PREFER_ARGB_8888));
  }
}
