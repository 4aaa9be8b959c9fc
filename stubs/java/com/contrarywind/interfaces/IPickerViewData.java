/*
 * Stand-in for Android-PickerView's com.contrarywind.interfaces.IPickerViewData (not served by any
 * registry): an item that gives the text its picker wheel shows.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
