/*
 * Stand-in for Android-PickerView's OptionsPickerView (not served by any registry): one level of
 * options on the wheel with the library's id options1 (an android.widget.NumberPicker in the
 * app's layout; options2 and options3 stay hidden). returnData() hands the chosen index on.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker options1;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener listener, boolean isDialog, boolean outSideCancelable) {
        super(context, layoutRes, customListener, isDialog, outSideCancelable);
        this.listener = listener;
        options1 = contentView.findViewById(R.id.options1);
        options1.setWrapSelectorWheel(false);
        contentView.findViewById(R.id.options2).setVisibility(View.GONE);
        contentView.findViewById(R.id.options3).setVisibility(View.GONE);
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        options1.setDisplayedValues(null);
        options1.setMinValue(0);
        options1.setMaxValue(Math.max(labels.length - 1, 0));
        options1.setDisplayedValues(labels.length > 0 ? labels : null);
        options1.setValue(0);
    }

    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(options1.getValue(), 0, 0, contentView);
        }
    }
}
