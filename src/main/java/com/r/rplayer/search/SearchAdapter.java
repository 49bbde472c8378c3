/*
 * Shows search results as tappable rows with cover, title and artist, and reports the tapped row's
 * SongInfo through OnItemClickListener. Each row's container carries its position as a tag set at
 * bind time, and onClick reads that tag back. updateSongs swaps in a new list and rebinds all
 * rows.
 */
package com.r.rplayer.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.util.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> implements View.OnClickListener {
    private Context context;
    private ArrayList<SongInfo> songs;
    private OnItemClickListener listener = null;

    public SearchAdapter(Context context, ArrayList<SongInfo> songs) {
        this.context = context;
        this.songs = songs;
    }
    public interface OnItemClickListener {
        void onItemClick(SongInfo info);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycleview_search_item, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * Keeps the given list itself rather than a copy; ActivitySearch passes each result list here.
     */
    public void updateSongs(ArrayList<SongInfo> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            // Position taken from the tag; there is no header row, so it indexes songs directly.
            int index = (int) v.getTag();
            if (listener != null)
                listener.onItemClick(songs.get(index));
        }
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Loads the cover URL at 100x100 with ic_music_default passed along.
        ImageLoader.loadUrlWithSize(context,songs.get(position).getPicUrl(),100,100,R.drawable.ic_music_default,holder.ivCover);
        holder.tvTitle.setText(songs.get(position).getTitle());
        holder.tvArtist.setText(songs.get(position).getArtist());
        holder.itemContainer.setTag(position);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvArtist;
        ImageView ivCover;
        View itemContainer;

        public SearchViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_header);
            // Set once per holder; the tag set in onBindViewHolder decides which result a tap
            // reports.
            itemContainer.setOnClickListener(SearchAdapter.this);
        }
    }

}
