/*
 * Drives a screen that binds a vehicle document's RFID code to a VIN by keeping two
 * BindDocRfidRequest objects: a working request that scans, photo uploads and deletions edit, and
 * a snapshot of the last known bound state. The snapshot is filled by a detail fetch or a
 * successful bind. After each edit handleBindBtn re-derives whether the bind button is enabled,
 * based on which fields are filled and whether they differ from the snapshot. Network work runs
 * through use cases with a token read from CacheUtils, and the inner observers write results back
 * into both requests and into DocRfidView. Call setDocRfidView before results arrive, because most
 * observers drop their result when no view is set.
 */
package com.accenture.osp.presentation.presenter;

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
import com.accenture.osp.presentation.view.DocRfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class DocRfidPresenter extends Presenter {
    private static final String TAG = "DocRfidPresenter";

    /**
     * Photo type codes passed to uploadPic and deletePic, and carried by UploadPicObserver, to
     * choose which picture field of the working request is written or cleared.
     */
    public static final int DOC_VIN_PHOTO = 1;
    public static final int DOC_RFID_PHOTO = 2;
    public static final int DOC_VIN_SCAN_PIC = 3;

    /**
     * Working request holding the user's current edits; bind() sends exactly this object.
     */
    private final BindDocRfidRequest bindDocRfidRequest;
    /**
     * Snapshot of what the server holds as bound, used by requestContrast so that an unchanged
     * request cannot be bound again.
     */
    private final BindDocRfidRequest alreadyBindDocRfidR;
    /**
     * Body of the last successful detail response; replaced on every such response.
     */
    private GetDocRfidDetailResponse.AppDocRfidInfo docRfidInfo;
    private DocRfidView docRfidView;

    static {
        // Enables debug logging for this tag once, when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    public DocRfidPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        bindDocRfidRequest = new BindDocRfidRequest();
        alreadyBindDocRfidR = new BindDocRfidRequest();
    }

    public void setDocRfidView(DocRfidView docRfidView) {
        this.docRfidView = docRfidView;
    }

    /**
     * Recomputes the bind button state from the working request and calls handleBindView(false) or
     * handleBindView(true). It does nothing when there is no view, or when no AppRfidInfo is
     * cached under "RfidInfo".
     */
    private void handleBindBtn() {
        LogUtils.d(TAG, "handleBindBtn: ");
        if (null == docRfidView) {
            return;
        }

        // Uses the VIN of the RFID entry cached under "RfidInfo" as the VIN to bind, overriding
        // any VIN set earlier by the detail response.
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (null != rfidInfo) {
            String vin = rfidInfo.getVin();
            bindDocRfidRequest.setVin(vin);
            LogUtils.d(TAG, "handleBindBtn: vin=" + vin + ", DocRfidCode=" + bindDocRfidRequest.getDocRfidCode() + ", VinScanPic=" + bindDocRfidRequest.getVinScanPic() + ", DocRfidPic=" + bindDocRfidRequest.getDocRfidPic() + ", DocVinPic=" + bindDocRfidRequest.getDocVinPic());

            // True only when the scan content equals the fixed marker string; in that case both
            // document photos become mandatory below.
            boolean isVinScanFail = TextUtils.equals("扫描失败", bindDocRfidRequest.getVinScanContent());
            // Despite the name, this is true when scan content is present, and the checks below
            // require it to be true.
            boolean isVinScanContentEmpty = !TextUtils.isEmpty(bindDocRfidRequest.getVinScanContent());
            boolean isVinScanPicEmpty = !TextUtils.isEmpty(bindDocRfidRequest.getVinScanPic());
            boolean isDocRfidPic = !TextUtils.isEmpty(bindDocRfidRequest.getDocRfidPic());
            boolean isDocVinPic = !TextUtils.isEmpty(bindDocRfidRequest.getDocVinPic());
            // With no document RFID code the button is always disabled, whatever else is filled.
            if (TextUtils.isEmpty(bindDocRfidRequest.getDocRfidCode())) {
                docRfidView.handleBindView(false);
            } else {
                // When the view reports an existing binding, scan content alone is enough;
                // otherwise a scan picture is also required. Example: code "R1", content "X", no
                // scan picture and not yet bound gives a disabled button.
                if (docRfidView.isRfidAlreadyBinded()) {
                    if (!isVinScanContentEmpty) {
                        docRfidView.handleBindView(false);
                        return;
                    }
                } else {
                    if (!isVinScanContentEmpty || !isVinScanPicEmpty) {
                        docRfidView.handleBindView(false);
                        return;
                    }
                }

                //拍照上传照片
                if (isVinScanFail) {
                    // In the scan-failure case the RFID photo and the VIN photo must both be
                    // uploaded before binding is allowed.
                    if (!isDocRfidPic) {
                        docRfidView.handleBindView(false);
                        return;
                    } else if (!isDocVinPic) {
                        docRfidView.handleBindView(false);
                        return;
                    }
                }

                //与已绑定信息相同
                boolean isRequestSame = requestContrast();
                // A request identical to the bound snapshot would change nothing, so the button
                // stays disabled.
                if (isRequestSame) {
                    docRfidView.handleBindView(false);
                    return;
                }
                docRfidView.handleBindView(true);
            }
        }
    }

    /**
     * Returns true when every non-empty field of the working request equals the same field in the
     * snapshot; empty fields are skipped. A snapshot field that is null counts as different.
     * Example: working code "R1" with other fields empty, and snapshot code "R1", returns true.
     */
    private boolean requestContrast() {
        if (!TextUtils.isEmpty(bindDocRfidRequest.getVinScanContent()) && !bindDocRfidRequest.getVinScanContent().equals(alreadyBindDocRfidR.getVinScanContent())) {
            return false;
        }
        if (!TextUtils.isEmpty(bindDocRfidRequest.getVinScanPic()) && !bindDocRfidRequest.getVinScanPic().equals(alreadyBindDocRfidR.getVinScanPic())) {
            return false;
        }
        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocRfidPic()) && !bindDocRfidRequest.getDocRfidPic().equals(alreadyBindDocRfidR.getDocRfidPic())) {
            return false;
        }
        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocVinPic()) && !bindDocRfidRequest.getDocVinPic().equals(alreadyBindDocRfidR.getDocVinPic())) {
            return false;
        }
        if (!TextUtils.isEmpty(bindDocRfidRequest.getDocRfidCode()) && !bindDocRfidRequest.getDocRfidCode().equals(alreadyBindDocRfidR.getDocRfidCode())) {
            return false;
        }
        return true;
    }

    /**
     * Records a scanned VIN and returns 1 when it matches the cached RfidInfo VIN, otherwise 0.
     * Example: scanned "ABC" against cached "ABC" returns 1, and against "ABD" returns 0. If
     * nothing is cached, it returns 0 without touching the request or the view.
     */
    public int setDocVin(String vin) {
        LogUtils.d(TAG, "setDocVin() called with: scannedVin = [" + vin + "]");
        int vinScanStatus = 0;
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (null != rfidInfo) {
            String rfidVin = rfidInfo.getVin();
            vinScanStatus = TextUtils.equals(vin, rfidVin) ? 1 : 0;
            LogUtils.d(TAG, "setDocVin: vin=" + rfidVin + ", vinScanStatus=" + vinScanStatus);
            //更新UI
            if (null != docRfidView) {
                docRfidView.setDocStatus(vinScanStatus);
            }
            //vin扫描对比码
            bindDocRfidRequest.setVinScanContent(vin);

            //vin扫描对比码状态
            bindDocRfidRequest.setVinScanStatus(vinScanStatus);

            //处理绑定流程按钮
            handleBindBtn();
        }
        return vinScanStatus;
    }

    /**
     * Stores the scanned document RFID code, which may be null or empty and then disables the
     * button, and re-evaluates the button.
     */
    public void setDocRfid(String docRfid) {
        LogUtils.d(TAG, "setDocRfid() called with: scannedRfid = [" + docRfid + "]");
        bindDocRfidRequest.setDocRfidCode(docRfid);
        //处理绑定流程按钮
        handleBindBtn();
    }

    /**
     * Asks the server for the current binding of the given VIN; GetDocRfidDetailObserver fills
     * both requests and the view from the reply.
     */
    public void getDocRfidDetail(String vin) {
        GetDocRfidDetailRequest getDocRfidDetailRequest = new GetDocRfidDetailRequest();
        getDocRfidDetailRequest.setVin(vin);
        GetDocRfidDetailUseCase.Params params = GetDocRfidDetailUseCase.Params.forDocRfidDetail(
                getDocRfidDetailRequest, (String) CacheUtils.getInstance().get("token"));
        GetDocRfidDetailUseCase getDocRfidDetailUseCase = new GetDocRfidDetailUseCase();
        getDocRfidDetailUseCase.execute(new GetDocRfidDetailObserver(), params);
    }

    /**
     * Sends the working request as it is, so the caller is expected to call this only when
     * handleBindBtn has enabled the button.
     */
    public void bind() {
        String token = (String) CacheUtils.getInstance().get("token");
        BindDocRfidUseCase.Params params = BindDocRfidUseCase.Params.forBindDocRfid(bindDocRfidRequest, token);
        new BindDocRfidUseCase().execute(new BindDocRfidObserver(), params);
    }

    /**
     * Downloads a picture by ID and shows it in the given ImageView through DownloadPicObserver,
     * which keeps the view reference.
     */
    public void downloadPic(String picId, ImageView imageView) {
        DownloadPicRequest downloadPicRequest = new DownloadPicRequest();
        downloadPicRequest.setPicId(picId);
        DownloadPicUseCase.Params params = DownloadPicUseCase.Params.forDownload(
                downloadPicRequest,(String) CacheUtils.getInstance().get("token"));
        DownloadPicUseCase downloadUC = new DownloadPicUseCase();
        DownloadPicObserver downloadPicObserver = new DownloadPicObserver();
        downloadPicObserver.imageView = imageView;
        downloadUC.execute(downloadPicObserver, params);
    }

    /**
     * Uploads the file at path and remembers picType on the observer so that the returned picture
     * ID goes into the matching field. takePhotoPurpose is stored on the observer but not read
     * afterwards in this class.
     */
    public void uploadPic(String path, int picType, String takePhotoPurpose) {
        String token = (String) CacheUtils.getInstance().get("token");
        UploadPicCase.Params params = UploadPicCase.Params.forUpload(path, token);
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = takePhotoPurpose;
        uploadPicObserver.path = path;
        new UploadPicCase().execute(uploadPicObserver, params);

        // Loading is shown after the upload starts; UploadPicObserver closes it on both success
        // and error.
        if (null != docRfidView) {
            docRfidView.showLoading();
        }
    }

    /**
     * Clears one picture field by type code, ignores unknown codes, and re-evaluates the button.
     */
    public void deletePic(int picType) {
        LogUtils.d(TAG, "deletePic() called with: picType = [" + picType + "]");
        if (DOC_VIN_PHOTO == picType) {
            bindDocRfidRequest.setDocVinPic(null);
        } else if (DOC_RFID_PHOTO == picType) {
            bindDocRfidRequest.setDocRfidPic(null);
        } else if (DOC_VIN_SCAN_PIC == picType) {
            bindDocRfidRequest.setVinScanPic(null);
            // Removing the scan picture also resets the scan status to 0.
            bindDocRfidRequest.setVinScanStatus(0);
        }
        handleBindBtn();
    }

    /**
     * Applies a detail response: copies the same seven fields into both the working request and
     * the snapshot, so that right after loading requestContrast reports no change. It then renders
     * the screen.
     */
    final class GetDocRfidDetailObserver extends DefaultObserver<GetDocRfidDetailResponse> {
        @Override
        public void onNext(GetDocRfidDetailResponse response) {
            LogUtils.d(TAG, "GetDocRfidDetailObserver onNext: response=" + response);
            if (null == docRfidView) {
                return;
            }
            // A failed response only shows the server message and leaves both requests unchanged.
            if (response.isOk()) {
                docRfidInfo = response.getBody();

                // A successful response with no body stops here, after docRfidInfo has already
                // been set to null.
                if (null == docRfidInfo) {
                    return;
                }
                //绑定证件与射频码请求
                //vin
                bindDocRfidRequest.setVin(docRfidInfo.getVin());
                //车辆证件照片ID
                bindDocRfidRequest.setDocRfidPic(docRfidInfo.getDocRfidPic());
                //车辆识别码照片ID
                bindDocRfidRequest.setVinScanPic(docRfidInfo.getVinScanPic());
                //照片扫描出的车辆vin识别码
                bindDocRfidRequest.setVinScanContent(docRfidInfo.getVinScanContent());
                //vin扫描对比码状态
                bindDocRfidRequest.setVinScanStatus(docRfidInfo.getVinScanStatus());
                //证件扫码出的射频码
                bindDocRfidRequest.setDocRfidCode(docRfidInfo.getDocRfidCode());
                //车辆证件照片ID
                bindDocRfidRequest.setDocVinPic(docRfidInfo.getDocVinPic());

                //已绑证件与射频码请求
                //vin
                alreadyBindDocRfidR.setVin(docRfidInfo.getVin());
                //车辆证件照片ID
                alreadyBindDocRfidR.setDocRfidPic(docRfidInfo.getDocRfidPic());
                //车辆识别码照片ID
                alreadyBindDocRfidR.setVinScanPic(docRfidInfo.getVinScanPic());
                //照片扫描出的车辆vin识别码
                alreadyBindDocRfidR.setVinScanContent(docRfidInfo.getVinScanContent());
                //vin扫描对比码状态
                alreadyBindDocRfidR.setVinScanStatus(docRfidInfo.getVinScanStatus());
                //证件扫码出的射频码
                alreadyBindDocRfidR.setDocRfidCode(docRfidInfo.getDocRfidCode());
                //车辆证件照片ID
                alreadyBindDocRfidR.setDocVinPic(docRfidInfo.getDocVinPic());

                //渲染基本信息
                docRfidView.renderBasicInfo(docRfidInfo.getVin(), docRfidInfo.getBindingStatus(), docRfidInfo.getModel(), docRfidInfo.getActivationDate());

                //渲染车辆识别码
                docRfidView.renderVinContent(docRfidInfo.getVinScanContent(), docRfidInfo.getVinScanPic(), docRfidInfo.getVin());

                //vin识别码扫描失败时，拍照识别码、rfid证件照
                boolean isEquals = TextUtils.equals(docRfidInfo.getVinScanContent(), docRfidInfo.getVin());
                // Document photos are rendered only when the scanned content differs from the VIN,
                // which also covers the case where no scan content exists.
                if (!isEquals) {
                    docRfidView.renderDocPhoto(docRfidInfo.getDocVinPic(), docRfidInfo.getDocRfidPic());
                }

                //渲染rfid
                docRfidView.setDocRfidContent(docRfidInfo.getDocRfidCode());
            } else {
                // Network failures reach onError instead, which only logs and leaves the view
                // unchanged.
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
     * Receives an upload result and stores the returned picture ID in the field chosen by picType.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {
        /**
         * picType chooses the target field, and path is the local file that was uploaded;
         * uploadPic fills these fields before the upload starts.
         */
        int picType;
        String uploadTime;
        String path;

        @Override
        public void onNext(UploadPicResponse response) {
            LogUtils.d(TAG, "UploadPicObserver onNext: response=" + response + ", picType=" + picType);
            if (null == docRfidView) {
                return;
            }
            // An OK response with an empty body counts as a failure, like a non-OK response: the
            // view is told which picture failed and an error is shown.
            if (response.isOk()) {
                String body = response.getBody();
                if (!TextUtils.isEmpty(body)) {
                    if (DOC_VIN_PHOTO == picType) {
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_VIN_PHOTO");
                        bindDocRfidRequest.setDocVinPic(body);
                    } else if (DOC_RFID_PHOTO == picType) {
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_RFID_PHOTO");
                        bindDocRfidRequest.setDocRfidPic(body);
                    } else if (DOC_VIN_SCAN_PIC == picType) {
                        LogUtils.d(TAG, "UploadPicObserver onNext: DOC_VIN_SCAN_PIC");
                        bindDocRfidRequest.setVinScanPic(body);
                        // The scan status for a scan picture comes from CacheUtils under
                        // "docRfidVinScanStatus", not from setDocVin.
                        int docRfidVinScanStatus = (Integer) CacheUtils.getInstance().get("docRfidVinScanStatus");
                        bindDocRfidRequest.setVinScanStatus(docRfidVinScanStatus);
                    }
                    //处理绑定流程按钮
                    handleBindBtn();
                } else {
                    docRfidView.uploadPicFail(picType);
                    docRfidView.showError("图片上传失败");
                }
            } else {
                docRfidView.uploadPicFail(picType);
                docRfidView.showError(response.getMsg());
            }
            // Runs on every path that gets past the null-view check, pairing with showLoading in
            // uploadPic.
            docRfidView.closeLoading();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + exception);
            // Tells the view which picture failed and closes the loading started by uploadPic.
            docRfidView.uploadPicFail(picType);
            docRfidView.closeLoading();
        }
    }

    /**
     * On a successful bind, shows the success dialog and copies the working request into the
     * snapshot, so the button stays off until something is edited again.
     */
    final class BindDocRfidObserver extends DefaultObserver<BindDocRfidResponse> {
        @Override
        public void onNext(BindDocRfidResponse response) {
            LogUtils.d(TAG, "BindDocRfidObserver onNext: response=" + response);
            if (null == docRfidView) {
                return;
            }
            if (response.isOk()) {
                docRfidView.showBindSuccessDialog();

                // Copying field by field keeps the snapshot a separate object, so later edits to
                // the working request do not change it.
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
     * Static so that it holds only the ImageView and no reference to the presenter.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {
        ImageView imageView;

        @Override
        public void onNext(Bitmap bm) {
            LogUtils.d(TAG, "DownloadPicObserver onNext() called with: response = [" + bm + "]");
            if (null == imageView) {
                return;
            }
            // The bitmap is scaled to the view's current size inside post, so the sizes are read
            // on the view's thread after layout.
            imageView.post(() -> imageView.setImageBitmap(BitmapUtils.zoomImg2(bm, imageView.getWidth(), imageView.getHeight())));
            // The unscaled bitmap is stored as the view's tag, while the view itself displays the
            // scaled copy.
            imageView.setTag(bm);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "DownloadPicObserver onError: exception=" + exception);
        }
    }
}
