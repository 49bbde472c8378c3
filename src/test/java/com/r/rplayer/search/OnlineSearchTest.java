/*
 * Drives the online search screen, the audition service and the play screen against a
 * MusicApiServer started on the temporary folder that song() fills. serve() writes two songs, each
 * with a WAV, a square PNG cover and an LRC lyric, before the server starts. The covers are 40 and
 * 60 pixels wide, so a width alone tells them apart. stop() shuts the server and points both API
 * system properties away from it. Each test taps views and then polls with await(), which drains
 * the main looper between sleeps so results from background work can post back. lyric() and
 * cover() read what the play screen shows.
 */
package com.r.rplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lrcview.LyricLine;
import com.r.rplayer.ActivityMain;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.MusicApiServer;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.util.LyricsAlbumUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The online search, lyric and cover search against the music API stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchTest {
    /**
     * Names are in "Artist - Title" form: song() splits them at " - ", and the whole string also
     * names the .wav, .png and .lrc files written for that song.
     */
    private static final String MORNING = "Anna Bell - Morning Light";
    private static final String RIVER = "Tom Reed - River Song";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Started fresh in serve() for every test and stopped in stop(); tests build file URLs from
     * its getBaseUrl().
     */
    private MusicApiServer server;

    /** The stand-in serves two songs, each with a cover (told apart by its size) and a lyric. */
    @Before
    public void serve() throws Exception {
        // The 40 and 60 become cover widths, which cover() and getAlbumPic(...).getWidth() later
        // check to tell which song's cover was saved.
        song(MORNING, 40, "[00:01.00]Morning comes\n");
        song(RIVER, 60, "[00:01.00]The river runs\n");
        // Both songs' files are already in the folder when the server starts on it.
        server = MusicApiServer.start(dir.getRoot());
    }

    @After
    public void stop() {
        server.stop();
        // Back to the address the build gives the other tests, where nothing answers.
        System.setProperty("rplayer.musicApi", "http://127.0.0.1:9");
        System.setProperty("rplayer.lyricApi", "http://127.0.0.1:9");
    }

    @Test
    public void searchListsTheSongsItsDialogAuditionsAndShowsTheLyricAndAnEmptySearchIsRefused() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found.
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText name = activity.findViewById(R.id.edit_name);
        // With the box still empty the search is refused, and the toast text is the only thing
        // checked.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.dialog_pic_lrc_search_input_name),
                text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)));

        // The query is lower case while the title is "River Song", and exactly one result is
        // expected, so Morning Light must not match.
        name.setText("river");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The wait ends on the first posted result, and the exact count of 1 is asserted
        // afterwards.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("River Song", text(row.findViewById(R.id.tv_title)));
        assertEquals("Tom Reed", text(row.findViewById(R.id.tv_artist)));

        row.findViewById(R.id.item_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tom Reed", text(dialog.findViewById(R.id.tv_artist)));
        // The dialog shows the raw LRC text, with timestamp and trailing newline, exactly as the
        // lyric file was written.
        await(() -> text(dialog.findViewById(R.id.tv_lrc)).equals("[00:01.00]The river runs\n"));

        // Spaces are percent-encoded, and the string must equal the data source the service sets
        // or the media info below is never found.
        String url = server.getBaseUrl() + "/files/Tom%20Reed%20-%20River%20Song.wav";
        // Robolectric's MediaInfo takes a duration of 2000 ms and a preparation delay of 0, so
        // prepare completes at once and playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Audition answers "getting connections" until the song's URL has come.
        await(() -> {
            // Tapping is repeated because each tap made before the URL arrives starts no service.
            dialog.findViewById(R.id.tv_audition).performClick();
            return shadowOf(activity).peekNextStartedService() != null;
        });
        // Robolectric only records the service intent, so the test builds the service from it and
        // runs onCreate and onStartCommand with flags 0 and start id 1.
        AuditionService service = Robolectric.buildService(AuditionService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        // Reads the service's private player field by reflection so the shadow can report the data
        // source it was given.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSongThePlayerCannotOpenIsNotAuditionedAndASearchTheServerFailsIsReported() throws Exception {
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText name = activity.findViewById(R.id.edit_name);
        name.setText("river");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = server.getBaseUrl() + "/files/Tom%20Reed%20-%20River%20Song.wav";
        // Makes setDataSource throw this IOException for the song's URL, so the player cannot open
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open"));
        await(() -> {
            dialog.findViewById(R.id.tv_audition).performClick();
            return shadowOf(activity).peekNextStartedService() != null;
        });
        AuditionService service = Robolectric.buildService(AuditionService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        // When the player cannot open the song, the service ends itself rather than staying
        // started.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The server answers 404 with no body.
        System.setProperty("rplayer.musicApi", server.getBaseUrl() + "/files");
        // The box still holds "river", so this search is not refused, and it goes to the new
        // address only if the property is read on each search.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress container turning GONE is the only signal that the failed search has
        // finished.
        await(() -> activity.findViewById(R.id.progress_bar_container).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.dialog_pic_lrc_search_failed),
                text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)));
    }

    @Test
    public void playScreenLooksUpAMissingLyricAndCoverAndItsSearchDialogSavesTheChosenOnes() throws Exception {
        // Starts the main screen over the temporary folder, whose two WAVs make up the song
        // library.
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        String current = RIVER + ".wav";
        // The songs list looks up the covers it lacks.
        await(() -> LyricsAlbumUtils.getAlbumPicFile(MORNING + ".wav") != null && LyricsAlbumUtils.getAlbumPicFile(current) != null);
        // Removing the current song's cover forces the play screen to look it up again.
        assertTrue(LyricsAlbumUtils.getAlbumPicFile(current).delete());

        // The play screen looks up the current song's lyric and cover, saves and shows them.
        main.findViewById(R.id.floatingActionButton).performClick();
        // The floating button only records an intent, so the play screen is built from it by hand.
        ActivityController<ActivityPlay> screen = Robolectric.buildActivity(ActivityPlay.class, shadowOf(main).getNextStartedActivity()).setup();
        ActivityPlay play = screen.get();
        ImageView album = play.findViewById(R.id.iv_play_ui_album);
        // Both conditions must hold at once: River's first lyric line, and the 60-pixel cover that
        // belongs to River.
        await(() -> lyric(play).equals("The river runs") && cover(album) == 60);
        assertEquals("[00:01.00]The river runs\n", LyricsAlbumUtils.readLrcByName(current));
        assertEquals(60, LyricsAlbumUtils.getAlbumPic(current).getWidth());

        // Its search dialog saves another song's lyric and cover for the current song.
        play.findViewById(R.id.search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_name);
        // The dialog opens with the current song's title already filled in.
        assertEquals("River Song", input.getText().toString());
        input.setText("morning");
        dialog.findViewById(R.id.image_search).performClick();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Also waits for the holder at position 0, because the count can change before the row has
        // been laid out.
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning Light", text(row.findViewById(R.id.tv_title)));
        // Both downloads take Morning's lyric and its 40-pixel cover but save them under the
        // current song's name, River.
        row.findViewById(R.id.iv_download_lrc).performClick();
        row.findViewById(R.id.iv_download_pic).performClick();
        await(() -> lyric(play).equals("Morning comes") && cover(album) == 40);
        assertEquals("[00:01.00]Morning comes\n", LyricsAlbumUtils.readLrcByName(current));
        assertEquals(40, LyricsAlbumUtils.getAlbumPic(current).getWidth());

        // A lyric chosen just before the screen is left is saved, and the gone screen left alone.
        File lrc = new File(LyricsAlbumUtils.getLrcPath(current));
        // The file is deleted first, so its reappearance proves the late download was saved.
        assertTrue(lrc.delete());
        row.findViewById(R.id.iv_download_lrc).performClick();
        // The screen is destroyed straight after the tap, while the download is still running.
        screen.pause().stop().destroy();
        await(lrc::exists);
        // Sleeps and drains the looper once more, so anything posted after the save runs against
        // the destroyed screen before the test ends.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lyric(ActivityPlay play) {
        // Reads the lyric view's private lines list by reflection; an empty list gives "", which
        // matches no expected lyric.
        List<LyricLine> lines = ReflectionHelpers.getField(play.findViewById(R.id.lrc_view), "lines");
        return lines.isEmpty() ? "" : lines.get(0).getText();
    }

    private static int cover(ImageView album) {
        // The cover's bitmap width serves as its identity, and the cast assumes the image view
        // holds a BitmapDrawable.
        return ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth();
    }

    private void song(String base, int size, String lrc) throws Exception {
        // For "Tom Reed - River Song" the dash is at 8, so the title is substring(11), "River
        // Song", and the artist is "Tom Reed".
        int dash = base.indexOf(" - ");
        HostMedia.song(new File(dir.getRoot(), base + ".wav"), 2, size, base.substring(dash + 3), base.substring(0, dash), "Album", "2000");
        Bitmap cover = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), base + ".png"))) {
            // PNG is lossless and ignores the quality value, so the decoded cover keeps its exact
            // size.
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir.getRoot(), base + ".lrc").toPath(), lrc.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Tries up to 500 times with 20 ms sleeps, about 10 s in all, draining the looper before every
     * check so posted results are seen. It fails with an AssertionError if the condition never
     * holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
