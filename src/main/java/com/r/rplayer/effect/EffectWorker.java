/*
 * Base for an effect run by EffectController: touch, drawing, sizing, GL setup and teardown, item
 * assignment, release and pause must be implemented, while resume and screen-state changes default
 * to doing nothing.
 */
package com.r.rplayer.effect;

import android.view.MotionEvent;

public abstract class EffectWorker {


    public EffectWorker() {

    }

    public abstract void onTouch(MotionEvent event, int[] location);

    public abstract void release();

    public abstract void pause();

    public void resume() {

    }

    public void onScreenStateChanged(int screenState){

    }

    public abstract void draw();

    public abstract void setSize(int width, int height);

    public abstract void initGl();

    public abstract void destroyGl();

    public abstract void setItem(EffectItem item);

}
