/*
 * Binds a song list to a RecyclerView. Position 0 is a header row with the song count and a
 * play-all button, followed by one row per song with title, artist and duration, date added and
 * cover. Adapter position p maps to songs index p minus headerCount, so row 1 shows songs[0]. Each
 * song row stores its song index as the container's tag, and onClick reads it back to call the
 * PlaybackCallback's onPlaySong; play all calls it with index 0. The list is held by reference and
 * is not modified here.
 */
package com.r.rplayer.rencent;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Held by reference, so the caller's later edits show up only after notifyDataSetChanged or a
     * similar call.
     */
    private ArrayList<Song> songs;
    private Context context;
    private PlaybackCallback clickListener;

    /**
     * headerCount is 1, so every count and position below includes one leading header row;
     * footerCount is 0, so no footer rows are counted.
     */
    private int headerCount = 1, footerCount = 0;
    /**
     * Pattern of year-month-day and 24-hour time, used for each row's date added.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public RecentAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
        this.context = context;
    }

    /**
     * With footerCount 0 this returns false for every position, so getItemViewType never yields 3.
     */
    private boolean isFooterPosition(int position) {
        return footerCount != 0 && position > headerCount + getSongCount();
    }

    /**
     * With one header, true only for position 0.
     */
    private boolean isHeaderPosition(int position) {
        return headerCount != 0 && position < headerCount;
    }

    private int getSongCount() {
        return songs.size();
    }

    public void setOnItemClickListener(PlaybackCallback playbackCallback) {
        this.clickListener = playbackCallback;
    }

    @Override
    public int getItemCount() {
        // Example: 12 songs give 12 + 1 + 0 = 13 rows; an empty list still shows the header.
        return getSongCount() + headerCount + footerCount;
    }

    /**
     * Type 1 is the header and 2 a song row; onCreateViewHolder inflates layouts by these same
     * numbers.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 1;
        }
        if (isFooterPosition(position)) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The song count replaces the {number} placeholder in the string resource; with 12
            // songs, 12 appears where {number} was.
            String number = context.getResources().getString(R.string.replace_songs_number).replace("{number}", "" + songs.size());
            viewHolder.tvNumber.setText(number);
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Shifts past the header: adapter position 3 binds songs.get(2).
            position -= headerCount;
            Song song = songs.get(position);
            viewHolder.tvTitle.setText(song.getTitle());
            // Duration is formatted with AudioUtils.TIME_FORMAT and placed after the artist,
            // separated by " | ".
            viewHolder.tvArtist.setText(song.getArtist() + " | " + AudioUtils.TIME_FORMAT.format(song.getDuration()));
            // getDateAdded is passed as is; SimpleDateFormat.format accepts a Date or a Number of
            // milliseconds.
            viewHolder.tvAddTime.setText(sDateFormat.format(song.getDateAdded()));
            File file = LyricsAlbumUtils.getAlbumPicFile(song.getFileName());
            // A cover is loaded only when a picture file is found. It is loaded at 100x100 with
            // ic_music_default passed along; without one the row shows ic_music_default.
            if (file != null) {
                ImageLoader.loadFileWithSize(context, file, 100, 100, R.drawable.ic_music_default, viewHolder.ivCover);
            } else {
                // Clearing cancels any Glide load still bound to this recycled view, so a late
                // result cannot replace the default image.
                Glide.with(context).clear(viewHolder.ivCover);
                viewHolder.ivCover.setImageResource(R.drawable.ic_music_default);
            }

            // The tag is the song index, already shifted past the header, and onClick passes it
            // straight to onPlaySong.
            viewHolder.itemContainer.setTag(position);
            File songFile = null;
            if (!TextUtils.isEmpty(song.getFileUrl())) songFile = new File(song.getFileUrl());
            // Rows whose file path is empty or whose file is missing on disk are disabled, and a
            // disabled view does not fire its click listener.
            viewHolder.itemContainer.setEnabled(songFile != null && songFile.exists());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                // Index into songs from the tag set at bind time, not the adapter position.
                int index = (int) v.getTag();
                if (clickListener != null)
                    clickListener.onPlaySong(index, songs.get(index));
                break;
            case R.id.iv_play_all:
                // Play all starts from the first song and is ignored on an empty list.
                if (songs.size() > 0 && clickListener != null)
                    clickListener.onPlaySong(0, songs.get(0));
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_recent_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_recent_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Header holders route the play-all button to the adapter's onClick.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        ImageView ivPlayAll;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            ivPlayAll = (ImageView) itemView.findViewById(R.id.iv_play_all);
            ivPlayAll.setOnClickListener(RecentAdapter.this);
        }
    }

    /**
     * Each song row's container is wired once to the adapter's onClick. The song a tap plays comes
     * from the tag set at bind time, so a recycled holder acts on its current row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvArtist;
        ImageView ivCover;
        TextView tvAddTime;
        View itemContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            tvAddTime = (TextView) itemView.findViewById(R.id.tv_add_time);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_header);
            itemContainer = itemView.findViewById(R.id.item_container);
            itemContainer.setOnClickListener(RecentAdapter.this);
        }
    }
}
