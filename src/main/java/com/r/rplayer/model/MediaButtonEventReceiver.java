/*
 * Counts play/pause media button releases and reports them as a single, double or triple click.
 * Each release goes through onReceive into handleIntent, which raises a shared counter. The first
 * release also schedules a task on the Timer thread one second later. That task reads the count,
 * posts message 1, 2 or 3 to the handler and resets the count to zero. The handler then calls the
 * matching listener method, and both counter paths lock on the receiver instance.
 */
package com.r.rplayer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class MediaButtonEventReceiver extends BroadcastReceiver {

    private Timer timer = new Timer();
    private int clickCount = 0;
    private ClickListener listener;

    public void clearListener() {
        listener = null;
    }

    /**
     * Runs on the looper of the thread that created the receiver; any exception from the listener,
     * including the NullPointerException after clearListener, is printed and swallowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    listener.onSingleClick();
                } else if (msg.what == 2) {
                    listener.onDoubleClick();
                } else if (msg.what == 3) {
                    listener.onTripleClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public MediaButtonEventReceiver() {

    }

    public MediaButtonEventReceiver(Context context) {

    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MediaButtonEventReceiver", "onReceive: ");
        handleIntent(context, intent);
    }

    /**
     * Synchronized with ClickTimerTask, which reads and resets the count on the Timer thread.
     */
    public synchronized void handleIntent(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.d("MediaButtonEventReceiver", "handleIntent: " + intentAction);
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        Log.d("MediaButtonEventReceiver", "handleIntent: action: " + event.getAction() + " keycode: " + event.getKeyCode());
        if (TextUtils.equals(Intent.ACTION_MEDIA_BUTTON, intentAction)) {
            // Only ACTION_UP of the play/pause key counts, so each press is counted once rather
            // than for both its down and its up event.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getAction() == KeyEvent.ACTION_UP) {
                ++clickCount;
                Log.d("MediaButtonEventReceiver", "handleIntent: clickCount: " + clickCount);
                // The first click starts a window in which further clicks are counted
                if (clickCount == 1) {
                    ClickTimerTask timerTask = new ClickTimerTask();
                    // Later releases inside the one-second window only raise the count and
                    // schedule nothing, so three presses 0.2 seconds apart produce one task that
                    // sees 3.
                    timer.schedule(timerTask, 1000);

                }
            } else if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_NEXT) {
                event.getKeyCode();
            }

        }
    }

    class ClickTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (MediaButtonEventReceiver.this) {
                try {
                    // Four or more presses in one window still report as a triple click.
                    if (clickCount == 1) {
                        handler.sendEmptyMessage(1);
                    } else if (clickCount == 2) {
                        handler.sendEmptyMessage(2);
                    } else if (clickCount >= 3) {
                        handler.sendEmptyMessage(3);
                    }
                    clickCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public interface ClickListener {
        void onDoubleClick();

        void onSingleClick();

        void onTripleClick();
    }
}
