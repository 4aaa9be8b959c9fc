/*
 * Runs the key-audit screen: it shows a vehicle's key details, checks a scanned RFID against the
 * RFIDs bound to the vehicle, and derives a key status that is 2 when the scan matches or the
 * photo counter is exactly 2, and 1 otherwise. Pictures upload through ReportPicUseCase when
 * online and through UploadPicUseCase when offline. Any stream error becomes a code-800 response,
 * so the picture is still recorded locally in the saveVehicleDetailRequest shared with
 * AuditPresenter. Deleting a photo only queues its type in willdeletePic, and saveVehicleDetail0
 * later removes the queued rows from the local database and writes keyStatus into the request.
 * setAuditPresenter and setVehicleDetail must run before uploads or status changes, because those
 * read auditPresenter and vehicleDetail.
 */
package com.accenture.auditor.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.AuditKeyView;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ReportPicUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.rx.RxUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class AuditKeyPresenter extends AuditBasePresenter {

    private static final String TAG = "AuditKeyPresenter";

    static {
        // Debug logging for this tag is switched on once, when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    private AuditKeyView auditKeyView;
    /**
     * Last scanned RFID, which setKeyStatus re-checks on every recompute; deleteRfid empties it.
     */
    private String scannedRfid;
    /**
     * Compared with exactly 2 in setKeyStatus. It goes up for each successful upload and for each
     * existing type-15 picture or type-3 scan at render time, and down for each successful delete.
     */
    private int photoCnt = 0;
    /**
     * Static, so it is shared by every instance; 1 means unmatched and 2 means matched.
     */
    public static int keyStatus =1;
    public static boolean keyStatuschange=false;
    /**
     * Status loaded from the server in renderKeyDetail; it is the baseline for keyStatuschange.
     */
    private int laststatus = 0;
    /**
     * Picture types deleted on screen but still stored in the local database; a later upload of
     * the same type takes its entry out again.
     */
    public List<Integer> willdeletePic = new ArrayList<>();

    public AuditKeyPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    /**
     * Deletes every queued type from the local database, then clears the queue so each type is
     * removed once per save; the status is copied only when a shared request exists.
     */
    public void saveVehicleDetail0() {
        for (int i=0;i<willdeletePic.size();i++)
        {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();

        if (saveVehicleDetailRequest != null) {
            saveVehicleDetailRequest.setKeyStatus(keyStatus);
            if (auditPresenter != null) {
                auditPresenter.setEdited(true);
            }
        }
    }

    /**
     * Scan pictures use types of 1000 and above. The upload path is chosen by connectivity, and
     * the result is turned into either a PicInfo or a ScanInfo entry on the shared request.
     */
    @Override
    public void uploadPic(String picPath, int picType, String createTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + picPath + "], picType = [" + picType + "], uploadTime = [" + createTime + "]");

        // auditPresenter must already be set, or this call throws before any upload starts.
        auditPresenter.setEdited(true);
        final String token = (String) CacheUtils.getInstance().get("token");
        UploadPicRequest request = new UploadPicRequest();
        request.setPath(picPath);

        request.setPic_type(picType);
        request.setCreate_time(createTime);
        request.setReportid((String) CacheUtils.getInstance().get("reportId "));
        request.setVin(vehicleDetail.getVin());
        try {
            request.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
        } catch (Exception e) {
            request.setScanStatus(2);
        }
        request.setScanContent(scanContent);
        // pic types from 1000 up are scan pictures
        final int picTypeRaw;
        // For example, picType 1003 gives picTypeRaw 3, which is the value used for the fence
        // lookup.
        if (1000 <= picType) {
            picTypeRaw = picType - 1000;
        } else {
            picTypeRaw = picType;
        }
        // Online uploads carry a fence from Constants; offline ones carry "?" and go through the
        // upload use case.
        NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext()).flatMap(isConnected -> {
            if (isConnected) {
                request.setPic_fence(Constants.getPicFence(picTypeRaw));
                request.uploadThroughNetwork = true;
                return new ReportPicUseCase().buildUseCaseObservable(
                        new ReportPicUseCase.Params(request, token));
            } else {
                request.setPic_fence("?");
                return new UploadPicUseCase().buildUseCaseObservable(
                        UploadPicUseCase.Params.forUpload(request, token));
            }
        }).compose(RxUtils.applySchedulers())
                .onErrorResumeNext(throwable -> {
                    UploadPicResponse response = new UploadPicResponse();
                    Gson gson = new Gson();
                    response.setCode(800);
                    response.setBody(gson.toJson(request));
                    return Observable.just(response);
                })
                .subscribeWith(new DefaultObserver<UploadPicResponse>() {
                    @Override
                    public void onNext(UploadPicResponse responseLogin) {
                        super.onNext(responseLogin);
                        LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = ["
                                + responseLogin + "], picType=" + picType + ", uploadTime=" + createTime);

                        boolean isLocal = false;
                        String picId = null;
                        // Code 800 marks a locally kept picture; the loading dialog closes at
                        // once.
                        if (responseLogin.getCode() == 800) {
                            isLocal = true;
                            auditKeyView.closeLoading();
                        }

                        // A real server failure shows its message and records nothing on the
                        // request.
                        if (!responseLogin.isOk() && !isLocal) {
                            auditKeyView.showError(responseLogin.getMsg());
                        } else {
                            try {
                                Gson gson = new Gson();
                                // The body is parsed back as an UploadPicRequest to read pic_id;
                                // on the local path the body is the request itself, and a parse
                                // failure leaves picId null.
                                UploadPicRequest pics = gson.fromJson(responseLogin.getBody(), UploadPicRequest.class);
                                picId = pics.getPic_id();
                            }catch (Exception e){
                            }

                            // The count rises first, then deletePhoto drops any older picture of
                            // the same type. For example, a counter at 1 goes to 2 on upload and
                            // back to 1 when the older picture is deleted. removeAll then
                            // un-queues the type so the save does not delete the new picture.
                            photoCnt++;
                            deletePhoto(picType);
                            willdeletePic.removeAll(Collections.singletonList(picType));
                            // Types below 1000 become picture entries; the others become scan
                            // entries whose type has 1000 taken off.
                            if (1000 > picType) {
                                VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                                picInfo.setPicId(picId);
                                picInfo.setUploadStatus(1);
                                picInfo.setPicType(picType);
                                picInfo.setUploadTime(createTime);
                                // Recomputes the status from the RFID match and the photo count;
                                // the boolean argument is only logged.
                                setKeyStatus(false);
                                if (isLocal) {
                                    picInfo.setPicFence("?");
                                }
                                if (saveVehicleDetailRequest != null) {
                                    saveVehicleDetailRequest.AddPic(picInfo);
                                }
                            } else {
                                VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                                scanInfo.setType(picType - 1000);
                                scanInfo.setScanPic(picId);
                                scanInfo.setScanTime(createTime);
                                // As for the upload request, a missing or non-Integer cache value falls back to 2.
                                try {
                                    scanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
                                } catch (Exception e) {
                                    scanInfo.setScanStatus(2);
                                }
                                scanInfo.setScanContent(scanContent);
                                setKeyStatus(false);
                                if (isLocal) {
                                    scanInfo.setScanFence("?");
                                }
                                if (saveVehicleDetailRequest != null) {
                                    saveVehicleDetailRequest.getScanList().add(scanInfo);
                                }
                            }
                        }

                        // The loading dialog is closed only if an upload is still flagged, so a
                        // second callback does not close it twice.
                        if (isUploadingPic) {
                            isUploadingPic = false;
                            auditKeyView.closeLoading();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "UploadPicObserver onError: exception=" + e);
                        if (isUploadingPic) {
                            isUploadingPic = false;
                            auditKeyView.closeLoading();
                        }
                    }
                });
        // The flag is raised after subscribing, and the loading dialog is shown only when it is
        // not already visible.
        isUploadingPic = true;
        if (auditKeyView != null) {
            final BaseBottomDialog dialog = auditKeyView.getLoadingDialog();
            if (dialog == null || !dialog.isVisible()) {
                auditKeyView.showLoading();
            }
        }
    }

    // 扫rfid
    public boolean setKeyRfid(String scannedRfid) {
        // The RFID is always stored, but the status is computed only when both the view and
        // vehicleDetail are present; otherwise the method returns false.
        LogUtils.d(TAG, "setKeyRfid: scannedRfid=" + scannedRfid);
        boolean matched = false;
        this.scannedRfid = scannedRfid;
        if (auditKeyView != null && vehicleDetail != null) {
            LogUtils.d(TAG, "setKeyRfid: scannedRfid=" + scannedRfid + ", rfid=" + vehicleDetail.getKeyRfids());

            matched = isKeyMatch(scannedRfid);
            setKeyStatus(matched);
        }
        return matched;
    }

    /**
     * Matches by substring: the scan must be longer than 4 characters and appear inside any RFID
     * bound to this report and VIN in the local database. For example, "ABCDE" matches
     * "XXABCDEYY". Any exception gives false.
     */
    private boolean isKeyMatch(String scannedRfid) {
        try {
            String reportid = (String) CacheUtils.getInstance().get("reportId ");
            List<String> rfids = CacheUtils.mBmwInfoDB.mKeyRfid.getBIndKeyRfid(reportid,vehicleDetail.getVin());
            boolean isMatch = false;
            if (scannedRfid != null && 4 < scannedRfid.length() && rfids != null) {
                for (int i = 0; i < rfids.size(); i++) {
                    if (0 <= (rfids.get(i).indexOf(scannedRfid))) {
                        isMatch = true;
                        break;
                    }

                }
            }
            LogUtils.d(TAG, "isKeyMatch: isMatch=" + isMatch);
            return isMatch;
        }catch (Exception e){
            return false;
        }
    }

    public void setAuditKeyView(AuditKeyView auditKeyView) {
        // The same view is also registered with the base presenter.
        this.auditKeyView = auditKeyView;
        setAuditBaseView(auditKeyView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        // Edits are written to the AuditPresenter's own request object, so the two presenters
        // share one request.
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public void setVehicleDetail(GetVehicleDetailResponse vehicleDetailResponse) {
        // Wraps the response in a stream bound to the provider's lifecycle, so it is delivered
        // through VehicleDetailObserver.
        Observable.just(vehicleDetailResponse).compose(provider.bindToLifecycle()).subscribe(new VehicleDetailObserver());
    }

    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {
        @Override
        public void onNext(GetVehicleDetailResponse vehicleDetailResponse) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + vehicleDetailResponse);
            // With no view the response is ignored; an empty body leaves the previous
            // vehicleDetail in place.
            if (auditKeyView == null) return;
            if (vehicleDetailResponse.isOk()) {
                GetVehicleDetailResponse.Body body = vehicleDetailResponse.getBody();
                if (body == null) return;
                vehicleDetail = body;
                renderKeyDetail(body);
            } else {
                auditKeyView.showError(vehicleDetailResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }

    /**
     * The flag starts from the RFID match or a photo count of exactly 2. For example, with no
     * match, a count of 2 and no scan required, the flag is true and keyStatus becomes 2; with
     * laststatus 1, keyStatuschange becomes true.
     */
    public void setKeyStatus(boolean isKeyScanned) {
        final String reportid = (String) CacheUtils.getInstance().get("reportId ");
        List<String> rfids = CacheUtils.mBmwInfoDB.mKeyRfid.getBIndKeyRfid(reportid,vehicleDetail.getVin());

        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + isKeyScanned + ", photoCnt=" + photoCnt + "], scannedRfid=" + scannedRfid + ", rfid=" + vehicleDetail.getKeyRfids());

        boolean flag = isKeyMatch(scannedRfid);
        if (flag || 2 == photoCnt) {
            flag = true;
        } else {
            flag = false;
        }
        // When an RFID scan is needed, a missing or empty bound list, or a stored first RFID of
        // "null", forces an unmatched status.
        if (auditKeyView.isNeedScanRFID() && (rfids == null || rfids.size()==0
                || rfids.get(0).equalsIgnoreCase("null")))
        {
            flag=false;
        }
        if (auditKeyView != null) {
            auditPresenter.setEdited(true);
            auditKeyView.setKeyStatus(flag);
        }
        // keyStatus changes only when a shared request exists; keyStatuschange is still recomputed
        // against laststatus either way.
        if (saveVehicleDetailRequest != null) {
            keyStatus = flag ? 2 : 1;
        }

        if (laststatus!=keyStatus) keyStatuschange=true;
        else keyStatuschange=false;
    }

    public void deleteRfid() {
        // An empty string fails the length check in isKeyMatch, so later recomputes can no longer
        // match by RFID.
        scannedRfid = "";

    }

    /**
     * Sets the status directly; when isDisplay is true, keyStatuschange is left as it was.
     */
    public void setKeyStatus(int KeyStatus, boolean isDisplay) {
        keyStatus = KeyStatus;
        if (!isDisplay)
        {
            if (laststatus!=KeyStatus) keyStatuschange=true;
            else keyStatuschange=false;
        }
    }

    public void renderKeyDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");

        if (body == null) {
            return;
        }
        // The server status becomes both the current status and the baseline used for change
        // detection.
        this.keyStatus = body.getKeyStatus();
        this.laststatus= keyStatus;
        auditKeyView.renderRfid(body.getKeyRfids());
        auditKeyView.renderVin(body.getVin());
        auditKeyView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditKeyView.setKeyStatus(2 == body.getKeyStatus());
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = body.getPicMap();
        auditKeyView.renderKeyPhoto(picMap);
        if (picMap != null){
            // No scheduler is applied, so this counting runs synchronously before the scan map is
            // read.
            Observable.fromIterable(picMap.entrySet()).subscribe(entry -> {
                int picType = entry.getKey();
                if (15 == picType) {
                    photoCnt++;
                }
            });
        }
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        if (scanMap != null) {
            // Only the type-3 scan entry counts toward the photo counter and is shown as RFID
            // content.
            VehicleListResponse.vehicleDetail.ScanInfo scan = scanMap.get(3);
            if (scan != null) {
                photoCnt++;
                auditKeyView.renderRfidContent(scan.getScanContent(), scan.getType(), scan.getScanPic());
            }
        }
        auditKeyView.setSafeBoxBindStatus(body.getSafeBoxBindStatus());
    }

    /**
     * Removes the local database row for this VIN, report and type, and always returns true.
     */
    public boolean RellydeletePhoto(int picType) {
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(),(String) CacheUtils.getInstance().get("reportId "),picType);
        return true;
    }


    @Override
    public boolean deletePhoto(int picType) {
        boolean isDeleted = super.deletePhoto(picType);
        if (isDeleted) {
            LogUtils.d(TAG, "deletePhoto: isDeleted");
            photoCnt--;

            setKeyStatus(false);
            willdeletePic.add(picType);
        }
        return isDeleted;
    }
}
