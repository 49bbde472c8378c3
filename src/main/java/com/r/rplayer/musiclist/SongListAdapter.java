/*
 * Displays a song list in a RecyclerView: position 0 is a header row with the song count, a
 * play-all button and a play-mode toggle, and each later position shows songs[position -
 * headerCount] with title, artist, duration and a cover. Taps on rows, the play-all button and row
 * menu buttons all reach onClick, which either plays a song or opens one shared popup menu. The
 * menu's delete, remove, add-to-sheet and info actions all act on selectedPosition, which onClick
 * sets when the menu opens. Every action is reported through the PlaybackCallback given to
 * setListener, and song-sheet mode swaps the menu layout and disables rows whose file is missing.
 */
package com.r.rplayer.musiclist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.dialog.MessageDialog;
import com.r.rplayer.dialog.MusicInfoDialog;
import com.r.rplayer.dialog.SongSheetDialog;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.ToastUtil;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import lib.text.pinyin.PinyinConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, INameableAdapter {

    private String listType;
    private ArrayList<Song> songs;
    private Context context;
    /**
     * Current play mode shown in the header: 0 loop, 1 random, 2 single loop, matching the strings
     * and icons chosen in onBindViewHolder; the header icon cycles it.
     */
    private int playMode;
    private PlaybackCallback listener;
    private PopupWindow popupWindow;
    private SongSheetDialog playlistDialog;
    private MusicInfoDialog infoDialog;
    private MessageDialog confirmDialog;
    /**
     * True when listType is "data_type_song_sheet"; it picks the menu layout with remove and add
     * actions and makes rows whose audio file is missing unclickable.
     */
    private boolean songSheet;

    //菜单
    private View deleteView, infoView;

    /**
     * Natural size of the popup content, measured once in initPopup and used in onClick to place
     * the popup to the left of the menu button and above or below it.
     */
    private int popupHeight, popupWidth;

    /**
     * One header row at position 0; footerCount stays 0 in this class, so positions
     * 1..songs.size() map to songs[position - 1].
     */
    private int headerCount = 1;
    private int footerCount = 0;

    private String title;

    /**
     * Pinyin per title, filled lazily by toPinyin so the scrollbar's repeated letter lookups
     * convert each distinct title only once; nothing here clears it.
     */
    private HashMap<CharSequence, String> pinyinCache = new HashMap<>();
    /**
     * Created with no looper argument, so it posts to the thread that built the adapter; cover
     * callbacks go through it before touching views.
     */
    private Handler handler = new Handler();
    /**
     * Index into songs, not an adapter position, of the row whose menu was last opened; each popup
     * and dialog handler reads it at click time.
     */
    private int selectedPosition = 0;

    public SongListAdapter(ArrayList<Song> songs, Context context, int playMode, String listType) {
        this.songs = songs;
        this.context = context;
        this.playMode = playMode;
        this.listType = listType;
        songSheet = TextUtils.equals(listType, "data_type_song_sheet");
        confirmDialog = new MessageDialog(context);
        // initPopup reads context and songSheet, so it must run after both are set.
        initPopup();
    }

    private String toPinyin(CharSequence s) {
        String res = pinyinCache.get(s);
        if (res == null) {
            res = PinyinConverter.getInstance().toPinyin(s);
            pinyinCache.put(s, res);
        }
        return res;
    }

    private int songCount() {
        return songs.size();
    }

    private void initPopup() {
        //初始化菜单
        View contentView = null;
        if (songSheet) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popupview_menu_song_sheet, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.popupview_menu, null);
        }
        // Being focusable and outside-touchable with a non-null background lets a tap outside the
        // popup or the back key dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popupWindowAnim);

        // 测量弹出窗体的宽高
        popupWindow.getContentView().measure(0, 0);
        popupHeight = popupWindow.getContentView().getMeasuredHeight();
        popupWidth = popupWindow.getContentView().getMeasuredWidth();
        // delete and information are used without a null check, so both menu layouts must contain
        // them; remove and add_to_song_sheet below are optional.
        deleteView = contentView.findViewById(R.id.delete);
        infoView = contentView.findViewById(R.id.information);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = songs.get(selectedPosition).getFileName();
                text = context.getResources().getString(R.string.replace_delete_song).replace("{title}", text);
                confirmDialog.messageText.setText(text);
                // The yes listener is set again on each open; it reads selectedPosition only when
                // tapped, and the dialog is closed only if a listener is set.
                confirmDialog.yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteSong(selectedPosition, songs.get(selectedPosition));
                            confirmDialog.cancel();
                        }
                    }
                });
                popupWindow.dismiss();
                confirmDialog.show();
            }
        });

        View removeView = contentView.findViewById(R.id.remove);
        if (removeView != null) {
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = songs.get(selectedPosition).getFileName();
                    // Here the title goes in as a format argument rather than a {title}
                    // replacement, so it appears only if the resource holds a format placeholder.
                    String text = context.getResources().getString(R.string.replace_remove_song, title);
                    confirmDialog.messageText.setText(text);
                    confirmDialog.yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onRemoveFromSheet(selectedPosition, songs.get(selectedPosition));
                                confirmDialog.cancel();
                            }
                        }
                    });
                    popupWindow.dismiss();
                    confirmDialog.show();
                }
            });
        }


        View addToSongSheet = contentView.findViewById(R.id.add_to_song_sheet);
        if (addToSongSheet != null) {
            addToSongSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The sheet dialog and its listener are built once and reused; because confirm
                    // reads selectedPosition when called, later openings act on the newly selected
                    // song.
                    if (playlistDialog == null) {
                        playlistDialog = new SongSheetDialog(context);
                        playlistDialog.setListener(new SongSheetDialog.SheetSelectListener() {
                            @Override
                            public boolean confirm(String title) {
                                // Closes the dialog and shows a success toast only when the
                                // listener accepts the add; otherwise confirm returns false and
                                // this code leaves the dialog open.
                                if (listener != null && listener.onAddToSheet(selectedPosition, songs.get(selectedPosition), title)) {
                                    playlistDialog.cancel();
                                    ToastUtil.showToast(context, context.getResources().getString(R.string.toast_add_success));
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                    playlistDialog.show();
                }
            });
        }

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily and reused; its content is refreshed with the selected song on
                // every open.
                if (infoDialog == null) {
                    infoDialog = new MusicInfoDialog(context, R.style.dialog2);
                }
                infoDialog.setSongInfo(songs.get(selectedPosition));
                infoDialog.show();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Since footerCount stays 0 this is false for every position, so getItemViewType never returns
     * 3 in this class.
     */
    private boolean isFooter(int pos) {
        return footerCount != 0 && (pos > headerCount + songCount());
    }

    private boolean isHeader(int pos) {
        return headerCount != 0 && (pos < headerCount);
    }

    public String getTitle() {
        return title;
    }

    public boolean isSongSheet() {
        return songSheet;
    }

    //设置监听
    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    //设置播放模式
    public void setPlayMode(int mode) {
        // Header is at position 0, so rebinding that position updates the mode text and icon.
        playMode = mode;
        notifyItemChanged(0);
        Log.d("AdapterMusicList", "setPlayMode: playMode=" + playMode);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    //指定位置所在的组的声母
    @Override
    public Character getCharacterForElement(int i) {
        // Header and footer rows give '#'; a song row gives the first character of its title's
        // pinyin, e.g. position 3 reads songs[2].
        Character initial = '#';
        switch (getItemViewType(i)) {
            case 2:
                i -= headerCount;
                //获取该歌曲的拼音首字母
                String name = songs.get(i).getTitle();
                //进行拼音缓存
                initial = toPinyin(name).charAt(0);
                break;

        }
        return initial;
    }

    @Override
    public int getItemCount() {
        // e.g. 5 songs give 5 + 1 + 0 = 6 positions.
        return songCount() + headerCount + footerCount;
    }

    //1代表头部，2代表歌曲，3代表尾部，onCreateViewHolder据此创建不同的holder
    @Override
    public int getItemViewType(int pos) {
        if (isHeader(pos)) {
            return 1;
        } else if (isFooter(pos)) {
            return 3;
        }
        return 2;
    }


    //网格布局时头部占满一行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes the full span count so it fills one grid row; every other
                    // row takes one cell.
                    return SongListAdapter.this.getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder hHolder = (HeaderHolder) holder;
            String text = context.getResources().getString(R.string.replace_songs_number);
            // e.g. 12 songs turn "{number}" in the resource into "12".
            text = text.replace("{number}", "" + songs.size());
            hHolder.numberView.setText(text);

            // Only modes 0, 1 and 2 set text and icon; any other value leaves whatever the
            // recycled header showed before.
            if (playMode == 0) {
                hHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_loop));
                hHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_loop);
            } else if (playMode == 1) {
                hHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_random));
                hHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_random);
            } else if (playMode == 2) {
                hHolder.playModeText.setText(context.getResources().getString(R.string.play_mode_single_loop));
                hHolder.playModeIcon.setImageResource(R.drawable.ic_play_mode_single_loop);
            }
        } else {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Adapter position to list index: with one header, position 1 shows songs[0]. That
            // index is stored as the tag of both the row and the menu button so onClick can find
            // the song.
            int songIndex = i - headerCount;
            final Song song = songs.get(songIndex);
            String title = song.getTitle();
            itemHolder.titleView.setText(title);
            String artist = song.getArtist() + " | " + AudioUtils.TIME_FORMAT.format(song.getDuration());
            itemHolder.artistView.setText(artist);
            itemHolder.containerView.setTag(songIndex);
            itemHolder.menuButton.setTag(songIndex);
            if (songSheet) {
                File file = null;
                if (!TextUtils.isEmpty(song.getFileUrl())) {
                    file = new File(song.getFileUrl());
                }
                // A sheet row is clickable only when its file path is non-empty and the file
                // exists; outside sheet mode the enabled state is left alone.
                itemHolder.containerView.setEnabled(file != null && file.exists());
            }

            final String name = song.getFileName();
            // The cover is looked up in order: a saved picture file, then a picture embedded in
            // the audio file, then an online search by name. The tag names the song the row
            // shows, so a lookup that ends after the row was bound to another song is dropped.
            itemHolder.coverView.setTag(R.id.iv_header, name);
            File picFile = LyricsAlbumUtils.getAlbumPicFile(name);
            if (picFile != null) {
                ImageLoader.loadFileWithSize(context, picFile, 100, 100, R.drawable.ic_music_default, itemHolder.coverView);
            } else {
                // Clearing any pending Glide request keeps a load started for the row's previous
                // song from replacing the default cover set next.
                Glide.with(context).clear(itemHolder.coverView);
                itemHolder.coverView.setImageResource(R.drawable.ic_music_default);
                LyricsAlbumUtils.getBmpFromPathAsync(context, name, song.getFileUrl(), new LyricsAlbumUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(final Bitmap bitmap) {
                        // The result is posted through handler before the view is touched; the tag
                        // check drops a bitmap for a song this recycled row no longer shows.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    if (name.equals(itemHolder.coverView.getTag(R.id.iv_header))) {
                                        itemHolder.coverView.setImageBitmap(bitmap);
                                    }
                                } else {
                                    LyricsAlbumUtils.PathCallback callback = new LyricsAlbumUtils.PathCallback() {
                                        @Override
                                        public void onResult(final String picUrl, final String lyric) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!name.equals(itemHolder.coverView.getTag(R.id.iv_header))) {
                                                        return;
                                                    }
                                                    // Retagging with the URL means any later result
                                                    // still keyed on name no longer matches this row.
                                                    itemHolder.coverView.setTag(R.id.iv_header, picUrl);
                                                    ImageLoader.loadUrlWithSize(context, picUrl, 100, 100, R.drawable.ic_music_default, itemHolder.coverView);
                                                }
                                            });
                                        }
                                    };
                                    LyricsAlbumUtils.searchSongInfoAsync(context, name, true, false, callback);
                                }
                            }
                        });

                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Row and menu tags hold the song index set in onBindViewHolder, not the adapter position.
        switch (v.getId()) {
            case R.id.item_container:
                int position = (int) v.getTag();
                if (listener != null) listener.onPlaySong(position, songs.get(position));
                break;
            case R.id.iv_play_all:
                if (songs.size() > 0 && listener != null) {
                    // Play all starts from the first song and does nothing on an empty list.
                    listener.onPlaySong(0, songs.get(0));
                }
                break;
            case R.id.iv_menu:
                position = (int) v.getTag();
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                // rem counts songs from this one to the end. With more than 6 songs, a menu in the
                // last five rows (rem 1..5) opens above the button; e.g. with 10 songs, index 7
                // gives rem 3 and opens above, while index 2 gives rem 8 and opens 50 pixels below
                // the button's top. In both cases x = location[0] - popupWidth + 50, putting the
                // popup's right edge 50 pixels right of the button's left edge.
                int rem = songs.size() - position;
                if (songs.size() > 6 && rem < 6 && rem > 0) {
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth + 50, location[1] - popupHeight + 50);
                } else {
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth + 50, location[1] + 50);
                }
                // Stored after showing; the popup's handlers read it only later, when an action is
                // tapped.
                selectedPosition = position;
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder holder;
        // Any type other than 1 gets a song row holder, including footer type 3.
        if (i == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_musiclist_header, parent, false);
            holder = new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_musiclist_item, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    /**
     * Header row views; play-all is routed to the adapter's onClick, while the mode icon has its
     * own listener.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        //        标题栏
        TextView numberView;
        ImageView playAllButton;
        TextView playModeText;
        ImageView playModeIcon;


        public HeaderHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_number);
            playModeText = itemView.findViewById(R.id.tv_play_mode);
            playModeIcon = itemView.findViewById(R.id.iv_play_mode);

            playAllButton = itemView.findViewById(R.id.iv_play_all);
            playAllButton.setOnClickListener(SongListAdapter.this);

            playModeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Cycles 0 -> 1 -> 2 -> 0, with any other value going to 0; the adapter
                        // field is updated and the header rebound before the listener hears the
                        // new mode, and nothing changes when no listener is set.
                        int playMode = SongListAdapter.this.playMode == 0 ? 1 : SongListAdapter.this.playMode == 1 ? 2 : 0;
                        SongListAdapter.this.playMode = playMode;
                        SongListAdapter.this.notifyItemChanged(0);
                        listener.onPlayModeChanged(playMode);
                    }
                }
            });
        }
    }

    /**
     * Song row views; the container and menu button both route to the adapter's onClick, which
     * tells them apart by view id.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView coverView;
        View containerView;
        ImageView menuButton;

        public ItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            artistView = (TextView) itemView.findViewById(R.id.tv_artist);
            coverView = itemView.findViewById(R.id.iv_header);
            containerView = itemView.findViewById(R.id.item_container);
            menuButton = itemView.findViewById(R.id.iv_menu);

            containerView.setOnClickListener(SongListAdapter.this);
            menuButton.setOnClickListener(SongListAdapter.this);

        }
    }
}
