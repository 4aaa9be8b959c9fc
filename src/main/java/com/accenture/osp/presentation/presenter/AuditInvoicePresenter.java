/*
 * Drives the invoice step of an audit: it reads a VIN from an invoice photo by OCR and checks it
 * against the cached VIN. It records the outcome as scan info type 4 in the shared save request
 * and uploads the photo as picture type 1004. getVinFromInvoice starts the OCR call and shows
 * loading. ScanOcrObserver then renders the result, calls setInvoiceContent on a match, calls
 * uploadInvoicePic on both a match and a mismatch, and closes loading. setAuditPresenter must run
 * before setInvoiceContent, since it supplies auditPresenter and the save request; photo deletions
 * are only queued by deletePhoto and applied to the local picture store by saveVehicleDetail0.
 */
package com.accenture.osp.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.view.AuditInvoiceView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class AuditInvoicePresenter extends AuditBasePresenter {

    private static final String TAG = "AuditInvoicePresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Picture types removed through deletePhoto; their local records are deleted only when
     * saveVehicleDetail0 runs, and a type deleted twice appears twice.
     */
    public List<Integer> willdeletePic = new ArrayList<>();
    /**
     * Scan result fields last set by setInvoiceContent; scanStatus is 1 when the OCR VIN matched
     * the cached VIN.
     */
    protected int scanStatus;
    protected String scanContentDate;
    private AuditInvoiceView auditInvoiceView;

    public AuditInvoicePresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }


    /**
     * Applies every queued deletion to the local picture table, keyed by the vehicle VIN, the
     * cached report id and the picture type, then empties the queue so a second call deletes
     * nothing.
     */
    public void saveVehicleDetail0() {
        for (int i = 0; i < willdeletePic.size(); i++) {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();
    }

    @Override
    public boolean deletePhoto(int picType) {
        // The base class decides whether a picture existed; only then is its type queued, so the
        // local record survives until saveVehicleDetail0.
        boolean isDeleted = super.deletePhoto(picType);
        if (isDeleted)
            willdeletePic.add(picType);
        return isDeleted;
    }

    /**
     * Removes the local record at once and always returns true; vehicleDetail must already be set.
     */
    public boolean RellydeletePhoto(int picType) {
        LogUtils.d(TAG, "deletePhoto: picType=" + picType);
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), picType);
        return true;
    }

    @Override
    public void uploadPic(String imagePath, int picType, String uploadTime) {

    }

    /**
     * Builds an upload request from the arguments plus the cached report id, VIN and token and
     * hands it to UploadPicUseCase; the result only reaches UploadPicObserver's log.
     */
    public void uploadInvoicePic(String imagePath, int picType, String scanContent, int scanStatus, String scanContentDate, String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "]");

        final UploadPicRequest request = new UploadPicRequest();
        request.setPath(imagePath);
        request.setPic_type(picType);
        request.setReportid((String) CacheUtils.getInstance().get("reportId "));
        request.setCreate_time(uploadTime);
        request.setScanContent(scanContent);
        request.setScanStatus(scanStatus);
        request.setScanContentDate(scanContentDate);
        request.setVin((String) CacheUtils.getInstance().get("vin"));

        // scan pictures use types offset by 1000
        int fencePicType = 1000 <= picType ? picType - 1000 : picType;
        if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
            // Example: picType 1004 gives fencePicType 4, and the fence for 4 is stored; types
            // below 1000 pass unchanged.
            request.setPic_fence(Constants.getPicFence(fencePicType));
        } else {
            // Offline, no lookup is made and the fence is "?".
            request.setPic_fence("?");
        }

        final UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(request, (String) CacheUtils.getInstance().get("token"));
        // The observer keeps the type, time and content only for logging its response.
        final UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = uploadTime;
        uploadPicObserver.scanContent = scanContent;
        new UploadPicUseCase().execute(uploadPicObserver, params);
    }

    public void setAuditInvoiceView(AuditInvoiceView auditInvoiceView) {
        this.auditInvoiceView = auditInvoiceView;
        setAuditBaseView(auditInvoiceView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public void setVehicleDetail(GetVehicleDetailResponse response) {
        // Wraps an already fetched response so it reaches VehicleDetailObserver through the
        // provider's lifecycle binding, like a fresh result.
        final Observable<GetVehicleDetailResponse> getVehicleDetailObservable = Observable.just(response);
        final Observable<GetVehicleDetailResponse> transformedObservable = getVehicleDetailObservable.compose(provider.bindToLifecycle());
        final VehicleDetailObserver vehicleDetailObserver = new VehicleDetailObserver();
        transformedObservable.subscribe(vehicleDetailObserver);
    }

    public void setInvoiceContent(String scanContent, String scanContentDate, String scanPicId, String scanTime, int scanStatus) {
        LogUtils.d(TAG, "setInvoiceContent() called with: scanContentDate = [" + scanContentDate + "], scanPicId = [" + scanPicId + "], scanTime = [" + scanTime + "], scanStatus = [" + scanStatus + "]" + ", scanContent=" + scanContent);
        // Marks the parent audit as edited; auditPresenter must already be set.
        this.auditPresenter.setEdited(true);
        this.scanContent = scanContent;
        this.scanStatus = scanStatus;
        this.scanContentDate = scanContentDate;
        // Scan info type 4 pairs with picture type 1004 under the 1000 offset.
        final VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
        scanInfo.setType(4);
        scanInfo.setScanPic(scanPicId);
        scanInfo.setScanContentDate(scanContentDate);
        scanInfo.setScanTime(scanTime);
        scanInfo.setScanStatus(scanStatus);
        scanInfo.setScanContent(scanContent);
        if (null != saveVehicleDetailRequest) {
            // Calls the base deletePhoto directly, bypassing this class's override, so type 1004
            // is not queued in willdeletePic; without a save request nothing is recorded.
            super.deletePhoto(1004);
            saveVehicleDetailRequest.getScanList().add(scanInfo);
        }
    }

    /**
     * Starts OCR on the invoice photo with the cached token; ScanOcrObserver handles the result
     * and uploads the same photo.
     */
    public void getVinFromInvoice(String invoicePicPath) {

        final ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(invoicePicPath);
        request.setToken((String) CacheUtils.getInstance().get("token"));

        final ScanOcrUseCase useCase = new ScanOcrUseCase();
        final ScanOcrObserver scanOcrObserver = new ScanOcrObserver();
        scanOcrObserver.picPath = invoicePicPath;
        useCase.execute(scanOcrObserver, request);
        // Tells the observer callbacks that they must close the loading dialog.
        isUploadingPic = true;
        if (null != auditInvoiceView) {
            final BaseBottomDialog loadingDialog = auditInvoiceView.getLoadingDialog();
            // Loading is shown only if no dialog exists yet or the existing one is hidden, so a
            // visible dialog is not shown again.
            if (null == loadingDialog) {
                auditInvoiceView.showLoading();
            } else if (!loadingDialog.isVisible()) {
                auditInvoiceView.showLoading();
            }
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");

        // Returns early on null; after this auditInvoiceView is used without a check, so the view
        // must be set.
        if (null == body) return;

        auditInvoiceView.renderVin(body.getVin());
        auditInvoiceView.renderDealer(body.getDealerName(), body.getDealerCode());

        final Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        VehicleListResponse.vehicleDetail.ScanInfo scanInfo;
        if (null != scanMap) {
            // Only the scan entry with type 4 is rendered; a missing map or entry leaves the
            // invoice fields untouched.
            scanInfo = scanMap.get(4);
            if (null != scanInfo) {
                auditInvoiceView.renderInvoiceContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType(), scanInfo.getScanStatus());
                String date = scanInfo.getScanContentDate();
                // A stored date longer than 10 characters is cut to its first 10, then parsed with
                // pattern yyyyMMdd and formatted back with the same pattern before display.
                if (null != date && date.length() > 10) {
                    date = date.substring(0, 10);
                }
                auditInvoiceView.renderInvoiceDate(DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(date, "yyyyMMdd"), "yyyyMMdd"));
            }
        }
    }

    /**
     * Receives the response given to setVehicleDetail; on success it stores the body as
     * vehicleDetail, which RellydeletePhoto reads, and renders it, otherwise it shows the server
     * message.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);
            // A response arriving before a view is attached is dropped, so vehicleDetail stays
            // unset.
            if (null == auditInvoiceView) return;

            if (response.isOk()) {
                final GetVehicleDetailResponse.Body body = response.getBody();
                if (null == body) return;
                vehicleDetail = body;
                renderVehicleDetail(body);
            } else {
                auditInvoiceView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }

    }

    /**
     * Turns an OCR result into a VIN check and an upload of the same photo as picture type 1004.
     */
    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {

        String picPath;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response + ", picPath=" + picPath);

            // One stamp serves as both scan time and upload time, formatted as MM/dd/yyyy
            // HH:mm:ss.
            final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            final String uploadTime = format.format(new Date());

            final ScanOcrResponse.Body body = response.getBody();
            if (null != body) {
                final String vin = body.getVin();
                final String currVin = (String) CacheUtils.getInstance().get("vin");
                // An empty OCR VIN or one differing from the cached VIN fails: the error text
                // becomes the scan content, scan status is 2, the date is empty, and the user is
                // asked to pick a date.
                if (TextUtils.isEmpty(vin) || !TextUtils.equals(currVin, vin)) {
                    final String error = auditInvoiceView.context().getString(R.string.vin_error);
                    auditInvoiceView.showErrorContent(error, picPath);
                    auditInvoiceView.showSelectDate(body.getPicId(), uploadTime);
                    uploadInvoicePic(picPath, 1004, error, 2, "", uploadTime);
                } else {
                    // On a match the VIN becomes the content with status 1 and the OCR date;
                    // setInvoiceContent records it in the save request before the upload starts.
                    auditInvoiceView.setVin(vin);
                    auditInvoiceView.renderInvoiceDate(body.getDate());
                    setInvoiceContent(vin, body.getDate(), body.getPicId(), uploadTime, 1);
                    uploadInvoicePic(picPath, 1004, vin, 1, body.getDate(), uploadTime);
                }
            }

            // Runs even when the body is null, so loading is closed on every delivered response.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditInvoiceView.closeLoading();
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            // Closes loading only while isUploadingPic is set, then clears it so later callbacks
            // skip the close.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditInvoiceView.closeLoading();
            }
        }

    }

    /**
     * Only logs the upload result; the save request is not changed.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        int picType;
        String uploadTime;
        String scanContent;

        @Override
        public void onNext(UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "], picType=" + picType + ", uploadTime=" + uploadTime);

        }

    }

}
