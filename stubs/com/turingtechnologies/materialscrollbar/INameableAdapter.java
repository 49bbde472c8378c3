package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in (MaterialScrollBar is served by no registry): implemented by a RecyclerView adapter
 * that gives the index letter of a row, shown by {@link AlphabetIndicator}.
 */
public interface INameableAdapter {
    Character getCharacterForElement(int position);
}
