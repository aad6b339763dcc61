// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven here): only the members this app calls.
package com.bigkoo.pickerview.adapter;

/** Items shown by a WheelView. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
