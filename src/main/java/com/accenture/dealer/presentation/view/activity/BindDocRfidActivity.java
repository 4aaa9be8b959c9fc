/*
 * Drives a screen that binds an RFID to a vehicle document. It shows a cached RFID record, lets
 * the user scan a VIN and an RFID code in separate scanner activities, and compares the scanned
 * VIN with the record's VIN. When that check fails, it shows two certificate photo slots that are
 * filled by camera capture. DocRfidPresenter receives every input through setDocVin, setDocRfid,
 * uploadPic, deletePic and bind, and it calls back through the DocRfidView methods here to render
 * details, enable binding, report failed uploads and toggle the loading dialog. Scan results come
 * back through onActivityResult, keyed by request code, and are read from CacheUtils keys. The
 * photo fields are written by captureImage and handlePhotoClick and read when the camera returns.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.DocRfidPresenter;
import com.accenture.dealer.presentation.view.DocRfidView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * app售后绑定RFID，VIN对比页面
 */
public class BindDocRfidActivity extends BaseActivity implements DocRfidView {
    private static final String TAG = "BindDocRfidActivity";

    /**
     * Where the camera writes its output. On Android Q and later it is a MediaStore URI from
     * FileProviderUtils.createImageUri; before Q it is a FileProvider URI for the file at picPath.
     * onActivityResult4Photo reads it back after the capture.
     */
    protected Uri fileUri;
    /**
     * picPath, picType and picUploadTime are set together in captureImage, so the camera result
     * can be saved and uploaded under the slot type and timestamp that were chosen when the photo
     * was requested.
     */
    private String picPath;
    private int picType;
    private String picUploadTime;
    /**
     * The photo slot tapped last, set in handlePhotoClick before the permission request. The
     * captured image is drawn into it and its tag then holds the saved path.
     */
    protected ImageView lastClickedImageView;

    /**
     * Created inside the handler runnable posted by showLoading and dismissed by closeLoading. It
     * stays null until the first loading dialog has actually been shown.
     */
    private BaseBottomDialog uploadingDialog;

    /**
     * These request codes are how onActivityResult tells the VIN scanner, the RFID scanner and the
     * camera results apart.
     */
    private static final int REQUEST_CODE_SCAN_VIN = 300;
    private static final int REQUEST_CODE_SCAN_RFID = 400;
    private static final int REQUEST_CODE_PHOTO = 501;

    /**
     * Checked in onResume. showScanFailDialog clears it, so the dialog is shown once each time the
     * flag is set.
     */
    private boolean hasScanFail = false;

    static {
        // Runs once when the class loads, so debug logging for this tag is already on before the
        // first instance logs anything.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. showLoading posts dialog creation to it, and closeLoading clears
     * anything still queued there.
     */
    private Handler handler = new Handler();
    private DocRfidPresenter docRfidPresenter;

    /**
     * True only after the posted loading dialog has really been shown. Cleared by closeLoading.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_doc_rfid_dealer);
        // The presenter is built with the lifecycle provider and added as a lifecycle observer, so
        // it receives this activity's lifecycle events. init has to run after setContentView
        // because every step there looks up views.
        docRfidPresenter = new DocRfidPresenter(provider);
        docRfidPresenter.setDocRfidView(this);
        //add lifecycle
        getLifecycle().addObserver(docRfidPresenter);
        init();
    }

    private void init() {
        // Every click and text subscription in this class is limited by bindUntilEvent(ON_DESTROY)
        // and also added to the base class disposable set.
        Disposable disposable = RxViewEx.clicks(findViewById(R.id.iv_dr_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "init: click back");
                    finish();
                });
        addDisposable(disposable);

        // 标题
        initTitle();
        // vin
        initVinContent();
        // rfid
        initRfidContent();
        // The record stored under the key RfidInfo seeds the header. If nothing is cached, the
        // header keeps its layout defaults and no detail request is made.
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (rfidInfo != null) {
            // Only the first detail entry is read, so a cached record must carry at least one
            // entry in its details list.
            GetRfidListResponse.AppRfidInfo.RfidDetails rfidDetails = rfidInfo.getRfidDetails().get(0);
            int bindingStatus = rfidDetails.getBindingStatus();
            String vin = rfidInfo.getVin();
            renderBasicInfo(vin, bindingStatus, rfidDetails.getModel(), rfidDetails.getActivationDate());
            // A status of 1 shows as bound in renderBasicInfo. Only then is the presenter asked
            // for the document detail stored for this VIN.
            if(bindingStatus == 1) {
                docRfidPresenter.getDocRfidDetail(vin);
            }
        }
    }

    /**
     * 标题
     */
    private void initTitle() {
        TextView title = findViewById(R.id.tv_dr_vin_match);
        // Html.fromHtml is used so that markup inside these string resources renders as styled
        // text instead of literal tags.
        title.setText(Html.fromHtml(getString(R.string.doc_rfid_vin_match)));
        title = findViewById(R.id.tv_dr_rfid_match);
        title.setText(Html.fromHtml(getString(R.string.doc_rfid_rfid_match)));
        title = findViewById(R.id.tv_dr_certificate_photo);
        title.setText(Html.fromHtml(getString(R.string.doc_rfid_certificate_photo)));
    }

    /**
     * vin相关组件
     */
    private void initVinContent() {
        EditText vinEt = findViewById(R.id.et_dr_vin_input);

        ImageView vinDeleteIv = findViewById(R.id.iv_dr_vin_delete);
        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the
        // delete icon starts in the right state and then follows each edit.
        Disposable disposable = RxTextView.textChanges(vinEt)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> vinDeleteIv.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE));

        addDisposable(disposable);

        // Clearing the VIN undoes the whole VIN step. It clears the presenter value, deletes
        // picture types 1, 2 and 3, hides the match label, the scan picture and the certificate
        // section, and resets both photo slots to the camera placeholder. uploadPicFail runs the
        // same reset for type 3.
        disposable = RxViewEx.clicks(vinDeleteIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    vinEt.setText("");
                    if (docRfidPresenter != null) {
                        docRfidPresenter.setDocVin("");
                        docRfidPresenter.deletePic(1);
                        docRfidPresenter.deletePic(2);
                        docRfidPresenter.deletePic(3);
                    }
                    findViewById(R.id.tv_dr_vin_match_status).setVisibility(View.GONE);
                    findViewById(R.id.iv_dr_vin).setVisibility(View.GONE);
                    findViewById(R.id.tv_dr_certificate_photo).setVisibility(View.GONE);
                    findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.GONE);
                    setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
                    setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
                });

        addDisposable(disposable);

        disposable = RxViewEx.clicks(findViewById(R.id.iv_dr_vin_scan))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // RxPermissions emits a single true only when every listed permission is
                    // granted. The VIN scanner opens only in that case; otherwise a camera toast
                    // is shown.
                    Disposable permissionDisposable = new RxPermissions(this).request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Throwable {
                                    if (Boolean.TRUE.equals(granted)) {
                                        Intent intent = new Intent(getApplicationContext(), VinScanActivity.class);
                                        intent.putExtra("extraTitle", getString(R.string.vin_doc_title));
                                        intent.putExtra("extraScanType", VinScanActivity.SCAN_DOC_RFID_VIN);
                                        startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                }
                            });
                    addDisposable(permissionDisposable);
                });
        addDisposable(disposable);
    }

    /**
     * rfid相关组件
     */
    private void initRfidContent() {
        EditText rfidEt = findViewById(R.id.et_dr_rfid_input);

        ImageView rfidDeleteIv = findViewById(R.id.iv_dr_rfid_delete);
        Disposable disposable = RxTextView.textChanges(rfidEt)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> rfidDeleteIv.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE));

        addDisposable(disposable);

        // Clearing the RFID only empties the field and the presenter value. It touches no photos,
        // unlike the VIN delete.
        disposable = RxViewEx.clicks(rfidDeleteIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    rfidEt.setText("");
                    if (docRfidPresenter != null) {
                        docRfidPresenter.setDocRfid("");
                    }
                });

        addDisposable(disposable);

        disposable = RxViewEx.clicks(findViewById(R.id.iv_dr_rfid_scan))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // Same permission gate as the VIN scan. The QR scanner is opened in
                    // bind-document mode, and its result arrives under REQUEST_CODE_SCAN_RFID.
                    Disposable permissionDisposable = new RxPermissions(this).request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Throwable {
                                    if (Boolean.TRUE.equals(granted)) {
                                        Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                                        intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_BIND_DOC_RFID);
                                        startActivityForResult(intent, REQUEST_CODE_SCAN_RFID);
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                }
                            });
                    addDisposable(permissionDisposable);
                });
        addDisposable(disposable);
    }

    @Override
    public Context context() {
        // Returns the application context, not the activity, so callers cannot use it for anything
        // that needs an activity window.
        return getApplicationContext();
    }


    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderBasicInfo(String vin, int bindingStatus, String model, String activationDate) {
        TextView vinTv = findViewById(R.id.tv_dr_vin_value);
        vinTv.setText(vin);

        TextView bindingStatusTv = findViewById(R.id.tv_dr_binding_status);
        bindingStatusTv.setText(bindingStatus == 0 ? getString(R.string.rfid_status_unbound) : getString(R.string.rfid_status_bound));
        bindingStatusTv.setTextColor(bindingStatus == 0 ? getColor(R.color.font_light_gray) : getColor(R.color.product_green));

        TextView assetValueTv = findViewById(R.id.tv_dr_asset_value);
        assetValueTv.setText(model);

        TextView activationDateTv = findViewById(R.id.tv_dr_activation_date_value);
        activationDateTv.setText(activationDate);
    }

    @Override
    public boolean isRfidAlreadyBinded() {
        TextView bindingStatusTv = findViewById(R.id.tv_dr_binding_status);
        return bindingStatusTv.getText().equals(getString(R.string.rfid_status_bound));
    }

    @Override
    public void renderVinContent(String vinScanContent, String vinScanPic, String vin) {
        LogUtils.d(TAG, "renderVinContent() called with: vinScanContent = [" + vinScanContent + "], vinScanPic = [" + vinScanPic + "], vin = [" + vin + "]");
        EditText vinContentEt = findViewById(R.id.et_dr_vin_input);
        vinContentEt.setText(vinScanContent);

        boolean vinValid = TextUtils.equals(vinScanContent, vin);
        if (!TextUtils.isEmpty(vinScanPic) && docRfidPresenter != null && !vinValid) {
            ImageView imageView = findViewById(R.id.iv_dr_vin);
            imageView.setVisibility(View.VISIBLE);
            docRfidPresenter.downloadPic(vinScanPic, imageView);
        }

        TextView statusTv = findViewById(R.id.tv_dr_vin_match_status);
        statusTv.setVisibility(View.VISIBLE);
        Drawable drawable;
        String statusStr;
        int colorVal;
        if (!vinValid) {
            drawable = getDrawable(R.drawable.bg_second_label_red);
            statusStr = getString(R.string.doc_rfid_vin_match_failure);
            colorVal = getColor(R.color.product_red);
        } else {
            drawable = getDrawable(R.drawable.bg_second_label_green);
            statusStr = getString(R.string.doc_rfid_vin_match_success);
            colorVal = getColor(R.color.product_green);
        }
        statusTv.setBackground(drawable);
        statusTv.setText(statusStr);
        statusTv.setTextColor(colorVal);
    }

    @Override
    public void renderDocPhoto(String docVinPic, String docRfidPic) {
        LogUtils.d(TAG, "renderDocPhoto() called with: docVinPic = [" + docVinPic + "], docRfidPic = [" + docRfidPic + "]");
        if (docRfidPresenter == null) {
            return;
        }

        View photoParent = findViewById(R.id.cl_dr_certificate_photo);
        if (!TextUtils.isEmpty(docVinPic)) {
            photoParent.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_dr_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
            View view = photoParent.findViewById(R.id.layout_dr_certificate_photo_1);
            fillPhotoInfo(view, docVinPic, 1);
        }

        if (!TextUtils.isEmpty(docRfidPic)) {
            photoParent.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_dr_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
            View view = photoParent.findViewById(R.id.layout_dr_certificate_photo_2);
            fillPhotoInfo(view, docRfidPic, 2);
        }
    }

    @Override
    public void handleBindView(boolean bindButtonEnable) {
        if (bindButtonEnable) {
            Button bindBtn = findViewById(R.id.btn_dr_bind);
            bindBtn.setEnabled(true);

            Disposable disposable = RxViewEx.clicks(bindBtn)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        if (docRfidPresenter != null) {
                            docRfidPresenter.bind();
                        }
                    });
            addDisposable(disposable);
        } else {
            Button bindBtn = findViewById(R.id.btn_dr_bind);
            bindBtn.setEnabled(false);
        }
    }

    /**
     * 照片上传失败，移除显示
     */
    @Override
    public void uploadPicFail(int picType) {
        // 照片类型
        if (1 == picType) { // doc vin
            LogUtils.d(TAG, "uploadPicSuccess  DOC_VIN_PHOTO");
            docRfidPresenter.deletePic(1);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
        } else if (2 == picType) { // doc rfid
            LogUtils.d(TAG, "uploadPicSuccess  DOC_RFID_PHOTO");
            docRfidPresenter.deletePic(2);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
        } else if (3 == picType) { // doc vin scan picture
            LogUtils.d(TAG, "uploadPicSuccess  DOC_VIN_SCAN_PIC");
            EditText vinContentEt = findViewById(R.id.et_dr_vin_input);
            vinContentEt.setText("");
            docRfidPresenter.setDocVin("");
            docRfidPresenter.deletePic(1);
            docRfidPresenter.deletePic(2);
            docRfidPresenter.deletePic(3);
            findViewById(R.id.tv_dr_vin_match_status).setVisibility(View.GONE);
            findViewById(R.id.iv_dr_vin).setVisibility(View.GONE);
            findViewById(R.id.tv_dr_certificate_photo).setVisibility(View.GONE);
            findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.GONE);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        // Lets a scan-failure dialog appear once the activity is back in the foreground.
        if (hasScanFail) {
            showScanFailDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (REQUEST_CODE_PHOTO == requestCode) {
            boolean interrupted = onActivityResult4Photo(resultCode);
            if (interrupted) {
                return;
            }
        } else if (REQUEST_CODE_SCAN_VIN == requestCode) {
            onActivityResult4ScanVin(resultCode);
        } else if (REQUEST_CODE_SCAN_RFID == requestCode) {
            onActivityResult4ScanRfid(resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResult4ScanRfid(int resultCode) {
        // 100: the scan returned nothing
        if (100 == resultCode) {
            LogUtils.d(TAG, "onActivityResult4ScanRfid: RESULT_NOTHING");
            return;
        }

        // The scanned code is read from the cache key rfid. On RESULT_OK it is handed to the
        // presenter. On RESULT_CANCELED the field shows the error string without telling the
        // presenter. Any other code shows the cached value without updating the presenter.
        String rfid = (String) CacheUtils.getInstance().get("rfid");
        if (Activity.RESULT_OK == resultCode) {
            if (docRfidPresenter != null) {
                docRfidPresenter.setDocRfid(rfid);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            rfid = getString(R.string.vin_error);
        }
        setDocRfidContent(rfid);
    }

    private void onActivityResult4ScanVin(int resultCode) {
        // 100: the scan returned nothing
        if (100 == resultCode) {
            LogUtils.d(TAG, "onActivityResult4ScanVin: RESULT_NOTHING");
            return;
        }

        // The field starts as the error string, which stays in place unless RESULT_OK arrives with
        // a recognition code of 0. That code must be cached as an Integer, because the cast
        // unboxes it.
        String vin = getString(R.string.vin_error);
        if (Activity.RESULT_OK == resultCode) {
            //检测不成功的vin码结果一律判断为vin更换,status＝0走照片上传环节.
            if ((int) CacheUtils.getInstance().get("vinRecogCode") == 0) {
                // A recognized VIN is compared with the record ignoring case. For example, lsv123
                // against LSV123 is kept, and any other value is swapped for the error string.
                vin = (String) CacheUtils.getInstance().get("vin");
                GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
                if (rfidInfo != null && !vin.equalsIgnoreCase(rfidInfo.getVin())) {
                    vin = getString(R.string.vin_error);
                }
            } else {
                // A nonzero recognition code marks the match as failed, which also opens the
                // certificate photo slots. The scan picture is still shown and uploaded as type 3
                // on the next line.
                setDocStatus(0);
            }
            setDocVinContent(vin, (String) CacheUtils.getInstance().get("vinPicPath"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel the failure status and photo slots are shown, with no scan picture and no
            // upload.
            setDocStatus(0);
            setDocVinContent(vin, null);
        }

        if (docRfidPresenter != null) {
            // The presenter receives the final VIN text, including the error string on failure.
            // The status it returns is cached under docRfidVinScanStatus.
            int docStatus = docRfidPresenter.setDocVin(vin);
            //如果是cancel也需要设置.
            CacheUtils.getInstance().put("docRfidVinScanStatus", docStatus);
        }
    }

    private boolean onActivityResult4Photo(int resultCode) {
        // From Android Q on, the camera writes to a MediaStore URI. The image is read and scaled
        // into the tapped slot at once, then copied to picPath off the main thread so a plain file
        // path can be uploaded.
        if (Activity.RESULT_OK == resultCode) {
            boolean needDeleteImg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (needDeleteImg) {
                if (fileUri != null && lastClickedImageView != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                        bitmap = BitmapUtils.zoomImg(bitmap, lastClickedImageView.getWidth(), lastClickedImageView.getHeight());
                        lastClickedImageView.setImageBitmap(bitmap);
                        // Copies are taken because the fields can be overwritten by another
                        // capture before the background copy finishes. The upload then still uses
                        // the type, time and URI of this photo.
                        int tmpPicType = picType;
                        String tmpPicUploadTime = picUploadTime;
                        Uri tmpUri = fileUri;
                        String tmpPicPath = picPath;
                        Disposable disposable = Observable.just(picPath).map(new Function<String, String>() {
                                    @Override
                                    public String apply(String path) throws Throwable {
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tmpUri);
                                        // The MediaStore entry is deleted only after its bitmap
                                        // has been read; the saved copy at tmpPicPath is what gets
                                        // uploaded.
                                        FileProviderUtils.deleteFile(BindDocRfidActivity.this, tmpUri);
                                        return FileProviderUtils.saveBitmapFile(bitmap, tmpPicPath);
                                    }
                                }).subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path + ", tmpPicType=" + tmpPicType + ", tmpPicUploadTime=" + tmpPicUploadTime);
                                    docRfidPresenter.uploadPic(path, tmpPicType, tmpPicUploadTime);
                                    // Once the tag holds the saved path, the next tap on this slot
                                    // previews the photo instead of starting a new capture.
                                    lastClickedImageView.setTag(path);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable));

                        addDisposable(disposable);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Returned only on Q and later when no URI or target view is known. This makes
                    // onActivityResult skip super.
                    return true;
                }
            } else {
                // Before Q the camera wrote straight to picPath, so the file is uploaded as is and
                // Picasso draws it cropped to fill the slot.
                docRfidPresenter.uploadPic(picPath, picType, picUploadTime);
                if (lastClickedImageView != null) {
                    File imgFile = new File(picPath);
                    Picasso.get().load(imgFile).fit().centerCrop().into(lastClickedImageView);
                    lastClickedImageView.setTag(picPath);
                }
            }
        }
        return false;
    }

    /**
     * 显示照片
     */
    @Override
    public void setDocStatus(int vinScanStatusCache) {
        TextView status = findViewById(R.id.tv_dr_vin_match_status);
        status.setVisibility(View.VISIBLE);
        Drawable drawable;
        String statusStr;
        int colorVal;
        if (vinScanStatusCache == 0) {
            drawable = getDrawable(R.drawable.bg_second_label_red);
            statusStr = getString(R.string.doc_rfid_vin_match_failure);
            colorVal = getColor(R.color.product_red);
            takePhoto4Doc();
        } else {
            drawable = getDrawable(R.drawable.bg_second_label_green);
            statusStr = getString(R.string.doc_rfid_vin_match_success);
            colorVal = getColor(R.color.product_green);
            hidePhoto4Doc();
        }
        status.setBackground(drawable);
        status.setText(statusStr);
        status.setTextColor(colorVal);
    }

    /**
     * Only hides the certificate section. Photos already held by the presenter are not deleted
     * here.
     */
    private void hidePhoto4Doc() {
        TextView title = findViewById(R.id.tv_dr_certificate_photo);
        title.setVisibility(View.GONE);
        View parent = findViewById(R.id.cl_dr_certificate_photo);
        parent.setVisibility(View.GONE);
    }

    /**
     * VIN扫描失败界面显示
     */
    private void takePhoto4Doc() {
        TextView title = findViewById(R.id.tv_dr_certificate_photo);
        title.setVisibility(View.VISIBLE);
        View parent = findViewById(R.id.cl_dr_certificate_photo);
        parent.setVisibility(View.VISIBLE);
        // Slot 1 is labelled for the VIN certificate and slot 2 for the RFID certificate. Their
        // pic types 1 and 2 are the same types used by deletePic and uploadPicFail.
        setPhotoText(R.id.layout_dr_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
        // Each call adds new click subscriptions. Each sets the view's click listener, so showing
        // the slots again replaces the earlier handlers.
        setPhotoClick(R.id.layout_dr_certificate_photo_1, 1);
        setPhotoText(R.id.layout_dr_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
        setPhotoClick(R.id.layout_dr_certificate_photo_2, 2);
    }

    /**
     * 设置rfid设置
     */
    @Override
    public void setDocRfidContent(String rfid) {
        LogUtils.d(TAG, "setDocRfidContent() called with: rfid = [" + rfid + "]");
        EditText rfidEt = findViewById(R.id.et_dr_rfid_input);
        rfidEt.setText(rfid);
    }

    /**
     * vin扫码设置
     */
    private void setDocVinContent(String vin, String vinPicPath) {
        LogUtils.d(TAG, "setCertificateVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "]");
        EditText vinEt = findViewById(R.id.et_dr_vin_input);
        ImageView imageView = findViewById(R.id.iv_dr_vin);
        if (null != vinEt) {
            // The error string is shown in red, and any other VIN in black. The text color is set
            // before the text.
            vinEt.setTextColor(getColor(getString(R.string.vin_error).equals(vin) ? R.color.product_red : R.color.font_black));
            vinEt.setText(vin);
        }

        if (null == imageView) {
            return;
        }

        // Without a picture path the scan image is hidden and nothing is uploaded.
        if (TextUtils.isEmpty(vinPicPath)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        WindowManager wm = getWindowManager();
        if (null == wm) {
            return;
        }
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        // The picture is first downsampled against the screen size. It is scaled to the view
        // inside post, because the view's width and height are only known after layout.
        Bitmap bitmap = StreamUtil.getSmallBitmap(vinPicPath, point.x, point.y);
        imageView.setVisibility(View.VISIBLE);
        imageView.post(() -> {
            imageView.setImageBitmap(BitmapUtils.zoomImg(bitmap, imageView.getWidth(), imageView.getHeight()));
        });

        if (docRfidPresenter != null) {
            // The timestamp uses the same MM/dd/yyyy HH:mm:ss pattern that captureImage uses for
            // its upload time.
            DateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String time = date.format(new Date());
            // 3: scanned VIN picture
            docRfidPresenter.uploadPic(vinPicPath, 3, time);
        }
    }

    /**
     * 照片组件填充
     */
    private void fillPhotoInfo(View photoContainer, String picId, int picType) {
        // Fills a slot with a photo that already exists on the server. It hides the location
        // label, shows the delete icon and downloads the image into the slot. Because the photo
        // view's tag is not set here, a tap still goes through handlePhotoClick with that tag
        // state.
        LogUtils.d(TAG, "fillPhotoInfo: picId=" + picId);
        if (null == photoContainer) {
            return;
        }
        if (TextUtils.isEmpty(picId)) {
            return;
        }

        TextView loc = photoContainer.findViewById(R.id.tv_audit_loc);
        loc.setVisibility(View.GONE);
        ImageView deleteView = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        deleteView.setVisibility(View.VISIBLE);
        ImageView photoView = photoContainer.findViewById(R.id.iv_audit_photo);
        docRfidPresenter.downloadPic(picId, photoView);

        Disposable disposable = RxViewEx.clicks(photoView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(photoView, picType);
                    // The delete icon is shown again 500 ms after any photo tap.
                    deleteView.postDelayed(() -> deleteView.setVisibility(View.VISIBLE), 500);
                });

        addDisposable(disposable);

        // The pic type is stored on the delete icon's tag, and the delete handler reads it back
        // from there before calling deletePic.
        deleteView.setTag(picType);
        disposable = RxViewEx.clicks(deleteView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    // Resetting the placeholder and clearing the tag makes the next tap on this
                    // slot start a capture.
                    photoView.setImageDrawable(getDrawable(R.drawable.camera));
                    photoView.setTag(null);
                    deleteView.setVisibility(View.GONE);
                    Object obj = deleteView.getTag();
                    if (obj instanceof Integer) {
                        docRfidPresenter.deletePic((Integer) obj);
                    }
                });

        addDisposable(disposable);
    }

    /**
     * 设置照片附属文本
     */
    private void setPhotoText(int layoutId, String text) {
        // Silently skips layouts that lack the slot or its label, logging why.
        View photoContainer = findViewById(layoutId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoText: null == photoContainer");
            return;
        }

        TextView textView = photoContainer.findViewById(R.id.tv_audit_photo);
        if (null == textView) {
            LogUtils.d(TAG, "setPhotoText: null == textView");
            return;
        }

        LogUtils.d(TAG, "setPhotoText: text=" + text);
        // An empty label becomes INVISIBLE rather than GONE, so the slot keeps its layout space.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * 重置照片设置
     */
    private void setDefaultPhoto(int layoutId) {
        // Puts a slot back to its empty state. The camera placeholder is shown, the null tag makes
        // the next tap capture, and the delete icon is hidden.
        View photoContainer = findViewById(layoutId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setDefaultPhoto: null == photoContainer");
            return;
        }

        ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        ImageView delete = photoContainer.findViewById(R.id.iv_audit_photo_delete);

        photo.setImageDrawable(getDrawable(R.drawable.camera));
        photo.setTag(null);
        delete.setVisibility(View.GONE);
    }

    /**
     * 照片具体设置
     */
    private void setPhotoClick(int layoutId, final int picType) {
        // Wires an empty slot for capture. It hides the delete icon and routes photo taps to
        // handlePhotoClick with the slot's pic type. It returns early, without wiring anything, if
        // the slot, its delete icon or its photo view is missing.
        View view = findViewById(layoutId);
        if (null == view) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }
        ImageView deleteView = view.findViewById(R.id.iv_audit_photo_delete);
        if (null == deleteView) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }

        deleteView.setVisibility(View.GONE);
        ImageView photoView = view.findViewById(R.id.iv_audit_photo);
        if (null == photoView) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }

        Disposable disposable = RxViewEx.clicks(photoView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    handlePhotoClick(photoView, picType);
                    deleteView.postDelayed(() -> deleteView.setVisibility(View.VISIBLE), 500);
                });

        addDisposable(disposable);

        Context context = getApplicationContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }

        // The delete handler reads the pic type back from this tag. Clicking delete restores the
        // placeholder, clears the photo tag and asks the presenter to delete that type.
        deleteView.setTag(picType);
        disposable = RxViewEx.clicks(deleteView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    photoView.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photoView.setTag(null);
                    deleteView.setVisibility(View.GONE);
                    Object obj = deleteView.getTag();
                    if (obj instanceof Integer) {
                        docRfidPresenter.deletePic((Integer) obj);
                    }
                });

        addDisposable(disposable);
    }

    /**
     * The photo view's tag decides the action. null starts a capture, a String path opens a file
     * preview, and a Bitmap opens a bitmap preview; any other tag does nothing. A denied
     * permission does nothing and shows no toast. The view is recorded before the permission
     * prompt so the camera result knows its target.
     */
    protected void handlePhotoClick(ImageView photoView, int picType) {
        LogUtils.d(TAG, "handlePhotoClick: picType=" + picType);
        lastClickedImageView = photoView;
        Disposable disposable = new RxPermissions(this).request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Throwable {
                        if (Boolean.TRUE.equals(granted)) {
                            try {
                                Object obj = photoView.getTag();
                                LogUtils.d(TAG, "handlePhotoClick: tag=" + obj);
                                if (null == obj) {
                                    captureImage(picType);
                                } else {
                                    if (obj instanceof String) {
                                        previewPhoto((String) obj);
                                    } else if (obj instanceof Bitmap) {
                                        previewPhoto((Bitmap) obj);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        addDisposable(disposable);
    }

    /**
     * 打开照片
     */
    private void captureImage(int picType) {
        LogUtils.d(TAG, "captureImage: ");
        Date date = new Date();
        // The file name, the stored upload time and the picture type all come from the same moment
        // and call, so onActivityResult4Photo uploads the picture under the slot type that was
        // tapped.
        DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String time = format.format(date);
        String picName = "osp_" + time + ".jpgg";

        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picName);
        picPath = photo.getAbsolutePath();
        this.picType = picType;
        DateFormat formatUpload = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
        picUploadTime = formatUpload.format(date);
        boolean needDeleteImg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // From Q on, the camera writes to a new MediaStore URI and the file at picPath is created
        // later from it. Before Q, the camera writes straight to that file through FileProvider.
        if (needDeleteImg) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), photo);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    protected void previewPhoto(String picPath) {
        // Opens a full-screen dialog for a stored file. Its content is set up by initPicViewDialog
        // once the dialog's view exists.
        CenterDialog dialog = CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((v, d) -> {
                    initPicViewDialog(v, picPath, d);
                })
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog");

        dialog.show();
    }

    protected void initPicViewDialog(View view, String picPath, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        // The ImagePreviewView listener closes the dialog, and the PinchImageView shows the file
        // fitted by Picasso.
        imagePreviewView.setImagePreviewViewListener(() -> dialog.dismiss());

        PinchImageView imageView = view.findViewById(R.id.piv_image);
        File file = new File(picPath);
        Picasso.get().load(file).fit().into(imageView);
    }

    protected void previewPhoto(Bitmap bitmap) {
        CenterDialog dialog = CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((v, d) -> {
                    initPicViewDialog(v, bitmap, d);
                })
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog");

        dialog.show();
    }

    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> dialog.dismiss());

        PinchImageView imageView = view.findViewById(R.id.piv_image);
        // Scaling waits for post, because the PinchImageView's size is known only after layout.
        imageView.post(() -> {
            Bitmap map = BitmapUtils.zoomImg2(bitmap, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(map);
        });
    }


    @Override
    public void showBindSuccessDialog() {
        // Besides showing the dialog, it rewrites the status label to the bound string so
        // isRfidAlreadyBinded turns true, and it disables the bind button.
        CenterDialog dialog = CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_bind_success_dealer)
                .setDimAmount(0.5f)
                .setTag("BindSuccessDialog");

        dialog.show();

        TextView bindingStatusTv = findViewById(R.id.tv_dr_binding_status);
        bindingStatusTv.setText(getString(R.string.rfid_status_bound));
        bindingStatusTv.setTextColor(getColor(R.color.product_green));

        handleBindView(false);
    }

    public void showScanFailDialog() {
        LogUtils.d(TAG, "showScanFailDialog: ");
        // The flag is cleared before the dialog is shown, so onResume does not show it a second
        // time.
        hasScanFail = false;
        CenterDialog dialog = CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_scan_fail_dealer)
                .setDimAmount(0.5f)
                .setTag("ScanFailDialog");

        dialog.show();
    }

    @Override
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // Returns early while a dialog exists and is marked loading.
        if (uploadingDialog != null && isLoading) {
            return;
        }

        BindDocRfidActivity activity = this;
        // The dialog is built inside a runnable on the main-thread handler, and isLoading becomes
        // true only when that runnable runs. closeLoading can still cancel it while it is queued.
        Runnable runnable = () -> {
            uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                    .setViewListener(view -> {
                        activity.initLoadingDialog(view);
                    })
                    .setLayoutRes(R.layout.dialog_operating_dealer)
                    .setDimAmount(0.5f)
                    .setCancelOutside(false)
                    .setTag("UploadingDialog")
                    .show();

            isLoading = true;
        };

        handler.post(runnable);
    }

    @Override
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        // A show still waiting in the handler is dropped first; isLoading is reset only when a
        // dialog exists.
        handler.removeCallbacksAndMessages(null);
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();

            isLoading = false;
        }
    }

    private void initLoadingDialog(View view) {
        // Starts the spinner rotation on the loading icon and sets the label to the uploading
        // text.
        ImageView iv = view.findViewById(R.id.iv_sbo_loading);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        //设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
        operatingAnim.setFillAfter(true);
        //设置一个插值器，决定动画移动的速率
        LinearInterpolator interpolator = new LinearInterpolator();
        operatingAnim.setInterpolator(interpolator);
        iv.startAnimation(operatingAnim);

        TextView tv = view.findViewById(R.id.tv_sbo_opening);
        tv.setText(R.string.audit_uploading);
    }

}
