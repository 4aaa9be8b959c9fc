/*
 * Drives the dealer key-audit screen, which shows the vehicle VIN, the dealer, an RFID field with
 * its photo, a key photo slot, a yes/no key-match checkbox pair and remarks. The factory or
 * onCreate builds an AuditKeyPresenter and wires it to the fragment in both directions, and the
 * presenter then calls the render methods to fill the views. A finished RFID scan comes back
 * through onActivityResult, which reads the result from CacheUtils instead of the Intent and then
 * shows and uploads the RFID photo. Each view handler checks getView and getContext first, so a
 * call that arrives after the view is gone is ignored.
 */
package com.accenture.dealer.presentation.view.fragment;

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

import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditKeyPresenter;
import com.accenture.dealer.presentation.view.AuditKeyView;
import com.etop.utils.StreamUtil;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AuditKeyFragment extends BaseFragment implements AuditKeyView {
    private static final String TAG = "AuditKeyFragment";

    /**
     * Evaluates to 400. Only a result with this request code is handled as an RFID scan in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN_RFID = 50 * 8;

    /**
     * Set only through setAuditKeyPresenter, which also hands the same object to BaseFragment as
     * its base presenter.
     */
    private AuditKeyPresenter auditKeyPresenter;

    private int type;

    private EditText rfidInput;

    /**
     * Image slot inside rfidPhotoGroup, found once in initKeyRfid from the first photo item of
     * that group.
     */
    private ImageView rfidPhoto;

    /**
     * Hidden when the view is built. It is shown once a scanned photo path or rendered RFID
     * content arrives.
     */
    private View rfidPhotoGroup;

    private TextView photoText;

    /**
     * Container for the key photo. It starts hidden and only showKeyPhoto makes it visible.
     */
    private View photoGroup;



    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    public AuditKeyFragment() {
    }

    /**
     * The presenter is built with the provider of the new instance and points back to it, so the
     * view and the presenter are linked before the fragment is attached.
     */
    public static AuditKeyFragment newInstance(int type){
        AuditKeyFragment auditKeyFragment = new AuditKeyFragment();
        auditKeyFragment.type = type;
        AuditKeyPresenter auditKeyPresenter = new AuditKeyPresenter(auditKeyFragment.provider);
        auditKeyPresenter.setAuditKeyView(auditKeyFragment);
        auditKeyFragment.setAuditKeyPresenter(auditKeyPresenter);
        return auditKeyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment restored by the system skips newInstance, so its presenter is built here,
        // before BaseFragment registers it as a lifecycle observer.
        if (null == auditKeyPresenter) {
            AuditKeyPresenter presenter = new AuditKeyPresenter(provider);
            presenter.setAuditKeyView(this);
            setAuditKeyPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audit_key_dealer,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so that getView already returns the inflated layout that
        // init searches.
        init();
    }

    private void init(){
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }
        // Gives BaseFragment the scroll container of this layout.
        setScContainer(container.findViewById(R.id.sv_ak_container));

        // Must run before any render or scan callback, because those only touch the RFID views
        // once rfidInput and rfidPhoto are non-null.
        initKeyRfid(container);

        photoGroup = container.findViewById(R.id.cl_ak_audit_key_photo);
        photoGroup.setVisibility(View.GONE);


        initRemark();

        // The cached value is cast and unboxed to an int, so "auditType" must be stored as an
        // Integer before the view is created.
        int auditType = (int) CacheUtils.getInstance().get("auditType");

        // audit type 2 has no RFID section
        if (2 == auditType){
            View clKey = container.findViewById(R.id.ll_ak_audit_rfid_parent);
            clKey.setVisibility(View.GONE);
            View cl = container.findViewById(R.id.cl_ak_audit_key_photo);
            cl.setVisibility(View.GONE);
        }
    }

    private void hideRfidCtrl(){
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "hideRfidCtrl: null == container");
            return;
        }
        // Hides the whole RFID block along with the key photo. rfidInput stays set, so later RFID
        // callbacks still update views that are hidden.
        container.findViewById(R.id.ll_ak_audit_rfid_parent).setVisibility(View.GONE);
        if (photoGroup != null){
            photoGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSafeBoxBindStatus(int safeBoxBindStatus) {
        // Only a value of 1 hides the RFID controls. Any other value leaves them as they are.
        if (safeBoxBindStatus == 1){
            hideRfidCtrl();
        }
    }

    /**
     * Status 2 pre-checks the match box, status 1 pre-checks the missing box, and any other value
     * leaves both unchecked. Because these calls come before the subscriptions, RxBinding's
     * initial emission reports the preset state: with status 2, subscribing to matchYes at once
     * sends setKeyStatus(2) to the presenter.
     */
    protected void initCheckBox(View view, int status){
        if (null == view) return;
        view.findViewById(R.id.cl_ak_audit_key_status).setVisibility(View.VISIBLE);
        CheckBox matchYes = view.findViewById(R.id.cb_match_yes);
        CheckBox matchNo = view.findViewById(R.id.cb_match_no);
        if (2 == status){
            matchYes.setChecked(true);
        }else if (1 == status){
            matchNo.setChecked(true);
        }
        matchYes.post(()->{
            Drawable drawable = getContext().getDrawable(R.drawable.report_status_correct);
        });

        // Each subscription is tied to ON_DESTROY and also handed to addDisposable. Unchecking a
        // box reports nothing, so the presenter only hears about boxes that become checked.
        addDisposable(
                RxCompoundButton.checkedChanges(matchYes).
                        compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked->{
                    // Checking one box unchecks the other, so the two act as a mutually exclusive
                    // pair. With Boolean.TRUE.equals, an unchecked state or a null never reaches
                    // the presenter.
                    if (Boolean.TRUE.equals(isChecked)){
                        //对号，钥匙齐全
                        matchNo.setChecked(false);
                        auditKeyPresenter.setKeyStatus(2);
                    }
                })
        );
        matchNo.post(()->{
            Drawable drawable = getContext().getDrawable(R.drawable.report_status_error);
        });
        addDisposable(RxCompoundButton.checkedChanges(matchNo).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))


                .subscribe(isChecked->{
                    if (Boolean.TRUE.equals(isChecked)){
                        //钥匙缺失
                        matchYes.setChecked(false);
                        auditKeyPresenter.setKeyStatus(1);
                    }
                })
        );
    }

    private void initKeyRfid(View container){
        if (null == container) {
            return;
        }
        rfidInput = container.findViewById(R.id.et_ak_audit_rfid_input);
        rfidPhotoGroup = container.findViewById(R.id.cl_ak_audit_rfid_photo);
        rfidPhotoGroup.setVisibility(View.GONE);

        // Only the first photo item is used. Its delete icon and caption are hidden, so the RFID
        // photo shows as a bare image.
        View photoItem = rfidPhotoGroup.findViewById(R.id.layout_ak_audit_rfid_photo_1);
        rfidPhoto = photoItem.findViewById(R.id.iv_audit_photo);
        photoItem.findViewById(R.id.iv_audit_photo_delete).setVisibility(View.GONE);
        photoItem.findViewById(R.id.tv_audit_photo).setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_SCAN_RFID == requestCode){
            // Both values are read and logged before the result code is checked. A cancelled scan
            // therefore logs whatever the cache still holds but applies nothing.
            String rfid = (String) CacheUtils.getInstance().get("rfid");
            String rfidPicPath = (String) CacheUtils.getInstance().get("RfidPicPath");
            LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPicPath);
            if(Activity.RESULT_OK == resultCode){
                // Records in the shared cache that a scan finished, before the view and the
                // presenter are updated.
                CacheUtils.getInstance().put("keyRfidScanStatus", 1);
                setKeyRfidContent(rfid, rfidPicPath);
                if(null != auditKeyPresenter){
                    auditKeyPresenter.setKeyRfid(rfid);
                }
            }
        }
        // Called for every request code, so other requests still reach the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideKeyPhoto(){
        LogUtils.d(TAG, "hideKeyPhoto: ");
        if (photoText != null){
            photoText.setVisibility(View.GONE);
        }
        if (photoGroup != null){
            photoGroup.setVisibility(View.GONE);
        }
    }
    private void showKeyPhoto(){
        LogUtils.d(TAG, "showKeyPhoto: ");
        if (photoText != null){
            photoText.setVisibility(View.VISIBLE);
        }
        if (photoGroup != null){
            photoGroup.setVisibility(View.VISIBLE);
            // Clears the caption of the key photo slot and connects its click handler with photo
            // type 15, the same key that renderKeyPhoto fills into this slot.
            setPhotoText(R.id.layout_ak_audit_key_photo_1, "");
            setPhotoClick(R.id.layout_ak_audit_key_photo_1,15);
        }
    }

    /**
     * A content equal to the vin_error string paints the RFID row red. Any other value paints it
     * normally and hides the key photo, which is the opposite of renderRfidContent, where the
     * error state shows the key photo.
     */
    private void setKeyRfidContent(String content, String photo){
        LogUtils.d(TAG, "setKeyRfidContent() called with: rfid = [" + content + "], rfidPicPath = [" + photo + "]");
        if (null != rfidInput){
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View ll = container.findViewById(R.id.ll_ak_audit_rfid);
            Drawable drawableParent;
            int colorId;
            if (TextUtils.equals(getString(R.string.vin_error),content)){
                drawableParent = context.getDrawable(R.drawable.bg_second_label_red);
                colorId = context.getColor(R.color.product_red);
            }else {
                drawableParent = context.getDrawable(R.drawable.bg_rect_input);
                colorId = context.getColor(R.color.font_black);
                hideKeyPhoto();
            }
            ll.setBackground(drawableParent);
            rfidInput.setText(content);
            rfidInput.setTextColor(colorId);
        }
        if(null != rfidPhoto){
            // With an empty or null path the photo group is hidden and nothing is uploaded or
            // passed to the presenter.
            if (TextUtils.isEmpty(photo)){
                rfidPhotoGroup.setVisibility(View.GONE);
            }else {
                Activity activity = getActivity();
                if (null == activity) return;
                WindowManager wm = activity.getWindowManager();
                if (null == wm) return;
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                // Decodes the file scaled against the screen size, so a large camera image is not
                // loaded at full resolution.
                Bitmap bitmapRaw = StreamUtil.getSmallBitmap(photo, point.x, point.y);
                rfidPhotoGroup.setVisibility(View.VISIBLE);
                // Posted so that the ImageView has been laid out and getWidth and getHeight are
                // non-zero when the bitmap is zoomed to fit.
                rfidPhoto.post(()->{
                    rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(bitmapRaw, rfidPhoto.getWidth(), rfidPhoto.getHeight()));
                });
                if (null != auditKeyPresenter){
                    auditKeyPresenter.setScanContent(content);
                    // The timestamp is the current local time in month/day/year and 24-hour form.
                    // It is sent together with the photo path and type code 1003.
                    String gpsTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
                    auditKeyPresenter.uploadPic(photo, 1003, gpsTime);
                }
            }
        }
    }

    @Override
    public Context context() {
        // Returns null once the fragment is detached, so callers must allow for a null context.
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View view = getView();
        if (null == view) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }

        // Writes the VIN value into the shared basic-info header of the layout.
        TextView viewById = view.findViewById(R.id.tv_akb_vin_value);
        viewById.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");

        View view = getView();
        if (null == view) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView tvDealerName = view.findViewById(R.id.tv_akb_dealer_value);
        tvDealerName.setText(dealerName);
        TextView tvDealerCode = view.findViewById(R.id.tv_akb_dealer_code_value);
        tvDealerCode.setText(dealerCode);
    }

    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter) {
        this.auditKeyPresenter = auditKeyPresenter;
        // Both references must point to the same object, because BaseFragment works through the
        // base presenter while this class calls the key-specific methods.
        setAuditBasePresenter(auditKeyPresenter);
    }

    public AuditKeyPresenter getAuditKeyPresenter() {
        return auditKeyPresenter;
    }

    @Override
    public void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> docPhotoMap) {
        LogUtils.d(TAG, "renderDocPhoto: picMap=" + docPhotoMap);
        if(null == docPhotoMap) return;
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }

        // fromIterable emits the entries one by one on the calling thread. Only key 15 fills the
        // key photo slot and shows its group, and all other keys are ignored.
        addDisposable(Observable.fromIterable(docPhotoMap.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item->{
                    if (15 == item.getKey()){
                        fillPhotoInfo(photoGroup.findViewById(R.id.layout_ak_audit_key_photo_1), item.getValue());
                        showKeyPhoto();
                    }
                }));
    }


    /**
     * The local photoText hides the field of the same name and refers to the location caption
     * inside the given item. A null item, a null picInfo or a missing context leaves the slot
     * untouched.
     */
    private void fillPhotoInfo(View photoGroup, VehicleListResponse.vehicleDetail.PicInfo picInfo){
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);
        if (null == photoGroup) return;
        if (null == picInfo) return;
        if (null == getContext()) return;
        TextView photoText = photoGroup.findViewById(R.id.tv_audit_loc);
        photoText.setVisibility(View.GONE);
        ImageView delete = photoGroup.findViewById(R.id.iv_audit_photo_delete);
        delete.setVisibility(View.GONE);
        ImageView imageView = photoGroup.findViewById(R.id.iv_audit_photo);
        // The presenter loads the stored picture into the ImageView using its id, type and fence.
        auditKeyPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), picInfo.getPicFence(), imageView);
        // A click passes the picture type and the caption view to handlePhotoClick from the base
        // class.
        addDisposable(RxViewEx.clicks(imageView).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(object->{
            LogUtils.d(TAG, "fillPhotoInfo: photo click");
            handlePhotoClick(imageView, picInfo.getPicType(), photoText);
        }));
    }

    @Override
    public void renderRfidContent(String rfidContent, int pic_type, String rfidPicId, String fence) {
        LogUtils.d(TAG, "renderRfidContent() called with: scanContent = [" + rfidContent + "], scanPicId = [" + rfidPicId + "]");

        if (null != rfidInput){
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View ll = container.findViewById(R.id.ll_ak_audit_rfid);
            Drawable drawableParent;
            int colorId;
            // The vin_error string and one fixed literal both count as the error state. Either one
            // turns the row red and shows the key photo slot.
            if (TextUtils.equals(getString(R.string.vin_error),rfidContent)
                    || TextUtils.equals("\u672a\u7ed1\u5b9aRFID",rfidContent)
            ){
                drawableParent = context.getDrawable(R.drawable.bg_second_label_red);
                colorId = context.getColor(R.color.product_red);
                showKeyPhoto();
            }else {
                drawableParent = context.getDrawable(R.drawable.bg_rect_input);
                colorId = context.getColor(R.color.font_black);
            }
            ll.setBackground(drawableParent);
            rfidInput.setText(rfidContent);
            rfidInput.setTextColor(colorId);
        }
        if(null != rfidPhoto){
            // The RFID photo group is always made visible here, and the picture is downloaded
            // whatever the content value is.
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditKeyPresenter.downloadPic(rfidPicId, pic_type, fence, rfidPhoto);
        }
    }

    @Override
    public void setKeyStatus(boolean isAllRight) {
        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + isAllRight + "]");
        View container = getView();
        if(null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }
        ImageView keyStatus = container.findViewById(R.id.iv_ak_audit_key_status);
        // true shows the correct icon and false shows the error icon, and the same drawables are
        // used for the checkbox pair.
        keyStatus.setImageDrawable(isAllRight? context.getDrawable(R.drawable.report_status_correct)
                : context.getDrawable(R.drawable.report_status_error));
    }

    @Override
    public void renderKeyStatus(int status) {
        LogUtils.d(TAG, "renderKeyStatus() called with: status = [" + status + "]");
        View container = getView();
        if(null == container) {
            LogUtils.d(TAG, "renderKeyStatus: null == container");
            return;
        }
        // Status 2 counts as all keys present, and every other value, 0 or 1 included, counts as
        // not all present. The result goes through the presenter instead of setting the icon
        // directly.
        if (2 == status){
            auditKeyPresenter.setKeyStatus(true);
        }else {
            auditKeyPresenter.setKeyStatus(false);
        }
    }

    @Override
    public void renderRemark(String remarkValue) {
        TextView viewById = getView().findViewById(R.id.tv_acb_remarks_value);
        // A null or empty remark is replaced by the default remark string.
        viewById.setText(TextUtils.isEmpty(remarkValue)?getString(R.string.audit_car_inventory_basic_remark_default):remarkValue);
    }
}
