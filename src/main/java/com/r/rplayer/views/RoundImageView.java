/*
 * An image view clipped to a rounded rectangle through its view outline, with the corner radius
 * read once in pixels from the radius attribute and 0 if that attribute is absent.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.r.rplayer.R;

public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        int radius = a.getDimensionPixelOffset(R.styleable.RoundImageView_radius, 0);
        a.recycle();
        Log.d("test", "RoundImageView: " + radius);
        //android 5.0以上
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                outline.setRoundRect(rect, radius);
            }
        });
        // Without clipping to the outline, the provider would only shape shadows and the image
        // corners would stay square.
        setClipToOutline(true);
    }

}
