/*
 * Drives the certificate-audit screen for one vehicle: VIN and RFID fields filled from scan
 * activities, a yes/no match checkbox pair, and a photo area that appears when a scan fails. An
 * AuditDocPresenter is wired in both directions and calls the AuditDocView render methods to
 * restore earlier data and the force flag. Scan results come back through onActivityResult, which
 * reads what the scanners left in CacheUtils, has the presenter validate it, then styles the field
 * and uploads the picture. DocVinScanErr and DocRfidScanErr are shared by showDocPhoto,
 * hideDocPhoto and the clear methods, so the photo area stays up while either scan is still in
 * error. Views are bound in init from onViewCreated, and most render methods return early while
 * there is no view.
 */
package com.accenture.osp.presentation.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.AuditDocPresenter;
import com.accenture.osp.presentation.view.AuditDocView;
import com.accenture.osp.presentation.view.activity.QRCodeScanActivity;
import com.accenture.osp.presentation.view.activity.VinScanActivity;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuditDocFragment extends BaseFragment implements AuditDocView {
    private static final String TAG = "jsmith AuditDocFragment";

    static {
        // Turns on debug output for this tag when the class loads, so every LogUtils.d call below
        // prints.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Result code for VinScanActivity; the same value also travels as the "QrScan" extra to the
     * RFID scanner.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 300;
    /**
     * onActivityResult routes a result by comparing against this and REQUEST_CODE_SCAN_VIN.
     */
    private static final int REQUEST_CODE_SCAN_RFID = 400;

    private TextView certificateTitle;
    private EditText vinInput;
    private EditText rfidInput;
    private ImageView vinImage;
    private ImageView rfidPhoto;
    private TextView vinPhotoTv;
    private View rfidPhotoGroup;
    private View vinPhotoGroup;
    private AuditDocPresenter auditDocPresenter;
    /**
     * Passed to getGps after a VIN scan; it is set only in newInstance, so a fragment rebuilt by
     * the system keeps 0.
     */
    private int type = 0;
    /**
     * True while the VIN scan is in error. showDocPhoto(0) sets it and hideDocPhoto(0) clears it,
     * and the photo area is hidden only when both flags are false.
     */
    private boolean DocVinScanErr;
    /**
     * The RFID counterpart of DocVinScanErr, driven by docType 1.
     */
    private boolean DocRfidScanErr;
    /**
     * Holds 1 after setSafeBoxBindStatus(1); showDocPhoto then offers only the first photo slot
     * when the document is not forced.
     */
    private int bindSafeBox = 0;
    /**
     * RFID the presenter reported for this document; an empty string means none was reported, and
     * setCertificateRfidContent compares each scan against it.
     */
    String docRfid = "";
    /**
     * Both flags start false, and only clearDocVinInfo ever changes them, always to true.
     */
    boolean isClean = false;
    boolean isClean1 = false;

    /**
     * Builds the presenter from the inherited provider and links the two both ways before the
     * fragment is attached.
     */
    public static AuditDocFragment newInstance(int type) {
        final AuditDocFragment fragment = new AuditDocFragment();
        fragment.type = type;
        final AuditDocPresenter auditDocPresenter = new AuditDocPresenter(fragment.provider);
        auditDocPresenter.setAuditDocView(fragment);
        fragment.setAuditDocPresenter(auditDocPresenter);
        return fragment;
    }

    /**
     * When the system recreates the fragment through the no-arg constructor, newInstance never
     * ran, so a presenter is built here before super.onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (null == auditDocPresenter) {
            final AuditDocPresenter presenter = new AuditDocPresenter(provider);
            presenter.setAuditDocView(this);
            setAuditDocPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audit_doc_osp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        // Stores the scroll view first; takePhoto4Doc later scrolls it to the VIN title.
        setScContainer(container.findViewById(R.id.sv_ad_container));
        initCertificateVin(container);
        initCertificateRfid(container);
        initRemark();
    }

    private void initCheckBox(View container, int docStatus) {



        // Runs from renderDocForceStatus only when the document is not forced; docStatus 2
        // pre-checks "yes", 1 pre-checks "no", and any other value leaves both unchecked.
        LogUtils.d(TAG, "initCheckBox() called with: status = [" + docStatus + "]");

        if (null == container) {
            return;
        }

        // RxBinding's checkedChanges emits the current state as soon as it subscribes. Each flag
        // is true only for that first emission, and only when a status was preset, and is then
        // cleared. So setDocStatus gets true for the restored value and false for real taps.
        // Example: docStatus 2 checks matchYes before subscribing, the first emission is true,
        // setDocStatus(2, true) runs, and a later tap on yes calls setDocStatus(2, false).
        final AtomicBoolean atomicBooleanMatchYes = new AtomicBoolean(0 != docStatus);
        final AtomicBoolean atomicBooleanMatchNo = new AtomicBoolean(0 != docStatus);


        container.findViewById(R.id.tv_ad_audit_doc_status).setVisibility(View.VISIBLE);

        CheckBox matchYes = container.findViewById(R.id.cb_match_yes);
        CheckBox matchNo = container.findViewById(R.id.cb_match_no);
        // The preset must happen before the subscriptions below so that it arrives as the initial
        // emission.
        if (2 == docStatus) {
            matchYes.setChecked(true);
        } else if (1 == docStatus) {
            matchNo.setChecked(true);
        }

        // Posted so the width is measured; the left padding centres the button drawable. Example:
        // width 200 and drawable width 48 give (200 - 48) / 2 = 76.
        matchYes.post(() -> {
            Drawable drawable = context().getDrawable(R.drawable.report_status_correct);
            matchYes.setPadding((matchYes.getWidth() - drawable.getIntrinsicWidth()) / 2, 0, 0, 0);
        });

        addDisposable(RxCompoundButton.checkedChanges(matchYes).
                compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    // Checking one box unchecks the other, which keeps them mutually exclusive.
                    // Unchecking emits false, which never reaches the presenter.
                    if (Boolean.TRUE.equals(isChecked)) {
                        matchNo.setChecked(false);
                        auditDocPresenter.setDocStatus(2, atomicBooleanMatchYes.get());
                    }
                    atomicBooleanMatchYes.set(false);
                }));

        matchNo.post(() -> {
            Drawable drawable = context().getDrawable(R.drawable.report_status_error);
            matchNo.setPadding((matchNo.getWidth() - drawable.getIntrinsicWidth()) / 2, 0, 0, 0);
        });

        // Subscribed after matchYes, so the matchNo.setChecked(false) done while matchYes emits
        // its initial value is never seen here.
        addDisposable(RxCompoundButton.checkedChanges(matchNo).
                compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    if (Boolean.TRUE.equals(isChecked)) {
                        matchYes.setChecked(false);
                        auditDocPresenter.setDocStatus(1, atomicBooleanMatchNo.get());
                    }
                    atomicBooleanMatchNo.set(false);
                }));
    }

    public AuditDocPresenter getAuditDocPresenter() {
        return auditDocPresenter;
    }

    /**
     * Also hands the presenter to the base class through setAuditBasePresenter so that the
     * inherited audit logic uses the same instance.
     */
    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter) {
        this.auditDocPresenter = auditDocPresenter;
        setAuditBasePresenter(auditDocPresenter);
    }

    @Override
    public Context context() {
        // Returns null once the fragment is detached, so callers that dereference it need an
        // attached fragment.
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderVin(String vin) {
        // Shows the document VIN in the read-only value text; it does nothing before the view
        // exists.
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }

        ((TextView) container.findViewById(R.id.tv_adb_vin_value)).setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        // Fills the dealer name and code texts from the presenter; nothing happens without a view.
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }

        ((TextView) container.findViewById(R.id.tv_adb_dealer_value)).setText(dealerName);
        ((TextView) container.findViewById(R.id.tv_adb_dealer_code_value)).setText(dealerCode);
    }

    @Override
    public void renderRfid(String rfid) {
        // A null value is ignored, so the last RFID the presenter reported is kept for later
        // comparison.
        if (rfid != null) {
            docRfid = rfid;
        }
    }

    @Override
    public void renderDocForceStatus(boolean isForce, int docStatus) {
        // In forced mode the VIN and RFID scan sections and the force icon are shown and the
        // checkbox container is hidden; otherwise it is the reverse, and the checkboxes are
        // initialised.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDocForceStatus: null == container");
            return;
        }
        int visibility = isForce ? View.VISIBLE : View.GONE;
        container.findViewById(R.id.iv_doc_force_status).setVisibility(visibility);
        container.findViewById(R.id.tv_ad_audit_certificate_vin).setVisibility(visibility);
        container.findViewById(R.id.ll_ad_audit_vin_parent).setVisibility(visibility);
        container.findViewById(R.id.cl_ad_audit_doc_status).setVisibility(visibility);
        // This sets RFID visibility directly, so a forced call made after setSafeBoxBindStatus(1)
        // shows the RFID controls again.
        if (isForce) {
            container.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.GONE);
            container.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.GONE);
        }
        visibility = isForce ? View.GONE : View.VISIBLE;
        container.findViewById(R.id.cl_ad_audit_doc_status_container).setVisibility(visibility);
        if (!isForce) {
            initCheckBox(container, docStatus);
        }

        // isForced is inherited; showDocPhoto and both clear methods read it.
        isForced = isForce;
    }

    /**
     * Hides only the RFID title and input row; the RFID photo group is left as it is.
     */
    private void hideRfidCtrl() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "hideRfidCtrl: null == container");
            return;
        }
        container.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.GONE);
        container.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.GONE);
    }

    @Override
    public void setSafeBoxBindStatus(int bindStatus) {
        // The value is stored before the hide so that showDocPhoto sees it on its next call.
        bindSafeBox = bindStatus;
        if (1 == bindStatus) { //若绑定了,隐藏rfid的相关控件
            hideRfidCtrl();
        }
    }

    @Override
    public void renderDocPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap) {
        // Restores saved certificate photos; a null map does nothing.
        LogUtils.d(TAG, "renderDocPhoto: picMap=" + picMap);
        if (null == picMap) {
            return;
        }
        final View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }
        // fromIterable has no scheduler, so every entry is handled synchronously on the calling
        // thread.
        addDisposable(Observable.fromIterable(picMap.entrySet()).
                compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(entry -> {
                    Integer key = entry.getKey();
                    View clPhotoContainer = container.findViewById(R.id.cl_ad_audit_certificate_photo);
                    // Key 13 fills the first photo slot and 14 the second; any other key is
                    // ignored, and then the photo container is never made visible.
                    switch (key) {
                        case 13:
                            clPhotoContainer.setVisibility(View.VISIBLE);
                            View layoutPhoto1 = clPhotoContainer.findViewById(R.id.layout_ad_audit_certificate_photo_1);
                            fillPhotoInfo(layoutPhoto1, entry.getValue());
                            break;
                        case 14:
                            clPhotoContainer.setVisibility(View.VISIBLE);
                            View layoutPhoto2 = clPhotoContainer.findViewById(R.id.layout_ad_audit_certificate_photo_2);
                            fillPhotoInfo(layoutPhoto2, entry.getValue());
                            break;
                        default:
                            break;
                    }
                }));
    }

    /**
     * Turns a blank slot into a restored photo: it shows the delete icon, hides the location text,
     * downloads the picture into the image and attaches click handlers; a null slot, picture or
     * context skips everything.
     */
    private void fillPhotoInfo(View viewGroup, VehicleListResponse.vehicleDetail.PicInfo picInfo) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);
        if (null == viewGroup) {
            return;
        }
        if (null == picInfo) {
            return;
        }
        final Context context = getContext();
        if (null == context) {
            return;
        }

        TextView tvLoc = viewGroup.findViewById(R.id.tv_audit_loc);
        tvLoc.setVisibility(View.GONE);
        final ImageView ivDelete = viewGroup.findViewById(R.id.iv_audit_photo_delete);
        ivDelete.setVisibility(View.VISIBLE);
        final ImageView photo = viewGroup.findViewById(R.id.iv_audit_photo);
        // The download goes through the presenter, which receives the target ImageView.
        auditDocPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), photo, getContext());

        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    // handlePhotoClick is inherited; the delete icon is shown again 500 ms later
                    // so that it reappears after the click has been processed.
                    handlePhotoClick(photo, picInfo.getPicType(), tvLoc);
                    ivDelete.postDelayed(() -> ivDelete.setVisibility(View.VISIBLE), 500);
                }));

        // The picture type is stored in the delete icon's tag; the delete handler reads it back
        // and unboxes it.
        ivDelete.setTag(picInfo.getPicType());
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    // Resets the slot to the camera placeholder and drops the image tag, then asks
                    // the presenter to delete that picture type, but only when a presenter exists.
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    ivDelete.setVisibility(View.GONE);
                    tvLoc.setVisibility(View.GONE);
                    if (null != auditDocPresenter) {
                        int pictureType = (int) ivDelete.getTag();
                        auditDocPresenter.deletePhoto(pictureType);
                    }
                }));

        TextView photoTv = viewGroup.findViewById(R.id.tv_audit_photo);
        int picType = picInfo.getPicType();
        // Type 13 gets the VIN certificate label and 14 the RFID one; any other type keeps the
        // layout's text.
        if (13 == picType) {
            photoTv.setText(getString(R.string.audit_doc_certificate_vin));
        } else if (14 == picType) {
            photoTv.setText(getString(R.string.audit_doc_certificate_rfid));
        }
    }

    @Override
    public void setDocStatus(boolean isMatch) {

        // Switches the status icon between the correct and error drawables; nothing happens
        // without a view or context.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setDocStatus: null == container");
            return;
        }
        final Context context = getContext();
        if (null == context) {
            return;
        }

        ((ImageView) container.findViewById(R.id.iv_ad_audit_doc_status))
                .setImageDrawable(isMatch ? context.getDrawable(R.drawable.report_status_correct) :
                        context.getDrawable(R.drawable.report_status_error));
    }

    @Override
    public void renderVinContent(String scanContent, String scanPicId, int pic_type) {
        // Restores an earlier VIN scan from the presenter. Text equal to the vin_error string is
        // drawn red and opens the photo area for docType 0, and any other text is drawn normally
        // and clears that flag.
        LogUtils.d(TAG, "renderVinContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "]");
        if (null != vinInput) {
            final View container = getView();
            if (null == container) {
                return;
            }
            final Context context = getContext();
            if (null == context) {
                return;
            }

            View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable bgDocVinInfoDrawable;
            int textColor;
            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                showDocPhoto(0);
            } else {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
                hideDocPhoto(0);
            }
            llDocVinInfo.setBackground(bgDocVinInfoDrawable);
            vinInput.setText(scanContent);//set vin
            vinInput.setTextColor(textColor);
        }
        // The scan picture is downloaded even when the input field was not bound.
        if (null != vinImage) {
            vinImage.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(scanPicId, pic_type, vinImage, getContext());
        }
    }

    @Override
    public void renderRfidContent(String scanContent, String scanPicId, int pic_type) {
        // Works like renderVinContent for RFID, except that there are two error texts: the
        // vin_error resource and the literal marker that setCertificateRfidContent and
        // onActivityResult4ScanRfid write.
        LogUtils.d(TAG, "renderRfidContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "]");

        if (null != rfidInput) {
            final View container = getView();
            if (null == container) {
                return;
            }
            final Context context = getContext();
            if (null == context) {
                return;
            }

            View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable bgDocVinInfoDrawable;
            int textColor;
            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                showDocPhoto(1);
            } else if (TextUtils.equals("未绑定RFID", scanContent)) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                showDocPhoto(1);
            } else {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
                hideDocPhoto(1);
            }
            llDocVinInfo.setBackground(bgDocVinInfoDrawable);
            rfidInput.setText(scanContent);
            rfidInput.setTextColor(textColor);
        }
        // For RFID the whole photo group is made visible, not just the image.
        if (null != rfidPhoto) {
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(scanPicId, pic_type, rfidPhoto, getContext());
        }
    }

    /**
     * 合格证 VIN 相关
     *
     * @param container container
     */
    private void initCertificateVin(View container) {
        // Binds the VIN input, image and delete icon, wires scan and delete, and starts with the
        // photo label and area hidden.
        if (null == container) {
            return;
        }

        certificateTitle = container.findViewById(R.id.tv_ad_audit_certificate_vin);
        vinInput = container.findViewById(R.id.et_ad_audit_vin_input);
        vinImage = container.findViewById(R.id.iv_ad_audit_vin);
        final ImageView deleteIv = container.findViewById(R.id.iv_ad_audit_vin_delete);

        // The VIN delete icon passes false, so clearDocVinInfo always takes its full path and also
        // resets both photo slots.
        addDisposable(RxViewEx.clicks(deleteIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    clearDocVinInfo(false);
                }));

        // textChanges also emits the current text on subscribe, so the delete icon starts hidden
        // while the field is empty.
        addDisposable(RxTextView.textChanges(vinInput).
                compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(text -> {
                    deleteIv.setVisibility(TextUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE);
                }));


        final ImageView scanIv = container.findViewById(R.id.iv_ad_audit_vin_scan);
        // Each click requests camera, storage and location permissions; VinScanActivity starts
        // only when all are granted, and otherwise a toast appears.
        addDisposable(RxViewEx.clicks(scanIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(isGranted -> {
                            if (Boolean.TRUE.equals(isGranted)) {
                                Intent scanVinIntent = new Intent(getContext(), VinScanActivity.class);
                                scanVinIntent.putExtra("extraTitle", getString(R.string.vin_doc_title));
                                scanVinIntent.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_DOC_VIN);
                                startActivityForResult(scanVinIntent, REQUEST_CODE_SCAN_VIN);
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));

        // The photo label and area stay hidden until showDocPhoto is called.
        vinPhotoTv = container.findViewById(R.id.tv_ad_audit_certificate_photo);
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = container.findViewById(R.id.cl_ad_audit_certificate_photo);
        vinPhotoGroup.setVisibility(View.GONE);
    }



    private void setCertificateVinContent(String vin, String vinPic) {
        // Handles a fresh local VIN scan. It styles the field the same way renderVinContent does,
        // then shows the captured picture and uploads it.
        LogUtils.d(TAG, "setCertificateVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPic + "]");

        if (null != vinInput) {
            final View container = getView();
            if (null == container) {
                return;
            }
            final Context context = getContext();
            if (null == context) {
                return;
            }

            View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable bgDocVinInfoDrawable;
            int textColor;
            if (TextUtils.equals(getString(R.string.vin_error), vin)) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                showDocPhoto(0);
            } else {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
                hideDocPhoto(0);
            }
            llDocVinInfo.setBackground(bgDocVinInfoDrawable);
            vinInput.setText(vin);
            vinInput.setTextColor(textColor);
        }

        if (null == vinImage) {
            return;
        }

        // With no picture path the image is hidden and the method returns before the presenter is
        // told anything, so nothing is uploaded.
        if (TextUtils.isEmpty(vinPic)) {
            vinImage.setVisibility(View.GONE);
            return;
        }

        final Activity myActivity = getActivity();
        if (null == myActivity) {
            return;
        }
        WindowManager wm = myActivity.getWindowManager();
        if (null == wm) {
            return;
        }
        Point point = new Point();
        // The screen size caps the decode, so the bitmap is downsampled to at most about the
        // display resolution.
        wm.getDefaultDisplay().getSize(point);

        Bitmap bitmap = StreamUtil.getSmallBitmap(vinPic, point.x, point.y);
        vinImage.setVisibility(View.VISIBLE);
        // Scaling is posted because the ImageView has no measured width or height until layout has
        // run.
        vinImage.post(() -> vinImage.setImageBitmap(BitmapUtils.zoomImg(bitmap, vinImage.getWidth(), vinImage.getHeight())));

        if (null != auditDocPresenter) {
            // The scan content is set before the upload; the picture goes up as type 1001 with the
            // current time formatted as month/day/year and 24-hour time.
            auditDocPresenter.setScanContent(vin);
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            Date curDate = new Date();
            String time = formatter.format(curDate);
            auditDocPresenter.uploadPic(vinPic, 1001, time);
        }
    }

    private void takePhoto4Doc(int docType) {
        // Shows the photo area for docType and scrolls it into view; it relies on scContainer
        // being set in init.
        LogUtils.d(TAG, "takePhoto4Doc: ");
        showDocPhoto(docType);
        if (null != certificateTitle) {
            int top = certificateTitle.getTop();
            scContainer.smoothScrollTo(0, top);
        }
    }

    private void hideDocPhoto(int docType) {
        // Clears only the flag for this docType, and hides the area only when both flags are
        // false. Example: with both flags true, hideDocPhoto(0) clears the VIN flag, the RFID flag
        // stays true, and the area stays visible.
        if (docType == 0) {
            DocVinScanErr = false;
        } else if (docType == 1) {
            DocRfidScanErr = false;
        }
        if (!DocVinScanErr && !DocRfidScanErr) {
            if (null != vinPhotoTv) {
                vinPhotoTv.setVisibility(View.GONE);
            }
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.GONE);
            }
        }
    }

    private void showDocPhoto(int docType) {

        // The photo label is always shown, even on the safe-box branch below.
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.VISIBLE);
        }

        // With a bound safe box and no force, only slot 1 (type 13) is offered and slot 2 is made
        // invisible. It returns before any error flag is set, so a later hideDocPhoto cannot hide
        // this area.
        if (1 == bindSafeBox && vinPhotoGroup != null) {
            if (!isForced) {
                vinPhotoGroup.setVisibility(View.VISIBLE);
                setPhotoText(R.id.layout_ad_audit_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
                setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);
                vinPhotoGroup.findViewById(R.id.layout_ad_audit_certificate_photo_2).setVisibility(View.INVISIBLE);
                return;
            }
        }
        // A negative docType shows the area without marking either scan as failed.
        if (docType >= 0) {
            if (docType == 0) {
                DocVinScanErr = true;
            } else if (docType == 1) {
                DocRfidScanErr = true;
            }
        }
        // Offers both slots: slot 1 for type 13 with the VIN label and slot 2 for type 14 with the
        // RFID label; setPhotoText and setPhotoClick are inherited.
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_ad_audit_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
            setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);
            setPhotoText(R.id.layout_ad_audit_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
            setPhotoClick(R.id.layout_ad_audit_certificate_photo_2, 14);
        }
    }


    /**
     * 合格证 RFID 相关
     *
     * @param container container。
     */
    private void initCertificateRfid(View container) {
        // Binds the RFID input and its photo group, wires scan and delete, and hides the RFID
        // photo's delete icon and label, since that image only previews the scan picture.
        if (null == container) {
            return;
        }

        rfidInput = container.findViewById(R.id.et_ad_audit_rfid_input);
        final ImageView deleteIv = container.findViewById(R.id.iv_ad_audit_rfid_delete);

        // Unlike the VIN side, the RFID delete icon passes true, so a field that does not hold
        // vin_error is cleared without touching the photo slots.
        addDisposable(RxViewEx.clicks(deleteIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    clearDocRfidInfo(true);
                }));

        addDisposable(RxTextView.textChanges(rfidInput).
                compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(text -> {
                    deleteIv.setVisibility(TextUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE);
                }));

        final ImageView scanIv = container.findViewById(R.id.iv_ad_audit_rfid_scan);
        addDisposable(RxViewEx.clicks(scanIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(isGranted -> {
                            if (Boolean.TRUE.equals(isGranted)) {
                                Intent scanRfidIntent = new Intent(context(), QRCodeScanActivity.class);
                                // The extra carries the VIN code's value (300), while the result
                                // is routed by REQUEST_CODE_SCAN_RFID (400).
                                scanRfidIntent.putExtra("QrScan", REQUEST_CODE_SCAN_VIN);
                                startActivityForResult(scanRfidIntent, REQUEST_CODE_SCAN_RFID);
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));

        rfidPhotoGroup = container.findViewById(R.id.cl_ad_audit_rfid_photo);
        rfidPhotoGroup.setVisibility(View.GONE);
        View layoutRfidPhoto1 = rfidPhotoGroup.findViewById(R.id.layout_ad_audit_rfid_photo_1);
        rfidPhoto = layoutRfidPhoto1.findViewById(R.id.iv_audit_photo);
        ImageView photoIcon = layoutRfidPhoto1.findViewById(R.id.iv_audit_photo_delete);
        photoIcon.setVisibility(View.GONE);

        TextView rfidPhotoTv1 = layoutRfidPhoto1.findViewById(R.id.tv_audit_photo);
        rfidPhotoTv1.setVisibility(View.GONE);
    }

    /**
     * Compares the scan with docRfid. A non-empty docRfid that differs replaces the text with the
     * literal failure text; an empty docRfid gives the literal unbound text; only an exact match
     * is drawn normally. Example: docRfid "A1" with a scan of "A1" shows "A1" in black, while a
     * scan of "B2" shows the failure text in red.
     */
    private void setCertificateRfidContent(String rfid, String rfidPic) {
        if (null != rfidInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }

            View llRfidInfo = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable bgDocVinInfoDrawable;
            int textColor;
            // The marker text passed in from a failed validation also lands here, so when docRfid
            // is non-empty it is shown as the failure text.
            if (!docRfid.isEmpty() && !docRfid.equals(rfid)) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                rfid = "扫描失败";
            } else if (docRfid.isEmpty()) {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                rfid = "未绑定RFID";
            } else {
                bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
            }
            llRfidInfo.setBackground(bgDocVinInfoDrawable);
            rfidInput.setText(rfid);
            rfidInput.setTextColor(textColor);
        }

        if (null == rfidPhoto) {
            return;
        }

        // With no picture path the photo group is hidden and the method returns, so neither
        // setScanContent nor the upload runs.
        if (TextUtils.isEmpty(rfidPic)) {
            rfidPhotoGroup.setVisibility(View.GONE);
            return;
        }

        final Activity myActivity = getActivity();
        if (null == myActivity) {
            return;
        }
        WindowManager wm = myActivity.getWindowManager();
        if (null == wm) {
            return;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        Bitmap bitmap = StreamUtil.getSmallBitmap(rfidPic, point.x, point.y);
        rfidPhotoGroup.setVisibility(View.VISIBLE);
        rfidPhoto.post(() -> rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(bitmap, rfidPhoto.getWidth(), rfidPhoto.getHeight())));

        if (null != auditDocPresenter) {
            // The value passed here is the possibly replaced text, so a mismatch reports the
            // marker text rather than the raw scan; the picture uploads as type 1002.
            auditDocPresenter.setScanContent(rfid);
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            Date curDate = new Date();
            String time = formatter.format(curDate);
            auditDocPresenter.uploadPic(rfidPic, 1002, time);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result first commits the deletions the presenter queued in willdeletePic and then
        // empties the list, whatever the request code.
        for (int i = 0; i < auditDocPresenter.willdeletePic.size(); i++) {
            auditDocPresenter.RellydeletePhoto(auditDocPresenter.willdeletePic.get(i));
        }
        auditDocPresenter.willdeletePic.clear();
        // Only the two scan codes are handled here; super still runs for every result.
        if (REQUEST_CODE_SCAN_VIN == requestCode) {
            onActivityResult4ScanVin(resultCode);
        } else if (REQUEST_CODE_SCAN_RFID == requestCode) {
            onActivityResult4ScanRfid(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResult4ScanRfid(int resultCode) {
        // The scanner's result is read from CacheUtils, not from the Intent; the values are read
        // and logged even when the scan was cancelled.
        String rfid = (String) CacheUtils.getInstance().get("rfid");
        String rfidPic = (String) CacheUtils.getInstance().get("RfidPicPath");

        LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPic);
        // Only RESULT_OK acts. The old RFID is cleared with false, so deletePhoto(1002) is
        // skipped, and then setDocRfid decides between status 1 and status 2.
        if (Activity.RESULT_OK == resultCode) {
            clearDocRfidInfo(false); //text && image
            boolean isSuccess = false;
            if (null != auditDocPresenter) {
                isSuccess = auditDocPresenter.setDocRfid(rfid);
            }
            if (isSuccess) {
                CacheUtils.getInstance().put("docRfidScanStatus", 1);
                setCertificateRfidContent(rfid, rfidPic);
                hideDocPhoto(1);
            } else {
                CacheUtils.getInstance().put("docRfidScanStatus", 2);
                setCertificateRfidContent("未绑定RFID", rfidPic);
                // In the comment's code, 0 means VIN and 1 means RFID; here the RFID error flag is
                // raised and the photo area is opened.
                showDocPhoto(1); //0 vin  1  rfid
            }
        }
    }

    private void onActivityResult4ScanVin(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            // getGps is inherited and takes the screen type.
            getGps(0, null, type);
            // Recognition code 0 means the scanner read a VIN. Any other code keeps the vin_error
            // text, scrolls to the photo area and reports status 2 with that error text to the
            // presenter.
            int recogCode = (int) CacheUtils.getInstance().get("vinRecogCode");
            String vin = getString(R.string.vin_error);
            if (0 == recogCode) {
                vin = handleRecogCodeWhenSuccess();
            } else {
                takePhoto4Doc(0);
                CacheUtils.getInstance().put("docVinScanStatus", 2);
                if (null != auditDocPresenter) {
                    auditDocPresenter.setDocVin(vin);
                }
            }
            // Both paths end here, so the field is styled red whenever vin is still the vin_error
            // string.
            setCertificateVinContent(vin, ((String) CacheUtils.getInstance().get("vinPicPath")));
        }
    }

    private String handleRecogCodeWhenSuccess() {
        // setDocVin returns whether the presenter accepted the scanned VIN; without a presenter
        // the scan counts as rejected.
        String vin = (String) CacheUtils.getInstance().get("vin");
        boolean isSuccess = false;
        if (null != auditDocPresenter) {
            isSuccess = auditDocPresenter.setDocVin(vin);
        }
        if (isSuccess) {
            CacheUtils.getInstance().put("docVinScanStatus", 1);
            hideDocPhoto(0);
        } else {
            // On rejection the shown text becomes vin_error, so setCertificateVinContent draws it
            // red and sends that text as the scan content.
            vin = getString(R.string.vin_error);
            takePhoto4Doc(0);
            CacheUtils.getInstance().put("docVinScanStatus", 2);
        }
        return vin;
    }

    private void clearDocVinText() {
        // No null checks: this needs an attached fragment with a view. Emptying the text also
        // fires textChanges, which hides the delete icon.
        View container = getView();
        Context context = getContext();
        View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_vin);
        Drawable bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
        int textColor = context.getColor(R.color.font_black);
        llDocVinInfo.setBackground(bgDocVinInfoDrawable);
        vinInput.setTextColor(textColor);
        vinInput.setText("");
    }

    private void clearDocVinInfo(boolean judgeprevrst) {
        View container = getView();
        View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_vin);
        Context context = getContext();


        // The photo area is hidden up front unless an RFID error still needs it.
        if (!DocRfidScanErr) {
            if (null != vinPhotoTv) {
                vinPhotoTv.setVisibility(View.GONE);
            }
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.GONE);
            }
        }

        isClean = true;
        if (isClean1) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
            isClean1 = true;
            isClean = true;
        }
        String strRidInput = getString(R.string.vin_error);
        // When judgeprevrst is true and the field does not hold vin_error, only the text, the VIN
        // image and the presenter's VIN data are cleared; the photo slots stay.
        if (judgeprevrst) {
            if (!TextUtils.equals(strRidInput, vinInput.getText().toString())) { //可以删除
                clearDocVinText();
                vinImage.setImageDrawable(null);
                vinImage.setVisibility(View.GONE);
                auditDocPresenter.deleteVinPhoto();
                auditDocPresenter.deletePhoto(1001);
                auditDocPresenter.clearDocVinInfo();
                return;
            }
        }
        isClean1 = true;
        // isClean was set true above, so this block always runs on the full path, and the photo
        // area is hidden here even when DocRfidScanErr is set.
        if (isClean) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
            isClean1 = true;
            isClean = true;
        }
        if (!isForced) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
        }
        // Both photo slots go back to the camera placeholder before the VIN text and image are
        // cleared.
        clearPhoto(R.id.layout_ad_audit_certificate_photo_1);
        clearPhoto(R.id.layout_ad_audit_certificate_photo_2);
        clearDocVinText();
        vinImage.setImageDrawable(null);
        vinImage.setVisibility(View.GONE);
        // Same presenter calls as the partial path: drop the VIN photo, delete the type 1001
        // upload, and clear the VIN data.
        auditDocPresenter.deleteVinPhoto();
        auditDocPresenter.deletePhoto(1001);
        auditDocPresenter.clearDocVinInfo();
    }

    private void clearDocRfidText() {
        // The RFID twin of clearDocVinText, with the same need for a view and context.
        View container = getView();
        Context context = getContext();
        View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_rfid); //rfid
        Drawable bgDocVinInfoDrawable = context.getDrawable(R.drawable.bg_rect_input);
        int textColor = context.getColor(R.color.font_black);
        llDocVinInfo.setBackground(bgDocVinInfoDrawable);
        rfidInput.setTextColor(textColor);
        rfidInput.setText("");
    }

    private void clearDocRfidInfo(boolean judgeprevrst) {
        View container = getView();
        View llDocVinInfo = container.findViewById(R.id.ll_ad_audit_rfid);
        Context context = getContext();

        // The area is hidden up front only when there is no VIN error.
        if (!DocVinScanErr) {
            if (null != vinPhotoTv) {
                vinPhotoTv.setVisibility(View.GONE);
            }
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.GONE);
            }
        }

        String strRidInput = getString(R.string.vin_error);
        // The RFID delete icon passes true; if the field does not hold vin_error, only the text,
        // the preview and the presenter's RFID data are cleared.
        if (judgeprevrst) {
            if (!TextUtils.equals(strRidInput, rfidInput.getText().toString())) {
                clearDocRfidText();
                rfidPhotoGroup.setVisibility(View.GONE);
                rfidPhoto.setImageDrawable(null);
                auditDocPresenter.deleteRfidPhoto();
                auditDocPresenter.deletePhoto(1002);
                auditDocPresenter.clearDocRfidInfo();
                return;
            }
        }

        // In the full path the area is hidden only when not forced and no VIN error is flagged.
        if (!isForced && !DocVinScanErr) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
        }
        // Slot 1 is kept while a VIN error is flagged, and slot 2 is always reset.
        if (!DocVinScanErr)
            clearPhoto(R.id.layout_ad_audit_certificate_photo_1);
        clearPhoto(R.id.layout_ad_audit_certificate_photo_2);
        clearDocRfidText();
        rfidPhotoGroup.setVisibility(View.GONE);
        rfidPhoto.setImageDrawable(null);
        auditDocPresenter.deleteRfidPhoto();
        // With false (a new scan result) the earlier type 1002 upload is not deleted; with true
        // this is reached only when the field held vin_error.
        if (judgeprevrst) {
            auditDocPresenter.deletePhoto(1002);
        }
        auditDocPresenter.clearDocRfidInfo();
    }

    private void clearPhoto(int photoGroupId) {
        // Resets one photo slot: the delete icon is hidden, the location text is emptied and
        // hidden, and the image shows the camera placeholder with its tag cleared. A missing view,
        // delete icon or image stops it early.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        View viewGroup = container.findViewById(photoGroupId);
        final ImageView photoDel = viewGroup.findViewById(R.id.iv_audit_photo_delete);
        if (null == photoDel) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        photoDel.setVisibility(View.GONE);

        TextView tvLoc = viewGroup.findViewById(R.id.tv_audit_loc);
        tvLoc.setText("");
        tvLoc.setVisibility(View.GONE);
        final ImageView photo = viewGroup.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        photo.setImageDrawable(context().getDrawable(R.drawable.camera));
        photo.setTag(null);
    }
}
