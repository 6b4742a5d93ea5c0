/*
 * Stand-in for CardSwipeLayout (me.yuqirong.cardswipelayout): the library is not in the served
 * build; this is a small card stack on androidx RecyclerView and ItemTouchHelper.
 */
package me.yuqirong.cardswipelayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears the top card being dragged and swiped away. Directions are
 * {@link androidx.recyclerview.widget.ItemTouchHelper#LEFT} or
 * {@link androidx.recyclerview.widget.ItemTouchHelper#RIGHT} (0 while not moved sideways).
 */
public interface OnSwipeListener<T> {

    /** The card is being dragged; {@code ratio} runs from -1 (left) to 1 (right). */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /** The card was swiped away and {@code removed} taken out of the list. */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T removed, int direction);

    /** The last card was swiped away. */
    void onSwipedClear();
}
