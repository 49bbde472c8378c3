package com.r.rplayer.lyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.model.MusicNotification;
import com.r.rplayer.song.Song;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.shape.RoundRectDrawable;
import com.r.rplayer.util.LyricsAlbumUtils;

import java.util.ArrayList;

/**
 * Single overlay window that shows the current lyric line over other apps. Tapping it shows
 * controls for playback, text size, color and lock.
 */
public class FloatingLyricWindow implements TouchHandler.TouchCallback, View.OnClickListener {
    private static FloatingLyricWindow instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private LyricsHolder lyricsHolder;

    private TextView lrcTextView;
    private View settingButton;
    private View settingContainer;
    private View preButton;
    private View playPauseButton;
    private View nextButton;
    private View closeButton;
    private View scaleUpButton;
    private View scaleDownButton;
    private View lockButton;
    private Group controlGroup;

    private String currentText;
    private Context context;

    private float touchOffsetX, touchOffsetY;
    private int windowWidth;
    private boolean controlsVisible;
    private boolean locked;

    private int textColor;
    private int textSize;

    /**
     * Index i here matches colorViews index i. Clicking view i applies colorIds[i].
     */
    private int[] colorIds = new int[]{R.color.lrc_color1, R.color.lrc_color2, R.color.lrc_color3, R.color.lrc_color4, R.color.lrc_color5};
    private ArrayList<View> colorViews = new ArrayList<>();

    /**
     * Shorter and longer display sides are read once in the constructor and do not follow later
     * rotation.
     */
    private int screenMinSize;
    private int screenMaxSize;

    /**
     * Private constructor to prevent direct instantiation.
     *
     * @param context The context of the application.
     */
    private FloatingLyricWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lyricsHolder = new LyricsHolder(context);

        int sw = context.getResources().getDisplayMetrics().widthPixels;
        int sh = context.getResources().getDisplayMetrics().heightPixels;
        screenMinSize = Math.min(sw, sh);
        screenMaxSize = Math.max(sw, sh);

        loadPreferences();
        initView();
    }

    /**
     * Sets the flags for the window based on whether it should receive touch events.
     *
     * @param params The WindowManager.LayoutParams to set the flags on.
     * @param touchable Whether the window receives touch events, i.e. is not locked.
     */
    private void setWindowFlags(WindowManager.LayoutParams params, boolean touchable) {
        // Flags are replaced, not merged. NOT_FOCUSABLE leaves key input with the app below.
        // NOT_TOUCH_MODAL passes touches outside the window through. When locked, NOT_TOUCHABLE
        // also passes through touches inside the window, so its own controls cannot be reached.
        if (touchable)
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        else
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    /**
     * Selects a color.
     *
     * @param sel The index of the color to select.
    */
    private void selectColor(int sel) {
        for (int i = 0; i < colorViews.size(); i++) {
            colorViews.get(i).setSelected(sel == i);
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * window.
     */
    private Handler handler = new Handler();

    /**
     * Runnable to hide the controls.
     */
    private Runnable hideRunnable = new Runnable() {
        /**
         * Hides the controls.
         */
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Runnable to refresh the displayed lyric.
     *
     * <p>This runnable is run every 300 milliseconds.</p>
     *
     * <p>It calls the {@link #refreshLyric()} method.</p>
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLyric();
            // Reschedules itself, so it keeps running until stopRefresh or release removes it.
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Refreshes the lyric displayed on the screen.
     *
     * <p>This method is called from the run method of the refreshRunnable instance.</p>
     *
     * <p>While a song is playing, it calls the {@link #updateLine(long)} method to update the
     * text view with the lyric at the current position.</p>
     *
     */
    private void refreshLyric() {
        MusicBinder binder = currentPlayer();

        // The position is not read while paused, so the last shown line stays.
        if (binder != null)
            if (binder.isPlaying())
                updateLine(binder.getPosition());
    }

    /**
     * Sets the visibility of the controls.
     *
     * <p>If the controls are visible, the background of the root view is made fully opaque and the
     * control group is made visible.</p>
     *
     * <p>If the controls are not visible, the background of the root view is set to transparent and
     * the control group and the setting container are hidden.</p>
     *
     * @param visible Whether the controls should be visible or not.
    */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;

        if (controlsVisible) {
            // Background alpha 0 hides both fill and stroke while the text stays visible. Hiding
            // also closes the settings panel so it does not come back with the controls.
            rootView.getBackground().setAlpha(255);
            controlGroup.setVisibility(View.VISIBLE);
        } else {
            rootView.getBackground().setAlpha(0);
            controlGroup.setVisibility(View.GONE);
            settingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the layout parameters for the floating lyric window.
     *
     * <p>This method creates the layout parameters for the floating lyric window, including the
     * gravity, layout parameters, and flags.</p>
     *
     * <p>It also sets the position of the window to the location specified in the app
     * preferences.</p>
     *
     * <p>If the location of the window is locked, the flags will be set to not touchable and not
     * focusable.</p>
     *
     * @return A WindowManager.LayoutParams instance that represents the layout parameters for the
     *         floating lyric window.
    */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 90% of the shorter screen side, e.g. 1080 px gives 972 px.
        windowWidth = (int) (screenMinSize * 0.9f);

        layoutParams.x = AppPrefs.getFloatLrcLocationX(context);
        layoutParams.y = AppPrefs.getFloatLrcLocationY(context);
        layoutParams.width = windowWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on, and TYPE_PHONE is used
        // below that. Adding either needs the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // TRANSLUCENT lets the semi-transparent background blend with whatever lies beneath.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        setWindowFlags(layoutParams, !AppPrefs.isFloatLrcLocationLocked(context));

        return layoutParams;
    }

    /**
     * Clamps the Y coordinate of the floating lyric window to be within the screen bounds.
     *
     * <p>This method is used to ensure that the floating lyric window is always visible, even if the
     * user drags it off the screen.</p>
     *
     * @param y The Y coordinate to clamp.
     *
     * @return The clamped Y coordinate.
    */
    private int clampY(int y) {
        // The vertical limit is the longer screen side captured in the constructor, minus the
        // window's laid-out height (the params hold only WRAP_CONTENT).
        if (y + rootView.getHeight() > screenMaxSize)
            y = screenMaxSize - rootView.getHeight();
        else if (y < 0)
            y = 0;

        return y;
    }

    /**
     * Null until getOrCreate has run, and again after release.
     */
    public static FloatingLyricWindow getInstance() {
        return instance;
    }

    /**
     * Creates the instance on first call. Later calls ignore the context and return the existing
     * window. There is no locking, so calls must come from one thread.
     */
    public static FloatingLyricWindow getOrCreate(Context context) {
        if (instance == null) {
            instance = new FloatingLyricWindow(context);
        }

        return instance;
    }

    /**
     * Null when the service is not running or has no controller yet. Every caller checks for this.
     */
    private MusicBinder currentPlayer() {
        if (MusicService.getInstance() != null)
            if (MusicService.getInstance().getPlaybackController() != null)
                return MusicService.getInstance().getPlaybackController();

        return null;
    }

    /**
     * Clamps the X coordinate of the floating lyric window to be within the screen bounds.
     *
     * <p>This method is used to ensure that the floating lyric window is always visible, even if the
     * user drags it off the screen.</p>
     *
     * @param x The X coordinate to clamp.
     *
     * @return The clamped X coordinate.
    */
    private int clampX(int x) {
        // The horizontal limit is the shorter screen side. With a window 90% of that side, x can
        // move only across the remaining 10%, e.g. 0..108 on a 1080 px side.
        if (x + layoutParams.width > screenMinSize)
            x = screenMinSize - layoutParams.width;
        else if (x < 0)
            x = 0;

        return x;
    }

    /**
     * Loads the floating lyric window preferences from the app preferences.
     *
     * <p>This method loads the floating lyric window preferences from the app preferences, including
     * the text color, text size, and locked state.</p>
    */
    private void loadPreferences() {
        textColor = AppPrefs.getFloatLrcColor(context);
        textSize = AppPrefs.getFloatLrcSize(context);
        locked = AppPrefs.isFloatLrcLocationLocked(context);
    }

    /**
     * Initializes the floating lyric window view.
     *
     * <p>This method initializes the floating lyric window view, including creating the root view
     * with a rounded rectangle background with rounded corners and a white stroke, setting up the
     * text view with the saved color and size, and setting up the click listeners for the control
     * buttons and color selection buttons.</p>
     *
     * <p>This method also creates the touch handler for the floating lyric window and adds the root
     * view to the window manager.</p>
     *
     * @see #createLayoutParams()
     * @see #selectColor(int)
    */
    private void initView() {
        // Params are created first because addView at the end, the clamps and onDrag all read
        // them.
        layoutParams = createLayoutParams();
        rootView = LayoutInflater.from(context).inflate(R.layout.floating_lyric, null);

        RoundRectDrawable bg = new RoundRectDrawable();
        // The fill has alpha 0x66 (102/255) and the stroke 0xCC (204/255). Both are further scaled
        // by the alpha set in setControlsVisible.
        bg.setFillColor(0x66000000);
        bg.setRadius(context.getResources().getDimension(R.dimen.widget_bg_radius));
        bg.setStrokeEnabled(true);
        bg.setStrokeColor(0xCCFFFFFF);
        bg.setStrokeWidth(2);
        rootView.setBackground(bg);

        lrcTextView = rootView.findViewById(R.id.lrc);
        lrcTextView.setTextColor(textColor);
        lrcTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        settingButton = rootView.findViewById(R.id.setting);
        settingContainer = rootView.findViewById(R.id.setting_container);

        preButton = rootView.findViewById(R.id.pre);
        playPauseButton = rootView.findViewById(R.id.play_pause);
        nextButton = rootView.findViewById(R.id.next);
        closeButton = rootView.findViewById(R.id.close);
        scaleUpButton = rootView.findViewById(R.id.scale_up);
        scaleDownButton = rootView.findViewById(R.id.scale_down);
        lockButton = rootView.findViewById(R.id.lock);
        lockButton.setSelected(locked);

        colorViews.add(rootView.findViewById(R.id.color1));
        colorViews.add(rootView.findViewById(R.id.color2));
        colorViews.add(rootView.findViewById(R.id.color3));
        colorViews.add(rootView.findViewById(R.id.color4));
        colorViews.add(rootView.findViewById(R.id.color5));

        // Falls back to the first color when the saved color matches none of the five.
        int sel = 0;
        for (int i = 0; i < colorIds.length; i++) {
            final int index = i;
            colorViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textColor = context.getResources().getColor(colorIds[index]);
                    AppPrefs.setFloatLrcColor(context, textColor);
                    lrcTextView.setTextColor(textColor);
                    selectColor(index);
                }
            });

            // Compared by resolved color value, so a saved color equal to a palette entry restores
            // that selection.
            if (context.getResources().getColor(colorIds[i]) == textColor)
                sel = i;
        }

        selectColor(sel);

        settingButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        scaleDownButton.setOnClickListener(this);
        scaleUpButton.setOnClickListener(this);
        controlGroup = rootView.findViewById(R.id.group);
        settingContainer.setVisibility(View.GONE);
        lockButton.setOnClickListener(this);

        // Starts collapsed. This also sets the background alpha to 0, so only the text shows.
        setControlsVisible(false);

        TouchHandler touchHandler = new TouchHandler();
        touchHandler.setCallback(this);
        rootView.setOnTouchListener(touchHandler);

        windowManager.addView(rootView, layoutParams);
    }

    /**
     * Starts the periodic refresh of the lyricsHolder in the floating lyric window.
     *
     * <p>This method starts the periodic refresh of the lyricsHolder in the floating lyric window by
     * calling the {@link #refreshLyric()} method every 300 milliseconds.</p>
    */
    public void startRefresh() {
        // Removing first keeps a single refresh chain even when startRefresh is called repeatedly.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * Updates the lyric in the floating lyric window.
     *
     * <p>This method updates the lyric in the floating lyric window by setting the lyric to the
     * lyric file and updating the line to the current position of the current song.</p>
    */
    public void updateLyric() {
        MusicBinder binder = currentPlayer();

        if (binder != null) {
            Song s = binder.getCurrentSong();

            if (s != null) {
                setLyric(LyricsAlbumUtils.readLrcByName(s.getFileName()));
                // Shows the line for position 0 at once, since the periodic refresh only updates
                // while playing.
                updateLine(0);
            }
        }
    }

    /**
     * Sets the lyric to the specified file.
     *
     * <p>This method sets the lyric to the specified file by loading the lyric file into the
     * lyricsHolder.</p>
     *
     * @param file The file to set the lyric to.
    */
    public void setLyric(String file) {
        lyricsHolder.loadFile(file);
    }

    /**
     * Sets the playing state of the floating lyric window.
     *
     * <p>This method sets the playing state of the floating lyric window by setting the selected
     * state of the play-pause button to the value of the given playing state.</p>
     *
     * @param playing The playing state to set.
    */
    public void setPlaying(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    /**
     * Updates the line in the floating lyric window to the specified position.
     *
     * <p>This method updates the line in the floating lyric window to the specified position by
     * setting the text of the lyric TextView to the line at the given position in the lyric file.
     *
     * @param position The position in the lyric file to update to.
    */
    public void updateLine(long position) {
        String text = lyricsHolder.getLine(position);

        // Text is set only when it changes, because refresh runs every 300 ms.
        if (!TextUtils.equals(text, currentText)) {
            currentText = text;
            lrcTextView.setText(text);
        }
    }

    /**
     * Callback for when a tap event is received on the floating lyric window.
     *
     * <p>This method is called when a tap event is received on the floating lyric window and is
     * used to show or hide the controls.</p>
     *
     * @param x The x-coordinate of the tap event.
     * @param y The y-coordinate of the tap event.
    */
    @Override
    public void onTap(float x, float y) {
        // Toggling schedules no hide itself. The hide comes from onDragEnd, which fires on every
        // lift, taps included.
        setControlsVisible(!controlsVisible);
    }

    /**
     * Callback for when a drag event ends on the floating lyric window.
     *
     * <p>This method is called when a drag event ends on the floating lyric window and is
     * used to schedule hiding the controls and save the new location of the window.</p>
     *
     * @param x The x-coordinate of the drag event.
     * @param y The y-coordinate of the drag event.
    */
    @Override
    public void onDragEnd(float x, float y) {
        // Position is saved on every lift, even after a tap or while locked, when x and y are
        // unchanged.
        handler.postDelayed(hideRunnable, 3000);
        AppPrefs.setFloatLrcLocationX(context, layoutParams.x);
        AppPrefs.setFloatLrcLocationY(context, layoutParams.y);
    }

    @Override
    public void onPress(float x, float y) {
        // Cancels a pending hide while the window is touched. The offset between finger and window
        // corner is kept for the whole drag, so the window does not jump under the finger.
        handler.removeCallbacks(hideRunnable);
        touchOffsetX = x - layoutParams.x;
        touchOffsetY = y - layoutParams.y;
    }

    @Override
    public void onDrag(float downX, float downY, float x, float y) {
        // A locked window never moves. With NOT_TOUCHABLE set it normally receives no touches at
        // all.
        if (locked)
            return;

        int nextX = (int) (x - touchOffsetX);
        int nextY = (int) (y - touchOffsetY);

        nextX = clampX(nextX);
        nextY = clampY(nextY);

        if (windowManager == null || layoutParams == null || rootView == null) {
            return;
        }

        // Skips the window manager call when clamping left the position unchanged.
        if (layoutParams.x == nextX && layoutParams.y == nextY) {
            return;
        }

        layoutParams.x = nextX;
        layoutParams.y = nextY;

        windowManager.updateViewLayout(rootView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Any button press restarts the 3-second auto-hide.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);

        switch (v.getId()) {
            case R.id.lock:
                setLocked(!locked);
                break;

            case R.id.pre:
                MusicBinder binder = currentPlayer();

                if (binder != null) {
                    binder.playPrevious();
                }

                break;

            case R.id.play_pause:
                MusicBinder binder1 = currentPlayer();

                if (binder1 != null) {
                    binder1.togglePlayPause();
                    setPlaying(binder1.isPlaying());
                }

                break;

            case R.id.next:
                MusicBinder binder2 = currentPlayer();

                if (binder2 != null)
                    binder2.playNext();

                break;

            case R.id.close:
                // Stores the setting and tells the controller. The window itself is not removed
                // here.
                AppPrefs.setFloatLrcEnabled(context, false);
                MusicBinder binder3 = currentPlayer();

                if (binder3 != null)
                    binder3.setFloatingWindow(false);

                break;

            case R.id.scale_up:
                // Text size changes in 1 sp steps and stays within 16..22.
                textSize++;
                textSize = Math.min(textSize, 22);
                AppPrefs.setFloatLrcSize(context, textSize);
                lrcTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                break;

            case R.id.scale_down:
                textSize--;
                textSize = Math.max(textSize, 16);
                AppPrefs.setFloatLrcSize(context, textSize);
                lrcTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                break;

            case R.id.setting:
                if (settingContainer.getVisibility() == View.VISIBLE) {
                    settingContainer.setVisibility(View.GONE);
                } else {
                    settingContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Releases the FloatingLyricWindow instance and removes the root view from the window manager.
     *
     * <p>This method should be called when the window is no longer needed to prevent memory leaks.</p>
    */
    public void release() {
        // Callbacks are removed before the view, so no runnable touches a removed view. Afterwards
        // windowManager is null and this object must not be used again; getOrCreate builds a new
        // one.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(refreshRunnable);
        rootView.setOnTouchListener(null);
        lyricsHolder.clear();
        windowManager.removeView(rootView);
        windowManager = null;
        instance = null;
    }

    /**
     * Sets the locked state of the floating lyric window.
     *
     * <p>This method sets the locked state of the floating lyric window by setting the locked
     * field to the value of the given locked state and updating the layout of the floating lyric
     * window accordingly.</p>
     *
     * @param locked The locked state to set.
    */
    public void setLocked(boolean locked) {
        // The toast appears only on locking, because a locked window no longer takes touches.
        if (locked)
            Toast.makeText(context, R.string.toast_unlock_lrc, Toast.LENGTH_SHORT).show();

        this.locked = locked;
        AppPrefs.setFloatLrcLocationLocked(context, this.locked);
        // The new flags take effect only once updateViewLayout pushes the params.
        setWindowFlags(layoutParams, !this.locked);
        windowManager.updateViewLayout(rootView, layoutParams);
        lockButton.setSelected(this.locked);

        if (MusicNotification.getInstance() != null)
            MusicNotification.getInstance().updateNotification();
    }

    /**
     * Stops the periodic refresh of the lyricsHolder in the floating lyric window.
     *
     * <p>This method stops the periodic refresh of the lyricsHolder in the floating lyric window by
     * removing the refreshRunnable from the handler.</p>
    */
    public void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
}
