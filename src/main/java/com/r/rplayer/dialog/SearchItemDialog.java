/*
 * Shows a bottom-anchored detail dialog for one online search result, with audition, song download
 * and lyric save actions. showItem fills in title and artist and loads the cover. It also starts a
 * lyric fetch that answers through onLyricLoaded and runs AudioUrlTask to resolve the playable
 * audio URL from the item's path. The readiness flags hold the buttons back until those answers
 * arrive, and show resets both flags, so an answer only counts if it comes after show. Auditioning
 * starts AuditionService with the resolved URL and broadcasts a pause request, and every dismiss
 * stops that service.
 */
package com.r.rplayer.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.r.rplayer.R;
import com.r.rplayer.search.AuditionService;
import com.r.rplayer.search.SongInfo;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.ToastUtil;

public class SearchItemDialog extends BaseDialog implements View.OnClickListener, LyricsAlbumUtils.LyricCallback {
    private TextView downloadLrcButton;
    private ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private TextView lyricView;
    private TextView auditionButton;
    private ImageView closeButton;
    private TextView downloadButton;
    /**
     * The readiness flags gate the buttons. Audio needs AudioUrlTask to finish, and the lyric
     * needs non-empty text from onLyricLoaded.
     */
    private boolean audioReady = false;
    private boolean lyricReady = false;
    private SongInfo currentItem;
    private String audioUrl;
    private Context context;
    private Handler handler;
    /**
     * The same intent is used to start the audition service and to stop it in dismiss.
     */
    Intent serviceIntent;

    public SearchItemDialog(Context context) {
        this(context, R.style.dialog2);
    }

    /**
     * Resolves the audio URL off the main thread; onPostExecute runs on the main thread and sets
     * audioReady even when the result is null or empty, which is why the click handlers also check
     * audioUrl.
     */
    class AudioUrlTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return LyricsAlbumUtils.fetchUrlFromJson(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            audioUrl = s;
            audioReady = true;
        }
    }

    /**
     * handler is created here, so onLyricLoaded posts to the thread that built the dialog.
     */
    private SearchItemDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_search_iteminfo);
        initServices();
        bindViews();
    }

    /**
     * Queues an Android DownloadManager download of audioUrl into the public Music directory; e.g.
     * title "Song" with ".mp3" saves Song.mp3. It is restricted to Wi-Fi, notifies when complete
     * and lets the media scanner index the file.
     */
    private void downloadSong(String title, String format) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioUrl));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, title + format);
        request.setTitle(title + format);
        request.setDescription("");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        dm.enqueue(request);
    }

    private void initServices() {
        handler = new Handler();
        serviceIntent = new Intent(context, AuditionService.class);
    }

    private void bindViews() {
        coverView = (ImageView) findViewById(R.id.iv_pic);
        titleView = (TextView) findViewById(R.id.tv_title);
        artistView = (TextView) findViewById(R.id.tv_artist);
        lyricView = (TextView) findViewById(R.id.tv_lrc);
        auditionButton = (TextView) findViewById(R.id.tv_audition);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        downloadLrcButton = (TextView) findViewById(R.id.tv_download_lrc);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        auditionButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadLrcButton.setOnClickListener(this);
    }

    @Override
    public void onLyricLoaded(final String lyric) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(lyric)) {
                    lyricView.setText(R.string.dialog_content_no_lrc);
                } else {
                    lyricView.setText(lyric);
                    lyricReady = true;
                }
            }
        });
    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Dialog.cancel also ends in dismiss, so the audition service is stopped however the dialog
     * closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        context.stopService(serviceIntent);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    /**
     * Only the width is set, to the shorter screen side; the height keeps the value already in the
     * layout params.
     */
    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
        lp.width = Math.min(dm2.widthPixels, dm2.heightPixels);
    }

    public void showItem(SongInfo item) {
        currentItem = item;
        titleView.setText(item.getTitle());
        artistView.setText(currentItem.getArtist());
        LyricsAlbumUtils.saveLrcFromJsonAsync(false, currentItem.getLyricUrl(), this);
        ImageLoader.loadUrlWithSize(context, currentItem.getPicUrl(), 200, 200, R.drawable.ic_music_default, coverView);
        // Each showItem starts a new task; onPostExecute of any task writes audioUrl.
        new AudioUrlTask().execute(currentItem.getPath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_audition:
                // Both checks are needed: audioReady alone is set even when resolution returned
                // nothing.
                if (!TextUtils.isEmpty(audioUrl) && audioReady) {
                    AuditionService.setAudioPath(audioUrl);
                    this.context.startService(serviceIntent);
                    // Broadcast so the app's music controller pauses its own playback while the
                    // audition plays.
                    Intent music_controller = new Intent();
                    music_controller.setAction("action_music_controller");
                    music_controller.putExtra("extra_data", "extra_pause");
                    this.context.sendBroadcast(music_controller);
                } else
                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_getting_connections));
                break;
            case R.id.tv_download:
                if (!TextUtils.isEmpty(audioUrl) && audioReady) {
                    // The file is named from the displayed title with a fixed .mp3 extension.
                    downloadSong(titleView.getText().toString(), ".mp3");
                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_starting_download));
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_getting_connections));
                }
                break;
            case R.id.tv_download_lrc:
                if (lyricReady) {
                    // Saves the displayed lyric text under the displayed title; lyricReady
                    // guarantees the view holds a fetched lyric rather than the placeholder.
                    LyricsAlbumUtils.saveLrc(titleView.getText().toString(), lyricView.getText().toString());
                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_save_lrc_success, LyricsAlbumUtils.getLrcDir()));
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_no_lrc));
                }
                break;
            default:
        }
    }

    @Override
    public void show() {
        super.show();
        audioReady = false;
        lyricReady = false;
    }
}
