/*
 * Static helpers for album-art style bitmaps. They pick a decode sample size, turn a drawable into
 * a bitmap, and find a representative colour by one of several methods chosen by a colour-mode
 * string. They also blur a downscaled copy with RenderScript and mask a bitmap over a solid
 * backdrop of its colour. getDominantColor sends each mode to its colour method and falls back to
 * getBitmapColor; applyGradientMask reads the mode from AppPrefs and uses it for the backdrop
 * colour.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import com.r.rplayer.setting.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmapTool {
    /**
     * Reads outWidth and outHeight, so the options must come from a decode that filled in the
     * bounds. The smaller of the two rounded ratios wins. For example, 4000x3000 against 1000x1000
     * gives width 4 and height 3, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the image already fits both requested sizes, 1 is returned and the bitmap is not
        // downsampled.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Uses the drawable's intrinsic size, so a drawable without one needs setSize first, as
        // applyGradientMask does. Opaque drawables get the 16-bit RGB_565 format; any other
        // opacity gets ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Counts each colour from collectColors, which has already dropped pure black and pure white
     * and any alpha, and returns the most frequent one. Returns 0 when no other colour remains. On
     * a tie, the colour the map reaches first wins.
     */
    public static int dominantColorByCount(Bitmap bitmap) {
        ArrayList<Integer> colors = collectColors(bitmap);
        HashMap<Integer, Integer> colorCountMap = new HashMap<>();
        for (Integer color : colors) {
            if (colorCountMap.containsKey(color)) {
                Integer count = colorCountMap.get(color) + 1;
                colorCountMap.remove(color);
                colorCountMap.put(color, count);
            } else {
                colorCountMap.put(color, 1);
            }
        }
        int maxColor = 0;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> entry : colorCountMap.entrySet()) {
            int thisCount = entry.getValue();
            // The strict less-than keeps the first colour found with the top count.
            if (maxCount < thisCount) {
                maxColor = entry.getKey();
                maxCount = thisCount;
            }
        }
        return maxColor;
    }


    /**
     * Sums the red, green and blue channels over every pixel, ignoring alpha, and divides each sum
     * by the pixel count. For example, two pixels (255,0,0) and (0,0,255) average to (127,0,127).
     */
    public static int averageColor(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int size = width * height;
        int pixelColor = 0;
        int r = 0, g = 0, b = 0;
        int[] pixels = new int[size];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; i++) {
            pixelColor = pixels[i];
            r += Color.red(pixelColor);
            g += Color.green(pixelColor);
            b += Color.blue(pixelColor);
        }
        // calculate average of bitmap r,g,b values
        r = (r / size);
        g = (g / size);
        b = (b / size);
        return Color.rgb(r,g,b);
    }
    /**
     * Mode "0" counts colours, mode "1" averages them, and modes "2" to "7" pick a Palette swatch.
     * Any other string, or a swatch Palette did not find, falls back to getBitmapColor.
     */
    public  static int getDominantColor(Bitmap bitmap,String colorStyle){
        if(TextUtils.equals(colorStyle,"0")){
            return dominantColorByCount(bitmap);
        }else if(TextUtils.equals(colorStyle,"1")){
            return averageColor(bitmap);
        }else {
            // The palette is built for every mode other than "0" and "1", even when the mode
            // string matches no swatch.
            androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(bitmap).generate();
            androidx.palette.graphics.Palette.Swatch muted, vibrant, darkVibrant, darkMuted, lightMuted, lightVibrant;
            muted = palette.getMutedSwatch();
            vibrant = palette.getVibrantSwatch();
            darkVibrant = palette.getDarkVibrantSwatch();
            darkMuted = palette.getDarkMutedSwatch();
            lightMuted = palette.getLightMutedSwatch();
            lightVibrant = palette.getLightVibrantSwatch();
           switch (colorStyle){
                case "2":
                    if(muted != null){
                        return muted.getRgb();
                    }
                    break;
                case "3":
                    if(vibrant != null){
                        return vibrant.getRgb();
                    }
                    break;
                case "4":
                    if(darkVibrant != null){
                        return darkVibrant.getRgb();
                    }
                    break;
                case "5":
                    if(darkMuted != null){
                        return darkMuted.getRgb();
                    }
                    break;
                case "6":
                    if(lightMuted != null){
                        return lightMuted.getRgb();
                    }
                    break;
                case "7":
                    if(lightVibrant != null){
                        return lightVibrant.getRgb();
                    }
                    break;
                default:
                    break;
            }
        }
       return getBitmapColor(bitmap);
    }
    /**
     * 取图片宽高八分之一处的像素颜色，颜色较浅时返回其反色。
     * @param bitmap : 指定的一张图片
     **/
    public static int getBitmapColor(final Bitmap bitmap){
        // Samples the single pixel one eighth of the way across and down, for example (12,12) in a
        // 100x100 bitmap.
        int startX = bitmap.getWidth()/8;
        int startY = bitmap.getHeight()/8;
        int pixel = bitmap.getPixel(startX,startY);
        // A light pixel is inverted so the returned colour is dark. For example, white becomes
        // black.
        if(isDarkColor(pixel)){
            return pixel;
        }else {
            Log.d("BitmapTool", "getBitMapColor: inverseColor");
            return inverseColor(pixel);
        }
    }
    /**
     * Rebuilds each pixel from its RGB bits only, so alpha is lost. Pure white and pure black are
     * then skipped, which keeps plain backgrounds from winning the count.
     */
    private static ArrayList<Integer> collectColors(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        int pixelColor = 0;
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ArrayList<Integer> colorList = new ArrayList<>();
        int r = 0, g = 0, b = 0;
        for (int i = 0; i < size; i++) {
            pixelColor = pixels[i];
            r = (pixelColor & (0x00ff0000)) >> 16;
            g = (pixelColor & (0x0000ff00)) >> 8;
            b = (pixelColor & (0x000000ff));
            int color = Color.rgb(r,g,b);
            // the pure black and pure white color should be filtered
            if(color != Color.WHITE&& color != Color.BLACK){
                colorList.add(color);
            }

        }
        return colorList;
    }
    //颜色反转
    public static int inverseColor(int color){
        //取16进制颜色值的前两位，即红色的值。
        int r=255-((color & 0xff0000) >>16);
        //取16进制颜色值的中间两位，即绿色的值。
        int g=255-((color & 0x00ff00) >>8);
        //取16进制颜色值的后两位，即蓝色的值。
        int b=255-(color & 0x0000ff);
        // Each channel is subtracted from 255 and alpha is dropped, so the result is always
        // opaque. For example, (200,50,0) becomes (55,205,255).
        return Color.rgb(r,g,b);
    }
    /**
     * The bitmap is scaled by the given factor before blurring, and the blurred result overwrites
     * that scaled copy, so the returned bitmap has the scaled size. The RenderScript context is
     * destroyed before returning.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap,int radius, float scale){
        Log.i("BitmapTool", "origin size:"+bitmap.getWidth()+"*"+bitmap.getHeight());
        // Math.round is used for the new size, so a scale of 0.1 on a 105-pixel side gives 11
        // (10.5 rounds up).
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
        RenderScript renderScript = RenderScript.create(context);
        Log.i("BitmapTool", "scale size:"+scaleBitmap.getWidth()+"*"+scaleBitmap.getHeight());
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, scaleBitmap);
        Allocation allocationOut = Allocation.createTyped(renderScript, allocationIn.getType());
        //Create a Script that can be executed for a fixed size kernel which performs gaussian blur.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // The intrinsic writes into a separate output allocation of the same type, which is then
        // copied back over the scaled bitmap.
        intrinsicBlur.setInput(allocationIn);
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.forEach(allocationOut);
        allocationOut.copyTo(scaleBitmap);
        renderScript.destroy();
        return  scaleBitmap;
    }
    /**
     * Returns a new bitmap the size of the mask. The source picture shows where the mask has
     * alpha, and the dominant colour shows where it is transparent.
     */
    public static Bitmap applyGradientMask(Context context, Bitmap bitmap, Bitmap maskImage) {
        int width = maskImage.getWidth();//遮罩的宽度
        int height =  maskImage.getHeight();//遮罩的高度
        // A mutable ARGB_8888 copy is needed so the canvas can draw on it and keep transparency.
        Bitmap bitmapResult = Bitmap.createScaledBitmap(bitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        int  gradientColor = getDominantColor(bitmap, AppPrefs.getColorMode(context));
        int[] colors = new int[2];
        // Both ends of the gradient use the same colour, so the backdrop is one solid colour.
        colors[0] = gradientColor;
        colors[1] = gradientColor;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
        gradientDrawable.setSize(width,height);
        Bitmap bitmapGradient = drawableToBitmap(gradientDrawable);
        Canvas canvas = new Canvas(bitmapResult);
        Paint paint = new Paint();
        // DST_IN keeps each existing pixel in proportion to the mask's alpha at that point,
        // cutting the picture to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskImage,0,0,paint);
        // DST_OVER paints the colour behind what is already there, so it only shows through the
        // parts the mask made transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(bitmapGradient, 0, 0, paint);
        return bitmapResult;
    }
    //颜色阴暗，true:颜色深
    public static boolean isDarkColor(int color){
        int r=(color & 0xff0000) >>16;
        int g=(color & 0x00ff00) >>8;
        int b=color & 0x0000ff;
        // Weighted brightness of the RGB bits, ignoring alpha. White scores about 252.7 and so
        // counts as light; black scores 0.
        double colorValue = (r * 0.299) + (g * 0.578) + (b * 0.114);
        if (colorValue < 192) {
            return true;
        } else {
               return false;
        }
    }
}
