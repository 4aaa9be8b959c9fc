/*
 * Presenter for the invoice step of an audit: it sends an invoice photo to OCR, compares the VIN
 * read from it with the cached VIN, shows the outcome, uploads the photo with its scan result and
 * appends ScanInfo entries to the save request taken from the parent AuditPresenter. OCR results
 * arrive in ScanOcrObserver, which drives both setInvoiceContent and uploadInvoicePic, and
 * UploadPicObserver records the entry once the upload answers. Vehicle detail comes in through
 * setVehicleDetail and is rendered from locally unsaved scan info first, otherwise from the
 * server's scan map. Photo removals requested through deletePhoto are only queued;
 * saveVehicleDetail0 applies them. setAuditInvoiceView and setAuditPresenter must run before these
 * callbacks, since they use the view and the parent presenter.
 */
package com.accenture.auditor.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.view.AuditInvoiceView;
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
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * Extends AuditBasePresenter, which supplies vehicleDetail, saveVehicleDetailRequest,
 * auditPresenter, scanContent, isUploadingPic and deletePhotoReturnPicIds used below.
 */
public class AuditInvoicePresenter extends AuditBasePresenter {
    private final static String TAG = "AuditInvoicePresenter";

    private AuditInvoiceView auditInvoiceView;

    static {
        // Runs once when the class loads, turning on debug logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Last status given to setInvoiceContent; ScanOcrObserver passes 1 when the OCR VIN matches
     * the cached VIN.
     */
    protected int scanStatus;
    protected String scanContentDate;
    /**
     * Pic ids queued by deletePhoto; their rows stay in the local picture table until
     * saveVehicleDetail0 runs.
     */
    public List<String> willdeletePic = new ArrayList<>();

    public AuditInvoicePresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    /**
     * Deletes the queued pic ids in the order they were queued, then clears the list so a second
     * call deletes nothing; an id queued twice is deleted twice.
     */
    public void saveVehicleDetail0(){
        for(int i=0; i<willdeletePic.size();i++) {
            deleteInvoicePhotoByPicId(willdeletePic.get(i));
        }
        willdeletePic.clear();
    }

    /**
     * Defers deletion: the ids the base method returns are queued in willdeletePic instead of
     * being removed now. A null or empty result queues nothing, and the method returns true in
     * every case.
     */
    @Override
    public boolean deletePhoto(int picType) {
        List<String> removedPics =  super.deletePhotoReturnPicIds(picType);
        if(removedPics != null && removedPics.size() > 0) {
            willdeletePic.addAll(removedPics);
        }
        return true;
    }

    /**
     * Unlike deletePhoto, removes at once every local picture row of this type for the current
     * vehicle's VIN and the cached report id; vehicleDetail must already be set by
     * VehicleDetailObserver.
     */
    public boolean RellydeletePhoto(int picType) {
        LogUtils.d(TAG, "deletePhoto: picType=" + picType);
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), picType);

        return true;
    }
    /**
     * Removes one local picture row by its id right away; used by saveVehicleDetail0 for each
     * queued id, and always returns true.
     */
    public boolean deleteInvoicePhotoByPicId(String picId) {
        LogUtils.d(TAG, "deleteInvoicePhoto: picId=" + picId);
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByPicId(picId);
        return true;
    }
    @Override
    public void uploadPic(String imagePath, int picType, String uploadTime) {

    }

    /**
     * Builds an upload request marked as a quick-scan invoice, taking report id, VIN and token
     * from the cache, and hands the scan fields to the observer so it can build the ScanInfo after
     * the upload answers.
     */
    public void uploadInvoicePic(String picId, String imagePath, int picType, String scanContent, int scanStatus, String scanContentDate, String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "]");
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.isQuickScanInvoice = true;
        uploadPicRequest.setPic_id(picId);
        uploadPicRequest.setPath(imagePath);
        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setReportid((String) CacheUtils.getInstance().get("reportId "));
        uploadPicRequest.setCreate_time(uploadTime);
        uploadPicRequest.setScanContent(scanContent);
        uploadPicRequest.setScanStatus(scanStatus);
        uploadPicRequest.setScanContentDate(scanContentDate);
        uploadPicRequest.setVin((String) CacheUtils.getInstance().get("vin"));
        // Types at or above 1000 are shifted down for the fence lookup: 1004 becomes 4, the same
        // type the invoice ScanInfo uses. Types below 1000 are used as given.
        int tempPicType = picType;
        if(1000 <= picType){
            tempPicType = picType - 1000;// 把picType转换回原来的picType
        }
        // The fence value from Constants is set only when the network is connected; offline a
        // fixed string is sent instead.
        if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
            uploadPicRequest.setPic_fence(Constants.getPicFence(tempPicType));
        } else {
            uploadPicRequest.setPic_fence("?");
        }

        UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(uploadPicRequest, (String) CacheUtils.getInstance().get("token"));
       // The upload runs asynchronously, so every value onNext needs is copied onto the observer
       // before execute.
       UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picId = picId;
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = uploadTime;
        uploadPicObserver.scanContent = scanContent;
        uploadPicObserver.scanContentDate = scanContentDate;
        uploadPicObserver.scanStatus = scanStatus;
        new UploadPicUseCase().execute(uploadPicObserver, params);
    }

    /**
     * Registers the same view with the base presenter so base methods render to it as well.
     */
    public void setAuditInvoiceView(AuditInvoiceView _auditInvoiceView) {
        auditInvoiceView = _auditInvoiceView;
        super.setAuditBaseView(auditInvoiceView);
    }

    /**
     * Takes the save request from the parent presenter; while it is null, scan entries from this
     * presenter are not recorded anywhere.
     */
    @Override
    public void setAuditPresenter(AuditPresenter _auditPresenter) {
        auditPresenter = _auditPresenter;
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * Wraps the response in an Observable bound to the lifecycle, so VehicleDetailObserver does
     * not receive it once the provider's lifecycle has ended.
     */
    public void setVehicleDetail(GetVehicleDetailResponse response) {
        Observable.just(response)
                .compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }

    /**
     * Marks the parent edited, stores the scan fields and builds an invoice ScanInfo of type 4.
     * With a save request present, pictures of type 1004 are first removed through the base method
     * directly, so their ids are not queued in willdeletePic, and then the new entry is appended.
     */
    public void setInvoiceContent(String scanContent, String scanContentDate, String scanPicId, String scanTime, int scanStatus) {
        LogUtils.d(TAG, "setInvoiceContent() called with: scanContentDate = [" + scanContentDate + "], scanPicId = [" + scanPicId + "], scanTime = [" + scanTime + "], scanStatus = [" + scanStatus+ "], scanContent="+scanContent);
        auditPresenter.setEdited(true);
        this.scanContent = scanContent;
        this.scanStatus = scanStatus;
        this.scanContentDate = scanContentDate;

        VehicleListResponse.vehicleDetail.ScanInfo invoiceInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
        invoiceInfo.setType(4);
        invoiceInfo.setScanPic(scanPicId);
        invoiceInfo.setScanContentDate(scanContentDate);
        invoiceInfo.setScanTime(scanTime);
        invoiceInfo.setScanStatus(scanStatus);
        invoiceInfo.setScanContent(scanContent);
        if (saveVehicleDetailRequest != null) {
            super.deletePhotoReturnPicIds(1004);
            saveVehicleDetailRequest.getScanList().add(invoiceInfo);
        }
    }

    /**
     * Starts OCR on the photo, sets isUploadingPic and shows a loading dialog only when none is
     * visible, so repeated scans do not stack dialogs.
     */
    public void getVinFromInvoice(String invoicePicPath) {
        LogUtils.d(TAG, "getVinFromInvoice: invoicePicPath=" + invoicePicPath);
        ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(invoicePicPath);
        request.setToken((String) CacheUtils.getInstance().get("token"));

        ScanOcrUseCase scanOcrUseCase = new ScanOcrUseCase();
        ScanOcrObserver scanOcrObserver = new ScanOcrObserver();
        scanOcrObserver.picPath = invoicePicPath;
        scanOcrUseCase.execute(scanOcrObserver, request);

        isUploadingPic = true;
        if(auditInvoiceView != null) {
            BaseBottomDialog loadingDialog = auditInvoiceView.getLoadingDialog();
            if(loadingDialog == null || !loadingDialog.isVisible()) {
                auditInvoiceView.showLoading();
            }
        }
    }

    /**
     * A locally stored unsaved scan for type 1004 wins over the server's scan map; both maps are
     * read under key 4, and only the local one is flagged as a quick-scan result.
     */
    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (body == null) return;

        auditInvoiceView.renderVin(body.getVin());

        auditInvoiceView.renderDealer(body.getDealerName(), body.getDealerCode());

        final Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = CacheUtils.mBmwInfoDB.mReportPIC.getUnSavedScanInfo(body.getVin(), body.getReportId(), 1004);
        if(scanMap != null && scanMap.get(4) != null) {
            renderAction(body.getVin(), scanMap.get(4), true);
        } else {
            if (body.getScanMap() != null && body.getScanMap().get(4) != null) {
                renderAction(body.getVin(), body.getScanMap().get(4), false);
            }
        }
    }

    /**
     * Renders the content, picture and status first, then the date, cut to 10 characters when
     * longer and converted through a yyyyMMdd timestamp round trip.
     */
    private void renderAction(String vehicleVin, VehicleListResponse.vehicleDetail.ScanInfo scanInfo, boolean isFromQuickScanInvoice) {
        if (scanInfo == null) return;

        auditInvoiceView.renderInvoiceContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType(), scanInfo.getScanStatus());

        String mScanContentDate = scanInfo.getScanContentDate();
        if(null != mScanContentDate && mScanContentDate.length() > 10) {
            mScanContentDate = mScanContentDate.substring(0, 10);
        }
        mScanContentDate = DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(mScanContentDate, "yyyyMMdd"),"yyyyMMdd");
        String simpleDate = mScanContentDate;
        auditInvoiceView.renderInvoiceDate(simpleDate);

        // When the scanned content differs from the vehicle VIN, the ScanInfo content is replaced
        // by the vin_error text after it was already rendered, and the picture path is looked up
        // in the local table by pic id or type 1004.
        if(!TextUtils.isEmpty(vehicleVin) && !vehicleVin.equals(scanInfo.getScanContent())) {
            String vinError = auditInvoiceView.context().getString(R.string.vin_error);
            scanInfo.setScanContent(vinError);

            // The report id comes from the save request when set, otherwise from the cache.
            String picPath = CacheUtils.mBmwInfoDB.mReportPIC.getPicPathByTypeOrPicId(scanInfo.getScanPic(), 1004, vehicleVin, saveVehicleDetailRequest != null ? saveVehicleDetailRequest.getReportId() : (String) CacheUtils.getInstance().get("reportId "));
            auditInvoiceView.renderInvoicePic(picPath);
        }

        // Only entries from the local unsaved store are appended and mark the parent edited;
        // entries from the server map are left out of the save request.
        if (saveVehicleDetailRequest != null) {
            if(isFromQuickScanInvoice) {
                saveVehicleDetailRequest.getScanList().add(scanInfo);

                auditPresenter.setEdited(true);
            }
        }
    }

    /**
     * Prefers a non-empty server scan map, otherwise reads unsaved local scan info for type 1004;
     * any exception, such as a null body, returns what was assigned so far, which may be null.
     */
    private Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> getScanMap(GetVehicleDetailResponse.Body body, String vin, String reportId) {
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = null;
        try {
            if (body.getScanMap() != null && body.getScanMap().entrySet().size() != 0) {
                scanMap = body.getScanMap();
            } else {
                // 从本地缓冲数据库获取待上传的invoice scan信息
                scanMap = CacheUtils.mBmwInfoDB.mReportPIC.getUnSavedScanInfo(vin, reportId, 1004);
            }
        } catch (Exception e) {
        }

        return scanMap;
    }

    /**
     * Ignores the response when no view is set; on success stores the body as vehicleDetail before
     * rendering it, and on failure shows the server message.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {
        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);

            if (auditInvoiceView == null) return;

            if (response.isOk()) {
                GetVehicleDetailResponse.Body body = response.getBody();

                if (body == null) {
                    return;
                }
                vehicleDetail = body;

                renderVehicleDetail(body);
            } else {
                auditInvoiceView.showError(response.getMsg());
            }
        }

        /**
         * Only the base handling and a log line; the view is not updated.
         */
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }

    /**
     * Holds the scan fields copied in uploadInvoicePic so the ScanInfo can be built when the
     * upload result arrives.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {
        int picType;
        String uploadTime;
        String picId;
        String scanContent;
        String scanContentDate;
        int scanStatus;

        @Override
        public void onNext(UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "], picType=" + picType + ", uploadTime=" + uploadTime);

            boolean isNetConnect = NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext());
            // The scan entry is recorded when the server reports success or when the network is
            // down. An online failed upload records nothing.
            if (response.isOk() || !isNetConnect) {

                // Goes through this class's deletePhoto, so the replaced pictures are queued for
                // deletion at save time rather than removed now.
                deletePhoto(picType);

                VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                // Assumes the offset picType, e.g. 1004 gives type 4; this path does not check for
                // values below 1000.
                scanInfo.setType(picType - 1000);
                scanInfo.setScanStatus(scanStatus);
                scanInfo.setScanContent(scanContent);
                scanInfo.setScanContentDate(scanContentDate);
                scanInfo.setScanTime(uploadTime);
                scanInfo.setScanPic(picId);
                // Online the fence is set to a fixed string; offline it is left unset.
                if (isNetConnect) {
                    scanInfo.setScanFence("?");
                }
                if (saveVehicleDetailRequest != null) {
                    saveVehicleDetailRequest.getScanList().add(scanInfo);

                    auditPresenter.setEdited(true);
                }
            }
        }
    }

    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {
        String picPath;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response + ", picPath=" + picPath);

            // The same current-time string serves as scan time and upload time for this OCR
            // result.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            Date date = new Date();
            String scanTime = formatter.format(date);

            ScanOcrResponse.Body body = response.getBody();
            if (body != null) {
                String vinFromPic = body.getVin();
                String vinFromCache = (String) CacheUtils.getInstance().get("vin");
                // A blank OCR VIN or one not equal to the cached VIN counts as a mismatch;
                // TextUtils.equals also treats a null cached VIN as a mismatch.
                if(TextUtils.isEmpty(vinFromPic) || !TextUtils.equals(vinFromCache, vinFromPic)) {
                    String vinError = auditInvoiceView.context().getString(R.string.vin_error);

                    auditInvoiceView.showErrorContent(vinError, picPath);
                    auditInvoiceView.showSelectDate(body.getPicId(), scanTime);

                    // A mismatch is still uploaded, with the vin_error text as content, status 2
                    // and an empty date, while the view asks the user to pick a date.
                    uploadInvoicePic(body.getPicId(), picPath, 1004, vinError, 2, "", scanTime);
                } else {
                    auditInvoiceView.resetErrorContent();

                    auditInvoiceView.setVin(vinFromPic);

                    auditInvoiceView.renderInvoiceDate(body.getDate());

                    // A match records the entry locally with status 1 and then uploads it, so the
                    // upload's onNext appends a second entry to the save request.
                    setInvoiceContent(vinFromPic, body.getDate(), body.getPicId(), scanTime, 1);

                    uploadInvoicePic(body.getPicId(), picPath, 1004, vinFromPic, 1, body.getDate(), scanTime);
                }
            }

            // Loading is closed after every onNext, even when the response has no body.
            auditInvoiceView.closeLoading();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);

            // Closes loading only when a scan started by getVinFromInvoice is still marked as
            // running, and clears the flag.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditInvoiceView.closeLoading();
            }
        }
    }
}
