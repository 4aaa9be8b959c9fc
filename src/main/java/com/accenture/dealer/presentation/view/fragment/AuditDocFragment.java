/*
 * Runs the document-audit screen for one vehicle: the certificate VIN and RFID scan rows, the
 * certificate photo slots, the match check boxes, and the dealer, VIN and remark texts. A
 * presenter is built in newInstance or onCreate and calls back through the render and set methods;
 * user taps start scan activities, whose outcomes come back in onActivityResult. Those outcomes
 * are read from the CacheUtils singleton under keys such as vin, vinRecogCode, vinPicPath, rfid
 * and RfidPicPath, and written back as docVinScanStatus and docRfidScanStatus (1 on a match, 2
 * otherwise). Which RFID and photo controls show depends on bindSafeBox, which stays 0 until
 * setSafeBoxBindStatus runs, and on the cached auditType. Views are looked up in init after
 * onViewCreated, and each Rx subscription is handed to addDisposable.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditDocPresenter;
import com.accenture.dealer.presentation.view.AuditDocView;
import com.accenture.dealer.presentation.view.activity.QRCodeScanActivity;
import com.accenture.dealer.presentation.view.activity.VinScanActivity;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;
import java.util.Objects;

/**
 * Implements AuditDocView so the presenter can push data and statuses into the views; the same
 * presenter is also registered with BaseFragment through setAuditBasePresenter.
 */
public class AuditDocFragment extends BaseFragment implements AuditDocView {


    private static final String TAG = "AuditDocFragment";
    //设置日志开关
    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Title above the VIN row; takePhoto4Doc uses its top offset as the scroll target.
     */
    private TextView certificateTitle;
    private EditText vinInput;
    /**
     * Title of the certificate photo section; hidden in initCertificateVin and shown again by
     * showDocPhoto.
     */
    private TextView vinPhotoTv;
    /**
     * Group holding both certificate photo slots (photo types 13 and 14); its visibility follows
     * the same rules as vinPhotoTv.
     */
    private View vinPhotoGroup;
    private AuditDocPresenter auditDocPresenter;
    /**
     * Request code for VinScanActivity, matched in onActivityResult; it is also sent as the QrScan
     * extra when the RFID scanner starts.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 300;
    private ImageView vinImage;

    /**
     * Request code for QRCodeScanActivity, routed to onActivityResult4ScanRfid.
     */
    private static final int REQUEST_CODE_SCAN_RFID = 400;

    /**
     * Stays null until initCertificateRfid runs, so the RFID render methods skip the text update
     * before that.
     */
    private EditText rfidInput;

    /**
     * Image view in the single RFID photo slot, found inside rfidPhotoGroup.
     */
    private ImageView rfidPhoto;
    private View rfidPhotoGroup;


    /**
     * Set only by newInstance and passed to getGps after a successful VIN scan result; a fragment
     * recreated by the system through its no-arg constructor keeps 0.
     */
    private int type = 0;

    /**
     * 1 when bound and 0 when not, as stored by setSafeBoxBindStatus; renderDocForceStatus and
     * showDocPhoto read it at the moment they are called.
     */
    private int bindSafeBox = 0;


    /**
     * Builds the presenter from the provider field at construction time and wires both directions:
     * the presenter gets this view, and setAuditDocPresenter stores it here and in the base class,
     * so onCreate skips its own build.
     */
    public static AuditDocFragment newInstance(int type) {
        AuditDocFragment fragment = new AuditDocFragment();
        fragment.type = type;
        AuditDocPresenter auditDocPresenter = new AuditDocPresenter(fragment.provider);
        auditDocPresenter.setAuditDocView(fragment);
        fragment.setAuditDocPresenter(auditDocPresenter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment restored by the system skips newInstance, so its presenter is built here,
        // before BaseFragment registers it as a lifecycle observer.
        if (null == auditDocPresenter) {
            AuditDocPresenter presenter = new AuditDocPresenter(provider);
            presenter.setAuditDocView(this);
            setAuditDocPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audit_doc_dealer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only after inflation, so the lookups and click bindings in init run here and
        // not in onCreate.
        init();
    }

    private void init() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }
        // Gives the base class its scroll view; takePhoto4Doc later scrolls it through
        // scContainer.
        setScContainer(container.findViewById(R.id.sv_ad_container));
        initCertificateVin(container);
        initCertificateRfid(container);
        initRemark();
    }

    /**
     * Shows the status row, pre-checks one box from the server status, and makes the two boxes
     * exclude each other. A null container does nothing.
     */
    protected void initCheckBox(View container, int status) {
        LogUtils.d(TAG, "initCheckBox() called with: status = [" + status + "]");
        if (null == container) {
            return;
        }
        TextView tvDoc = container.findViewById(R.id.tv_ad_audit_doc_status);
        tvDoc.setVisibility(View.VISIBLE);
        CheckBox cbMatchYes = container.findViewById(R.id.cb_match_yes);
        CheckBox cbMatchNo = container.findViewById(R.id.cb_match_no);

        // Status 2 checks the yes box and 1 checks the no box; any other value leaves both
        // unchecked.
        if (2 == status) {
            //核验一致
            cbMatchYes.setChecked(true);
        } else if (1 == status) {
            //核验不一致
            cbMatchNo.setChecked(true);
        }

        cbMatchYes.post(() -> getContext().getDrawable(R.drawable.report_status_correct));
        // RxBinding's checkedChanges emits the current state on subscribe, so a box pre-checked
        // above reports its status to the presenter right away. Only a change to checked does
        // anything; a change to unchecked arrives as false and is ignored.
        addDisposable(RxCompoundButton.checkedChanges(cbMatchYes)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    if (Boolean.TRUE.equals(isChecked)) {
                        // Unchecking the other box makes its listener fire with false, which it
                        // ignores, so the two listeners cannot trigger each other in a loop.
                        cbMatchNo.setChecked(false);
                        auditDocPresenter.setDocStatus(2);
                    }
                })
        );
        cbMatchNo.post(() -> getContext().getDrawable(R.drawable.report_status_error));
        // Mirror of the yes box: checking no clears yes and reports status 1 to the presenter.
        addDisposable(RxCompoundButton.checkedChanges(cbMatchNo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    if (Boolean.TRUE.equals(isChecked)) {
                        //如果不一致
                        cbMatchYes.setChecked(false);
                        auditDocPresenter.setDocStatus(1);
                    }
                })
        );
    }

    public AuditDocPresenter getAuditDocPresenter() {
        return auditDocPresenter;
    }

    /**
     * The presenter is kept in two places, here for document calls and in BaseFragment for shared
     * audit calls; replacing it through this setter keeps both the same.
     */
    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter) {
        this.auditDocPresenter = auditDocPresenter;
        setAuditBasePresenter(auditDocPresenter);
    }

    @Override
    public Context context() {
        return this.getContext();
    }

    @Override
    public void showError(String msg) {
        // Errors reach the user only as a toast.
        super.showToastMessage(msg);
    }

    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        // The presenter can call back after the view is destroyed; getView is null then, and the
        // update is dropped with a log entry.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }
        TextView tvVinValue = container.findViewById(R.id.tv_adb_vin_value);
        tvVinValue.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        // The dealer name and dealer code go into two separate text views; null values are passed
        // straight to setText.
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView textView = container.findViewById(R.id.tv_adb_dealer_value);
        textView.setText(dealerName);
        TextView textViewCodeValue = container.findViewById(R.id.tv_adb_dealer_code_value);
        textViewCodeValue.setText(dealerCode);

    }

    /**
     * Picks which certificate controls show, based on the force flag, the cached auditType and
     * bindSafeBox. For example, with isForced false, auditType 1 and bindSafeBox 0, the force icon
     * is hidden and the VIN and RFID rows are visible.
     */
    @Override
    public void renderDocForceStatus(boolean isForced, int status) {
        View docContainer = getView();
        if (null == docContainer) {
            LogUtils.d(TAG, "renderDocForceStatus: null == container");
            return;
        }
        // The VIN title and row are shown up front; only the case that is not forced with
        // auditType 2 hides them again below.
        docContainer.findViewById(R.id.tv_ad_audit_certificate_vin).setVisibility(View.VISIBLE);
        docContainer.findViewById(R.id.ll_ad_audit_vin_parent).setVisibility(View.VISIBLE);
        // Stored into the base-class field, so shared audit code sees the same flag.
        this.isForced = isForced;
        // When forced, the photo section opens at once through showDocPhoto, before the branch on
        // audit type.
        if (isForced) {
            showDocPhoto();
            // The cached auditType is cast to int, so it must be present as an Integer: a missing
            // value throws NullPointerException on unboxing, and another type throws
            // ClassCastException. The same holds for the checks further down.
            if ((int)CacheUtils.getInstance().get("auditType") == 2) {
                docContainer.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.VISIBLE);
                docContainer.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.VISIBLE);
            } else {
                if (bindSafeBox == 1) {
                    // INVISIBLE rather than GONE keeps the second slot's space in the layout while
                    // hiding the RFID certificate photo.
                    docContainer.findViewById(R.id.layout_ad_audit_certificate_photo_2).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // The force-status icon appears only in the forced layout; here it is removed
            // entirely.
            ImageView ivDocForceStatus = docContainer.findViewById(R.id.iv_doc_force_status);
            ivDocForceStatus.setVisibility(View.GONE);

            // With auditType 2 and no force, both the RFID and the VIN rows are hidden, which
            // undoes the VIN reveal at the top.
            if ((int)CacheUtils.getInstance().get("auditType") == 2) {
                docContainer.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.GONE);
                docContainer.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.GONE);

                docContainer.findViewById(R.id.tv_ad_audit_certificate_vin).setVisibility(View.GONE);
                docContainer.findViewById(R.id.ll_ad_audit_vin_parent).setVisibility(View.GONE);
            } else {
                // Same rule as the forced case for a bound safe box, plus the RFID row itself is
                // hidden.
                if (bindSafeBox == 1) {
                    docContainer.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.GONE);
                    docContainer.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.GONE);
                    docContainer.findViewById(R.id.layout_ad_audit_certificate_photo_2).setVisibility(View.INVISIBLE);
                } else {
                    // RFID controls are shown only in this unbound, not-forced, non-type-2 case.
                    docContainer.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.VISIBLE);
                    docContainer.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideRfidCtrl() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "hideRfidCtrl: null == container");
            return;
        }
        container.findViewById(R.id.tv_ad_audit_certificate_rfid).setVisibility(View.GONE);
        container.findViewById(R.id.ll_ad_audit_rfid_parent).setVisibility(View.GONE);
    }

    /**
     * 1:已绑定，0：未绑定
     */
    @Override
    public void setSafeBoxBindStatus(int bindSafeBox) {
        // Stored before any hiding so later renderDocForceStatus and showDocPhoto calls see it;
        // passing 0 does not re-show RFID controls that were already hidden.
        this.bindSafeBox = bindSafeBox;

        if (bindSafeBox == 1) {//已绑定，不需要显示RFID有关的控件
            hideRfidCtrl();
        }
    }

    @Override
    public void renderDocPhoto(GetVehicleDetailResponse.Body body) {
        if (body == null) {
            return;
        }

        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> docPhotoMap = body.getPicMap();
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> docScanMap = body.getScanMap();

        LogUtils.d(TAG, "renderDocPhoto: picMap=" + docPhotoMap);

        final View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }
        // Scan entry 13 is checked first. If its status is 2, the photo title and group are
        // revealed even when no photo follows; a missing entry counts as 0.
        int certificateRecogCode = Objects.nonNull(docScanMap.get(13)) ? docScanMap.get(13).getScanStatus() : 0;
        if (certificateRecogCode == 2) {
            container.findViewById(R.id.tv_ad_audit_certificate_photo).setVisibility(View.VISIBLE);
            container.findViewById(R.id.cl_ad_audit_certificate_photo).setVisibility(View.VISIBLE);
        }
        // With no photos, auditType 2 hides the section again, overriding the reveal above; other
        // audit types keep whatever visibility they already had.
        if (docPhotoMap == null || docPhotoMap.size() == 0) {
            if ((int)CacheUtils.getInstance().get("auditType") == 2) {
                container.findViewById(R.id.tv_ad_audit_certificate_photo).setVisibility(View.GONE);
                container.findViewById(R.id.cl_ad_audit_certificate_photo).setVisibility(View.GONE);
            }
            return;
        }

        // fromIterable without a scheduler emits on the calling thread during subscribe, so every
        // slot is filled before this method returns.
        addDisposable(Observable.fromIterable(docPhotoMap.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    // The map key is the photo type; the slot titles set in showDocPhoto pair 13
                    // with the certificate VIN and 14 with the certificate RFID.
                    int photoType = item.getKey();

                    View clPhotoGroup = container.findViewById(R.id.cl_ad_audit_certificate_photo);

                    switch (photoType) {

                        case 13: {
                            clPhotoGroup.setVisibility(View.VISIBLE);
                            container.findViewById(R.id.tv_ad_audit_certificate_photo).setVisibility(View.VISIBLE);
                            View container1 = clPhotoGroup.findViewById(R.id.layout_ad_audit_certificate_photo_1);
                            fillPhotoInfo(container1, item.getValue());
                            break;
                        }
                        case 14:{
                            clPhotoGroup.setVisibility(View.VISIBLE);
                            container.findViewById(R.id.tv_ad_audit_certificate_photo).setVisibility(View.VISIBLE);
                            View container2 = clPhotoGroup.findViewById(R.id.layout_ad_audit_certificate_photo_2);
                            fillPhotoInfo(container2, item.getValue());
                            break;
                        }
                    }

                }));

    }

    /**
     * Loads one saved photo into a slot and wires its tap and delete. It returns early if the
     * container, the photo info or the context is null, so a detached fragment binds nothing.
     */
    private void fillPhotoInfo(View container, VehicleListResponse.vehicleDetail.PicInfo picInfo) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);
        if (null == container) {
            return;
        }

        if (null == picInfo) {
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }
        // The location label starts hidden; handlePhotoClick gets it along with the image and
        // picture type.
        TextView tvDocPhotoPart = container.findViewById(R.id.tv_audit_loc);
        tvDocPhotoPart.setVisibility(View.GONE);

        ImageView ivDeletePhoto = container.findViewById(R.id.iv_audit_photo_delete);
        ivDeletePhoto.setVisibility(View.GONE);


        ImageView ivDocPhoto = container.findViewById(R.id.iv_audit_photo);

        // The presenter downloads the image straight into ivDocPhoto, using the picture's id, type
        // and fence.
        auditDocPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), picInfo.getPicFence(),ivDocPhoto);

        addDisposable(RxViewEx.clicks(ivDocPhoto)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(ivDocPhoto, picInfo.getPicType(), tvDocPhotoPart);

                    // The delete icon appears half a second after a tap, once handlePhotoClick has
                    // run.
                    ivDeletePhoto.postDelayed(() -> ivDeletePhoto.setVisibility(View.VISIBLE), 500);
                }));

        // The picture type is kept on the delete icon's tag and read back on click; the int cast
        // there needs it to be a non-null Integer.
        ivDeletePhoto.setTag(picInfo.getPicType());
        // Delete resets the slot to the camera drawable, hides the delete icon and label, and then
        // asks the presenter to delete that picture type.
        addDisposable(RxViewEx.clicks(ivDeletePhoto)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    Drawable drawable = context.getDrawable(R.drawable.camera);
                    ivDocPhoto.setImageDrawable(drawable);
                    ivDocPhoto.setTag(null);
                    ivDeletePhoto.setVisibility(View.GONE);
                    tvDocPhotoPart.setVisibility(View.GONE);

                    if (null != auditDocPresenter) {
                        int picType = (int) ivDeletePhoto.getTag();
                       auditDocPresenter.deletePhoto(picType);
                    }
                }));
    }



    /**
     * Only swaps the status icon, using the correct drawable for true and the error drawable for
     * false; it leaves the check boxes and the presenter status alone.
     */
    @Override
    public void setDocStatus(boolean isChecked) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }
        ImageView imageView = container.findViewById(R.id.iv_ad_audit_doc_status);
        Drawable drawable;
        if (isChecked) {
            drawable = context.getDrawable(R.drawable.report_status_correct);
        } else {
            drawable = context.getDrawable(R.drawable.report_status_error);
        }
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void renderVinContent(String scanContent, String scanPicId, int pic_type, String fence) {
        LogUtils.d(TAG, "renderVinContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "]");
        if (null != this.vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View vinZone = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int tvColor;
            // TextUtils.equals accepts null, so a null scanContent falls into the normal branch
            // and empties the field.
            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                tvColor = context.getColor(R.color.product_red);
                showDocPhoto();
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                tvColor = context.getColor(R.color.font_black);
            }
            vinZone.setBackground(drawable);
            this.vinInput.setText(scanContent);
            this.vinInput.setTextColor(tvColor);
        }
        // The image is made visible before the download, whatever scanPicId holds.
        if (null != this.vinImage) {
            vinImage.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(scanPicId, pic_type, fence,vinImage);
        }

    }

    @Override
    public void renderRfidContent(String scanContent, String scanPicId, int pic_type, String fence) {
        LogUtils.d(TAG, "renderRfidContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "]");
        if (null != this.rfidInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View vinZone = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable drawable;
            int tvColor;
            if (TextUtils.equals(getString(R.string.vin_error), scanContent) || TextUtils.equals("未绑定RFID", scanContent)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                tvColor = context.getColor(R.color.product_red);
                showDocPhoto();
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                tvColor = context.getColor(R.color.font_black);
            }
            vinZone.setBackground(drawable);
            this.rfidInput.setText(scanContent);
            this.rfidInput.setTextColor(tvColor);
        }
        if (null != this.rfidPhoto) {
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(scanPicId, pic_type, fence, rfidPhoto);
        }
    }

    @Override
    public void renderRemark(String remarkValue) {
        final View container = getView();
        TextView tvRemark = container.findViewById(R.id.tv_acb_remarks_value);
        tvRemark.setText(TextUtils.isEmpty(remarkValue) ? getString(R.string.audit_car_inventory_basic_remark_default) : remarkValue);
    }

    /**
     * Caches the VIN row views and hides the certificate photo section until showDocPhoto runs.
     */
    private void initCertificateVin(View container) {
        if (null == container) {
            return;
        }
        certificateTitle = container.findViewById(R.id.tv_ad_audit_certificate_vin);
        vinInput = container.findViewById(R.id.et_ad_audit_vin_input);
        vinImage = container.findViewById(R.id.iv_ad_audit_vin);
        ImageView vinScan = container.findViewById(R.id.iv_ad_audit_vin_scan);
        addDisposable(RxViewEx.clicks(vinScan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // RxPermissions emits a single true only when every listed permission is
                    // granted; otherwise a camera toast is shown and no scanner starts.
                    this.addDisposable(new RxPermissions(this)
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .subscribe(value -> {
                                if (Boolean.TRUE.equals(value)) {
                                    Intent intentScanVin = new Intent(getContext(), VinScanActivity.class);
                                    // The title and scan-type extras tell VinScanActivity that
                                    // this is the certificate VIN flow.
                                    intentScanVin.putExtra("extraTitle", getString(R.string.vin_doc_title));
                                    intentScanVin.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_DOC_VIN);
                                    // The result comes back through onActivityResult with
                                    // REQUEST_CODE_SCAN_VIN; the scanned values themselves are
                                    // read from the cache, not from the Intent.
                                    startActivityForResult(intentScanVin, REQUEST_CODE_SCAN_VIN);
                                } else {
                                    super.showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));
        // The section starts hidden here; showDocPhoto, renderDocPhoto and the failure paths
        // reveal it.
        vinPhotoTv = container.findViewById(R.id.tv_ad_audit_certificate_photo);
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = container.findViewById(R.id.cl_ad_audit_certificate_photo);
        vinPhotoGroup.setVisibility(View.GONE);
    }

    /**
     * Local-scan counterpart of renderVinContent: it always opens the photo section, colors the
     * row the same way, then shows the captured picture from the file path.
     */
    private void setCertificateVinContent(String vin, String vinPicPath){
        LogUtils.d(TAG, "setCertificateVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "]");
        showDocPhoto();

        if (null != vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View vinZone = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int tvColor;
            if (TextUtils.equals(getString(R.string.vin_error), vin)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                tvColor = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                tvColor = context.getColor(R.color.font_black);
            }
            vinZone.setBackground(drawable);
            vinInput.setText(vin);
            vinInput.setTextColor(tvColor);
        }
        // If the path is empty, vinImage is hidden, so a failed scan with no picture shows no
        // thumbnail.
        if (null == vinImage) {
            return;
        }
        if (TextUtils.isEmpty(vinPicPath)) {
            vinImage.setVisibility(View.GONE);
            return;
        }

        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        if (null == windowManager) {
            return;
        }
        // The file is first decoded down to about the screen size, then scaled again to the
        // ImageView size inside post, after layout has given the view a real width and height.
        Point screenResolution = new Point();
        windowManager.getDefaultDisplay().getSize(screenResolution);
        final Bitmap bitmap = StreamUtil.getSmallBitmap(vinPicPath, screenResolution.x, screenResolution.y);
        vinImage.setVisibility(View.VISIBLE);
        // Before layout the view's width and height can still be 0; post defers the scaling until
        // then.
        vinImage.post(() -> {
            vinImage.setImageBitmap(BitmapUtils.zoomImg(bitmap, vinImage.getWidth(), vinImage.getHeight()));
        });
    }

    /**
     * Opens the photo section and scrolls toward the certificate title so the user sees the slots
     * to photograph.
     */
    private void takePhoto4Doc(){
        LogUtils.d(TAG, "takePhoto4Doc: ");
        showDocPhoto();
        if (null != certificateTitle) {
            int top = certificateTitle.getTop();
            scContainer.smoothScrollTo(0, top);
        }
    }

    /**
     * Hides the certificate photo title and group; a view that is still null is skipped.
     */
    private void hideDocPhoto(int tempType) {
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.GONE);
        }
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the photo title and group, and labels slot 1 with the certificate VIN text bound to
     * photo type 13 and slot 2 with the certificate RFID text bound to type 14, through the
     * base-class setPhotoText and setPhotoClick.
     */
    private void showDocPhoto() {
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.VISIBLE);
        }
        // Several scan paths call this, so the labels and click bindings can be applied more than
        // once; the INVISIBLE state that renderDocForceStatus gives slot 2 is not changed here.
        if (bindSafeBox == 1) {
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.VISIBLE);
                String certificateVin = getString(R.string.audit_doc_certificate_vin);
                setPhotoText(R.id.layout_ad_audit_certificate_photo_1, certificateVin);
                setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);

                String certificateRfid = getString(R.string.audit_doc_certificate_rfid);
                setPhotoText(R.id.layout_ad_audit_certificate_photo_2, certificateRfid);
                setPhotoClick(R.id.layout_ad_audit_certificate_photo_2, 14);
            }
        } else {
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.VISIBLE);
                String certificateVin = getString(R.string.audit_doc_certificate_vin);
                setPhotoText(R.id.layout_ad_audit_certificate_photo_1, certificateVin);
                setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);

                String certificateRfid = getString(R.string.audit_doc_certificate_rfid);
                setPhotoText(R.id.layout_ad_audit_certificate_photo_2, certificateRfid);
                setPhotoClick(R.id.layout_ad_audit_certificate_photo_2, 14);
            }
        }
    }

    /**
     * Caches the RFID row views and wires the RFID scan icon, following the same permission gate
     * as the VIN scan.
     */
    private void initCertificateRfid(View container) {
        if (null == container) {
            return;
        }
        rfidInput = container.findViewById(R.id.et_ad_audit_rfid_input);
        ImageView rfidScan = container.findViewById(R.id.iv_ad_audit_rfid_scan);
        addDisposable(RxViewEx.clicks(rfidScan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // The same permission gate as the VIN scan: the QR scanner opens only if all
                    // five permissions are granted.
                    this.addDisposable(new RxPermissions(this)
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(value -> {
                                if (Boolean.TRUE.equals(value)) {
                                    Intent intentScanRfid = new Intent(getContext(), QRCodeScanActivity.class);
                                    // The QrScan extra carries REQUEST_CODE_SCAN_VIN's value,
                                    // while the request code itself is REQUEST_CODE_SCAN_RFID.
                                    intentScanRfid.putExtra("QrScan", REQUEST_CODE_SCAN_VIN);
                                    startActivityForResult(intentScanRfid, REQUEST_CODE_SCAN_RFID);
                                } else {
                                    super.showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));
        // The RFID photo group starts hidden; setCertificateRfidContent and renderRfidContent
        // reveal it.
        this.rfidPhotoGroup = container.findViewById(R.id.cl_ad_audit_rfid_photo);
        this.rfidPhotoGroup.setVisibility(View.GONE);
        // The RFID section has one slot; its delete icon and caption stay hidden, so the photo can
        // only be viewed.
        View viewRfid = this.rfidPhotoGroup.findViewById(R.id.layout_ad_audit_rfid_photo_1);
        this.rfidPhoto = viewRfid.findViewById(R.id.iv_audit_photo);
        ImageView rfidPhotoDelete = viewRfid.findViewById(R.id.iv_audit_photo_delete);
        rfidPhotoDelete.setVisibility(View.GONE);
        TextView tvRfidText = viewRfid.findViewById(R.id.tv_audit_photo);
        tvRfidText.setVisibility(View.GONE);
    }

    /**
     * RFID counterpart of setCertificateVinContent. Unlike the VIN version, it does not open the
     * certificate photo section itself; the failure caller does that.
     */
    private void setCertificateRfidContent(String rfid, String rfidPicPath){
        if (null != this.rfidInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View vinZone = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable drawable;
            int tvColor;
            if (TextUtils.equals(getString(R.string.vin_error), rfid) || TextUtils.equals("未绑定RFID", rfid)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                tvColor = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                tvColor = context.getColor(R.color.font_black);
            }
            vinZone.setBackground(drawable);
            this.rfidInput.setText(rfid);
            this.rfidInput.setTextColor(tvColor);
        }
        // Before initCertificateRfid runs there is no photo view, so only the text is updated.
        if (null == rfidPhoto) {
            return;
        }
        // An empty path hides the whole RFID photo group, not just the image.
        if (TextUtils.isEmpty(rfidPicPath)) {
            rfidPhotoGroup.setVisibility(View.GONE);
            return;
        }

        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        if (null == windowManager) {
            return;
        }
        Point screenResolution = new Point();
        windowManager.getDefaultDisplay().getSize(screenResolution);
        final Bitmap bitmap = StreamUtil.getSmallBitmap(rfidPicPath, screenResolution.x, screenResolution.y);
        // Same two-step scaling as the VIN picture: a screen-sized decode, then a resize to the
        // view inside post.
        rfidPhotoGroup.setVisibility(View.VISIBLE);
        rfidPhoto.post(() -> {
            rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(bitmap, rfidPhoto.getWidth(), rfidPhoto.getHeight()));
        });
    }

    /**
     * Routes by request code; both handlers read their values from CacheUtils, and the Intent only
     * goes on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_SCAN_VIN == requestCode) {
          onActivityResult4ScanVin(resultCode);
        }else if(REQUEST_CODE_SCAN_RFID == requestCode) {
            onActivityResult4ScanRfid(resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cached values are read and logged even when the scan was cancelled, but nothing changes
     * unless the result is RESULT_OK.
     */
    private void onActivityResult4ScanRfid(int resultCode) {
        String rfid = (String) CacheUtils.getInstance().get("rfid");
        String rfidPicPath = (String) CacheUtils.getInstance().get("RfidPicPath");
        LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPicPath);

        // The presenter's setDocRfid reports whether the scan matches. Without a presenter,
        // vinMatch stays false and the failure path runs.
        if (Activity.RESULT_OK == resultCode) {
            boolean vinMatch = false;
            if (null != auditDocPresenter) {
                vinMatch = auditDocPresenter.setDocRfid(rfid);
            }

            // On a match, status 1 is cached and the scanned value is shown. Otherwise status 2 is
            // cached, the vin_error text replaces the RFID, the photo section opens and the icon
            // turns to error.
            if (vinMatch) {
                CacheUtils.getInstance().put("docRfidScanStatus", 1);
                setCertificateRfidContent(rfid, rfidPicPath);
            } else {
                //默认失败逻辑
                String value = getString(R.string.vin_error);
                CacheUtils.getInstance().put("docRfidScanStatus", 2);
                setCertificateRfidContent(value, rfidPicPath);
                showDocPhoto();
                setDocStatus(false);
            }

        }
    }

    @SuppressLint("CheckResult")
    private void onActivityResult4ScanVin(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            getGps(0, null, type);
            // vinRecogCode is unboxed from the cache, so the scanner must have stored it as an
            // Integer. Code 0 goes to the match check; any other code goes straight to the failure
            // path.
            int recogCode = (int) CacheUtils.getInstance().get("vinRecogCode");
            // vin starts as the error text and is replaced only by a successful match. Example:
            // code 0 with a VIN the presenter rejects still ends up showing the error text in red.
            String vin = getString(R.string.vin_error);
            if (recogCode == 0){
                //vin服务器识别成功时的逻辑
                vin = handleRecogCodeWhenSuccess();
            } else {
                //拍证件照
                takePhoto4Doc();
                //识别失败的逻辑
                CacheUtils.getInstance().put("docVinScanStatus", 2);
                setDocStatus(false);
            }
            // The picture path is shown in every RESULT_OK case, including failures, so the user
            // still sees what was captured.
            String vinPicPath = (String) CacheUtils.getInstance().get("vinPicPath");
            setCertificateVinContent(vin,vinPicPath);
        }
    }

    /**
     * Gives the cached VIN to the presenter and returns the string the row should show: the VIN
     * itself on a match, or the vin_error text otherwise.
     */
    private String handleRecogCodeWhenSuccess() {
        String vin = (String) CacheUtils.getInstance().get("vin");
        boolean vinMatch = false;
        if (null != auditDocPresenter) {
            vinMatch = auditDocPresenter.setDocVin(vin);
        }
        // A match caches status 1. A mismatch, or a missing presenter, caches status 2, scrolls to
        // the photo slots and sets the error icon.
        if (vinMatch) {
            CacheUtils.getInstance().put("docVinScanStatus", 1);
        } else {
           //默认显示failure
            vin = getString(R.string.vin_error);
            takePhoto4Doc();
            CacheUtils.getInstance().put("docVinScanStatus", 2);
            setDocStatus(false);
        }
        return vin;
    }


}
