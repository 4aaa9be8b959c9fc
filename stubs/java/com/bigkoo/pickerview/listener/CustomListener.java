/*
 * Stand-in for Android-PickerView's CustomListener (not served by any registry): receives the
 * inflated custom picker layout so the app can bind its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
