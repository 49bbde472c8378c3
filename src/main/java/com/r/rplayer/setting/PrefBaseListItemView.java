/*
 * Base for preference rows that offer a list of choices. It reads the entries and entryValues
 * arrays from XML and makes a click on the row call showDialog, which does nothing here and is
 * meant for subclasses to override. Its default value is read from XML as a string.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.r.rplayer.R;

/**
 * 包含列表对话框的Item
 */
public class PrefBaseListItemView extends PrefItemView implements View.OnClickListener {
    /**
     * Display labels and their stored values, matched by index; either is null when its attribute
     * is absent.
     */
    protected CharSequence[] entries, entryValues;

    public PrefBaseListItemView(Context context) {
        this(context, null);
    }

    @Override
    protected Object readAttributeValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public PrefBaseListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrefBaseListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    /**
     * Empty here, so a click on a plain instance of this class has no visible effect.
     */
    protected void showDialog() {}

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // super.initAttributes has already loaded the value before these arrays are read, so
        // anything a subclass derives from them must be refreshed afterwards, as PrefListItemView
        // does.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefBaseListItemView);
        entries = a.getTextArray(R.styleable.PrefBaseListItemView_android_entries);
        entryValues = a.getTextArray(R.styleable.PrefBaseListItemView_android_entryValues);
        a.recycle();

        // The row acts as its own click listener.
        this.setOnClickListener(this);
    }
}
