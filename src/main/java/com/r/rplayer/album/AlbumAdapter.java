/*
 * Feeds a RecyclerView with one header row followed by one row per album, shown as list or grid
 * rows chosen by layoutType. The header shows the album count and an icon that flips layoutType
 * and reports the new value through LayoutTypeListener, leaving the owner to swap layout managers
 * and adapters. Item rows show title, track count and a cover loaded at a size fixed when each
 * ItemHolder is built. Each row's container carries its album index as a tag, so the one shared
 * onClick can open the music list for that album's title.
 */
package com.r.rplayer.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.r.rplayer.R;
import com.r.rplayer.musiclist.ActivityMusicList;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {


    private Context context;
    private ArrayList<Album> albums;
    /**
     * 0 selects list rows and any other value grid rows; read when holders are created and changed
     * in place by the header icon.
     */
    private int layoutType;
    /**
     * One leading header row, so every album's adapter position is its list index plus this
     * amount.
     */
    private final int headerCount = 1;
    private final int footerCount = 0;
    /**
     * Cover load size handed to ImageLoader, written by each ItemHolder constructor and read on
     * every bind, so the most recently built holder decides it.
     */
    private int imageWidth;
    private int imageHeight;


    /**
     * Null until setLayoutTypeListener is called; the header click checks for null before using
     * it.
     */
    private LayoutTypeListener layoutTypeListener = null;

    public interface LayoutTypeListener {
        void onLayoutTypeChanged(int type);
    }

    /**
     * The list is kept by reference, not copied, so the caller's later changes show after a
     * notify.
     */
    public AlbumAdapter(Context context, ArrayList<Album> albums, int layoutType) {
        this.context = context;
        this.albums = albums;
        this.layoutType = layoutType;
    }

    private int getAlbumCount() {
        return albums.size();
    }

    /**
     * With footerCount at 0 this returns false for every position.
     */
    private boolean isFooter(int position) {
        return footerCount != 0 && position > headerCount + getAlbumCount();
    }

    /**
     * With one header only position 0 counts as a header.
     */
    private boolean isHeader(int position) {
        return headerCount != 0 && position < headerCount;
    }

    /**
     * Replaces the list and redraws every row, including the header, whose count is recomputed on
     * bind.
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setLayoutTypeListener(LayoutTypeListener layoutTypeListener) {
        this.layoutTypeListener = layoutTypeListener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 albums give 6 rows, the header at 0 and albums at positions 1 to 5.
        return getAlbumCount() + headerCount + footerCount;
    }

    // View types: 1 = header, 2 = album item, 3 = footer
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 1;
        }
        if (isFooter(position)) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid manager needs a span lookup; a linear manager already gives each row the
        // full width.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The header spans the full row in grid mode
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 1
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header's count is set again on every bind, so a new album list shows its size.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).countLabel.setText(context.getResources()
                    .getString(R.string.replace_album_number)
                    .replace("{number}", "" + albums.size()));
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Turns the adapter position into an album index, e.g. adapter position 3 reads
            // albums.get(2).
            position -= headerCount;
            itemHolder.titleLabel.setText(albums.get(position).getTitle());
            String musicCount = context.getResources().getString(R.string.replace_number)
                    .replace("{number}", "" + albums.get(position).getCount());

            itemHolder.countLabel.setText(musicCount);
            // The album index, not the adapter position, is stored so onClick can index albums
            // directly.
            itemHolder.container.setTag(position);

            final File albumCover = LyricsAlbumUtils.getAlbumPicFile(albums.get(position).getPath());
            // Without a cover file the row drops any pending load and shows the default image.
            if (albumCover != null) {
                // Passes the adapter-wide size and the default image resource along with the
                // target view.
                ImageLoader.loadFileWithSize(
                        context,
                        albumCover,
                        imageWidth,
                        imageHeight,
                        R.drawable.ic_music_default,
                        itemHolder.coverImage);
            } else {
                Glide.with(context).clear(itemHolder.coverImage);
                itemHolder.coverImage.setImageResource(R.drawable.ic_music_default);
            }


        }

    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.item_container) {

            // The tag holds the album index set on the last bind of this row.
            int position = (int) v.getTag();

            String album = albums.get(position).getTitle();
            // Passes the album data type key and the album title to the music list screen.
            ActivityMusicList.start(context, "data_type_album", album);


        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case 1:
                // Inflated with a null parent, so the layout root's own layout params are not
                // applied from the RecyclerView.
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recyclerview_album_artist_header_item, null);
                viewHolder = new HeaderHolder(itemView);
                break;
            case 2:
                // layoutType at creation time picks the row layout; changing it later needs new
                // holders, which AlbumFragment gets by building a new adapter.
                if (layoutType == 0) {
                    itemView = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.recyclerview_album_artist_item, null);
                } else {
                    itemView = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.recyclerview_grid_item, null);
                }
                viewHolder = new ItemHolder(itemView);
                break;

        }
        return viewHolder;
    }


    /**
     * Inner class so it can read context and albums and write layoutType of the enclosing adapter.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        ImageView typeIcon;
        TextView typeLabel;
        TextView countLabel;
        public HeaderHolder(View itemView) {
            super(itemView);

            typeIcon = itemView.findViewById(R.id.iv_type);
            typeLabel = itemView.findViewById(R.id.tv_type);
            countLabel = itemView.findViewById(R.id.tv_number);

            // Both labels are resolved once so the click handler can swap them without further
            // lookups.
            final String gridTypeLabel =
                    context.getResources().getString(R.string.layout_type_grid);
            final String listTypeLabel =
                    context.getResources().getString(R.string.layout_type_list);

            // Layout type: 0 = list, 1 = grid
            if (layoutType == 0) {
                typeIcon.setImageResource(R.drawable.ic_list);
                typeLabel.setText(listTypeLabel);
            } else {
                typeIcon.setImageResource(R.drawable.ic_grid);
                typeLabel.setText(gridTypeLabel);
            }

            // The count is taken from the list size when the header is created and on every bind.
            final String countText = context.getResources()
                    .getString(R.string.replace_album_number)
                    .replace("{number}", "" + albums.size());
            countLabel.setText(countText);

            // Toggles layoutType between 0 and 1 and updates icon and label in place; existing
            // album rows keep their layout until the listener's owner rebuilds them.
            typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutType == 0) {
                        layoutType = 1;
                        typeIcon.setImageResource(R.drawable.ic_grid);
                        typeLabel.setText(gridTypeLabel);
                    } else {
                        layoutType = 0;
                        typeIcon.setImageResource(R.drawable.ic_list);
                        typeLabel.setText(listTypeLabel);
                    }
                    if (layoutTypeListener != null) {
                        layoutTypeListener.onLayoutTypeChanged(layoutType);
                    }

                }
            });
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {


        TextView titleLabel;
        TextView countLabel;


        ImageView coverImage;

        View container;

        public ItemHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.tv_title);
            countLabel = itemView.findViewById(R.id.tv_number);


            coverImage = itemView.findViewById(R.id.iv_header);

            // Grid covers load at 300 by 300 and list covers at 100 by 100.
            if (layoutType == 1) {

                imageWidth = 300;
                imageHeight = 300;

            }else {
                imageWidth = 100;
                imageHeight = 100;
            }


            container = itemView.findViewById(R.id.item_container);
            // One adapter-wide listener serves all rows and tells them apart by the container's
            // tag.
            container.setOnClickListener(AlbumAdapter.this);
        }
    }


}
