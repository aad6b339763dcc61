// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven here): only the members this app calls.
package com.bigkoo.pickerview.adapter;

/** The whole numbers from minValue to maxValue, both included; index 0 is minValue. */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return index >= 0 && index < getItemsCount() ? minValue + index : 0;
    }
}
