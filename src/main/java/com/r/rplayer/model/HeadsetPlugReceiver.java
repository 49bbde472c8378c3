/*
 * Turns wired headset plug broadcasts into calls on a single listener. Callers register to start
 * listening and unregister to stop. The registered flag turns a repeated call to either into a
 * no-op, so the receiver is never registered or unregistered twice. Release unregisters, then
 * drops the context and the listener.
 */
package com.r.rplayer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private PlugStateListener listener;
    private Context context;
    private boolean registered;

    public HeadsetPlugReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    public void release() {
        unregister();
        context = null;
        listener = null;
    }

    public void setListener(PlugStateListener listener) {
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
        if (intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", 0);
            // A state of 0 reports unplugged and 1 reports plugged; any other value, or an intent
            // without the extra, reaches no listener.
            switch (state) {
                case 0:
                    if (listener != null) {
                        listener.onUnplugged();
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onPlugged();
                    }
                    break;
            }
        }
    }


    public interface PlugStateListener {
        void onUnplugged();

        void onPlugged();
    }
}
