/*
 * Lets the user browse folders on the device, starting from a list of storage roots: internal
 * storage always, plus an SD card when StorageUtils returns one. Row 0 is a header that moves up
 * one level, and every later row is a subdirectory of the shown folder. Tapping a folder row swaps
 * currentFolders for that folder's subdirectories and pushes its path onto pathStack. Tapping the
 * header pops the stack and relists the new top, or falls back to rootFolders once the stack is
 * empty. peekPath exposes the shown folder, or defaultPath while the roots are listed.
 */
package com.r.rplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.setting.PrefEntry;
import com.r.rplayer.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Rows shown below the header: either the rootFolders list itself or a fresh list from
     * listSubFolders; in each entry the title holds the absolute path, the key the display name
     * and the summary the modified time.
     */
    private ArrayList<PrefEntry> currentFolders;
    private ArrayList<PrefEntry> rootFolders;
    /**
     * Paths entered so far, with the last one being the folder now listed; an empty stack means
     * the storage roots are showing.
     */
    private ArrayList<String> pathStack;
    /**
     * Rows placed ahead of the folder rows; binding subtracts it to turn an adapter position into
     * a currentFolders index.
     */
    private int headerCount = 1;
    private int footerCount = 0;
    private String defaultPath;

    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    public FolderAdapter(Context context) {
        this.context = context;
        defaultPath = "";
        // Roots are built once here and kept, so the header can restore them without querying
        // StorageUtils again.
        rootFolders = loadStorageRoots();
        currentFolders = rootFolders;
        pathStack = new ArrayList<>();
    }

    private int getCurrentCount() {
        return currentFolders.size();
    }

    /**
     * Only consulted when footerCount is nonzero; with footerCount at 0 it returns false, so no
     * row gets view type 3.
     */
    private boolean isFooter(int position) {
        if (footerCount != 0) {
            return position > headerCount + getCurrentCount();
        } else {
            return false;
        }
    }

    private boolean isHeader(int position) {
        if (headerCount != 0) {
            return position < headerCount;
        } else {
            return false;
        }
    }

    /**
     * Returns only directories, in the order listFiles yields them; a missing path, an unreadable
     * one (listFiles returns null) or an empty folder all give an empty list rather than null.
     */
    public ArrayList<PrefEntry> listSubFolders(String thisFolder) {
        ArrayList<PrefEntry> folders = new ArrayList<>();
        File folder = new File(thisFolder);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        PrefEntry prefEntry = new PrefEntry();
                        prefEntry.setTitle(files[i].getAbsolutePath());
                        prefEntry.setKey(files[i].getName());
                        prefEntry.setSummary(dateFormat.format(new Date(files[i].lastModified())));
                        folders.add(prefEntry);
                    }
                }
            }
        }
        return folders;
    }

    /**
     * Top of pathStack, i.e. the folder currently listed, or defaultPath while the roots are
     * shown.
     */
    public String peekPath() {
        if (pathStack.size() != 0) {
            return pathStack.get(pathStack.size() - 1);
        } else {
            return defaultPath;
        }
    }

    /**
     * The internal entry is always added and the SD card entry only when its path is non-null;
     * summaries are blank because roots show no modified time.
     */
    public ArrayList<PrefEntry> loadStorageRoots() {
        ArrayList<PrefEntry> folders = new ArrayList<>();
        String internal = StorageUtils.getInternalStoragePath(context);
        String sdcard = StorageUtils.getSdCardPath(context);
        PrefEntry prefEntry = new PrefEntry();
        prefEntry.setKey("内部存储");
        prefEntry.setSummary("");
        prefEntry.setTitle(internal);
        folders.add(prefEntry);
        if (sdcard != null) {
            PrefEntry sdcardEntry = new PrefEntry();
            sdcardEntry.setKey("SDCard1");
            sdcardEntry.setSummary("");
            sdcardEntry.setTitle(sdcard);
            folders.add(sdcardEntry);
        }
        return folders;
    }

    @Override
    public int getItemCount() {
        // One row per folder plus the header, e.g. 3 subfolders give 4 rows.
        return getCurrentCount() + headerCount + footerCount;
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
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Under a grid the header spans the whole row while each folder takes one cell; this only
        // applies if the layout manager was set before the adapter was attached.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header has no data to bind; its click handling is wired once in FolderHeaderHolder.
        if (viewHolder instanceof FolderHeaderHolder) {

        } else {
            FolderItemHolder holder = (FolderItemHolder) viewHolder;
            // Position 1 maps to index 0 of currentFolders; that index is stored as the tag so
            // onClick can find the entry again.
            int pos = position - headerCount;
            holder.addTimeView.setText(currentFolders.get(pos).getSummary());
            holder.titleView.setText(currentFolders.get(pos).getKey());
            holder.itemContainer.setTag(pos);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag index refers to the list that was bound, which is still current because every
        // list swap is followed by notifyDataSetChanged.
        if (v.getId() == R.id.item_container) {
            int pos = (int) v.getTag();
            String path = currentFolders.get(pos).getTitle();
            Log.d("AdapterFolder", "onClick: path=" + path);
            currentFolders = listSubFolders(path);
            notifyDataSetChanged();
            pathStack.add(path);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_folder_header, viewGroup, false);
            return new FolderHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_folder_item, viewGroup, false);
            return new FolderItemHolder(view);
        }
    }

    class FolderItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView addTimeView;
        View itemContainer;

        public FolderItemHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            titleView = itemView.findViewById(R.id.tv_title);
            addTimeView = itemView.findViewById(R.id.tv_add_time);
            // All folder rows share the adapter as listener and are told apart by the index in
            // their tag.
            itemContainer.setOnClickListener(FolderAdapter.this);
        }
    }

    class FolderHeaderHolder extends RecyclerView.ViewHolder {

        View itemContainer;

        public FolderHeaderHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // leave the shown folder, then show its parent or the storage roots
                    if (pathStack.size() != 0) {
                        pathStack.remove(pathStack.size() - 1);
                    }
                    // After popping, the new top is the folder to show; e.g. stack [A, A/B]
                    // becomes [A] and A's subfolders are listed, while popping the last entry
                    // restores rootFolders.
                    if (pathStack.size() != 0) {
                        String path = pathStack.get(pathStack.size() - 1);
                        currentFolders = listSubFolders(path);
                        notifyDataSetChanged();
                    } else {
                        currentFolders = rootFolders;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
