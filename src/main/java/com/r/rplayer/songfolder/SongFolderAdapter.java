/*
 * Binds a list of SongFolder objects to a RecyclerView as one header row with the folder total,
 * then one row per folder. Adapter positions are shifted by headerCount when binding. Each row's
 * container is tagged with its list index so that the single onClick handler can find the folder
 * and open the music list for its path. The adapter keeps a reference to the caller's list, so
 * refilling that list and calling a notify method is enough to show new data.
 */
package com.r.rplayer.songfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.musiclist.ActivityMusicList;

import java.util.ArrayList;

public class SongFolderAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    /**
     * There is one header row and no footer, so every position below is offset by these two
     * counts.
     */
    private int headerCount = 1, footerCount = 0;
    private Context context;
    private ArrayList<SongFolder> folders;

    public SongFolderAdapter(Context context, ArrayList<SongFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    private boolean isFooter(int position) {
        return footerCount != 0 && (position > (headerCount + this.getFolderCount()));
    }

    private boolean isHeader(int position) {
        return headerCount != 0 && (position < headerCount);
    }

    private int getFolderCount() {
        return folders.size();
    }

    @Override
    public int getItemCount() {
        // With 3 folders this is 1 + 3 + 0 = 4 rows: position 0 is the header and positions 1 to 3
        // are folders.
        return headerCount + getFolderCount() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 1 for the header, 3 for a footer and 2 for a folder row;
        // onCreateViewHolder builds holders for types 1 and 2.
        if (isHeader(position)) {
            return 1;
        } else if (isFooter(position)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderHeaderHolder) {
            ((FolderHeaderHolder)holder).countView.setText(context.getResources().getString(R.string.replace_folder_number).replace("{number}", "" + folders.size()));
        } else if(holder instanceof FolderItemHolder){
            // Adapter position 2 becomes folder index 1 because the header takes position 0. The
            // tag set below keeps this folder index, not the adapter position.
            position -= headerCount;
            ((FolderItemHolder) holder).nameView.setText(folders.get(position).getName());
            ((FolderItemHolder) holder).pathView.setText(folders.get(position).getPath());
            ((FolderItemHolder) holder).countView.setText(context.getResources().getString(R.string.replace_number).replace("{number}", "" + folders.get(position).getCount()));
            ((FolderItemHolder) holder).itemContainer.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            // The tag is the folder index stored in onBindViewHolder, so it indexes folders
            // directly with no header offset.
            int position = (int) v.getTag();
            String folder = folders.get(position).getPath();
            // The folder is passed by its full path, not its display name.
            ActivityMusicList.start(context, "data_type_folder", folder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType){
            case 1:
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params and leaves attaching to the RecyclerView.
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_song_folder_header, parent, false);
                return new FolderHeaderHolder(view);
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_song_folder_item, parent, false);
                return new FolderItemHolder(view);
        }
        return null;
    }

    class FolderHeaderHolder extends RecyclerView.ViewHolder{
        TextView countView;

        public FolderHeaderHolder(View view) {
            super(view);
            countView = view.findViewById(R.id.tv_number);
        }
    }

    class FolderItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView pathView;
        TextView countView;
        View itemContainer;

        public FolderItemHolder(View view) {
            super(view);
            pathView = view.findViewById(R.id.tv_path);
            countView = view.findViewById(R.id.tv_number);
            itemContainer = view.findViewById(R.id.item_container);
            nameView = view.findViewById(R.id.tv_folder_name);
            // Every folder row shares the adapter as its click listener, and onClick tells the
            // rows apart by the container's tag.
            itemContainer.setOnClickListener(SongFolderAdapter.this);
        }
    }
}
