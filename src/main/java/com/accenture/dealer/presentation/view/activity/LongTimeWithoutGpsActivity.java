/*
 * Drives a screen for one vehicle check, in which the user scans the VIN, takes evidence photos
 * and sends the result through LongTimeWithoutGpsPresenter. onCreate builds the presenter, asks
 * for a location fix and requests the detail. The detail comes back through renderDetail, which
 * fills in the reason, the VIN, the stored scan result and the stored photos. A scan opens
 * VinScanActivity, and its outcome is read back from CacheUtils keys, then shown and uploaded. A
 * failed or mismatched scan opens two photo slots; a tap goes through handlePhotoClick and
 * captureImage to the camera, and the path, type and time wait in fields until
 * onActivityResult4Photo uploads them. Each photo and scan result also starts getGps, whose
 * one-shot listener hands converted coordinates to presenter.getFence, while the presenter enables
 * the submit button through a shared PublishSubject.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.FenceUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.LongTimeWithoutGpsPresenter;
import com.accenture.dealer.presentation.view.LongTimeWithoutGpsView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.etop.utils.StreamUtil;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 长时间无gps
 */
public class LongTimeWithoutGpsActivity extends BaseActivity implements LongTimeWithoutGpsView {
    private static final String TAG = "LongTimeWithoutGpsActivity";
    /**
     * Intent keys read in init: EXTRA_DATA carries a serialized VehicleCheckInfoBean, and
     * EXTRA_TITLE carries an optional title that is applied only when it is non-empty.
     */
    public static final String EXTRA_DATA = "extraData";
    public static final String EXTRA_TITLE = "extraTitle";

    private EditText vinInput;
    /**
     * Carries submit-enabled flags from the presenter to the submit button. The presenter receives
     * it in init only when the intent holds a check bean, and the subscription ends at ON_DESTROY.
     */
    private final PublishSubject<Boolean> submitPublishSubject = PublishSubject.create();
    private LongTimeWithoutGpsPresenter presenter;

    static {
        // Runs once when the class loads, so debug logging under TAG is on before any instance
        // logs.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_time_without_gps);
        // The presenter is a lifecycle observer, so it is registered right after creation. It
        // calls back into this activity through the LongTimeWithoutGpsView methods below.
        presenter = new LongTimeWithoutGpsPresenter(this, provider);
        getLifecycle().addObserver(presenter);

        // locationManager must be assigned before getGps and init run: getGps returns early
        // without it, and init calls isProviderEnabled on it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // First location request, with type 0 and no TextView for the fence result.
        getGps(0, null);
        init();
        // The answer arrives in renderDetail, which asks again every second while the detail is
        // null.
        presenter.getDetailInfo();
    }

    private void init() {
        vinInput = findViewById(R.id.et_gps_vin_input);

        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_gps_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> finish()));

        Intent intent = getIntent();
        // Without this bean the presenter gets neither the bean nor the submit subject, and vinArg
        // stays null for every later getFence call.
        QueryNoSignalListResponse.VehicleCheckInfoBean infoBean = (QueryNoSignalListResponse.VehicleCheckInfoBean)
                intent.getSerializableExtra(EXTRA_DATA);
        if (null != infoBean) {
            presenter.setInfoBean(infoBean);
            presenter.setSubmitPublishSubject(submitPublishSubject);
            vinArg = infoBean.getVin();
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        LogUtils.d(TAG, "init: title=" + title + ", infoBean=" + infoBean);
        TextView tvGpsTitle = findViewById(R.id.tv_gps_title);
        if (!TextUtils.isEmpty(title)) {
            tvGpsTitle.setText(title);
        }

        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_gps_vin_scan))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> handleScan()));

        Button btnGpsSubmit = findViewById(R.id.btn_gps_submit);
        // Each flag the presenter pushes sets the submit button's enabled state directly.
        addDisposable(submitPublishSubject.compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(btnGpsSubmit::setEnabled));
        addDisposable(RxViewEx.clicks(btnGpsSubmit)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> presenter.submit()));

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogUtils.d(TAG, "init: isNetworkEnabled=" + isNetworkEnabled);
        // With the network provider off, the status shows "?" until renderStatus or setVinPic
        // writes a value.
        if (!isNetworkEnabled) {
            TextView tvGpsStatusValue = findViewById(R.id.tv_gps_status_value);
            tvGpsStatusValue.setText("?");
        }

        // 删除
        delete = ((ImageView) findViewById(R.id.iv_gps_vin_delete));
        // Delete resets the whole scan. The VIN field returns to the neutral style and is emptied,
        // the status goes back to "-", and the scan image and both evidence slots are cleared and
        // hidden. The presenter's scanned VIN and dealer photos are dropped before it rechecks
        // whether submit is allowed.
        addDisposable(RxViewEx.clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setWindshieldVinContent: delete");
                    View llGpsVinMatchContainer = findViewById(R.id.ll_gps_vin_match_container);
                    Drawable drawableBgRedLabel;
                    int colorFont;

                    drawableBgRedLabel = getDrawable(R.drawable.bg_rect_input);
                    colorFont = getColor(R.color.font_black);

                    llGpsVinMatchContainer.setBackground(drawableBgRedLabel);
                    vinInput.setText("");
                    vinInput.setTextColor(colorFont);
                    TextView tvGpsStatusValue = findViewById(R.id.tv_gps_status_value);
                    tvGpsStatusValue.setText("-");
                    ImageView ivGpsVin = findViewById(R.id.iv_gps_vin);
                    ivGpsVin.setImageDrawable(null);
                    ivGpsVin.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_gps_vehicle_photos)).setVisibility(View.GONE);
                    findViewById(R.id.cl_gps_vehicle_photos).setVisibility(View.GONE);
                    setDefaultPhoto(R.id.layout_gps_vehicle_photo_1);
                    setDefaultPhoto(R.id.layout_gps_vehicle_photo_2);
                    // INVISIBLE rather than GONE keeps the icon's space in the row;
                    // onActivityResult shows it again after the next scan result.
                    delete.setVisibility(View.INVISIBLE);
                    presenter.setScannedVin("");
                    presenter.deleteDealerPhotos();
                    // Called last, so the submit state reflects the cleared VIN and photos.
                    presenter.handleSubmitStatus();
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners still waiting for a first fix are unregistered here; those that already fired
        // removed themselves in onLocationChanged.
        if (null != locationManager) {
            for (GpsListener listener : gpsListeners) {
                locationManager.removeUpdates(listener);
            }
        }
        gpsListeners.clear();
        presenter.dispose();
    }

    private ImageView delete;
    private void handleScan() {
        // RxPermissions emits a single true only when all five permissions are granted. A refusal
        // shows the camera toast and leaves the screen unchanged.
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        Intent intent = new Intent(getApplicationContext(), VinScanActivity.class);
                        intent.putExtra("extraTitle", getString(R.string.vin_car_title));
                        intent.putExtra("extraScanType", VinScanActivity.SCAN_LONG_TIME_GPS_VIN);
                        // The scan screen is started first, and the previous result is cleared on
                        // this screen while it opens, so a cancelled scan still leaves the fields
                        // empty.
                        startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                        EditText etGpsVinInput = findViewById(R.id.et_gps_vin_input);
                        ImageView ivGpsVin = findViewById(R.id.iv_gps_vin);
                        LogUtils.d(TAG, "setWindshieldVinContent: delete");
                        View llGpsVinMatchContainer = findViewById(R.id.ll_gps_vin_match_container);
                        Drawable drawableBgRedLabel;
                        int colorFont;

                        drawableBgRedLabel = getDrawable(R.drawable.bg_rect_input);
                        colorFont = getColor(R.color.font_black);

                        llGpsVinMatchContainer.setBackground(drawableBgRedLabel);
                        etGpsVinInput.setText("");
                        etGpsVinInput.setTextColor(colorFont);
                        TextView tvGpsStatusValue = findViewById(R.id.tv_gps_status_value);
                        tvGpsStatusValue.setText("-");
                        ivGpsVin.setImageDrawable(null);
                        ivGpsVin.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tv_gps_vehicle_photos)).setVisibility(View.GONE);
                        findViewById(R.id.cl_gps_vehicle_photos).setVisibility(View.GONE);
                        setDefaultPhoto(R.id.layout_gps_vehicle_photo_1);
                        setDefaultPhoto(R.id.layout_gps_vehicle_photo_2);
                        // Besides the VIN, the presenter drops the scan content and the photos of
                        // types 1 and 2, so the previous scan is cleared in the presenter as well
                        // as on screen.
                        if (null != presenter) {
                            presenter.setScannedVin("");
                            presenter.setScanContent("");
                            presenter.deletePhoto(1);
                            presenter.deletePhoto(2);
                        }
                        presenter.deleteDealerPhotos();
                    } else {
                        showToastMessage(getString(R.string.toast_camera));
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes 0x200 (512) and 0x101 (257) route the two kinds of result; any other code
        // only reaches super, which runs after the handlers in every case.
        if (REQUEST_CODE_SCAN_VIN == requestCode) {
            onActivityResult4ScanVin(resultCode);
            if (null != delete) {
                // The delete icon comes back 500 ms after any scan result, including a cancel,
                // because handleScan has already cleared the screen.
                delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
            }
        } else if (REQUEST_CODE_PHOTO == requestCode) {
            onActivityResult4Photo(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected static final int REQUEST_CODE_PHOTO = 0x101;

    private void onActivityResult4Photo(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            // A successful photo starts a location request of type 0 and passes the tapped slot's
            // location TextView on to presenter.getFence.
            getGps(0, picFenceTv);
            boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            LogUtils.d(TAG, "onActivityResult: isAndroidQ=" + isAndroidQ);
            // From Android 10 (API 29), the camera writes to the content Uri made in captureImage,
            // so the image is read back through the ContentResolver. Older versions write straight
            // to the file at picPath.
            if (isAndroidQ) {
                // Both values come from the last tap and from captureImage; without them nothing
                // is shown or uploaded.
                if (null == fileUri || null == lastClickedImageView) {
                    return;
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                    Bitmap newBitmap = BitmapUtils.zoomImg(bitmap, lastClickedImageView.getWidth(),
                            lastClickedImageView.getHeight());
                    lastClickedImageView.setImageBitmap(newBitmap);
                    // The fields are copied to locals because another capture can overwrite them
                    // before the background save ends, which would pair this image with the wrong
                    // type or time.
                    int tmpPicType = picType;
                    String tmpPicUploadTime = picUploadTime;
                    Uri tmpFileUri = fileUri;
                    String tmpPicPath = picPath;
                    // The bitmap is decoded again on the JobExecutor thread and written to
                    // tmpPicPath. The upload and the tag update then run on the UI thread, once
                    // the file exists.
                    addDisposable(Observable.just(tmpPicPath)
                            .map(path -> {
                                Bitmap saveBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                                        tmpFileUri);
                                return FileProviderUtils.saveBitmapFile(saveBitmap, tmpPicPath);
                            })
                            .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                            .observeOn(UIThread.getInstance().getScheduler())
                            .subscribe(path -> {
                                LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path +
                                        ", tmpPicType=" + tmpPicType + ", tmpPicUploadTime=" + tmpPicUploadTime);
                                presenter.uploadPic(path, tmpPicType, tmpPicUploadTime);
                                // A String tag makes the next tap on this slot preview the saved
                                // file instead of capturing again.
                                lastClickedImageView.setTag(path);
                            }, throwable -> LogUtils.d(TAG, "onActivityResult: save bitmap error=" + throwable)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "onActivityResult: ", e);
                }
            } else {
                // Before Q, the camera already wrote the file at picPath, so it is uploaded and
                // shown from there without a copy.
                presenter.uploadPic(picPath, picType, picUploadTime);
                if (null != lastClickedImageView) {
                    LogUtils.d(TAG, "onActivityResult: Picasso.load picPath=" + picPath);
                    File file = new File(picPath);
                    Picasso.get()
                            .load(file)
                            .fit()
                            .centerCrop()
                            .into(lastClickedImageView);
                    lastClickedImageView.setTag(picPath);
                }
            }
            LogUtils.d(TAG, "onActivityResult: picPath=" + picPath
                    + ", picType=" + picType
                    + ", picUploadTime=" + picUploadTime
                    + ", lastClickedImageView=" + lastClickedImageView);
        }
    }

    private static final int REQUEST_CODE_SCAN_VIN = 0x200;
    private void onActivityResult4ScanVin(int resultCode) {
        // vin starts as the vin_error text, which is what the screen and presenter receive on
        // every path except a matching scan.
        String vin = getString(R.string.vin_error);
        if (Activity.RESULT_OK == resultCode) {
            // Location request of type 1, with no TextView, made for each successful scan.
            getGps(1, null);
            // The scan outcome is read from CacheUtils rather than from the result Intent. A value
            // of 0 takes the path that compares the cached VIN; any other value stores scan status
            // 2, opens the evidence photos and gives the presenter the error text.
            int recogCode = (int) CacheUtils.getInstance().get("vinRecogCode");
            LogUtils.d(TAG, "onActivityResult4ScanVin: vinRecogCode=" + recogCode);
            if (recogCode == 0) {
                vin = handleRecogCodeWhenSuccess();
            } else {
                takePhoto4CarVin();
                CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
                if (null != presenter) {
                    presenter.setScannedVin(vin);
                }
            }
            // The picture path is read on both branches, so the scan image is shown and uploaded
            // whether or not the VIN matched.
            String picPath = (String) CacheUtils.getInstance().get("vinPicPath");
            setWindshieldVinContent(vin, picPath);
        } else if (Activity.RESULT_CANCELED != resultCode) {
            setWindshieldVinContent(vin, null);
            takePhoto4CarVin();
            if (null != presenter) {
                presenter.setScannedVin(vin);
            }
        }
    }
    /**
     * Shows a scan outcome: the vin_error text gets the red label background and red font, and any
     * other text gets the normal input style. The scan picture is shown and uploaded only when a
     * path is given.
     */
    private void setWindshieldVinContent(String vin, String vinPicPath) {
        LogUtils.d(TAG, "setWindshieldVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "]");
        String vinError = getString(R.string.vin_error);
        // 设置VIN码
        if (null != vinInput) {
            View llGpsVinMatchContainer = findViewById(R.id.ll_gps_vin_match_container);
            Drawable drawableBgRedLabel;
            int colorFont;
            if (TextUtils.equals(vinError, vin)) {
                drawableBgRedLabel = getDrawable(R.drawable.bg_second_label_red);
                colorFont = getColor(R.color.product_red);
            } else {
                drawableBgRedLabel = getDrawable(R.drawable.bg_rect_input);
                colorFont = getColor(R.color.font_black);
            }

            llGpsVinMatchContainer.setBackground(drawableBgRedLabel);
            vinInput.setText(vin);
            vinInput.setTextColor(colorFont);
        }
        // 设置VIN码图片
        ImageView ivScanVin = findViewById(R.id.iv_gps_vin);
        if (null == ivScanVin) {
            return;
        }
        // An empty or null path hides the image and skips the upload as well.
        if (TextUtils.isEmpty(vinPicPath)) {
            ivScanVin.setVisibility(View.GONE);
        } else {
            WindowManager wm = getWindowManager();
            if (null == wm) {
                return;
            }
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // The file is first decoded to about the screen's size, then scaled to the view's own
            // size inside post, because the view was only just made visible and its size is read
            // later rather than now.
            Bitmap bitmap = StreamUtil.getSmallBitmap(vinPicPath, point.x, point.y);
            ivScanVin.setVisibility(View.VISIBLE);
            ivScanVin.post(() -> {
                Bitmap newBitmap = BitmapUtils.zoomImg(bitmap, ivScanVin.getWidth(),
                        ivScanVin.getHeight());
                ivScanVin.setImageBitmap(newBitmap);
            });
            if (null != presenter) {
                // The scan picture is uploaded as type 1000, with the current time in the same
                // MM/dd/yyyy HH:mm:ss form that captureImage uses. setVinPic downloads with scan
                // type + 1000, so a scan type of 0 maps to this same 1000.
                presenter.setScanContent(vin);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                Date date = new Date();
                String picUploadTime = sdf.format(date);
                presenter.uploadPic(vinPicPath, 1000,
                        picUploadTime);
            }
        }
    }

    /**
     * Returns the text to show: the cached VIN when presenter.setScannedVin reports a match,
     * otherwise vin_error. With no presenter, isMatching is false.
     */
    private String handleRecogCodeWhenSuccess() {
        String vin = (String) CacheUtils.getInstance().get("vin");
        boolean isMatching = null != presenter && presenter.setScannedVin(vin);
        LogUtils.d(TAG, "handleRecogCodeWhenSuccess: vin=" + vin
                + ", isMatching=" + isMatching);
        // A match stores status 1 and needs no evidence photos, so both slots are hidden and their
        // data is cleared. A mismatch stores status 2, gives the presenter the error text in place
        // of the VIN and opens the photo slots.
        if (isMatching) {
            CacheUtils.getInstance().put("vehicleVinScanStatus", 1);
            hidePhoto();
        } else {
            vin = getString(R.string.vin_error);
            CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
            presenter.setScannedVin(vin);
            takePhoto4CarVin();
        }
        return vin;
    }

    /**
     * Hides the evidence section and clears both slots, on screen and in the presenter, for types
     * 1 and 2.
     */
    private void hidePhoto() {
        findViewById(R.id.tv_gps_vehicle_photos).setVisibility(View.GONE);
        findViewById(R.id.cl_gps_vehicle_photos).setVisibility(View.GONE);
        setDefaultPhoto(R.id.layout_gps_vehicle_photo_1);
        setDefaultPhoto(R.id.layout_gps_vehicle_photo_2);
        if (null != presenter) {
            presenter.deletePhoto(1);
            presenter.deletePhoto(2);
            presenter.clearvehicleCheckPicBeanList(1);
            presenter.clearvehicleCheckPicBeanList(2);
        }
    }

    /**
     * Shows the evidence section, with slot 1 as the windshield VIN photo (type 1) and slot 2 as
     * the vehicle photo (type 2). The type passed to setPhotoClick is the one the capture and
     * delete handlers use.
     */
    private void takePhoto4CarVin() {
        LogUtils.d(TAG, "takePhoto4CarVin: ");
        // 存证照片
        ((TextView) findViewById(R.id.tv_gps_vehicle_photos)).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_gps_vehicle_photos).setVisibility(View.VISIBLE);

        setPhotoText(R.id.layout_gps_vehicle_photo_1, getString(R.string.long_gps_windshield_vin));
        setPhotoClick(R.id.layout_gps_vehicle_photo_1, 1);
        setPhotoText(R.id.layout_gps_vehicle_photo_2, getString(R.string.long_gps_vehicle));
        setPhotoClick(R.id.layout_gps_vehicle_photo_2, 2);
    }

    /**
     * Puts a slot back to its empty state; the null tag is what makes the next tap capture a photo
     * rather than preview one.
     */
    private void setDefaultPhoto(int photoContainerId) {
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }
        ImageView ivAuditPhoto = photoContainer.findViewById(R.id.iv_audit_photo);
        TextView tvAuditLoc = photoContainer.findViewById(R.id.tv_audit_loc);
        ImageView ivAuditPhotoDelete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        ivAuditPhoto.setImageDrawable(getDrawable(R.drawable.camera));
        ivAuditPhoto.setTag(null);
        ivAuditPhotoDelete.setVisibility(View.GONE);
        tvAuditLoc.setVisibility(View.INVISIBLE);
    }

    protected void setPhotoText(int photoContainerId, String text) {
        LogUtils.d(TAG, "setPhotoText: ");
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoText: null == photoContainer");
            return;
        }
        TextView tvAuditPhoto = photoContainer.findViewById(R.id.tv_audit_photo);
        if (null == tvAuditPhoto) {
            LogUtils.d(TAG, "setPhotoText: null == textView");
            return;
        }
        LogUtils.d(TAG, "setPhotoText: text=" + text);
        // An empty label is made INVISIBLE rather than GONE, so the slot keeps its layout.
        if (TextUtils.isEmpty(text)) {
            tvAuditPhoto.setVisibility(View.INVISIBLE);
        } else {
            tvAuditPhoto.setVisibility(View.VISIBLE);
            tvAuditPhoto.setText(text);
        }
    }

    /**
     * Wires one photo slot: a tap on the photo captures or previews, and its delete icon resets
     * the slot and tells the presenter to delete that photoType.
     */
    protected void setPhotoClick(int photoContainerId, final int photoType) {
        LogUtils.d(TAG, "setPhotoClick: ");
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }
        TextView tvAuditLoc = photoContainer.findViewById(R.id.tv_audit_loc);
        ImageView ivAuditPhotoDelete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == ivAuditPhotoDelete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // 一开始不显示删除按钮
        ivAuditPhotoDelete.setVisibility(View.GONE);
        // 照片
        final ImageView ivAuditPhoto = photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == ivAuditPhoto) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        // Every call subscribes new click handlers; each sets the view's click listener, so it
        // replaces the earlier one and a tap runs the capture flow once.
        addDisposable(RxViewEx.clicks(ivAuditPhoto)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    handlePhotoClick(ivAuditPhoto, photoType, tvAuditLoc);
                    // The delete icon appears 500 ms after each tap on the photo.
                    ivAuditPhotoDelete.postDelayed(() -> ivAuditPhotoDelete.setVisibility(View.VISIBLE),
                            500);
                }));
        Context context = getApplicationContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }
        // 设置删除操作
        ivAuditPhotoDelete.setTag(photoType);
        addDisposable(RxViewEx.clicks(ivAuditPhotoDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    // Same reset as setDefaultPhoto, so the next tap on this slot captures a new
                    // photo.
                    ivAuditPhoto.setImageDrawable(context.getDrawable(R.drawable.camera));
                    ivAuditPhoto.setTag(null);
                    ivAuditPhotoDelete.setVisibility(View.GONE);
                    tvAuditLoc.setVisibility(View.INVISIBLE);
                    if (null != presenter) {
                        int deletePicType = (int) ivAuditPhotoDelete.getTag();
                        presenter.deletePhoto(deletePicType);
                    }
                }));
    }

    /**
     * Capture state shared across the camera round trip. lastClickedImageView is set on each tap,
     * and picPath, picType and picUploadTime on each capture, so only the latest capture's values
     * remain. picType is also read by getGps and GpsListener when they call getFence.
     */
    protected LocationManager locationManager;
    protected ImageView lastClickedImageView;
    protected String picPath;
    protected int picType;
    protected String picUploadTime;

    /**
     * Location TextView of the tapped slot, handed to getGps once the photo comes back.
     */
    protected TextView picFenceTv;

    /**
     * Acts on the ImageView's tag: null starts a capture, a String path or a Bitmap opens a
     * preview, and any other tag does nothing. lastClickedImageView is set before permissions are
     * asked, so the camera result goes to this view; a refusal does nothing.
     */
    protected void handlePhotoClick(final ImageView imageView, int picTypeArg, TextView _picFenceTv) {
        LogUtils.d(TAG, "handlePhotoClick: picTypeArg=" + picTypeArg);
        lastClickedImageView = imageView;
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        try {
                            Object obj = imageView.getTag();
                            LogUtils.d(TAG, "handlePhotoClick: tag=" + obj);
                            if (null == obj) {
                                captureImage(picTypeArg, _picFenceTv);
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
                }));
    }

    /**
     * The file name and the upload time come from one Date, so both carry the same second.
     * Everything that onActivityResult4Photo needs is stored in fields before the camera starts.
     */
    protected void captureImage(int picTypeArg, TextView textView) {
        LogUtils.d(TAG, "captureImage: picTypeArg=" + picTypeArg);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String timestamp = sdf.format(date);
        String fileName = "audit_" + timestamp + ".jpgg";
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(pictures, fileName);
        picPath = image.getAbsolutePath();
        picType = picTypeArg;
        SimpleDateFormat sdfTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
        picUploadTime = sdfTime.format(date);
        picFenceTv = textView;
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // On Q and later, the camera writes to a Uri from FileProviderUtils.createImageUri, and
        // picPath is only the target of the later copy. Earlier versions get a FileProvider Uri
        // for the picPath file itself.
        if (isAndroidQ) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), image);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_PHOTO);
    }
    protected Uri fileUri;

    /**
     * Shows the file at picPath full screen; the dialog closes through ImagePreviewView's
     * listener.
     */
    protected void previewPhoto(String picPath) {
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, picPath, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)//显示的布局
                .setDimAmount(0.5f)//灰色程度，0-1
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * Picasso fits the file to the PinchImageView's size.
     */
    protected void initPicViewDialog(View view, String picPath, CenterDialog centerDialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(centerDialog::dismiss);
        PinchImageView pivImage = view.findViewById(R.id.piv_image);
        File file = new File(picPath);
        Picasso.get()
                .load(file)
                .fit()
                .into(pivImage);
    }

    /**
     * Bitmap form of the preview. The bitmap is scaled with zoomImg2 inside a post, so the view's
     * width and height are read later rather than during setup.
     */
    protected void previewPhoto(Bitmap bitmap) {
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, bitmap, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)//显示的布局
                .setDimAmount(0.5f)//灰色程度，0-1
                .setTag("PreviewPhotoDialog")
                .show();
    }

    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog centerDialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(centerDialog::dismiss);
        PinchImageView pivImage = view.findViewById(R.id.piv_image);
        pivImage.post(() -> {
            Bitmap newBitmap = BitmapUtils.zoomImg2(bitmap, pivImage.getWidth(),
                    pivImage.getHeight());
            pivImage.setImageBitmap(newBitmap);
        });
    }

    /**
     * Requests one location fix and passes it, with locationType and tv, to presenter.getFence.
     * Without a network connection, it calls getFence at once with 0, 0. Each granted call that
     * finds a provider adds a new listener, so several fixes can be pending at the same time.
     */
    protected void getGps(final int locationType, TextView tv) {
        LogUtils.d(TAG, "getGps: locationType=" + locationType);
        if (null == locationManager) {
            LogUtils.d(TAG, "getGps: null == locationManager");
            return;
        }
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        // Provider choice: the network provider when it is enabled, despite the
                        // flag's name. Otherwise it takes the best enabled provider for high speed
                        // accuracy, then GPS. With none of these, a toast asks for location and
                        // any loading dialog is closed after 500 ms.
                        String providerName = LocationManager.NETWORK_PROVIDER;
                        boolean isNotEnableGPS = !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isNotEnableGPS) {
                            Criteria criteria = new Criteria();
                            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
                            providerName = locationManager.getBestProvider(criteria, true);
                            if (TextUtils.isEmpty(providerName)) {
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    Toast.makeText(LongTimeWithoutGpsActivity.this,
                                            "请开启定位权限",
                                            Toast.LENGTH_SHORT).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeLoading();
                                        }
                                    }, 500);

                                    return;
                                }
                                providerName = LocationManager.GPS_PROVIDER;
                            }
                        }

                        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext());
                        // Offline, no listener is registered and the fence lookup gets coordinates
                        // 0, 0.
                        if (!isNetworkConnected) {
                            // 未联网
                            presenter.getFence(vinArg, 0, 0, locationType, tv, picType);
                            return;
                        }
                        LogUtils.d(TAG, "getGps: providerName="
                                + providerName);
                        GpsListener gpsListener = new GpsListener();
                        gpsListener.locationType = locationType;
                        gpsListener.tv = tv;
                        // Kept in gpsListeners so onDestroy can unregister it if no fix arrives. A
                        // minimum time and distance of 0 let the first available update fire at
                        // once.
                        gpsListeners.add(gpsListener);
                        locationManager.requestLocationUpdates(providerName,
                                0,
                                0, gpsListener);
                    }
                }));
    }

    private String vinArg;
    private final List<GpsListener> gpsListeners = new ArrayList<>();

    /**
     * One-shot listener: the first fix unregisters it, and its locationType and tv are passed on
     * with that fix.
     */
    final class GpsListener implements LocationListener {
        int locationType;
        TextView tv;

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d(TAG, "onLocationChanged: ");
            // Removed before any other work, so later updates from the provider are not handled.
            locationManager.removeUpdates(this);
            gpsListeners.remove(this);
            if (null != presenter) {
                // FenceUtils.fromGpsToAmap returns the converted position as a list. Only a list
                // of exactly two values, read as index 0 then index 1, reaches getFence; any other
                // size is dropped.
                List<Double> locList = FenceUtils.fromGpsToAmap(location,
                        getApplicationContext());
                LogUtils.d(TAG, "onLocationChanged: locList=" + locList);
                if (2 != locList.size()) {
                    return;
                }
                // picType is read when the fix arrives, so it is the type of the latest capture,
                // not the one current when getGps was called.
                presenter.getFence(vinArg,
                        locList.get(0), locList.get(1), locationType, tv, picType);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(TAG, "onStatusChanged: ");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.d(TAG, "onProviderEnabled: ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.d(TAG, "onProviderDisabled: ");
        }
    }

    @Override
    public Context context() {
        // Returns the application context, not the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderStatus(String status) {
        // The presenter may call this from any thread, so the text is set inside runOnUiThread.
        LogUtils.d(TAG, "renderStatus() called with: status = [" + status + "]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        TextView tvGpsStatusValue = findViewById(R.id.tv_gps_status_value);
        tvGpsStatusValue.setText(status);
            }
        });
    }

    @Override
    public void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery infoBeanQuery) {
        LogUtils.d(TAG, "renderDetail: infoBeanQuery=" + infoBeanQuery);
        // A null detail fetches it again one second later, until a detail arrives or the screen
        // is destroyed.
        if (null == infoBeanQuery) {
            addDisposable(Observable.timer(1, TimeUnit.SECONDS)
                    .subscribe(tick -> presenter.getDetailInfo()));
            return;
        }

        CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(infoBeanQuery.getVin(), infoBeanQuery.getInfoId());

        // 原因
        String reason = infoBeanQuery.getRemark();
        setReason(reason);
        // VIN
        TextView tvGpsVinValue = findViewById(R.id.tv_gps_vin_value);
        String vin = infoBeanQuery.getVin();
        tvGpsVinValue.setText(vin);

        // 扫描VIN结果，有结果就显示删除按钮
        QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean scanBean = infoBeanQuery.getVehicleCheckScanBean();
        if (scanBean != null || infoBeanQuery.getVehicleCheckPicBeanList().size() > 0) {
            findViewById(R.id.iv_gps_vin_delete).setVisibility(View.VISIBLE);
        }
        // VIN码图片
        setVinPic(infoBeanQuery);
        // 存证照片（windshield+vehicle）
        setPhotos(infoBeanQuery.getVehicleCheckPicBeanList());
    }

    /**
     * Fills the two evidence slots from stored photos. Only types 1 and 2 are used, and
     * takePhoto4CarVin wires the slots first. Each matching item gets its fence text ("?" when
     * empty) and a download into its slot's image view. fromIterable without a scheduler runs
     * synchronously here.
     */
    private void setPhotos(List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> picBeanList) {
        LogUtils.d(TAG, "setPhotos: picBeanList=" + picBeanList);
        if (null == picBeanList || picBeanList.isEmpty()) {
            return;
        }
        if (!containWindShieldOrVehiclePic(picBeanList)) {
            return;
        }
        takePhoto4CarVin();
        Observable.fromIterable(picBeanList)
                .subscribe(item -> {
                    int picType = item.getPicType();
                    if (1 == picType
                            || 2 == picType) {
                        LogUtils.d(TAG, "setPhotos: item=" + item);
                        View photoContainer = null;
                        if (1 == picType) {
                            photoContainer = findViewById(R.id.layout_gps_vehicle_photo_1);
                        } else if (2 == picType) {
                            photoContainer = findViewById(R.id.layout_gps_vehicle_photo_2);
                        }
                        TextView tvAuditLoc = photoContainer.findViewById(R.id.tv_audit_loc);
                        tvAuditLoc.setText(TextUtils.isEmpty(item.getPicFence())
                                ? "?"
                                : item.getPicFence());
                        ((TextView)photoContainer.findViewById(R.id.tv_audit_loc))
                                .setVisibility(View.VISIBLE);

                        if (null != photoContainer) {
                            presenter.downloadPic(item.getPath(),
                                    item.getPicId(),
                                    item.getVin(),
                                    item.getInfoId(),
                                    item.getPicType(),
                                    TextUtils.isEmpty(item.getPicFence())
                                            ? "?"
                                            : item.getPicFence(),
                                    photoContainer.findViewById(R.id.iv_audit_photo));
                        }
                    }
                });
    }

    /**
     * Returns true at the first bean of type 1 or 2; for example, types 3 then 2 stop at the
     * second bean. A null or empty list returns false.
     */
    private boolean containWindShieldOrVehiclePic(List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> picBeanList) {
        if (null == picBeanList || picBeanList.isEmpty()) {
            return false;
        }
        boolean contain = false;
        for (QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean bean : picBeanList) {
            if (1 == bean.getPicType()
                    || 2 == bean.getPicType()) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Shows a stored scan result: the VIN field is styled as in setWindshieldVinContent, the scan
     * picture is downloaded as scan type + 1000, the status text is set to the scan fence, and the
     * scanned content goes to the presenter. Without a scan bean nothing changes.
     */
    private void setVinPic(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery infoBeanQuery) {
        QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean scanBean = infoBeanQuery.getVehicleCheckScanBean();
        LogUtils.d(TAG, "setVinPic: scanBean=" + scanBean);
        if (null != scanBean) {
            ImageView ivVin = findViewById(R.id.iv_gps_vin);
            String vin = scanBean.getScanContent();
            ivVin.setVisibility(View.VISIBLE);
            String errorVin = getString(R.string.vin_error);
            EditText etGpsVinInput = findViewById(R.id.et_gps_vin_input);
            if (null != etGpsVinInput) {
                View llGpsVinMatchContainer = findViewById(R.id.ll_gps_vin_match_container);
                Drawable drawableBgRedLabel;
                int colorFont;
                if (TextUtils.equals(errorVin, vin)) {
                    drawableBgRedLabel = getDrawable(R.drawable.bg_second_label_red);
                    colorFont = getColor(R.color.product_red);
                } else {
                    drawableBgRedLabel = getDrawable(R.drawable.bg_rect_input);
                    colorFont = getColor(R.color.font_black);
                }

                llGpsVinMatchContainer.setBackground(drawableBgRedLabel);
                etGpsVinInput.setText(vin);
                etGpsVinInput.setTextColor(colorFont);
            }
            presenter.downloadPic(scanBean.getUrl(),
                    scanBean.getScanPic(),
                    scanBean.getVin(),
                    scanBean.getInfoId(),
                    scanBean.getType() + 1000,
                    scanBean.getScanFence(),
                    ivVin);
            TextView tvGpsStatusValue = findViewById(R.id.tv_gps_status_value);
            tvGpsStatusValue.setText(scanBean.getScanFence());
            presenter.setScannedVin(scanBean.getScanContent());
        }
    }

    private void setReason(String reason) {
        // Hides the reason block when the remark is empty or null.
        View clGpsReasonContainer = findViewById(R.id.cl_gps_reason_container);
        if (TextUtils.isEmpty(reason)) {
            clGpsReasonContainer.setVisibility(View.GONE);
        } else {
            clGpsReasonContainer.setVisibility(View.VISIBLE);
            TextView tvGpsReason = clGpsReasonContainer.findViewById(R.id.tv_gps_reason);
            tvGpsReason.setText(reason);
        }
    }

    @Override
    public void onSubmit(int resultCode) {
        // resultCode is not used: the caller always gets RESULT_OK, and Constants.dealDownAppinfo
        // is set before finishing.
        LogUtils.d(TAG, "onSubmit() called with: resultCode = [" + resultCode + "]");
        setResult(RESULT_OK);
        Constants.dealDownAppinfo = true;
        finish();
    }

    // region 上传dialog
    private BaseBottomDialog uploadingDialog;
    /**
     * Created with the activity, so its posts run on the thread that built it; closeLoading clears
     * all pending posts.
     */
    private Handler handler = new Handler();

    @Override
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    private boolean isLoading = false;

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        if (null != uploadingDialog && isLoading) {
            return;
        }
        Runnable runnable = () -> {
            uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                    .setViewListener(view -> initLoadingDialog(view))
                    .setLayoutRes(R.layout.dialog_operating_dealer)//显示的布局
                    .setDimAmount(0.5f)//灰色程度，0-1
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
        if (null != uploadingDialog) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    private void initLoadingDialog(View view) {
        // Spins the loading icon with the rotate animation at constant speed and shows the
        // uploading text.
        ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        anim.setFillAfter(true); // 保持状态
        anim.setInterpolator(new LinearInterpolator()); // 匀速
        ivLoading.startAnimation(anim);
        TextView tvLoading = view.findViewById(R.id.tv_sbo_opening);
        tvLoading.setText(R.string.audit_uploading);
    }
    // endregion 上传dialog
}
