/*
 * Stand-in for the ItemTouchHelper that callers import from BaseRecyclerViewAdapterHelper's base
 * package: the support library's ItemTouchHelper under that name.
 */
package com.chad.library.adapter.base;

public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
