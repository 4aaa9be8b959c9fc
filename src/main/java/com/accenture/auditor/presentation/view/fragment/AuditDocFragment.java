/*
 * Runs the certificate step of a vehicle audit. The user scans the certificate VIN and the RFID,
 * the presenter reports whether each scan matches, and photo slots open as a fallback when a scan
 * fails or a manager forces photos. The fragment owns the views and the UI flags, while
 * AuditDocPresenter holds the data and calls back through the AuditDocView methods. The scan icons
 * request permissions and launch a scan activity. onActivityResult then reads the scan results
 * from CacheUtils, stores a scan status there, renders the text and thumbnail, and uploads the
 * photo. DocVinScanErr, DocRfidScanErr, bindSafeBox and the inherited isForced flag together
 * decide whether the shared photo group stays visible.
 */
package com.accenture.auditor.presentation.view.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditDocPresenter;
import com.accenture.auditor.presentation.view.AuditDocView;
import com.accenture.auditor.presentation.view.activity.QRCodeScanActivity;
import com.accenture.auditor.presentation.view.activity.VinScanActivity;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Implements AuditDocView so the presenter can push data into it. The fields provider, scContainer
 * and isForced, and the helpers addDisposable, getGps, setPhotoText and setPhotoClick, are
 * inherited from BaseFragment.
 */
public class AuditDocFragment extends BaseFragment implements AuditDocView {
    private AuditDocPresenter auditDocPresenter;
    /**
     * Request code for the VIN scan activity, which onActivityResult routes on. The same value is
     * also sent as the QrScan extra when the RFID scanner is launched.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 300;
    /**
     * Request code for the QR-based RFID scan. It is private because nothing outside this class
     * routes on it.
     */
    private static final int REQUEST_CODE_SCAN_RFID = 400;
    /**
     * Set only by newInstance and 0 otherwise. It is passed to getGps after a successful VIN scan
     * result.
     */
    private int type = 0;
    private static final String TAG = "AuditDocFragment";
    private EditText vinInput;
    private ImageView vinImage;
    private View vinPhotoGroup;
    private EditText rfidInput;
    private ImageView rfidPhoto;
    private View rfidPhotoGroup;

    private TextView vinPhotoTv;

    private TextView certificateTitle;

    static {
        // Runs once when the class loads, so the debug setting for TAG is in place before any
        // instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Factory that stores the type on the new instance and links the fragment and a new presenter
     * to each other before returning it.
     */
    public static AuditDocFragment newInstance(int type) {
        AuditDocFragment fragment = new AuditDocFragment();
        fragment.type = type;

        // The presenter is given the fragment's lifecycle provider, and the back-references are
        // wired here. The type is kept only in a field, so after the system recreates the
        // fragment, the type set here is lost and the presenter is created again in onCreate.
        AuditDocPresenter auditDocPresenter = new AuditDocPresenter(fragment.provider);
        auditDocPresenter.setAuditDocView(fragment);
        fragment.setAuditDocPresenter(auditDocPresenter);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_audit_doc, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is null when the system rebuilt the fragment through its no-arg
        // constructor instead of newInstance. It is created before super.onCreate so it already
        // exists when the base class's onCreate runs.
        if (null == auditDocPresenter) {
            AuditDocPresenter presenter = new AuditDocPresenter(provider);
            presenter.setAuditDocView(this);
            setAuditDocPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view lookup and Rx binding happens here, after the view exists. The render methods
        // that rely on the cached view fields (vinInput, rfidInput and so on) therefore do nothing
        // to those views before this point.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // getView is expected to be non-null inside onViewCreated; the guard only logs and stops
        // if it is not.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        ScrollView scrollView = container.findViewById(R.id.sv_ad_container);
        // Stored in the base class so that takePhoto4Doc can scroll this view to the certificate
        // section.
        setScContainer(scrollView);

        // initCertificateVin caches vinPhotoTv and vinPhotoGroup. The photo show, hide and clear
        // methods use them for both the VIN and the RFID cases.
        initCertificateVin(container);
        initCertificateRfid(container);
        initRemark();
    }

    public AuditDocPresenter getAuditDocPresenter() {
        return auditDocPresenter;
    }

    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter) {
        this.auditDocPresenter = auditDocPresenter;
        // Also registers the presenter with the base class, so the inherited audit behaviour works
        // against the same instance.
        setAuditBasePresenter(auditDocPresenter);
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderVin(String vin) {
        // Fills the vehicle VIN label, which is a separate view from the scan input vinInput.
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }

        TextView textView = container.findViewById(R.id.tv_adb_vin_value);
        textView.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        // Writes the dealer name and the dealer code into their two labels. Either may be null and
        // is passed to setText as is.
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }

        TextView textViewName = container.findViewById(R.id.tv_adb_dealer_value);
        textViewName.setText(dealerName);

        TextView textViewCode = container.findViewById(R.id.tv_adb_dealer_code_value);
        textViewCode.setText(dealerCode);
    }

    /*
    管理员 强制拍照
     */
    @Override
    public void renderDocForceStatus(boolean isforced) {
        // When forced, shows the status icon and opens the photo slots through takePhoto4Doc(-1);
        // the -1 sets neither scan-error flag. isForced is assigned last. Once it is true,
        // hideDocPhoto becomes a no-op and the slots stay open after later successful scans.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDocForceStatus: null == container");
            return;
        }
        ImageView iv = container.findViewById(R.id.iv_doc_force_status);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so nothing shifts when
        // it toggles.
        iv.setVisibility(isforced ? View.VISIBLE : View.INVISIBLE);

        if (isforced)
            takePhoto4Doc(-1);

        isForced = isforced;
    }

    /**
     * Removes both the RFID caption and the RFID input row. No code here shows them again.
     */
    private void hideRfidCtrl() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "hideRfidCtrl: null == container");
            return;
        }

        View viewAuditRfidText = container.findViewById(R.id.tv_ad_audit_certificate_rfid);
        viewAuditRfidText.setVisibility(View.GONE);
        View viewAuditRfidInput = container.findViewById(R.id.ll_ad_audit_rfid_parent);
        viewAuditRfidInput.setVisibility(View.GONE);
    }


    /**
     * A value of 1 hides the RFID controls and makes showDocPhoto offer only the VIN photo slot;
     * any other value uses both slots.
     */
    int bindSafeBox=0;
    /*
    rfid扫描 是否绑定保险柜
     */
    @Override
    public void setSafeBoxBindStatus(int isbind) {
        bindSafeBox=isbind;

        // Only the value 1 changes the UI. Other values update the field but leave the RFID
        // controls as they are.
        if (bindSafeBox==1)
            hideRfidCtrl();
    }

    /*
    设置拍照信息
     */
    @Override
    public void renderDocPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> pic) {
        // The map is keyed by picture type: 13 fills photo slot 1, 14 fills slot 2, and any other
        // key is ignored. A null map returns early, and an empty map makes no change. The
        // iteration stops at ON_DESTROY.
        LogUtils.d(TAG, "renderDocPhoto: picMap=" + pic);
        if (null == pic) {
            return;
        }
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }

        addDisposable(Observable
                .fromIterable(pic.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    int picType = item.getKey();

                    // Looked up for each entry; the photo group becomes visible only when a key of
                    // 13 or 14 is present.
                    View viewCc = container.findViewById(R.id.cl_ad_audit_certificate_photo);

                    switch (picType) {
                        case 13: {
                            viewCc.setVisibility(View.VISIBLE);

                            View photo1View = viewCc.findViewById(R.id.layout_ad_audit_certificate_photo_1);
                            fillPhotoInfo(photo1View, item.getValue());
                        }
                        break;
                        case 14: {
                            viewCc.setVisibility(View.VISIBLE);

                            View photo2View = viewCc.findViewById(R.id.layout_ad_audit_certificate_photo_2);
                            fillPhotoInfo(photo2View, item.getValue());
                        }
                        break;
                        default:
                            break;
                    }
                })
        );
    }


    /**
     * Shows a picture that already exists on the server in a slot. It hides the location text,
     * shows the delete icon, downloads the image into the slot, and wires taps on the photo to
     * retake it and taps on the delete icon to reset the slot.
     */
    private void fillPhotoInfo(View view, VehicleListResponse.vehicleDetail.PicInfo picInfo) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);
        if (null == view) {
            return;
        }

        if (null == picInfo) {
            return;
        }

        Context context = getContext();
        if (null == context) {
            return;
        }

        TextView tvLoc = view.findViewById(R.id.tv_audit_loc);
        tvLoc.setVisibility(View.GONE);

        ImageView ivDelete = view.findViewById(R.id.iv_audit_photo_delete);

        // 显示删除
        ivDelete.setVisibility(View.VISIBLE);

        ImageView ivPhoto = view.findViewById(R.id.iv_audit_photo);
        // The presenter downloads the picture by id and type straight into ivPhoto.
        auditDocPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), ivPhoto, getContext());

        // 拍照
        addDisposable(
                RxViewEx.clicks(ivPhoto)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            LogUtils.d(TAG, "fillPhotoInfo: photo click");
                            handlePhotoClick(ivPhoto, picInfo.getPicType(), tvLoc);

                            // The delete icon is made visible again 500 ms after the photo tap,
                            // whatever the click handler did to it.
                            ivDelete.postDelayed(() -> ivDelete.setVisibility(View.VISIBLE), 500);
                        }));

        // 删除
        ivDelete.setTag(picInfo.getPicType());
        // A delete tap puts back the camera placeholder, clears the photo tag, and hides the
        // delete icon and location text. Then, if a presenter exists, it asks the presenter to
        // delete that picture type.
        addDisposable(
                RxViewEx.clicks(ivDelete)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            LogUtils.d(TAG, "fillPhotoInfo: delete click");
                            ivPhoto.setImageDrawable(context.getDrawable(R.drawable.camera));
                            ivPhoto.setTag(null);

                            ivDelete.setVisibility(View.GONE);

                            tvLoc.setVisibility(View.GONE);

                            if (null != auditDocPresenter) {
                                int picType = (int) ivDelete.getTag();
                                auditDocPresenter.deletePhoto(picType);
                            }
                        }));

        TextView tvTitle = view.findViewById(R.id.tv_audit_photo);
        int picType = picInfo.getPicType();
        // Only types 13 and 14 set a title; any other type keeps whatever title the layout had.
        if (13 == picType) {
            tvTitle.setText(getString(R.string.audit_doc_certificate_vin));
        } else if (14 == picType) {
            tvTitle.setText(getString(R.string.audit_doc_certificate_rfid));
        }
    }

    /*
    筛选 车证不符合  绿勾 或 红叉
     */
    @Override
    public void setDocStatus(boolean is_ok) {
        // Switches the certificate status icon between the correct and error drawables. It returns
        // early if the view or context is missing.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setDocStatus: null == container");
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }

        ImageView imageView = container.findViewById(R.id.iv_ad_audit_doc_status);
        imageView.setImageDrawable(is_ok ? context.getDrawable(R.drawable.report_status_correct) : context.getDrawable(R.drawable.report_status_error));

    }


    /*
    vin界面文字
     */
    @Override
    public void renderVinContent(String vincontent, String vinpicid, int picType) {
        // Renders a VIN scan result supplied by the presenter. Text equal to R.string.vin_error is
        // drawn red and opens the photo slots with flag 0. Any other text uses the normal style
        // and calls hideDocPhoto(0). For example, the error text with bindSafeBox not 1 sets
        // DocVinScanErr to true.
        LogUtils.d(TAG, "renderVinContent() called with: scanContent = [" + vincontent + "], scanPicId = [" + vinpicid + "]");

        if (null != vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable background = null;
            int color = 0;
            // 车证上VIN错误
            if (TextUtils.equals(getString(R.string.vin_error), vincontent)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                showDocPhoto(0);
            } else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
                hideDocPhoto(0);
            }
            vinContainer.setBackground(background);

            vinInput.setText(vincontent);
            vinInput.setTextColor(color);

        }

        // The picture download runs even when vinInput is null; it depends only on vinImage
        // existing.
        if (null != vinImage) {
            vinImage.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(vinpicid, picType, vinImage, getContext());
        }
    }



    /*
        rfid界面文字
         */
    @Override
    public void renderRfidContent(String rfid, String rfidpicid, int picType) {
        // Same as renderVinContent for the RFID row. Two texts count as failures,
        // R.string.vin_error and the fixed literal in the second branch; both use the red style
        // and showDocPhoto(1).
        LogUtils.d(TAG, "renderRfidContent() called with: scanContent = [" + rfid + "], scanPicId = [" + rfidpicid + "]");

        if (null != rfidInput) {
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View rfidContainer = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable background = null;
            int color = 0;
            // 车证上VIN错误
            if (TextUtils.equals(getString(R.string.vin_error), rfid)) {

                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                showDocPhoto(1);
            }
            else if (TextUtils.equals("未绑定RFID", rfid)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                showDocPhoto(1);
            }else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
                hideDocPhoto(1);
            }
            rfidContainer.setBackground(background);

            rfidInput.setText(rfid);
            rfidInput.setTextColor(color);

        }

        // Checks rfidPhoto but shows rfidPhotoGroup. initCertificateRfid sets both together, so
        // they are null or non-null as a pair.
        if (null != rfidPhoto) {
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditDocPresenter.downloadPic(rfidpicid, picType, rfidPhoto, getContext());
        }
    }


    /**
     * Certificate RFID supplied by the presenter. It stays empty until renderRfid is called, and
     * setCertificateRfidContent compares each scanned RFID against it.
     */
    String docRfid = "";

    @Override
    public void renderRfid(String rfid) {
        // A null argument is ignored and the previous value is kept.
        if (null != rfid)
            docRfid = rfid;
    }

    /**
     * 车证VIN
     *
     * @param view 父容器
     */
    private void initCertificateVin(View view) {
        // Binds the VIN row: the delete icon, a text watcher, the scan icon and the hidden photo
        // section.
        if (null == view) {
            return;
        }

        certificateTitle = view.findViewById(R.id.tv_ad_audit_certificate_vin);

        vinInput = view.findViewById(R.id.et_ad_audit_vin_input);

        vinImage = view.findViewById(R.id.iv_ad_audit_vin);

        ImageView ivDelete = view.findViewById(R.id.iv_ad_audit_vin_delete);
        // The delete icon passes false, so clearDocVinInfo always takes its full-reset path
        // whatever the current text is.
        addDisposable(
                RxViewEx.clicks(ivDelete)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> clearDocVinInfo(false))
        );

        //车证扫描的输入框删除
        addDisposable(
                RxTextView.textChanges(vinInput)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(it -> ivDelete.setVisibility(TextUtils.isEmpty(it.toString()) ? View.GONE : View.VISIBLE))
        );
        // 车证VIN扫描
        ImageView ivScan = view.findViewById(R.id.iv_ad_audit_vin_scan);

        // Each scan tap makes a new permission request. The inner subscription is added to the
        // disposables so it is cleaned up with the others.
        addDisposable(
                RxViewEx.clicks(ivScan)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            RxPermissions rxPermissions = new RxPermissions(this);
                            addDisposable(
                                    rxPermissions
                                            .request(
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                            .subscribe(granted -> {
                                                // RxPermissions emits a single boolean here, and it
                                                // is true only when every requested permission is
                                                // granted. If any permission is refused, only the
                                                // toast is shown.
                                                if (Boolean.TRUE.equals(granted)) {
                                                    Intent intent = new Intent(getContext(), VinScanActivity.class);
                                                    intent.putExtra("extraTitle", getString(R.string.vin_doc_title));
                                                    intent.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_DOC_VIN);
                                                    // The result comes back to onActivityResult under
                                                    // REQUEST_CODE_SCAN_VIN; the scanned data itself is
                                                    // read from CacheUtils there.
                                                    startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                                                } else {
                                                    showToastMessage(getString(R.string.toast_camera));
                                                }
                                            }));

                        })
        );

        // The photo caption and the photo group start hidden; showDocPhoto reveals them, and
        // hideDocPhoto or the clear methods hide them again.
        vinPhotoTv = view.findViewById(R.id.tv_ad_audit_certificate_photo);
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = view.findViewById(R.id.cl_ad_audit_certificate_photo);
        vinPhotoGroup.setVisibility(View.GONE);

    }

    /**
     * 设置车证信息
     *
     * @param vin        VIN
     * @param vinPicPath 照片存储路径
     */
    private void setCertificateVinContent(String vin, String vinPicPath) {
        // Renders a VIN scan done on this device. The text styling matches renderVinContent. The
        // local photo is then decoded into a thumbnail, and the scan content is handed to the
        // presenter and uploaded with code 1001.
        LogUtils.d(TAG, "setCertificateVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "]");

        if (null != vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable background = null;
            int color = 0;
            // 车证上VIN错误
            if (TextUtils.equals(getString(R.string.vin_error), vin)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                showDocPhoto(0);
            } else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
                hideDocPhoto(0);
            }
            vinContainer.setBackground(background);

            vinInput.setText(vin);
            vinInput.setTextColor(color);

        }

        if (null == vinImage) {
            return;
        }

        // An empty path hides the thumbnail and returns before setScanContent and uploadPic, so
        // nothing is reported for this scan.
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

        Point screenPoint = new Point();
        // The screen size is passed as the target bounds when the stored photo is decoded.
        windowManager.getDefaultDisplay().getSize(screenPoint);

        Bitmap bitmap = StreamUtil.getSmallBitmap(vinPicPath, screenPoint.x, screenPoint.y);
        vinImage.setVisibility(View.VISIBLE);
        // Deferred with post so that the scaling reads the view's width and height after the
        // visibility change has had a chance to lay it out.
        vinImage.post(() -> vinImage.setImageBitmap(BitmapUtils.zoomImg(bitmap, vinImage.getWidth(), vinImage.getHeight())));


        if (null != auditDocPresenter) {
            auditDocPresenter.setScanContent(vin);

            // Capture time is formatted as month/day/year with a 24-hour clock and sent with the
            // upload.
            String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
            auditDocPresenter.uploadPic(vinPicPath, 1001, time);
        }
    }

    /*
    扫码 失败 出相机按钮
     */
    private void takePhoto4Doc(int flag) {
        // Opens the photo slots for the given flag, then scrolls so the certificate title sits at
        // the top. The flag is passed straight to showDocPhoto.
        LogUtils.d(TAG, "takePhoto4Doc: ");
        showDocPhoto(flag);

        if (null != certificateTitle) {
            int top = certificateTitle.getTop();
            // getTop is relative to the title's parent, so this lines up with the title only when
            // the title is a direct child of the scrolled content.
            scContainer.smoothScrollTo(0, top);
        }
    }


    /**
     * Record which scan failed. The photo group is hidden only when both are false, so one scan's
     * success does not close slots that the other scan's failure opened.
     */
    private boolean DocVinScanErr = false;
    private boolean DocRfidScanErr = false;

    private void hideDocPhoto(int flag) {
        // While forced, neither flag is cleared and the slots stay visible.
        if (isForced)
            return;

        if (flag == 0)
            DocVinScanErr = false;
        else if (flag == 1)
            DocRfidScanErr = false;

        // 是否隐藏相机按钮
        if (!DocVinScanErr && !DocRfidScanErr) {
            // Example: the VIN scan succeeds with flag 0 while DocRfidScanErr is true; the
            // condition fails and the group stays visible.
            if (null != vinPhotoTv) {
                vinPhotoTv.setVisibility(View.GONE);
            }
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The caption is always shown. With bindSafeBox equal to 1, only slot 1 is set up, as type 13,
     * slot 2 is made INVISIBLE, and neither error flag changes. Otherwise the flag marks which
     * scan failed, and both slots are set up as types 13 and 14.
     */
    private void showDocPhoto(int flag) {

        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.VISIBLE);
        }

        if (bindSafeBox == 1) {
            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.VISIBLE);
                {
                    //车证
                    setPhotoText(R.id.layout_ad_audit_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
                    setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);
                    View view2 = vinPhotoGroup.findViewById(R.id.layout_ad_audit_certificate_photo_2);
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        }
        // 未绑定保险柜
        else {
            // The -1 passed for a forced photo skips both assignments, so forced photos do not
            // count as scan errors.
            if (flag >= 0)
                if (flag == 0)
                    DocVinScanErr = true;
                else if (flag == 1)
                    DocRfidScanErr = true;

            if (null != vinPhotoGroup) {
                vinPhotoGroup.setVisibility(View.VISIBLE);
                {
                    //车证
                    setPhotoText(R.id.layout_ad_audit_certificate_photo_1, getString(R.string.audit_doc_certificate_vin));
                    setPhotoClick(R.id.layout_ad_audit_certificate_photo_1, 13);
                    //rfid
                    setPhotoText(R.id.layout_ad_audit_certificate_photo_2, getString(R.string.audit_doc_certificate_rfid));
                    setPhotoClick(R.id.layout_ad_audit_certificate_photo_2, 14);

                }
            }

        }
    }


    //region rfid

    /**
     * 车辆rfid
     *
     * @param view 父容器
     */
    private void initCertificateRfid(View view) {
        // Binds the RFID row the same way as initCertificateVin, but it launches the QR scanner
        // and has a display-only thumbnail slot.
        if (null == view) {
            return;
        }

        rfidInput = view.findViewById(R.id.et_ad_audit_rfid_input);

        ImageView ivDelete = view.findViewById(R.id.iv_ad_audit_rfid_delete);
        // Unlike the VIN side, this passes true, so the light-reset branch of clearDocRfidInfo
        // applies when the text is not the error string.
        addDisposable(
                RxViewEx.clicks(ivDelete)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> clearDocRfidInfo(true))
        );

        addDisposable(
                RxTextView.textChanges(rfidInput)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(it -> ivDelete.setVisibility(TextUtils.isEmpty(it.toString()) ? View.GONE : View.VISIBLE))
        );
        ImageView ivScan = view.findViewById(R.id.iv_ad_audit_rfid_scan);

        addDisposable(
                RxViewEx.clicks(ivScan)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            RxPermissions rxPermissions = new RxPermissions(this);
                            addDisposable(
                                    rxPermissions
                                            .request(
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                            .subscribe(granted -> {
                                                // Granted only when all five permissions are
                                                // granted; otherwise a camera toast is shown.
                                                if (Boolean.TRUE.equals(granted)) {

                                                    Intent intent = new Intent(getContext(), QRCodeScanActivity.class);
                                                    intent.putExtra("QrScan", REQUEST_CODE_SCAN_VIN);
                                                    // Handled in onActivityResult4ScanRfid, which reads
                                                    // the RFID and the photo path from CacheUtils.
                                                    startActivityForResult(intent, REQUEST_CODE_SCAN_RFID);
                                                } else {
                                                    showToastMessage(getString(R.string.toast_camera));
                                                }
                                            }));

                        })
        );

        //照片隐藏 后显示
        rfidPhotoGroup = view.findViewById(R.id.cl_ad_audit_rfid_photo);
        // The RFID thumbnail group starts hidden and is shown when a scan photo or a downloaded
        // picture arrives.
        rfidPhotoGroup.setVisibility(View.GONE);

        // Reuses the shared photo-slot layout for the thumbnail, so its delete icon and title are
        // hidden below to make it display-only.
        View view1 = rfidPhotoGroup.findViewById(R.id.layout_ad_audit_rfid_photo_1);

        rfidPhoto = view1.findViewById(R.id.iv_audit_photo);

        ImageView ivDelete2 = view1.findViewById(R.id.iv_audit_photo_delete);
        ivDelete2.setVisibility(View.GONE);

        TextView tvTitle = view1.findViewById(R.id.tv_audit_photo);
        tvTitle.setVisibility(View.GONE);

    }


    /**
     * 设置车证RFID信息
     *
     * @param rfid        RFID
     * @param rfidPicPath 照片存储路径
     */
    private void setCertificateRfidContent(String rfid, String rfidPicPath) {

        // Chooses the displayed text by comparing the scan with docRfid. Example: docRfid "A1" and
        // scan "A1" give normal style and text "A1". Scan "B2" gives red style and the fixed
        // failure literal. An empty docRfid gives red style with R.string.vin_error_rfid. The
        // chosen text replaces rfid, so it is what setScanContent reports.
        if (null != rfidInput) {
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View rfidContainer = container.findViewById(R.id.ll_ad_audit_rfid);
            Drawable background = null;
            int color = 0;
            String text = getString(R.string.vin_error_rfid);

            // A caller passing R.string.vin_error_rfid as rfid lands here whenever docRfid is
            // non-empty and differs from that text.
            if (!docRfid.isEmpty() && !docRfid.equals(rfid)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                text = "扫描失败";
            } else if (docRfid.isEmpty()) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                text = getString(R.string.vin_error_rfid);
            } else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
                text = rfid;
            }
            rfidContainer.setBackground(background);

            rfidInput.setText(text);
            rfidInput.setTextColor(color);

            // 上报显示的内容
            rfid = text;
        }

        if (null == rfidPhoto) {
            return;
        }

        //照片 隐藏
        if (TextUtils.isEmpty(rfidPicPath)) {
            // With no photo path, the thumbnail group is hidden and the method returns before
            // setScanContent and the upload.
            rfidPhotoGroup.setVisibility(View.GONE);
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

        Point screenPoint = new Point();
        windowManager.getDefaultDisplay().getSize(screenPoint);

        Bitmap bitmap = StreamUtil.getSmallBitmap(rfidPicPath, screenPoint.x, screenPoint.y);
        rfidPhotoGroup.setVisibility(View.VISIBLE);

        // Posted so the scaling reads rfidPhoto's size after the group has been made visible.
        rfidPhoto.post(() -> rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(bitmap, rfidPhoto.getWidth(), rfidPhoto.getHeight())));


        // Uploads the RFID photo with code 1002; clearDocRfidInfo deletes the same code.
        if (null != auditDocPresenter) {
            auditDocPresenter.setScanContent(rfid);

            String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
            auditDocPresenter.uploadPic(rfidPicPath, 1002, time);
        }
    }

//endregion


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // On every activity result, whatever its request code, the pictures queued in the
        // presenter's willdeletePic are deleted through RellydeletePhoto. The list is then emptied
        // so they are not deleted twice.
        for (int i = 0; i < auditDocPresenter.willdeletePic.size(); i++)
            auditDocPresenter.RellydeletePhoto(auditDocPresenter.willdeletePic.get(i));

        auditDocPresenter.willdeletePic.clear();


        // Only the two scan codes are handled here; every result is still passed to super
        // afterwards.
        if (REQUEST_CODE_SCAN_VIN == requestCode) {
            onActivityResult4ScanVin(resultCode);
        } else if (REQUEST_CODE_SCAN_RFID == requestCode) {
            onActivityResult4ScanRfid(resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResult4ScanRfid(int resultCode) {
        // Both values are read from the cache before resultCode is checked. If the result is not
        // RESULT_OK, nothing else happens.
        String rfid = (String) CacheUtils.getInstance().get("rfid");
        String rfidPicPath = (String) CacheUtils.getInstance().get("RfidPicPath");
        LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPicPath);

        if (Activity.RESULT_OK == resultCode) {

            // 清理当前状态
            clearDocRfidInfo(false);

            // 数据联动更新
            boolean matched = null != auditDocPresenter && auditDocPresenter.setDocRfid(rfid);
            // matched is true only when a presenter exists and setDocRfid accepts the scan. Status
            // 1 or 2 is cached under docRfidScanStatus for later reads.
            if (matched) {

                CacheUtils.getInstance().put("docRfidScanStatus", 1);

                // 显示rfid
                setCertificateRfidContent(rfid, rfidPicPath);
                // Called after rendering so that DocRfidScanErr is cleared and the photo group is
                // hidden if the VIN side has no error either.
                hideDocPhoto(1);
            }
            // rfid扫描错误
            else {
                String vinRfid = getString(R.string.vin_error_rfid);

                CacheUtils.getInstance().put("docRfidScanStatus", 2);

                // 显示rfid
                setCertificateRfidContent(vinRfid, rfidPicPath);
                showDocPhoto(1);
            }
        }
    }

    /*
    车证VIN扫描结果处理
     */
    private void onActivityResult4ScanVin(int resultCode) {
        // Location is requested first, with the fragment's type. A recognition code of 0 means
        // success and goes through handleRecogCodeWhenSuccess. Any other code keeps vin as
        // R.string.vin_error, opens the photo slots and caches status 2.
        if (Activity.RESULT_OK == resultCode) {
            getGps(0, null, type);

            int code = (int) CacheUtils.getInstance().get("vinRecogCode");
            String vin = getString(R.string.vin_error);
            if (code == 0) {
                vin = handleRecogCodeWhenSuccess();
            } else {
                takePhoto4Doc(0);
                CacheUtils.getInstance().put("docVinScanStatus", 2);
                if (null != auditDocPresenter)
                    auditDocPresenter.setDocVin(vin);

            }


            String vinPicPath = (String) CacheUtils.getInstance().get("vinPicPath");

            // Runs for both outcomes, so the photo path is rendered and uploaded even when
            // recognition failed.
            setCertificateVinContent(vin, vinPicPath);
        }

    }

    /**
     * 识别成功，继续处理
     *
     * @return 显示的VIN
     */
    private String handleRecogCodeWhenSuccess() {
        // Reads the recognised VIN and asks the presenter to accept it. On a match it caches
        // status 1 and clears the VIN photo flag. On a mismatch it returns R.string.vin_error
        // instead, opens the slots and caches status 2.
        String vin = (String) CacheUtils.getInstance().get("vin");

        boolean matched = null != auditDocPresenter && auditDocPresenter.setDocVin(vin);
        if (matched) {


            CacheUtils.getInstance().put("docVinScanStatus", 1);
            hideDocPhoto(0);
        } else {

            // 清理VIN码
            vin = getString(R.string.vin_error);
            takePhoto4Doc(0);
            CacheUtils.getInstance().put("docVinScanStatus", 2);
        }
        return vin;
    }


    /**
     * Resets the VIN row to the normal background and black text. Setting empty text makes the
     * text watcher hide the VIN delete icon.
     */
    private void clearDocVinText() {
        View container = getView();
        Context context = getContext();

        View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);
        Drawable background = context.getDrawable(R.drawable.bg_rect_input);

        int color = context.getColor(R.color.font_black);
        vinContainer.setBackground(background);


        vinInput.setTextColor(color);
        vinInput.setText("");
    }

    /**
     * When judgeprevrst is true and the row does not show the error text, this is a light reset:
     * the text, the thumbnail and the presenter's VIN data and 1001 photo are cleared, and the
     * photo slots are left alone. Otherwise the slots are cleared too, and the photo group is
     * hidden unless forced or the RFID scan has failed.
     */
    private void clearDocVinInfo(boolean judgeprevrst) {
        View container = getView();
        Context context = getContext();


        View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);
        String errtext = getString(R.string.vin_error);

        if (judgeprevrst && !TextUtils.equals(errtext, vinInput.getText().toString())) {
            clearDocVinText();

            vinImage.setImageDrawable(null);
            vinImage.setVisibility(View.GONE);

            auditDocPresenter.deleteVinPhoto();
            auditDocPresenter.deletePhoto(1001);

            auditDocPresenter.clearDocVinInfo();

            return;
        }

        if (!isForced && !DocRfidScanErr) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
        }
        // 隐藏拍照

        clearPhoto(R.id.layout_ad_audit_certificate_photo_1);
        // Slot 2 belongs to the RFID fallback; it is kept while DocRfidScanErr is true.
        if (!DocRfidScanErr)
            clearPhoto(R.id.layout_ad_audit_certificate_photo_2);

        clearDocVinText();

        vinImage.setImageDrawable(null);
        vinImage.setVisibility(View.GONE);

        auditDocPresenter.deleteVinPhoto();
        auditDocPresenter.deletePhoto(1001);

        auditDocPresenter.clearDocVinInfo();
    }

    /**
     * The RFID counterpart of clearDocVinText; emptying the text likewise hides the RFID delete
     * icon through its watcher.
     */
    private void clearDocRfidText() {
        View container = getView();
        Context context = getContext();

        View rfidContainer = container.findViewById(R.id.ll_ad_audit_rfid);
        Drawable background = context.getDrawable(R.drawable.bg_rect_input);

        int color = context.getColor(R.color.font_black);
        rfidContainer.setBackground(background);


        rfidInput.setTextColor(color);
        rfidInput.setText("");
    }

    /**
     * Mirrors clearDocVinInfo for the RFID row and compares the text against R.string.vin_error.
     * On the full path, the 1002 photo is deleted only when judgeprevrst is true, so the call with
     * false from onActivityResult4ScanRfid keeps it.
     */
    private void clearDocRfidInfo(boolean judgeprevrst) {
        View container = getView();
        Context context = getContext();


        View rfidContainer = container.findViewById(R.id.ll_ad_audit_rfid);
        String errtext = getString(R.string.vin_error);

        if (judgeprevrst && !TextUtils.equals(errtext, rfidInput.getText().toString())) {
            clearDocRfidText();

            rfidPhotoGroup.setVisibility(View.GONE);
            rfidPhoto.setImageDrawable(null);

            auditDocPresenter.deleteRfidPhoto();
            auditDocPresenter.deletePhoto(1002);

            auditDocPresenter.clearDocRfidInfo();

            return;
        }

        // The shared group stays visible when forced or when the VIN scan has failed.
        if (!isForced && !DocVinScanErr) {
            vinPhotoTv.setVisibility(View.GONE);
            vinPhotoGroup.setVisibility(View.GONE);
        }

        // 隐藏拍照
        if (!DocVinScanErr)
            clearPhoto(R.id.layout_ad_audit_certificate_photo_1);
        clearPhoto(R.id.layout_ad_audit_certificate_photo_2);

        clearDocRfidText();
        rfidPhotoGroup.setVisibility(View.GONE);
        rfidPhoto.setImageDrawable(null);

        auditDocPresenter.deleteRfidPhoto();
        if (judgeprevrst)
            auditDocPresenter.deletePhoto(1002);

        auditDocPresenter.clearDocRfidInfo();


    }


    /**
     * Resets one photo slot to its empty state: delete icon hidden, location text emptied and
     * hidden, camera placeholder shown and tag cleared. It returns early if the view or the delete
     * or photo icon is missing.
     */
    private void clearPhoto(int id) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }

        View photoContainer = container.findViewById(id);

        ImageView ivDelete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == ivDelete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // 隐藏删除
        ivDelete.setVisibility(View.GONE);

        TextView tvLoc = photoContainer.findViewById(R.id.tv_audit_loc);
        tvLoc.setText("");
        // 隐藏提示
        tvLoc.setVisibility(View.GONE);

        ImageView ivPhoto = photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == ivPhoto) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }

        // context() returns getContext, which is non-null here because getView returned a view
        // above.
        ivPhoto.setImageDrawable(context().getDrawable(R.drawable.camera));
        ivPhoto.setTag(null);
    }


}
