/*
 * Loads the detail of one vehicle-check record and downloads pictures into image views for the
 * invoice handling screen. setInfoBean must run before getDetailInfo; until then the query is
 * skipped. The query reply goes through QueryVehicleSignalInfoObserve to the view, either as the
 * detail body or as the server message. Downloaded bitmaps go through DownloadPicObserver, which
 * scales each one to its target ImageView.
 */
package com.accenture.dealer.presentation.presenter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.interactor.DealerDownloadPicUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.QueryVehicleSignalInfoUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.InvoiceHandleView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class InvoiceHandlePresenter extends Presenter {

    private static final String TAG = "InvoiceHandlePresenter";

    static {
        // Runs once, when the class is first loaded, and turns on LogUtils debug output for this
        // TAG.
        LogUtils.setDebug(TAG, true);
    }
    private final InvoiceHandleView invoiceHandleView;
    /**
     * Record picked by the caller. It stays null until setInfoBean runs, and getDetailInfo returns
     * early while it is null.
     */
    private QueryNoSignalListResponse.VehicleCheckInfoBean infoBean;

    public InvoiceHandlePresenter(LifecycleProvider<Lifecycle.Event> provider, InvoiceHandleView invoiceHandleView) {
        super(provider);
        this.invoiceHandleView = invoiceHandleView;
    }

    public void setInfoBean(QueryNoSignalListResponse.VehicleCheckInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    /**
     * Sends only the record's infoId, with the token from getToken(). The returned disposable is
     * handed to the base Presenter through addDisposable.
     */
    public void getDetailInfo() {
        LogUtils.d(TAG, "getDetailInfo: infoBean=" + infoBean);
        if (null == infoBean) {
            return;
        }
        QueryVehicleSignalInfoRequest request = new QueryVehicleSignalInfoRequest();
        request.setInfoId(infoBean.getInfoId());
        QueryVehicleSignalInfoUseCase.Params params = QueryVehicleSignalInfoUseCase.Params.forQuery(request, CacheUtils.getInstance().getToken());
        QueryVehicleSignalInfoObserve observe = new QueryVehicleSignalInfoObserve();
        addDisposable(new QueryVehicleSignalInfoUseCase().execute(observe, params));
    }

    public void downloadPic(String picId, ImageView imageView) {
        DealDownloadPicRequest request = new DealDownloadPicRequest();
        request.setPicId(picId);
        // The token here is read under the "token" key and cast to String, not taken from
        // getToken() as in getDetailInfo.
        DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(request, (String) CacheUtils.getInstance().get("token"));
        DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();
        DownloadPicObserver observer = new DownloadPicObserver();
        observer.imageView = imageView;
        ddpuc.execute(observer, params);
    }

    /**
     * Inner, not static, so that it can reach invoiceHandleView. An OK reply renders its body and
     * any other reply shows the server message.
     */
    final class QueryVehicleSignalInfoObserve extends DefaultObserver<QueryVehicleSignalInfoResponse> {

        @Override
        public void onNext(QueryVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onNext() called with: response = [" + response + "]");
            if (null == invoiceHandleView) {
                return;
            }
            if (response.isOk()) {
                invoiceHandleView.renderDetail(response.getBody());
            } else {
                invoiceHandleView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onError: exception=" + exception);
        }
    }

    /**
     * Static nested class with no link to the presenter. The target view is set through the
     * imageView field before execute is called.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {
        ImageView imageView;

        @Override
        public void onNext(final Bitmap response) {
            if (null != imageView) {
                // Scaling is posted to the view's queue, so width and height are read when the
                // runnable runs, not when the bitmap arrives.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(BitmapUtils.zoomImg2(response, imageView.getWidth(), imageView.getHeight()));
                    }
                });
                // The tag gets the unscaled bitmap right away, before the posted runnable shows
                // the scaled copy.
                imageView.setTag(response);
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "DownloadPicObserver onError: exception=" + exception);
        }
    }
}
