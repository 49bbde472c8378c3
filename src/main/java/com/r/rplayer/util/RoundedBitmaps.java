/*
 * Bitmap helpers: one decodes an image file in two passes so only a reduced copy reaches memory,
 * the other paints a bitmap through a shader into a fresh bitmap clipped to rounded corners.
 */
package com.r.rplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedBitmaps {

    /**
     * Decodes the file at path scaled down near reqWidth x reqHeight (see
     * BitmapTool.calculateInSampleSize). Null if the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapTool.calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be switched back, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new ARGB_8888 copy of bitmap whose corners are cut to radius pixels; the source is kept.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The new bitmap starts fully transparent, so pixels outside the rounded corners stay
        // clear while those inside copy the source pixel at the same position.
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
