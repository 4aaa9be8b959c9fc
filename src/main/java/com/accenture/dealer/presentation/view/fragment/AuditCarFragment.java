/*
 * Shows one vehicle's audit details and photo slots for a dealer and acts as the view that
 * AuditCarPresenter drives. The presenter calls the render methods, which look up widgets in the
 * inflated layout and then fill, show or hide them. User input goes back through presenter setters
 * and upload or delete calls: the VIN scan launch, the key-match checkboxes, mileage edits, photo
 * taps and photo deletes. Most render methods return early when getView() is null, so calls made
 * before onViewCreated do nothing. The body stored by renderGet supplies the random-picture string
 * that picks which two photo types fill slots 2 and 3, so it must be set before takePhoto4CarVin
 * or renderCarPhoto reads it.
 */
package com.accenture.dealer.presentation.view.fragment;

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

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditCarPresenter;
import com.accenture.dealer.presentation.view.AuditCarView;
import com.accenture.dealer.presentation.view.activity.VinScanActivity;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Implements AuditCarView so the presenter can push data in. The presenter's view reference is set
 * either in newInstance or in onCreate.
 */
public class AuditCarFragment extends BaseFragment implements AuditCarView {

    private static final String TAG = "AuditCarFragment --- ";

    /**
     * Identifies the VinScanActivity launch made from the scan icon, so an activity result
     * carrying this code belongs to the VIN scan.
     */
    public static final int REQUEST_CODE_SCAN_VIN = 200;

    /**
     * Set by newInstance. The rebuild path in onCreate does not touch it, so it keeps its default
     * of 0 there.
     */
    private int type = 0;

    private AuditCarPresenter auditCarPresenter;
    /**
     * Cached by renderCarConfig the first time it runs.
     */
    private TextView tv_loan_date_value;

    /**
     * 是否从扫描车架号界面回来
     */
    private boolean isFromScan = false;

    /**
     * Last VIN given to renderVin. renderWindshieldContent compares scanned text against it. It
     * stays empty until renderVin runs, so before that any non-empty scan counts as a mismatch.
     */
    public String pubvin="";

    /**
     * The windshield VIN widgets are looked up once in initWindshieldVin and stay null until then.
     * The VIN setters check vinInput and vinImage for null before using them.
     */
    private TextView windShieldVin;
    private EditText vinInput;
    private ImageView vinImage;
    private TextView vinPhotoTv;
    private View vinPhotoGroup;
    boolean carHasOne=false;
    /**
     * Vehicle detail stored by renderGet. Only its random-picture string is read here.
     */
    GetVehicleDetailResponse.Body body;

    /**
     * Makes the slot 2 and slot 3 labelling and click binding in takePhoto4CarVin run once per
     * fragment instance. That method is reached from renderVehicleForceStatus, showWindshieldPhoto
     * and renderCarPhoto, and can run several times.
     */
    private boolean picHasInited = false;

    static {
        // Turns on debug logging for this tag when the class is loaded, before any instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Builds the presenter on the new fragment's provider and wires both directions before
     * returning. Because auditCarPresenter is then non-null, onCreate skips its own rebuild.
     */
    public static AuditCarFragment newInstance(int type) {
        AuditCarFragment auditCarFragment = new AuditCarFragment();
        auditCarFragment.type = type;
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

    /**
     * Also passes the same instance to setAuditBasePresenter, so the base-class logic and this
     * class share one presenter. Replacing the presenter should go through this setter so the two
     * never drift apart.
     */
    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter) {
        this.auditCarPresenter = auditCarPresenter;

        setAuditBasePresenter(auditCarPresenter);
    }

    public void setFromScan(boolean fromScan) {
        isFromScan = fromScan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audit_car_dealer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.d(TAG, "onViewCreated: ");

        // init runs after super.onViewCreated, when getView() already returns the inflated layout
        // that init searches.
        init();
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
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");

        // Stored before the view check, so the VIN is kept for later comparison even when no view
        // exists yet.
        pubvin=vin;

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }
        TextView tvValue = container.findViewById(R.id.tv_acb_vin_value);
        tvValue.setText(vin);
    }

    @Override
    public void renderDealer(String dealer, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealer + "], dealerCode = [" + dealerCode + "]");

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView tvValue = container.findViewById(R.id.tv_acb_dealer_value);
        tvValue.setText(dealer);

        TextView tvCodeValue = container.findViewById(R.id.tv_acb_dealer_code_value);
        tvCodeValue.setText(dealerCode);
    }

    @Override
    public void renderLocation(String location,String address) {
        LogUtils.d(TAG, "renderLocation() called with: location = [" + location + "], address = [" + address + "]," + " -isFromScan=" + isFromScan);

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderLocationType: null == container");
            return;
        }

        TextView tvServerTxt = container.findViewById(R.id.tv_acb_storehouse);
        TextView tvServerValue = container.findViewById(R.id.tv_acb_storehouse_value);
        // TextUtils.isEmpty treats null and "" alike. Either one hides both the label and the
        // value, so no label is left without its value.
        if (!TextUtils.isEmpty(location)) {
            tvServerValue.setText(location);
            tvServerValue.setVisibility(View.VISIBLE);
            tvServerTxt.setVisibility(View.VISIBLE);
        } else {
            tvServerValue.setVisibility(View.GONE);
            tvServerTxt.setVisibility(View.GONE);
        }

        TextView tvAddressTxt = container.findViewById(R.id.tv_acb_address);
        TextView tvAddressValue = container.findViewById(R.id.tv_acb_address_value);
        if (!TextUtils.isEmpty(address)) {
            tvAddressValue.setText(address);
            tvAddressValue.setVisibility(View.VISIBLE);
            tvAddressTxt.setVisibility(View.VISIBLE);
        } else {
            tvAddressValue.setVisibility(View.GONE);
            tvAddressTxt.setVisibility(View.GONE);
        }
    }

    private void init() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        // Hands the scroll container to the base class.
        setScContainer(container.findViewById(R.id.sv_ac_container));

        // The location and address rows start hidden and only appear when renderLocation receives
        // non-empty text.
        TextView tvServerTxt = container.findViewById(R.id.tv_acb_storehouse);
        tvServerTxt.setVisibility(View.GONE);
        TextView tvServerValue = container.findViewById(R.id.tv_acb_storehouse_value);
        tvServerValue.setVisibility(View.GONE);
        TextView tvAddressTxt = container.findViewById(R.id.tv_acb_address);
        tvAddressTxt.setVisibility(View.GONE);
        TextView tvAddressValue = container.findViewById(R.id.tv_acb_address_value);
        tvAddressValue.setVisibility(View.GONE);

        // The delete icons in slots 2 and 3 start hidden. fillPhotoInfoResult shows a slot's icon
        // 500 ms after a photo tap.
        View carPhotoLoc1 = container.findViewById(R.id.layout_ac_audit_photo_2).findViewById(R.id.iv_audit_photo_delete);
        carPhotoLoc1.setVisibility(View.GONE);
        View carPhotoLoc2 = container.findViewById(R.id.layout_ac_audit_photo_3).findViewById(R.id.iv_audit_photo_delete);
        carPhotoLoc2.setVisibility(View.GONE);

        initWindshieldVin(container);

        initRemark();
    }

    private void initWindshieldVin(View container) {
        LogUtils.d(TAG, "initWindshieldVin: ");

        windShieldVin = container.findViewById(R.id.tv_ad_audit_windshield_vin);

        vinInput = container.findViewById(R.id.et_ad_audit_vin_input);
        vinImage = container.findViewById(R.id.iv_ad_audit_vin);

        ImageView imgScan = container.findViewById(R.id.iv_ad_audit_vin_scan);
        // Each tap on the scan icon asks for the camera, storage and location permissions
        // together. RxPermissions.request emits a single Boolean that is true only when every
        // permission was granted. The inner permission subscription is registered with
        // addDisposable too.
        addDisposable(RxViewEx.clicks(imgScan).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(
                        new RxPermissions(AuditCarFragment.this)
                                .request(Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribe(aBoolean -> {
                                    // Boolean.TRUE.equals also tolerates a null emission and takes
                                    // the denial branch for it.
                                    if (Boolean.TRUE.equals(aBoolean)) {
                                        Intent intent = new Intent(getContext(), VinScanActivity.class);
                                        // The title and scan type travel as extras so
                                        // VinScanActivity knows this is the audit-car VIN scan.
                                        intent.putExtra("extraTitle", getString(R.string.vin_car_title));
                                        intent.putExtra("extraScanType", VinScanActivity.SCAN_AUDIT_CAR_VIN);
                                        startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                })
                )
                )
        );

        // The windshield photo label and photo group stay hidden until takePhoto4CarVin reveals
        // them.
        vinPhotoTv = container.findViewById(R.id.tv_ac_audit_photo);
        vinPhotoTv.setVisibility(View.GONE);
        vinPhotoGroup = container.findViewById(R.id.cl_ac_audit_photo);
        vinPhotoGroup.setVisibility(View.GONE);
    }


    /**
     * Shows a scan result in the VIN input, then displays and uploads the scanned picture. When
     * scanContent equals the vin_error string, the input gets a red background and red text;
     * otherwise it gets the normal input style. The picture is decoded from scanPicId, bounded by
     * the screen size, and then uploaded with type 1000 and the current time.
     */
    private void setWindshieldVinContent(String scanContent, String scanPicId) {
        LogUtils.d(TAG, "setWindshieldVinContent() called with: vin = [" + scanContent + "], vinPicPath = [" + scanPicId + "]");

        if (vinInput != null) {
            View container = getView();
            if (container == null) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);

            Drawable bgDrawable;
            int textColorResId;
            // Compares against the localized vin_error text, so it matches only when the scan
            // produced exactly that message.
            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                bgDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColorResId = context.getColor(R.color.product_red);
            } else {
                bgDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColorResId = context.getColor(R.color.font_black);
            }
            vinContainer.setBackground(bgDrawable);

            vinInput.setText(scanContent);
            vinInput.setTextColor(textColorResId);
        }

        if (vinImage == null) {
            return;
        }

        // An empty or null picture id hides the image and skips the upload, although the VIN text
        // above has already been applied.
        if (TextUtils.isEmpty(scanPicId)) {
            vinImage.setVisibility(View.GONE);
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        WindowManager windowManager = activity.getWindowManager();
        if (windowManager == null) {
            return;
        }

        Point size = new Point();
        // The display size is the upper bound passed to getSmallBitmap, so the decoded bitmap is
        // no larger than the screen needs.
        windowManager.getDefaultDisplay().getSize(size);
        final Bitmap image = StreamUtil.getSmallBitmap(scanPicId, size.x, size.y);

        vinImage.setVisibility(View.VISIBLE);
        // post defers scaling until vinImage has been laid out, because getWidth and getHeight
        // return 0 before the first layout pass.
        vinImage.post(() -> vinImage.setImageBitmap(BitmapUtils.zoomImg(image, vinImage.getWidth(), vinImage.getHeight())));

        if (auditCarPresenter != null) {
            auditCarPresenter.setScanContent(scanContent);
            // The timestamp is month first with a 24-hour clock and seconds. SimpleDateFormat is
            // created per call rather than shared.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String curDate = sdf.format(new Date());
            auditCarPresenter.uploadPic(scanPicId, 1000, curDate);
        }
    }

    @Override
    public void renderRemark(String remark) {
        // A null or empty remark is replaced by the default remark string, so the field never
        // shows blank.
        TextView tvRemakValue = getView().findViewById(R.id.tv_acb_remarks_value);
        if (TextUtils.isEmpty(remark)) {
            remark = getString(R.string.audit_car_inventory_basic_remark_default);
        }
        tvRemakValue.setText(remark);
    }

    @Override
    public void renderVehicleForceStatus(boolean isForced) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVehicleForceStatus: null == container");
            return;
        }

        ImageView imageView = container.findViewById(R.id.iv_vehicle_force_status);
        // INVISIBLE keeps the icon's space in the layout, unlike the odometer icon in
        // renderOdoForceStatus, which uses GONE.
        imageView.setVisibility(isForced ? View.VISIBLE : View.INVISIBLE);

        if (isForced) {
            // A forced vehicle also reveals the windshield photo section, with its random extra
            // slots.
            takePhoto4CarVin();
        }

        // Records the state in isForced, a field that is not declared in this class.
        this.isForced = isForced;
    }

    /**
     * Reveals the windshield photo section and labels slot 1. On the first call only, it also
     * labels slots 2 and 3 and binds their taps using the two types in body's random-picture
     * string.
     */
    private void takePhoto4CarVin() {
        LogUtils.d(TAG, "takePhoto4CarVin: ");
        if (vinPhotoTv != null) {
            vinPhotoTv.setVisibility(View.VISIBLE);
        }
        if (vinPhotoGroup != null) {
            vinPhotoGroup.setVisibility(View.VISIBLE);

            setPhotoText(R.id.layout_ac_audit_photo_1, getString(R.string.audit_car_windshield_vin));

            if (!picHasInited) {
                picHasInited = true;

                String RnadomArr = body.getRandomPic();
                // The string is split on ';' and its first two parts are read as picture types.
                // For "4;6", slot 2 gets car_photo[2] and opens type 4, and slot 3 gets
                // car_photo[4] and opens type 6. A type is used at index type - 2 in the car_photo
                // array.
                String[] tmp = RnadomArr.split("[;]");
                String[] arr = getResources().getStringArray(R.array.car_photo);
                int type1 = Integer.parseInt(tmp[0]);
                setPhotoText(R.id.layout_ac_audit_photo_2, arr[type1 - 2]);
                setPhotoClick(R.id.layout_ac_audit_photo_2, type1);

                int type2 = Integer.parseInt(tmp[1]);
                setPhotoText(R.id.layout_ac_audit_photo_3, arr[type2 - 2]);
                setPhotoClick(R.id.layout_ac_audit_photo_3, type2);
            }
        }
    }

    /**
     * Shows the section, then runs the same one-time slot setup as takePhoto4CarVin.
     * renderCarPhoto calls this for each windshield or random-slot entry.
     */
    @Override
    public void showWindshieldPhoto() {
        vinPhotoTv.setVisibility(View.VISIBLE);
        vinPhotoGroup.setVisibility(View.VISIBLE);

        takePhoto4CarVin();
    }

    @Override
    public void renderWindshieldContent(String scanContent, String scanPicId, int micPicType, String fenceId) {
        LogUtils.d(TAG, "renderWindshieldContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "]");
        if (vinInput != null) {
            View container = getView();
            if (container == null) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            View vinContainer = container.findViewById(R.id.ll_ad_audit_vin);

            Drawable bgDrawable;
            int textColorResId;
            String text;

            // This string is used as display text only; it replaces the scanned content when the
            // two VINs differ.
            String regex = getString(R.string.vin_error);
            if(!TextUtils.equals(pubvin, scanContent)) {
                bgDrawable = context.getDrawable(R.drawable.bg_second_label_red);
                textColorResId = context.getColor(R.color.product_red);
                text = regex;
            } else {
                bgDrawable = context.getDrawable(R.drawable.bg_rect_input);
                textColorResId = context.getColor(R.color.font_black);
                text = scanContent;
            }

            vinContainer.setBackground(bgDrawable);
            vinInput.setText(text);
            vinInput.setTextColor(textColorResId);
        }

        if (vinImage != null) {
            vinImage.setVisibility(View.VISIBLE);
            auditCarPresenter.downloadPic(scanPicId, micPicType, fenceId, vinImage);
        }
    }

    @Override
    public void renderOdoForceStatus(boolean isForced) {
        View container = getView();
        View mileageLayout = container.findViewById(R.id.layout_car_mileage);

        ImageView imageView = mileageLayout.findViewById(R.id.iv_odo_force_status);
        // GONE removes the icon from the layout, unlike INVISIBLE for the vehicle force icon.
        imageView.setVisibility(isForced ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picInfoMap, int type) {
        LogUtils.d(TAG, "renderCarPhoto() called with: picMap = [" + picInfoMap + "], scanStatus=" + type);
        if (type == 2) {
            takePhoto4CarVin();
        }

        if (picInfoMap == null || picInfoMap.size() == 0) {
            return;
        }

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderCarPhoto: null == container");
            return;
        }
        // fromIterable emits the entries in the map's iteration order during subscribe, so the
        // slots are filled before this method returns.
        Disposable disposable = Observable.fromIterable(picInfoMap.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(entry -> {
                    int picType = entry.getKey();
                    View carPhotoLayout = container.findViewById(R.id.cl_ac_audit_photo);
                    switch (picType) {
                        case 1://车窗车架号
                            showWindshieldPhoto();
                            View carPhotoLoc1 = carPhotoLayout.findViewById(R.id.layout_ac_audit_photo_1);
                            fillPhotoInfo(carPhotoLoc1, entry.getValue());
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            showWindshieldPhoto();
                            // Re-reads the random pair for each entry. For a pair "3;5", a type 3
                            // entry fills slot 2, a type 5 entry fills slot 3, and a type 4 entry
                            // is skipped.
                            String randomValue = body.getRandomPic();
                            String[] tmp = randomValue.split("[;]");
                            String[] arr = getResources().getStringArray(R.array.car_photo);
                            int type1 = Integer.parseInt(tmp[0]);
                            int type2 = Integer.parseInt(tmp[1]);
                            View carPhotoLoc2;
                            if (picType == type1) {
                                carPhotoLoc2 = carPhotoLayout.findViewById(R.id.layout_ac_audit_photo_2);
                            } else if (picType == type2) {
                                carPhotoLoc2 = carPhotoLayout.findViewById(R.id.layout_ac_audit_photo_3);
                            } else {
                                // This return leaves only the lambda, so this entry is dropped and
                                // the remaining entries are still processed.
                                return;
                            }
                            fillPhotoInfo(carPhotoLoc2, entry.getValue());
                            break;
                        case 8://里程Odo
                            View mileageLayout = container.findViewById(R.id.layout_car_mileage);
                            mileageLayout.setVisibility(View.VISIBLE);
                            View mileageLayoutInfo = mileageLayout.findViewById(R.id.layout_ac_audit_mileage_photo);
                            fillPhotoInfo(mileageLayoutInfo, entry.getValue());
                            break;
                        case 9://车身损伤
                        case 10:
                            View damageLayout = container.findViewById(R.id.layout_car_damage);
                            damageLayout.setVisibility(View.VISIBLE);
                            View carPhoto;
                            if (picType == 9) {
                                carPhoto = damageLayout.findViewById(R.id.layout_ac_audit_car_damage_photo_1);
                            } else {
                                carPhoto = damageLayout.findViewById(R.id.layout_ac_audit_car_damage_photo_2);
                            }
                            fillPhotoInfo(carPhoto, entry.getValue());
                            break;
                        case 11://样车
                        case 12:
                            View demoLayout = container.findViewById(R.id.layout_car_demo);
                            demoLayout.setVisibility(View.VISIBLE);
                            View demoPhoto;
                            if (picType == 11) {
                                demoPhoto = demoLayout.findViewById(R.id.layout_ac_audit_car_demo_photo_1);
                            } else {
                                demoPhoto = demoLayout.findViewById(R.id.layout_ac_audit_car_demo_photo_2);
                            }
                            fillPhotoInfo(demoPhoto, entry.getValue());
                            break;
                        case 17: {
                            View usedLayout = container.findViewById(R.id.layout_car_used);
                            usedLayout.setVisibility(View.VISIBLE);
                            View usedLayoutInfo1 = usedLayout.findViewById(R.id.layout_ac_audit_car_used_photo_1);
                            fillPhotoInfo(usedLayoutInfo1, entry.getValue());
                            break;
                        }
                        case 18: {
                            View usedLayout = container.findViewById(R.id.layout_car_used);
                            usedLayout.setVisibility(View.VISIBLE);
                            View usedLayoutInfo2 = usedLayout.findViewById(R.id.layout_ac_audit_car_used_photo_2);
                            fillPhotoInfo(usedLayoutInfo2, entry.getValue());
                            break;
                        }
                        default:
                            break;
                    }
                });
        addDisposable(disposable);
    }


    /**
     * Handles a tap on a filled photo. It passes the picture type and location view to
     * handlePhotoClick, then shows the delete icon half a second later.
     */
    void fillPhotoInfoResult(ImageView photo, VehicleListResponse.vehicleDetail.PicInfo picInfo, TextView tvLoc,
                             ImageView delete, Object o) {
        LogUtils.d(TAG, "fillPhotoInfo: photo click");

        handlePhotoClick(photo,picInfo.getPicType(),tvLoc);

        delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
    }

    /**
     * Fills one photo slot from server data: the location text, a background download of the
     * image, tap and delete handlers, and the slot label. It returns silently when the slot view,
     * picInfo or context is missing.
     */
    private void fillPhotoInfo(View container, final
    VehicleListResponse.vehicleDetail.PicInfo picInfo) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);

        if (container == null) {
            return;
        }

        if (picInfo == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        TextView tvLoc = container.findViewById(R.id.tv_audit_loc);
        String fenceId = picInfo.getPicFence();
        // An empty fence hides the location text with INVISIBLE, so the slot keeps its height.
        tvLoc.setVisibility(TextUtils.isEmpty(fenceId) ? View.INVISIBLE : View.VISIBLE);
        tvLoc.setText(fenceId);

        final ImageView delete = container.findViewById(R.id.iv_audit_photo_delete);
        // Delete starts hidden for a server photo and appears only after the photo is tapped.
        delete.setVisibility(View.GONE);

        final ImageView photo = container.findViewById(R.id.iv_audit_photo);
        // downloadPic runs on a thread started here, so this method returns before the image
        // arrives.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                auditCarPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), picInfo.getPicFence(), photo);
            }
        });
        t.start();

        // The tap consumer receives this fragment together with the slot's views and picInfo.
        addDisposable(RxViewEx.clicks(photo).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(new AuditCarPhotoConsumer(this, photo, picInfo, tvLoc, delete)));

        // The picture type is stored on the delete icon so the click handler can read it back. The
        // boxed Integer is unboxed by the int cast.
        delete.setTag(picInfo.getPicType());
        addDisposable(RxViewEx.clicks(delete).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(o -> {
            LogUtils.d(TAG, "fillPhotoInfo: delete click set");
            // Puts the slot back to the empty camera placeholder, clears the photo tag, and hides
            // the location and delete icon. It then tells the presenter which picture type to
            // delete.
            photo.setImageDrawable(context.getDrawable(R.drawable.camera));
            photo.setTag(null);
            tvLoc.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);
            if (auditCarPresenter != null) {
                int type = (int) delete.getTag();
                auditCarPresenter.deletePhoto(type);
            }
        }));

        int type = picInfo.getPicType();

        // Types 2 to 7 take their label from car_photo at index type - 2, so type 2 reads index 0
        // and type 7 reads index 5.
        if (1 < type && type < 8) {

            String res[] = getResources().getStringArray(R.array.car_photo);

            TextView tvPhotoTxt = container.findViewById(R.id.tv_audit_photo);
            tvPhotoTxt.setText(res[type - 2]);
        }

        // The mileage photo never shows its location, even when a fence id is present.
        if (type == 8) {

            TextView tvLoc1 = container.findViewById(R.id.tv_audit_loc);
            tvLoc1.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setCarStatus(boolean isCarStatusOk) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        ImageView ivPhysicalSatus = container.findViewById(R.id.iv_ac_audit_car_status);
        // Only two states exist: the correct icon for true and the error icon for false.
        Drawable drawable = isCarStatusOk
                ? context.getDrawable(R.drawable.report_status_correct)
                : context.getDrawable(R.drawable.report_status_error);
        ivPhysicalSatus.setImageDrawable(drawable);
    }

    @Override
    public void renderKeyMatch(int result) {
        LogUtils.d(TAG, "renderKeyMatch() called with: matchStatus = [" + result + "]");

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderKeyMatch: null == container");
            return;
        }

        TextView tvKeyMatch = container.findViewById(R.id.tv_ac_audit_car_match_key);
        tvKeyMatch.setVisibility(View.VISIBLE);
        View containerKeyMatch = container.findViewById(R.id.cl_ac_audit_car_match_key);
        containerKeyMatch.setVisibility(View.VISIBLE);

        CheckBox cbNone = container.findViewById(R.id.cb_match_none);
        CheckBox cbYes = container.findViewById(R.id.cb_match_yes);
        CheckBox cbNo = container.findViewById(R.id.cb_match_no);

        // Result 0 checks "none", 1 checks cbNo and 2 checks cbYes. Any other value leaves the
        // boxes as they were.
        if (result == 0) {
            cbNone.setChecked(true);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        } else if (1 == result) {
            cbNone.setChecked(false);
            cbYes.setChecked(false);
            cbNo.setChecked(true);
        } else if (2 == result) {
            cbNone.setChecked(false);
            cbYes.setChecked(true);
            cbNo.setChecked(false);
        }

        // checkedChanges emits the box's current state when subscribed. The box checked above
        // therefore reports its value to the presenter straight away, once for this call.
        addDisposable(RxCompoundButton.checkedChanges(cbNone)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    // Unchecking emits false and is ignored, so the presenter keeps the last
                    // checked choice.
                    if (Boolean.TRUE.equals(isChecked)) {
                        cbYes.setChecked(false);
                        cbNo.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(0);
                    }
                }));

        addDisposable(RxCompoundButton.checkedChanges(cbNo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    if (Boolean.TRUE.equals(isChecked)) {
                        cbNone.setChecked(false);
                        cbYes.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(1);
                    }
                }));

        addDisposable(RxCompoundButton.checkedChanges(cbYes)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    if (Boolean.TRUE.equals(isChecked)) {
                        cbNone.setChecked(false);
                        cbNo.setChecked(false);
                        auditCarPresenter.setKeyMatchingStatus(2);
                    }
                }));


    }

    @Override
    public void renderMiles(Double miles) {

        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderMiles: null == container");
            return;
        }
        View carMileageLayout = container.findViewById(R.id.layout_car_mileage);
        carMileageLayout.setVisibility(View.VISIBLE);
        EditText etMileage = carMileageLayout.findViewById(R.id.et_ac_audit_car_mileage);
        etMileage.setText(String.valueOf(miles));
        // textChanges emits the current text on subscribe, so the rendered mileage reaches
        // setMileage at once. This stream uses bindToLifecycle instead of ON_DESTROY.
        addDisposable(RxTextView.textChanges(etMileage)
                .compose(provider.bindToLifecycle())
                .subscribe(charSequence -> {
                    if (auditCarPresenter != null) {
                        LogUtils.d(TAG, "renderMiles: valueStr=" + charSequence.toString());
                        try {
                            // Text that cannot be parsed, such as an empty field, is logged and
                            // skipped, so the presenter keeps its previous mileage.
                            double valueDouble = Double.parseDouble(charSequence.toString());
                            auditCarPresenter.setMileage(valueDouble);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "renderMiles: ", e);
                        }
                    }
                })
        );
        setPhotoText(R.id.layout_ac_audit_mileage_photo, getString(R.string.audit_car_mileage));
        // Binds the mileage photo slot to picture type 8, which renderCarPhoto and fillPhotoInfo
        // also use for mileage.
        setPhotoClick(R.id.layout_ac_audit_mileage_photo, 8);
    }

    @Override
    public void renderDamage() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDamage: null == container");
            return;
        }

        View damageLayout = container.findViewById(R.id.layout_car_damage);
        damageLayout.setVisibility(View.VISIBLE);

        setPhotoText(R.id.layout_ac_audit_car_damage_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_1, 9);

        setPhotoText(R.id.layout_ac_audit_car_damage_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_damage_photo_2, 10);
    }

    @Override
    public void renderCarConfig(String carModel, String loanDate, String carNature, String carStatus) {
        TextView tv_car_modle_value = getView().findViewById(R.id.tv_car_modle_value);
        if (carModel != null) {
            tv_car_modle_value.setText(carModel);
        } else {
            tv_car_modle_value.setText("-");
        }
        tv_loan_date_value = getView().findViewById(R.id.tv_loan_date_value);
        if (loanDate != null) {
            String date = DateFormatUtils.timeStamp2Date(loanDate, "yyyy-MM-dd");
            tv_loan_date_value.setText(date);
        } else {
            tv_loan_date_value.setText("-");
        }
    }

    @Override
    public void renderDemo() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDemo: null == container");
            return;
        }

        View demoLayout = container.findViewById(R.id.layout_car_demo);
        demoLayout.setVisibility(View.VISIBLE);

        setPhotoText(R.id.layout_ac_audit_car_demo_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_1, 11);

        setPhotoText(R.id.layout_ac_audit_car_demo_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_demo_photo_2, 12);
    }

    @Override
    public void renderUsed() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderUsed: null == container");
            return;
        }

        View usedLayout = container.findViewById(R.id.layout_car_used);
        usedLayout.setVisibility(View.VISIBLE);

        setPhotoText(R.id.layout_ac_audit_car_used_photo_1, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_1, 17);

        setPhotoText(R.id.layout_ac_audit_car_used_photo_2, "");
        setPhotoClick(R.id.layout_ac_audit_car_used_photo_2, 18);
    }

    @Override
    public void renderGet(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        this.body = body;
    }
}
