/*
 * Drives a screen for one selected vehicle-check record. It loads the record's details, tracks the
 * photos and the scan taken for it, uploads photos along with a fence lookup, and finally saves
 * the check to the server. A draft SaveVehicleSignalInfoRequest is built up in place by the
 * download, upload and fence callbacks. handleSubmitStatus emits through a PublishSubject whether
 * submit may be enabled: true when the scanned VIN equals the record's VIN or the draft holds at
 * least two photo entries. uploadPic and submit run their work on new threads: uploadPic polls
 * fenceMap for the fence that FenceObserver writes, and submit uploads pending stored photos one
 * by one, then rebuilds the draft from the local database and sends it. setInfoBean has to come
 * first, since most methods read the record without a null check.
 */
package com.accenture.dealer.presentation.presenter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.net.ApiConnection;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.interactor.DealerDownloadPicUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetFenceUseCase;
import com.accenture.common.domain.interactor.QueryVehicleSignalInfoUseCase;
import com.accenture.common.domain.interactor.SaveVehicleSignalInfoUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.dealer.presentation.view.LongTimeWithoutGpsView;
import com.accenture.dealer.presentation.view.activity.BaseActivity;
import com.accenture.dealer.presentation.view.dialog.ErrorDialog;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * addDisposable, inherited from the shared Presenter, receives the query and save subscriptions.
 * The nested observers are inner classes, so they read and write this presenter's fields directly.
 */
public class LongTimeWithoutGpsPresenter extends Presenter {
    private static final String TAG = "LongTimeWithoutGpsPresenter";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private static final String NO_FENCE = "不在圈";
    private final LongTimeWithoutGpsView view;
    /**
     * Null until setInfoBean is called. getDetailInfo and setScannedVin check for null, but most
     * other methods read its VIN and info id directly, so it has to be set before them.
     */
    private QueryNoSignalListResponse.VehicleCheckInfoBean infoBean;
    /**
     * The draft save request, built up in place. Its pic list is what handleSubmitStatus counts,
     * and submit clears and refills that list from the database before sending.
     */
    private final SaveVehicleSignalInfoRequest saveVehicleSignalInfoRequest
            = new SaveVehicleSignalInfoRequest();
    /**
     * Not final because deleteDealerPhotos swaps in a fresh instance. The constructor and
     * deleteDealerPhotos hand the same instance to the draft request, so setters on this field
     * change the request. Once submit installs a scan bean read from the database, the request
     * holds that bean instead.
     */
    private SaveVehicleSignalInfoRequest.VehicleCheckScanBean vehicleCheckScanBean
            = new SaveVehicleSignalInfoRequest.VehicleCheckScanBean();
    /**
     * These two flags decide when the loading dialog closes. Each observer clears its own flag and
     * closes the dialog only if the other flag is already false, so with both set the dialog stays
     * open until the later of the two replies.
     */
    protected boolean isGettingFence;
    protected boolean isUploadingPic;
    /**
     * Raised once for each OK fence reply that has a body, lowered by deletePhoto and set to 0 by
     * clearvehicleCheckPicBeanList. While it is 0, updateStatus shows "?".
     */
    private int photoCnt = 0;
    private String scannedVin;
    private PublishSubject<Boolean> submitPublishSubject;
    /**
     * Static, so every instance shares them. They hold the last coordinates given to the
     * six-argument getFence, which the three-argument overload reuses, and they stay 0.0 until
     * that first call.
     */
    private static double curlat, curlon;
    /**
     * Fence text keyed by photo type, with the 1000 offset removed. A null value means no reply
     * yet: uploadPic waits on the key and FenceObserver writes it. Keys 1 and 2 get a non-null
     * value in the constructor, so an upload of type 1 or 2 does not wait and takes whatever the
     * map holds at that moment, while type 0 waits for a reply. Entries are never removed, so
     * later uploads of a type use the stored value at once.
     */
    private final Map<Integer, String> fenceMap = new HashMap<>();

    public LongTimeWithoutGpsPresenter(final LongTimeWithoutGpsView view,
                                    final LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);

        this.view = view;
        isGettingFence = false;
        isUploadingPic = false;
        // Links the scan bean into the request, so setScanContent and the other setters on
        // vehicleCheckScanBean reach the request being built.
        saveVehicleSignalInfoRequest.setVehicleCheckScanBean(vehicleCheckScanBean);
        fenceMap.put(1, "");
        fenceMap.put(2, "");
    }

    /**
     * Does nothing until setInfoBean has supplied a record. Otherwise it asks the server for the
     * record by its info id with the cached token, and QueryVehicleSignalInfoObserve passes the
     * reply to the view's renderDetail or showError.
     */
    public void getDetailInfo() {
        LogUtils.d(TAG, "getDetailInfo: infoBean="+infoBean);
        if (infoBean == null) {
            return;
        }
        final QueryVehicleSignalInfoRequest request = new QueryVehicleSignalInfoRequest();
        request.setInfoId(infoBean.getInfoId());

        final QueryVehicleSignalInfoUseCase.Params params = QueryVehicleSignalInfoUseCase.Params
                .forQuery(request, CacheUtils.getInstance().getToken());
        final QueryVehicleSignalInfoObserve observer = new QueryVehicleSignalInfoObserve();
        addDisposable(new QueryVehicleSignalInfoUseCase().execute(observer, params));
    }

    public void setInfoBean(final QueryNoSignalListResponse.VehicleCheckInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    /**
     * 删除经销商的图片
     */
    public void deleteDealerPhotos() {
        // Resets the in-memory draft to no photos and an empty scan, keeping the field and the
        // request on the same new scan bean. It then removes the stored photos for this VIN and
        // info id from the local database. photoCnt and the submit status are left as they are.
        saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList().clear();
        vehicleCheckScanBean = new SaveVehicleSignalInfoRequest.VehicleCheckScanBean();
        saveVehicleSignalInfoRequest.setVehicleCheckScanBean(vehicleCheckScanBean);
        CacheUtils.mBmwInfoDB.mReportPIC.deleteDealerPhoto(infoBean.getVin(), infoBean.getInfoId());
    }

    /**
     * 删除经销商的图片
     */
    public void clearvehicleCheckPicBeanList(int picType) {
        // Clears every photo entry from the draft and zeroes photoCnt. From the database it
        // removes only the rows of the given picType, and the scan bean is kept.
        photoCnt = 0;
        saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList().clear();
        CacheUtils.mBmwInfoDB.mReportPIC
                .deleteByRepordidAndVin(infoBean.getVin(), infoBean.getInfoId(), picType);
    }

    /**
     * Only types 1 and 2 touch the draft: the first entry of that type is removed, photoCnt drops
     * by one and the submit status is sent again. Example: with entries for types 1 and 2,
     * deletePhoto(2) finds index 1 and leaves one entry, so the emitted value is true only if the
     * VIN matches. The database row is deleted for any type, including scan types of 1000 and up.
     */
    public void deletePhoto(final int picType) {
        LogUtils.d(TAG, "deletePhoto() called with: picType = [" + picType + "]");
        // 削除対象の車両撮影写真の場合は、車両撮影写真リストより対象の写真を削除する。
        if (1 == picType || 2 == picType) {

            final List<SaveVehicleSignalInfoRequest.VehicleCheckPicBean> vehicleCheckPicBeanList
                    = saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList();
            // 車両撮影写真リストより対象の写真を削除する。
            int index = -1;
            for (int i = 0; i < vehicleCheckPicBeanList.size(); i++) {
                final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean
                        = vehicleCheckPicBeanList.get(i);
                if (bean.getPicType() == picType) {
                    index = i;
                    break;
                }
            }
            LogUtils.d(TAG, "deletePhoto: index="+index+", photoCnt="+photoCnt);
            // index is still -1 when no entry has the type, so photoCnt is not lowered and nothing
            // is emitted.
            if (0 <= index) {
                photoCnt--;
                vehicleCheckPicBeanList.remove(index);
                // submitボタン活性化判定処理を行う。
                handleSubmitStatus();
            }
        }
        // 対象の車両撮影写真をDBから削除する。
        CacheUtils.mBmwInfoDB.mReportPIC
                .deleteByRepordidAndVin(infoBean.getVin(), infoBean.getInfoId(), picType);
    }

    public String getScannedVin() {
        return scannedVin;
    }

    /**
     * Stores the VIN even when no record is set; in that case it returns false and emits nothing.
     * Otherwise it returns whether the scanned VIN equals the record's VIN and re-emits the submit
     * status. TextUtils.equals is null-safe, so two nulls count as a match.
     */
    public boolean setScannedVin(final String scannedVin) {
        LogUtils.d(TAG, "setScannedVin() called with: scannedVin = [" + scannedVin + "]");
        this.scannedVin = scannedVin;
        boolean isVinMatch = false;

        if (infoBean != null) {
            // 保存選択された通信中断一覧．VIN番号。
            String vinArg = infoBean.getVin();
            LogUtils.d(TAG, "setScannedVin: vinArg="+vinArg);
            // VIN確認処理を行う。
            isVinMatch = TextUtils.equals(scannedVin, vinArg);
            // submitボタン活性化判定処理を行う。
            handleSubmitStatus();
        }
        return isVinMatch;
    }

    /**
     * submitボタン活性化判定処理を行う。
     */
    public void handleSubmitStatus() {
        // Throws if infoBean is null. The photo count is the plain size of the draft list. That
        // includes entries left with upload status 0 after a rejected upload and entries that
        // findPicBean created for a fence reply. Example: a VIN mismatch with entries for types 1
        // and 2 gives true, and a mismatch with one entry gives false. Nothing is sent until
        // setSubmitPublishSubject has been called.
        final String vin = infoBean.getVin();
        final boolean isVinMatch = TextUtils.equals(scannedVin, vin);
        final int size = saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList().size();
        final boolean is2Photos = 2 <= size;
        final PublishSubject<Boolean> subject = submitPublishSubject;
        if (null != subject)
            subject.onNext(isVinMatch || is2Photos);
    }

    // 車台写真情報を更新にした
    public void setScanContent(String scanContent) {
        LogUtils.d(TAG, "setScanContent() called with: scanContent = [" + scanContent + "]");
        vehicleCheckScanBean.setScanContent(scanContent);
    }

    /**
     * Starts a worker thread, then marks an upload as running and shows the loading dialog on the
     * calling thread. The worker looks up the fence for the photo and fills an UploadPicRequest
     * from the record, the cache and the scanned VIN. It then starts UploadPicUseCase with an
     * observer that knows the original picType and time.
     */
    public void uploadPic(final String imagePath, final int picType, final String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "]");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 車両撮影写真情報
                int tmpPicType = picType;
                // Scan photos use types of 1000 and up. The fence key drops the offset, so 1000
                // becomes 0 and 1002 becomes 2, while the request below still carries the original
                // picType.
                if (1000 <= tmpPicType) {
                    tmpPicType -= 1000;
                }
                final UploadPicRequest request = new UploadPicRequest();
                if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                    // Asks for the fence at the last stored coordinates with location status 0, so
                    // FenceObserver stores the answer in fenceMap under tmpPicType. The loop then
                    // polls every 50 ms until that key is non-null.
                    getFence(infoBean.getVin(), 0, tmpPicType);
                    // 等待围栏查询结果
                    while (null == fenceMap.get(tmpPicType)) {
                        try {
                            Thread.sleep(50);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    request.setPic_fence(fenceMap.get(tmpPicType));
                } else {
                    // Without a network no fence is requested, and "?" is used directly.
                    request.setPic_fence("?");
                }
                // Only tmpPicType 0, that is picType 0 or 1000, shows its fence in the view's
                // status.
                if (0==tmpPicType) {
                    view.renderStatus(request.getPic_fence());
                }

                request.setPath(imagePath);
                request.setVin(infoBean.getVin());
                request.setReportid(infoBean.getInfoId());

                request.setPic_type(picType);
                request.setCreate_time(uploadTime);
                try {
                    // Any exception while reading or casting the cached scan status is swallowed,
                    // and the request's scan status is left as it was.
                    request.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
                } catch (final Exception e) {
                }
                request.setScanContent(scannedVin);

                final String token = (String) CacheUtils.getInstance().get("token");
                final UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(request, token);
                final UploadPicObserver observer = new UploadPicObserver();
                observer.picType = picType;
                observer.uploadTime = uploadTime;
                // The result comes back through UploadPicObserver, which updates the draft and
                // releases the loading state.
                new UploadPicUseCase().execute(observer, params);
            }
        }).start();

        // Runs right after start, possibly before the worker has done anything. Keeping
        // isUploadingPic true stops FenceObserver from closing the dialog before the upload reply
        // arrives.
        isUploadingPic = true;
        if (null != view) {
            view.showLoading();
        }
    }

    /**
     * Returns the first draft entry with this type, or appends a new entry carrying only the type
     * and returns that. Each call leaves the list that handleSubmitStatus counts either unchanged
     * or one entry longer.
     */
    private SaveVehicleSignalInfoRequest.VehicleCheckPicBean findPicBean(final int picType) {
        LogUtils.d(TAG, "findPicBean() called with: picType = [" + picType + "]");
        final List<SaveVehicleSignalInfoRequest.VehicleCheckPicBean> vehicleCheckPicBeanList
                = saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList();
        for(int i=0; i<vehicleCheckPicBeanList.size(); i++) {
            final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean
                    = vehicleCheckPicBeanList.get(i);
            if (bean.getPicType()==picType) {
                LogUtils.d(TAG, "findPicBean: item exist");
                return bean;
            }
        }
        final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean
                = new SaveVehicleSignalInfoRequest.VehicleCheckPicBean();
        bean.setPicType(picType);
        vehicleCheckPicBeanList.add(bean);
        return bean;
    }

    /**
     * Marks both a fence lookup and an upload as running, and shows the loading dialog unless it
     * is already up. If the fence reply comes first, UploadPicObserver closes the dialog later. If
     * the upload reply comes first, FenceObserver closes it once it clears isGettingFence.
     */
    public void setGettingFence() {
        LogUtils.d(TAG, "setGettingFence: ");
        isGettingFence = true;
        isUploadingPic = true;
        if (null != view) {
            if (null == view.getLoadingDialog()) {
                view.showLoading();
            } else if (!view.isLoading()) {
                view.showLoading();
            }
        }

    }

    /**
     * Reuses the coordinates stored by the last six-argument call and passes no TextView, so the
     * reply shows nothing in a text view.
     */
    public void getFence(final String vin, final int locationStatus, final int picType){
        getFence(vin, curlat, curlon, locationStatus, null, picType);
    }

    /**
     * Stores the coordinates in the static fields before the VIN check, so even a call with an
     * empty VIN changes what later three-argument calls send. With a VIN it starts
     * GetFenceUseCase. The observer carries locationStatus, textView and picType, which decide
     * where the reply's fence is written.
     */
    public void getFence(final String vin, final double lat,
                         final double lon, final int locationStatus, final TextView textView, final int picType) {
        LogUtils.d(TAG, "getFence() called with: lat = [" + lat + "], lon = [" + lon
                + "], locationStatus = [" + locationStatus + "]"+", vin="+vin);
        curlat = lat;
        curlon = lon;

        if(TextUtils.isEmpty(vin)) {
            return;
        }

        final GetFenceRequest request = new GetFenceRequest();
        request.setLat(lat);
        request.setLon(lon);
        request.setLocationStatus(locationStatus);
        request.setVin(vin);
        final String token = (String) CacheUtils.getInstance().get("token");
        final FenceObserver observer = new FenceObserver();
        observer.locationStatus = locationStatus;
        observer.textView = textView;
        observer.picType = picType;

        final GetFenceUseCase.Params params = GetFenceUseCase.Params.forFence(request, token);
        new GetFenceUseCase().execute(observer, params);
    }

    /**
     * Called after each OK fence reply. With photoCnt 0 the status shows "?". Otherwise it shows
     * the scan bean's fence, and nothing is rendered when that fence is null or empty. Example:
     * photoCnt 1 with a null scan fence leaves the status unchanged.
     */
    private void updateStatus() {
        if (0==photoCnt) {
            LogUtils.d(TAG, "updateStatus: photoCnt="+photoCnt);
            view.renderStatus("?");
        } else {
            final String fenceScan = vehicleCheckScanBean.getScanFence();

            if (null != fenceScan && 0<fenceScan.length()) {
                view.renderStatus(fenceScan);
            }
        }
    }

    /**
     * Starts a download of the picture into imageView and, without waiting for it, records the
     * picture in the draft as already uploaded. Type 1000 fills the scan bean with the id and scan
     * status 0. Every other type, including 1001, is stored through findPicBean with upload status
     * 1, and the submit status is emitted here and again when the bitmap arrives for a non-null
     * imageView.
     */
    public void downloadPic(final String path, final String picId, final String vin,
                            final String report_id, final int pic_type, final String picfence, final ImageView imageView) {
        final DealDownloadPicRequest downloadPicRequest = new DealDownloadPicRequest();
        downloadPicRequest.setPicId(picId);
        downloadPicRequest.setPic_type(pic_type);
        downloadPicRequest.setVin(vin);
        downloadPicRequest.setReport_id(report_id);
        downloadPicRequest.setPicFence(picfence);
        final String token = (String) CacheUtils.getInstance().get("token");
        final DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(
                downloadPicRequest,
                token);
        final DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();
        final DownloadPicObserver observer = new DownloadPicObserver();
        observer.imageView = imageView;
        ddpuc.execute(observer, params);

        // This time uses the yyyy-MM-dd form, while submit stamps its uploads as MM/dd/yyyy.
        final String uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date());
        // 車両撮影写真情報
        if (1000 == pic_type) {
            vehicleCheckScanBean.setVin(infoBean.getVin());
            vehicleCheckScanBean.setScanTimeStr(uploadTime);
            vehicleCheckScanBean.setScanPic(picId);
            vehicleCheckScanBean.setScanStatus(0);
            vehicleCheckScanBean.setType(pic_type - 1000);
        } else {
            final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean = findPicBean(pic_type);
            bean.setUploadStatus(1);
            bean.setPicId(picId);
            bean.setPicType(pic_type);
            bean.setVin(infoBean.getVin());
            // submitボタン活性化判定
            handleSubmitStatus();
        }
    }

    /**
     * Until this is called, handleSubmitStatus emits nothing. A later call replaces the subject
     * rather than adding a second one.
     */
    public void setSubmitPublishSubject(PublishSubject<Boolean> submitPublishSubject) {
        this.submitPublishSubject = submitPublishSubject;
    }

    private boolean isuploading = false;
    /**
     * upLoadPicToTleNumber counts the pending rows that submit uploads, and upLoadPicSuccessNumber
     * counts the ones reallyUploadPic finished. submit resets both whenever the pending-photo
     * query returns a cursor, then waits until they match.
     */
    private int upLoadPicToTleNumber = 0, upLoadPicSuccessNumber = 0, upLoadPicFailNumber = 0;

    /**
     * Runs the whole save on a new worker thread. It prepares the stored photos, copies the
     * record's identifiers into the draft, and stops with the no-network dialog when offline. It
     * then uploads each pending stored photo synchronously, rebuilds the draft's photo list and
     * scan bean from the database, and sends the draft.
     */
    public void submit() {
        // Guards against a second submit while one is running. It is reset on no network, on a
        // failed photo upload, when the save response arrives with a view, or on a save error.
        if(isuploading) {
            return;
        }
        isuploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Runs before the null check below, so a null infoBean throws here and the
                    // exception is swallowed, which leads to a later exception that stops the submit.
                    CacheUtils.mBmwInfoDB.mReportPIC
                            .RellaySavePic(infoBean.getVin(), infoBean.getInfoId());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // * 修改信息中包含的数据
                if (infoBean != null) {
                    // Refreshed on every submit, so the request names the record that is set at
                    // this moment.
                    saveVehicleSignalInfoRequest.setInfoStatus(infoBean.getInfoStatus());
                    saveVehicleSignalInfoRequest.setInfoType(infoBean.getInfoType());
                    saveVehicleSignalInfoRequest.setVin(infoBean.getVin());
                    saveVehicleSignalInfoRequest.setInfoId(infoBean.getInfoId());
                }

                // * 判断网络状态
                if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                    showNoConnectDlg();
                    isuploading = false;
                    return;
                }
                try {
                    // 获取照片的图片
                    final Cursor cur = CacheUtils.mBmwInfoDB.mReportPIC
                            .getReportUnPicByReportID(infoBean.getInfoId());
                    // 上传车台图片，先上传没有上传的图片
                    if (null != cur) {
                        // The expected count is raised for each row whose upload_status is 0;
                        // rows skipped below are not counted.
                        upLoadPicToTleNumber = 0;
                        upLoadPicSuccessNumber = 0;
                        // Walks the rows by count, reading the current row and then moving on.
                        // Rows whose upload_status is anything other than 0 are passed over.
                        for (int i = 0; i < cur.getCount(); i++) {
                            if (cur.getInt(cur.getColumnIndex("upload_status")) == 0) {
                                upLoadPicToTleNumber++;
                                final Date dt = new Date();
                                // Each pending photo is stamped with the current time as its
                                // upload time.
                                final String uploadTime =
                                        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA)
                                        .format(dt);
                                // Uploads run one after another on this thread. Each success
                                // raises upLoadPicSuccessNumber, and failures raise the fail
                                // counter and throw.
                                reallyUploadPic(cur.getString(cur.getColumnIndex("vin")),infoBean.getInfoId(),
                                        cur.getInt(cur.getColumnIndex("scanStatus")),
                                        cur.getString(cur.getColumnIndex("scanContent")),
                                        cur.getString(cur.getColumnIndex("path")),
                                        cur.getInt(cur.getColumnIndex("pic_type")),
                                        uploadTime);
                            }
                            cur.moveToNext();
                        }
                        if (null != cur)
                            cur.close();
                        Constants.closetoastDialog();
                    }
                    // Waits until every counted row has been uploaded successfully. A failed
                    // upload throws before this point, so the counts are equal here.
                    while (upLoadPicSuccessNumber != upLoadPicToTleNumber) {
                        try {
                            Thread.sleep(100);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    isuploading = false;
                    showNoConnectDlg();
                    return;
                }
                // The draft's photo list is rebuilt from every stored photo of the record. Types 1
                // to 999 become photo entries. Type 0, types of 1000 and above, and anything below
                // 0 become the scan bean with 1000 removed; each such row replaces the request's
                // scan bean, so the last one read wins. Example: rows of types 1000, 1 and 2 give
                // a scan bean of type 0 and two photo entries.
                final List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> photoList = CacheUtils
                        .mBmwInfoDB.mReportPIC.getDealPic(infoBean.getInfoId());
                saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList().clear();
                for (int i = 0; i < photoList.size(); i++) {
                    LogUtils.e("submit>>>>", photoList.get(i).toString());
                    if (photoList.get(i).getPicType() < 1000
                            && photoList.get(i).getPicType() != 0) {
                        final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean =
                                new SaveVehicleSignalInfoRequest.VehicleCheckPicBean();
                        bean.setVin(photoList.get(i).getVin());
                        bean.setUploadStatus(photoList.get(i).getUploadStatus());
                        bean.setPicId(photoList.get(i).getPicId());
                        bean.setPicType(photoList.get(i).getPicType());
                        bean.setCreateTime(photoList.get(i).getUploadTime());
                        bean.setDeleteFlag(photoList.get(i).getDeleteFlag());
                        bean.setInfoId(photoList.get(i).getInfoId());
                        bean.setOperatorId(Constants.Curroperater_ID);
                        // An empty fence is sent as "?" for photo entries, while the scan bean
                        // below takes the stored fence unchanged.
                        if (TextUtils.isEmpty(photoList.get(i).getPicFence())) {
                            bean.setPicFence("?");
                        } else {
                            bean.setPicFence(photoList.get(i).getPicFence());
                        }
                        // The stored upload time is used as create, update and upload time alike.
                        bean.setUpdateTime(photoList.get(i).getUploadTime());
                        bean.setUploadTime(photoList.get(i).getUploadTime());
                        saveVehicleSignalInfoRequest.getVehicleCheckPicBeanList().add(bean);
                        LogUtils.e("TAG", "submit222222>>>>   " + bean.toString());
                    } else {
                        final SaveVehicleSignalInfoRequest.VehicleCheckScanBean bean =
                                new SaveVehicleSignalInfoRequest.VehicleCheckScanBean();
                        if (photoList.get(i).getPicType() >= 1000) {
                            photoList.get(i).setPicType(photoList.get(i).getPicType() - 1000);
                        } else {
                            photoList.get(i).setPicType(photoList.get(i).getPicType());
                        }
                        bean.setVin(photoList.get(i).getVin());
                        bean.setType(photoList.get(i).getPicType());
                        bean.setScanStatus(photoList.get(i).getScanStatus());
                        bean.setScanContent(photoList.get(i).getScanContent());
                        bean.setScanTime(photoList.get(i).getUploadTime());
                        bean.setScanTimeStr(photoList.get(i).getUploadTime());
                        bean.setScanFence(photoList.get(i).getPicFence());
                        bean.setScanPic(photoList.get(i).getPicId());

                        // Removing the scan row and stepping i back keeps the next row, which
                        // slides into index i, from being skipped.
                        photoList.remove(i);
                        i--;
                        saveVehicleSignalInfoRequest.setVehicleCheckScanBean(bean);
                        LogUtils.e("TAG", "submit11111>>>>    " + bean.toString());
                    }
                }

                final String token = CacheUtils.getInstance().getToken();
                final SaveVehicleSignalInfoUseCase.Params params = SaveVehicleSignalInfoUseCase.Params.forSave(
                        saveVehicleSignalInfoRequest, token
                );
                final SaveVehicleSignalInfoUseCase svsiuc = new SaveVehicleSignalInfoUseCase();
                final SaveVehicleSignalInfoObserver observer = new SaveVehicleSignalInfoObserver();
                // The save reply goes to SaveVehicleSignalInfoObserver, which releases the submit
                // guard.
                addDisposable(svsiuc.execute(observer, params));
                Constants.needshowload = true;
            }
        }).start();
    }

    /**
     * Uploads one stored file as a blocking call on submit's worker thread, posting it with the
     * cached token and parsing the JSON reply with Gson. An OK reply updates the stored row with 1
     * and the body the server returned, and raises the success count that submit waits on. Any
     * other reply raises the fail count and throws the server message as an IOException, which
     * submit's catch turns into the no-network dialog. An empty reply makes Gson return null, and
     * the NullPointerException that follows ends in the same catch.
     */
    private void reallyUploadPic(final String vin, final String infoid, final int scanStatus, final String scanContent,
                                 final String imagePath, final int picType, final String uploadTime) throws IOException {
        LogUtils.d(TAG, "reallyUploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "], infoid = [" + infoid + "]");
        final Gson gson = new Gson();
        final String jsonString = ApiConnection.postFile(
                ReportApiImpl.UPLOAD_PIC,
                imagePath,
                (String) CacheUtils.getInstance().get("token"));
        final UploadPicResponse response = gson.fromJson(jsonString, UploadPicResponse.class);
        LogUtils.d(TAG, "uploadPic: response=" + response);
        if (response.isOk()) {
            // 修改车台信息的状态
            final Date dt =new Date();
            CacheUtils.mBmwInfoDB.mReportPIC.updateReportPic(vin,
                    1,
                    response.getBody(),
                    infoid,
                    picType, uploadTime);
            upLoadPicSuccessNumber++;
        } else {
            upLoadPicFailNumber++;
            throw new IOException(response.getMsg());
        }
    }

    /**
     * Called from submit's worker thread, so the dialog is posted to the UI thread. Both casts
     * need view to be a BaseActivity.
     */
    public void showNoConnectDlg(){
        ((BaseActivity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (new ErrorDialog((BaseActivity)view)).
                        showErrorDialog("当前网络不可用","信息已暂存\n请连网重新提交");
            }
        });
    }

    /**
     * Receives one fence reply. getFence sets the three fields before starting the use case.
     * locationStatus 1 sends the fence to the scan bean; any other value sends it to fenceMap and,
     * for a positive picType, to the draft entry of that type.
     */
    final class FenceObserver extends DefaultObserver<GetFenceResponse> {

        int locationStatus;
        TextView textView;

        int picType;

        @Override
        public void onNext(final GetFenceResponse response) {
            LogUtils.d(TAG, "FenceObserver onNext() called with: response = [" + response + "], picType="+picType);
            // With no view, the reply is dropped before any state, fenceMap entry or loading flag
            // is touched.
            if (null==view) {
                return;
            }
            if (response.isOk()) {
                final GetFenceResponse.Body body = response.getBody();
                if (body == null) {
                    // A reply without a body still writes "?" so uploadPic's wait ends, but it
                    // skips photoCnt, the status update and the loading flags.
                    fenceMap.put(picType, "?");
                    return;
                }

                final String fence = body.getFence();
                // Counted for every OK reply with a body, whatever its type or location status.
                photoCnt++;
                if (1 == locationStatus) {
                    vehicleCheckScanBean.setScanFence(fence);
                } else { // set fence of pic
                    updateFence4PicType(body, fence, picType);
                }
                updateStatus();
            } else {
                fenceMap.put(picType, "?");
                view.showError(response.getMsg());
            }

            // Clears the fence flag and closes the dialog only if no upload is still running.
            if (isGettingFence) {
                isGettingFence = false;
                if (!isUploadingPic) {
                    view.closeLoading();
                }
            }
        }

        /**
         * For types above 0, the fence goes into the draft entry of that type. findPicBean creates
         * that entry when there is none, which can raise the count handleSubmitStatus uses. Type
         * 0, the scan photo, is written to fenceMap only.
         */
        private void updateFence4PicType(final GetFenceResponse.Body body, final String fence, final int picType) {
            if (0 < picType) {
                findPicBean(picType).setPicFence(fence);
            }
            // Writing this key ends the wait loop in uploadPic. A missing fence is written as "?",
            // as for a reply without a body, because a null value would keep the loop waiting.
            fenceMap.put((picType), null == fence ? "?" : fence);
            if (null == textView)
                return;
            // A null or empty fence hides the TextView rather than showing blank text.
            if (TextUtils.isEmpty(fence)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(body.getFence());
            }
        }

        @Override
        public void onError(final Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "FenceObserver onError: exception="+exception);
            // A failed lookup also writes "?", so uploadPic's wait ends and the photo is uploaded
            // with an unknown fence.
            fenceMap.put(picType, "?");

            if (isGettingFence) {
                isGettingFence = false;
                if (!isUploadingPic) {
                    view.closeLoading();
                }
            }
        }
    }

    /**
     * Handles the reply to uploadPic. picType keeps the original value, so only exactly 1000 is
     * treated as the scan photo. Any other value, including 1001, goes to a draft entry through
     * findPicBean.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        int picType;
        String uploadTime;

        @Override
        public void onNext(final UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = ["
                    + response + "], uploadTime="+uploadTime+", picType="+picType);
            if (null==view) {
                return;
            }
            if (response.isOk()) {
                // The body is the server's key for the picture, stored as the scan pic or as the
                // entry's pic id.
                final String pictureKey = response.getBody();
                // 车辆拍照情报
                if (1000 == picType) {
                    vehicleCheckScanBean.setVin(infoBean.getVin());
                    vehicleCheckScanBean.setScanTimeStr(uploadTime);
                    vehicleCheckScanBean.setScanPic(pictureKey);
                    // The scan status is read back from the cache, the same place uploadPic took
                    // it from.
                    final int status = (int) CacheUtils.getInstance().get("vehicleVinScanStatus");
                    vehicleCheckScanBean.setScanStatus(status);
                    vehicleCheckScanBean.setType(picType - 1000);
                    // submitボタン活性化判定処理を行う。
                    handleSubmitStatus();
                } else {
                    final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean =
                            findPicBean(picType);
                    bean.setUploadStatus(1);
                    bean.setPicId(pictureKey);
                    bean.setPicType(picType);
                    bean.setVin(infoBean.getVin());
                    // submitボタン活性化判定処理を行う。
                    handleSubmitStatus();
                }
            } else {
                // On a rejected upload the entry is kept but marked with upload status 0 and an
                // empty id, and the scan photo's id is set to null. handleSubmitStatus still
                // counts the kept entry.
                view.showError(response.getMsg());

                if (1000 == picType) {
                    vehicleCheckScanBean.setVin(infoBean.getVin());
                    vehicleCheckScanBean.setScanTimeStr(uploadTime);
                    vehicleCheckScanBean.setScanPic(null);
                    final int status = (int) CacheUtils.getInstance().get("vehicleVinScanStatus");
                    vehicleCheckScanBean.setScanStatus(status);
                    vehicleCheckScanBean.setType(picType - 1000);
                    // submitボタン活性化判定処理を行う。
                    handleSubmitStatus();
                } else {
                    final SaveVehicleSignalInfoRequest.VehicleCheckPicBean bean =
                            findPicBean(picType);
                    bean.setUploadStatus(0);
                    bean.setPicId("");
                    bean.setPicType(picType);
                    bean.setVin(infoBean.getVin());
                    // submitボタン活性化判定処理を行う。
                    handleSubmitStatus();
                }
            }

            // Clears the upload flag and closes the dialog only if no fence lookup is still
            // running.
            if (isUploadingPic) {
                isUploadingPic = false;
                if (!isGettingFence) {
                    view.closeLoading();
                }
            }
        }

        @Override
        public void onError(final Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "UploadPicObserver onError: exception="+exception);
            // A transport error leaves the draft unchanged and only releases the loading state.
            if (isUploadingPic) {
                isUploadingPic = false;
                if (!isGettingFence) {
                    view.closeLoading();
                }
            }
        }
    }

    /**
     * Shows a downloaded bitmap in the ImageView that downloadPic gave it. For a null imageView
     * nothing happens, not even the submit status.
     */
    final class DownloadPicObserver extends DefaultObserver<Bitmap> {

        ImageView imageView;

        @Override
        public void onNext(final Bitmap response) {
            if (imageView != null) {
                // Posted so the scaling runs on the UI thread with the view's width and height at
                // that time. The tag keeps the unscaled bitmap.
                imageView.post(() ->  imageView.setImageBitmap(
                        BitmapUtils.zoomImg2(response, imageView.getWidth(), imageView.getHeight())));
                imageView.setTag(response);
                // submitボタン活性化判定処理を行う。
                handleSubmitStatus();
            }
        }

        @Override
        public void onError(final Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "DownloadPicObserver onError: exception="+exception);
        }
    }

    /**
     * Receives the reply to the save request that submit sends. The draft is left as it is in both
     * outcomes, so a later submit rebuilds its photo list from the database again.
     */
    final class SaveVehicleSignalInfoObserver extends DefaultObserver<SaveVehicleSignalInfoResponse> {

        @Override
        public void onNext(final SaveVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "SaveVehicleSignalInfoObserver onNext() called with: response = [" + response + "]");
            if (null==view) {
                return;
            }
            // The submit guard is released here, and also on a save error.
            isuploading = false;
            if (response.isOk()) {
                view.onSubmit(response.getCode());
            } else {
                view.showError(response.getMsg());
            }
        }

        @Override
        public void onError(final Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "SaveVehicleSignalInfoObserver onError() called with: exception = [" + exception + "]");
            isuploading = false;
        }
    }

    /**
     * Receives the record details asked for in getDetailInfo. A transport error is passed to
     * DefaultObserver.onError and logged, and nothing is sent to the view.
     */
    final class QueryVehicleSignalInfoObserve extends DefaultObserver<QueryVehicleSignalInfoResponse> {

        @Override
        public void onNext(final QueryVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onNext() called with: response = [" + response + "]");
            if (null==view) {
                return;
            }
            if (response.isOk()) {
                view.renderDetail(response.getBody());
            } else {
                // A non-OK reply shows the server's message instead of sending the query again.
                view.showError(response.getMsg());
            }
        }

        @Override
        public void onError(final Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onError: exception="+exception);
        }
    }

}
