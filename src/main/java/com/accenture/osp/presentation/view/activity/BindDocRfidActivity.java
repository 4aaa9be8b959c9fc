/*
 * Drives the screen that binds a document to an RFID tag. It shows the vehicle's VIN and binding
 * state, lets the user scan the document's VIN and RFID, takes certificate photos, and triggers
 * the bind. Views wire their clicks to DocRfidPresenter, which holds the document VIN, RFID and
 * photos and calls back through the DocRfidView methods to render results, reset photo slots,
 * enable binding and show loading. Scanner screens return through onActivityResult, and their
 * values are read from CacheUtils under the keys "vin", "vinRecogCode", "vinPicPath" and "rfid". A
 * camera capture stores its target path, type, time and Uri in fields, and the photo result reads
 * them back, so captureImage must run before that result arrives.
 */
package com.accenture.osp.presentation.view.activity;

import android.Manifest;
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
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.DocRfidPresenter;
import com.accenture.osp.presentation.view.DocRfidView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.osp.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class BindDocRfidActivity extends BaseActivity implements DocRfidView {
    private static final String TAG = "BindDocRfidActivity";
    /**
     * Created in onCreate before init runs; the callbacks guard against null before using it.
     */
    private DocRfidPresenter docRfidPresenter;
    //bind doc scan rfid request code
    private static final int REQUEST_CODE_SCAN_RFID = 400;
    //bind doc scan vin request code
    private static final int REQUEST_CODE_SCAN_VIN = 300;
    /**
     * Request code for camera captures; onActivityResult dispatches on this and the two scan
     * codes.
     */
    private static final int REQUEST_CODE_PHOTO = 501;
    /**
     * Read in onResume; showScanFailDialog resets it, so one set flag gives one dialog.
     */
    private boolean hasScanFail = false;
    /**
     * Output Uri handed to the camera in captureImage; on Android Q and later the photo result
     * decodes the bitmap from it.
     */
    protected Uri fileUri;
    /**
     * The photo view tapped last; the capture result is drawn into it and tagged with the saved
     * path, so the next tap previews instead of capturing.
     */
    protected ImageView lastClickedImageView;
    /**
     * picPath, picType and picUploadTime are written together in captureImage and consumed by
     * onActivityResult4Photo for the upload.
     */
    private String picPath;
    private int picType;
    private String picUploadTime;
    /**
     * Current loading dialog, created inside a posted handler task in showLoading and set to null
     * again in closeLoading.
     */
    private BaseBottomDialog uploadingDialog;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted dialog work runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true only when the posted showLoading task has actually shown the dialog;
     * closeLoading clears it.
     */
    private boolean isLoading = false;

    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_doc_rfid_osp);
        // The presenter shares the activity's lifecycle provider, and registering it as an
        // observer lets it react to this activity's lifecycle events.
        docRfidPresenter = new DocRfidPresenter(provider);
        docRfidPresenter.setDocRfidView(this);
        getLifecycle().addObserver(docRfidPresenter);
        // init runs after the presenter is attached because it may call getDocRfidDetail right
        // away.
        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_dr_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "init: click back");
                    finish();
                }));
        initTitle();
        initVinContent();
        initRfidContent();
        // Without a cached "RfidInfo" entry the listeners stay wired, but no basic info is
        // rendered and no detail is fetched.
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        if (null == rfidInfo) {
            return;
        }
        // Only the first RfidDetails entry is read, so the list must hold at least one item.
        GetRfidListResponse.AppRfidInfo.RfidDetails details = rfidInfo.getRfidDetails().get(0);
        int activateStatus = details.getBindingStatus();
        String vin = rfidInfo.getVin();
        renderBasicInfo(vin, activateStatus, details.getModel(), details.getActivationDate());
        // Binding status 1 fetches the document already bound to this VIN; renderBasicInfo shows
        // status 0 as unbound and any other value as bound.
        if (1 == activateStatus) {
            docRfidPresenter.getDocRfidDetail(vin);
        }
    }

    /**
     * The section titles come from HTML string resources, so Html.fromHtml renders the markup in
     * them.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.tv_dr_vin_match)).setText(Html.fromHtml(getString(R.string.doc_rfid_vin_match)));
        ((TextView) findViewById(R.id.tv_dr_rfid_match)).setText(Html.fromHtml(getString(R.string.doc_rfid_rfid_match)));
        ((TextView) findViewById(R.id.tv_dr_certificate_photo)).setText(Html.fromHtml(getString(R.string.doc_rfid_certificate_photo)));
    }

    private void initVinContent() {
        EditText etVinInput = (EditText) findViewById(R.id.et_dr_vin_input);
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_dr_vin_delete);
        // The delete icon tracks the text: hidden while the field is empty, visible once it holds
        // anything.
        addDisposable(RxTextView.textChanges(etVinInput)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> ivDelete.setVisibility(TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE)));
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // Clearing the VIN discards every picture tied to it (types 1, 2 and 3), hides
                    // the match status, the scan image and the photo section, and puts both slots
                    // back to the camera placeholder; uploadPicFail type 3 performs the same
                    // reset.
                    etVinInput.setText("");
                    if (null != docRfidPresenter) {
                        docRfidPresenter.setDocVin("");
                        docRfidPresenter.deletePic(1);
                        docRfidPresenter.deletePic(2);
                        docRfidPresenter.deletePic(3);
                    }
        ((TextView) findViewById(R.id.tv_dr_vin_match_status)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_dr_vin)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_dr_certificate_photo)).setVisibility(View.GONE);
        findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.GONE);
        setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
        setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
                }));

        // RxPermissions emits true only when every listed permission is granted; a denial shows a
        // camera toast and does not open the scanner.
        ImageView ivScan = (ImageView) findViewById(R.id.iv_dr_vin_scan);
        addDisposable(RxViewEx.clicks(ivScan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                // The scan type extra selects document-VIN mode in the scanner,
                                // and its result returns to onActivityResult4ScanVin.
                                Intent intent = new Intent(getApplicationContext(), VinScanActivity.class);
                                intent.putExtra("extraTitle", getString(R.string.vin_doc_title));
                                intent.putExtra("extraScanType", VinScanActivity.SCAN_DOC_RFID_VIN);
                                startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));
    }

    private void initRfidContent() {
        EditText etRfidInput = (EditText) findViewById(R.id.et_dr_rfid_input);
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_dr_rfid_delete);
        addDisposable(RxTextView.textChanges(etRfidInput)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> ivDelete.setVisibility(TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE)));
        // Clearing the RFID resets only the presenter's RFID; unlike the VIN delete, it leaves the
        // photos alone.
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    etRfidInput.setText("");
                    if (null != docRfidPresenter) {
                        docRfidPresenter.setDocRfid("");
                    }
                }));

        ImageView ivScan = (ImageView) findViewById(R.id.iv_dr_rfid_scan);
        addDisposable(RxViewEx.clicks(ivScan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                // The QR scanner runs in bind-document mode, and its result comes
                                // back through onActivityResult4ScanRfid.
                                Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                                intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_BIND_DOC_RFID);
                                startActivityForResult(intent, REQUEST_CODE_SCAN_RFID);
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));
    }

    /**
     * Hands the presenter the application context rather than the activity.
     */
    @Override
    public Context context() {
        return this.getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    /**
     * Fills the vehicle header: status 0 gives the grey "unbound" label, and any other value gives
     * the green "bound" label.
     */
    @Override
    public void renderBasicInfo(String vin, int activateStatus, String currentActivity, String activateDate) {
        ((TextView) findViewById(R.id.tv_dr_vin_value)).setText(vin);

        TextView tvStatus = (TextView) findViewById(R.id.tv_dr_binding_status);
        tvStatus.setText(0 == activateStatus ? getString(R.string.rfid_status_unbound) : getString(R.string.rfid_status_bound));
        tvStatus.setTextColor(0 == activateStatus ? getColor(R.color.font_light_gray) : getColor(R.color.product_green));
        ((TextView) findViewById(R.id.tv_dr_asset_value)).setText(currentActivity);
        ((TextView) findViewById(R.id.tv_dr_activation_date_value)).setText(activateDate);
    }

    /**
     * Derives the state from the label that renderBasicInfo and showBindSuccessDialog write, so it
     * reports true only while that label reads "bound".
     */
    @Override
    public boolean isRfidAlreadyBinded() {
        TextView tvStatus = (TextView) findViewById(R.id.tv_dr_binding_status);
        return tvStatus.getText().equals(getString(R.string.rfid_status_bound));
    }

    /**
     * Shows a document VIN loaded from the server and marks it as matching or not against the
     * vehicle VIN.
     */
    @Override
    public void renderVinContent(String vinDocContent, String vinDocPhotoPath, String vin) {
        LogUtils.d(TAG, "renderVinContent() called with: vinScanContent = [" + vinDocContent + "], vinScanPic = [" + vinDocPhotoPath + "], vin = [" + vin + "]");
        ((EditText) findViewById(R.id.et_dr_vin_input)).setText(vinDocContent);

        // TextUtils.equals is case-sensitive and treats two nulls as equal, so "abc" against "ABC"
        // counts as a mismatch here.
        boolean isValid = TextUtils.equals(vinDocContent, vin);
        //vin mismatched and has scan photo
        if (!TextUtils.isEmpty(vinDocPhotoPath) && null != docRfidPresenter && !isValid) {
            ImageView ivVin = (ImageView) findViewById(R.id.iv_dr_vin);
            ivVin.setVisibility(View.VISIBLE);
            docRfidPresenter.downloadPic(vinDocPhotoPath, ivVin);
        }
        TextView tvMatchStatus = (TextView) findViewById(R.id.tv_dr_vin_match_status);
        tvMatchStatus.setVisibility(View.VISIBLE);
        Drawable tvMatchStatusBg;
        String tvMatchStatusText;
        int tvMatchStatusColor;
        if (!isValid) {
            tvMatchStatusBg = getDrawable(R.drawable.bg_second_label_red);
            tvMatchStatusText = getString(R.string.doc_rfid_vin_match_failure);
            tvMatchStatusColor = getColor(R.color.product_red);
        } else {
            tvMatchStatusBg = getDrawable(R.drawable.bg_second_label_green);
            tvMatchStatusText = getString(R.string.doc_rfid_vin_match_success);
            tvMatchStatusColor = getColor(R.color.product_green);
        }

        tvMatchStatus.setBackground(tvMatchStatusBg);
        tvMatchStatus.setText(tvMatchStatusText);
        tvMatchStatus.setTextColor(tvMatchStatusColor);
    }

    /**
     * Each non-empty path shows the photo section and fills its slot (slot 1 for the VIN
     * certificate, slot 2 for the RFID certificate); an empty path leaves its slot untouched.
     */
    @Override
    public void renderDocPhoto(String vinDocPhotoPath, String rfidDocPhotoPath) {
        LogUtils.d(TAG, "renderDocPhoto() called with: docVinPic = [" + vinDocPhotoPath + "], docRfidPic = [" + rfidDocPhotoPath + "]");
        if (null == docRfidPresenter) {
            return;
        }
        View viewPhoto = findViewById(R.id.cl_dr_certificate_photo);
        if (!TextUtils.isEmpty(vinDocPhotoPath)) {
            viewPhoto.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_dr_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
            fillPhotoInfo(viewPhoto.findViewById(R.id.layout_dr_certificate_photo_1), vinDocPhotoPath, 1);
        }

        if (!TextUtils.isEmpty(rfidDocPhotoPath)) {
            viewPhoto.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_dr_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
            fillPhotoInfo(viewPhoto.findViewById(R.id.layout_dr_certificate_photo_2), rfidDocPhotoPath, 2);
        }
    }

    /**
     * Enabling subscribes the bind button's clicks to presenter.bind(); disabling only turns the
     * button off, and a disabled Android view delivers no clicks.
     */
    @Override
    public void handleBindView(boolean enableBind) {
        if (enableBind) {
            Button btnBind = (Button) findViewById(R.id.btn_dr_bind);
            btnBind.setEnabled(true);
            addDisposable(RxViewEx.clicks(btnBind)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        if (null == docRfidPresenter) {
                            return;
                        }
                        docRfidPresenter.bind();
                    }));
        } else {
            Button btnBind = (Button) findViewById(R.id.btn_dr_bind);
            btnBind.setEnabled(false);
        }
    }

    /**
     * Type 1 and type 2 reset their own certificate slot; type 3, the VIN scan picture, clears the
     * whole VIN state as the VIN delete button does; any other value does nothing.
     */
    @Override
    public void uploadPicFail(int type) {
        if (1 == type) {
            LogUtils.d(TAG, "uploadPicSuccess  DOC_VIN_PHOTO");
            docRfidPresenter.deletePic(1);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
        } else if (2 == type) {
            LogUtils.d(TAG, "uploadPicSuccess  DOC_RFID_PHOTO");
            docRfidPresenter.deletePic(2);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
        } else if (3 == type) {
            LogUtils.d(TAG, "uploadPicSuccess  DOC_VIN_SCAN_PIC");
            EditText textView = (EditText) findViewById(R.id.et_dr_vin_input);
            textView.setText("");
            docRfidPresenter.setDocVin("");
            docRfidPresenter.deletePic(1);
            docRfidPresenter.deletePic(2);
            docRfidPresenter.deletePic(3);
            ((TextView) findViewById(R.id.tv_dr_vin_match_status)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_dr_vin)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tv_dr_certificate_photo)).setVisibility(View.GONE);
            findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.GONE);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_1);
            setDefaultPhoto(R.id.layout_dr_certificate_photo_2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        // Shows the scan-failure dialog when the flag was set while the activity was away.
        if (hasScanFail) {
            showScanFailDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Returning true, on Q with no Uri or target view, skips the super call; every other path
        // falls through to super.
        if (REQUEST_CODE_PHOTO == requestCode) {
            if (onActivityResult4Photo(resultCode)) return;
        } else if (REQUEST_CODE_SCAN_VIN == requestCode) {
            onActivityResult4ScanVin(resultCode);
        } else if (REQUEST_CODE_SCAN_RFID == requestCode) {
            onActivityResult4ScanRfid(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResult4ScanRfid(int resultCode) {
        // Result code 100, logged as RESULT_NOTHING, leaves the field and the presenter unchanged.
        if (100 == resultCode) {
            LogUtils.d(TAG, "onActivityResult4ScanRfid: RESULT_NOTHING");
            return;
        }
        // With RESULT_OK the cached RFID goes to the presenter and the field; with 0
        // (RESULT_CANCELED) the field shows the error text; with any other code the cached value
        // is shown but the presenter is not updated.
        String scanResultRfid = (String) CacheUtils.getInstance().get("rfid");
        if (RESULT_OK == resultCode) {
            if (null != docRfidPresenter) {
                docRfidPresenter.setDocRfid(scanResultRfid);
            }
        } else if (0 == resultCode) {
            scanResultRfid = getString(R.string.vin_error);
        }
        setDocRfidContent(scanResultRfid);
    }

    private void onActivityResult4ScanVin(int resultCode) {
        if (100 == resultCode) {
            LogUtils.d(TAG, "onActivityResult4ScanVin: RESULT_NOTHING");
            return;
        }
        // scanResult starts as the error text and stays so unless a recognised VIN passes the
        // check below.
        String scanResult = getString(R.string.vin_error);
        String vinPicPath;
        if (RESULT_OK == resultCode) {
            // Unboxing fails if the scanner stored no "vinRecogCode", so an OK result requires
            // that entry.
            int vinRecogCode = (int) CacheUtils.getInstance().get("vinRecogCode");
            if (vinRecogCode == 0) {
                String scanResultVin = (String) CacheUtils.getInstance().get("vin");
                GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
                // The scanned VIN is accepted when no vehicle is cached or when it equals the
                // vehicle VIN ignoring case, so "lsv1" matches "LSV1"; otherwise the error text is
                // kept.
                if (rfidInfo == null || scanResultVin.equalsIgnoreCase(rfidInfo.getVin())) {
                    scanResult = scanResultVin;
                } else {
                    scanResult = getString(R.string.vin_error);
                }
            } else {
                // A non-zero recognition code shows the failure status and opens the certificate
                // photo slots, so the user can photograph the documents.
                setDocStatus(0);
            }
            // On any OK result the scan picture is shown and uploaded as type 3, even when the VIN
            // did not match.
            vinPicPath = (String) CacheUtils.getInstance().get("vinPicPath");
            setDocVinContent(scanResult, vinPicPath);
        } else if (0 == resultCode) {
            setDocStatus(0);
            vinPicPath = null;
            setDocVinContent(scanResult, vinPicPath);
        }

        if (null != docRfidPresenter) {
            // Every result except 100 reaches the presenter, with either a VIN or the error text,
            // and the status it returns is cached under "docRfidVinScanStatus".
            int vinScanStatus = docRfidPresenter.setDocVin(scanResult);
            CacheUtils.getInstance().put("docRfidVinScanStatus", vinScanStatus);
        }
    }

    private boolean onActivityResult4Photo(int resultCode) {
        if (RESULT_OK == resultCode) {
            //Android Q use URI to get bitmap
            boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (isAndroidQ) {
                if (null == fileUri || null == lastClickedImageView) {
                    return true;
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                    Bitmap cacheBitmap;
                    // A copy scaled to the view's size is shown at once, while the full image is
                    // saved and uploaded in the background.
                    cacheBitmap = BitmapUtils.zoomImg(bitmap, lastClickedImageView.getWidth(),
                            lastClickedImageView.getHeight());
                    lastClickedImageView.setImageBitmap(cacheBitmap);
                    // Copying the fields into locals keeps this upload's type, time and Uri fixed
                    // even if another capture overwrites them before the background job ends.
                    int tmpPicType = picType;
                    String tmpPicUploadTime = picUploadTime;
                    Uri tmpFileUri = fileUri;
                    addDisposable(Observable.just(picPath)
                            .map(s -> {
                                // On the JobExecutor thread: decode the full image, delete the
                                // MediaStore entry, and write the bitmap to picPath; the saved
                                // path is what gets uploaded.
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), tmpFileUri);
                                //delete file
                                FileProviderUtils.deleteFile(BindDocRfidActivity.this, tmpFileUri);
                                //save file
                                return FileProviderUtils.saveBitmapFile(bmp, s);
                            })
                            .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                            .observeOn(UIThread.getInstance().getScheduler())
                            .subscribe(path -> {
                                // Back on the UI thread, the saved path is uploaded and set as the
                                // view's tag, so the next tap previews the file.
                                LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path + ", tmpPicType=" + tmpPicType + ", tmpPicUploadTime=" + tmpPicUploadTime);
                                docRfidPresenter.uploadPic(path, tmpPicType, tmpPicUploadTime);
                                lastClickedImageView.setTag(path);
                            }, throwable -> LogUtils.e(TAG, "onActivityResult: save bitmap failed", throwable)));
                } catch (Exception e) {
                    // A failed decode is only logged, and nothing is uploaded for this capture.
                    LogUtils.e(TAG, "onActivityResult: ", e);
                }
            } else {
                // Before Q the camera wrote straight to picPath through the FileProvider Uri, so
                // that file is uploaded and loaded into the view with Picasso.
                docRfidPresenter.uploadPic(picPath, picType, picUploadTime);
                if (null != lastClickedImageView) {
                    File imgFile = new File(picPath);
                    Picasso.get()
                            .load(imgFile)
                            .fit()
                            .centerCrop()
                            .into(lastClickedImageView);
                    lastClickedImageView.setTag(picPath);
                }
            }
        }
        return false;
    }

    /**
     * Status 0 shows the red failure label and opens the photo slots; any other value shows the
     * green success label and hides the photo section.
     */
    @Override
    public void setDocStatus(int status) {
        TextView tvMatchStatus = (TextView) findViewById(R.id.tv_dr_vin_match_status);
        tvMatchStatus.setVisibility(View.VISIBLE);
        Drawable tvMatchStatusBg;
        String tvMatchStatusText;
        int tvMatchStatusColor;
        if (status == 0) {
            tvMatchStatusBg = getDrawable(R.drawable.bg_second_label_red);
            tvMatchStatusText = getString(R.string.doc_rfid_vin_match_failure);
            tvMatchStatusColor = getColor(R.color.product_red);
            takePhoto4Doc();
        } else {
            tvMatchStatusBg = getDrawable(R.drawable.bg_second_label_green);
            tvMatchStatusText = getString(R.string.doc_rfid_vin_match_success);
            tvMatchStatusColor = getColor(R.color.product_green);
            hidePhoto4Doc();
        }

        tvMatchStatus.setBackground(tvMatchStatusBg);
        tvMatchStatus.setText(tvMatchStatusText);
        tvMatchStatus.setTextColor(tvMatchStatusColor);
    }

    private void hidePhoto4Doc() {
        ((TextView) findViewById(R.id.tv_dr_certificate_photo)).setVisibility(View.GONE);
        findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.GONE);

    }

    /**
     * Shows the certificate section, labels slot 1 for VIN and slot 2 for RFID, and wires capture
     * and delete for each slot's picture type.
     */
    private void takePhoto4Doc() {
        ((TextView) findViewById(R.id.tv_dr_certificate_photo)).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_dr_certificate_photo).setVisibility(View.VISIBLE);
        setPhotoText(R.id.layout_dr_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
        setPhotoClick(R.id.layout_dr_certificate_photo_1, 1);
        setPhotoText(R.id.layout_dr_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
        setPhotoClick(R.id.layout_dr_certificate_photo_2, 2);
    }

    @Override
    public void setDocRfidContent(String result) {
        LogUtils.d(TAG, "setDocRfidContent() called with: rfid = [" + result + "]");
        EditText textView = (EditText) findViewById(R.id.et_dr_rfid_input);
        textView.setText(result);
    }

    /**
     * Shows a scanned VIN, plus the local scan picture when there is one, and uploads that picture
     * as type 3.
     */
    private void setDocVinContent(String scanResult, String vinPicPath) {
        LogUtils.d(TAG, "setCertificateVinContent() called with: vin = [" + scanResult + "], vinPicPath = [" + vinPicPath + "]");
        EditText textView = (EditText) findViewById(R.id.et_dr_vin_input);
        ImageView imageView = (ImageView) findViewById(R.id.iv_dr_vin);
        if (null != textView) {
            // Red text marks the error result, found by comparing with the same string resource
            // that the scan handlers put in.
            textView.setTextColor(getColor(getString(R.string.vin_error).equals(scanResult) ? R.color.product_red : R.color.font_black));
            textView.setText(scanResult);
        }

        if (null == imageView) {
            return;
        }

        // An empty path hides the picture view and skips the upload.
        if (TextUtils.isEmpty(vinPicPath)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // zoom pic
        WindowManager wm = getWindowManager();
        if (null == wm) {
            return;
        }
        Point point = new Point();
        // Decoding at most screen size limits memory before the bitmap is scaled again to the
        // view.
        wm.getDefaultDisplay().getSize(point);
        Bitmap sourceBitmap;
        sourceBitmap = StreamUtil.getSmallBitmap(vinPicPath, point.x, point.y);
        imageView.setVisibility(View.VISIBLE);
        // Posting waits for layout, because before it getWidth and getHeight can return 0.
        imageView.post(() -> imageView.setImageBitmap(BitmapUtils.zoomImg(sourceBitmap, imageView.getWidth(), imageView.getHeight())));

        if (null != docRfidPresenter) {
            // The upload time uses the pattern MM/dd/yyyy HH:mm:ss with a fixed locale, the same
            // format as captureImage.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String uploadTime = simpleDateFormat.format(new Date());
            docRfidPresenter.uploadPic(vinPicPath, 3, uploadTime);
        }
    }

    /**
     * Fills a slot with an already uploaded picture: it is downloaded by id, the delete icon is
     * shown, and taps go to handlePhotoClick.
     */
    private void fillPhotoInfo(View layoutPhoto, String picId, int picType) {
        LogUtils.d(TAG, "fillPhotoInfo: picId=" + picId);
        if (null == layoutPhoto) {
            return;
        }
        if (TextUtils.isEmpty(picId)) {
            return;
        }

        ((TextView) layoutPhoto.findViewById(R.id.tv_audit_loc)).setVisibility(View.GONE);
        ImageView ivDelete = layoutPhoto.findViewById(R.id.iv_audit_photo_delete);
        ivDelete.setVisibility(View.VISIBLE);
        ImageView imageView = layoutPhoto.findViewById(R.id.iv_audit_photo);
        docRfidPresenter.downloadPic(picId, imageView);
        addDisposable(RxViewEx.clicks(imageView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(imageView, picType);
                    // The delete icon is shown again 500 ms after the tap, once capture or preview
                    // has started.
                    ivDelete.postDelayed(() -> ivDelete.setVisibility(View.VISIBLE), 500);
                }));
        //delete click
        ivDelete.setTag(picType);
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    // Deleting restores the camera placeholder and clears the photo's tag, so the
                    // next tap captures again.
                    imageView.setImageDrawable(getDrawable(R.drawable.camera));
                    imageView.setTag(null);
                    ivDelete.setVisibility(View.GONE);
                    Object type = ivDelete.getTag();
                    if (type instanceof Integer) {
                        docRfidPresenter.deletePic((Integer) type);
                    }
                }));
    }

    /**
     * Empty text makes the label INVISIBLE rather than GONE, so the slot keeps its layout space.
     */
    private void setPhotoText(int photoContainerId, String text) {
        View photoContainer = findViewById(photoContainerId);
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
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Resets a slot to the camera placeholder and clears its tag so that a tap captures, without
     * changing any click subscriptions.
     */
    private void setDefaultPhoto(int photoContainerId) {
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setDefaultPhoto: null == photoContainer");
            return;
        }
        ImageView ivPhoto = photoContainer.findViewById(R.id.iv_audit_photo);
        ImageView ivDelete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        ivPhoto.setImageDrawable(getDrawable(R.drawable.camera));
        ivPhoto.setTag(null);
        ivDelete.setVisibility(View.GONE);
    }

    /**
     * Makes an empty slot capture on tap and delete on the icon, with picType deciding what the
     * presenter removes.
     */
    private void setPhotoClick(int photoContainerId, int picType) {
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }
        ImageView ivDelete = (ImageView) photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == ivDelete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        ivDelete.setVisibility(View.GONE);
        ImageView ivPhoto = (ImageView) photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == ivPhoto) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        addDisposable(RxViewEx.clicks(ivPhoto)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    handlePhotoClick(ivPhoto, picType);
                    ivDelete.postDelayed(() -> ivDelete.setVisibility(View.VISIBLE), 500);
                }));
        Context context = getApplicationContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }
        //delete click
        ivDelete.setTag(picType);
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    // The placeholder drawable is loaded from the application context taken before
                    // the subscription.
                    ivPhoto.setImageDrawable(context.getDrawable(R.drawable.camera));
                    ivPhoto.setTag(null);
                    ivDelete.setVisibility(View.GONE);
                    Object type = ivDelete.getTag();
                    if (type instanceof Integer) {
                        docRfidPresenter.deletePic((Integer) type);
                    }
                }));
    }

    /**
     * The tap's action follows the view's tag: a String previews that file, a Bitmap previews that
     * bitmap, null starts a capture, and any other tag does nothing.
     */
    protected void handlePhotoClick(ImageView imageView, int picType) {
        LogUtils.d(TAG, "handlePhotoClick: picType=" + picType);
            // Recorded before the permission prompt so the photo result knows which view to fill.
            lastClickedImageView = imageView;
        addDisposable(new RxPermissions(this)
                .request(
                        Manifest.permission.CAMERA
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // When permission is denied nothing happens, and exceptions during preview or
                    // capture are only printed.
                    if (granted) {
                        try {
                            Object obj = imageView.getTag();
                            LogUtils.d(TAG, "handlePhotoClick: tag=" + obj);
                            if (obj != null) {
                                if (obj instanceof String) {
                                    previewPhoto((String) obj);
                                } else if (obj instanceof Bitmap) {
                                    previewPhoto((Bitmap) obj);
                                }
                            } else {
                                captureImage(picType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    private void captureImage(int tmpPicType) {
        LogUtils.d(TAG, "captureImage: ");
            Date date = new Date();
            // One Date gives both the file name (pattern yyyyMMdd-HHmmss) and the upload time, so
            // they refer to the same moment.
            String tmpPicName = "osp_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(date) + ".jpgg";
            File tmpPicStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), tmpPicName);
            // The target file sits in the public Pictures directory; these fields are read by the
            // photo result.
            picPath = tmpPicStorageDir.getAbsolutePath();
            picType = tmpPicType;
            picUploadTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date);
            boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (isAndroidQ) {
                // Q and later get a new MediaStore image Uri; earlier versions get a FileProvider
                // Uri for the target file, so the camera writes there directly.
                fileUri = FileProviderUtils.createImageUri(getApplicationContext());
            } else {
                fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), tmpPicStorageDir);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Opens the preview dialog, which covers the full screen and dims what lies behind it.
     */
    protected void previewPhoto(String picPath) {
            CenterDialog.create(getSupportFragmentManager())
                    .setSupportFullScreen(true)
                    .setViewListener((view, dialog) -> initPicViewDialog(view, picPath, dialog))
                    .setLayoutRes(R.layout.dialog_pic_view_osp)
                    .setDimAmount(0.5f)
                    .setTag("PreviewPhotoDialog")
                    .show();
    }

    /**
     * A tap on the preview view dismisses the dialog; the file is loaded with Picasso, fitted to
     * the pinch view.
     */
    protected void initPicViewDialog(View view, String picPath, CenterDialog dialog) {
        ImagePreviewView previewView = view.findViewById(R.id.imagePreviewView);
        previewView.setImagePreviewViewListener(() -> dialog.dismiss());
        PinchImageView imageView = view.findViewById(R.id.piv_image);
        File imgFile = new File(picPath);
            Picasso.get()
                    .load(imgFile)
                    .fit()
                    .into(imageView);
    }

    /**
     * Bitmap variant of the preview, used when a photo view's tag holds a Bitmap.
     */
    protected void previewPhoto(Bitmap bitmap) {
            CenterDialog.create(getSupportFragmentManager())
                    .setSupportFullScreen(true)
                    .setViewListener((view, dialog) -> initPicViewDialog(view, bitmap, dialog))
                    .setLayoutRes(R.layout.dialog_pic_view_osp)
                    .setDimAmount(0.5f)
                    .setTag("PreviewPhotoDialog")
                    .show();
    }

    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog dialog) {
        ImagePreviewView previewView = view.findViewById(R.id.imagePreviewView);
        previewView.setImagePreviewViewListener(() -> dialog.dismiss());
        PinchImageView imageView = view.findViewById(R.id.piv_image);
        // Posting waits until the pinch view has been measured, so zoomImg2 scales to real
        // dimensions.
        imageView.post(() -> imageView.setImageBitmap(BitmapUtils.zoomImg2(bitmap, imageView.getWidth(), imageView.getHeight())));
    }


    /**
     * Confirms a bind: after the dialog, the status label switches to "bound", so
     * isRfidAlreadyBinded now returns true, and the bind button is disabled.
     */
    @Override
    public void showBindSuccessDialog() {
        CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_bind_success_osp)
               .setDimAmount(0.5f)
                .setTag("BindSuccessDialog")
                .show();

        TextView textView = (TextView) findViewById(R.id.tv_dr_binding_status);
        textView.setText(getString(R.string.rfid_status_bound));
        textView.setTextColor(getColor(R.color.product_green));
            Button btnBind = (Button) findViewById(R.id.btn_dr_bind);
            btnBind.setEnabled(false);
    }

    public void showScanFailDialog() {
        LogUtils.d(TAG, "showScanFailDialog: ");
        // The flag is cleared before the dialog is shown so the next onResume does not show it
        // again.
        hasScanFail = false;
            CenterDialog.create(getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_scan_fail_osp)
                    .setDimAmount(0.5f)
                    .setTag("ScanFailDialog")
                    .show();
    }

    /**
     * Returns the current loading dialog, or null when none is showing.
     */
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
        // The dialog is built in a posted task, and isLoading only becomes true once that task has
        // run.
        if (null == uploadingDialog || !isLoading) {
            handler.post(() -> {
                uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                        .setViewListener(this::initLoadingDialog)
                        .setLayoutRes(R.layout.dialog_operating_osp)
                        .setDimAmount(0.5f)
                        .setCancelOutside(true)
                        .setTag("UploadingDialog")
                        .show();
                isLoading = true;
            });
        }
    }

    @Override
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        // A show still waiting in the handler is dropped first; isLoading is reset only when a
        // dialog exists.
        handler.removeCallbacksAndMessages(null);
        // Without a dialog the flags stay as they are, since only a built dialog resets isLoading.
        if (null != uploadingDialog) {
            uploadingDialog.dismiss();
            uploadingDialog = null;
            isLoading = false;
        }
    }

    /**
     * Spins the loading icon with a linear rotation that keeps its end state, and sets the
     * uploading text.
     */
    private void initLoadingDialog(View view) {
        ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(rotation);
        TextView tvLoading = view.findViewById(R.id.tv_sbo_opening);
        tvLoading.setText(R.string.audit_uploading);
    }
}
