/*
 * Shows a bottom-anchored dialog that searches lyrics and album art by a typed name and saves a
 * chosen result for the song the player has current. A search starts from the search icon or the
 * keyboard's search action. It records the current song's file name, shows the progress view and
 * passes the key to LyricsAlbumUtils.searchSongList. The result and failure callbacks post through
 * mainHandler to hide the progress view and then refresh the adapter or show a toast. Download
 * taps in the adapter save the lyric or picture under the recorded file name. The save callbacks
 * then forward to the listener given to setListener.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.MusicBinder;
import com.r.rplayer.R;
import com.r.rplayer.search.PicLrcAdapter;
import com.r.rplayer.search.SongInfo;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.ToastUtil;

import java.util.ArrayList;

public class LyricSearchDialog extends BaseDialog implements TextView.OnEditorActionListener, LyricsAlbumUtils.SaveCallback, LyricsAlbumUtils.SearchCallback {

    private PicLrcAdapter resultAdapter;
    private EditText nameInput;
    private ArrayList<SongInfo> results;
    private ImageView searchButton;
    private Context context;
    private MusicBinder player;
    /**
     * Bound to the looper of the thread that constructs the dialog; the search callbacks post
     * through it so their view changes run on that thread, not on the thread that reported the
     * result.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set on each search click, so a lyric or picture saved later still goes to the song that was
     * current when the query was sent, even if playback has moved on.
     */
    private String currentSongId;
    /**
     * While null, the save callbacks do nothing beyond the save itself.
     */
    private SearchActionListener listener = null;

    public interface SearchActionListener {
        void onConfirm();

        void onCancel();
    }

    private View progressBar;

    public LyricSearchDialog(Context context, MusicBinder player) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_search_pic_lrc);
        this.context = context;
        this.player = player;
        results = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        resultAdapter = new PicLrcAdapter(context, results);
        recyclerView.setAdapter(resultAdapter);
        nameInput = (EditText) findViewById(R.id.edit_name);
        searchButton = (ImageView) findViewById(R.id.image_search);
        progressBar = findViewById(R.id.progress_bar_container);
        progressBar.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = nameInput.getText().toString();
                // Only the exact empty string is rejected; the text is not trimmed, so a key of
                // spaces still starts a search.
                if (key.equals("")) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.dialog_pic_lrc_search_input_name));
                } else {
                    // Assumes the playlist has an item at getCurrentIndex, as show does.
                    currentSongId = player.getPlaylistItems().get(player.getCurrentIndex()).getFileName();
                    progressBar.setVisibility(View.VISIBLE);
                    LyricsAlbumUtils.searchSongList(key, LyricSearchDialog.this);
                    hideKeyboard();
                }
            }
        });
        nameInput.setOnEditorActionListener(this);
        resultAdapter.setOnDownloadListener(new PicLrcAdapter.OnDownloadListener() {
            @Override
            public void onLrcDownload(SongInfo searchItem) {
                // Saves the tapped result's lyric for the song recorded at search time; completion
                // arrives through onLyricSaved.
                LyricsAlbumUtils.saveLrcAsync(currentSongId, false, searchItem.getLyricUrl(), LyricSearchDialog.this);
            }

            @Override
            public void onPicDownload(SongInfo searchItem) {
                // Downloads the tapped result's picture for the recorded song; completion arrives
                // through onPictureDownloaded.
                LyricsAlbumUtils.downloadAlbumPicAsync(context, currentSongId, searchItem.getPicUrl(), LyricSearchDialog.this);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focus and window-token checks keep hideSoftInputFromWindow from being reached when
        // nothing in the dialog holds focus.
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A finished picture download is reported to the listener as onCancel, while a saved lyric is
     * reported as onConfirm.
     */
    @Override
    public void onPictureDownloaded() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onLyricSaved() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    /**
     * Width is the shorter screen side so the dialog fits either orientation, and height is 60% of
     * the screen height; e.g. a 1080x2340 portrait screen gives 1080 wide and (int)(2340*0.6f) =
     * 1404 high.
     */
    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
        lp.width = Math.min(dm2.widthPixels, dm2.heightPixels);
        lp.height = (int) (dm2.heightPixels * 0.6f);
    }

    /**
     * Posted so the progress view is hidden and the toast shown on the handler's thread.
     */
    @Override
    public void onSearchFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                ToastUtil.showToast(context, context.getResources().getString(R.string.dialog_pic_lrc_search_failed));
            }
        });
    }

    /**
     * The received list goes straight to the adapter; the results field created in the constructor
     * is not touched here.
     */
    @Override
    public void onSearchResult(final ArrayList<SongInfo> songs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                resultAdapter.updateSongs(songs);
            }
        });


    }

    /**
     * Only the search action reacts, by running the search icon's click handler, so both entry
     * points share the empty-key check; returning false leaves the action unconsumed for the
     * editor's default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchButton.callOnClick();
                break;
        }
        return false;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Prefills the input with the current song's title on every show, replacing whatever was typed
     * before.
     */
    @Override
    public void show() {
        super.show();
        Song song = player.getPlaylistItems().get(player.getCurrentIndex());
        nameInput.setText(song.getTitle());
    }
}
