package com.accenture.main.presentation.view.ui.amap;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that the vehicle search map is shown in (R.id.wv_map in activity_vehicle_search).
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation of R.id.wv_map uses this constructor, with the XML attributes.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
