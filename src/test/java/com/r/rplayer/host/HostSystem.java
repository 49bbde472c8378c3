package com.r.rplayer.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Test-side stand-ins for two parts of the system that Robolectric leaves out. The media session
 * service: it hands the metadata a session publishes on to the controllers of its token, and
 * delivers a controller's transport controls to the session's callback on its handler. And the
 * copy the system takes of an Intent when a PendingIntent is made of it (Robolectric keeps the
 * caller's object, so later changes to it reach earlier PendingIntents). Use with
 * {@code @Config(shadows = {HostSystem.Session.class, HostSystem.Controller.class, HostSystem.Intents.class})}.
 */
public final class HostSystem {
    private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    private static MediaSession.Callback callback;
    private static Handler handler;

    private HostSystem() {
    }

    /** A controller's command (play, pause, skip, seek...) reaching the session last given a callback. */
    public static void command(Consumer<MediaSession.Callback> command) {
        handler.post(() -> command.accept(callback));
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            METADATA.put(session.getSessionToken(), metadata);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            HostSystem.callback = callback;
            HostSystem.handler = handler != null ? handler : new Handler();
        }

        @Resetter
        public static void reset() {
            METADATA.clear();
            callback = null;
            ShadowMediaSession.reset();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            return METADATA.get(controller.getSessionToken());
        }
    }

    @Implements(PendingIntent.class)
    public static class Intents extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }
}
