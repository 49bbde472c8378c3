/*
 * Shows the current play queue as numbered rows with title and artist, and runs a PlayerAnimView
 * only on the row at currentIndex. A row is enabled only when its song's file path is non-empty
 * and the file exists. Taps pass the row position to selectionListener; setCurrentIndex moves the
 * animation by redrawing every row.
 */
package com.r.rplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.song.Song;
import com.r.rplayer.views.PlayerAnimView;

import java.io.File;
import java.util.ArrayList;

public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.PlayingItemHolder> implements View.OnClickListener {

    private ArrayList<Song> songs;
    private Context context;
    private OnItemSelectedListener selectionListener = null;
    /**
     * Position of the row whose animation runs; a value outside 0..size-1 leaves every row still.
     */
    private int currentIndex;

    public PlayingListAdapter(Context context, ArrayList<Song> songs, int currentIndex) {
        this.currentIndex = currentIndex;
        this.context = context;
        this.songs = songs;
    }

    @Override
    public PlayingItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_playing_list_item, viewGroup, false);
        return new PlayingItemHolder(view);
    }

    public void setSelectionListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // A full refresh is needed so the old row stops animating and the new one starts.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            // Position written by onBindViewHolder.
            int position = (int) v.getTag();
            if (selectionListener != null) {
                selectionListener.onItemSelected(position);
                // Only updated when a listener exists, and without a refresh, so the animation
                // stays put until setCurrentIndex or the next rebind.
                currentIndex = position;
            }
        }
    }

    @Override
    public void onBindViewHolder(PlayingItemHolder playingItemHolder, int position) {
        Song song = songs.get(position);
        // Shown numbers are 1-based: position 0 displays "1".
        playingItemHolder.numberView.setText(position + 1 + "");
        playingItemHolder.titleView.setText(song.getTitle());
        playingItemHolder.artistView.setText(song.getArtist());
        playingItemHolder.itemContainer.setTag(position);
        File file = null;
        if (!TextUtils.isEmpty(song.getFileUrl())) {
            file = new File(song.getFileUrl());
        }
        // A null or empty URL leaves file null, so the row is disabled; a disabled container does
        // not fire onClick, so missing files cannot be selected.
        playingItemHolder.itemContainer.setEnabled((file != null && file.exists()));
        // 播放器动画
        if (position == currentIndex) {
            playingItemHolder.animView.setVisibility(View.VISIBLE);
            playingItemHolder.animView.start();
        } else {
            playingItemHolder.animView.setVisibility(View.INVISIBLE);
            playingItemHolder.animView.stop();
        }
    }

    /**
     * Receives the tapped position in the songs list.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int pos);
    }

    class PlayingItemHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView titleView;
        TextView artistView;
        PlayerAnimView animView;
        View itemContainer;

        public PlayingItemHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_no);
            titleView = itemView.findViewById(R.id.tv_title);
            artistView = itemView.findViewById(R.id.tv_artist);
            itemContainer = itemView.findViewById(R.id.item_container);
            itemContainer.setOnClickListener(PlayingListAdapter.this);
            animView = itemView.findViewById(R.id.playerView);
        }
    }
}
