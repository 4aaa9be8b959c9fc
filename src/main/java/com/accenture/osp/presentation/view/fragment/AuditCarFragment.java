/*
 * Shows and edits the base data of one vehicle audit: the VIN from a windshield scan, its picture,
 * location, dealer, model, mileage, key matching and a set of typed audit photos.
 * AuditCarPresenter drives the screen through the AuditCarView callbacks, and user input goes back
 * to the presenter through Rx click and change subscriptions bound to ON_DESTROY. A VIN scan goes
 * to VinScanActivity and returns through onActivityResult, which reads a recognition code, the VIN
 * and a picture path from CacheUtils and caches the scan status under "vehicleVinScanStatus".
 * Photo slots are identified by integer picture types that are shared by the setup methods,
 * renderCarPhoto and the presenter. Slots 2 and 3 take the two types named by the body passed to
 * renderGet, so that call must come before those slots are built.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.AuditCarPresenter;
import com.accenture.osp.presentation.presenter.AuditKeyPresenter;
import com.accenture.osp.presentation.view.AuditCarView;
import com.accenture.osp.presentation.view.activity.VinScanActivity;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 验车(车辆基本信息)
 */
public class AuditCarFragment extends BaseFragment implements AuditCarView {
    private static final String TAG = "AuditCarFragment";

    static {
        // Runs once when the class loads and passes true to LogUtils.setDebug for TAG, so the
        // setting holds for every instance.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set by newInstance, or by onCreate after a system restore; setAuditCarPresenter also hands
     * it to the base class, so both references are set together.
     */
    private AuditCarPresenter auditCarPresenter;

    /**
     * Stores the type that handleResult later passes to getGps, and wires a new presenter both
     * ways: the presenter gets this fragment as its view, and the fragment keeps the presenter.
     */
    public static AuditCarFragment newInstance(int type) {
        AuditCarFragment auditCarFragment = new AuditCarFragment();
        auditCarFragment.type = type;

        // create presenter
        AuditCarPresenter auditCarPresenter = new AuditCarPresenter(auditCarFragment.provider);
        auditCarPresenter.setAuditCarView(auditCarFragment);
        auditCarFragment.setAuditCarPresenter(auditCarPresenter);

        return auditCarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment restored by the system skips newInstance, so its presenter is built here,
        // before BaseFragment registers it as a lifecycle observer.
        if (null == auditCarPresenter) {
            AuditCarPresenter presenter = new AuditCarPresenter(provider);
            presenter.setAuditCarView(this);
            setAuditCarPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    public AuditCarPresenter getAuditCarPresenter() {
        return auditCarPresenter;
    }

    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter) {
        this.auditCarPresenter = auditCarPresenter;
        setAuditBasePresenter(auditCarPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audit_car_osp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG, "onViewCreated: ");
        // init runs after super.onViewCreated because it finds its views through getView(), which
        // returns the inflated layout only from this point on.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void renderFence(String fence) {
        LogUtils.d(TAG, "renderFence() called with: fence = [" + fence + "]");
        // With this check, a presenter callback that arrives while no view exists returns without
        // touching any widget.
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderFence: null == container");
            return;
        }
        // fence
        TextView tv = container.findViewById(R.id.tv_acb_storehouse_value);
        // This writes to the same value view as the location text in renderLocation, so whichever
        // call runs last wins; visibility is left as it is.
        tv.setText(fence);
    }

    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }
        // vin
        TextView tv = container.findViewById(R.id.tv_acb_vin_value);
        // Only this label changes; the editable VIN field in the scan area is set separately by
        // setWindshieldVinContent and renderWindshieldContent.
        tv.setText(vin);
    }

    @Override
    public void renderDealer(String dealer, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealer + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        // dealer
        TextView tv = container.findViewById(R.id.tv_acb_dealer_value);
        // Name and code go to two separate value views; setText shows a null as empty text.
        tv.setText(dealer);
        tv = container.findViewById(R.id.tv_acb_dealer_code_value);
        tv.setText(dealerCode);
    }

    @Override
    public void renderLocation(String location, String address, boolean isFromScan) {
        LogUtils.d(TAG, "renderLocation() called with: location = [" + location + "], address = [" + address + "], -isFromScan=" + isFromScan);
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderLocationType: null == container");
            return;
        }

        // storehouse
        TextView tvStorehouse = container.findViewById(R.id.tv_acb_storehouse);
        TextView tvStorehouseValue = container.findViewById(R.id.tv_acb_storehouse_value);
        // Label and value are shown or hidden together. An empty or null location hides both, and
        // the old text stays in the hidden view.
        if (!TextUtils.isEmpty(location)) {
            tvStorehouseValue.setText(location);
            tvStorehouseValue.setVisibility(View.VISIBLE);
            tvStorehouse.setVisibility(View.VISIBLE);
        } else {
            tvStorehouseValue.setVisibility(View.GONE);
            tvStorehouse.setVisibility(View.GONE);
        }

        // address
        TextView tvAddress = container.findViewById(R.id.tv_acb_address);
        TextView tvAddressValue = container.findViewById(R.id.tv_acb_address_value);
        // The address pair follows the same rule as the storehouse pair.
        if (!TextUtils.isEmpty(address)) {
            tvAddressValue.setText(address);
            tvAddressValue.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.VISIBLE);
        } else {
            tvAddressValue.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
        }

        // This runs only for a location fix that a scan triggered: the VIN cached under "vin" goes
        // to the presenter, and then the file in vinPicPath is uploaded as picture type 1000, the
        // same type that handleResult puts in picType.
        if (null != auditCarPresenter && isFromScan) {
            // scan
            String vin = (String) CacheUtils.getInstance().get("vin");
            auditCarPresenter.setScanContent(vin);

            // upload vin pic
            String formatTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
            auditCarPresenter.uploadPic(vinPicPath, 1000, formatTime);
        }
    }


    /**
     * Puts the screen in its starting state: the storehouse and address pairs start hidden until
     * renderLocation fills them, the windshield VIN block and the remark area are wired, and
     * getGps is called with -1 and no callback.
     */
    private void init() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        // The scroll view goes to the base class; takePhoto4CarVin later scrolls scContainer to
        // the windshield VIN label.
        setScContainer((ScrollView) container.findViewById(R.id.sv_ac_container));

        // default hidden
        TextView textView = container.findViewById(R.id.tv_acb_storehouse);
        textView.setVisibility(View.GONE);

        TextView textviewValue = container.findViewById(R.id.tv_acb_storehouse_value);
        textviewValue.setVisibility(View.GONE);

        TextView tvAddress = container.findViewById(R.id.tv_acb_address);
        tvAddress.setVisibility(View.GONE);

        TextView tvAddressValue = container.findViewById(R.id.tv_acb_address_value);
        tvAddressValue.setVisibility(View.GONE);

        initWindshieldVin(container);

        initRemark();
        getGps(-1, null);
    }

    /**
     * These are looked up in initWindshieldVin and stay null until onViewCreated, which is why the
     * methods that use them check for null first.
     */
    private TextView windShieldVin;
    private EditText vinInput;
    /**
     * Local path of the last scan picture shown by setWindshieldVinContent. renderLocation uploads
     * this file after a location fix triggered by a scan.
     */
    private String vinPicPath;
    private ImageView vinImage;

    /**
     * Title and group of the windshield photo slots. They start hidden, takePhoto4CarVin or
     * showWindshieldPhoto shows them, and hidePhoto4Car hides them again.
     */
    private View vinPhotoGroup;
    private TextView vinPhotoTv;

    private void initWindshieldVin(View container) {
        LogUtils.d(TAG, "initWindshieldVin: ");

        windShieldVin = container.findViewById(R.id.tv_ad_audit_windshield_vin);
        vinInput = container.findViewById(R.id.et_ad_audit_vin_input);
        vinImage = container.findViewById(R.id.iv_ad_audit_vin);

        // delete scan pic
        ImageView delete = container.findViewById(R.id.iv_ad_audit_vin_delete);
        // The delete icon on the VIN field asks the presenter to remove the scan picture, then
        // resets the scan area, location and photo slots through clearCarPhotos. With no presenter
        // the tap does nothing.
        addDisposable(
                RxViewEx.clicks(delete)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(unit -> {
                            if (null != auditCarPresenter) {
                                auditCarPresenter.deleteScanCarVinPic();

                                clearCarPhotos(container);
                            }
                        }));

        // show delete when has content
        addDisposable(
                RxTextView.textChanges(vinInput)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(charSequence -> delete.setVisibility(TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE)));

        // vin scan
        ImageView vinScan = container.findViewById(R.id.iv_ad_audit_vin_scan);
        addDisposable(
                RxViewEx.clicks(vinScan)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(unit -> {
                            // RxPermissions emits one true only when all five permissions are
                            // granted; otherwise the toast_camera string is shown and the scanner
                            // is not opened.
                            addDisposable(new RxPermissions(this).request(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe(granted -> {
                                        if (Boolean.TRUE.equals(granted)) {
                                            // Scan
                                            Intent intent = new Intent(getContext(), VinScanActivity.class);
                                            intent.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_CAR_VIN);
                                            intent.putExtra("extraIsMoterrad", auditCarPresenter.isMoterrad());
                                            startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                                        } else {
                                            showToastMessage(getString(R.string.toast_camera));
                                        }
                                    }));
                        }));

        // photo
        vinPhotoTv = container.findViewById(R.id.tv_ac_audit_photo);
        // default hidden
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = container.findViewById(R.id.cl_ac_audit_photo);
        // default hidden
        vinPhotoGroup.setVisibility(View.GONE);
    }

    /**
     * onActivityResult acts on a scan only when this code returns with RESULT_OK.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 200;

    /**
     * Shows a local scan result: the VIN text, styled red when it equals the vin_error string, and
     * the scan picture loaded from a file path.
     */
    private void setWindshieldVinContent(String vin, String vinPicPath) {
        LogUtils.d(TAG, "setWindshieldVinContent() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "]");
        if (null != vinInput) {
            // vin
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View parent = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int color;
            // handleResult passes vin_error in both of its failure branches, so this string
            // comparison is how the failure styling is chosen.
            if (TextUtils.equals(getString(R.string.vin_error), vin)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            parent.setBackground(drawable);
            vinInput.setText(vin);
            vinInput.setTextColor(color);
        }

        if (null != vinImage) {
            // An empty path hides the picture and leaves vinPicPath unchanged. A null activity or
            // window manager returns early and also leaves it unchanged.
            if (TextUtils.isEmpty(vinPicPath)) {
                vinImage.setVisibility(View.GONE);
            } else {
                // path
                Activity activity = getActivity();
                if (null == activity) {
                    return;
                }

                WindowManager windowManager = activity.getWindowManager();
                if (null == windowManager) {
                    return;
                }

                // The file is first decoded through StreamUtil.getSmallBitmap with the screen size
                // as bounds. It is then zoomed to the ImageView size inside post, because the view
                // was only just made visible and has no measured width or height until layout
                // runs.
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);
                Bitmap bm = StreamUtil.getSmallBitmap(vinPicPath, size.x, size.y);
                vinImage.setVisibility(View.VISIBLE);
                vinImage.post(() -> {
                    // BM
                    vinImage.setImageBitmap(BitmapUtils.zoomImg(bm, vinImage.getWidth(), vinImage.getHeight()));
                });
                // The path is kept only when a picture was actually shown.
                this.vinPicPath = vinPicPath;
            }
        }
    }

    /**
     * 是否显示photo
     */
    @Override
    public void renderVehicleForceStatus(boolean forceStatus) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVehicleForceStatus: null == container");
            return;
        }

        // A forced status shows the marker and opens the windshield photo section at once.
        // Otherwise the marker becomes INVISIBLE and keeps its space in the layout.
        ImageView imageView = container.findViewById(R.id.iv_vehicle_force_status);

        imageView.setVisibility(forceStatus ? View.VISIBLE : View.INVISIBLE);
        if(forceStatus){
            takePhoto4CarVin();
        }
    }

    /**
     * 显示拍摄照片，调用 takePhoto4CarVin
     */
    @Override
    public void showWindshieldPhoto() {
        // This reads the fields directly, so it must run after initWindshieldVin; takePhoto4CarVin
        // then sets up the slots.
        vinPhotoTv.setVisibility(View.VISIBLE);
        vinPhotoGroup.setVisibility(View.VISIBLE);

        takePhoto4CarVin();
    }

    @Override
    public void renderOdoForceStatus(boolean odoForceStatus) {
        View container = getView();

        // The marker sits inside the mileage layout, so it is found in two steps. GONE here
        // removes its space when it is off.
        ImageView imageView = container.findViewById(R.id.layout_car_mileage).findViewById(R.id.iv_odo_force_status);
        imageView.setVisibility(odoForceStatus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderWindshieldContent(String scanVinContent, String scanVinPic, int picType, int scanVinStatus) {
        LogUtils.d(TAG, "renderWindshieldContent() called with: scanContent = [" + scanVinContent + "], scanPicId = [" + scanVinPic + "]");
        // This is a server-side scan result. Status 2 switches to the vin_error text with red
        // styling and opens the photo section; any other status shows scanVinContent with normal
        // styling. The status is cached under the same key that handleResult writes with 1 or 2.
        if (null != vinInput) {
            // vin
            View container = getView();
            if (null == container) {
                return;
            }

            Context context = getContext();
            if (null == context) {
                return;
            }

            View parent = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int color;
            String vin;
            if (scanVinStatus == 2) {
                vin = getString(R.string.vin_error);
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);

                //识别错误拍照
                takePhoto4CarVin();
            } else {
                vin = scanVinContent;
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            CacheUtils.getInstance().put("vehicleVinScanStatus", scanVinStatus);
            parent.setBackground(drawable);
            vinInput.setText(vin);
            vinInput.setTextColor(color);
        }

        // pic
        if (null != vinImage) {
            // Unlike setWindshieldVinContent, this fetches the picture by id through the
            // presenter, with its picType, and shows the view before downloadPic is asked to fill
            // it.
            vinImage.setVisibility(View.VISIBLE);
            auditCarPresenter.downloadPic(scanVinPic, picType, vinImage,getContext());
        }
    }

    @Override
    public void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> carPic) {
        LogUtils.d(TAG, "renderCarPhoto() called with: picMap = [" + carPic + "]");
        // Keys map to slots as follows: 9 and 10 damage, 8 mileage, 17 and 18 used vehicle, 11 and
        // 12 demo, and 1 the windshield slot. Keys 2 to 7 go to slot 2 or 3, and any other key
        // matches no case and is ignored.
        if (null == carPic) {
            return;
        }

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderCarPhoto: null == container");
            return;
        }
        for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> p : carPic.entrySet()) {
            int key = p.getKey();
            // This is the windshield photo section that holds slots 1 to 3.
            View parent = container.findViewById(R.id.cl_ac_audit_photo);
            switch (key) {
                case 9:
                    View damage = container.findViewById(R.id.layout_car_damage);
                    damage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(damage.findViewById(R.id.layout_ac_audit_car_damage_photo_1), p.getValue());
                    break;

                case 10:
                    damage = container.findViewById(R.id.layout_car_damage);
                    damage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(damage.findViewById(R.id.layout_ac_audit_car_damage_photo_2), p.getValue());
                    break;

                case 8:
                    View mileage = container.findViewById(R.id.layout_car_mileage);
                    mileage.setVisibility(View.VISIBLE);
                    View view =  mileage.findViewById(R.id.layout_ac_audit_mileage_photo);
                    TextView textView = view.findViewById(R.id.tv_audit_loc);
                    // The mileage slot has no fence text, so its location label is hidden here,
                    // and fillPhotoInfo skips that label for type 8.
                    textView.setVisibility(View.INVISIBLE);
                    fillPhotoInfo(view, p.getValue());
                    break;

                case 17:
                    mileage = container.findViewById(R.id.layout_car_used);
                    mileage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(mileage.findViewById(R.id.layout_ac_audit_car_used_photo_1), p.getValue());
                    break;

                case 18:
                    mileage = container.findViewById(R.id.layout_car_used);
                    mileage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(mileage.findViewById(R.id.layout_ac_audit_car_used_photo_2), p.getValue());
                    break;

                case 11:
                    mileage = container.findViewById(R.id.layout_car_demo);
                    mileage.setVisibility(View.VISIBLE);
                    // LEFT
                    fillPhotoInfo(mileage.findViewById(R.id.layout_ac_audit_car_demo_photo_1), p.getValue());
                    break;

                case 12:
                    mileage = container.findViewById(R.id.layout_car_demo);
                    mileage.setVisibility(View.VISIBLE);
                    // RIGHT
                    fillPhotoInfo(mileage.findViewById(R.id.layout_ac_audit_car_demo_photo_2), p.getValue());
                    break;
                // audit photo 1
                case 1:
                    // The section is made visible and its slots are set up before slot 1 is
                    // filled, so the fill below overwrites the empty slot state.
                    showWindshieldPhoto();
                    fillPhotoInfo(parent.findViewById(R.id.layout_ac_audit_photo_1), p.getValue());
                    break;
                // audit photo 2 and 3, chosen randomly
                case 2:case 3:case 4:case 5:case 6:case 7:
                    // This needs renderGet to have run first. For a pair "3;6", type 3 fills slot
                    // 2 and type 6 fills slot 3, while types 2, 4, 5 and 7 reach continue and are
                    // dropped.
                    String ps= pothoBody.getRandomPic();
                    String pss[] = ps.split("[;]");
                    String [] picList  = getResources().getStringArray(R.array.car_photo);
                    int randomPic1 = Integer.parseInt(pss[0]);
                    int randomPic2 = Integer.parseInt(pss[1]);
                    if(key==randomPic1) {
                        fillPhotoInfo(parent.findViewById(R.id.layout_ac_audit_photo_2), p.getValue());
                    }else if(key==randomPic2) {
                        fillPhotoInfo(parent.findViewById(R.id.layout_ac_audit_photo_3), p.getValue());
                    }else{
                        continue;
                    }
                    break;
            }
        }
    }

    /**
     * Shows one stored photo in a slot: the fence text, the delete icon, the downloaded image and,
     * for types 2 to 7, the title. It also wires the slot's click and delete handlers for this
     * picture type. A null slot, info or context leaves the slot unchanged.
     */
    private void fillPhotoInfo(View parent, VehicleListResponse.vehicleDetail.PicInfo info) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo="+info );
        if (null == parent) {
            return;
        }
        if (null == info) {
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }

        TextView tv = parent.findViewById(R.id.tv_audit_loc);
        // Type 8 is the mileage slot, whose label was already hidden by renderCarPhoto. Other
        // types show the fence text, or turn the label INVISIBLE when it is empty so the row keeps
        // its height.
        if(info.getPicType()!=8){

            String loc = info.getPicFence();
            tv.setVisibility(TextUtils.isEmpty(loc) ? View.INVISIBLE : View.VISIBLE);
            tv.setText(loc);
        }

        ImageView delete = parent.findViewById(R.id.iv_audit_photo_delete);
        delete.setVisibility(View.VISIBLE);

        ImageView imageView = parent.findViewById(R.id.iv_audit_photo);
        auditCarPresenter.downloadPic(info.getPicId(), info.getPicType(), imageView,getContext());

        // click photo view browse
        addDisposable(
                RxViewEx.clicks(imageView)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(unit -> {
                            LogUtils.d(TAG, "fillPhotoInfo: photo click");
                            // The tap goes to the base class's handlePhotoClick with the slot's
                            // type and label, and the delete icon is made visible again 500 ms
                            // later.
                            handlePhotoClick(imageView, info.getPicType(), tv);
                            delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
                        }));

        // photo delete handler
        delete.setTag(info.getPicType());
        addDisposable(
                RxViewEx.clicks(delete)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(unit -> {
                            LogUtils.d(TAG, "fillPhotoInfo: delete click set");
                            // Delete first restores the empty slot locally: camera drawable,
                            // cleared tag, hidden label and hidden icon. Then the presenter
                            // removes the photo; with no presenter only the view is reset.
                            imageView.setImageDrawable(context.getDrawable(R.drawable.camera));
                            imageView.setTag(null);
                            tv.setVisibility(View.INVISIBLE);
                            delete.setVisibility(View.GONE);

                            // delete
                            if (null != auditCarPresenter) {
                                // The tag always holds the Integer set above for this slot.
                                int scanType = (Integer) delete.getTag();
                                auditCarPresenter.deletePhoto(scanType);
                            }
                        }));

        // 照片名称, car_photo starts at type 2
        if(1<info.getPicType()&&info.getPicType()<8){
            // car_photo holds the titles for types 2 to 7 in order, so type 2 uses index 0 and
            // type 7 uses index 5; takePhoto4CarVin uses the same offset.
            String [] picList  = getResources().getStringArray(R.array.car_photo);
            ((TextView)parent.findViewById(R.id.tv_audit_photo)).setText(picList[info.getPicType()-2]);
        }

    }

    @Override
    public void setCarStatus(boolean checked) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }

        Context context = getContext();
        if (null == context) {
            return;
        }

        // true shows the correct-status drawable and false the error one; the icon is replaced,
        // not hidden.
        ImageView imageView = container.findViewById(R.id.iv_ac_audit_car_status);
        imageView.setImageDrawable(checked ? context.getDrawable(R.drawable.report_status_correct) : context.getDrawable(R.drawable.report_status_error));
    }

    /**
     * 是否显示car_match_key
     */
    @Override
    public void renderKeyMatch(int matchStatus) {
        LogUtils.d(TAG, "renderKeyMatch() called with: matchStatus = [" + matchStatus + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderKeyMatch: null == container");
            return;
        }
        // The title and group become visible on every call. A matchStatus outside 0 to 2 leaves
        // the boxes in their previous checked state.
        TextView tv = container.findViewById(R.id.tv_ac_audit_car_match_key);
        tv.setVisibility(View.VISIBLE);
        View parent = container.findViewById(R.id.cl_ac_audit_car_match_key);
        parent.setVisibility(View.VISIBLE);

        CheckBox cbNone = container.findViewById(R.id.cb_match_none);
        CheckBox cbYes = container.findViewById(R.id.cb_match_yes);
        CheckBox cbNo = container.findViewById(R.id.cb_match_no);
        //0-none 1-no 2-yes
        if (0 == matchStatus) {
            cbNone.setChecked(true);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        } else if (1 == matchStatus) {
            cbNone.setChecked(false);
            cbYes.setChecked(false);
            cbNo.setChecked(true);
        } else if (2 == matchStatus) {
            cbNone.setChecked(false);
            cbYes.setChecked(true);
            cbNo.setChecked(false);
        }

        // Only the yes listener uses this flag. RxBinding emits each box's current state on
        // subscribe, and the flag lets that first emission pass without the toast.
        AtomicBoolean initial = new AtomicBoolean(true);
        // none
        addDisposable(
                RxCompoundButton.checkedChanges(cbNone)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(aBoolean -> {
                            // The three boxes behave as a radio group handled in code: checking
                            // one clears the other two and reports its code to the presenter. The
                            // false emitted by a box being cleared is ignored here.
                            if (Boolean.TRUE.equals(aBoolean)) {
                                // reset others
                                cbYes.setChecked(false);
                                cbNo.setChecked(false);

                                auditCarPresenter.setKeyMatchingStatus(0);
                            }
                        }));

        // no
        addDisposable(
                RxCompoundButton.checkedChanges(cbNo)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(aBoolean -> {
                            if (Boolean.TRUE.equals(aBoolean)) {
                                // reset others
                                cbNone.setChecked(false);
                                cbYes.setChecked(false);

                                auditCarPresenter.setKeyMatchingStatus(1);
                            }
                        }));

        // yes
        addDisposable(
                RxCompoundButton.checkedChanges(cbYes)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(aBoolean -> {
                            // "yes" is only selectable when the key status allows it; the initial emission is ignored
                            if (Boolean.TRUE.equals(aBoolean)) {
                                // keyStatus is a static field on AuditKeyPresenter, so this reads
                                // whatever value is stored there at tap time. When it is not 2,
                                // checking yes is undone with a toast, but only after the first
                                // emission and while the fragment is visible.
                                if (AuditKeyPresenter.keyStatus != 2) {
                                    if (!initial.get() && isVisible()) {
                                        Toast.makeText(getContext(), "\u4e0d\u80fd\u9009\u62e9\u5df2\u5339\u914d", Toast.LENGTH_SHORT).show();
                                        cbYes.setChecked(false);
                                    }
                                    // This return also skips initial.set(false), so the flag stays
                                    // set until some emission reaches the end of the lambda.
                                    return;
                                } else {
                                    // reset others
                                    cbNone.setChecked(false);
                                    cbNo.setChecked(false);

                                    auditCarPresenter.setKeyMatchingStatus(2);
                                }
                            }
                            // Any emission that reaches this line, checked or unchecked, ends the
                            // initial phase. That includes yes being cleared when another box is
                            // picked.
                            initial.set(false);
                        }));
    }


    @Override
    public void renderMiles(Double vehicleMiles) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderMiles: null == container");
            return;
        }


        // String.valueOf keeps the Double form, so 1500 shows as 1500.0 and 1234.5 shows as
        // 1234.5.
        View mileage = container.findViewById(R.id.layout_car_mileage);
        mileage.setVisibility(View.VISIBLE);
        EditText mile = mileage.findViewById(R.id.et_ac_audit_car_mileage);
        mile.setText(String.valueOf(vehicleMiles));
        // The watcher is attached after setText, so the prefilled value is not sent back to the
        // presenter; after that, textWatcher parses each edit.
        mile.addTextChangedListener(textWatcher);
        mile.setOnFocusChangeListener((v, isFocused) -> {
            if (isFocused) {
                EditText et = (EditText) v;
                // move cursor to the end on focus
                et.post(() -> mile.setSelection(et.getText().length()));
            }
        });
        // Slot type 8 matches the mileage key in renderCarPhoto and the type-8 case in
        // fillPhotoInfo.
        setPhotoText(R.id.layout_ac_audit_mileage_photo, getString(R.string.audit_car_mileage));
        setPhotoClick(R.id.layout_ac_audit_mileage_photo, 8);
    }

    @Override
    public void renderDamage() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDamage: null == container");
            return;
        }

        // Two damage slots with empty titles and types 9 and 10, the keys that renderCarPhoto uses
        // to fill them.
        View mileage = container.findViewById(R.id.layout_car_damage);
        mileage.setVisibility(View.VISIBLE);
        setPhotoText(R.id.layout_ac_audit_car_damage_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_1, 9);
        setPhotoText(R.id.layout_ac_audit_car_damage_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_2, 10);
    }

    /**
     * Demo车
     */
    @Override
    public void renderDemo() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDemo: null == container");
            return;
        }

        // Types 11 and 12 here match the demo keys in renderCarPhoto.
        View mileage = container.findViewById(R.id.layout_car_demo);
        mileage.setVisibility(View.VISIBLE);

        // LEFT
        setPhotoText(R.id.layout_ac_audit_car_demo_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_1, 11);

        // RIGHT
        setPhotoText(R.id.layout_ac_audit_car_demo_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_2, 12);
    }

    /**
     * 使用车辆/在用车辆
     */
    @Override
    public void renderUsed() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderUsed: null == container");
            return;
        }

        // Types 17 and 18 here match the used-vehicle keys in renderCarPhoto.
        View mileage = container.findViewById(R.id.layout_car_used);
        mileage.setVisibility(View.VISIBLE);

        // LEFT
        setPhotoText(R.id.layout_ac_audit_car_used_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_1, 17);

        // RIGHT
        setPhotoText(R.id.layout_ac_audit_car_used_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_2, 18);
    }

    @Override
    public void renderCarConfig(String modle, String activationDate, String assetCondition, String latestLocationType) {
        //车型
        TextView tvModle = getView().findViewById(R.id.tv_car_modle_value);
        // A null model shows a dash; an empty string is shown as it is.
        if (null != modle) {
            tvModle.setText(modle);
        } else {
            tvModle.setText("-");
        }

        // The activation date is passed as a timestamp string to DateFormatUtils.timeStamp2Date
        // and shown as year-month-day; null shows a dash.
        tv_loan_date_value = getView().findViewById(R.id.tv_loan_date_value);
        if (null != activationDate) {
            String loanDate = DateFormatUtils.timeStamp2Date(activationDate, "yyyy-MM-dd");
            tv_loan_date_value.setText(loanDate);
        } else {
            tv_loan_date_value.setText("-");
        }
    }

    @Override
    public String getScanVin() {
        // Returns whatever the VIN field shows, which after a failed scan is the vin_error text;
        // it returns null only before initWindshieldVin has run.
        if (null != vinInput) {
            return vinInput.getText().toString();
        }
        return null;
    }

    @Override
    public void renderGet(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        // Only stored, no view changes here; takePhoto4CarVin and renderCarPhoto read its random
        // photo pair through getRandomPic.
        this.pothoBody = body;
    }


    @Override
    public void updateSaveBtnStatus() {
        // Emits true on the base class's isSaveBtnClickable stream.
        isSaveBtnClickable.onNext(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode + ", requestCode=" + requestCode);
        // The order matters. The old scan picture and scan area are cleared first, then the photos
        // queued in willdeletePic are deleted through RellydeletePhoto and the list is emptied,
        // and only then is the new scan shown, so the reset does not wipe the fresh VIN. The queue
        // is flushed for any request code.
        clearPrevious4VinScanPic(requestCode, resultCode);

        if (null != auditCarPresenter) {
            for (int i = 0; i < auditCarPresenter.willdeletePic.size(); i++) {
                auditCarPresenter.RellydeletePhoto(auditCarPresenter.willdeletePic.get(i));
            }
            auditCarPresenter.willdeletePic.clear();
        }

        handleResult(requestCode, resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理VIN扫描界面返回的识别结果
     */
    public void handleResult(int requestCode, int resultCode) {
        // Only a successful return from the scanner is handled; cancelled or other results leave
        // the screen as it is.
        if (REQUEST_CODE_SCAN_VIN == requestCode && Activity.RESULT_OK == resultCode) {
            // 增加返回图片的定位信息
            picType = 1000;
            getGps(1, null,type);
            // The cached value is unboxed, so the cache must hold an Integer under "vinRecogCode".
            // 0 means the VIN was recognised, and any other value is treated as a failed scan.
            int recogCode = (int) CacheUtils.getInstance().get("vinRecogCode");
            String vin;

            if (0 == recogCode) {
                vin = handleRecogCodeWhenSuccess();
            } else {
                //拍照异常
                vin = getString(R.string.vin_error);
                takePhoto4CarVin();
                // when scan VIN fail, set status 2
                CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
                if (auditCarPresenter != null) {
                    auditCarPresenter.setCarVin(vin);
                }
            }
            // The path is read in both branches, so the scan image is shown next to the error text
            // too.
            String vinPath = (String) CacheUtils.getInstance().get("vinPicPath");
            setWindshieldVinContent(vin, vinPath);
        }

    }

    /**
     * For a successful scan only, this removes the previous scan picture through the presenter and
     * resets the scan area, location and photo slots before the new result is applied.
     */
    private void clearPrevious4VinScanPic(int requestCode, int resultCode) {
        if (REQUEST_CODE_SCAN_VIN == requestCode && Activity.RESULT_OK == resultCode) {
            // delete
            if (null != auditCarPresenter) {
                auditCarPresenter.deleteScanCarVinPic();
                clearCarPhotos(getView());
            }
        }
    }

    /**
     * The VIN cached under "vin" is accepted or rejected by the presenter's setCarVin. If
     * accepted, status 1 is cached, the photo section is hidden and the VIN is returned. If
     * rejected, or with no presenter, status 2 is cached, the photo section opens and vin_error is
     * returned.
     */
    private String handleRecogCodeWhenSuccess() {
        // get vin
        String vin = (String) CacheUtils.getInstance().get("vin");
        boolean hasVin = false;
        if (null != auditCarPresenter) {
            // set vin
            hasVin = auditCarPresenter.setCarVin(vin);
        }

        if (hasVin) {
            // set success to normal
            CacheUtils.getInstance().put("vehicleVinScanStatus", 1);
            hidePhoto4Car();
        } else {
            vin = getString(R.string.vin_error);

            // unmatch means failure
            CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
            takePhoto4CarVin();
        }

        return vin;
    }

    private void hidePhoto4Car() {
        // The null checks cover calls made before initWindshieldVin has run.
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.GONE);
        }
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Resets everything that came from the previous scan: VIN styling and text, the scan picture,
     * the address and storehouse pairs, the save request's location type and address, and the
     * three windshield slots. container must be non-null. picHasInited stays true, so slots 2 and
     * 3 keep the random pair already chosen.
     */
    private void clearCarPhotos(View container) {
        View parent = container.findViewById(R.id.ll_ad_audit_vin);
        Context context = getContext();
        Drawable drawable = context.getDrawable(R.drawable.bg_rect_input);
        int color = context.getColor(R.color.font_black);
        parent.setBackground(drawable);
        vinInput.setTextColor(color);
        vinInput.setText("");
        vinImage.setImageDrawable(null);
        vinImage.setVisibility(View.GONE);

        //车库/经销商信息显示
        // address
        TextView tvAddress = container.findViewById(R.id.tv_acb_address);
        tvAddress.setVisibility(View.GONE);

        TextView tvAddressValue = container.findViewById(R.id.tv_acb_address_value);
        tvAddressValue.setVisibility(View.GONE);
        tvAddressValue.setText("");

        // storehouse
        TextView tvStorehouse = container.findViewById(R.id.tv_acb_storehouse);
        tvStorehouse.setVisibility(View.GONE);
        TextView tvStorehouseValue = container.findViewById(R.id.tv_acb_storehouse_value);
        tvStorehouseValue.setVisibility(View.GONE);
        tvStorehouseValue.setText("");
        // 重置车辆位置
        SaveVehicleDetailRequest request = auditCarPresenter.getSaveVehicleDetailRequest();
        if (null != request) {
            request.setLocationType("");
            request.setAddress("");
        }

        clearCarPhoto(R.id.layout_ac_audit_photo_1);
        clearCarPhoto(R.id.layout_ac_audit_photo_2);
        clearCarPhoto(R.id.layout_ac_audit_photo_3);
        hidePhoto4Car();
    }

    /**
     * Returns a slot to its empty look, the same state the delete handler in fillPhotoInfo
     * produces, but without calling the presenter. A slot without a delete icon or photo view
     * stops early.
     */
    private void clearCarPhoto(int id) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        View view = container.findViewById(id);
        //reset delete
        ImageView delete = view.findViewById(R.id.iv_audit_photo_delete);
        if (null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        } else {
            delete.setVisibility(View.GONE);
        }
        // setLoc clear
        TextView tvLoc = view.findViewById(R.id.tv_audit_loc);
        tvLoc.setText("");
        tvLoc.setVisibility(View.INVISIBLE);
        //reset photo
        ImageView photo = view.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        } else {
            photo.setImageDrawable(context().getDrawable(R.drawable.camera));
            photo.setTag(null);
        }
    }

    /**
     * Opens the windshield photo section and assigns slot 1 to type 1. On the first call only, it
     * also assigns slots 2 and 3 from getRandomPic, so pothoBody must already be set. It then
     * scrolls to the windshield VIN label.
     */
    private void takePhoto4CarVin() {
        LogUtils.d(TAG, "takePhoto4CarVin: ");

        if (null != vinPhotoTv) {

            vinPhotoTv.setVisibility(View.VISIBLE);
        }
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.VISIBLE);

            // 挡风玻璃VIN拍照
            setPhotoText(R.id.layout_ac_audit_photo_1, getString(R.string.audit_car_windshield_vin));
            setPhotoClick(R.id.layout_ac_audit_photo_1, 1);

            if (!picHasInited) {
                picHasInited = true;
                // For a pair "3;6", slot 2 gets type 3 with title picList[1], and slot 3 gets type
                // 6 with title picList[4].
                String ps = pothoBody.getRandomPic();
                String pss[] = ps.split("[;]");
                String[] picList = getResources().getStringArray(R.array.car_photo);

                int randomPic1 = Integer.parseInt(pss[0]);
                setPhotoText(R.id.layout_ac_audit_photo_2, picList[randomPic1 - 2]);
                setPhotoClick(R.id.layout_ac_audit_photo_2, randomPic1);

                int randomPic2 = Integer.parseInt(pss[1]);
                setPhotoText(R.id.layout_ac_audit_photo_3, picList[randomPic2 - 2]);
                setPhotoClick(R.id.layout_ac_audit_photo_3, randomPic2);
            }
        }

        // scroll to the windshield vin
        if (null != windShieldVin) {
            // The scroll uses the label's top offset within its parent.
            final int top = windShieldVin.getTop();
            scContainer.smoothScrollTo(0, top);
        }
    }

    /**
     * Detail body from renderGet, read for its random photo pair.
     */
    GetVehicleDetailResponse.Body pothoBody;
    /**
     * Set by the first takePhoto4CarVin that finds the photo group, so slots 2 and 3 are assigned
     * once per fragment instance.
     */
    private boolean picHasInited = false;
    /**
     * 使用车辆
     */
    boolean carHasOne = false;
    /**
     * Set by newInstance and passed to getGps after a scan; it stays 0 when the fragment is not
     * created through newInstance.
     */
    private int type = 0;


    private TextView tv_loan_date_value;

    /**
     * Sends each mileage edit to the presenter as a Double. Text that does not parse, such as an
     * empty field after every digit is deleted, throws NumberFormatException, which is logged, and
     * setMileage is not called; "12." parses as 12.0.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s 输入框中变化的内容 , start输入框中变化内容的起始位置; before变化前的长度，count变化后字符的长度
            System.out.println("-1-onTextChanged-->" + s.toString() + "<--");
            if (null != auditCarPresenter) {
                String valueStr = s.toString();
                LogUtils.d(TAG, "renderMiles: valueStr=" + valueStr);
                try {
                    Double value = Double.parseDouble(valueStr);
                    auditCarPresenter.setMileage(value);
                } catch (Exception e) {
                    LogUtils.e(TAG, "renderMiles: ", e);
                }
            }
        }

        // The other two callbacks only print the text to standard output; onTextChanged alone
        // calls setMileage.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s 输入框中变化前的内容，start输入框中变化内容的起始位置，count变化前的长度，after变化后的长度
            System.out.println("-2-beforeTextChanged-->" + s.toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-3-afterTextChanged-->" + s.toString() + "<--");
        }
    };
}
