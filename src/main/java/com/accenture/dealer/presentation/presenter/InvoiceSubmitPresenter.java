/*
 * Builds and sends the save request for a vehicle-check record from an invoice photo. One
 * SaveVehicleSignalInfoRequest holds one VehicleCheckScanBean, linked in the constructor, and
 * three sources write into that bean: the detail query reply, the OCR scan reply and the view's
 * own setters. The last writer of a field wins. submit then copies the record fields from
 * infoBean, when it is set, and sends the whole request. The OCR date is also pushed into
 * dateSubject, and loading shown by getVinFromInvoice is closed in the scan observer.
 */
package com.accenture.dealer.presentation.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DealerDownloadPicUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.QueryVehicleSignalInfoUseCase;
import com.accenture.common.domain.interactor.SaveVehicleSignalInfoUseCase;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.InvoiceSubmitView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InvoiceSubmitPresenter extends Presenter {

    private static final String TAG = "InvoiceSubmitPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }
    private final InvoiceSubmitView invoiceSubmitView;
    /**
     * Created once per presenter and reused by every submit, so values from earlier scans or
     * queries stay until something overwrites them.
     */
    private final SaveVehicleSignalInfoRequest saveVehicleSignalInfoRequest = new SaveVehicleSignalInfoRequest();
    private final SaveVehicleSignalInfoRequest.VehicleCheckScanBean vehicleCheckScanBean = new SaveVehicleSignalInfoRequest.VehicleCheckScanBean();
    /**
     * Private with no getter. Until setDateSubject replaces it, scan dates are emitted on a
     * subject that nothing outside this class can subscribe to.
     */
    private PublishSubject<String> dateSubject = PublishSubject.create();
    private QueryNoSignalListResponse.VehicleCheckInfoBean infoBean;

    public InvoiceSubmitPresenter(InvoiceSubmitView invoiceSubmitView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.invoiceSubmitView = invoiceSubmitView;
        // Links the scan bean into the request once. Every later change to vehicleCheckScanBean is
        // then part of what submit sends, with no further copying.
        saveVehicleSignalInfoRequest.setVehicleCheckScanBean(vehicleCheckScanBean);
    }

    public void setDateSubject(PublishSubject<String> dateSubject) {
        this.dateSubject = dateSubject;
    }

    /**
     * Puts the photo path and the "token" value on the request itself instead of passing them
     * through Params. Loading is shown after execute and closed by ScanOcrObserver in onNext or
     * onError. If the view is null, no loading is shown.
     */
    public void getVinFromInvoice(String invoicePicPath) {
        LogUtils.d(TAG, "getVinFromInvoice() called with: invoicePicPath = [" + invoicePicPath + "]");
        ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(invoicePicPath);
        request.setToken((String) CacheUtils.getInstance().get("token"));
        ScanOcrUseCase souc = new ScanOcrUseCase();
        final ScanOcrObserver observer = new ScanOcrObserver();
        // The path is kept on the observer so that failed scans can hand it back to the view with
        // showErrorContent.
        observer.picPath = invoicePicPath;
        addDisposable(souc.execute(observer, request));
        if (null != invoiceSubmitView) {
            invoiceSubmitView.showLoading();
        }
    }

    public void setInfoBean(QueryNoSignalListResponse.VehicleCheckInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    /**
     * The view calls these setters to overwrite what a scan or query wrote. They only change the
     * shared bean and send nothing until submit.
     */
    public void setScanContentDate(String scanContentDate) {
        LogUtils.d(TAG, "setScanContentDate() called with: scanContentDate = [" + scanContentDate + "]");
        vehicleCheckScanBean.setScanContentDateStr(scanContentDate);
    }

    public void setScanContent(String scanContent) {
        LogUtils.d(TAG, "setScanContent() called with: scanContent = [" + scanContent + "]");
        vehicleCheckScanBean.setScanContent(scanContent);
    }

    /**
     * Same query as on the handle screen, but its observer also copies the stored scan fields into
     * the shared bean.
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
        DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(request, (String) CacheUtils.getInstance().get("token"));
        DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();
        DownloadPicObserver observer = new DownloadPicObserver();
        observer.imageView = imageView;
        ddpuc.execute(observer, params);
    }

    /**
     * 点击提交保存数据
     */
    public void submit() {
        // With a null infoBean, status, type, vin and infoId keep whatever the request held
        // before, by default nothing set.
        if (null != infoBean) {
            saveVehicleSignalInfoRequest.setInfoStatus(infoBean.getInfoStatus());
            saveVehicleSignalInfoRequest.setInfoType(infoBean.getInfoType());
            saveVehicleSignalInfoRequest.setVin(infoBean.getVin());
            saveVehicleSignalInfoRequest.setInfoId(infoBean.getInfoId());
        }
        String token = CacheUtils.getInstance().getToken();
        SaveVehicleSignalInfoUseCase.Params params = SaveVehicleSignalInfoUseCase.Params.forSave(saveVehicleSignalInfoRequest, token);
        addDisposable(new SaveVehicleSignalInfoUseCase().execute(new SaveVehicleSignalInfoObserver(), params));
        // The flag is set as soon as the save starts, before any reply comes back.
        Constants.needshowload = true;
    }

    /**
     * Inner, not static, so that it reads infoBean and writes the shared scan bean. Every onNext
     * path ends with closeLoading except the null-view return, and the null-infoBean return closes
     * it itself.
     */
    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {
        String picPath;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response + ", picPath=" + picPath);
            if (null == invoiceSubmitView) {
                return;
            }
            // The scan time is the device clock when the reply arrives. It is formatted once so
            // that the success path and the code-354 path store the same value.
            String scanTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            if (response.isOk()) {
                //获取提交服务器接口成功
                ScanOcrResponse.Body body = response.getBody();
                if (null != body) {
                    String vinInvoice = body.getVin();
                    // The date is emitted before the infoBean check, so the date page gets it even
                    // when no record is set.
                    dateSubject.onNext(body.getDate());//传给时间页面
                    if (null == infoBean) {
                        // The loading indicator is closed before this early return.
                        invoiceSubmitView.closeLoading();
                        return;
                    }
                    handleServerScanSuccess(scanTime, body, vinInvoice);
                }
            } else if (354 == response.getCode()) {
                handleServerScanError(response, scanTime);
            } else {
                invoiceSubmitView.showError(response.getMsg());
            }

            // 上传完毕关闭通用的LOADING
            invoiceSubmitView.closeLoading();
        }

        /**
         * A match needs a non-empty OCR VIN equal to the record's VIN. If both are "ABC", status
         * becomes 1 and content is "ABC". If the OCR VIN is "ABD" or empty, content becomes the
         * error string, status becomes 2 and picPath is passed so the photo can be shown.
         */
        private void handleServerScanSuccess(String scanTime, ScanOcrResponse.Body body, String vinInvoice) {
            LogUtils.d(TAG, "handleServerScanSuccess() called with: scanTime = [" + scanTime + "], body = [" + body + "], vinInvoice = [" + vinInvoice + "]");
            String vin = infoBean.getVin();
            if (!TextUtils.isEmpty(vinInvoice) && TextUtils.equals(vin, vinInvoice)) {
                //成功
                invoiceSubmitView.showErrorContent(vinInvoice, null, null);
                vehicleCheckScanBean.setScanStatus(1);
            } else {
                //识别错误
                vinInvoice = invoiceSubmitView.context().getString(R.string.invoice_submit_scan_error);
                invoiceSubmitView.showErrorContent(vinInvoice, picPath, null);
                vehicleCheckScanBean.setScanStatus(2);
            }
            // The record's VIN is stored even on a mismatch, so the bean always carries the
            // expected VIN and not the read one.
            vehicleCheckScanBean.setVin(infoBean.getVin());
            vehicleCheckScanBean.setScanPic(body.getPicId());
            vehicleCheckScanBean.setScanContent(vinInvoice);
            // Turns the OCR date from the yyyyMMdd pattern into yyyy-MM-dd, the form
            // setScanContentDate receives from the view.
            vehicleCheckScanBean.setScanContentDateStr(DateFormatUtils.transform(body.getDate(), "yyyyMMdd", "yyyy-MM-dd"));
            vehicleCheckScanBean.setScanTimeStr(scanTime);
            // Both scan paths set type 4.
            vehicleCheckScanBean.setType(4);
            // showSuccessContent runs after showErrorContent, and only when the view reports that
            // an earlier upload failed.
            if (invoiceSubmitView.isPreviousUploadFailed()) {
                invoiceSubmitView.showSuccessContent(picPath, body.getPicId());
            }
        }

        /**
         * This path may run with a null infoBean or response body. The fields they fill are then
         * left as they were.
         */
        private void handleServerScanError(ScanOcrResponse response, String scanTime) {
            LogUtils.d(TAG, "handleServerScanError() called with: response = [" + response + "], scanTime = [" + scanTime + "]");
            ScanOcrResponse.Body body = response.getBody();
            if (null != infoBean) {
                vehicleCheckScanBean.setVin(infoBean.getVin());
            }
            if (null != body) {
                vehicleCheckScanBean.setScanPic(body.getPicId());
            }
            // Unlike the success path, this one never compares VINs. The error string always
            // replaces the content and status is always 2.
            String string = invoiceSubmitView.context().getString(R.string.invoice_submit_scan_error);
            vehicleCheckScanBean.setScanContent(string);
            vehicleCheckScanBean.setScanStatus(2);
            vehicleCheckScanBean.setScanTimeStr(scanTime);
            vehicleCheckScanBean.setType(4);
            invoiceSubmitView.showErrorContent(string, picPath, null);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            // The loading started in getVinFromInvoice is closed after the failure is logged.
            invoiceSubmitView.closeLoading();
        }
    }

    /**
     * Only an OK reply passes its code to onSubmit and sets dealDownAppinfo. Any other reply only
     * shows the message.
     */
    final class SaveVehicleSignalInfoObserver extends DefaultObserver<SaveVehicleSignalInfoResponse> {

        @Override
        public void onNext(SaveVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "SaveVehicleSignalInfoObserver onNext() called with: response = [" + response + "]");
            if (null == invoiceSubmitView) {
                return;
            }
            if (response.isOk()) {
                invoiceSubmitView.onSubmit(response.getCode());
                Constants.dealDownAppinfo = true;
            } else {
                invoiceSubmitView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "SaveVehicleSignalInfoObserver onError() called with: exception = [" + exception + "]");
        }
    }

    /**
     * Inner, not static, because it writes into the presenter's scan bean, and the qualified names
     * below tell that bean apart from the local one of the same name.
     */
    final class QueryVehicleSignalInfoObserve extends DefaultObserver<QueryVehicleSignalInfoResponse> {

        @Override
        public void onNext(QueryVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onNext() called with: response = [" + response + "]");
            if (null == invoiceSubmitView) {
                return;
            }
            if (response.isOk()) {
                QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery body = response.getBody();
                if (null != body) {
                    QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean vehicleCheckScanBean =
                            body.getVehicleCheckScanBean();
                    if (null != vehicleCheckScanBean) {
                        // All eight scan fields are copied, including scanFence, which no other
                        // path here sets. A later submit with no new scan resends what the server
                        // returned. The server's scanContentDate and scanTime go into the ...Str
                        // setters.
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setVin(vehicleCheckScanBean.getVin());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanPic(vehicleCheckScanBean.getScanPic());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanContent(vehicleCheckScanBean.getScanContent());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanContentDateStr(vehicleCheckScanBean.getScanContentDate());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanTimeStr(vehicleCheckScanBean.getScanTime());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setType(vehicleCheckScanBean.getType());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanFence(vehicleCheckScanBean.getScanFence());
                        InvoiceSubmitPresenter.this.vehicleCheckScanBean.setScanStatus(vehicleCheckScanBean.getScanStatus());
                    }
                }

                // Called on every OK reply, even when the body is null.
                invoiceSubmitView.renderDetail(body);
            } else {
                // A non-OK reply shows the server's message instead of sending the query again.
                invoiceSubmitView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onError: exception=" + exception);
        }
    }

    /**
     * Same scaling and tagging as on the handle screen: the bitmap is tagged at once and scaled to
     * the view's size inside the posted runnable.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {
        ImageView imageView;

        @Override
        public void onNext(final Bitmap response) {
            if (null != imageView) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(BitmapUtils.zoomImg2(response, imageView.getWidth(), imageView.getHeight()));
                    }
                });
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
