/*
 * Plays one audio file whose path is set through the static setAudioPath. That path must be set
 * before the service is created, because onCreate prepares the player from it synchronously. A
 * start command begins playback, reaching the end of the audio stops the service, and onDestroy
 * stops and releases the player. onBind returns null, so the service cannot be bound.
 */
package com.r.rplayer.search;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class AuditionService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Shared by every instance; a path set after creation is used only when the service is created
     * again.
     */
    private static String audioPath = "";

    public static void setAudioPath(String path) {
        audioPath = path;
    }

    private MediaPlayer player;
    private boolean prepared;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        try {
            player.reset();
            player.setDataSource(audioPath);
            player.prepare();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnCompletionListener(this);
        Log.d("", "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        Log.d("AuditionService", "onDestroy: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Repeated start commands do not restart audio that is already playing. A player that
        // could not be prepared is not started; the service stops itself instead.
        if (!prepared) {
            stopSelf();
        } else if (!player.isPlaying()) {
            player.start();
        }
        Log.d("AuditionService", "onStartCommand: ");
        return result;
    }
}
