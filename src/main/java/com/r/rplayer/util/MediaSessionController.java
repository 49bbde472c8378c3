/*
 * Wraps a MediaSessionCompat for MusicService. The constructor wires two input paths into the
 * MusicBinder: standard transport controls through the session callback, and play/pause key
 * presses through a MediaButtonEventReceiver that counts clicks. The three update methods read the
 * binder and push its playlist, current song and state to the session; they only take effect when
 * called after each change. release must come last, since the session cannot be used afterwards.
 */
package com.r.rplayer.util;

import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.model.MediaButtonEventReceiver;
import com.r.rplayer.song.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The system media session of the player. Its callback (lock screen, notification, Bluetooth and
 * headset buttons) drives the MusicBinder, and the binder calls back here so that the session's
 * queue, metadata and playback state follow it. Queue item ids are playlist indices.
 */
public class MediaSessionController {
    /**
     * The controls offered to the system, each with a matching callback below; stop is not among
     * them.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

    private MusicService service;
    private MusicBinder binder;
    private MediaSessionCompat session;
    private MediaButtonEventReceiver buttonReceiver;

    public MediaSessionController(MusicService service, MusicBinder binder) {
        this.service = service;
        this.binder = binder;
        // Play/pause presses are counted: one toggles, two skip forward, three skip back.
        buttonReceiver = new MediaButtonEventReceiver(service);
        buttonReceiver.setListener(new MediaButtonEventReceiver.ClickListener() {
            @Override
            public void onSingleClick() {
                MediaSessionController.this.binder.togglePlayPause();
            }

            @Override
            public void onDoubleClick() {
                MediaSessionController.this.binder.playNext();
            }

            @Override
            public void onTripleClick() {
                MediaSessionController.this.binder.playPrevious();
            }
        });
        // The tag names the session for logging and debugging.
        session = new MediaSessionCompat(service, "MusicService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Only the play/pause key is diverted to the click counter. Every other key goes
                // to the default handling, which turns it into onPlay, onSkipToNext or another
                // callback below.
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    buttonReceiver.handleIntent(MediaSessionController.this.service, mediaButtonEvent);
                    // Returning true marks the event as handled, so the default handling does not
                    // also toggle playback.
                    return true;
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                MediaSessionController.this.binder.play();
            }

            @Override
            public void onPause() {
                MediaSessionController.this.binder.pause();
            }

            @Override
            public void onSkipToNext() {
                MediaSessionController.this.binder.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                MediaSessionController.this.binder.playPrevious();
            }

            @Override
            public void onSeekTo(long pos) {
                // pos is in milliseconds and is narrowed to int, which holds about 24 days. The
                // state is republished here so controllers show the new position without waiting
                // for another state change.
                MediaSessionController.this.binder.seekTo((int) pos);
                updatePlaybackState();
            }

            @Override
            public void onSkipToQueueItem(long id) {
                // The id is the playlist index assigned in refreshQueue.
                MediaSessionController.this.binder.playAt((int) id);
            }
        });
        // The session must be active to receive media buttons and transport controls.
        session.setActive(true);
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    /**
     * Publishes the binder's playlist as the session queue.
     */
    public void refreshQueue() {
        // The whole queue is rebuilt on every call, and item i gets id i; an empty playlist gives
        // an empty queue.
        ArrayList<Song> songs = binder.getPlaylistItems();
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(song.getFileUrl())
                    .setTitle(song.getTitle())
                    .setSubtitle(song.getArtist())
                    .build();
            queue.add(new MediaSessionCompat.QueueItem(description, i));
        }
        session.setQueue(queue);
    }

    /**
     * Publishes the current song's title, artist, album, duration and cover; none without a song.
     */
    public void updateMetadata() {
        Song song = binder.getCurrentSong();
        // Null metadata clears the title and cover shown by controllers.
        if (song == null) {
            session.setMetadata(null);
            return;
        }
        // The cover is looked up from the song's file name on every call.
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getFileUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, LyricsAlbumUtils.getAlbumPic(song.getFileName()))
                .build());
    }

    /**
     * Publishes playing or paused (from the binder's intended state), the position and the
     * current queue item.
     */
    public void updatePlaybackState() {
        // Only playing or paused is ever reported, never stopped or buffering. The position is
        // sampled now with speed 1, so controllers advance it themselves while the state is
        // playing.
        int state = binder.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, binder.getPosition(), 1f)
                .setActiveQueueItemId(binder.getCurrentIndex())
                .build());
    }

    public void release() {
        buttonReceiver.clearListener();
        // The session is deactivated before release, so the system stops routing buttons to it.
        session.setActive(false);
        session.release();
    }
}
