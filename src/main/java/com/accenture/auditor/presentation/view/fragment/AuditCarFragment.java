/*
 * Shows the car-status part of an audit and sends the user's input back to the presenter. The
 * presenter pushes data through the AuditCarView callbacks: fence, VIN, dealer, location, photos,
 * key match, mileage and car config. A VIN scan starts from the scan icon. The fragment requests
 * permissions and opens VinScanActivity for a result, and onActivityResult then reads the
 * recognition code, VIN and picture path that the scan left in CacheUtils. That result shows
 * either the recognized VIN or an error plus the photo slots. The random photo types come from the
 * body stored by renderGet, so renderGet has to run before those slots are labelled or filled.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditCarPresenter;
import com.accenture.auditor.presentation.presenter.AuditKeyPresenter;
import com.accenture.auditor.presentation.view.AuditCarView;
import com.accenture.auditor.presentation.view.activity.VinScanActivity;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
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
 * Use the {@link AuditCarFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 审核车辆状态信息
 */
public class AuditCarFragment extends BaseFragment implements AuditCarView {
    /**
     * Log tag; the static block below turns on debug logging for it when the class loads.
     */
    private static final String TAG = "AuditCarFragment";
    /**
     * Used both to start VinScanActivity and to recognise its result in onActivityResult and
     * handleResult.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 200;//vin码扫描请求码

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set only through setAuditCarPresenter, so the base fragment always holds the same presenter
     * instance.
     */
    private AuditCarPresenter auditCarPresenter;
    /**
     * Read from the "type" argument in onCreate, defaulting to 0, and passed to getGps after a
     * successful VIN scan.
     */
    private int type = 0;
    /**
     * Last body given to renderGet. Its random-picture string, such as "3;6", names the two photo
     * types for the second and third status photo slots.
     */
    GetVehicleDetailResponse.Body pothoBody;
    boolean carHasOne = false;

    private TextView windShieldVin;
    private EditText vinInput;
    private ImageView vinImage;
    private View vinPhotoGroup;
    private TextView vinPhotoTv;
    /**
     * Path of the VIN picture currently shown. It is set in setWindshieldVinContent and uploaded
     * from renderLocation when the location update came from a scan.
     */
    private String vinPicPath;
    /**
     * Kept as a field because renderCarConfig looks it up and reuses it for the loan-date text.
     */
    private TextView tv_loan_date_value;

    public AuditCarPresenter getAuditCarPresenter() {
        return auditCarPresenter;
    }

    /**
     * Also registers the presenter with the base fragment, so both levels talk to the same
     * presenter.
     */
    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter) {
        this.auditCarPresenter = auditCarPresenter;
        setAuditBasePresenter(auditCarPresenter);
    }

    public AuditCarFragment() {
        // Required empty public constructor
    }

    /**
     * Reads type from the arguments and builds a presenter only if none exists, as when the
     * fragment was made with the empty constructor. Both happen before super.onCreate, so the
     * presenter exists during base-class creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            type = args.getInt("type", type);
        }
        if (null == auditCarPresenter) {
            AuditCarPresenter presenter = new AuditCarPresenter(provider);
            presenter.setAuditCarView(this);
            setAuditCarPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the fragment with type stored both in the field and in the arguments, so onCreate can
     * restore it after recreation.
     */
    public static AuditCarFragment newInstance(int type) {
        AuditCarFragment fragment = new AuditCarFragment();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        // The presenter is created and cross-linked here; an instance built with the empty
        // constructor gets its presenter in onCreate. The type value is also kept in fragment
        // arguments.
        AuditCarPresenter auditCarPresenter = new AuditCarPresenter(fragment.provider);
        auditCarPresenter.setAuditCarView(fragment);
        fragment.setAuditCarPresenter(auditCarPresenter);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audit_car, container, false);
    }

    /**
     * init runs here rather than in onCreateView because it looks up views through getView(),
     * which is only set once onCreateView has returned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG, "onViewCreated: ");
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
    public void showError(String message) {
        showToastMessage(message);
    }

    /**
     * Sets only the storehouse text; whether the storehouse row is visible is decided by
     * renderLocation.
     */
    @Override
    public void renderFence(String fence) {
        LogUtils.d(TAG, "renderFence() called with: fence = [" + fence + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderFence: null == container");
            return;
        }
        ((TextView) container.findViewById(R.id.tv_acb_storehouse_value)).setText(fence);
    }

    /**
     * Writes the VIN into the header label; the editable windshield input is handled separately in
     * setWindshieldVinContent and renderWindshieldContent.
     */
    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }


        ((TextView) container.findViewById(R.id.tv_acb_vin_value)).setText(vin);
    }

    @Override
    public void renderDealer(String dealDesc, String dealCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealDesc + "], dealerCode = [" + dealCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        ((TextView) container.findViewById(R.id.tv_acb_dealer_value)).setText(dealDesc);
        ((TextView) container.findViewById(R.id.tv_acb_dealer_code_value)).setText(dealCode);
    }

    /**
     * Shows each of the fence and address rows only when its value is non-empty, and hides the
     * title and value together otherwise.
     */
    @Override
    public void renderLocation(String location, String address, boolean isFromScan) {
        LogUtils.d(TAG, "renderLocation() called with: location = [" + location + "], address = ["
                + address + "], " + "- isFromScan=" + isFromScan);
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderLocation: null == container");
            return;
        }
        TextView fenceTitleTv = container.findViewById(R.id.tv_acb_storehouse);
        TextView fenceTv = container.findViewById(R.id.tv_acb_storehouse_value);
        if (!TextUtils.isEmpty(location)) {
            String fenceVale = fenceTv.getText().toString();
            // Location fills the storehouse value only when it has at most one character, so a
            // real fence from renderFence is kept. For example, "" or "-" is replaced, but "A12"
            // stays.
            if (fenceVale.length() <= 1) {
                fenceTv.setText(location);
            }
            fenceTv.setVisibility(View.VISIBLE);
            fenceTitleTv.setVisibility(View.VISIBLE);
        } else {
            fenceTv.setVisibility(View.GONE);
            fenceTitleTv.setVisibility(View.GONE);
        }
        TextView addressTitleTv = container.findViewById(R.id.tv_acb_address);
        TextView addressTv = container.findViewById(R.id.tv_acb_address_value);
        if (!TextUtils.isEmpty(address)) {
            addressTv.setText(address);
            addressTv.setVisibility(View.VISIBLE);
            addressTitleTv.setVisibility(View.VISIBLE);
        } else {
            addressTv.setVisibility(View.GONE);
            addressTitleTv.setVisibility(View.GONE);
        }
        //当位置更新是来自于扫码时，更新service
        if (null != auditCarPresenter && isFromScan) {
            // The VIN the scan put in the cache goes to the presenter before the upload, and the
            // picture is sent with type 1000, the same type handleResult sets.
            String scanVin = (String) CacheUtils.getInstance().get("vin");
            auditCarPresenter.setScanContent(scanVin);
            // The upload timestamp uses the month/day/year hour:minute:second pattern with the
            // CHINA locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String dataStr = sdf.format(new Date());
            auditCarPresenter.uploadPic(vinPicPath, 1000, dataStr);
        }
    }

    /**
     * Sets up the base scroll container, hides the location rows until renderLocation fills them,
     * wires the VIN controls and the remark, then asks for the current position.
     */
    private void init() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        setScContainer(container.findViewById(R.id.sv_ac_container));


        //初始化库位和地址信息为不显示
        TextView fenceTitleTv = container.findViewById(R.id.tv_acb_storehouse);
        fenceTitleTv.setVisibility(View.GONE);
        TextView fenceTv = container.findViewById(R.id.tv_acb_storehouse_value);
        fenceTv.setVisibility(View.GONE);
        TextView addressTitleTv = container.findViewById(R.id.tv_acb_address);
        addressTitleTv.setVisibility(View.GONE);
        TextView addressTv = container.findViewById(R.id.tv_acb_address_value);
        addressTv.setVisibility(View.GONE);

        //初始化挡风玻璃vin码输入框
        initWindshieldVin(container);

        initRemark();

        //主动获取当前经纬度
        getGps(-1, null);

    }

    /**
     * Looks up the VIN widgets into fields so the later render and result methods can reach them;
     * until this runs those fields are null and those methods skip the VIN part.
     */
    private void initWindshieldVin(View container) {
        LogUtils.d(TAG, "initWindshieldVin: ");

        windShieldVin = container.findViewById(R.id.tv_ad_audit_windshield_vin);
        vinInput = container.findViewById(R.id.et_ad_audit_vin_input);
        vinImage = container.findViewById(R.id.iv_ad_audit_vin);
        ImageView vinDelete = container.findViewById(R.id.iv_ad_audit_vin_delete);
        // Delete removes the scanned VIN picture in the presenter and then clears the VIN input,
        // image, location rows and status photos. All subscriptions here are bound to ON_DESTROY.
        addDisposable(RxViewEx.clicks(vinDelete).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(viewClass -> {
                    if (null == auditCarPresenter) {
                        return;
                    }
                    //删除当前vin照片
                    auditCarPresenter.deleteScanCarVinPic();
                    clearCarPhotos(container);

                }));
        // textChanges emits the current text on subscription, so the delete icon starts hidden for
        // an empty input.
        addDisposable(RxTextView.textChanges(vinInput).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence ->
                        vinDelete.setVisibility(TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE)
                ));

        //设置vin码输入框图标监听
        ImageView vinScan = container.findViewById(R.id.iv_ad_audit_vin_scan);


        addDisposable(RxViewEx.clicks(vinScan).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(viewClass -> {
                    //进行权限申请和开启vin码扫码界面
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    // RxPermissions emits a single true only when every requested permission is
                    // granted. Denying any one of the five shows the camera toast instead of
                    // opening the scanner.
                    addDisposable(new RxPermissions(this).request(permissions).subscribe(aBoolean -> {
                        if (aBoolean) {
                            Intent intent = new Intent(getContext(), VinScanActivity.class);
                            intent.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_CAR_VIN);
                            // The presenter's isMoterrad flag is passed to the scanner as an
                            // extra, next to the scan type that marks this as an audit VIN scan.
                            intent.putExtra("extraIsMoterrad", auditCarPresenter.isMoterrad());
                            startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                        } else {
                            showToastMessage(getString(R.string.toast_camera));
                        }
                    }));
                }));

        //隐藏扫描车辆启动状态照片的相关东西
        vinPhotoTv = container.findViewById(R.id.tv_ac_audit_photo);
        // The status photo section stays hidden until takePhoto4CarVin or renderCarPhoto shows it.
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = container.findViewById(R.id.cl_ac_audit_photo);
        vinPhotoGroup.setVisibility(View.GONE);
    }

    /**
     * Shows a VIN result from a local scan. The error string gets red styling and any other text
     * gets normal styling; the picture at the given path is decoded and shown.
     */
    private void setWindshieldVinContent(String vinContent, String picIdOrPath) {
        LogUtils.d(TAG, "setWindshieldVinContent() called with: vin = [" + vinContent + "], vinPicPath = [" + picIdOrPath + "]");

        //车辆挡风玻璃vin码输入框
        if (null != vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View infoGroup = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int color;

            // The error text is found by comparing the content with the vin_error string, which
            // handleResult puts in place of a failed VIN.
            if (TextUtils.equals(getString(R.string.vin_error), vinContent)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            infoGroup.setBackground(drawable);
            vinInput.setText(vinContent);
            vinInput.setTextColor(color);

        }

        //照片展示图片
        if (null == vinImage) {
            return;
        }

        if (TextUtils.isEmpty(picIdOrPath)) {
            vinImage.setVisibility(View.GONE);
        } else {

            Activity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            WindowManager wm = activity.getWindowManager();
            if (wm == null) {
                return;
            }
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // Decodes the file bounded by the screen size, which keeps a large camera picture from
            // being decoded at full resolution.
            Bitmap tempBm = StreamUtil.getSmallBitmap(picIdOrPath, point.x, point.y);
            vinImage.setVisibility(View.VISIBLE);
            // Posted so the view has been laid out before it is used; before layout getWidth and
            // getHeight return 0, and the bitmap is then scaled to the measured size.
            vinImage.post(() -> vinImage.setImageBitmap(BitmapUtils.zoomImg(tempBm, vinImage.getWidth(), vinImage.getHeight())));
            // Remembered only when a picture is shown, so renderLocation uploads the latest shown
            // scan picture.
            this.vinPicPath = picIdOrPath;
        }
    }

    /**
     * The force icon shows the vehicle's forced state, and a forced vehicle opens the status photo
     * slots at once.
     */
    @Override
    public void renderVehicleForceStatus(boolean isForced) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVehicleForceStatus: null == container");
            return;
        }

        ImageView forceIv = container.findViewById(R.id.iv_vehicle_force_status);
        forceIv.setVisibility(isForced ? View.VISIBLE : View.INVISIBLE);
        if (isForced) {
            //启用vin码扫描相关功能
            takePhoto4CarVin();
        }
        // Stored in the inherited flag that hidePhoto4Car checks, so forced photos stay visible
        // after a successful VIN check.
        this.isForced = isForced;
    }

    /**
     * Shows the forced marker inside the mileage section; it needs the view to exist.
     */
    @Override
    public void renderOdoForceStatus(boolean isForced) {
        getView().findViewById(R.id.layout_car_mileage).findViewById(R.id.iv_odo_force_status)
                .setVisibility(isForced ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a saved VIN result. A status of 2 shows the error text in red and opens the photo
     * slots; any other status shows the stored VIN normally.
     */
    @Override
    public void renderWindshieldContent(String vinContent, String picIdOrpath, int pic_type, int status) {
        LogUtils.d(TAG, "renderWindshieldContent() called with: scanContent = [" + vinContent + "], scanPicId = [" + picIdOrpath + "]");


        if (null != vinInput) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View infoGroup = container.findViewById(R.id.ll_ad_audit_vin);
            Drawable drawable;
            int color;
            String vinShow;

            if (status == 2) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                vinShow = getString(R.string.vin_error);
                takePhoto4CarVin();
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
                vinShow = vinContent;
            }
            //vin码扫描状态
            CacheUtils.getInstance().put("vehicleVinScanStatus", status);
            infoGroup.setBackground(drawable);
            vinInput.setText(vinShow);
            vinInput.setTextColor(color);

        }
        if (null != vinImage) {

            vinImage.setVisibility(View.VISIBLE);
            // The saved picture is fetched by id or path through the presenter and loaded straight
            // into the VIN image.
            auditCarPresenter.downloadPic(picIdOrpath, pic_type, vinImage, getContext());
        }
    }

    /**
     * Map key is the picture type. Type 1 is the windshield VIN photo, 2–7 are the two random
     * slots, 8 is mileage, 9–10 damage, 11–12 demo and 17–18 used; any other key is ignored.
     */
    @Override
    public void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> pic) {
        if (null == pic) {
            LogUtils.d(TAG, "renderCarPhoto() called with: picMap = [" + pic + "]");
            return;
        }
        LogUtils.d(TAG, "renderCarPhoto() called with: picMap = [" + pic + "]");

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderCarPhoto: null == container");
            return;
        }

        View photoContainer;
        for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> entry : pic.entrySet()) {
            int picType = entry.getKey();
            // Looked up again for each entry because the 2–7 case narrows it to one slot.
            photoContainer = container.findViewById(R.id.cl_ac_audit_photo);
            switch (picType) {
                case 1:
                    vinPhotoTv.setVisibility(View.VISIBLE);
                    vinPhotoGroup.setVisibility(View.VISIBLE);
                    fillPhotoInfo(photoContainer.findViewById(R.id.layout_ac_audit_photo_1), entry.getValue());
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    vinPhotoTv.setVisibility(View.VISIBLE);
                    vinPhotoGroup.setVisibility(View.VISIBLE);
                    // Needs pothoBody from renderGet and a random-picture string with at least two
                    // parts. For example, with "3;6", type 3 fills slot 2, type 6 fills slot 3,
                    // and type 5 is skipped.
                    String pothoType[] = pothoBody.getRandomPic().split("[;]");

                    String[] items = getResources().getStringArray(R.array.car_photo);
                    int firPhotoType = Integer.parseInt(pothoType[0]);

                    int secPhotoType = Integer.parseInt(pothoType[1]);
                    if (picType == firPhotoType) {
                        photoContainer = photoContainer.findViewById(R.id.layout_ac_audit_photo_2);
                    } else if (picType == secPhotoType) {
                        photoContainer = photoContainer.findViewById(R.id.layout_ac_audit_photo_3);
                    } else {
                        // A type in 2..7 that matches neither random type is skipped; the map
                        // entries after it are still rendered.
                        continue;
                    }
                    fillPhotoInfo(photoContainer, entry.getValue());
                    break;

                case 8:
                    View mile = container.findViewById(R.id.layout_car_mileage);
                    mile.setVisibility(View.VISIBLE);
                    View milePhotoContainer = mile.findViewById(R.id.layout_ac_audit_mileage_photo);
                    // The mileage photo hides its location text.
                    milePhotoContainer.findViewById(R.id.tv_audit_loc).setVisibility(View.INVISIBLE);
                    fillPhotoInfo(milePhotoContainer, entry.getValue());
                    break;
                case 9:
                    View damage = container.findViewById(R.id.layout_car_damage);
                    damage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(damage.findViewById(R.id.layout_ac_audit_car_damage_photo_1), entry.getValue());
                    break;
                case 10:
                    damage = container.findViewById(R.id.layout_car_damage);
                    damage.setVisibility(View.VISIBLE);
                    fillPhotoInfo(damage.findViewById(R.id.layout_ac_audit_car_damage_photo_2), entry.getValue());
                    break;
                case 11:
                    View demo = container.findViewById(R.id.layout_car_demo);
                    demo.setVisibility(View.VISIBLE);
                    fillPhotoInfo(demo.findViewById(R.id.layout_ac_audit_car_demo_photo_1), entry.getValue());
                    break;
                case 12:
                    demo = container.findViewById(R.id.layout_car_demo);
                    demo.setVisibility(View.VISIBLE);
                    fillPhotoInfo(demo.findViewById(R.id.layout_ac_audit_car_demo_photo_2), entry.getValue());

                    break;
                case 17:
                    View used = container.findViewById(R.id.layout_car_used);
                    used.setVisibility(View.VISIBLE);
                    fillPhotoInfo(used.findViewById(R.id.layout_ac_audit_car_used_photo_1), entry.getValue());
                    break;
                case 18:
                    used = container.findViewById(R.id.layout_car_used);
                    used.setVisibility(View.VISIBLE);
                    fillPhotoInfo(used.findViewById(R.id.layout_ac_audit_car_used_photo_2), entry.getValue());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Fills one photo slot. It shows the fence text, loads the picture and wires the click and
     * delete actions; a null slot, info or context leaves the slot untouched.
     */
    private void fillPhotoInfo(View photoContainer, VehicleListResponse.vehicleDetail.PicInfo info) {

        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + info);
        if (null == photoContainer) {
            return;
        }
        if (null == info) {
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }
        TextView tvLoc = photoContainer.findViewById(R.id.tv_audit_loc);
        // Mileage photos, type 8, keep their location text untouched; other types show the fence,
        // or keep the space as INVISIBLE when it is empty.
        if (info.getPicType() != 8) {
            //里程照片没有经纬度，由于占位，设置不可用
            String loc = info.getPicFence();
            int visible = TextUtils.isEmpty(loc) ? View.INVISIBLE : View.VISIBLE;
            tvLoc.setVisibility(visible);
            tvLoc.setText(loc);
        }
        ImageView del = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        del.setVisibility(View.VISIBLE);
        ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        auditCarPresenter.downloadPic(info.getPicId(), info.getPicType(), photo, getContext());
        addDisposable(RxViewEx.clicks(photo).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(viewClass -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(photo, info.getPicType(), tvLoc);


                    // Brings the delete icon back half a second after a photo tap.
                    del.postDelayed(() -> del.setVisibility(View.VISIBLE), 500);
                }));
        // The picture type is kept in the delete icon's tag and read back on click, so the
        // presenter deletes the matching type.
        del.setTag(info.getPicType());
        addDisposable(RxViewEx.clicks(del).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(viewClass -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click set");
                    // Deleting resets the slot to the camera icon and clears the photo tag; the
                    // presenter is told the type only if it still exists.
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    tvLoc.setVisibility(View.INVISIBLE);
                    del.setVisibility(View.GONE);


                    if (auditCarPresenter != null) {
                        int type = (int) del.getTag();
                        auditCarPresenter.deletePhoto(type);
                    }
                }));

        int picType = info.getPicType();
        // Only types 2–7 get a label, from car_photo at index type minus 2. For example, type 4
        // uses items[2].
        if (picType > 1 && picType < 8) {
            String[] items = getResources().getStringArray(R.array.car_photo);
            TextView text = photoContainer.findViewById(R.id.tv_audit_photo);
            text.setText(items[picType - 2]);
        }
    }

    /**
     * Shows the correct or error status icon; it does nothing without a view or context.
     */
    @Override
    public void setCarStatus(boolean correct) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }

        ImageView statusIv = container.findViewById(R.id.iv_ac_audit_car_status);

        Drawable drawable = correct ? context.getDrawable(R.drawable.report_status_correct) :
                context.getDrawable(R.drawable.report_status_error);
        statusIv.setImageDrawable(drawable);
    }

    /**
     * Status 0 checks "none", 1 checks "no" and 2 checks "yes"; any other value leaves the boxes
     * as they are, but the section is still shown.
     */
    @Override
    public void renderKeyMatch(int matchStatus) {
        LogUtils.d(TAG, "renderKeyMatch() called with: matchStatus = [" + matchStatus + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderKeyMatch: null == container");
            return;
        }

        container.findViewById(R.id.tv_ac_audit_car_match_key).setVisibility(View.VISIBLE);
        container.findViewById(R.id.cl_ac_audit_car_match_key).setVisibility(View.VISIBLE);

        CheckBox none = container.findViewById(R.id.cb_match_none);
        CheckBox yes = container.findViewById(R.id.cb_match_yes);
        CheckBox no = container.findViewById(R.id.cb_match_no);
        if (matchStatus == 0) {
            none.setChecked(true);
            yes.setChecked(false);
            no.setChecked(false);
        } else if (1 == matchStatus) {
            none.setChecked(false);
            yes.setChecked(false);
            no.setChecked(true);
        } else if (2 == matchStatus) {
            none.setChecked(false);
            yes.setChecked(true);
            no.setChecked(false);
        }

        // checkedChanges emits each box's current state on subscription. This flag marks the first
        // emission of the "yes" box, so its start-up state shows no toast.
        AtomicBoolean initialCheck = new AtomicBoolean(true);
        // The three listeners keep the boxes exclusive: checking one unchecks the other two and
        // sends its status to the presenter. Because of the initial emission, the box that starts
        // checked re-sends its status at once.
        addDisposable(RxCompoundButton.checkedChanges(none).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        yes.setChecked(false);
                        no.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(0);
                    }
                }));
        addDisposable(RxCompoundButton.checkedChanges(no).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        none.setChecked(false);
                        yes.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(1);
                    }
                }));
        addDisposable(RxCompoundButton.checkedChanges(yes).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // When AuditKeyPresenter.keyStatus is at most 1, checking "yes" is
                        // refused. After the first emission and while the fragment is visible, it
                        // shows a toast and unchecks the box; in every case the status is not
                        // sent.
                        if (AuditKeyPresenter.keyStatus <= 1) {
                            if (!initialCheck.get() && isVisible()) {
                                Toast.makeText(getContext(), "不能选择已匹配", Toast.LENGTH_SHORT).show();
                                yes.setChecked(false);
                            }
                            return;
                        }
                        none.setChecked(false);
                        no.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(2);
                    }
                    initialCheck.set(false);
                }));

    }

    /**
     * Shows the mileage section with the value as String.valueOf gives it, for example 1234.0 as
     * "1234.0". The text watcher then sends each edit to the presenter, and the mileage photo slot
     * gets type 8.
     */
    @Override
    public void renderMiles(Double miles) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderMiles: null == container");
            return;
        }
        View mile = container.findViewById(R.id.layout_car_mileage);
        mile.setVisibility(View.VISIBLE);

        EditText mileInput = mile.findViewById(R.id.et_ac_audit_car_mileage);
        mileInput.setText(String.valueOf(miles));
        mileInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                EditText et = (EditText) v;
                //注意使用post;
                et.post(() -> mileInput.setSelection(et.getText().length()));
            }
        });
        mileInput.addTextChangedListener(textWatcher);

        setPhotoText(R.id.layout_ac_audit_mileage_photo, getString(R.string.audit_car_mileage));
        setPhotoClick(R.id.layout_ac_audit_mileage_photo, 8);
    }

    /**
     * Shows the damage section with two unlabelled slots for types 9 and 10.
     */
    @Override
    public void renderDamage() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDamage: null == container");
            return;
        }

        container.findViewById(R.id.layout_car_damage).setVisibility(View.VISIBLE);
        setPhotoText(R.id.layout_ac_audit_car_damage_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_1, 9);
        setPhotoText(R.id.layout_ac_audit_car_damage_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_2, 10);
    }

    /**
     * Shows the demo section with two unlabelled slots for types 11 and 12.
     */
    @Override
    public void renderDemo() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDemo: null == container");
            return;
        }

        container.findViewById(R.id.layout_car_demo).setVisibility(View.VISIBLE);
        setPhotoText(R.id.layout_ac_audit_car_demo_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_1, 11);
        setPhotoText(R.id.layout_ac_audit_car_demo_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_2, 12);
    }

    /**
     * Shows the used-car section with two unlabelled slots for types 17 and 18.
     */
    @Override
    public void renderUsed() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderUsed: null == container");
            return;
        }

        container.findViewById(R.id.layout_car_used).setVisibility(View.VISIBLE);
        setPhotoText(R.id.layout_ac_audit_car_used_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_1, 17);
        setPhotoText(R.id.layout_ac_audit_car_used_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_2, 18);
    }

    /**
     * Shows "-" for a missing model or activation date. The activation date is a timestamp string
     * turned into yyyy-MM-dd text.
     */
    @Override
    public void renderCarConfig(String modle, String activationDate, String assetCondition, String latestLocationType) {
        TextView tv_car_modle_value = (TextView) getView().findViewById(R.id.tv_car_modle_value);// 车型
        if (modle != null) {
            tv_car_modle_value.setText(modle);
        } else {
            tv_car_modle_value.setText("-");
        }
        tv_loan_date_value = (TextView) getView().findViewById(R.id.tv_loan_date_value);// 贷款日期

        if (activationDate != null) {
            String ts = DateFormatUtils.timeStamp2Date(activationDate, "yyyy-MM-dd");
            tv_loan_date_value.setText(ts);
        } else {
            tv_loan_date_value.setText("-");
        }
    }

    /**
     * Returns the input text, which is the vin_error string after a failed scan. It returns null
     * before initWindshieldVin has run.
     */
    @Override
    public String getScanVin() {
        if (null != vinInput) {
            return vinInput.getText().toString();
        }
        return null;
    }

    /**
     * Only stores the body; takePhoto4CarVin and renderCarPhoto read its random-picture string
     * later.
     */
    @Override
    public void renderGet(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        pothoBody = body;
    }

    @Override
    public void updateSaveBtnStatus() {
        // Pushes true to the inherited save-button subject.
        isSaveBtnClickable.onNext(true);
    }

    /**
     * Clears the previous scan data first, but only on a successful scan. Then it runs every photo
     * deletion the presenter has queued, for any request code, and empties the queue before the
     * new scan result is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode + ", requestCode=" + requestCode);
        //处理上一次vin码扫理结果数据
        clearPrevious4VinScanPic(requestCode, resultCode);
        for (int i = 0; i < auditCarPresenter.willdeletePic.size(); i++) {
            auditCarPresenter.RellydeletePhoto(auditCarPresenter.willdeletePic.get(i));
        }
        auditCarPresenter.willdeletePic.clear();

        handleResult(requestCode, resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only a successful scan. It sets the inherited picType to 1000, the type
     * renderLocation uploads with, and asks for the position again with the fragment's type.
     */
    public void handleResult(int requestCode, int resultCode) {
        if (REQUEST_CODE_SCAN_VIN == requestCode && Activity.RESULT_OK == resultCode) {
            picType = 1000;
            getGps(1, null, type);
            //获取vin码的识别码，和识别内容
            int code = (int) CacheUtils.getInstance().get("vinRecogCode");

            String vinContent = getString(R.string.vin_error);
            //当vin扫描成功时触发
            switch (code) {
                case 0:

                    vinContent = handleRecogCodeWhenSuccess();

                    break;
                default:

                    // A failed recognition opens the photo slots, marks status 2 and hands the
                    // vin_error string to the presenter as the VIN.
                    takePhoto4CarVin();
                    //vin码扫描状态
                    CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
                    if (null != auditCarPresenter) {
                        auditCarPresenter.setCarVin(vinContent);
                    }
                    break;

            }
            //设置vin码扫描内容（是识别内容，或提示错误信息）和图片（tmp路径）
            setWindshieldVinContent(vinContent, (String) CacheUtils.getInstance().get("vinPicPath"));

        }
    }

    /**
     * 处理上一次扫描结果的vin码清理
     *
     * @param requestCode
     * @param resultCode
     */
    private void clearPrevious4VinScanPic(int requestCode, int resultCode) {
        // A cancelled scan keeps the previous VIN, picture and photos.
        if (REQUEST_CODE_SCAN_VIN == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != auditCarPresenter) {
                //重新扫码前，删除上一次的vin码缓存数据
                auditCarPresenter.deleteScanCarVinPic();
                //设置上一次扫描的textinput区域和图片
                clearCarPhotos(getView());
            }
        }
    }

    /**
     * A recognized VIN still has to pass the presenter's setCarVin check. If it passes, status 1
     * is cached and the photos are hidden; if not, the error text, status 2 and the photo slots
     * replace it.
     */
    private String handleRecogCodeWhenSuccess() {
        String vinContent;
        //识别成功，设置vin码扫描内容（识别内容）和图片（tmp路径）
        vinContent = (String) CacheUtils.getInstance().get("vin");
        //将扫描结果设置给presenter

        boolean flag = auditCarPresenter != null && auditCarPresenter.setCarVin(vinContent);
        if (flag) {
            //vin码扫描状态
            CacheUtils.getInstance().put("vehicleVinScanStatus", 1);

            //校验成功，隐藏车辆状态拍照
            hidePhoto4Car();
        } else {
            vinContent = getString(R.string.vin_error);
            CacheUtils.getInstance().put("vehicleVinScanStatus", 2);
            takePhoto4CarVin();
        }
        return vinContent;
    }

    /**
     * Keeps the status photos visible for a forced vehicle, whatever the VIN result.
     */
    private void hidePhoto4Car() {
        if (isForced) {
            return;
        }
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.GONE);
        }
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the VIN input to normal styling and empty text, removes the VIN image and clears the
     * address and storehouse rows. It also blanks the location type and address in the presenter's
     * save request, empties the three status photo slots and hides them unless forced. It needs a
     * non-null container and context.
     */
    private void clearCarPhotos(View container) {
        View infoGroup = container.findViewById(R.id.ll_ad_audit_vin);
        Context context = getContext();
        Drawable drawable = context.getDrawable(R.drawable.bg_rect_input);
        int color = context.getColor(R.color.font_black);
        infoGroup.setBackground(drawable);
        vinInput.setTextColor(color);
        vinInput.setText("");
        vinImage.setImageDrawable(null);
        vinImage.setVisibility(View.GONE);
        //设置 位置信息 不可见
        container.findViewById(R.id.tv_acb_address).setVisibility(View.GONE);
        TextView addressTv = container.findViewById(R.id.tv_acb_address_value);
        addressTv.setVisibility(View.GONE);
        addressTv.setText("");

        container.findViewById(R.id.tv_acb_storehouse).setVisibility(View.GONE);
        TextView storeHouseTv = container.findViewById(R.id.tv_acb_storehouse_value);
        storeHouseTv.setVisibility(View.GONE);
        storeHouseTv.setText("");
        //重置需要保存的acb定位位置信息 为空
        SaveVehicleDetailRequest request = auditCarPresenter.getSaveVehicleDetailRequest();
        if (request != null) {
            request.setLocationType("");
            request.setAddress("");
        }
        //清除状态里的照片
        clearCarPhoto(R.id.layout_ac_audit_photo_1);
        clearCarPhoto(R.id.layout_ac_audit_photo_2);
        clearCarPhoto(R.id.layout_ac_audit_photo_3);
        //隐藏状态拍照区域
        hidePhoto4Car();
    }

    /**
     * Returns one slot to its empty state. The delete icon is hidden, the location text is cleared
     * and the camera icon is shown with a null tag.
     */
    private void clearCarPhoto(int containerId) {

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }

        View photoContainer = container.findViewById(containerId);

        ImageView del = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == del) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        del.setVisibility(View.GONE);
        TextView tvLoc = photoContainer.findViewById(R.id.tv_audit_loc);
        tvLoc.setText("");
        tvLoc.setVisibility(View.INVISIBLE);

        ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }

        photo.setImageDrawable(context().getDrawable(R.drawable.camera));
        photo.setTag(null);

    }

    /**
     * Shows the status photo section with slot 1 for the windshield VIN, type 1, then scrolls the
     * inherited scroll container to the windshield VIN label.
     */
    private void takePhoto4CarVin() {
        LogUtils.d(TAG, "takePhoto4CarVin: ");
        if (null != vinPhotoTv) {
            vinPhotoTv.setVisibility(View.VISIBLE);
        }
        if (null != vinPhotoGroup) {
            vinPhotoGroup.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_ac_audit_photo_1, getString(R.string.audit_car_windshield_vin));
            setPhotoClick(R.id.layout_ac_audit_photo_1, 1);
            // The random slots are labelled and wired at most once. picHasInited is set before
            // pothoBody is checked, so a first call before renderGet leaves them unlabelled. For
            // example, "2;5" gives slot 2 label items[0] with type 2 and slot 3 label items[3]
            // with type 5.
            if (!picHasInited) {
                picHasInited = true;
                if (pothoBody != null) {
                    String pothoType[] = pothoBody.getRandomPic().split("[;]");

                    String[] items = getResources().getStringArray(R.array.car_photo);
                    int pType1 = Integer.parseInt(pothoType[0]);
                    setPhotoText(R.id.layout_ac_audit_photo_2, items[pType1 - 2]);
                    setPhotoClick(R.id.layout_ac_audit_photo_2, pType1);


                    int pType2 = Integer.parseInt(pothoType[1]);
                    setPhotoText(R.id.layout_ac_audit_photo_3, items[pType2 - 2]);
                    setPhotoClick(R.id.layout_ac_audit_photo_3, pType2);
                }
            }
        }
        if (null != windShieldVin) {
            int y = windShieldVin.getTop();
            scContainer.smoothScrollTo(0, y);
        }
    }

    /**
     * Sent to the presenter on each mileage change. Text that does not parse, such as "" or "12a",
     * is logged and the presenter's mileage is left as it was; "12.5" sends 12.5.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("-1-onTextChanged-->" + s.toString() + "<--");
            if (auditCarPresenter != null) {
                String mileStr = s.toString();
                LogUtils.d(TAG, "renderMiles: valueStr=" + mileStr);
                try {
                    Double miles = Double.parseDouble(mileStr);
                    auditCarPresenter.setMileage(miles);
                } catch (Exception e) {
                    LogUtils.e(TAG, "renderMiles: ", e);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("-2-beforeTextChanged-->" + s.toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-3-afterTextChanged-->" + s.toString() + "<--");
        }
    };

    /**
     * Set by takePhoto4CarVin the first time the photo section opens, so the random slots are set
     * up only once for this fragment instance.
     */
    private boolean picHasInited = false;
}
