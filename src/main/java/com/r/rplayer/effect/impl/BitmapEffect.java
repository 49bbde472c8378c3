/*
 * Holds one Bitmap reference for WaveEffect, which reads it in setItem; the picture is stored as
 * given, not copied.
 */
package com.r.rplayer.effect.impl;

import android.graphics.Bitmap;

import com.r.rplayer.effect.EffectItem;

/**
 * An effect item holding the picture the wave effect draws.
 */
public class BitmapEffect extends EffectItem {
    private Bitmap bitmap;

    public BitmapEffect(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
