/*
 * Lists song sheets as numbered rows showing name and song count. A tap looks up the sheet by the
 * position stored in the row's tag and reports the sheet's name, not its index, to the listener.
 */
package com.r.rplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.songsheet.SongSheet;

import java.util.ArrayList;

public class SongListSelectAdapter extends RecyclerView.Adapter<SongListSelectAdapter.SongListHolder> implements View.OnClickListener {

    Context context;
    ArrayList<SongSheet> sheets;
    OnSheetSelectedListener listener = null;

    public SongListSelectAdapter(Context context, ArrayList<SongSheet> sheets) {
        this.context = context;
        this.sheets = sheets;
    }

    @Override
    public SongListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_song_list_select, viewGroup, false);
        return new SongListHolder(view);
    }

    public void setListener(OnSheetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sheets.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            // Index written by onBindViewHolder.
            int pos = (Integer) v.getTag();
            String listName = sheets.get(pos).getName();
            // With no listener set the tap is ignored.
            if (listener != null) {
                listener.onSheetSelected(listName);
            }
        }
    }

    @Override
    public void onBindViewHolder(SongListHolder songListHolder, int i) {
        songListHolder.titleView.setText(sheets.get(i).getName());
        songListHolder.numberView.setText("" + (i + 1));
        // The count goes through the number_of_songs string resource, with getCount as its format
        // argument.
        songListHolder.countView.setText(context.getResources().getString(
                R.string.number_of_songs, sheets.get(i).getCount()));
        songListHolder.itemContainer.setTag(i);
    }

    public interface OnSheetSelectedListener {
        void onSheetSelected(String listName);
    }

    class SongListHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView titleView;
        TextView countView;
        View itemContainer;

        public SongListHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_no);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_number);
            itemContainer = itemView.findViewById(R.id.item_container);
            // All rows share the adapter as listener and are told apart by their tag.
            itemContainer.setOnClickListener(SongListSelectAdapter.this);
        }
    }
}
