/*
 * Wraps an optional EffectWorker and forwards lifecycle, drawing, touch and sizing calls to it,
 * doing nothing when there is no worker. Only type 1 builds a worker, a WaveEffect given the item.
 * initWithSize runs initGl and then setSize, and sized turns true after the first setSize even
 * without a worker, which EffectRenderer uses to set each controller up only once.
 */
package com.r.rplayer.effect;

import android.content.Context;
import android.view.MotionEvent;

import com.r.rplayer.effect.impl.WaveEffect;

public class EffectController {

    private EffectWorker worker;
    private boolean sized = false;

    public EffectController(Context context,  int type, EffectItem item) {
        // item must not be null, since getStrength is called on it for every type.
        item.getStrength();
        // Only type 1 has a worker
        if (type == 1) {
            worker = new WaveEffect(context);
            worker.setItem(item);
        }
    }

    /**
     * Drops the worker after its release; destroy below does the same but calls destroyGl instead.
     */
    public void release() {
        if (worker != null) {
            worker.release();
            worker = null;
        }

    }

    public void draw() {
        if (worker != null) {
            worker.draw();
        }
    }

    public void onTouch(MotionEvent event, int[] location) {
        if (worker != null) {
            worker.onTouch(event, location);
        }
    }

    public void initWithSize(int viewWidth, int viewHeight){
        initGl();
        setSize(viewWidth, viewHeight);
    }

    public boolean isSized() {
        return sized;
    }

    public void pause(){
        if (worker != null) {
            worker.pause();
        }
    }

    public void resume() {
        if (worker != null) {
            worker.resume();
        }
    }


    public void onScreenStateChanged(int screenState) {
        if (worker != null) {
            worker.onScreenStateChanged(screenState);
        }
    }

    public void setSize(int viewWidth, int viewHeight) {
        if (worker != null) {
            worker.setSize(viewWidth, viewHeight);
        }
        // Set regardless of the worker, so isSized reports that a size was given, not that a
        // worker holds one.
        sized = true;
    }

    public void initGl() {
        if (worker != null) {
            worker.initGl();
        }
    }

    public void destroy() {
        if (worker != null) {
            worker.destroyGl();
            worker = null;
        }

    }

}
