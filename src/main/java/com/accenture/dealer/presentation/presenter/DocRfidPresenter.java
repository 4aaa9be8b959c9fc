/*
 * Drives a screen that binds a certificate RFID code and photos to a vehicle VIN, keeping a
 * working bind request alongside a baseline copy of the last loaded or successfully bound values.
 * getDocRfidDetail fills both copies from the server; setDocVin, setDocRfid, uploadPic and
 * deletePic then edit the working copy, and each edit reruns handleBindBtn to enable or disable
 * the view's bind button. bind sends the working copy, and on success the baseline is overwritten
 * so the button stays disabled until something changes again. All network calls read the cached
 * "token" and report back through inner observers, which touch the view only when one has been
 * set.
 */
package com.accenture.dealer.presentation.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.BindDocRfidRequest;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.GetDocRfidDetailRequest;
import com.accenture.common.domain.entiry.response.BindDocRfidResponse;
import com.accenture.common.domain.entiry.response.GetDocRfidDetailResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.interactor.BindDocRfidUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.DownloadPicUseCase;
import com.accenture.common.domain.interactor.GetDocRfidDetailUseCase;
import com.accenture.common.domain.interactor.UploadPicCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.DocRfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * 证书和RFID绑定
 */
public class DocRfidPresenter extends Presenter {
    /**
     * Tag used for every log line here, including the ones written from the inner observers.
     */
    private static final String TAG = "DocRfidPresenter";
    /**
     * 车辆识别码照片
     */
    public static final int DOC_VIN_PHOTO = 1;

    /**
     * 证书RFID照片
     */
    public static final int DOC_RFID_PHOTO = 2;
    /**
     * 车首页面VIN码扫描照
     */
    public static final int DOC_VIN_SCAN_PIC = 3;

    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Stays null until setDocRfidView is called; the observers and handleBindBtn return early
     * while it is null.
     */
    private DocRfidView docRfidView;

    /**
     * Body of the last successful detail response; assigned even when null, which ends that
     * response's handling.
     */
    private GetDocRfidDetailResponse.AppDocRfidInfo docRfidInfo;
    /**
     * Working request: edited by scans, uploads and deletions, and sent as-is by bind.
     */
    private final BindDocRfidRequest bindDocRfidRequest = new BindDocRfidRequest();

    /**
     * Baseline of the values last loaded or last bound, which requestContrast compares against to
     * detect user edits.
     */
    private final BindDocRfidRequest alreadyBindDocRfidR = new BindDocRfidRequest();

    public DocRfidPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    public void setDocRfidView(DocRfidView docRfidView) {
        this.docRfidView = docRfidView;
    }


    /**
     * Decides whether binding is allowed and pushes the result to the view; with no cached
     * "RfidInfo" it changes nothing. In order, it requires an RFID code, then scan content (plus a
     * scan picture when the RFID is not yet bound), then both certificate photos when the scan
     * content is the "扫描失败" marker, and finally at least one edit against the baseline. Example:
     * code set, already bound, content "扫描失败", only the RFID photo uploaded, so the button is
     * disabled.
     */
    private void handleBindBtn() {
        LogUtils.d(TAG, "handleBindBtn: ");
        if (null == docRfidView) {
            return;
        }

        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (null != rfidInfo) {
            String vin = rfidInfo.getVin();
            // The VIN from the cached RFID record replaces the working request's VIN before any
            // check, so the request sent by bind carries it.
            bindDocRfidRequest.setVin(vin);
            LogUtils.d(TAG, "handleBindBtn: vin=" + vin + ", DocRfidCode=" + bindDocRfidRequest.getDocRfidCode() + ", VinScanPic=" + bindDocRfidRequest.getVinScanPic()
                    + ", DocRfidPic=" + bindDocRfidRequest.getDocRfidPic() + ", DocVinPic=" + bindDocRfidRequest.getDocVinPic());
            // Exact match on the marker text; content that is empty or any other string leaves
            // this false and skips the photo checks.
            boolean isScanCancel = TextUtils.equals("扫描失败", bindDocRfidRequest.getVinScanContent());
            boolean isVinScanContent = !TextUtils.isEmpty(bindDocRfidRequest.getVinScanContent());
            boolean isVinScanPic = !TextUtils.isEmpty(bindDocRfidRequest.getVinScanPic());
            boolean isDocRfidPic = !TextUtils.isEmpty(bindDocRfidRequest.getDocRfidPic());
            boolean isDocVinPic = !TextUtils.isEmpty(bindDocRfidRequest.getDocVinPic());

            if (TextUtils.isEmpty(bindDocRfidRequest.getDocRfidCode())) {
                docRfidView.handleBindView(false);
                return;
            } else {
                // An RFID that is already bound only needs the scanned VIN text, because its scan
                // picture may already be on the server.
                if (docRfidView.isRfidAlreadyBinded()) {   //RFID已经绑定
                    if (!isVinScanContent) {//vin content必传
                        docRfidView.handleBindView(false);
                        return;
                    }
                } else {
                    if (!isVinScanContent || !isVinScanPic) {//vin content必传,vin pic必传
                        docRfidView.handleBindView(false);
                        return;
                    }
                }
                if (isScanCancel) {
                    if (!isDocRfidPic) {
                        docRfidView.handleBindView(false);
                        return;
                    }
                    if (!isDocVinPic) {
                        docRfidView.handleBindView(false);
                        return;
                    }
                }

                //没有修改，不能绑定
                if (requestContrast()) {
                    docRfidView.handleBindView(false);
                    return;
                } else {
                    docRfidView.handleBindView(true);
                }
            }
        }
    }

    /**
     * 判断本次修改的值是否与初始值不同
     *
     * @return true 相同 false 不同
     */
    private boolean requestContrast() {
        if (!TextUtils.isEmpty(bindDocRfidRequest.getVinScanContent())) {
            if (!bindDocRfidRequest.getVinScanContent().equals(alreadyBindDocRfidR.getVinScanContent())) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(bindDocRfidRequest.getVinScanPic())) {
            if (!bindDocRfidRequest.getVinScanPic().equals(alreadyBindDocRfidR.getVinScanPic())) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocRfidPic())) {
            if (!bindDocRfidRequest.getDocRfidPic().equals(alreadyBindDocRfidR.getDocRfidPic())) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocVinPic())) {
            if (!bindDocRfidRequest.getDocVinPic().equals(alreadyBindDocRfidR.getDocVinPic())) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocRfidCode())) {
            if (!bindDocRfidRequest.getDocRfidCode().equals(alreadyBindDocRfidR.getDocRfidCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 扫描VIN码时，设置请求参数值  1、vinScanContent 2、vinScanStatus(与单证管理返回VIN码比较，相同-1，不相同-0)
     *
     * @param scannedVin 扫码vin码
     */
    public int setDocVin(String scannedVin) {
        int vinScanStatus = 0; //vinScanStatus 默认为0 ，相同为1
        LogUtils.d(TAG, "setDocVin() called with: scannedVin = [" + scannedVin + "]");
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (null != rfidInfo) {
            String vin = rfidInfo.getVin();
            vinScanStatus = TextUtils.equals(scannedVin, vin) ? 1 : 0;
            LogUtils.d(TAG, "setDocVin: vin=" + vin + ", vinScanStatus=" + vinScanStatus);

            if (null != docRfidView) {
                // The view gets the status before the request is updated, and handleBindBtn then
                // reevaluates with the new scan content.
                docRfidView.setDocStatus(vinScanStatus);
            }
            bindDocRfidRequest.setVinScanContent(scannedVin);
            bindDocRfidRequest.setVinScanStatus(vinScanStatus);
            handleBindBtn();
        }
        return vinScanStatus;
    }


    /**
     * Stores the scanned code as-is, so an empty value makes handleBindBtn disable the button.
     */
    public void setDocRfid(String scannedRfid) {
        LogUtils.d(TAG, "setDocRfid() called with: scannedRfid = [" + scannedRfid + "]");
        bindDocRfidRequest.setDocRfidCode(scannedRfid);
        handleBindBtn();
    }


    /**
     * Only requests the data; the results are written into both request copies and the view by
     * GetDocRfidDetailObserver.
     */
    public void getDocRfidDetail(String vin) {
        //通过VIN码获取信息
        GetDocRfidDetailRequest vinRequest = new GetDocRfidDetailRequest();
        vinRequest.setVin(vin);
        String token = (String) CacheUtils.getInstance().get("token");
        GetDocRfidDetailUseCase.Params params = GetDocRfidDetailUseCase.Params.forDocRfidDetail(vinRequest, token);
        new GetDocRfidDetailUseCase().execute(new GetDocRfidDetailObserver(), params);
    }

    /**
     * 调用接口，绑定RFID和证书
     */
    public void bind() {
        String token = (String) CacheUtils.getInstance().get("token");
        // The working request is passed by reference, so its state when this runs is what gets
        // sent.
        BindDocRfidUseCase.Params params = BindDocRfidUseCase.Params.forBindDocRfid(bindDocRfidRequest, token);
        new BindDocRfidUseCase().execute(new BindDocRfidObserver(), params);
    }

    /**
     * 调用接口，下载图片并显示到ImageView
     */
    public void downloadPic(String picId, ImageView imageView) {
        DownloadPicRequest request = new DownloadPicRequest();
        request.setPicId(picId);
        String token = (String) CacheUtils.getInstance().get("token");
        DownloadPicUseCase.Params params = DownloadPicUseCase.Params.forDownload(request, token);
        DownloadPicUseCase dpuc = new DownloadPicUseCase();
        DownloadPicObserver downloadPicObserver = new DownloadPicObserver();
        downloadPicObserver.imageView = imageView;
        dpuc.execute(downloadPicObserver, params);
    }


    /**
     * The type, time and path ride on the observer so the response can be routed to the right
     * request field. Loading is shown after the call is started and is closed by the observer on
     * every onNext path past the view check and on onError.
     */
    public void uploadPic(String picPath, int picType, String uploadTime) {
        String token = (String) CacheUtils.getInstance().get("token");
        UploadPicCase.Params params = UploadPicCase.Params.forUpload(picPath, token);
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = uploadTime;
        uploadPicObserver.path = picPath;
        new UploadPicCase().execute(uploadPicObserver, params);
        if (null != docRfidView) {
            docRfidView.showLoading();
        }
    }

    /**
     * Only clears the working request; the baseline keeps the old id, so a deletion followed by
     * handleBindBtn runs the same checks as any other edit. Clearing the scan picture also resets
     * the scan status to 0; an unknown type only reruns handleBindBtn.
     */
    public void deletePic(int picType) {
        LogUtils.d(TAG, "deletePic() called with: picType = [" + picType + "]");
        if (DOC_VIN_PHOTO == picType) {
            bindDocRfidRequest.setDocVinPic(null);
        } else if (DOC_RFID_PHOTO == picType) {
            bindDocRfidRequest.setDocRfidPic(null);
        } else if (DOC_VIN_SCAN_PIC == picType) {
            bindDocRfidRequest.setVinScanPic(null);
            bindDocRfidRequest.setVinScanStatus(0);
        }
        handleBindBtn();
    }


    /**
     * Receives the detail response and seeds both request copies from it, then renders the screen.
     */
    final class GetDocRfidDetailObserver extends DefaultObserver<GetDocRfidDetailResponse> {
        @Override
        public void onNext(GetDocRfidDetailResponse response) {
            LogUtils.d(TAG, "GetDocRfidDetailObserver onNext: response=" + response);
            if (null == docRfidView) return;
            if (response.isOk()) {
                docRfidInfo = response.getBody();
                if (null == docRfidInfo) return;

                // Both copies get identical values, so right after loading requestContrast returns
                // true and the button stays disabled until the user edits something.
                bindDocRfidRequest.setVin(docRfidInfo.getVin());
                bindDocRfidRequest.setDocRfidPic(docRfidInfo.getDocRfidPic());
                bindDocRfidRequest.setVinScanPic(docRfidInfo.getVinScanPic());
                bindDocRfidRequest.setVinScanContent(docRfidInfo.getVinScanContent());
                bindDocRfidRequest.setVinScanStatus(docRfidInfo.getVinScanStatus());
                bindDocRfidRequest.setDocRfidCode(docRfidInfo.getDocRfidCode());
                bindDocRfidRequest.setDocVinPic(docRfidInfo.getDocVinPic());

                alreadyBindDocRfidR.setVin(docRfidInfo.getVin());
                alreadyBindDocRfidR.setDocRfidPic(docRfidInfo.getDocRfidPic());
                alreadyBindDocRfidR.setVinScanPic(docRfidInfo.getVinScanPic());
                alreadyBindDocRfidR.setVinScanContent(docRfidInfo.getVinScanContent());
                alreadyBindDocRfidR.setVinScanStatus(docRfidInfo.getVinScanStatus());
                alreadyBindDocRfidR.setDocRfidCode(docRfidInfo.getDocRfidCode());
                alreadyBindDocRfidR.setDocVinPic(docRfidInfo.getDocVinPic());

                docRfidView.renderBasicInfo(docRfidInfo.getVin(), docRfidInfo.getBindingStatus(), docRfidInfo.getModel(), docRfidInfo.getActivationDate());
                docRfidView.renderVinContent(docRfidInfo.getVinScanContent(), docRfidInfo.getVinScanPic(), docRfidInfo.getVin());
                // Certificate photos are only rendered when the scanned text differs from the VIN,
                // and the comparison treats two nulls as equal.
                if (!TextUtils.equals(docRfidInfo.getVinScanContent(), docRfidInfo.getVin())) {
                    docRfidView.renderDocPhoto(docRfidInfo.getDocVinPic(), docRfidInfo.getDocRfidPic());
                }
                docRfidView.setDocRfidContent(docRfidInfo.getDocRfidCode());
            } else {
                docRfidView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GetDocRfidDetailObserver onError: exception=" + exception);
        }
    }


    /**
     * Receives the bind result; on success it copies the sent values into the baseline so the next
     * handleBindBtn sees no change.
     */
    final class BindDocRfidObserver extends DefaultObserver<BindDocRfidResponse> {
        @Override
        public void onNext(BindDocRfidResponse response) {
            LogUtils.d(TAG, "BindDocRfidObserver onNext: response=" + response);
            if (null == docRfidView) return;
            if (response.isOk()) {
                docRfidView.showBindSuccessDialog();
                alreadyBindDocRfidR.setVin(bindDocRfidRequest.getVin());
                alreadyBindDocRfidR.setDocRfidPic(bindDocRfidRequest.getDocRfidPic());
                alreadyBindDocRfidR.setVinScanPic(bindDocRfidRequest.getVinScanPic());
                alreadyBindDocRfidR.setVinScanContent(bindDocRfidRequest.getVinScanContent());
                alreadyBindDocRfidR.setVinScanStatus(bindDocRfidRequest.getVinScanStatus());
                alreadyBindDocRfidR.setDocRfidCode(bindDocRfidRequest.getDocRfidCode());
                alreadyBindDocRfidR.setDocVinPic(bindDocRfidRequest.getDocVinPic());
            } else {
                docRfidView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "BindDocRfidObserver onError: exception=" + exception);
        }
    }

    /**
     * One instance per upload, carrying the fields uploadPic set before the call starts.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {
        int picType;
        String uploadTime;
        String path;

        @Override
        public void onNext(UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext: response=" + response + ", picType=" + picType);
            if (null == docRfidView) return;
            if (response.isOk()) {
                // The response body is the new picture id; an empty id counts as a failed upload
                // even when the response is ok.
                String picId = response.getBody();
                if (!TextUtils.isEmpty(picId)) {
                    if (DOC_VIN_PHOTO == picType) {//车辆识别码照片
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_VIN_PHOTO");
                        bindDocRfidRequest.setDocVinPic(picId);
                    } else if (DOC_RFID_PHOTO == picType) { //证书RFID照片
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_RFID_PHOTO");
                        bindDocRfidRequest.setDocRfidPic(picId);
                    } else if (DOC_VIN_SCAN_PIC == picType) {
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_VIN_SCAN_PIC");
                        bindDocRfidRequest.setVinScanPic(picId);
                        // The scan status for a scan picture comes from the "docRfidVinScanStatus"
                        // cache entry, unboxed from an Integer.
                        int vinScanStatus = (Integer) CacheUtils.getInstance().get("docRfidVinScanStatus");
                        bindDocRfidRequest.setVinScanStatus(vinScanStatus);
                    }

                    // Reruns the bind checks now that a picture field has a new id, which usually
                    // counts as a change against the baseline.
                    handleBindBtn();
                } else {
                    docRfidView.uploadPicFail(picType);
                    docRfidView.showError("图片上传失败");
                }
            } else {
                docRfidView.uploadPicFail(picType);
                docRfidView.showError(response.getMsg());
            }
            // Reached on success and on both failure branches, so the loading shown by uploadPic
            // is always closed here.
            docRfidView.closeLoading();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + exception);
            docRfidView.uploadPicFail(picType);
            docRfidView.closeLoading();
        }
    }

    /**
     * Static, so it reaches no presenter state; it only needs the ImageView given by downloadPic.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {
        ImageView imageView;

        @Override
        public void onNext(Bitmap response) {
            LogUtils.d(TAG, "DownloadPicObserver onNext() called with: response = [" + response + "]");
            if (null != imageView) {
                // Posting defers the scaling until the view's queue runs, so getWidth and
                // getHeight report the measured size used to fit the bitmap.
                imageView.post(() -> {
                    imageView.setImageBitmap(BitmapUtils.zoomImg2(response, imageView.getWidth(), imageView.getHeight()));
                });
                // The raw, unscaled bitmap is stored as the view's tag right away, before the
                // posted scaling has run.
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
