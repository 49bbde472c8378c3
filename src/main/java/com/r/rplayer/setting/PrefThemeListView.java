/*
 * Theme picker row that shows the current theme's display name as its summary next to a color
 * swatch, and opens a ListDialog listing every theme entry in its own color. It works from the
 * entries, entryValues, value and title fields inherited from PrefBaseListItemView. Its color
 * array is loaded in initAttributes, with the first slot replaced by a system color that depends
 * on night mode. Picking a row calls notifyValueChanged with that entry value and redraws the
 * list, while setValue refreshes the summary and swatch. Colors are matched to entries by index,
 * so the color array must be at least as long as entries.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;

public class PrefThemeListView extends PrefBaseListItemView implements View.OnClickListener {
    private int [] colors;
    /**
     * Swatch color for the system theme. initAttributes replaces it with black in night mode and
     * this light color otherwise.
     */
    private int systemColor = 0xffe6e4e4;
    private ImageView colorIcon;

    private static int themeItemLayoutId = R.layout.recyclerview_item_theme;
    private ListDialog dialog;
    private ThemeAdapter adapter;


    public PrefThemeListView(Context context) {
        this(context, null);
    }

    public PrefThemeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrefThemeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getWidgetLayoutResId() {
        return R.layout.pref_theme_widget_layout;
    }

    /**
     * Returns the position of value in entryValues, or 0 when value is not a String, entryValues
     * is null or nothing matches, so an unknown value shows the first color.
     */
    private int indexOfValue(Object value){
        int index = 0;
        if (value instanceof String){
            if (entryValues != null){
                for (int i = 0; i < entryValues.length; i ++){
                    if (TextUtils.equals(entryValues[i], (String)value)){
                        return i;
                    }
                }
            }
        }
        return index;
    }

    private void updateColorIcon(){
        int index = indexOfValue(value);

        // colorIcon stays null until initAttributes finds it in the widget frame.
        if (colorIcon != null && index >= 0 && index < colors.length){
            String theme = AppPrefs.getThemeName(getContext());

            // The stored theme name, not value, decides the system case: a stored "system" always
            // shows systemColor, whatever the index.
            if (TextUtils.equals(theme, "system")){
                colorIcon.setImageDrawable(new ColorDrawable(systemColor));
            }else {
                colorIcon.setImageDrawable(new ColorDrawable(colors[index]));
            }

        }
    }

    @Override
    protected void showDialog() {
        // The dialog and adapter are built once and reused. The title is copied only on that first
        // build, so later title changes do not reach the dialog.
        if (dialog == null){
            dialog = new ListDialog(getContext());

            if (title != null){
                dialog.setTitle(title);
            }
            adapter = new ThemeAdapter();
            dialog.setAdapter(adapter);
        }
        dialog.show();
    }

    /**
     * Returns the display entry paired with value by index, or null when there is no match, value
     * is not a CharSequence, or entries is null.
     */
    protected CharSequence entryForValue(Object value) {
        if (value instanceof CharSequence && entryValues != null){
            for (int i = 0; i < entryValues.length; i ++){
                if (TextUtils.equals((CharSequence) value, entryValues[i] )){
                    if (entries != null){
                        return entries[i];
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setValue(Object value) {
        // The parent stores the value first because updateColorIcon reads the value field rather
        // than the argument.
        super.setValue(value);
        setSummary(entryForValue(value));
        updateColorIcon();
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        colors = getContext().getResources().getIntArray(R.array.pref_theme_colors);

        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_YES selects black for the system
        // entry; any other result selects the light color.
        int nightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            systemColor = Color.BLACK;
        }else {
            systemColor = 0xffe6e4e4;
        }

        // Slot 0 pairs with the first entry, so that entry's list row and swatch follow day or
        // night mode.
        colors[0] = systemColor;

        if (widgetFrame != null){
            colorIcon = findViewById(R.id.theme_color_icon);
            updateColorIcon();
        }

        setSummary(entryForValue(value));
    }

    /**
     * Lists every entry, coloring each row's text, swatch and marker with colors at the same
     * index.
     */
    class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder>{
        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(themeItemLayoutId, null, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return entries != null ? entries.length : 0;
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            if (entries != null){
                holder.titleView.setText(entries[position]);
                holder.titleView.setTextColor(colors[position]);
                holder.colorIcon.setImageDrawable(new ColorDrawable(colors[position]));
                holder.useView.setTextColor(colors[position]);
                holder.titleView.setTextColor(colors[position]);
                // The use marker appears only on the row whose entry value equals the current
                // value.
                if (TextUtils.equals(entryValues[position], (CharSequence) value)){
                    holder.useView.setVisibility(View.VISIBLE);
                }else {
                    holder.useView.setVisibility(View.GONE);
                }

                // The last row hides its divider but keeps its space, since INVISIBLE keeps space
                // while GONE would remove it.
                if (position == entries.length - 1){
                    holder.divider.setVisibility(View.INVISIBLE);
                }else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entryValues != null){
                            // notifyDataSetChanged rebinds every row against value, so the use
                            // marker moves once the change has updated value.
                            notifyValueChanged(entryValues[position]);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the row's title, use marker, swatch and divider views, found once when the row is
     * created.
     */
    static class ThemeViewHolder extends RecyclerView.ViewHolder{
        TextView titleView, useView;
        ImageView colorIcon;
        View divider;
        public ThemeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            useView = itemView.findViewById(R.id.use);
            colorIcon = itemView.findViewById(R.id.theme_color_icon);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
