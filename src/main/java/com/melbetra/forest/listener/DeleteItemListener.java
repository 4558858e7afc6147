/*
 * Callback that passes on the position of an item to be deleted.
 */
package com.melbetra.forest.listener;

public interface DeleteItemListener {

    void onDeleteItem(int position);

}
