/*
 * Draws one settings row as a ConstraintLayout and binds it to a stored preference. The
 * constructor calls initAttributes, which inflates the row layout and finds the standard child
 * views. It then reads the XML attributes, inflates an optional widget, applies background and
 * padding, pushes the texts into the views and finally loads the stored value. Subclasses
 * customise the row through getLayoutResId, getWidgetLayoutResId, readAttributeValue and setValue.
 * Changes go through notifyValueChanged, where an OnChangeListener can stop the value from being
 * persisted.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.r.rplayer.R;

public class PrefItemView extends ConstraintLayout {

    /**
     * Preference key; while it is null nothing is loaded or saved.
     */
    protected String key;
    protected String title;
    protected CharSequence summary;
    protected int layoutResId;
    protected TextView titleView, summaryView, rightSummaryView;
    protected View dividerView;
    protected FrameLayout widgetFrame;
    protected ImageView iconView;
    protected Context context;
    protected Drawable iconDrawable;
    protected boolean showDivider;
    /**
     * Passed to PreferenceHelper.getValue along with key; it stays null unless a subclass's
     * readAttributeValue returns something.
     */
    protected Object defaultValue;
    protected Object value;
    protected OnChangeListener changeListener;
    protected CharSequence rightSummary;
    /**
     * Zero means no widget, and then the widget frame is hidden.
     */
    protected int widgetLayoutResId = 0;

    public PrefItemView(Context context) {
        this(context, null);
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hook for subclasses to read android:defaultValue in their own type; the base row has no
     * default.
     */
    protected Object readAttributeValue(TypedArray a, int index) {
        return null;
    }

    /**
     * initAttributes runs from inside this constructor, so subclass overrides run before the
     * subclass's own constructor body and field initializers.
     */
    public PrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    private void applyBackgroundAttrs(AttributeSet attrs) {
        // Order matters: index 0 is the background, 1 the top padding and 2 the bottom padding, as
        // read from the TypedArray below.
        final int[] attrIds =
                new int[]{android.R.attr.background, android.R.attr.paddingTop, android.R.attr.paddingBottom, android.R.attr.minHeight};
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, attrIds);
            // Dimensions are truncated to whole pixels, and a missing padding attribute gives 0,
            // replacing any earlier top or bottom padding.
            float padding = a.getDimension(1, 0);
            int paddingTop = (int) padding;
            padding = a.getDimension(2, 0);
            int paddingBottom = (int) padding;
            this.setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);

            int drawableResId = a.getResourceId(0, 0);
            if (drawableResId == 0) {
                // No background given: fall back to the theme's selectable item background
                TypedValue outValue = new TypedValue();
                if (getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true)
                        && outValue.type == TypedValue.TYPE_STRING) {
                    drawableResId = outValue.resourceId;
                    setBackground(getContext().getDrawable(drawableResId));
                }
            } else {
                setBackground(getContext().getDrawable(drawableResId));
            }

            a.recycle();
        }
    }


    protected void initAttributes(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PrefItemView);
            // An android:layout attribute overrides the default layout from getLayoutResId.
            layoutResId = a.getResourceId(R.styleable.PrefItemView_android_layout, getLayoutResId());
            a.recycle();
        }
        // Attached to this view, so the findViewById calls below search the inflated children.
        View layout = inflater.inflate(layoutResId, this, true);
        ViewGroup frame = layout.findViewById(android.R.id.widget_frame);

        iconView = findViewById(android.R.id.icon);
        titleView = findViewById(android.R.id.title);
        summaryView = findViewById(android.R.id.summary);
        rightSummaryView = findViewById(R.id.right_summary);
        dividerView = findViewById(R.id.divider);
        widgetFrame = (FrameLayout) frame;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PrefItemView);
            if (a.hasValue(R.styleable.PrefItemView_android_icon)) {
                iconDrawable = a.getDrawable(R.styleable.PrefItemView_android_icon);
            }
            if (a.hasValue(R.styleable.PrefItemView_android_title)) {
                title = a.getString(R.styleable.PrefItemView_android_title);
            }
            if (a.hasValue(R.styleable.PrefItemView_android_summary)) {
                summary = a.getString(R.styleable.PrefItemView_android_summary);
            }
            // Delegated, so each subclass parses the default in its own type.
            defaultValue = readAttributeValue(a, R.styleable.PrefItemView_android_defaultValue);
            if (a.hasValue(R.styleable.PrefItemView_android_defaultValue)) {
                summary = a.getString(R.styleable.PrefItemView_android_summary);
            }
            if (a.hasValue(R.styleable.PrefItemView_rightSummary)) {
                rightSummary = a.getString(R.styleable.PrefItemView_rightSummary);
            }
            showDivider = a.getBoolean(R.styleable.PrefItemView_showDivider, false);
            if (a.hasValue(R.styleable.PrefItemView_prefIconTint)) {
                iconView.setImageTintList(a.getColorStateList(R.styleable.PrefItemView_prefIconTint));
            }
            int textAppearance = a.getResourceId(R.styleable.PrefItemView_prefTitleAppearance, 0);
            if (textAppearance != 0) {
                titleView.setTextAppearance(context, textAppearance);
            }
            // An android:widgetLayout attribute overrides getWidgetLayoutResId; with no attrs the
            // field keeps its initial 0.
            widgetLayoutResId = a.getResourceId(R.styleable.PrefItemView_android_widgetLayout, getWidgetLayoutResId());
            key = a.getString(R.styleable.PrefItemView_android_key);
            a.recycle();
        }

        // The widget frame is optional in the row layout; when it exists but no widget layout is
        // set, it is hidden.
        if (frame != null) {
            if (widgetLayoutResId != 0) {
                inflater.inflate(widgetLayoutResId, frame);
            } else {
                frame.setVisibility(GONE);
            }
        }

        // Runs after inflation, so the background and padding apply to this container.
        applyBackgroundAttrs(attrs);

        setTitle(title);
        setSummary(summary);
        setRightSummary(rightSummary);
        setIcon(iconDrawable);
        if (dividerView != null) {
            dividerView.setVisibility(showDivider ? VISIBLE : GONE);
        }
        // Last step, so setValue overrides can already update the views found above.
        loadValue();
    }

    protected int getLayoutResId() {
        return R.layout.pref_item_view;
    }

    protected int getWidgetLayoutResId() { return 0; }

    protected void loadValue() {
        if (key != null) {
            // Reads the value stored under key, with defaultValue passed as the fallback, and
            // hands it to setValue.
            this.setValue(PreferenceHelper.getValue(context, key, defaultValue));
        }
    }

    /**
     * With a listener, the value is saved only when onValueChange returns true; without one it is
     * saved whenever key is set. setValue runs in every case, so a vetoed value is still held in
     * memory.
     */
    public void notifyValueChanged(Object newValue) {
        Log.d("test", "onChange: " + newValue);
        if (changeListener != null) {
            if (changeListener.onValueChange(key, newValue)) {
                if (key != null) {
                    PreferenceHelper.putValue(context, key, newValue);
                }
            }
        } else {
            if (key != null) {
                PreferenceHelper.putValue(context, key, newValue);
            }
        }
        setValue(newValue);
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Object getValue() {
        return value;
    }


    public FrameLayout getWidgetFrame() {
        return widgetFrame;
    }

    /**
     * A null drawable hides the icon view instead of leaving an empty slot.
     */
    public void setIcon(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        if (iconView != null) {
            if (iconDrawable != null) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageDrawable(this.iconDrawable);
            } else {
                iconView.setVisibility(GONE);
            }
        }
    }

    /**
     * Changing the key immediately reloads the value stored under the new key.
     */
    public void setKey(String key) {
        this.key = key;
        loadValue();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Null or empty text hides the view, so the row never shows a blank right-hand label.
     */
    public void setRightSummary(CharSequence rightSummary) {
        this.rightSummary = rightSummary;
        if (rightSummaryView != null) {
            rightSummaryView.setText(rightSummary);
            if (!TextUtils.isEmpty(rightSummary)) {
                rightSummaryView.setVisibility(VISIBLE);
            } else {
                rightSummaryView.setVisibility(GONE);
            }
        }
    }

    /**
     * Null or empty text hides the summary view.
     */
    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
            if (TextUtils.isEmpty(summary)) {
                summaryView.setVisibility(GONE);
            } else {
                summaryView.setVisibility(VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Only stores the value; subclasses override this to update their display as well.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Return true to let the new value be saved, or false to keep it out of storage.
     */
    public interface OnChangeListener {
        boolean onValueChange(String key, Object newValue);
    }
}
