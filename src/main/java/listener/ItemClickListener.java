/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package listener;

import android.view.View;

/** Receives a click on a list item or one of its child views, with the item and its position. */
public interface ItemClickListener<T> {

    void onItemClick(T item, View view, int position);
}
