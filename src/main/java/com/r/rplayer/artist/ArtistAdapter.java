/*
 * Feeds a RecyclerView with one header row followed by one row per ArtistInfo, using list or grid
 * item layouts chosen by layoutType. The header shows the artist count and an icon that flips
 * layoutType and reports the new value through LayoutTypeListener. Item rows show the name, the
 * song count and a cover loaded at a size fixed when the row's holder is built. A click on a row
 * opens ActivityMusicList for that artist, using the index stored in the row's tag.
 */
package com.r.rplayer.artist;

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

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

  /**
   * Number of leading header rows; positions below it map to no artist, and every artist position
   * is offset by it.
   */
  private int headerCount = 1;
  private int footerCount = 0;
  private Context context;
  private ArrayList<ArtistInfo> artists;
  /**
   * Cover load size in pixels, written by each ItemViewHolder constructor from layoutType and read
   * on every bind, so all rows share one value.
   */
  private int imageWidth, imageHeight;
  /**
   * 0 selects list rows and the list header icon; any other value selects grid rows. The header
   * icon can change it on this instance.
   */
  private int layoutType;
  private LayoutTypeListener layoutTypeListener = null;

  public ArtistAdapter(Context context, ArrayList<ArtistInfo> artists, int layoutType) {
    this.context = context;
    this.artists = artists;
    this.layoutType = layoutType;
  }

  private int getArtistCount() {
    return artists.size();
  }

  private boolean isFooterPosition(int position) {
    return footerCount != 0 && position > headerCount + getArtistCount();
  }

  private boolean isHeaderPosition(int position) {
    return headerCount != 0 && position < headerCount;
  }

  public void setLayoutTypeListener(LayoutTypeListener layoutTypeListener) {
    this.layoutTypeListener = layoutTypeListener;
  }

  /**
   * With one header and no footer, 5 artists give 6 positions: 0 is the header and 1 to 5 are
   * artists.
   */
  @Override
  public int getItemCount() {
    return getArtistCount() + headerCount + footerCount;
  }

  /**
   * View types are 1 for the header, 3 for a footer and 2 for an artist row; onCreateViewHolder
   * and the span lookup rely on these same numbers.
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
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // The lookup is installed only if the RecyclerView already has a GridLayoutManager when this
    // adapter is attached, so the layout manager must be set before setAdapter; a linear manager
    // needs no lookup.
    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
      gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // 头部占满一整行
          return (getItemViewType(position) == 1) ? gridManager.getSpanCount() : 1;
        }
      });
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int realPosition;
    // The header's count is set again on every bind, so a new artist list shows its size.
    if (holder instanceof HeaderViewHolder) {
      ((HeaderViewHolder) holder).countLabel.setText(context.getResources().getString(R.string.replace_artist_number).
          replace("{number}", artists.size() + ""));
    } else if (holder instanceof ItemViewHolder) {
      ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
      // Shift past the header: with one header row, adapter position 3 is artist index 2.
      realPosition = position - headerCount;

      itemViewHolder.titleView.setText(artists.get(realPosition).getName());

      String formattedString = context.getResources().getString(R.string.replace_number).
          replace("{number}", artists.get(realPosition).getCount() + "");
      itemViewHolder.numberView.setText(formattedString);
      // The artist index is kept on the clickable container so onClick can find the artist from
      // the view alone.
      itemViewHolder.container.setTag(realPosition);

      File pictureFile = LyricsAlbumUtils.getAlbumPicFile(artists.get(realPosition).getPath());
      // Without a picture file the row drops any pending load and shows the default image.
      if (pictureFile != null) {
        ImageLoader.loadFileWithSize(context, pictureFile, imageWidth, imageHeight,
            R.drawable.ic_music_default, itemViewHolder.coverView);
      } else {
        Glide.with(context).clear(itemViewHolder.coverView);
        itemViewHolder.coverView.setImageResource(R.drawable.ic_music_default);
      }
    }
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void onClick(View v) {
    // Only the item container has this adapter as its click listener; the tag set in
    // onBindViewHolder gives the artist index.
    int id = v.getId();
    if (id == R.id.item_container) {
      int position = (Integer) v.getTag();
      String artist = artists.get(position).getName();
      ActivityMusicList.start(context, "data_type_artist", artist);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 1 builds a header, type 2 an artist row whose layout depends on layoutType at the
    // moment the holder is created.
    switch (viewType) {
      case 1: {
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_album_artist_header_item, null);
        return new HeaderViewHolder(viewHeader);
      }
      case 2: {

        View viewItem;

        if (layoutType == 0) {
          viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_album_artist_item, null);
        } else {
          viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_grid_item, null);
        }
        return new ItemViewHolder(viewItem);
      }
    }
    return null;
  }

  /**
   * Implemented by the owner of the RecyclerView to react when the header switches between list
   * (0) and grid (1).
   */
  public interface LayoutTypeListener {
    void onLayoutTypeChanged(int layoutType);
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView titleView, numberView;
    ImageView coverView;
    View container;

    public ItemViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      numberView = (TextView) itemView.findViewById(R.id.tv_number);
      coverView = (ImageView) itemView.findViewById(R.id.iv_header);
      // Grid cells load larger covers (300 by 300) than list rows (100 by 100); the value lands in
      // adapter fields shared by all rows.
      if (layoutType == 1) {
        imageWidth = 300;
        imageHeight = 300;
      } else {
        imageWidth = 100;
        imageHeight = 100;
      }
      container = itemView.findViewById(R.id.item_container);
      container.setOnClickListener(ArtistAdapter.this);
    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {

    ImageView typeIcon;
    TextView typeLabel, countLabel;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
      typeLabel = (TextView) itemView.findViewById(R.id.tv_type);
      countLabel = (TextView) itemView.findViewById(R.id.tv_number);

      // Both labels are read once so the click handler can swap between them without looking them
      // up again.
      final String gridLabel = context.getResources().getString(R.string.layout_type_grid);
      final String listLabel = context.getResources().getString(R.string.layout_type_list);
      if (layoutType == 0) {
        typeIcon.setImageResource(R.drawable.ic_list);
        typeLabel.setText(listLabel);
      } else {
        typeIcon.setImageResource(R.drawable.ic_grid);
        typeLabel.setText(gridLabel);
      }

      // The artist count is set when this holder is created and again on every bind.
      String formattedArtistNumberString = context.getResources().getString(R.string.replace_artist_number).
          replace("{number}", artists.size() + "");
      countLabel.setText(formattedArtistNumberString);

      // Tapping the icon flips layoutType on this adapter, updates the header at once, then
      // notifies the listener, which may replace this adapter entirely.
      typeIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (layoutType == 0) {
            layoutType = 1;
            typeIcon.setImageResource(R.drawable.ic_grid);
            typeLabel.setText(gridLabel);
          } else {
            layoutType = 0;
            typeIcon.setImageResource(R.drawable.ic_list);
            typeLabel.setText(listLabel);
          }
          if (layoutTypeListener != null) {
            layoutTypeListener.onLayoutTypeChanged(layoutType);
          }
        }
      });
    }
  }
}
