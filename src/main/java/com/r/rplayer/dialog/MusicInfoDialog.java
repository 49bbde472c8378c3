/*
 * Bottom-anchored sheet showing a song's details. The constructor binds eight text views and wires
 * the close button, and setSongInfo copies one Song's fields into those views. There is no
 * single-argument constructor, so callers pass the theme themselves.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.r.rplayer.R;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;

public class MusicInfoDialog extends BaseDialog {

    private TextView titleText, artistText, albumText, durationText, yearText,
             sizeText, typeText, locationText;

    public MusicInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_music_information);

        titleText = findViewById(R.id.title);
        artistText = findViewById(R.id.artist);
        albumText = findViewById(R.id.album);
        durationText = findViewById(R.id.duration);
        yearText = findViewById(R.id.year);
        sizeText = findViewById(R.id.size);
        typeText = findViewById(R.id.type);
        locationText = findViewById(R.id.location);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Same sizing as the folder chooser: as wide as the shorter side and 60% of the screen
        // height tall, for example 1080 by 1404 pixels on a 1080x2340 screen.
        layoutParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        layoutParams.height = (int) (displayMetrics.heightPixels * 0.6f);
    }

    /**
     * Overwrites all eight fields on each call, so one dialog can be refilled for another song.
     */
    public void setSongInfo(Song song) {
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        albumText.setText(song.getAlbum());
        // The duration is converted with Integer.valueOf and then formatted by
        // AudioUtils.TIME_FORMAT; the other fields are shown exactly as Song returns them.
        durationText.setText(AudioUtils.TIME_FORMAT.format(Integer.valueOf(song.getDuration())));
        yearText.setText(song.getYear());
        sizeText.setText(song.getSizeText());
        typeText.setText(song.getType());
        locationText.setText(song.getFileUrl());
    }

    @Override
    public void show() {
        super.show();
    }

}
