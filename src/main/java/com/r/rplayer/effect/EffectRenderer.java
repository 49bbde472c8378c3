/*
 * Renders a list of EffectControllers and one optional WaveEffect for the current single item on
 * the GL thread. Setters called from other threads only swap references under the object lock,
 * while GL work such as releasing replaced controllers, setting up new ones and creating the wave
 * effect happens inside onDrawFrame. onSurfaceCreated and onSurfaceChanged re-initialise and
 * resize whatever exists, and the stored size is applied to controllers and effects created later.
 * Each frame is padded to at least 16 ms by sleeping.
 */
package com.r.rplayer.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.r.rplayer.effect.impl.BitmapEffect;
import com.r.rplayer.effect.impl.WaveEffect;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EffectRenderer implements GLSurfaceView.Renderer {

    private ArrayList<EffectController> controllers;
    /**
     * Controllers replaced by setEffectItems and waiting to be released on the GL thread; null
     * once released.
     */
    private ArrayList<EffectController> previousControllers;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private EffectItem item;

    /**
     * Created in onDrawFrame while item is a BitmapEffect and released there once it is not.
     */
    private WaveEffect glEffect;

    public EffectRenderer(Context context) {
        this.context = context;

    }


    public void onTouch(MotionEvent event, int[] location) {

        if (glEffect != null) {
            glEffect.onTouch(event, location);
        }
        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.onTouch(event, location);
            }
        }

    }

    /**
     * Clears context first; controllers are torn down through destroyGl, as is the wave effect.
     */
    public void destroy() {
        context = null;
        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.destroy();
            }
        }
        if (glEffect != null) {
            glEffect.destroyGl();
            glEffect = null;
        }
    }

    public void pause() {
        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.pause();
            }
        }
        if (glEffect != null) {
            glEffect.pause();
        }
    }

    public void resume() {
        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.resume();
            }
        }

        if (glEffect != null) {
            glEffect.resume();
        }

    }

    public void onScreenStateChanged(int screenState) {
        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.onScreenStateChanged(screenState);
            }
        }
    }

    /**
     * An existing wave effect gets the new item and is reset; when none exists the next frame
     * creates one.
     */
    public synchronized void setEffectItem(EffectItem item){
        this.item = item;
        if (this.item instanceof BitmapEffect) {

            if (glEffect != null) {
                glEffect.setItem(this.item);
                glEffect.reset();
            }

        }
    }

    public synchronized void setEffectItems(ArrayList<EffectItem> items) {
        // Old controllers are released on the GL thread in onDrawFrame; a batch still waiting
        // there from an earlier call is kept with them.
        if (previousControllers == null) {
            previousControllers = controllers;
        } else if (controllers != null) {
            previousControllers.addAll(controllers);
        }
        // Only BitmapEffect items get a controller, e.g. items of bitmap, other, bitmap yield two
        // type-1 controllers; their GL setup waits for a frame.
        controllers = new ArrayList<>();

        for (EffectItem item : items) {
            if (item instanceof BitmapEffect) {
                EffectController controller = new EffectController(context, 1, item);
                controllers.add(controller);
            }

        }
    }

    // The setters hold the same lock, so they wait for the frame instead of changing the lists
    // and the wave effect while it is drawn.
    @Override
    public synchronized void onDrawFrame(GL10 gl10) {

        long start = System.currentTimeMillis();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (previousControllers != null) {
            for (EffectController controller : previousControllers) {
                controller.release();
            }
            previousControllers.clear();
            previousControllers = null;
        }

        if (controllers != null) {
            for (EffectController controller : controllers) {

                // New controllers are unsized, so their GL setup and sizing run on the GL thread
                // in their first frame and only then.
                if (!controller.isSized()) {
                    controller.initWithSize(viewWidth, viewHeight);
                }
                controller.draw();
            }
        }


        if (item instanceof BitmapEffect) {
            if (glEffect == null) {
                glEffect = new WaveEffect(context);
                glEffect.setItem(item);
                glEffect.initGl();
                glEffect.setSize(viewWidth, viewHeight);
            }
            glEffect.draw();
        } else {
            if (glEffect != null) {
                glEffect.release();
                glEffect = null;
            }
        }

        // Keep each frame at least 16 ms long
        long period = System.currentTimeMillis() - start;
        // Example: a 10 ms frame sleeps 6 ms, while a frame of 16 ms or more does not sleep.
        if (period < 16) {
            try {
                Thread.sleep(16 - period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl10, int width, int height) {

        // Stored so controllers and the wave effect created in later frames get the current
        // surface size.
        viewWidth = width;
        viewHeight = height;


        if (glEffect != null) {
            glEffect.setSize(width, height);
        }

        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.setSize(width, height);
            }
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        // Objects that already exist get fresh GL resources when the surface is created again.
        if (glEffect != null) {
            glEffect.initGl();
        }

        if (controllers != null) {
            for (EffectController controller : controllers) {
                controller.initGl();
            }

        }
    }
}
