/*
 * Stand-in for Android-PickerView's OnOptionsSelectListener (not served by any registry): gets the
 * chosen index of each options wheel when the picker returns its data.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
