/*
 * Shows songs as numbered rows with a checkbox, storing each check on the Song itself, so the
 * choice survives view recycling and callers can read it back from the list they passed in. For a
 * fast-scroll bar it supplies one character per row, the first letter of the title's pinyin, which
 * is computed once per title and then cached.
 */
package com.r.rplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.text.pinyin.PinyinConverter;
import com.r.rplayer.R;
import com.r.rplayer.song.Song;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists songs with checkboxes; the checked state lives on each Song in isMarked. Also implements
 * INameableAdapter, supplying a letter per row taken from the pinyin of the title.
 */
public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectAdapter.SongSelectHolder> implements INameableAdapter {

    private ArrayList<Song> songs;
    private Context context;
    /**
     * Keyed by title, so songs with equal titles share one entry; entries are never removed.
     */
    private HashMap<CharSequence,String> pinyinCache = new HashMap<>(); // pinyin of each title, computed once

    public SongSelectAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Looks up the cache first and only calls PinyinConverter on a miss; a null result is not
     * cached and is recomputed on every call.
     */
    private String toPinyin(CharSequence str) {
        String pinyin = pinyinCache.get(str);
        if (pinyin==null) {
            pinyin = PinyinConverter.getInstance().toPinyin(str);
            pinyinCache.put(str,pinyin);
        }
        return pinyin;
    }

    @Override
    public void onBindViewHolder(SongSelectHolder songSelectHolder, int i) {
        Song song = songs.get(i);
        songSelectHolder.numberView.setText("" + (i + 1));
        songSelectHolder.titleView.setText(song.getTitle());
        songSelectHolder.artistView.setText(song.getArtist());
        // A recycled holder still carries the listener of the song it showed before; clearing it
        // stops setChecked from writing this song's state into that other song.
        songSelectHolder.checkBox.setOnCheckedChangeListener(null);
        songSelectHolder.checkBox.setChecked(song.isMarked());
        // The new listener captures this row's song, so later toggles update the right entry.
        songSelectHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                song.setMarked(isChecked);
            }
        });
        songSelectHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the box, and the change listener then stores it,
                // e.g. an unmarked song becomes checked and setMarked(true) follows.
                songSelectHolder.checkBox.setChecked(!song.isMarked());
            }
        });
        songSelectHolder.itemContainer.setTag(i);
    }

    @Override
    public SongSelectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_music_select_item, viewGroup, false);
        return new SongSelectHolder(view);
    }

    @Override
    public Character getCharacterForElement(int position) {
        // The scrollbar letter is the first character of the cached pinyin of the title.
        String pinyin = toPinyin(songs.get(position).getTitle());
        return pinyin.charAt(0);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongSelectHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView titleView;
        TextView artistView;
        CheckBox checkBox;
        View itemContainer;

        public SongSelectHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_no);
            titleView = itemView.findViewById(R.id.tv_title);
            artistView = itemView.findViewById(R.id.tv_artist);
            checkBox = itemView.findViewById(R.id.checkBox);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }
}
