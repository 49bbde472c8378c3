/*
 * Shows a bottom-anchored dialog for choosing which library songs belong to a named song sheet. It
 * works on its own copy of DataModel.sortedSongs and uses each Song's marked flag as the selection
 * state the adapter displays. showWithSelection re-marks the songs already in the sheet by file
 * URL and moves them to the top before showing. Confirming collects the marked songs, replaces the
 * sheet's contents with them, notifies the listener and closes.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.adapter.SongSelectAdapter;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicSelectDialog extends BaseDialog {


    private SongSelectAdapter adapter;
    private ArrayList<Song> songs;
    private OnSelectionListener listener = null;
    /**
     * Puts marked songs before unmarked ones and treats all other pairs as equal; Collections.sort
     * is stable, so each group keeps its order from DataModel.sortedSongs.
     */
    private Comparator<Song> selectedFirstComparator = new Comparator<Song>() {
        @Override
        public int compare(Song o1, Song o2) {
            if (o1.isMarked() && !o2.isMarked()) return -1;
            if (!o1.isMarked() && o2.isMarked()) return 1;
            return 0;
        }
    };

    public interface OnSelectionListener {
        void onConfirm();
    }

    public MusicSelectDialog(final Context context, final String sheetName) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_music_select);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A new list, so the sort in showWithSelection does not reorder DataModel.sortedSongs; the
        // Song objects inside are the same references, so setMarked changes the songs the model
        // holds.
        songs = new ArrayList<>(DataModel.sortedSongs);
        adapter = new SongSelectAdapter(context, songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        TouchScrollBar touchScrollBar = findViewById(R.id.scroll_bar);
        AlphabetIndicator indicator = new AlphabetIndicator(context);
        // Attaches a letter indicator to the touch scroll bar for fast scrolling through the
        // sorted list.
        touchScrollBar.setIndicator(indicator, true);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty library the confirm tap does nothing, not even close the dialog.
                if (songs.size() > 0) {
                    ArrayList<Song> selectedSongs = new ArrayList<>();
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).isMarked()) {
                            selectedSongs.add(songs.get(i));
                        }
                    }
                    // The sheet is cleared before the marked songs are added, so unmarking a song
                    // removes it and confirming with nothing marked leaves the sheet empty.
                    AudioUtils.clearSongSheet(sheetName);
                    AudioUtils.addSongsToSheet(sheetName, selectedSongs);
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    cancel();
                }
            }
        });
    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        lp.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        lp.height = (int) (displayMetrics.heightPixels * 0.6f);
    }

    public void setSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A null selection skips the reset and shows the list with its current marks and order.
     * Otherwise each song is marked when any selected song has an equal file URL (TextUtils.equals
     * also matches two nulls), and the check runs library size times selection size. E.g. library
     * A,B,C with selection {C} gives marks false,false,true, and the sort yields C,A,B.
     */
    public void showWithSelection(ArrayList<Song> selectedItems) {
        if (selectedItems != null) {
            songs.clear();
            // Reloads from the model so songs added since construction appear and the previous
            // sort is undone.
            songs.addAll(DataModel.sortedSongs);
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setMarked(false);
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (TextUtils.equals(songs.get(i).getFileUrl(), selectedItems.get(j).getFileUrl())) {
                        songs.get(i).setMarked(true);
                        break;
                    }
                }
            }
            Collections.sort(songs, selectedFirstComparator);
            // The adapter shares the songs list, so a full refresh is enough after the in-place
            // reorder.
            adapter.notifyDataSetChanged();
        }
        show();
    }

    @Override
    public void show() {
        super.show();
    }
}
