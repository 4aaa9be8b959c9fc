/*
 * Adapts an RxJava Consumer so that each emitted value goes to
 * AuditCarFragment.fillPhotoInfoResult. The constructor captures the fragment, two image views, a
 * text view and the photo info, and each callback hands all of them over together with the value.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import io.reactivex.rxjava3.functions.Consumer;

public final class AuditCarPhotoConsumer implements Consumer {
    public final AuditCarFragment fragment;
    public final ImageView imageView;
    public final VehicleListResponse.vehicleDetail.PicInfo picInfo;
    public final TextView textView;
    public final ImageView imageView2;

    public AuditCarPhotoConsumer(AuditCarFragment auditCarFragment, ImageView imageView, VehicleListResponse.vehicleDetail.PicInfo picInfo, TextView textView, ImageView imageView2) {
        this.fragment = auditCarFragment;
        this.imageView = imageView;
        this.picInfo = picInfo;
        this.textView = textView;
        this.imageView2 = imageView2;
    }

    /**
     * Passes the emitted object through unchanged as the last argument, and adds the captured
     * views and photo info in constructor order; any Throwable from fillPhotoInfoResult leaves
     * accept as its signature allows.
     */
    @Override
    public final void accept(Object obj) throws Throwable {
        this.fragment.fillPhotoInfoResult(this.imageView, this.picInfo, this.textView, this.imageView2, obj);
    }
}
