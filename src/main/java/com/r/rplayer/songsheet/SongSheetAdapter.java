/*
 * Shows song sheets in a grid. A header cell spans the full row, shows the sheet total and opens a
 * dialog to create a sheet; below it is one cell per sheet with its name, song count and cover. A
 * tap on a sheet cell opens that sheet's music list. A long press shows a popup with a delete
 * action and dims the activity window until the popup closes. After a create or delete the adapter
 * only calls its SheetChangeListener, and reloading the list is left to that listener.
 */
package com.r.rplayer.songsheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.r.rplayer.ActivityMain;
import com.r.rplayer.R;
import com.r.rplayer.dialog.CreateNewDialog;
import com.r.rplayer.musiclist.ActivityMusicList;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.ImageLoader;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class SongSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener, View.OnLongClickListener {
    /**
     * This is the caller's list held by reference, so the owner refills it and notifies this
     * adapter.
     */
    private ArrayList<SongSheet> sheets;
    private Context context;
    private int headerCount = 1, footerCount = 0;
    /**
     * One dialog is built here and reused for every create request.
     */
    private CreateNewDialog dialog;
    /**
     * One popup is shared by all cells, and its delete handler is replaced at each long press.
     */
    private PopupWindow popupWindow;
    private Handler handler = new Handler();
    private View deleteView;
    /**
     * Both values are fixed at 300 in the constructor and passed to ImageLoader as the cover load
     * size.
     */
    private int imageWidth, imageHeight;
    private DisplayMetrics metrics;
    /**
     * Stays null until setListener is called, and the create and delete paths check for null
     * before calling it.
     */
    SheetChangeListener listener = null;

    public SongSheetAdapter(Context context, ArrayList<SongSheet> sheets, int columnCount) {
        this.context = context;
        this.sheets = sheets;
        dialog = new CreateNewDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu_song_sheet, null);
        popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // The transparent background is set together with outside touch so that a touch outside
        // the popup closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
        deleteView = view.findViewById(R.id.delete);
        // Every dismissal, whether after a delete or by touching outside, restores the full window
        // opacity that onLongClick lowered.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // The context is cast to Activity here and to ActivityMain in setWindowAlpha, so a context
        // of any other type throws ClassCastException.
        metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageWidth = 300;
        imageHeight = 300;
    }

    private boolean isFooter(int position) {
        return footerCount != 0 && (position > (headerCount + this.getSheetCount()));
    }

    private boolean isHeader(int position) {
        return headerCount != 0 && (position < headerCount);
    }

    private int getSheetCount() {
        return sheets.size();
    }

    /**
     * Sets the alpha of the whole activity window, where 1f is fully opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((ActivityMain) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((ActivityMain) context).getWindow().setAttributes(params);
    }

    public void setListener(SheetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For 5 sheets this gives 1 + 5 + 0 = 6 positions, with the header at position 0.
        return headerCount + getSheetCount() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 1;
        } else if (isFooter(position)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Spans are set only for a grid manager, so the layout manager has to be set on the
        // RecyclerView before setAdapter for this check to find it.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // the header row spans the whole grid width
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns the header takes all 3 spans and each sheet cell takes 1, so
                    // the sheets fill rows of 3 below the header.
                    return (getItemViewType(position) == 1) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CreateSheetHolder) {
            CreateSheetHolder createSheetHolder = (CreateSheetHolder)holder;
            createSheetHolder.countView.setText(context.getResources().getString(R.string.replace_list_number).replace("{number}", "" + sheets.size()));
        }else if(holder instanceof SheetItemHolder) {
            SheetItemHolder itemHolder = (SheetItemHolder) holder;
            // Adapter position 3 maps to sheet index 2. The tag set below keeps this sheet index,
            // not the adapter position.
            position -= headerCount;
            itemHolder.titleView.setText(sheets.get(position).getName());
            itemHolder.countView.setText(context.getResources().getString(R.string.replace_number).replace("{number}", "" + sheets.get(position).getCount()));
            itemHolder.itemContainer.setTag(position);
            String picturePath = sheets.get(position).getCoverPath();
            // The cell first drops any pending load and shows the default image, which an empty
            // cover path, or no file found for it, leaves in place.
            Glide.with(context).clear(itemHolder.coverView);
            itemHolder.coverView.setImageResource(R.drawable.ic_music_default);
            // A non-empty cover path is resolved to an album picture file, and a file that is
            // found is loaded at the fixed 300 by 300 size.
            if (!picturePath.equals("")) {
                File file = LyricsAlbumUtils.getAlbumPicFile(picturePath);
                if (file != null) {
                    ImageLoader.loadFileWithSize(context, file, imageWidth, imageHeight, R.drawable.ic_music_default, itemHolder.coverView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            // The tag is the sheet index from onBindViewHolder, so there is no header offset to
            // remove.
            final int position = (int) v.getTag();
            String sheetName = sheets.get(position).getName();
            // A sheet is identified by its name, both when opening its list here and when deleting
            // it.
            ActivityMusicList.start(context, "data_type_song_sheet", sheetName);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        if (v.getId() == R.id.item_container) {
            final int position = (int) v.getTag();
            final String sheetName = sheets.get(position).getName();
            Log.d("AdapterSongList", "onLongClick: songSheetName=" + sheetName);

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Places the popup's top-left corner at the pressed cell's top-left corner on screen.
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
            // The string resource is parsed as a float f and the window alpha is set to 1 - f, so
            // 0.4 would give 0.6. A resource that is not a number throws NumberFormatException.
            float alpha = 1 - Float.parseFloat(context.getResources().getString(R.string.dialog_show_background_alpha));
            setWindowAlpha(alpha);
            // This handler is replaced on every long press so that it captures the sheet just
            // pressed. The listener call and the popup dismissal both happen only when a listener
            // has been set.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioUtils.deleteSongSheet(sheetName);
                    if (listener != null) {
                        listener.onSheetsChanged();
                        popupWindow.dismiss();
                    }
                }
            });
        }
        // Consumes the long press, so releasing the finger does not also open the sheet.
        return true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("AdapterSongList", "onCreateViewHolder");
        // Takes the context from the parent view, replacing the constructor's context for later
        // binds, clicks and dialogs.
        context = parent.getContext();
        switch (viewType) {
            case 1:
                // Inflated with no parent, so the layout root's own layout_ attributes are not
                // turned into layout params.
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song_list_header_item, null);
                return new CreateSheetHolder(header);
            case 2:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_grid_item, null);
                return new SheetItemHolder(item);
        }
        return null;
    }

    class SheetItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView countView;
        ImageView coverView;
        View itemContainer;

        public SheetItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            countView = view.findViewById(R.id.tv_number);
            coverView = view.findViewById(R.id.iv_header);
            itemContainer = view.findViewById(R.id.item_container);

            // Both a tap and a long press on a cell go to this adapter, which reads the cell's tag
            // to find the sheet.
            itemContainer.setOnClickListener(SongSheetAdapter.this);
            itemContainer.setOnLongClickListener(SongSheetAdapter.this);
        }
    }

    class CreateSheetHolder extends RecyclerView.ViewHolder {
        View createView;
        TextView countView;

        public CreateSheetHolder(View view) {
            super(view);
            createView = view.findViewById(R.id.create_new);
            countView = view.findViewById(R.id.tv_number);
            // Sets the count once when the holder is built; onBindViewHolder sets it again on each
            // bind.
            countView.setText(context.getResources().getString(R.string.replace_list_number).replace("{number}", "" + sheets.size()));
            createView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("AdapterSongList", "onClick: add new songSheet");
                    // The same dialog is shown on each tap, and the yes button's listener is
                    // replaced each time.
                    dialog.show();
                    dialog.yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = dialog.editName.getText().toString();
                            // An empty name keeps the dialog open and shows a toast. If
                            // createSongSheet returns false, the "already exists" toast is shown.
                            // Only a successful create closes the dialog and notifies the
                            // listener.
                            if (name.equals("")) {
                                ToastUtil.showToast(context, context.getResources().getString(R.string.toast_empty_list_name_input));
                                return;
                            }
                            if (!AudioUtils.createSongSheet(context, name)) {
                                ToastUtil.showToast(context, context.getResources().getString(R.string.toast_list_existed));
                            } else {
                                dialog.cancel();
                                if (listener != null) {
                                    listener.onSheetsChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called after a sheet has been created or deleted so that the owner can reload the shown
     * list.
     */
    public interface SheetChangeListener{
        public void onSheetsChanged();
    }
}
