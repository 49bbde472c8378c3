/*
 * GLSurfaceView that draws effects through an EffectRenderer on a translucent OpenGL ES 2.0
 * surface. Setting one item or a list filters for BitmapEffect items, hands them to the renderer
 * and shows the view only when one is present. setVisibility ties visibility to the GL lifecycle:
 * VISIBLE resumes rendering, GONE pauses it, and the resumed flag keeps resume from running twice
 * in a row. Touches are forwarded together with the view's screen position.
 */
package com.r.rplayer.effect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.r.rplayer.effect.impl.BitmapEffect;

import java.util.ArrayList;

public class LiveEffectGLSurfaceView extends GLSurfaceView {

    private EffectRenderer renderer;
    private int[] location = new int[2];
    private boolean bitmapEnabled;
    private boolean resumed;



    public LiveEffectGLSurfaceView(Context context) {
        this(context, null);
    }


    public LiveEffectGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version and the config chooser in configure must be set before setRenderer.
        setEGLContextClientVersion(2);
        configure();
        // Lets the EGL context survive pauses where the device allows it.
        setPreserveEGLContextOnPause(true);
        renderer = new EffectRenderer(context);
        setRenderer(renderer);


    }


    private void configure() {
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(false);
        // A media overlay surface sits behind the window's views but above other non-overlay
        // surfaces.
        setZOrderMediaOverlay(true);
    }


    public void handleTouch(MotionEvent event) {
        if (renderer != null) {
            // Fills location with this view's screen coordinates before passing it along with the
            // event.
            getLocationOnScreen(location);
            renderer.onTouch(event, location);
        }

    }


    public EffectRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.destroy();
        }
    }

    @Override
    public void onPause() {
        // The renderer is paused before the GL thread pauses.
        if (renderer != null) {
            renderer.pause();
        }
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        // Runs only while a bitmap item is set and the view is not already resumed; otherwise the
        // GLSurfaceView resume is skipped as well.
        if (bitmapEnabled && !resumed) {
            if (renderer != null) {
                renderer.resume();
            }
            super.onResume();
            resumed = true;
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (renderer != null) {
            renderer.onScreenStateChanged(screenState);
        }
    }

    public void setLiveEffectItem(EffectItem item) {
        if (renderer != null) {
            renderer.setEffectItem(item);
        }
        // The setVisibility override below also resumes or pauses rendering.
        if (item instanceof BitmapEffect) {
            bitmapEnabled = true;
            setVisibility(View.VISIBLE);
        } else {
            bitmapEnabled = false;
            setVisibility(View.GONE);
        }
    }

    public void setLiveEffectItems(ArrayList<EffectItem> items) {
        // Only BitmapEffect items go on, e.g. two bitmap items and one other item send two.
        ArrayList<EffectItem> bitmapItems = new ArrayList<>();
        for (EffectItem item : items) {
            if (item instanceof BitmapEffect) {
                bitmapItems.add(item);
            }
        }
        if (renderer != null) {
            renderer.setEffectItems(bitmapItems);
        }
        if (bitmapItems.size() > 0) {
            bitmapEnabled = true;
            setVisibility(View.VISIBLE);
        } else {
            bitmapEnabled = false;
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and other values change neither state.
        if (visibility == View.VISIBLE) {
            onResume();
        } else if (visibility == View.GONE) {
            onPause();
        }
    }


}
