package com.turingtechnologies.materialscrollbar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (MaterialScrollBar is served by no registry): shows the upper-case index letter of the
 * row at the scroll position, from a {@link INameableAdapter}.
 */
public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
        super(context);
    }

    @Override
    String labelFor(RecyclerView.Adapter<?> adapter, int position) {
        if (!(adapter instanceof INameableAdapter)) {
            return null;
        }
        Character letter = ((INameableAdapter) adapter).getCharacterForElement(position);
        return letter == null ? null : String.valueOf(Character.toUpperCase(letter));
    }
}
