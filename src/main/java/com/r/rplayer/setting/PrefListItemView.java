/*
 * Extends the list-preference row so that a click opens a ListDialog listing every entry in a
 * RecyclerView, with a check mark on the entry whose value equals value. Choosing an item sends
 * its entry value through notifyValueChanged and redraws the list. setValue keeps the right-hand
 * summary showing the label that matches the current value.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;

public class PrefListItemView extends PrefBaseListItemView implements View.OnClickListener {
    private ListDialog listDialog;
    private OptionAdapter adapter;
    /**
     * Shared by all instances; every option row uses this layout.
     */
    private static int itemLayoutRes = R.layout.recyclerview_list_item;

    public PrefListItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void showDialog() {
        // Built once. The title is read only now and set only when it is non-null.
        if (listDialog == null) {
            listDialog = new ListDialog(getContext());
            if (title != null) {
                listDialog.setTitle(title);
            }
            adapter = new OptionAdapter();
            listDialog.setAdapter(adapter);
        }
        listDialog.show();
    }


    /**
     * Example: entryValues {"0","1"} and entries {"Off","On"} with value "1" give "On". A non-text
     * value, no match or a missing array gives null, which hides the summary.
     */
    protected CharSequence entryForValue(Object value) {
        if (value instanceof CharSequence && entryValues != null) {
            for (int i = 0; i < entryValues.length; i++) {
                if (TextUtils.equals((CharSequence) value, entryValues[i])) {
                    if (entries != null) {
                        return entries[i];
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // During construction this runs before entries are read, so it yields null at that point.
        setRightSummary(entryForValue(value));
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        // Repeats the lookup now that PrefBaseListItemView has filled entries and entryValues; the
        // earlier lookup from loadValue ran without them.
        setRightSummary(entryForValue(value));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;
        ImageView checkView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            checkView = itemView.findViewById(R.id.iv_select);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    class OptionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, null, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return entries == null ? 0 : entries.length;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (entries != null) {
                holder.titleView.setText(entries[position]);
                // The checked row is the one whose entry value equals the current value.
                if (TextUtils.equals(entryValues[position], (CharSequence) value)) {
                    holder.titleView.setSelected(true);
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.titleView.setSelected(false);
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                // The last row hides its divider, so the list does not end with a line.
                if (position == entries.length - 1) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entryValues != null) {
                            // Sends the chosen value through the listener-and-save path, then
                            // rebinds every row so the check mark moves to the new choice.
                            notifyValueChanged(entryValues[position]);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    public PrefListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrefListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
