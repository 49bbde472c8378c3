/*
 * Callback both play-screen fragments call once their views are ready.
 */
package com.r.rplayer.playinterface;

public interface PlayInterfaceListener {
    void onReady();
}
