package com.accenture.main.presentation.view.ui.amap;

/**
 * Hands the map's web view to com.amap.api.maps.AMapWrapper.
 */
public class MAWebViewWrapper {

    /**
     * Set once in the constructor. getWebView always returns this same view.
     */
    private final MyWebView webView;

    public MAWebViewWrapper(MyWebView webView) {
        this.webView = webView;
    }

    public MyWebView getWebView() {
        return webView;
    }
}
