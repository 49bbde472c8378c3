/*
 * Feeds a RecyclerView from a SongList. Items of type 0 become a header row with the song count, a
 * play-mode toggle, a sort button and a play-all button. Items of type 1 become song rows with
 * title, artist, duration and cover art. Row clicks go through the adapter's own onClick, which
 * reads the adapter position from the view tag. User actions are forwarded to a PlaybackCallback
 * and do nothing while no callback is set. One shared popup menu serves every row: it reads
 * selectedPosition, which onClick sets when the menu opens. getCustomStringForElement supplies
 * fast-scroll indicator text based on DataModel.sortType.
 */
package com.r.rplayer.song;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.adapter.SortAdapter;
import com.r.rplayer.dialog.MessageDialog;
import com.r.rplayer.dialog.MusicInfoDialog;
import com.r.rplayer.dialog.SongSheetDialog;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.SongList.ListItem;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.CustomPopup;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import lib.text.pinyin.PinyinConverter;

import java.io.File;
import java.util.HashMap;

public class SongAdapter extends Adapter<ViewHolder> implements OnClickListener, ICustomAdapter {
    /**
     * Null until setListener is called; every action checks it before forwarding.
     */
    private PlaybackCallback listener;
    /**
     * Created without a Looper, so it posts to the thread that built the adapter (the UI thread
     * when SongFragment.onCreateView builds it). Async cover results are posted here before they
     * touch views.
     */
    private Handler handler = new Handler();
    /**
     * Adapter position of the row whose menu was opened last. The delete, add-to-sheet and info
     * actions all read the item at this position.
     */
    private int selectedPosition = 0;
    /**
     * Measured size of the menu content, used to place the popup to the left of the menu button
     * and, near the list end, above it.
     */
    private int popupWidth;
    private int popupHeight;
    private Context context;
    private PopupWindow popupWindow;
    private MessageDialog deleteDialog;
    private MusicInfoDialog infoDialog;
    private SongSheetDialog playlistDialog;
    /**
     * 0 is loop, 1 random, 2 single loop, matching the strings and icons chosen in
     * onBindViewHolder. It starts from the saved preference.
     */
    private int playMode;
    private CustomPopup sortWindow;
    /**
     * Memoises converted sort keys per distinct value. Nothing ever clears it, so it holds one
     * entry for each distinct album, artist or title looked up.
     */
    private HashMap<CharSequence, String> sortKeyCache = new HashMap<>();
    private SongList songList;

    /**
     * Header row. Its play-mode and sort buttons use their own listeners; play-all goes through
     * the adapter's onClick.
     */
    class HeaderHolder extends ViewHolder {
        TextView numberText;
        TextView playModeText;
        ImageView playModeIcon;
        ImageView ascIcon;
        ImageView playAllIcon;

        public HeaderHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.tv_number);
            playModeText = view.findViewById(R.id.tv_play_mode);
            playModeIcon = view.findViewById(R.id.iv_play_mode);
            ascIcon = view.findViewById(R.id.iv_is_asc);
            playAllIcon = view.findViewById(R.id.iv_play_all);
            playAllIcon.setOnClickListener(SongAdapter.this);
            playModeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Cycle loop -> random -> single loop -> loop
                        int nextMode;
                        if (playMode == 0) {
                            nextMode = 1;
                        } else if (playMode == 1) {
                            nextMode = 2;
                        } else {
                            nextMode = 0;
                        }
                        playMode = nextMode;
                        // The header sits at position 0 in non-flat lists, so this re-binds just
                        // the header with the new mode text and icon.
                        SongAdapter.this.notifyItemChanged(0);
                        listener.onPlayModeChanged(nextMode);
                    }
                }
            });
            ascIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] location = new int[2];
                    int width = sortWindow.getWidth();
                    sortWindow.getHeight();
                    view.getLocationOnScreen(location);
                    // Puts the popup's right edge 30 px right of the icon's left edge, and its top
                    // 60 px below the icon's top.
                    sortWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - width + 30, location[1] + 60);
                }
            });
        }
    }

    /**
     * Song row. Its container and menu button both route to the adapter's onClick, which tells
     * them apart by view id.
     */
    public class SongHolder extends ViewHolder {
        TextView titleText;
        TextView artistText;
        ImageView coverImage;
        View container;
        View menuButton;

        public SongHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title);
            artistText = view.findViewById(R.id.tv_artist);
            coverImage = view.findViewById(R.id.iv_header);
            container = view.findViewById(R.id.item_container);
            menuButton = view.findViewById(R.id.iv_menu);
            container.setOnClickListener(SongAdapter.this);
            menuButton.setOnClickListener(SongAdapter.this);
        }
    }

    /**
     * The row popup and the sort popup are built once here and reused for every row. The delete
     * dialog is also created up front; the info and sheet dialogs are created on first use.
     */
    public SongAdapter(Context context, SongList list) {
        this.context = context;
        songList = list;
        playMode = AppPrefs.getPlayMode(this.context);
        deleteDialog = new MessageDialog(this.context);
        initSortMenu();
        initPopupMenu();
    }

    /**
     * Each distinct value is converted once; later calls for an equal CharSequence return the
     * cached key.
     */
    private String getSortKey(CharSequence value) {
        String cached = sortKeyCache.get(value);
        if (cached != null) {
            return cached;
        }
        String derived = PinyinConverter.getInstance().toPinyin(value);
        sortKeyCache.put(value, derived);
        return derived;
    }

    /**
     * Builds the row popup once. Its three actions act on the song at selectedPosition.
     */
    private void initPopupMenu() {
        View view = LayoutInflater.from(context).inflate(R.layout.popupview_menu, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popupWindowAnim);
        // Measuring with spec 0 (UNSPECIFIED) gives the content's natural size before the popup is
        // first shown, so onClick can offset by it.
        popupWindow.getContentView().measure(0, 0);
        popupHeight = popupWindow.getContentView().getMeasuredHeight();
        popupWidth = popupWindow.getContentView().getMeasuredWidth();
        View deleteView = view.findViewById(R.id.delete);
        View infoView = view.findViewById(R.id.information);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is captured here, when delete is tapped. The yes-button closure
                // therefore acts on this song even if selectedPosition changes before
                // confirmation. The dialog closes only when a listener is set.
                SongList.ListItem item = songList.getItems().get(selectedPosition);
                String title = item.song.getFileName();
                String pattern = context.getResources().getString(R.string.replace_delete_song);
                deleteDialog.messageText.setText(pattern.replace("{title}", title));
                deleteDialog.yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDeleteSong(item.index, item.song);
                            deleteDialog.cancel();
                        }
                    }
                });
                popupWindow.dismiss();
                deleteDialog.show();
            }
        });
        view.findViewById(R.id.add_to_song_sheet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The dialog and its listener are created once. Because confirm reads
                // selectedPosition at confirm time, it always targets the row whose menu was
                // opened most recently.
                if (playlistDialog == null) {
                    playlistDialog = new SongSheetDialog(context);
                    playlistDialog.setListener(new SongSheetDialog.SheetSelectListener() {
                        @Override
                        public boolean confirm(String sheetName) {
                            if (listener != null) {
                                SongList.ListItem item = songList.getItems().get(selectedPosition);
                                // The dialog closes only when onAddToSheet returns true.
                                // Returning false keeps it open so the user can choose again.
                                if (listener.onAddToSheet(item.index, item.song, sheetName)) {
                                    playlistDialog.cancel();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
                playlistDialog.show();
            }
        });
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily on first use and reused; each tap refills it with the currently
                // selected song.
                if (infoDialog == null) {
                    infoDialog = new MusicInfoDialog(context, R.style.dialog2);
                }
                SongList.ListItem item = songList.getItems().get(selectedPosition);
                infoDialog.setSongInfo(item.song);
                infoDialog.show();
                popupWindow.dismiss();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The sort popup lists the entries of R.array.sort_type. A sort change calls onReloadSongs
     * and dismisses the popup, but only when a listener is set.
     */
    private void initSortMenu() {
        CustomPopup.Builder builder = new CustomPopup.Builder(context);
        builder.setLayoutResId(R.layout.popupwindow_sort);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setAnimationStyle(R.style.popupWindowAnim);
        sortWindow = builder.build();
        RecyclerView recyclerView = sortWindow.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each string in the array becomes one row of the sort popup, through SortAdapter.
        String[] sortTypes = context.getResources().getStringArray(R.array.sort_type);
        SortAdapter adapter = new SortAdapter(context, sortTypes);
        adapter.setListener(new SortAdapter.OnSortChangedListener() {
            @Override
            public void onSortChanged() {
                if (listener != null) {
                    listener.onReloadSongs();
                    sortWindow.dismiss();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * Used when the mode changes outside the header. Only the header is redrawn; onPlayModeChanged
     * is not called.
     */
    public void setPlayMode(int mode) {
        playMode = mode;
        notifyItemChanged(0);
    }

    /**
     * Text for the fast-scroll indicator at a position. sortType 0, 3 and 4 give the converted key
     * of title, album or artist. sortType 2 gives the size text, such as "5.00M", and 1 gives the
     * formatted date added. Header rows and any other sortType give ".".
     */
    @Override
    public String getCustomStringForElement(int position) {
        ListItem item = songList.getItems().get(position);
        if (item.type == 1) {
            if (DataModel.sortType == 3) {
                return getSortKey(item.song.getAlbum());
            } else if (DataModel.sortType == 4) {
                return getSortKey(item.song.getArtist());
            } else if (DataModel.sortType == 0) {
                return getSortKey(item.song.getTitle());
            } else {
                if (DataModel.sortType == 2) {
                    return item.song.getSizeText();
                } else if (DataModel.sortType == 1) {
                    return AudioUtils.DATE_FORMAT.format(Long.valueOf(item.song.getDateAdded()));
                }
            }
        }
        return ".";
    }

    @Override
    public int getItemCount() {
        return songList.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is ListItem.type: 0 for the header and 1 for a song, matching the cases in
        // onCreateViewHolder.
        return songList.getItems().get(position).type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only grid layouts need a span lookup; with the LinearLayoutManager that SongFragment
        // installs, nothing is changed.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header spans the whole row
                    return getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int index) {
        final ListItem item = songList.getItems().get(index);
        if (viewHolder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            String originalText = context.getResources().getString(R.string.replace_songs_number);
            // The "{number}" placeholder becomes the header's count, which is the size of the song
            // list.
            headerHolder.numberText.setText(originalText.replace("{number}", "" + item.count));
            // A mode outside 0 to 2 sets nothing, leaving whatever text and icon the recycled
            // holder last showed.
            if (playMode == 0) {
                headerHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_loop));
                headerHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_loop);
            } else if (playMode == 1) {
                headerHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_random));
                headerHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_random);
            } else if (playMode == 2) {
                headerHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_single_loop));
                headerHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_single_loop);
            }
        } else if (viewHolder instanceof SongHolder) {
            final SongHolder songHolder = (SongHolder) viewHolder;
            Song song = item.song;
            String title = song.getTitle();
            songHolder.titleText.setText(title);
            songHolder.artistText.setText(song.getArtist() + " | " + AudioUtils.TIME_FORMAT.format(Integer.valueOf(song.getDuration())));
            // Tags carry the bind-time adapter position that onClick uses to look the item up. The
            // refresh paths in SongFragment call notifyDataSetChanged, which re-binds rows with
            // fresh tags.
            songHolder.container.setTag(Integer.valueOf(index));
            songHolder.menuButton.setTag(Integer.valueOf(index));
            final String fileName = song.getFileName();
            // The tag names the song the row shows, so a lookup that ends after the row was bound
            // to another song is dropped.
            songHolder.coverImage.setTag(R.id.iv_header, fileName);
            // A cover file already on disk is loaded directly at 100x100, with the default icon as
            // placeholder.
            File file = LyricsAlbumUtils.getAlbumPicFile(fileName);
            if (file != null) {
                ImageLoader.loadFileWithSize(context, file, 100, 100, R.drawable.ic_music_default, songHolder.coverImage);
                return;
            }
            // No cached cover file: show the default, try the embedded picture first, then look one
            // up by path
            Glide.with(context).clear(songHolder.coverImage);
            songHolder.coverImage.setImageResource(R.drawable.ic_music_default);
            LyricsAlbumUtils.getBmpFromPathAsync(context, fileName, song.getFileUrl(), new LyricsAlbumUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(final Bitmap picture) {
                    // The bitmap callback's thread is not assumed; posting moves all view work
                    // onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (picture == null) {
                                LyricsAlbumUtils.PathCallback pathCallback = new LyricsAlbumUtils.PathCallback() {
                                    @Override
                                    public void onResult(final String picUrl, String lyric) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A row rebound to another file since the request
                                                // started is left alone. After this, the tag holds
                                                // picUrl instead of the file name, so any later
                                                // result for this row that is checked against
                                                // fileName is dropped.
                                                if (!fileName.equals(songHolder.coverImage.getTag(R.id.iv_header))) {
                                                    return;
                                                }
                                                songHolder.coverImage.setTag(R.id.iv_header, picUrl);
                                                ImageLoader.loadUrlWithSize(context, picUrl, 100, 100, R.drawable.ic_music_default, songHolder.coverImage);
                                            }
                                        });
                                    }
                                };
                                LyricsAlbumUtils.searchSongInfoAsync(context, fileName, true, false, pathCallback);
                                return;
                            }
                            // Same staleness check for the embedded picture. The bitmap is applied
                            // only if the row still shows this file.
                            if (fileName.equals(songHolder.coverImage.getTag(R.id.iv_header))) {
                                songHolder.coverImage.setImageBitmap(picture);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                int position = (int) v.getTag();
                if (listener != null) {
                    ListItem item = songList.getItems().get(position);
                    listener.onPlaySong(item.index, item.song);
                }
                break;
            case R.id.iv_menu:
                int menuPosition = (int) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int size = songList.getItems().size();
                // n counts items from the tapped one to the end. Example: size 20, menuPosition 17
                // gives n = 3, so the menu opens above at location[1] - popupHeight + 50.
                // menuPosition 5 gives n = 15, so it opens below at location[1] + 50. Lists of six
                // items or fewer always open below.
                int n = size - menuPosition;
                // Items near the end of a long list open the menu above the anchor
                if (size <= 6 || n >= 6 || n <= 0) {
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] - popupWidth) + 50, location[1] + 50);
                } else {
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] - popupWidth) + 50, (location[1] - popupHeight) + 50);
                }
                // Set when the menu opens, so the popup's delete, sheet and info actions act on
                // this row.
                selectedPosition = menuPosition;
                break;
            case R.id.iv_play_all:
                if (listener != null) {
                    ListItem currentItem = null;
                    // The first song row in the list is passed with index 0.
                    for (int i = 0; i < songList.getItems().size(); i++) {
                        if (songList.getItems().get(i).type == 1) {
                            currentItem = songList.getItems().get(i);
                            break;
                        }
                    }
                    final ListItem listItem = currentItem;
                    if (listItem != null) {
                        // SongList numbers songs from 0 in both modes, so 0 equals the first song
                        // item's own index.
                        listener.onPlaySong(0, listItem.song);
                        return;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView;
        switch (type) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song_header, parent, false);
                return new HeaderHolder(itemView);
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song, parent, false);
                return new SongHolder(itemView);
            default:
                return null;
        }
    }
}
