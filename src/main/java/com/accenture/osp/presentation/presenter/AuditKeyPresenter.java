/*
 * Drives the key step of an audit: it decides whether the vehicle's key is confirmed, either from
 * an RFID match or from two uploaded key photos. It keeps that decision in the static keyStatus (2
 * confirmed, 1 not), with a change flag measured against the value loaded in renderKeyDetail.
 * uploadPic sends a photo through ReportPicUseCase when online or UploadPicUseCase when offline
 * and turns any failure into a code-800 response. On a result it adds a PicInfo or ScanInfo to the
 * save request shared through auditPresenter. deletePhoto queues deletions that saveVehicleDetail0
 * applies to the local store; saveVehicleDetail0 also copies keyStatus into the save request, and
 * uploadPic needs setAuditPresenter and setVehicleDetail to have run first.
 */
package com.accenture.osp.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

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
import com.accenture.osp.presentation.view.AuditKeyView;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class AuditKeyPresenter extends AuditBasePresenter {

    private static final String TAG = "AuditKeyPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Static, so the value is shared by every instance and kept after this presenter goes away; 2
     * means confirmed, 1 not confirmed.
     */
    public static int keyStatus = 1;
    /**
     * True when keyStatus differs from laststatus after the last status update that compared them.
     */
    public static boolean keyStatuschange = false;
    private AuditKeyView auditKeyView;

    /**
     * Key status as loaded by renderKeyDetail, the baseline for keyStatuschange.
     */
    private int laststatus=0;
    /**
     * Uploaded key photos minus deleted ones; reaching 2 confirms the key without an RFID match.
     */
    private int photoCnt = 0;

    public AuditKeyPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }
    /**
     * Picture types removed through deletePhoto, deleted from the local store by
     * saveVehicleDetail0; a later upload of the same type takes it back out.
     */
    public List<Integer> willdeletePic = new ArrayList<>();

    /**
     * Applies queued deletions, then copies the static keyStatus into the save request and marks
     * the audit edited; with no save request only the deletions happen.
     */
    public void saveVehicleDetail0() {
        for (int i = 0; i < willdeletePic.size(); i++) {
            RellydeletePhoto(willdeletePic.get(i));

        }
        willdeletePic.clear();
        if (null != saveVehicleDetailRequest) {
            saveVehicleDetailRequest.setKeyStatus(keyStatus);
            if (null != auditPresenter)
                auditPresenter.setEdited(true);

        }
    }

    @Override
    public void uploadPic(String imagePath, int picType, String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "]");
        // auditPresenter and vehicleDetail are both used here without a null check, so both must
        // be set.
        auditPresenter.setEdited(true);
        final String token = (String) CacheUtils.getInstance().get("token");

        final UploadPicRequest request = new UploadPicRequest();
        request.setPath(imagePath);
        request.setPic_type(picType);
        request.setCreate_time(uploadTime);
        request.setReportid((String) CacheUtils.getInstance().get("reportId "));
        request.setVin(vehicleDetail.getVin());
        // A cached value that cannot be cast to Integer falls back to scan status 2.
        try {
            request.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
        } catch (Exception e) {
            request.setScanStatus(2);
        }
        request.setScanContent(scanContent);

        // scan pictures use types offset by 1000
        int fencePicType = 1000 <= picType ? picType - 1000 : picType;

        NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext())
                .flatMap(isConnected -> {
                    if (isConnected) {
                        request.setPic_fence(Constants.getPicFence(fencePicType));
                        request.uploadThroughNetwork = true;
                        return new ReportPicUseCase().buildUseCaseObservable(new ReportPicUseCase.Params(request, token));
                    } else {
                        request.setPic_fence("?");
                        return new UploadPicUseCase().buildUseCaseObservable(UploadPicUseCase.Params.forUpload(request, token));
                    }
                })
                .compose(RxUtils.applySchedulers())
                .onErrorResumeNext(throwable -> {
                    // code 800 marks a failed upload; the request itself is carried in the body
                    UploadPicResponse resp = new UploadPicResponse();
                    // Serializing the request lets onNext read pic_id back from the body as it
                    // does for a server reply, so a failed upload is still recorded locally.
                    Gson gson = new Gson();
                    resp.setCode(800);
                    resp.setBody(gson.toJson(request));
                    return Observable.just(resp);
                })
                .subscribeWith(new DefaultObserver<UploadPicResponse>() {
                    @Override
                    public void onNext(UploadPicResponse response) {
                        super.onNext(response);
                        LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "], picType=" + picType + ", uploadTime=" + uploadTime);
                        // Code 800 marks the failed case built above: loading closes at once and
                        // the picture is recorded with fence "?" instead of an error being shown.
                        boolean isManualUpload = false;
                        if (800 == response.getCode()) {
                            auditKeyView.closeLoading();
                            isManualUpload = true;
                        }

                        // A server reply that is not ok shows its message and records nothing; an
                        // ok reply and a code-800 response both record the picture.
                        if (!response.isOk() && !isManualUpload) {
                            auditKeyView.showError(response.getMsg());
                        } else {
                            String picId = null;
                            // picId stays null if the body does not parse as an UploadPicRequest.
                            try {
                                picId = new Gson().fromJson(response.getBody(), UploadPicRequest.class).getPic_id();
                            } catch (Exception e) {
                            }
                            // Order matters: the count rises before deletePhoto, which lowers it
                            // again only if this type already held a picture, so replacing a photo
                            // keeps the count. Example: count 1 with that type stored gives 2,
                            // then 1.
                            photoCnt++;
                            AuditKeyPresenter.this.deletePhoto(picType);
                            // deletePhoto may just have queued this type; removeAll drops every
                            // queued copy, so saveVehicleDetail0 does not delete this slot's local
                            // record.
                            willdeletePic.removeAll(Collections.singletonList(picType));
                            // Types below 1000 are recorded as PicInfo with upload status 1 and
                            // confirm the key; types from 1000 up are recorded as ScanInfo with
                            // type picType minus 1000.
                            if (1000 > picType) {
                                final VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                                picInfo.setPicId(picId);
                                picInfo.setUploadStatus(1);
                                picInfo.setPicType(picType);
                                picInfo.setUploadTime(uploadTime);

                                // Any photo upload below type 1000 confirms the key, whatever
                                // photoCnt is.
                                setKeyStatus(true);
                                if (isManualUpload)
                                    picInfo.setPicFence("?");
                                if (null != saveVehicleDetailRequest) {
                                    saveVehicleDetailRequest.AddPic(picInfo);
                                }
                            } else {
                                final VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                                scanInfo.setType(picType - 1000);
                                scanInfo.setScanPic(picId);
                                scanInfo.setScanTime(uploadTime);
                                // As for the request above, a missing or non-Integer cache
                                // value falls back to 2.
                                try {
                                    scanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
                                } catch (Exception e) {
                                    scanInfo.setScanStatus(2);
                                }
                                scanInfo.setScanContent(scanContent);
                                if (isManualUpload)
                                    scanInfo.setScanFence("?");
                                if (null != saveVehicleDetailRequest) {
                                    saveVehicleDetailRequest.getScanList().add(scanInfo);
                                }
                            }
                        }

                        // Closes loading only if it is still marked open; for a code-800 response
                        // it was already closed above.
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
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        LogUtils.d(TAG, "UploadPicObserver onError: exception=" + exception);
                        // Clears the flag and closes loading as onNext does.
                        if (isUploadingPic) {

                            isUploadingPic = false;
                            auditKeyView.closeLoading();
                        }
                    }


                });

        // The flag is set after the chain is subscribed; the callbacks close loading only while it
        // is set.
        isUploadingPic = true;
        if (null != auditKeyView) {
            final BaseBottomDialog loadingDialog = auditKeyView.getLoadingDialog();
            if (null == loadingDialog) {
                auditKeyView.showLoading();
            } else if (!loadingDialog.isVisible()) {
                auditKeyView.showLoading();
            }
        }
    }

    /**
     * Does nothing until both the view and vehicleDetail are set; otherwise the key status follows
     * the RFID match.
     */
    public void setKeyRfid(String keyRfid) {
        if (null == auditKeyView) return;
        if (null == vehicleDetail) return;

        final boolean isKeyMatch = isKeyMatch(keyRfid);
        setKeyStatus(isKeyMatch);
    }

    private boolean isKeyMatch(String rfid) {
        // True if any of the vehicle's RFIDs equals the scanned one; blockingFirst(false) yields
        // false when none match or the list is empty.
        boolean isMatch = Observable.fromIterable(vehicleDetail.getKeyRfids())
                .map(keyRfid -> TextUtils.equals(rfid, keyRfid))
                .filter(match -> match)
                .blockingFirst(false);
        LogUtils.d(TAG, "isKeyMatch: isMatch=" + isMatch);
        return isMatch;
    }

    public void setAuditKeyView(AuditKeyView auditKeyView) {
        this.auditKeyView = auditKeyView;
        setAuditBaseView(auditKeyView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        // Shares the parent's save request, which uploadPic and saveVehicleDetail0 write into.
        this.auditPresenter = auditPresenter;
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * Delivers an already fetched response through the provider's lifecycle binding to
     * VehicleDetailObserver, which stores vehicleDetail.
     */
    public void setVehicleDetail(GetVehicleDetailResponse response) {
        final Observable<GetVehicleDetailResponse> getVehicleDetailObservable = Observable.just(response);
        final Observable<GetVehicleDetailResponse> transformedObservable = getVehicleDetailObservable.compose(provider.bindToLifecycle());
        final VehicleDetailObserver vehicleDetailObserver = new VehicleDetailObserver();
        transformedObservable.subscribe(vehicleDetailObserver);
    }

    public void setKeyStatus(boolean isKeyMatch) {
        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + isKeyMatch + ", photoCnt=" + photoCnt + "]");
        // Two photos confirm the key even without a match. Example: photoCnt 2 with no RFID match
        // gives keyStatus 2.
        isKeyMatch = isKeyMatch || 2 == photoCnt;
        if (null != auditKeyView) {
            // auditPresenter must be set whenever the view is.
            auditPresenter.setEdited(true);
            auditKeyView.setKeyStatus(isKeyMatch);
        }
        // Without a save request keyStatus keeps its old value, yet the change flag is still
        // recomputed.
        if (null != saveVehicleDetailRequest) {
            keyStatus = isKeyMatch ? 2 : 1;
        }
        if (laststatus!=keyStatus){
            keyStatuschange=true;
        }else keyStatuschange=false;
    }

    /**
     * Sets the status directly; with init true the change flag keeps its previous value, so an
     * initial value is not counted as a change.
     */
    public void setKeyStatus(int status,boolean init)
    {
        keyStatus=status;
        if (!init){
            if (laststatus!=keyStatus){
                keyStatuschange=true;
            }else keyStatuschange=false;
        }
    }

    public void renderKeyDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (null == body) return;
        // The loaded status becomes both the current value and the baseline laststatus;
        // keyStatuschange itself is not reset here.
        keyStatus=body.getKeyStatus();
        laststatus = keyStatus ;
        auditKeyView.renderVin(body.getVin());
        auditKeyView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditKeyView.renderKeyStatus(body.getKeyStatus());
        // The cached safe-box bind status is cast straight to int.
        int bindStatus = (int) CacheUtils.getInstance().get("hasbindsafebox");
        auditKeyView.setSafeBoxBindStatus(bindStatus);
    }

    /**
     * Deletes the local record for this type at once and always returns true; vehicleDetail must
     * be set.
     */
    public boolean RellydeletePhoto(int picType) {
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), picType);
        return true;
    }

    @Override
    public boolean deletePhoto(int picType) {
        // An existing picture lowers photoCnt, withdraws key confirmation and is queued for
        // deletion at save time. Example: photoCnt 2 drops to 1, so setKeyStatus(false) gives
        // keyStatus 1.
        boolean isDeleted = super.deletePhoto(picType);
        if (isDeleted) {
            LogUtils.d(TAG, "deletePhoto: isDeleted");
            photoCnt--;
            setKeyStatus(false);
            willdeletePic.add(picType);
        }
        return isDeleted;
    }

    /**
     * On success it stores vehicleDetail and renders the key details, otherwise it shows the
     * server message; nothing happens before a view is attached.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);
            if (null == auditKeyView) return;

            if (response.isOk()) {
                final GetVehicleDetailResponse.Body body = response.getBody();
                if (null == body) return;
                vehicleDetail = body;
                renderKeyDetail(body);
            } else {
                auditKeyView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);

        }
    }

    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        int picType;
        String imagePath;
        String uploadTime;
        String scanContent;


        @Override
        public void onNext(UploadPicResponse response) {
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
        }
    }

}
