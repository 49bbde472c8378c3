/*
 * Runs a dedicated render thread behind a transparent, on-top SurfaceView and redraws through the
 * overridable drawContent hook. surfaceCreated starts the thread, and surfaceDestroyed stops it
 * and joins it. In between, run parks on lock until requestDraw sets drawRequested, then calls
 * doFrame, which locks a canvas from the holder, draws, posts it and paces itself to frameDelay.
 * The flag stays set after a frame, so drawing repeats on each loop until cancelDraw clears it.
 * Subclasses customise the surface in setupSurface and can read the view's screen position from
 * location.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Monitor guarding drawRequested: run waits on it, and requestDraw, wakeThread and cancelDraw
     * take it to change the flag.
     */
    private final Object lock = new Object();
    protected final SurfaceHolder holder;
    private Thread thread;
    private boolean running;
    private Canvas canvas;
    private boolean drawRequested;
    /**
     * Wall-clock milliseconds at the end of the previous frame; it is zero until the first frame,
     * so that frame is not paced.
     */
    private long lastFrameTime;
    private boolean useHardware = true;
    private boolean limitFrameRate = true;
    /**
     * Minimum milliseconds per frame, changed by setFrame; 16 gives roughly 60 frames per second.
     */
    private int frameDelay = 16;
    /**
     * Screen x and y of the view, filled by surfaceChanged for subclasses to use.
     */
    protected int[] location = new int[2];

    public BaseSurfaceView(Context context) {
        this(context, null);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holder = getHolder();
        holder.addCallback(this);
        // Called from the constructor, so an override runs before any subclass field initialisers
        // have run.
        setupSurface();
    }

    protected void setupSurface() {
        // Drawn above the window with a transparent pixel format, so cleared pixels show whatever
        // lies beneath the view.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void update() {
        onUpdate();
    }

    public void onUpdate() {
    }

    protected void drawContent(Canvas canvas) {
        // The default frame only wipes the surface to fully transparent; subclasses override this
        // to paint.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public void cancelDraw() {
        synchronized (lock) {
            drawRequested = false;
        }
    }

    public void requestDraw() {
        // The unlocked check only skips a redundant notify; setting the flag and notifying both
        // happen under lock, so a parked run loop wakes.
        if (!drawRequested) {
            synchronized (lock) {
                drawRequested = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            // Park the render thread until a draw is requested. The flag is checked under the lock
            // the wake-ups take, so one that comes just before the wait is not missed.
            synchronized (lock) {
                while (!drawRequested) {
                    try {
                        lock.notify();
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Drawn outside lock, so requestDraw and cancelDraw are not blocked while a frame is
            // being produced.
            doFrame();
        }

        Log.d("BaseSurfaceView", "run: " + thread.getName() + " done");
        // Cleared so a later surfaceCreated starts a fresh thread.
        thread = null;
    }

    private void doFrame() {
        // The holder's monitor is held from locking the canvas through posting it;
        // surfaceDestroyed takes the same monitor.
        synchronized (holder) {
            canvas = obtainCanvas();
            // Null when no canvas could be locked; the frame is skipped, but pacing below still
            // runs.
            if (canvas != null) {
                try {
                    drawContent(canvas);
                } catch (Exception e) {
                    // A failing drawContent is logged and the canvas is still posted, so the
                    // holder is not left locked.
                    e.printStackTrace();
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }

        // With frameDelay 16, if 5 ms passed since the last frame ended, the thread sleeps 11 ms;
        // if 20 ms passed, it does not sleep.
        if (lastFrameTime != 0) {
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            // Sleep away the rest of the frame interval
            if (limitFrameRate && elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsed = System.currentTimeMillis() - lastFrameTime;
            }
        }

        lastFrameTime = System.currentTimeMillis();
    }

    private Canvas obtainCanvas() {
        Canvas canvas;
        // lockHardwareCanvas exists from API 26; if it throws, the software canvas is used for
        // this frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useHardware) {
            try {
                canvas = holder.lockHardwareCanvas();
            } catch (Exception e) {
                e.printStackTrace();
                canvas = holder.lockCanvas();
            }
        } else {
            canvas = holder.lockCanvas();
        }

        return canvas;
    }

    /**
     * Same as requestDraw; surfaceDestroyed uses it so the parked loop wakes, runs doFrame once
     * more and then exits because running is false.
     */
    private void wakeThread() {
        if (!drawRequested) {
            synchronized (lock) {
                drawRequested = true;
                lock.notifyAll();
            }
        }
    }

    public void setEnableHardWare(boolean enable) {
        this.useHardware = enable;
    }

    /**
     * 60 gives 1000/60 = 16 ms and 30 gives 33 ms; above 1000 the delay becomes 0, so no sleep
     * happens, and zero or negative values are ignored.
     */
    public void setFrame(int fps) {
        if (fps > 0) {
            frameDelay = 1000 / fps;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // surfaceDestroyed waits for the old thread to end, so the field is clear here.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        Log.d("BaseSurfaceView", "surfaceCreated: " + thread.getName());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        getLocationOnScreen(location);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the wake-up so the loop ends after its current pass.
        running = false;

        wakeThread();
        // Waits until it has ended and cleared its field, so a quick surfaceCreated starts a new
        // one.
        Thread old = thread;
        if (old != null) {
            try {
                old.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this.holder) {
            return;
        }
    }
}
