// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven here): only the members this app calls.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
