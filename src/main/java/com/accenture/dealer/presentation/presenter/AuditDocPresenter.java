/*
 * Drives the document-upload step of an audit screen. A vehicle detail response passes through a
 * lifecycle-bound Observable to VehicleDetailObserver, which stores its body as vehicleDetail and
 * renders it on AuditDocView. After that, handleDocStatus recomputes a pass/fail document status
 * whenever a scanned VIN or RFID arrives or a second photo is uploaded. Uploads run through
 * UploadPicUseCase, and UploadPicObserver calls deletePhoto for the type before appending a
 * picture or scan record to the save request shared with AuditPresenter. setAuditPresenter must
 * run before any status check, because handleDocStatus writes to that request without a null
 * check.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.AuditDocView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 单证上传
 */

public class AuditDocPresenter extends AuditBasePresenter {

    private static final String TAG = "AuditDocPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private AuditDocView auditDocView;

    /**
     * Counts photos uploaded in this presenter: handlePicType increments it and deletePhoto
     * decrements it only when the base delete succeeds. It starts at 0 and is never seeded from
     * the vehicle detail.
     */
    private int photoCnt = 0;
    /**
     * Last scanned VIN and RFID; while null, handleDocStatus treats them as not matching.
     */
    private String docVin;
    private String docRfid;

    public AuditDocPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setAuditDocView(AuditDocView auditDocView) {
        this.auditDocView = auditDocView;
        setAuditBaseView(auditDocView);
    }

    /**
     * Takes the parent presenter's save request itself, so every status and list change below
     * lands in the object AuditPresenter holds.
     */
    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * Wraps the already-fetched response in a one-item Observable, so VehicleDetailObserver
     * receives it only while the lifecycle binding is active.
     */
    public void setVehicleDetail(GetVehicleDetailResponse response) {
        Observable.just(response)
                .compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }


    /**
     * Refreshes the status, then returns a plain comparison with the server VIN. Without a vehicle
     * detail it compares against "", so only an empty, non-null scan returns true.
     */
    public boolean setDocVin(String docVin) {
        this.docVin = docVin;
        handleDocStatus();
        return TextUtils.equals(this.docVin, vehicleDetail == null ? "" : vehicleDetail.getVin());
    }

    /**
     * The return value ignores the cached-scan-status rule in isDocRfidMatching; that rule affects
     * only the status computed by handleDocStatus.
     */
    public boolean setDocRfid(String docRfid) {
        this.docRfid = docRfid;
        handleDocStatus();
        return TextUtils.equals(this.docRfid, vehicleDetail == null ? "" : vehicleDetail.getDocRfid());
    }


    /***
     * 服务器DocRfid为空时，按缓存的扫描状态判断是否匹配
     */
    private boolean isDocRfidMatching(boolean isMatching){
        // Overrides the result only when the server RFID is empty. In that case a cached
        // docRfidScanStatus of 1 makes any non-empty scanned RFID match, and any other value
        // forces false. A missing or non-Integer entry counts as 2. Example: cache 1 and docRfid
        // "A" give true; with no cache entry the result is false. vehicleDetail must be non-null.
        if (TextUtils.isEmpty(vehicleDetail.getDocRfid())) {
            int scanStatus = 2;
            Object obj = CacheUtils.getInstance().get("docRfidScanStatus");
            if (obj instanceof Integer) {
                scanStatus = (int) obj;
            }
            LogUtils.d(TAG, "handleDocStatus: scanStatus=" + scanStatus);
            if (1 == scanStatus) {
                isMatching = !TextUtils.isEmpty(docRfid);
            } else {
                isMatching = false;
            }
        }
        return isMatching;
    }
    /**
     * 根据VIN、RFID的匹配情况和照片数量更新单证状态
     */
    private void handleDocStatus() {
        // With no vehicle detail there is nothing to compare against, so the status is left
        // untouched.
        if (vehicleDetail == null) {
            return;
        }
        boolean isVinMatching = false;
        // The null check keeps a missing scan from matching a null server value, which
        // TextUtils.equals(null, null) would report as equal.
        if (this.docVin != null) {
            isVinMatching = TextUtils.equals(this.docVin, vehicleDetail.getVin());
        }
        boolean isRfidMatching = false;
        if (this.docRfid != null) {
            isRfidMatching = TextUtils.equals(this.docRfid, vehicleDetail.getDocRfid());
        }
        //如果服务器Rfid为空，按扫描状态判断
        isRfidMatching = isDocRfidMatching(isRfidMatching);

        LogUtils.d(TAG, "handleDocStatus: isVinMatching=" + isVinMatching
                + ", isRfidMatching=" + isRfidMatching
                + ", photoCnt=" + photoCnt
                + ", vehicleDetail vin=" + vehicleDetail.getVin()
                + ", vehicleDetail docRfid=" + vehicleDetail.getDocRfid()
                + ", docVin=" + docVin
                + ", docRfid=" + docRfid);
        // The rule depends on two server flags. With bind status 1, forced docs need a VIN match
        // and exactly one photo; otherwise either one is enough. With any other bind status,
        // forced docs need exactly two photos plus any scanned VIN, matching or not; otherwise VIN
        // and RFID must both match, or there must be two photos. Example: bind 0, force 0, both
        // matching, 0 photos gives true. The photo counts are tested for equality, so a third
        // photo fails these tests.
        if (auditDocView != null) {
            boolean isPhotoOk = false;
            final int safeboxboundAndDocStatus = vehicleDetail.getSafeBoxBindStatus();
            if (1 == safeboxboundAndDocStatus) {
                if (1 == vehicleDetail.getDocForceStatus()) {
                    isPhotoOk = isVinMatching && 1 == photoCnt;
                } else {
                    isPhotoOk = isVinMatching || 1 == photoCnt;
                }
            } else {
                if (1 == vehicleDetail.getDocForceStatus()) {
                    isPhotoOk = 2 == photoCnt && docVin != null;
                } else {
                    isPhotoOk = (isVinMatching && isRfidMatching) || 2 == photoCnt;
                }
            }
            auditDocView.setDocStatus(isPhotoOk);
            // Writes 2 when the check passes and 1 otherwise. renderVehicleDetail shows a server
            // value of 2 as done.
            saveVehicleDetailRequest.setDocStatus(isPhotoOk ? 2 : 1);
        }
    }

    /**
     * Unlike handleDocStatus, this skips the write when no save request is attached.
     */
    public void setDocStatus(int status) {
        if (saveVehicleDetailRequest != null) {
            saveVehicleDetailRequest.setDocStatus(status);
        }
    }

    @Override
    public boolean deletePhoto(int picType) {
        // The count drops only when the base class reports a deletion. UploadPicObserver calls
        // this before recording an upload, so when an earlier photo of that type exists, a
        // replacement decrements and then increments, leaving the count unchanged.
        boolean hasDeleted = super.deletePhoto(picType);
        if (hasDeleted){
            LogUtils.d(TAG, "deletePhoto: isDeleted");
            --photoCnt;
        }
        return hasDeleted;
    }

    @Override
    public void uploadPic(String path, int picType, String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called " +
                "with: imagePath = [" + path + "], " +
                "picType = [" + picType + "], " +
                "uploadTime = [" + uploadTime + "]");
        UploadPicRequest request = new UploadPicRequest();
        request.setPath(path);
        request.setPic_type(picType);
        request.setCreate_time(uploadTime);
        // Types 1001 and 1002 carry the cached VIN or RFID scan status. The cast throws on a
        // missing key (null unboxing) or a non-Integer value, and the catch then falls back to 2.
        // Other types leave the scan status unset.
        try {
            if (1001 == picType){
                request.setScanStatus((int)CacheUtils.getInstance().get("docVinScanStatus"));
            }else if (1002 == picType){
                request.setScanStatus((int)CacheUtils.getInstance().get("docRfidScanStatus"));
            }
        } catch (Exception e) {
            request.setScanStatus(2);
        }
        // The observer captures type, time and the inherited scanContent now, because onNext reads
        // them when the response arrives.
        UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(request, (String) CacheUtils.getInstance().get("token"));
        UploadPicObserver observer = new UploadPicObserver();
        observer.picType = picType;
        observer.uploadTime = uploadTime;
        observer.scanContent = scanContent;
        UploadPicUseCase uploadPicUseCase = new UploadPicUseCase();
        uploadPicUseCase.execute(observer, params);
        // isUploadingPic tells the observers to close the loading dialog. A new dialog is shown
        // only if none exists or it is not already loading, which avoids stacking.
        isUploadingPic = true;
        if (auditDocView != null) {
            BaseBottomDialog dialog = auditDocView.getLoadingDialog();
            if (dialog == null || !auditDocView.isLoading()) {
                auditDocView.showLoading();
            }
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (body == null) {
            return;
        }
        // auditType and hasbindsafebox are unboxed from the cache, so both keys must be set before
        // rendering. For audit type 2 the bind status comes from the cached flag instead of the
        // server body.
        int auditType = (int)CacheUtils.getInstance().get("auditType");
        if ( 2 != auditType){
            auditDocView.setSafeBoxBindStatus(body.getSafeBoxBindStatus());
        }else{
            final int hasbindsafebox = (int)CacheUtils.getInstance().get("hasbindsafebox");
 	        //hasbindsafebox    0=有电子柜，1无电子柜
            if (0 == hasbindsafebox){
                auditDocView.setSafeBoxBindStatus(1);
            }else{
                auditDocView.setSafeBoxBindStatus(0);
            }
        }
        auditDocView.renderVin(body.getVin());
        auditDocView.renderRemark(body.getRemark());
        auditDocView.renderDealer(body.getDealerName(), body.getDealerCode());
        // Shows the server status at first; scans and photos later replace it through
        // handleDocStatus.
        auditDocView.setDocStatus(body.getDocStatus() == 2);
        auditDocView.renderDocForceStatus(1 == body.getDocForceStatus(), body.getDocStatus());
        auditDocView.renderDocPhoto(body);

        // Key 1 feeds the VIN view and key 2 the RFID view, the same values handleScanType stores
        // as picType minus 1000.
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        if (scanMap != null) {
            VehicleListResponse.vehicleDetail.ScanInfo vinScanInfo = scanMap.get(1);
            if (vinScanInfo != null) {
                auditDocView.renderVinContent(
                        vinScanInfo.getScanContent(),
                        vinScanInfo.getScanPic(),
                        vinScanInfo.getType(),
                        vinScanInfo.getScanFence());
            }
            VehicleListResponse.vehicleDetail.ScanInfo rfidScanInfo = scanMap.get(2);
            if (rfidScanInfo != null) {
                auditDocView.renderRfidContent(
                        rfidScanInfo.getScanContent(),
                        rfidScanInfo.getScanPic(),
                        rfidScanInfo.getType(),
                        rfidScanInfo.getScanFence());
            }
        }
    }

    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);

            // The detail is stored before rendering, so later status checks compare against it. A
            // missing view or a null body keeps the previous detail.
            if (auditDocView == null) return;
            if (response.isOk()) {
                GetVehicleDetailResponse.Body body = response.getBody();
                if (body == null) return;
                vehicleDetail = body;
                renderVehicleDetail(body);
            } else {
                auditDocView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }

    /**
     * One observer is created per upload, holding the context uploadPic gave that request.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        int picType;
        String uploadTime;
        String
                scanContent;
        @Override
        public void onNext(UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "]");
            // On success, deletePhoto runs for the type first. Types below 1000 are then recorded
            // as photos, and 1000 and above as scans.
            if (response.isOk()) {
                String picId = response.getBody();
                deletePhoto(picType);
                if (1000 > picType) {
                    handlePicType(picId);
                } else {
                    handleScanType(picId);
                }
            } else {
                auditDocView.showError(response.getMsg());
            }

            // The dialog closes after success or server error, once, guarded by isUploadingPic.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditDocView.closeLoading();
            }
        }

        private void handlePicType(String picId) {
            VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
            picInfo.setPicId(picId);
            picInfo.setUploadStatus(1);
            picInfo.setPicType(picType);
            picInfo.setUploadTime(uploadTime);
            // Incrementing before the check makes the second counted upload (count 1 to 2) trigger
            // the status change.
            photoCnt++;
            // Reaching two photos marks the doc as done immediately, unless docs are forced, in
            // which case the status check decides. Note that this write happens before the null
            // check on saveVehicleDetailRequest below.
            if (2 == photoCnt) {
                if (vehicleDetail != null && 1 == vehicleDetail.getDocForceStatus()) {
                    handleDocStatus();
                } else {
                    auditDocView.setDocStatus(true);
                    saveVehicleDetailRequest.setDocStatus(2);
                }
            }
            if (saveVehicleDetailRequest != null) {
                saveVehicleDetailRequest.getPicList().add(picInfo);
            }
        }

        private void handleScanType(String picId) {
            VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
            // Drops the 1000 offset, so 1002 is stored as type 2.
            scanInfo.setType(picType - 1000);
            scanInfo.setScanPic(picId);
            scanInfo.setScanTime(uploadTime);
            int scanStatus;
            // Reads the same keys as uploadPic, but a missing or non-Integer value yields 2
            // without throwing; other scan types get 0.
            if(1001 == picType){
                scanStatus = cachedScanStatus("docVinScanStatus");
            }else if (1002 == picType){
                scanStatus = cachedScanStatus("docRfidScanStatus");
            }else{
                scanStatus = 0;
            }
            scanInfo.setScanStatus(scanStatus);
            scanInfo.setScanContent(scanContent);
            if (saveVehicleDetailRequest != null) {
                saveVehicleDetailRequest.getScanList().add(scanInfo);
            }
        }

        private int cachedScanStatus(String key) {
            Object obj = CacheUtils.getInstance().get(key);
            return obj instanceof Integer ? (int) obj : 2;
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + exception);
            // Unlike onNext, this leaves the dialog open while isGettingFence is set.
            if (isUploadingPic) {
                isUploadingPic = false;
                if (!isGettingFence) {
                    auditDocView.closeLoading();
                }
            }
        }
    }
}
