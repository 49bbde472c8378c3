package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in (MaterialScrollBar is served by no registry): implemented by a RecyclerView adapter
 * that gives a free text label for a row, shown by {@link CustomIndicator}.
 */
public interface ICustomAdapter {
    String getCustomStringForElement(int position);
}
