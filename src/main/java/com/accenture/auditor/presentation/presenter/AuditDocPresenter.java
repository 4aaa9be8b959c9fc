/*
 * Drives the document step of a vehicle audit: it tracks a scanned VIN, a scanned RFID and a count
 * of document photos, and turns them into a document status of 2 (ok) or 1 that is shown on the
 * view and written into the shared save request. Vehicle detail passes from setVehicleDetail
 * through the lifecycle-bound VehicleDetailObserver into renderVehicleDetail, which resets the
 * photo count and seeds the scanned values from the detail's scan map. Every scan, clear, photo
 * deletion and photo upload then calls handleDocStatus, which reads the RFIDs bound to the vehicle
 * from the local database and applies rules that depend on the safe-box and force-photo flags.
 * uploadPic sends a picture through ReportPicUseCase when online and UploadPicUseCase otherwise,
 * then records a PicInfo or ScanInfo in the save request. Deleted picture types are queued and
 * removed from the local picture table in saveVehicleDetail0.
 */
package com.accenture.auditor.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.AuditDocView;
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
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 背夹扫描Presenter
 */
public class AuditDocPresenter extends AuditBasePresenter {

    private static final String TAG = "AuditDocPresenter";
    /**
     * Set by handleDocStatus to whether the computed docStatus differs from laststatus; being
     * static, it holds the result of the last evaluation made by any instance.
     */
    public static boolean docStatuschange=false;
    /**
     * Only renderVehicleDetail assigns this, so it holds the status loaded from the server, and
     * docStatuschange compares each new evaluation against that loaded value rather than against
     * the previous local one.
     */
    private int laststatus=0;
    static {
        LogUtils.setDebug(TAG, true);
    }
    private AuditDocView auditDocView;
    /**
     * Also hands the view to the base presenter, so the base class's shared photo and loading
     * handling works on the same view.
     */
    public void setAuditDocView(AuditDocView auditDocView) {
        this.auditDocView = auditDocView;
        setAuditBaseView(auditDocView);
    }
    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * Commits queued deletions: each picture type collected by deletePhoto is removed for the
     * current VIN and report, then the queue is cleared so a later save does not repeat it. Needs
     * vehicleDetail when the queue is not empty.
     */
    public void saveVehicleDetail0() {
        for(int i=0;i<willdeletePic.size();i++)
        {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();
        saveVehicleDetailRequest.setDocStatus(docStatus);
    }
    /**
     * Wraps the response in a one-item stream bound to the provider's lifecycle, so
     * VehicleDetailObserver receives it only while that lifecycle is active.
     */
    public void setVehicleDetail(GetVehicleDetailResponse vehicleDetailResponse) {
        Observable.just(vehicleDetailResponse)
                .compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }
    /**
     * Picture types waiting for local deletion; a type deleted twice appears twice and is deleted
     * twice.
     */
    public List<Integer> willdeletePic = new ArrayList<>();
    /**
     * Uses the same encoding as the vehicle detail's docStatus: 2 means the document check passed,
     * 1 means it did not.
     */
    private int docStatus = 1;
    private String docVin = null;
    private String docRfid = null;
    /**
     * Document photos currently counted: set from keys 13 and 14 on render, raised by each
     * successful photo upload and lowered by each photo deletion, never below zero.
     */
    private int photoCnt = 0;

    public AuditDocPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    /**
     * Clearing the VIN also drops both document photos 13 and 14; the final recalculation still
     * runs when neither photo existed and deletePhoto did nothing.
     */
    public void clearDocVinInfo() {
        docVin = null;
        deletePhoto(13);
        deletePhoto(14);
        handleDocStatus();
    }

    public void clearDocRfidInfo() {
        docRfid = null;
        deletePhoto(13);
        deletePhoto(14);
        handleDocStatus();
    }

    /**
     * Status is recalculated whether or not the scan matches; without vehicle detail the result
     * compares against an empty string, so only an empty scan returns true.
     */
    public boolean setDocVin(String vin) {
        LogUtils.d(TAG, "setDocVin() called with: scannedVin = [" + vin + "]");
        docVin = vin;
        handleDocStatus();
        return TextUtils.equals(docVin, vehicleDetail == null ? "" : vehicleDetail.getVin());
    }

    /**
     * The return value compares against the vehicle's single docRfid, while handleDocStatus
     * matches against the list of bound RFIDs, so the two answers can differ.
     */
    public boolean setDocRfid(String rfid) {
        LogUtils.d(TAG, "setDocRfid() called with: scannedRfid = [" + rfid + "]");
        docRfid = rfid;
        handleDocStatus();
        String docRfidVehicleDetail = vehicleDetail == null ? "" : vehicleDetail.getDocRfid();
        LogUtils.d(TAG, "setDocRfid: docRfidArg=" + docRfidVehicleDetail);
        return TextUtils.equals(docRfid, docRfidVehicleDetail);
    }

    /**
     * Does nothing until vehicle detail has been loaded; otherwise marks the audit as edited and
     * recomputes docStatus.
     */
    private void handleDocStatus() {
        if (vehicleDetail != null) {
            auditPresenter.setEdited(true);
            // Same cache key that uploadPic and RellydeletePhoto use for the report id.
            String reportId = (String) CacheUtils.getInstance().get("reportId ");
            // RFIDs bound to this report and VIN in the local database; a null list makes the RFID
            // check fail in the unbound-safe-box branch.
            List<String> rfids=CacheUtils.mBmwInfoDB.mKeyRfid.getBIndDocRfid(reportId,vehicleDetail.getVin());

            boolean isVinMatching = (docVin != null && TextUtils.equals(docVin, vehicleDetail.getVin()));

            //多RFID
            boolean isRfidMatching=false;
            // A scan matches when it occurs anywhere inside a bound RFID, for example scan "A1B2"
            // matches bound "XXA1B2YY"; an empty or null scan never matches.
            if(docRfid!=null)
            {
                if(docRfid.length()>0) {
                    if (rfids != null) {
                        for (int i = 0; i < rfids.size(); i++) {
                            if (rfids.get(i).indexOf(docRfid) >= 0) {
                                isRfidMatching = true;
                                break;
                            }
                        }
                    }
                }
            }

            LogUtils.d(TAG, "handleDocStatus: isVinMatching=" + isVinMatching + ", isRfidMatching=" + isRfidMatching
                    + ", photoCnt=" + photoCnt + ", vehicleDetail vin=" + vehicleDetail.getVin()
                    + ", vehicleDetail docRfid=" + vehicleDetail.getDocRfid() + ", docVin=" + docVin + ", docRfid=" + docRfid);
            // Without a view, docStatus keeps its previous value, but docStatuschange is still
            // recomputed from it.
            if (auditDocView != null) {
                boolean docStatusOk;

                // Safe box not bound (any value other than 1): two document photos are needed.
                // With force on, docVin "V1" and photoCnt 2 pass even if the VIN differs; with
                // force off, a matching VIN and RFID pass with zero photos. Both cases then fail
                // if the bound list or the scanned RFID is null.
                if (vehicleDetail.getSafeBoxBindStatus() != 1) {
                    if (vehicleDetail.getDocForceStatus() == 1) {
                        //当强拍开关打开的时候，必须有VIN码
                        //照片必须有2张
                        docStatusOk = (docVin != null && 2 == photoCnt);
                    } else {
                        //VIN码和RFID都符合  或者必须有两张照片
                        docStatusOk = (isVinMatching && isRfidMatching) || (2 == photoCnt);
                    }
                    //还要判断RFID是否为空
                    if(rfids==null||docRfid==null)
                        docStatusOk = false;
                } else {
                    // Safe box bound: one document photo is enough and the RFID is ignored, for
                    // example force off with photoCnt 1 passes even with no VIN scanned.
                    if (vehicleDetail.getDocForceStatus() == 1) {
                        //当强拍开关打开的时候，必须有VIN码
                        //照片必须有1张
                        docStatusOk = (1 == photoCnt) && (docVin != null);
                    } else {
                        //VIN码符合  或者必须有一张照片
                        docStatusOk = isVinMatching || (1 == photoCnt);
                    }
                }

                auditDocView.setDocStatus(docStatusOk);
                // Example: docStatusOk true gives docStatus 2, which saveVehicleDetail0 later
                // copies into the save request.
                docStatus = docStatusOk ? 2 : 1;
            }
            // Against laststatus from the server, so changing a value and changing it back leaves
            // docStatuschange false.
            if (laststatus != docStatus) {
                docStatuschange = true;
            } else {
                docStatuschange = false;
            }
        }
    }

    /**
     * Only overrides the given flag when the vehicle has no docRfid: a cached docRfidScanStatus of
     * 1 accepts any non-empty scan; a missing or non-Integer value defaults to 2, giving false.
     * When docRfid is present the argument is returned unchanged.
     */
    protected boolean isDocRfidMatching(boolean isRfidMatching) {
        if (TextUtils.isEmpty(vehicleDetail.getDocRfid())) {
            int scanStatus = 2;
            Object scanStatusObj = CacheUtils.getInstance().get("docRfidScanStatus");
            if (scanStatusObj instanceof Integer) {
                scanStatus = (int) scanStatusObj;
            }
            LogUtils.d(TAG, "handleDocStatus: scanStatus=" + scanStatus);
            if (1 == scanStatus) {
                isRfidMatching = !TextUtils.isEmpty(docRfid);
            } else {
                isRfidMatching = false;
            }
        }

        return isRfidMatching;
    }
    /**
     * Clears only the scanned VIN; unlike clearDocVinInfo the document photos stay.
     */
    public void deleteVinPhoto() {
        docVin = null;
        handleDocStatus();
    }
    public void deleteRfidPhoto() {
        docRfid = null;
        handleDocStatus();
    }

    /**
     * Deletes the picture type for the current VIN and report from the local table at once, and
     * always returns true; needs vehicleDetail.
     */
    public boolean RellydeletePhoto(int picType) {
            CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(),(String)CacheUtils.getInstance().get("reportId "),picType);
        return true;
    }
    @Override
    public boolean deletePhoto(int picType) {
        boolean isDeleted = super.deletePhoto(picType);
        if (isDeleted) {

            if (1000 > picType) {
                //不是扫描项目，那么可以认为是商品车照片被删除
                LogUtils.d(TAG, "deletePhoto: isDeleted");
                if (photoCnt > 0) {
                    photoCnt--;
                }
            }
            handleDocStatus();

            willdeletePic.add(picType);
        }
        return isDeleted;
    }

    @Override
    public void uploadPic(String imagePath, int picType, String createTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = ["
                + createTime + "]");
        auditPresenter.setEdited(true);
        String token = (String) CacheUtils.getInstance().get("token");
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.setPath(imagePath);
        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setCreate_time(createTime);
        uploadPicRequest.setReportid((String) CacheUtils.getInstance().get("reportId "));
        uploadPicRequest.setVin(vehicleDetail.getVin());
        if (picType == 1001) {
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("docVinScanStatus"));
        } else if (picType == 1002) {
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("docRfidScanStatus"));
        }
        uploadPicRequest.setScanContent(scanContent);

        // Scan types drop their 1000 offset for the fence lookup: 1001 becomes 1, 1002 becomes 2,
        // and photo type 13 stays 13.
        final int finalPicType = 1000 <= picType ? picType - 1000 : picType;
        NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext())
                .flatMap((Function<Boolean, ObservableSource<UploadPicResponse>>) networkConnected -> {
                    // Connected: the fence comes from Constants, the request is flagged as sent
                    // over the network and goes through ReportPicUseCase; otherwise the fence is
                    // "?" and UploadPicUseCase handles it.
                    if (networkConnected) {
                        uploadPicRequest.setPic_fence(Constants.getPicFence(finalPicType));
                        uploadPicRequest.uploadThroughNetwork = true;
                        final ReportPicUseCase reportPicUseCase = new ReportPicUseCase();
                        return reportPicUseCase.buildUseCaseObservable(new ReportPicUseCase.Params(uploadPicRequest, token));
                    } else {
                        uploadPicRequest.setPic_fence("?");
                        final UploadPicUseCase uploadPicUseCase = new UploadPicUseCase();
                        return uploadPicUseCase.buildUseCaseObservable(UploadPicUseCase.Params.forUpload(uploadPicRequest, token));
                    }
                })
                .compose(RxUtils.applySchedulers())
                .onErrorResumeNext(throwable -> {
                    // Any error before this point becomes a code 800 response whose body is the
                    // request as JSON, so onNext records the picture as an offline upload and can
                    // still read pic_id from that body.
                    UploadPicResponse uploadPicResponse = new UploadPicResponse();
                    Gson gson = new Gson();
                    uploadPicResponse.setCode(800);
                    uploadPicResponse.setBody(gson.toJson(uploadPicRequest));
                    return Observable.just(uploadPicResponse);
                })
                .subscribeWith(new DefaultObserver<UploadPicResponse>() {
                    @Override
                    public void onNext(UploadPicResponse uploadPicResponse) {
                        super.onNext(uploadPicResponse);
                        LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + uploadPicResponse + "]");
                        boolean isOfflineUpload = false;
                        // 800 only comes from the fallback above, so it marks the offline path.
                        if (800 == uploadPicResponse.getCode()) {
                            isOfflineUpload = true;
                            auditDocView.closeLoading();
                        }

                        if (uploadPicResponse.isOk() || isOfflineUpload) {
                            String picId = null;

                            try {
                                // The body is read back as an UploadPicRequest only to get the
                                // picture id; if parsing fails picId stays null and the record is
                                // still saved.
                                final UploadPicRequest responseUploadPicRequest = new Gson().fromJson(uploadPicResponse.getBody(), UploadPicRequest.class);
                                picId = responseUploadPicRequest.getPic_id();
                            } catch (Exception e) {
                            }

                            // Photo types are counted and recomputed before the PicInfo is added,
                            // so the view's status already reflects the new photo.
                            if (1000 > picType) {
                                final VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                                picInfo.setPicId(picId);
                                //这里统一为待审核状态
                                picInfo.setUploadStatus(1);
                                picInfo.setPicType(picType);
                                picInfo.setUploadTime(createTime);
                                if (isOfflineUpload) {
                                    picInfo.setPicFence("?");
                                }
                                //自增照片数量
                                photoCnt++;
                                handleDocStatus();
                                if (null != saveVehicleDetailRequest) {
                                    saveVehicleDetailRequest.AddPic(picInfo);
                                }
                            } else {
                                // Scan results are stored with the offset removed, for example
                                // 1002 becomes type 2, the same key renderVehicleDetail reads RFID
                                // scans from.
                                VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                                scanInfo.setType(picType - 1000);


                                int scanStatus = 0;
                                if (1001 == picType) {
                                    scanStatus = (int) CacheUtils.getInstance().get("docVinScanStatus");
                                } else if (1002 == picType) {
                                    scanStatus = (int) CacheUtils.getInstance().get("docRfidScanStatus");
                                }

                                scanInfo.setScanPic(picId);
                                scanInfo.setScanTime(createTime);
                                scanInfo.setScanStatus(scanStatus);
                                scanInfo.setScanContent(scanContent);
                                if (isOfflineUpload) {
                                    scanInfo.setScanFence("?");
                                }
                                if (null != saveVehicleDetailRequest) {
                                    saveVehicleDetailRequest.getScanList().add(scanInfo);
                                }
                            }
                        } else {
                            auditDocView.showError(uploadPicResponse.getMsg());
                        }
                        //关闭Loading
                        closeLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "UploadPicObserver onError: exception=" + e);
                        if (isUploadingPic) {
                            isUploadingPic = false;
                            //没有在获取围栏信息时直接关闭
                            if (!isGettingFence) {
                                auditDocView.closeLoading();
                            }

                        }
                    }
                });
        isUploadingPic = true;
        // Shows the dialog only when none exists or it is not already showing, so consecutive
        // uploads do not stack dialogs.
        if (null != auditDocView && (null == auditDocView.getLoadingDialog() || !auditDocView.isLoading())) {
            auditDocView.showLoading();
        }
    }

    /**
     * Dismisses only if an upload set the flag, and clears it so a second call leaves the dialog
     * alone.
     */
    private void closeLoading() {
        if (isUploadingPic) {
            isUploadingPic = false;
            auditDocView.closeLoading();
        }
        LogUtils.d(TAG, "closeLoading: isUploadingPic=" + isUploadingPic
                + ", isGettingFence=" + isGettingFence);
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body vehicleDetail) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + vehicleDetail + "]");
        // A null body leaves the view and all state unchanged.
        if (null == vehicleDetail) {
            return;
        }
        auditDocView.renderRfid(vehicleDetail.getDocRfid());
        auditDocView.renderVin(vehicleDetail.getVin());
        auditDocView.renderDealer(vehicleDetail.getDealerName(), vehicleDetail.getDealerCode());
        auditDocView.setDocStatus(vehicleDetail.getDocStatus() == 2);
        // Loads the server status into both fields, giving the baseline that handleDocStatus
        // compares against for docStatuschange.
        laststatus = docStatus = vehicleDetail.getDocStatus();
        auditDocView.setSafeBoxBindStatus(vehicleDetail.getSafeBoxBindStatus());
        auditDocView.renderDocForceStatus(1 == vehicleDetail.getDocForceStatus());

        //处理照片
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = vehicleDetail.getPicMap();
        auditDocView.renderDocPhoto(picMap);
        // Only keys 13 and 14 count, so a map with keys 13, 14 and 20 gives photoCnt 2.
        photoCnt = 0;
        if (picMap != null) {
            // photoCnt is reset above, so rendering the same detail twice counts photos 13 and
            // 14 only once.
            Observable.fromIterable(picMap.entrySet()).subscribe(entry -> {
                final Integer key = entry.getKey();
                switch (key) {
                    case 13:
                    case 14:
                        photoCnt++;
                        break;
                }
            });
        }
        //处理扫描
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = vehicleDetail.getScanMap();
        if (null != scanMap) {
            // Scan map key 1 holds the VIN scan and key 2 the RFID scan. They are seeded without
            // calling handleDocStatus, so the shown status stays the server's until the next
            // change.
            final VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanMap.get(1);
            if (null != scanInfo) {
                auditDocView.renderVinContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType());
                docVin = scanInfo.getScanContent();
            }

            final VehicleListResponse.vehicleDetail.ScanInfo scanInfo1 = scanMap.get(2);
            if (null != scanInfo1) {
                auditDocView.renderRfidContent(scanInfo1.getScanContent(), scanInfo1.getScanPic(), scanInfo1.getType());
                docRfid = scanInfo1.getScanContent();
            }
        }
    }


    /**
     * Stores the body in the shared vehicleDetail field before rendering, because handleDocStatus,
     * uploadPic and the delete methods all read that field; when the view is gone the response is
     * ignored.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {
        @Override
        public void onNext(GetVehicleDetailResponse getVehicleDetailResponse) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + getVehicleDetailResponse);
            if (null == auditDocView) {
                return;
            }
            if (getVehicleDetailResponse.isOk()) {
                GetVehicleDetailResponse.Body vd = getVehicleDetailResponse.getBody();
                vehicleDetail = vd;
                renderVehicleDetail(vd);
            } else {
                auditDocView.showError(getVehicleDetailResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }

    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        String imagePath;
        int picType;
        String uploadTime;
        String scanContent;

        @Override
        public void onNext(UploadPicResponse uploadPicResponse) {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    }
}
