package com.turingtechnologies.materialscrollbar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (MaterialScrollBar is served by no registry): shows the text label of the row at the
 * scroll position, from a {@link ICustomAdapter}.
 */
public class CustomIndicator extends Indicator {

    public CustomIndicator(Context context) {
        super(context);
    }

    @Override
    String labelFor(RecyclerView.Adapter<?> adapter, int position) {
        return adapter instanceof ICustomAdapter ? ((ICustomAdapter) adapter).getCustomStringForElement(position) : null;
    }
}
