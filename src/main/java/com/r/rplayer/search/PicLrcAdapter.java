/*
 * Shows search results as rows with cover, title and artist, plus one download button for lyrics
 * and one for the picture. Each button is tagged at bind time with its row position. The shared
 * onClick reads that tag and hands the matching SongInfo to the OnDownloadListener. updateSongs
 * swaps in a new list and rebinds all rows; with no listener set, button taps do nothing.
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

public class PicLrcAdapter extends RecyclerView.Adapter<PicLrcAdapter.PicLrcViewHolder> implements View.OnClickListener {
    private Context context;
    private ArrayList<SongInfo> songs;
    private OnDownloadListener listener = null;

    public PicLrcAdapter(Context context, ArrayList<SongInfo> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Both callbacks receive the SongInfo of the tapped row, not its position.
     */
    public interface OnDownloadListener {
        void onPicDownload(SongInfo info);

        void onLrcDownload(SongInfo info);
    }

    @Override
    public PicLrcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_pic_lrc_information_item, parent, false);
        return new PicLrcViewHolder(view);
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy; notifyDataSetChanged rebinds every row, so
     * the tags match the new list.
     */
    public void updateSongs(ArrayList<SongInfo> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_lrc:
                // The tag holds the position set in onBindViewHolder; this adapter has no header
                // rows, so it indexes songs directly.
                int lIndex = (int) v.getTag();
                if (listener != null)
                    listener.onLrcDownload(songs.get(lIndex));
                break;
            case R.id.iv_download_pic:
                int pIndex = (int) v.getTag();
                if (listener != null)
                    listener.onPicDownload(songs.get(pIndex));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(PicLrcViewHolder holder, int position) {
        // Loads the cover from the result's picture URL at 100x100, with ic_music_default passed
        // along.
        ImageLoader.loadUrlWithSize(context, songs.get(position).getPicUrl(), 100, 100, R.drawable.ic_music_default, holder.ivCover);
        holder.tvTitle.setText(songs.get(position).getTitle());
        holder.tvArtist.setText(songs.get(position).getArtist());
        // Both buttons get the same position tag, and recycled holders are retagged on every bind.
        holder.ivDownloadLrc.setTag(position);
        holder.ivDownloadPic.setTag(position);
    }

    class PicLrcViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvArtist;
        ImageView ivCover;
        ImageView ivDownloadLrc;
        ImageView ivDownloadPic;

        /**
         * Listeners are set once per holder; which song a tap acts on comes only from the tag.
         */
        public PicLrcViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_header);
            ivDownloadLrc = (ImageView) itemView.findViewById(R.id.iv_download_lrc);
            ivDownloadPic = (ImageView) itemView.findViewById(R.id.iv_download_pic);
            ivDownloadPic.setOnClickListener(PicLrcAdapter.this);
            ivDownloadLrc.setOnClickListener(PicLrcAdapter.this);
        }
    }
}
