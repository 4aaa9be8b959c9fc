/*
 * Runs the key step of an audit: it shows the vehicle VIN and dealer, lets the user scan a key
 * RFID through QRCodeScanActivity, shows the scan photo, and records whether the key matches
 * through two check boxes that exclude each other. AuditKeyPresenter pushes data in through the
 * AuditKeyView render methods and gets user choices back through setKeyStatus, setKeyRfid,
 * uploadPic and deletePhoto. Scan results come back through the CacheUtils entries "rfid" and
 * "RfidPicPath", which onActivityResult reads; the result Intent is not used. Rx subscriptions are
 * bound until ON_DESTROY and also handed to addDisposable. Views are looked up from getView() on
 * each call, so the render methods return early when no view exists.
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
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.accenture.osp.presentation.presenter.AuditKeyPresenter;
import com.accenture.osp.presentation.view.AuditKeyView;
import com.accenture.osp.presentation.view.activity.QRCodeScanActivity;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements AuditKeyView so the presenter can render into it, and extends BaseFragment for the
 * lifecycle provider, disposables, toasts and shared photo helpers.
 */
public class AuditKeyFragment extends BaseFragment implements AuditKeyView {
    private static final String TAG = "AuditKeyFragment";

    static {
        // Turns on debug logging for this tag as soon as the class is loaded, before any instance
        // exists.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Used as the startActivityForResult request code and also as the "QrScan" extra, so the
     * scanner receives the same value it is later matched against.
     */
    public final static int REQUEST_CODE_SCAN_RFID = 400;

    private int type;

    boolean isCheck = true;
    boolean isCheck1 = true;

    /**
     * Links the two sides: the presenter gets this fragment as its view, and the fragment stores
     * the presenter both as its typed field and as the base audit presenter.
     */
    public static AuditKeyFragment newInstance(int type) {
        AuditKeyFragment fragment = new AuditKeyFragment();
        // The type is set on the field and not in arguments, so it is lost if the system recreates
        // the fragment. The presenter is set up here and again in onCreate if it is missing.
        fragment.type = type;

        // The presenter is built with the fragment's lifecycle provider, so its work can be tied
        // to this fragment's lifecycle.
        AuditKeyPresenter presenter = new AuditKeyPresenter(fragment.provider);
        presenter.setAuditKeyView(fragment);
        fragment.setAuditKeyPresenter(presenter);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the base presenter is already set when
        // BaseFragment.onCreate runs, including after the system recreates the fragment without
        // newInstance.
        if (null == auditKeyPresenter) {
            AuditKeyPresenter presenter = new AuditKeyPresenter(provider);
            presenter.setAuditKeyView(this);
            setAuditKeyPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audit_key_osp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here because it reads getView(), which is only non-null once onCreateView has
        // returned.
        init();
    }

    /**
     * Wires the RFID controls and hides the key photo label and group; they stay hidden until a
     * scan mismatch or the forced state shows them again. initRemark then sets up the remark
     * section.
     */
    private void init() {
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        setScContainer(container.findViewById(R.id.sv_ak_container));
        initKeyRfid(container);
        photoText = container.findViewById(R.id.tv_ak_audit_photo);
        photoText.setVisibility(View.GONE);
        photoGroup = container.findViewById(R.id.cl_ak_audit_key_photo);
        photoGroup.setVisibility(View.GONE);

        initRemark();
    }

    /**
     * Hides both the RFID label and its input row, so neither a scan nor manual entry can be made.
     */
    private void hideRfidCtrl() {
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "hideRfidCtrl: null == container");
            return;
        }

        container.findViewById(R.id.tv_ak_audit_rfid).setVisibility(View.GONE);
        container.findViewById(R.id.ll_ak_audit_rfid_parent).setVisibility(View.GONE);
    }

    //Store Box Bind
    @Override
    public void setSafeBoxBindStatus(int status) {
        //Check was the storeBox Bind
        if (status == 1) {
            // Any status other than 1 leaves the RFID controls as they are.
            hideRfidCtrl();
        }
    }

    /**
     * Kept so that a repeat call to initCheckBox can drop the previous listeners before it
     * attaches new ones.
     */
    private Disposable checkBoxYesDisposable;
    private Disposable checkBoxNoDisposable;

    /**
     * keyStatus 2 checks Yes and 1 checks No; any other value leaves both boxes unchanged.
     * checkedChanges emits the current state as soon as it is subscribed, so the reset flags (true
     * for any nonzero status) go only with that first emission. For example, with keyStatus 2 the
     * initial Yes emission calls setKeyStatus(2, true), and a later tap calls setKeyStatus(2,
     * false). With 0, both emissions are false and nothing is sent.
     */
    private void initCheckBox(View container, int keyStatus) {
        if (null == container) {
            return;
        }

        AtomicBoolean needResetKeyMatching = new AtomicBoolean(keyStatus != 0);
        AtomicBoolean needResetKeyMatchingOther = new AtomicBoolean(keyStatus != 0);

        container.findViewById(R.id.cl_ak_audit_key_status).setVisibility(View.VISIBLE);
        CheckBox checkBoxYes = container.findViewById(R.id.cb_match_yes);
        CheckBox checkBoxNo = container.findViewById(R.id.cb_match_no);
        // initCheckBox is called from both renderKeyForceStatus and renderKeyStatus. Without these
        // disposals, every earlier listener would also react to each change.
        if (checkBoxYesDisposable != null) checkBoxYesDisposable.dispose();
        if (checkBoxNoDisposable != null) checkBoxNoDisposable.dispose();

        // The boxes are set before subscribing, so the first emission reflects the stored status
        // and not whatever state the layout had.
        if (2 == keyStatus) {
            checkBoxYes.setChecked(true);
            checkBoxNo.setChecked(false);
        } else if (1 == keyStatus) {
            checkBoxNo.setChecked(true);
            checkBoxYes.setChecked(false);
        }

        checkBoxYes.post(() -> getContext().getDrawable(R.drawable.report_status_correct));
        addDisposable(checkBoxYesDisposable = RxCompoundButton.checkedChanges(checkBoxYes)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {


                    if (Boolean.TRUE.equals(isChecked)) {
                        // Unchecking the other box keeps the pair exclusive. That box's listener
                        // then sees false and only clears its own reset flag.
                        checkBoxNo.setChecked(false);
                        isCheck = true;
                        // Caches "1" under "isKeyValue" to mark a match selection; the No handler
                        // writes "0" or "" to the same key.
                        CacheUtils.getInstance().put("isKeyValue", "1");
                        isCheck = false;
                        isCheck1 = true;

                        // 2 is the match code passed to the presenter; the flag is true only for
                        // the emission produced when the listener is attached.
                        auditKeyPresenter.setKeyStatus(2, needResetKeyMatching.get());
                    }

                    // no need reset key matching at second time checked
                    needResetKeyMatching.set(false);
                }));
        checkBoxNo.post(() -> getContext().getDrawable(R.drawable.report_status_error));
        addDisposable(checkBoxNoDisposable = RxCompoundButton.checkedChanges(checkBoxNo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {

                    if (Boolean.TRUE.equals(isChecked)) {
                        // Same exclusion as the Yes handler, done in the opposite direction.
                        checkBoxYes.setChecked(false);

                        // isCheck1 flips on every No event and is reset by a Yes event, so the
                        // cached "isKeyValue" alternates between "0" and "" only on No selections
                        // with no Yes in between.
                        if (isCheck1) {
                            CacheUtils.getInstance().put("isKeyValue", "0");
                            isCheck1 = false;
                        } else {
                            CacheUtils.getInstance().put("isKeyValue", "");
                            isCheck1 = true;
                        }

                        // 1 is the mismatch code.
                        auditKeyPresenter.setKeyStatus(1, needResetKeyMatchingOther.get());
                        // Runs only after the first emission, so a No state restored by
                        // initCheckBox does not trigger the dialog. It passes false and true, so
                        // resetKeyMatching goes on to check the car tab.
                        if (!needResetKeyMatchingOther.get()) resetKeyMatching(needResetKeyMatchingOther.get(), isChecked);
                    }

                    needResetKeyMatchingOther.set(false);
                }));
    }

    /*
    When the key is marked as not matching while the car tab recorded a match,
    the car's key matching status is reset and the user is asked to set it again.
     */
    private void resetKeyMatching(boolean matchOrnotOther, boolean matchOrnot) {
        // A true first argument skips the reset entirely.
        if (matchOrnotOther) return;

        // Every link in the presenter chain is null-checked. The reset happens only when the car
        // presenter currently holds matching status 2.
        if (matchOrnot
                && (auditKeyPresenter.getAuditPresenter() != null)
                && (auditKeyPresenter.getAuditPresenter().getAuditCarPresenter() != null)
                && (auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getKeyMatchingStatus() == 2)) {

            // The dialog is shown first. The car presenter's status and its save request are then
            // set back to 0 and sent through resetKeyMatching, together with the key status held
            // in the static AuditKeyPresenter.keyStatus.
            showResetKeyMatchingDlg();

            auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().setKeyMatchingStatus(0);

            auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest().setKeyStatus(AuditKeyPresenter.keyStatus);
            auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest().setKeyMatchingStatus(0);
            auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().resetKeyMatching(auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest());
        }
    }

    private void showResetKeyMatchingDlg() {
        LogUtils.d(TAG, "showResetKeyMatchingDlg: ");
        // A Handler on the calling thread's looper queues the dialog, so it is shown after the
        // current check-change handling has finished.
        final Handler handler = new Handler();
        handler.post(() -> CenterDialog.create(getChildFragmentManager())
                .setLayoutRes(R.layout.dialog_reset_key_matching)
                .setDimAmount(0.5f)
                .setTag("KeyMatchingDlg")
                .show());
    }

    private EditText rfidInput;
    private ImageView rfidPhoto;
    private View rfidPhotoGroup;

    /**
     * Sets up the RFID input: clear button, scan button and scan photo slot. The clear button is
     * visible only while the input holds text.
     */
    private void initKeyRfid(View container) {
        if (null == container) {
            return;
        }

        rfidInput = container.findViewById(R.id.et_ak_audit_rfid_input);
        ImageView rfidDelete = container.findViewById(R.id.iv_ak_audit_rfid_delete);
        addDisposable(RxViewEx.clicks(rfidDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> clearKeyRfidInfo()));
        addDisposable(RxTextView.textChanges(rfidInput)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(text -> rfidDelete.setVisibility(TextUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE)));

        ImageView rfidScan = container.findViewById(R.id.iv_ak_audit_rfid_scan);
        addDisposable(RxViewEx.clicks(rfidScan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> addDisposable(
                        new RxPermissions(AuditKeyFragment.this)
                                .request(Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribe(granted -> {
                                    if (Boolean.TRUE.equals(granted)) {

                                        Intent intent = new Intent(getContext(), QRCodeScanActivity.class);
                                        intent.putExtra("QrScan", AuditKeyFragment.REQUEST_CODE_SCAN_RFID);
                                        // The result is handled in onActivityResult, where the
                                        // data is read from the cache.
                                        startActivityForResult(intent, AuditKeyFragment.REQUEST_CODE_SCAN_RFID);
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                }))));

        rfidPhotoGroup = container.findViewById(R.id.cl_ak_audit_rfid_photo);
        // The scan photo slot stays hidden until a scan returns a picture path or a saved scan is
        // rendered. Its delete icon and location label are hidden because the whole scan is
        // cleared with the input's clear button.
        rfidPhotoGroup.setVisibility(View.GONE);
        View rfidPhotoItem = rfidPhotoGroup.findViewById(R.id.layout_ak_audit_rfid_photo_1);
        rfidPhoto = rfidPhotoItem.findViewById(R.id.iv_audit_photo);
        ImageView rfidPhotoDelete = rfidPhotoItem.findViewById(R.id.iv_audit_photo_delete);
        rfidPhotoDelete.setVisibility(View.GONE);
        TextView rfidPhotoLoc = rfidPhotoItem.findViewById(R.id.tv_audit_photo);
        rfidPhotoLoc.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photos queued in the presenter's willdeletePic are deleted on every activity result,
        // whatever the request code, and the queue is then emptied.
        for (int i = 0; i < auditKeyPresenter.willdeletePic.size(); i++) {
            auditKeyPresenter.RellydeletePhoto(auditKeyPresenter.willdeletePic.get(i));
        }
        auditKeyPresenter.willdeletePic.clear();
        if (AuditKeyFragment.REQUEST_CODE_SCAN_RFID == requestCode) {
            // The values are read before the result code is checked so that they are logged even
            // for a cancelled scan.
            String rfid = (String) CacheUtils.getInstance().get("rfid");
            String rfidPicPath = (String) CacheUtils.getInstance().get("RfidPicPath");

            LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPicPath);

            if (Activity.RESULT_OK == resultCode ) {

                // Clearing first deletes the previous scan photo (1003), the key photo (15) and
                // the key status, so they are gone before the new scan is applied.
                clearKeyRfidInfo();

                // Caches 1 under "keyRfidScanStatus" once a scan has been applied.
                CacheUtils.getInstance().put("keyRfidScanStatus", 1);
                setKeyRfidContent(rfid, rfidPicPath);

                if (null != auditKeyPresenter) {
                    auditKeyPresenter.setKeyRfid(rfid);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View photoGroup;
    private TextView photoText;

    /**
     * Hides the key photo section and asks the presenter to delete picture type 15, so a hidden
     * photo is not kept.
     */
    private void hideKeyPhoto() {
        LogUtils.d(TAG, "hideKeyPhoto: ");
        if (null != photoText) {
            photoText.setVisibility(View.GONE);
        }
        if (null != photoGroup) {
            photoGroup.setVisibility(View.GONE);
        }
        if (null != auditKeyPresenter) {
            auditKeyPresenter.deletePhoto(15);
        }
    }

    /**
     * Prepares slot type 15 with an empty caption and a click handler from the base fragment, then
     * shows it.
     */
    private void showKeyPhoto() {
        LogUtils.d(TAG, "showKeyPhoto: ");
        if (null != photoText) {
            photoText.setVisibility(View.VISIBLE);
        }
        if (null != photoGroup) {
            photoGroup.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_ak_audit_key_photo_1, "");
            setPhotoClick(R.id.layout_ak_audit_key_photo_1, 15);
        }
    }

    /**
     * A scan equal to the vin_error string is shown with a red background and red text, and the
     * key photo is kept. Any other value gets the normal style and calls hideKeyPhoto, which
     * deletes photo 15. The photo part is then handled separately: an empty path hides the slot,
     * and otherwise the image is shown and uploaded.
     */
    private void setKeyRfidContent(String rfid, String rfidPicPath) {
        LogUtils.d(TAG, "setKeyRfidContent() called with: rfid = [" + rfid + "], rfidPicPath = [" + rfidPicPath + "]");
        if (null != rfidInput) {
            final View container = getView();

            if (null == container) {
                return;
            }

            final Context context = getContext();

            if (null == context) {
                return;
            }

            View rfidLayout = container.findViewById(R.id.ll_ak_audit_rfid);
            Drawable background;
            int textColor;

            if (TextUtils.equals(getString(R.string.vin_error), rfid)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
            } else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
                hideKeyPhoto();
            }

            rfidLayout.setBackground(background);
            rfidInput.setText(rfid);
            rfidInput.setTextColor(textColor);
        }

        if (null == rfidPhoto) {
            return;
        }

        if (TextUtils.isEmpty(rfidPicPath)) {
            rfidPhotoGroup.setVisibility(View.GONE);
        } else {
            final Activity activity = getActivity();

            if (null == activity) {
                return;
            }

            final WindowManager wm = activity.getWindowManager();

            if (null == wm) {
                return;
            }

            final Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            // Decodes the file scaled down for the screen size, so a full-resolution camera image
            // is not loaded into memory.
            final Bitmap bitmap = StreamUtil.getSmallBitmap(rfidPicPath, size.x, size.y);
            rfidPhotoGroup.setVisibility(View.VISIBLE);

            // Posted so that getWidth and getHeight return laid-out sizes; before layout they can
            // be 0.
            rfidPhoto.post(() -> rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(bitmap, rfidPhoto.getWidth(), rfidPhoto.getHeight())));

            if (null != auditKeyPresenter) {
                auditKeyPresenter.setScanContent(rfid);

                // The upload timestamp uses month/day/year with a 24-hour time, for example
                // 03/07/2024 14:05:09.
                final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                final String timestamp = sdf.format(new Date());
                // 1003 is the picture type used for the scan photo; clearKeyRfidInfo deletes the
                // same type.
                auditKeyPresenter.uploadPic(rfidPicPath, 1003, timestamp);
            }
        }
    }

    @Override
    public Context context() {
        // Returns null while the fragment is detached.
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }

        ((TextView) container.findViewById(R.id.tv_akb_vin_value)).setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }

        ((TextView) container.findViewById(R.id.tv_akb_dealer_value)).setText(dealerName);
        ((TextView) container.findViewById(R.id.tv_akb_dealer_code_value)).setText(dealerCode);
    }

    private AuditKeyPresenter auditKeyPresenter;

    /**
     * Both references must point to the same presenter, because the base fragment's photo and
     * remark helpers use the base one.
     */
    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter) {
        this.auditKeyPresenter = auditKeyPresenter;
        super.setAuditBasePresenter(auditKeyPresenter);
    }

    public AuditKeyPresenter getAuditKeyPresenter() {
        return auditKeyPresenter;
    }

    /**
     * A null map returns without showing anything. A non-null map, even an empty one, makes the
     * key photo section visible. Only key 15 is filled; other keys are ignored.
     */
    @Override
    public void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMaps) {
        LogUtils.d(TAG, "renderDocPhoto: picMap=" + picMaps);

        if (null == picMaps) {
            return;
        }

        showKeyPhoto();

        final View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }

        // Entries are processed one at a time, and the subscription is bound to ON_DESTROY so it
        // stops with the fragment.
        addDisposable(Observable.fromIterable(picMaps.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    final int picType = item.getKey();
                    final View photoGroup = container.findViewById(R.id.cl_ak_audit_key_photo);

                    switch (picType) {
                        case 15:
                            fillPhotoInfo(photoGroup.findViewById(R.id.layout_ak_audit_key_photo_1), item.getValue());
                            break;
                    }
                }));
    }

    /**
     * Fills one photo slot: the presenter downloads the image into the ImageView and the delete
     * icon is shown. A tap is passed to handlePhotoClick and the delete icon is shown again after
     * 500 ms. Delete puts back the camera placeholder, clears the tag and asks the presenter to
     * delete the picture type stored as the delete icon's tag.
     */
    private void fillPhotoInfo(View photoGroup, VehicleListResponse.vehicleDetail.PicInfo picInfo) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + picInfo);

        if (null == photoGroup) {
            return;
        }

        if (null == picInfo) {
            return;
        }

        final Context context = getContext();

        if (null == context) {
            return;
        }

        TextView photoLoc = photoGroup.findViewById(R.id.tv_audit_loc);
        photoLoc.setVisibility(View.GONE);

        ImageView photoDelete = photoGroup.findViewById(R.id.iv_audit_photo_delete);
        photoDelete.setVisibility(View.VISIBLE);
        ImageView photo = photoGroup.findViewById(R.id.iv_audit_photo);
        auditKeyPresenter.downloadPic(picInfo.getPicId(), picInfo.getPicType(), photo, getContext());
        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(photo, picInfo.getPicType(), photoLoc);
                    photoDelete.postDelayed(() -> photoDelete.setVisibility(View.VISIBLE), 500);
                }));

        addDisposable(RxViewEx.clicks(photoDelete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    photoDelete.setVisibility(View.GONE);
                    photoLoc.setVisibility(View.GONE);

                    if (null != auditKeyPresenter) {
                        // The type comes from the delete icon's tag, not from picInfo, so it
                        // follows whatever slot type was last assigned to that view.
                        final int deletePicType = (int) photoDelete.getTag();
                        auditKeyPresenter.deletePhoto(deletePicType);
                    }
                }));
    }

    /**
     * Restores a saved scan: the vin_error value gets the red style and also shows the key photo
     * section. Whenever the scan photo slot exists, it is shown and picture scanPicId of type
     * pic_type is downloaded into it, whatever the scan content is.
     */
    @Override
    public void renderRfidContent(String scanContent, int pic_type, String scanPicId) {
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

            final View rfidLayout = container.findViewById(R.id.ll_ak_audit_rfid);
            Drawable background;
            int textColor;

            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                background = context.getDrawable(R.drawable.bg_second_label_red);
                textColor = context.getColor(R.color.product_red);
                showKeyPhoto();
            } else {
                background = context.getDrawable(R.drawable.bg_rect_input);
                textColor = context.getColor(R.color.font_black);
            }

            rfidLayout.setBackground(background);
            rfidInput.setText(scanContent);
            rfidInput.setTextColor(textColor);
        }

        if (null != rfidPhoto) {
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditKeyPresenter.downloadPic(scanPicId, pic_type, rfidPhoto, getContext());
        }
    }

    @Override
    public void setKeyStatus(boolean isChecked) {
        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + isChecked + "]");
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }

        final Context context = getContext();

        if (null == context) {
            return;
        }

        ((ImageView) container.findViewById(R.id.iv_ak_audit_key_status)).setImageDrawable(
                isChecked
                        ? context.getDrawable(R.drawable.report_status_correct)
                        : context.getDrawable(R.drawable.report_status_error));
    }

    @Override
    public boolean isNeedScanRFID() {
        // Uses the scan button's visibility to decide whether an RFID scan is needed.
        return (getView().findViewById(R.id.iv_ak_audit_rfid_scan).getVisibility() == View.VISIBLE);
    }

    /**
     * Forced mode shows the RFID and key photo sections and hides the check box group; unforced
     * mode does the reverse and rebinds the check boxes with keyStatus.
     */
    @Override
    public void renderKeyForceStatus(boolean isForce, int keyStatus) {
        LogUtils.d(TAG, "renderKeyForceStatus() called with: isForced = [" + isForce + "], status = [" + keyStatus + "]");
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderDocForceStatus: null == container");
            return;
        }

        final int visibility = isForce ? View.VISIBLE : View.GONE;

        container.findViewById(R.id.tv_ak_audit_rfid).setVisibility(visibility);
        container.findViewById(R.id.ll_ak_audit_rfid_parent).setVisibility(visibility);

        container.findViewById(R.id.tv_ak_audit_photo).setVisibility(visibility);
        container.findViewById(R.id.cl_ak_audit_key_photo).setVisibility(visibility);

        container.findViewById(R.id.cl_ak_audit_car_status).setVisibility(isForce ? View.GONE : View.VISIBLE);

        if (!isForce) {
            initCheckBox(container, keyStatus);
        }
    }

    /**
     * Rebinds the check boxes with the status, then sends it on as a boolean: 1 becomes false and
     * 2 becomes true. Any other status sends nothing.
     */
    @Override
    public void renderKeyStatus(int status) {
        LogUtils.d(TAG, "renderKeyStatus() called with: status = [" + status + "]");
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "renderKeyStatus: null == container");
            return;
        }

        initCheckBox(container, status);

        switch (status) {
            case 1:
                auditKeyPresenter.setKeyStatus(false);
                break;
            case 2:
                auditKeyPresenter.setKeyStatus(true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the RFID input to the normal style and empty text, and hides and empties the scan
     * photo. It deletes photo types 1003 and 15, clears the key photo slot and sets the key status
     * to false.
     */
    private void clearKeyRfidInfo() {
        View rfidLayout = getView().findViewById(R.id.ll_ak_audit_rfid);
        Context context = getContext();
        final Drawable background = context.getDrawable(R.drawable.bg_rect_input);
        final int textColor = context.getColor(R.color.font_black);

        rfidLayout.setBackground(background);
        rfidInput.setTextColor(textColor);
        rfidInput.setText("");
        rfidPhotoGroup.setVisibility(View.GONE);
        rfidPhoto.setImageDrawable(null);

        auditKeyPresenter.deletePhoto(1003);
        auditKeyPresenter.deletePhoto(15);
        clearPhoto(R.id.layout_ak_audit_key_photo_1);
        auditKeyPresenter.setKeyStatus(false);
    }

    /**
     * Resets a photo slot without deleting anything on the presenter. The location text becomes
     * INVISIBLE rather than GONE, so it still takes up space; the camera placeholder is shown and
     * the tag is cleared.
     */
    private void clearPhoto(int id) {
        View container = getView();

        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }

        View photoLayout = container.findViewById(id);
        ImageView delete = photoLayout.findViewById(R.id.iv_audit_photo_delete);

        if (null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }

        delete.setVisibility(View.GONE);

        TextView location = photoLayout.findViewById(R.id.tv_audit_loc);
        location.setText("");
        location.setVisibility(View.INVISIBLE);

        ImageView photo = photoLayout.findViewById(R.id.iv_audit_photo);

        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }

        photo.setImageDrawable(context().getDrawable(R.drawable.camera));
        photo.setTag(null);
    }
}
