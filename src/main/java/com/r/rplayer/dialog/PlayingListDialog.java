/*
 * Shows a bottom-anchored dialog listing the player's queue in the order it will play and letting
 * a tap jump to a song. loadItems builds the displayed items together with indexMap, which maps
 * each display position to a playlist index: the shuffle order in play mode 1 and the identity in
 * modes 0 and 2. findCurrentIndex maps the player's current index back to a display position so
 * the adapter can highlight it. refresh rebuilds both after the queue changes, while
 * updateSelection only moves the highlight. show sets the title from the current data set and
 * scrolls to the playing song.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.R;
import com.r.rplayer.adapter.PlayingListAdapter;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;

import java.io.File;
import java.util.ArrayList;

public class PlayingListDialog extends BaseDialog {


    private MusicBinder player;
    private ArrayList<Song> items = new ArrayList<>();
    private PlayingListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView titleView;
    /**
     * A display position, not a playlist index; the two differ in play mode 1.
     */
    private int selectedIndex;
    /**
     * indexMap[displayPosition] is the playlist index shown there. It keeps its previous contents
     * when a load adds no items or the play mode is unknown.
     */
    private int[] indexMap;

    public PlayingListDialog(Context context, MusicBinder player) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_playing_list);

        this.player = player;
        // Must run before the adapter is created, which takes selectedIndex at construction.
        loadItems(this.player);

        titleView = (TextView) findViewById(R.id.title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new PlayingListAdapter(context, items, selectedIndex);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new PlayingListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Translates the tapped display position to a playlist index before asking the
                // player to play it.
                PlayingListDialog.this.player.playAt(indexMap[position]);
            }
        });


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * In mode 1 this searches indexMap for the current playlist index; e.g. shuffle order {2,0,1}
     * with current index 0 gives position 1, and an index not found gives 0. Modes 0 and 2 return
     * the current index unchanged and any other mode returns 0.
     */
    private int findCurrentIndex(MusicBinder player) {
        int result = player.getCurrentIndex();
        int mode = player.getPlayMode();
        switch (mode) {
            case 1:
                // play mode 1 lists the songs in shuffled order
                int position = 0;
                if (indexMap != null) {
                    for (int i = 0; i < indexMap.length; i++) {
                        if (result == indexMap[i]) {
                            position = i;
                            break;
                        }
                    }
                }
                result = position;
                break;
            case 0:
            case 2:
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    private void loadItems(MusicBinder player) {
        items.clear();
        int mode = player.getPlayMode();
        switch (mode) {
            case 1:
                // The loop runs to the playlist size, not indexMap.length, so the shuffle order
                // needs at least one entry per playlist item.
                indexMap = player.getShuffleOrder();
                if (indexMap != null && indexMap.length > 0) {
                    for (int i = 0; i < player.getPlaylistItems().size(); i++) {
                        Song song = player.getPlaylistItems().get(indexMap[i]);
                        items.add(song);
                    }
                }
                break;
            case 0:
            case 2:
                // An empty playlist leaves items empty and indexMap as it was.
                int size = player.getPlaylistItems().size();
                if (size > 0) {
                    indexMap = new int[size];
                    for (int i = 0; i < player.getPlaylistItems().size(); i++) {
                        indexMap[i] = i;
                    }
                    items.addAll(player.getPlaylistItems());
                }
                break;
            // Any other mode shows an empty list.
            default:
                break;
        }
        selectedIndex = findCurrentIndex(player);
    }

    private void updateTitle() {
        // A session opened from a file gets a fixed title instead of a data-set description.
        if (ActivityMain.openedFromFile) {
            titleView.setText(R.string.from_another_location);
        } else {
            String type = AppPrefs.getCurrentDataSetType(getContext());
            String title = getContext().getResources().getString(R.string.default_playlist);
            String data = AppPrefs.getCurrentDataSetValue(getContext());
            // An unmatched type keeps the default playlist title; type must be non-null, since a
            // switch on a null String throws NullPointerException.
            switch (type) {

                case "data_type_album":
                    title = getContext().getResources().getString(R.string.tab_album) + " \u00B7 " + data;
                    break;
                case "data_type_artist":
                    title = getContext().getResources().getString(R.string.tab_artist) + " \u00B7 " + data;
                    break;
                case "data_type_folder":
                    String text = getContext().getResources().getString(R.string.tab_folder);
                    // Only the last path segment is shown; e.g. "/sdcard/Music/Rock" gives
                    // "Folder-label · Rock", and a value with no separator is used whole.
                    int idx = data.lastIndexOf(File.separator);
                    if (idx >= 0) data = data.substring(idx + 1);
                    title = text + " \u00B7 " + data;
                    break;
                case "data_type_song_sheet":
                    title = getContext().getResources().getString(R.string.tab_list) + " \u00B7 " + data;
                    break;
            }
            titleView.setText(title);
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

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        lp.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        lp.height = (int) (displayMetrics.heightPixels * 0.6f);
    }

    /**
     * After this, refresh, updateSelection and show each read player, so they need a player again
     * before use.
     */
    public void release() {
        items.clear();
        player = null;
    }

    public void refresh() {
        loadItems(player);
        adapter.setCurrentIndex(selectedIndex);
    }

    public void updateSelection() {
        selectedIndex = findCurrentIndex(player);
        adapter.setCurrentIndex(selectedIndex);
    }

    @Override
    public void show() {
        super.show();
        updateTitle();
        updateSelection();
        // Lists longer than six entries scroll to the playing song, and shorter ones start at the
        // top; selectedIndex is a display position, matching the adapter's order.
        if (player.getPlaylistItems().size() > 6) {
            recyclerView.scrollToPosition(selectedIndex);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }
}
