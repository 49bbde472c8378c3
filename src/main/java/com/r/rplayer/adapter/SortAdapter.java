/*
 * Lists the sort criteria from sortTypes, where a row's index is the stored sort type, and shows
 * an ascending or descending icon on the selected row only. Tapping a different criterion selects
 * it in descending order, while tapping the selected one flips its direction. Each change is saved
 * to AppPrefs first, then every row is redrawn and the listener is told.
 */
package com.r.rplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> implements View.OnClickListener {

    private String[] sortTypes;
    private Context context;
    /**
     * Index into sortTypes of the selected criterion, read from AppPrefs at construction along
     * with the direction.
     */
    private int sortType;
    private boolean ascending;
    private OnSortChangedListener listener = null;

    public SortAdapter(Context context, String[] sortTypes) {
        this.context = context;
        this.sortTypes = sortTypes;
        sortType = AppPrefs.getSortType(context);
        ascending = AppPrefs.isSortAscending(context);
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_sort_item, viewGroup, false);
        return new SortHolder(view);
    }

    public void setListener(OnSortChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sortTypes.length;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_type_item) {
            int pos = (int) v.getTag();
            // A newly chosen criterion always starts descending, and both values are saved so the
            // stored type and direction match.
            if (sortType != pos) {
                sortType = pos;
                ascending = false;
                AppPrefs.setSortType(context, sortType);
                AppPrefs.setSortAscending(context, ascending);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSortChanged();
                }
            } else {
                // Same criterion tapped again: the direction flips, e.g. descending becomes
                // ascending, and only the direction is saved.
                if (ascending == false) {
                    ascending = true;
                    AppPrefs.setSortAscending(context, ascending);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSortChanged();
                    }
                } else {
                    ascending = false;
                    AppPrefs.setSortAscending(context, ascending);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSortChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(SortHolder sortHolder, int i) {
        sortHolder.typeTitle.setText(sortTypes[i]);
        // Visibility is set in both branches because recycled holders may have shown the icon
        // before; INVISIBLE keeps the icon's space, so row layout stays the same.
        if (i == sortType) {
            sortHolder.orderIcon.setVisibility(View.VISIBLE);
            if (ascending) {
                sortHolder.orderIcon.setImageResource(R.drawable.ic_sort_asc);
            } else {
                sortHolder.orderIcon.setImageResource(R.drawable.ic_sort_desc);
            }
        } else {
            sortHolder.orderIcon.setVisibility(View.INVISIBLE);
        }
        sortHolder.itemContainer.setTag(i);
    }

    /**
     * Called after the new values are saved, so a listener can read them from AppPrefs.
     */
    public interface OnSortChangedListener {
        void onSortChanged();
    }

    class SortHolder extends RecyclerView.ViewHolder {

        View itemContainer;
        ImageView orderIcon;
        TextView typeTitle;

        public SortHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.sort_type_item);
            orderIcon = itemView.findViewById(R.id.iv_is_asc);
            typeTitle = itemView.findViewById(R.id.tv_sort_type);
            itemContainer.setOnClickListener(SortAdapter.this);
        }
    }
}
