/*
 * Turns broadcasts with the action "action_music_controller" into calls on one
 * MusicControlListener. The owner builds it with a Context, then calls register to start receiving
 * and unregister to stop. The "extra_data" extra names the command, which is mapped to play,
 * pause, next or previous. The listener can be set or replaced at any time; while none is set,
 * matching broadcasts are dropped.
 */
package com.r.rplayer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MusicControlReceiver {
    /**
     * Matches only the one action; built once in the constructor.
     */
    private IntentFilter filter;
    private ControlReceiver receiver;
    private Context context;
    private MusicControlListener listener = null;

    public MusicControlReceiver(Context context) {
        this.context = context;
        receiver = new ControlReceiver();
        filter = new IntentFilter();
        filter.addAction("action_music_controller");
    }

    public void register() {
        // Registers the single receiver instance; without a handler argument, onReceive runs on
        // the main thread.
        context.registerReceiver(receiver, filter);
    }

    public void setListener(MusicControlListener listener) {
        this.listener = listener;
    }

    /**
     * After this call the instance holds no context, so later register or unregister calls have
     * none to use.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        context = null;
    }

    public interface MusicControlListener {
        void onNext();

        void onPause();

        void onPlay();

        void onPrevious();
    }

    /**
     * An inner class so it reads the outer listener field at receive time, picking up any later
     * setListener.
     */
    class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast whose extra is missing, or is none of the four names, falls through
            // without any call.
            if (action != null && action.equals("action_music_controller") && intent.getStringExtra("extra_data") != null) {
                // Maps the command: 0 play, 1 pause, 2 next, 3 previous. An unknown value leaves
                // -1, and nothing is called; without a command nothing is done either.
                byte command = -1;
                switch (intent.getStringExtra("extra_data")) {
                    case "extra_next":
                        command = 2;
                        break;
                    case "extra_play":
                        command = 0;
                        break;
                    case "extra_pause":
                        command = 1;
                        break;
                    case "extra_pre":
                        command = 3;
                        break;
                }
                switch (command) {
                    case 0:
                        if (listener != null) {
                            listener.onPlay();
                            return;
                        }
                        return;
                    case 1:
                        if (listener != null) {
                            listener.onPause();
                            return;
                        }
                        return;
                    case 2:
                        if (listener != null) {
                            listener.onNext();
                            return;
                        }
                        return;
                    case 3:
                        if (listener != null) {
                            listener.onPrevious();
                            return;
                        }
                        return;
                }
            }
        }
    }
}
