/*
 * Receives the app widget's control broadcasts and forwards play/pause, next and previous to a
 * WidgetControlListener. The receiver registers itself at runtime, and a flag lets register and
 * unregister each be called repeatedly. release unregisters and drops the context and listener.
 */
package com.r.rplayer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class WidgetButtonReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Tracks runtime registration so repeated register or unregister calls do nothing;
     * unregistering an unregistered receiver would throw.
     */
    private boolean registered;
    private WidgetControlListener listener;
    public interface WidgetControlListener {
        void onWidgetPlayPause();
        void onWidgetNext();
        void onWidgetPrevious();
    }
    public WidgetButtonReceiver(Context context) {
        this.context = context;
    }
    public void register() {
        if (!registered) {
            IntentFilter intentFilterButton = new IntentFilter("com.r.rplayer.music_widget_control");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the receiver is not exported, so it receives only broadcasts
                // from this app.
                context.registerReceiver(this, intentFilterButton, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, intentFilterButton);
            }
            registered = true;
        }
    }
    /**
     * context is null afterwards, so register must not be called again after release.
     */
    public void release() {
        unregister();
        context = null;
        listener = null;
    }
    public void setListener(WidgetControlListener listener) {
        this.listener = listener;
    }
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle the widget control button events
        String action = intent.getAction();
        Log.d("WidgetButtonReceiver", "onReceive: action = " + action);
        // Broadcasts that arrive while no listener is set are dropped.
        if (action != null && action.equals("com.r.rplayer.music_widget_control")) {
            if (listener != null) {
                // Key 0 means play/pause, 1 previous and 2 next, as MusicAppWidget sends them. A
                // missing extra gives -1 and is ignored.
                int key = intent.getIntExtra("extra_music_widget_button_key", -1);
                switch (key) {
                    case 0:
                        listener.onWidgetPlayPause();
                        break;
                    case 2:
                        listener.onWidgetNext();
                        break;
                    case 1:
                        listener.onWidgetPrevious();
                }
            }
        }
    }
}
