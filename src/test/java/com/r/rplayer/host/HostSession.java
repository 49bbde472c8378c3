/*
 * Shadows MediaSession and MediaController so that a session and its controllers can reach each
 * other in Robolectric tests. Metadata set on a session is kept by token in a static map, and a
 * controller of that token reads it from there. Commands go through command to the callback and
 * handler that were set last, so a session must have called setCallback before a test sends one.
 * The static state is shared by all sessions, and the session shadow's resetter clears the map and
 * the callback between tests.
 */
package com.r.rplayer.host;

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

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Test-side stand-in for the system's media session service, which Robolectric leaves out: it hands
 * the metadata a session publishes on to the controllers of its token, and delivers a controller's
 * transport controls to the session's callback on its handler. Use with
 * {@code @Config(shadows = {HostSession.Session.class, HostSession.Controller.class})}.
 */
public final class HostSession {
    /**
     * Keyed by session token, so a controller sees only the metadata of its own session; a token
     * that never published metadata gives null.
     */
    private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    /**
     * Only one callback is kept, so a second session setting a callback replaces the first.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;

    private HostSession() {
    }

    /** A controller's command (play, pause, skip, seek...) reaching the session last given a callback. */
    public static void command(Consumer<MediaSession.Callback> command) {
        // The command is posted rather than called, so it runs only when the handler's looper
        // runs.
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
            HostSession.callback = callback;
            // Without a handler, one is made on the looper of the thread that calls setCallback.
            HostSession.handler = handler != null ? handler : new Handler();
        }

        @Resetter
        public static void reset() {
            METADATA.clear();
            callback = null;
            // Also runs Robolectric's own reset of the session shadow.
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
}
