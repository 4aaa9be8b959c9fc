/*
 * Presenter for the document step of an audit. It takes a vehicle detail response, shows it on
 * AuditDocView, and loads docVin, docRfid, photoCnt and docStatus from it. Vin and rfid scans,
 * photo uploads and photo deletions each run handleDocStatus, which works out whether the document
 * is complete and sets docStatuschange against the status loaded from the server. Uploads go
 * through ReportPicUseCase when the network is up and UploadPicUseCase when it is not; their
 * results are added to the saveVehicleDetailRequest shared with AuditPresenter. Deleted photo
 * types are held in willdeletePic and only removed from the local database when saveVehicleDetail0
 * runs.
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
import com.accenture.osp.presentation.view.AuditDocView;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuditDocPresenter extends AuditBasePresenter {

    private static final String TAG = "devuser AuditDocPresenter";
    private AuditDocView auditDocView;
    /**
     * Status loaded by renderVehicleDetail; it is the baseline that docStatuschange compares
     * against, not the result of the previous recompute.
     */
    private int laststatus = 0;
    /**
     * Photo types the user deleted whose local database rows are only removed at save time. A type
     * can appear more than once, and each entry triggers its own delete.
     */
    public List<Integer> willdeletePic = new ArrayList<>();

    static {
        // Turns on debug logging for this TAG once, when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set to 1 when the document is incomplete and 2 when it is complete by handleDocStatus, and
     * written into the save request by saveVehicleDetail0.
     */
    private int docStatus = 1;
    /**
     * Static, so the flag is shared by all instances; handleDocStatus and setDocStatus overwrite
     * it on each call.
     */
    public static boolean docStatuschange = false;

    // 记录本地选择的vin
    private String docVin = null;
    // 记录本地选择的docRfid
    private String docRfid = null;

    /**
     * Number of photos below type 1000 held for the current vehicle; the photo route to completion
     * needs exactly 2.
     */
    private int photoCnt = 0;

    public AuditDocPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setAuditDocView(AuditDocView auditDocView) {
        this.auditDocView = auditDocView;
        // Registers the same view with the base presenter so both act on one screen.
        this.setAuditBaseView(auditDocView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        // Shares the parent's request object, so pictures and scans added in uploadPic end up in
        // the request the parent saves.
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * Commits the queued deletions first, then clears the queue so a later save does not delete
     * the same types again.
     */
    public void saveVehicleDetail0() {
        for (int i = 0; i < willdeletePic.size(); i++) {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();
        saveVehicleDetailRequest.setDocStatus(docStatus);
    }

    public void setVehicleDetail(GetVehicleDetailResponse getVehicleDetailResponse) {
        // Wraps an already fetched response so VehicleDetailObserver handles it, and the lifecycle
        // binding drops it once the screen's lifecycle ends.
        Observable.just(getVehicleDetailResponse).compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }

    /**
     * 清除docvin信息
     */
    public void clearDocVinInfo() {
        docVin = null;
        // Clearing the vin also removes photos 13 and 14; each delete that succeeds lowers
        // photoCnt and recomputes status. The final call still updates status when neither photo
        // existed.
        deletePhoto(13);
        deletePhoto(14);
        handleDocStatus();
    }


    /**
     * 清除docRfid信息
     */
    public void clearDocRfidInfo() {
        docRfid = null;
        deletePhoto(13);
        deletePhoto(14);
        handleDocStatus();
    }

    /**
     * 设置单据vin
     * @param scannedVin 扫入的单据vin
     */
    public boolean setDocVin(String scannedVin) {
        LogUtils.d(TAG, "setDocVin() called with: scannedVin = [" + scannedVin + "]");

        // Status is recomputed before the match check. The return value only compares against the
        // vehicle vin and ignores the rfid and photo conditions. With no vehicle loaded it
        // compares against "", so any non-empty scan returns false.
        docVin = scannedVin;
        handleDocStatus();
        // 校验和单据内容是否匹配上
        String docVinArg = vehicleDetail == null ? "" : vehicleDetail.getVin();
        return TextUtils.equals(docVin, docVinArg);
    }

    /**
     * 设置单据Rfid
     * @param scannedRfid 扫入的单据rfid
     */
    public boolean setDocRfid(String scannedRfid) {
        LogUtils.d(TAG, "setDocRfid() called with: scannedRfid = [" + scannedRfid + "]");
        docRfid = scannedRfid;
        handleDocStatus();
        String docRfidArg;
        // Same rule as setDocVin: with no vehicle loaded the scan is compared with "", so a
        // non-empty rfid is reported as not matching.
        if (vehicleDetail == null) {
            docRfidArg = "";
        } else {
            docRfidArg = vehicleDetail.getDocRfid();
        }
        LogUtils.d(TAG, "setDocRfid: docRfidArg=" + docRfidArg);
        // 校验和单据内容是否匹配上
        return TextUtils.equals(docRfid, docRfidArg);
    }

    /**
     * 根据当前单据录入状态修改单据录入状态
     */
    private void handleDocStatus() {
        // Before a vehicle is loaded nothing is evaluated: the edited flag, docStatus and
        // docStatuschange are all left as they are.
        if (vehicleDetail == null) {
            return;
        }
        auditPresenter.setEdited(true);
        /*
         * 1. 单据没有扫或者输入vin, 则判定为未完成;
         * 2. docVin与vehicleDetail的vin相同, 且rfid存在于绑定的rfid中,
         *    或者vin卡片有拍照, 则判定为完成; 否则判定为未完成
         */
        String reportId = (String) CacheUtils.getInstance().get("reportId ");
        // Rfids bound in the local database to this report and vin; the lookup can return null,
        // which later forces the status to incomplete.
        List<String> bmwBindRFIDS = CacheUtils.mBmwInfoDB.mKeyRfid.getBIndDocRfid(reportId, vehicleDetail.getVin());

        boolean isVinMatching = false, isRfidMatching = false;
        if (docVin != null) {
            isVinMatching = TextUtils.equals(docVin, vehicleDetail.getVin());
        }
        
        // Match is by substring: a docRfid of "AB12" matches a bound entry "XXAB12YY". A null or
        // empty docRfid never matches.
        if (docRfid != null && docRfid.length() > 0 && bmwBindRFIDS != null) {
            for (int i = 0; i < bmwBindRFIDS.size(); i++) {
                if (bmwBindRFIDS.get(i).indexOf(docRfid) >= 0) {
                    isRfidMatching = true;
                    break;
                }
            }
        }

        LogUtils.d(TAG, "handleDocStatus: isVinMatching=" + isVinMatching + ", isRfidMatching=" + isRfidMatching + ", photoCnt=" + photoCnt
                + ", vehicleDetail vin=" + vehicleDetail.getVin() + ", vehicleDetail docRfid=" + vehicleDetail.getDocRfid()
                + ", docVin=" + docVin + ", docRfid=" + docRfid);
        // Without a view, docStatus keeps its previous value, but docStatuschange below is still
        // compared against laststatus.
        if (auditDocView != null) {
            // The && binds tighter than ||. A non-empty docVin is complete either when both vin
            // and rfid match, or when exactly two photos exist even if the vin differs. Example:
            // docVin "V1" equal to the vehicle vin plus a matched rfid gives done.
            boolean isDone = (
                    !TextUtils.isEmpty(docVin)
                            && (isVinMatching && isRfidMatching || 2 == photoCnt)
            );

            // Overrides both routes: with no bound rfid list or no scanned rfid, the document is
            // incomplete even when photoCnt is 2.
            if (bmwBindRFIDS == null || docRfid == null) {
                isDone = false;
            }

            auditDocView.setDocStatus(isDone);
            docStatus = isDone ? 2 : 1;
        }
        if (laststatus != docStatus) {
            docStatuschange = true;
        }else{
            docStatuschange = false;
        }
    }


    /**
     * 删除vin照片
     */
    public void deleteVinPhoto() {
        // Only clears the scanned vin and recomputes status; no photo or database row is removed
        // here.
        docVin = null;
        handleDocStatus();
    }

    /**
     * 删除rfid照片
     */
    public void deleteRfidPhoto() {
        docRfid = null;
        handleDocStatus();
    }

    /**
     * When bMwInit is true the status is stored without touching docStatuschange.
     */
    public void setDocStatus(int docStatus, boolean bMwInit) {
        this.docStatus = docStatus;
        if (!bMwInit) {
            if (laststatus != docStatus) {
                docStatuschange = true;
            }else{
                docStatuschange = false;
            }
        }
    }

    public boolean RellydeletePhoto(int type) {
        // Removes the stored picture of this type for the current vin and report from the local
        // database. It needs vehicleDetail to be loaded and always returns true.
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), type);
        return true;
    }

    @Override
    public boolean deletePhoto(int type) {
        // The base class decides whether anything was deleted; when it returns false, the count,
        // the status and the queue are left unchanged.
        boolean isDeleted = super.deletePhoto(type);
        if (isDeleted) {
            // Only types below 1000 count as photos; the check on photoCnt keeps the count from
            // going below zero.
            if (1000 > type) {
                //照片删除的时候将保存的数量减一
                LogUtils.d(TAG, "deletePhoto: isDeleted");
                if(photoCnt>0) {
                    photoCnt--;
                }
            }
            handleDocStatus();
            // Status is recomputed before the type is queued, so the view updates now while the
            // database delete waits for saveVehicleDetail0.
            willdeletePic.add(type);
        }
        return isDeleted;
    }

    @Override
    public void uploadPic(String path, int picType, String createTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + path + "], picType = [" + picType + "], uploadTime = [" + createTime + "]");
        auditPresenter.setEdited(true);
        String token = (String) CacheUtils.getInstance().get("token");
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.setPath(path);
        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setCreate_time(createTime);
        uploadPicRequest.setReportid((String) CacheUtils.getInstance().get("reportId "));
        // Requires vehicleDetail to be loaded before any upload.
        uploadPicRequest.setVin(vehicleDetail.getVin());

        // Only types 1001 and 1002 carry a cached scan status; other types leave it unset.
        if (1001 == picType) {
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("docVinScanStatus"));
        } else if (1002 == picType) {
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("docRfidScanStatus"));
        }

        uploadPicRequest.setScanContent(scanContent);

        // 扫码图片类型减去1000得到围栏类型
        int type = 1000 <= picType ? picType - 1000 : picType;

        // The connectivity result picks the path. When connected, the fence comes from Constants
        // and the request goes to ReportPicUseCase. When offline, the fence is "?" and
        // UploadPicUseCase is used. Both paths change the same captured request.
        NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext()).flatMap(aBoolean -> {
            if (aBoolean) {
                uploadPicRequest.setPic_fence(Constants.getPicFence(type));
                uploadPicRequest.uploadThroughNetwork = true;

                return new ReportPicUseCase().buildUseCaseObservable(new ReportPicUseCase.Params(uploadPicRequest, token));
            } else {
                uploadPicRequest.setPic_fence("?");
                return new UploadPicUseCase().buildUseCaseObservable(UploadPicUseCase.Params.forUpload(uploadPicRequest, token));
            }
        }).compose(RxUtils.applySchedulers()).onErrorResumeNext(throwable -> {
            UploadPicResponse uploadPicResponse = new UploadPicResponse();
            Gson gson = new Gson();
            uploadPicResponse.setCode(800);
            uploadPicResponse.setBody(gson.toJson(uploadPicRequest));

            return Observable.just(uploadPicResponse);
        }).subscribeWith(new DefaultObserver<UploadPicResponse>() {
            @Override
            public void onNext(UploadPicResponse uploadPicResponse) {
                super.onNext(uploadPicResponse);
                LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + uploadPicResponse + "]");

                boolean bOfflinePic = false;

                // Code 800 only comes from the error fallback above; the loading dialog is closed
                // at once for it.
                if (800 == uploadPicResponse.getCode()) {
                    bOfflinePic = true;
                    auditDocView.closeLoading();
                }

                if (uploadPicResponse.isOk() || bOfflinePic) {
                    String picId = null;
                    // The picture id is read by parsing the body as an UploadPicRequest. If
                    // parsing fails, picId stays null and the entry is still recorded.
                    try {
                        Gson gson = new Gson();
                        UploadPicRequest uploadPicRequest = gson.fromJson(uploadPicResponse.getBody(), UploadPicRequest.class);
                        picId = uploadPicRequest.getPic_id();
                    } catch (Exception e) {
                    }
                    // Types below 1000 become a PicInfo, raise photoCnt and recompute status.
                    // Other types become a ScanInfo whose type is picType minus 1000.
                    if (1000 > picType) {
                        VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                        picInfo.setPicId(picId);
                        picInfo.setUploadStatus(1);
                        picInfo.setPicType(picType);
                        picInfo.setUploadTime(createTime);
                        if (bOfflinePic) {
                            picInfo.setPicFence("?");
                        }
                        photoCnt++;
                        handleDocStatus();
                        if (saveVehicleDetailRequest != null) {
                            saveVehicleDetailRequest.AddPic(picInfo);
                        }
                    } else {
                        VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                        scanInfo.setType(picType - 1000);
                        scanInfo.setScanPic(picId);
                        scanInfo.setScanTime(createTime);
                        int scanStatus = 0;
                        if (1001 == picType) {
                            scanStatus = (int) CacheUtils.getInstance().get("docVinScanStatus");
                        } else if (1002 == picType) {
                            scanStatus = (int) CacheUtils.getInstance().get("docRfidScanStatus");
                        }
                        scanInfo.setScanStatus(scanStatus);

                        scanInfo.setScanContent(scanContent);
                        if (bOfflinePic) {
                            scanInfo.setScanFence("?");
                        }
                        if (saveVehicleDetailRequest != null) {
                            saveVehicleDetailRequest.getScanList().add(scanInfo);
                        }
                    }
                } else {
                    auditDocView.showError(uploadPicResponse.getMsg());
                }
                // The shared loading dialog is closed only when no fence request from the base
                // class is still running.
                if (isUploadingPic) {
                    isUploadingPic = false;
                    if (!isGettingFence) auditDocView.closeLoading();
                }
                LogUtils.d(TAG, "UploadPicObserver onNext: isUploadingPic=" + isUploadingPic + ", isGettingFence=" + isGettingFence);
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
                    if (!isGettingFence) auditDocView.closeLoading();
                }
            }
        });

        // Marks the upload as running so onNext or onError can close the dialog. The dialog is
        // shown only when none exists yet or it is not already showing.
        isUploadingPic = true;
        if (null != auditDocView) {
            if (null == auditDocView.getLoadingDialog()) {
                auditDocView.showLoading();
            } else if (!auditDocView.isLoading()) {
                auditDocView.showLoading();
            }
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        // A null body leaves all local state unchanged.
        if (body == null) {
            return;
        }

        auditDocView.renderRfid(body.getDocRfid());
        auditDocView.renderVin(body.getVin());
        auditDocView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditDocView.setDocStatus(body.getDocStatus() == 2);
        // laststatus and docStatus both take the server value, which sets the baseline for later
        // docStatuschange checks.
        laststatus = body.getDocStatus();
        docStatus = body.getDocStatus();
        auditDocView.setSafeBoxBindStatus(body.getSafeBoxBindStatus());
        auditDocView.renderDocForceStatus(1 == body.getDocForceStatus(), body.getDocStatus());

        // 拍照相关
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = body.getPicMap();
        auditDocView.renderDocPhoto(picMap);
        // The count is reset before the picture map is counted.
        photoCnt = 0;
        if (picMap != null) {
            // Only photo types 13 and 14 count; photoCnt is reset above, so rendering twice
            // counts them once.
            Observable.fromIterable(picMap.entrySet()).subscribe(picInfoEntry -> {
                int picType = picInfoEntry.getKey();
                if (13 == picType || 14 == picType) {
                    photoCnt++;
                }
            });
        }
        // 扫码相关
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        if (scanMap != null) {
            // Scan entries are keyed by type: 1 sets docVin and 2 sets docRfid, matching upload
            // types 1001 and 1002 minus 1000.
            VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanMap.get(1);
            if (scanInfo != null) {
                auditDocView.renderVinContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType());
                docVin = scanInfo.getScanContent();
            }
            scanInfo = scanMap.get(2);
            if (scanInfo != null) {
                auditDocView.renderRfidContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType());
                docRfid = scanInfo.getScanContent();
            }
        }
    }

    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {
        @Override
        public void onNext(GetVehicleDetailResponse getVehicleDetailResponse) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + getVehicleDetailResponse);

            // With no view attached the response is ignored and vehicleDetail stays unset.
            if (auditDocView == null) {
                return;
            }
            if (getVehicleDetailResponse.isOk()) {
                GetVehicleDetailResponse.Body vehicle = getVehicleDetailResponse.getBody();
                if (vehicle == null) return;

                // Storing the body in the base field is what lets handleDocStatus, the uploads and
                // the deletes run against this vehicle.
                vehicleDetail = vehicle;
                renderVehicleDetail(vehicleDetail);
            } else {
                auditDocView.showError(getVehicleDetailResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only logged; vehicleDetail and the view are left unchanged.
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }
}
