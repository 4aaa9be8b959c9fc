/*
 * Loads the detail of one vehicle signal record and downloads pictures into image views.
 * setInfoBean must be called before getDetailInfo, which otherwise returns without sending a
 * request. The detail reaches the view through QueryVehicleSignalInfoObserve as either
 * renderDetail or showError. The two downloadPic overloads select a picture either by picture id
 * or by report id plus picture type. Each passes its target ImageView to its own
 * DownloadPicObserver, so several downloads can fill different views at the same time.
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
import com.accenture.dealer.presentation.view.LongTimeHandleView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.Disposable;

public class LongTimeHandlePresenter extends Presenter{

    private static final String TAG = "LongTimeHandlePresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final LongTimeHandleView longTimeHandleView;

    /**
     * Source of the infoId sent by getDetailInfo; stays null until setInfoBean is called.
     */
    private QueryNoSignalListResponse.VehicleCheckInfoBean infoBean;

    public LongTimeHandlePresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider, LongTimeHandleView longTimeHandleView) {
        super(lifecycleProvider);
        this.longTimeHandleView = longTimeHandleView;

    }
    public void setInfoBean(QueryNoSignalListResponse.VehicleCheckInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    public void getDetailInfo() {
        LogUtils.d(TAG, "getDetailInfo: infoBean=" + infoBean);
        if (infoBean == null) {
            return;
        }
        QueryVehicleSignalInfoRequest request = new QueryVehicleSignalInfoRequest();
        request.setInfoId(infoBean.getInfoId());
        QueryVehicleSignalInfoUseCase.Params params = QueryVehicleSignalInfoUseCase.Params.forQuery(request, CacheUtils.getInstance().getToken());

        QueryVehicleSignalInfoObserve observer = new QueryVehicleSignalInfoObserve();
        Disposable disposable = new QueryVehicleSignalInfoUseCase().execute(observer,params);
        // Registers the subscription with the base Presenter through addDisposable, which the
        // download calls below do not do.
        addDisposable(disposable);
    }


    /**
     * Selects the picture by its id only; the report id and picture type fields of the request
     * stay unset.
     */
    public void downloadPic(String picId,ImageView imageView) {
        DealDownloadPicRequest request = new DealDownloadPicRequest();
        request.setPicId(picId);

        DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(request, (String) CacheUtils.getInstance().get("token"));

        DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();

        DownloadPicObserver downloadPicObserver = new DownloadPicObserver();
        downloadPicObserver.imageView = imageView;
        ddpuc.execute(downloadPicObserver, params);

    }


    /**
     * Selects the picture by report id and picture type; the picId field stays unset.
     */
    public void downloadPic( int pictype, String infoid, ImageView imageView) {
        DealDownloadPicRequest request = new DealDownloadPicRequest();
        request.setReport_id(infoid);
        request.setPic_type(pictype);

        DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(request, (String) CacheUtils.getInstance().get("token"));

        DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();

        DownloadPicObserver downloadPicObserver = new DownloadPicObserver();
        downloadPicObserver.imageView = imageView;
        ddpuc.execute(downloadPicObserver, params);

    }

    /**
     * Static nested class, so it holds no reference to the presenter; the caller must assign
     * imageView before execute delivers a bitmap.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {

        ImageView imageView;

        @Override
        public void onNext(Bitmap response) {
            // With no target view the bitmap is dropped.
            if (imageView != null) {
                // scale the bitmap to the view size once it has been laid out
                imageView.post(() ->
                    imageView.setImageBitmap(BitmapUtils.zoomImg2(
                            response, imageView.getWidth(), imageView.getHeight())));
                // The tag holds the unscaled bitmap and is set right away, while the scaled image
                // is applied later when the posted runnable runs.
                imageView.setTag(response);
            }
        }

        /**
         * After the default handling it only logs, and the image view keeps whatever it showed
         * before.
         */
        @Override
        public void onError(Throwable exception) {

            super.onError(exception);

            LogUtils.d(TAG, "DownloadPicObserver onError: exception=" + exception);
        }
    }

    /**
     * 详情观察者
     */
    final class QueryVehicleSignalInfoObserve extends DefaultObserver<QueryVehicleSignalInfoResponse> {

        /**
         * A success body goes to renderDetail; otherwise the server's message is shown.
         */
        @Override

        public void onNext(QueryVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onNext() called with: response = [" + response + "]");
            // The view is final and set in the constructor, so this only guards against a null
            // passed in there.
            if (longTimeHandleView == null) {
                return;
            }
            if (response.isOk()) {
                longTimeHandleView.renderDetail(response.getBody());
            } else {
                longTimeHandleView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Defers to DefaultObserver's handling and then logs; the view is not called here.
            super.onError(exception);
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onError: exception=" + exception);

        }
    }
}
