/*
 * Runs the key section of an audit screen. It shows the VIN and dealer, lets the auditor scan a
 * key RFID code, compares it with the list passed to renderRfid, and records the key status
 * through a Yes and a No checkbox, where checking one unchecks the other. The fragment is the view
 * side of AuditKeyPresenter: the presenter pushes data in through the render and set methods, and
 * the fragment sends scan results, checkbox changes and photo deletes back to it. A scan starts
 * QRCodeScanActivity with request code 400, and onActivityResult reads the scanned code and photo
 * path from CacheUtils before uploading the photo as picture type 1003. When the RFID is missing
 * or rejected, a key photo slot of picture type 15 is shown instead.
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
import android.os.Handler;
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

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditKeyPresenter;
import com.accenture.auditor.presentation.view.AuditKeyView;
import com.accenture.auditor.presentation.view.activity.QRCodeScanActivity;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.etop.utils.StreamUtil;
import com.google.gson.Gson;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuditKeyFragment extends BaseFragment implements AuditKeyView {
    private static final String TAG = "AuditKeyFragment";
    /**
     * Set only by newInstance; a fragment the system recreates keeps the default 0.
     */
    private int type;
    private EditText rfidInput;
    private ImageView rfidPhoto;
    boolean isCheck = true;
    boolean isCheck1 = true;
    private AuditKeyPresenter auditKeyPresenter;
    public static final int REQUEST_CODE_SCAN_RFID = 400;
    /**
     * Valid RFID values from renderRfid. setKeyRfidContent treats an empty list as "no RFID
     * bound", so the list starts empty rather than null.
     */
    List<String> rfids = new ArrayList<>();
    private View rfidPhotoGroup;
    /**
     * Both disposables are kept so that initCheckBox can stop the previous listeners before it
     * changes the checked state again.
     */
    private Disposable checkBoxYesDisposable;
    private Disposable checkBoxNoDisposable;
    /**
     * Links the presenter and the view both ways before the fragment is attached. The presenter is
     * built with the provider from BaseFragment, so its streams follow this fragment's lifecycle.
     */
    public static AuditKeyFragment newInstance(int type) {
        AuditKeyFragment auditKeyFragment = new AuditKeyFragment();
        auditKeyFragment.type = type;
        AuditKeyPresenter auditKeyPresenterImp = new AuditKeyPresenter(auditKeyFragment.provider);
        auditKeyPresenterImp.setAuditKeyView(auditKeyFragment);
        auditKeyFragment.setAuditKeyPresenter(auditKeyPresenterImp);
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
        return inflater.inflate(R.layout.fragment_audit_key, container, false);
    }

    static {
        // Runs once, when the class loads, and turns on debug logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Called from onViewCreated, so getView() is normally set here; the null check only guards
     * later refactors. The key photo label and slot start hidden and are shown only when the RFID
     * check fails or the presenter supplies a type 15 picture.
     */
    private void init() {
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "init: null == container");
            return;
        }

        // Status 1 starts with "No" checked and "Yes" unchecked; see initCheckBox for how the
        // first emission is handled.
        initCheckBox(container, 1);

        setScContainer(container.findViewById(R.id.sv_ak_container));

        initKeyRfid(container);
        photoText = container.findViewById(R.id.tv_ak_audit_photo);
        photoText.setVisibility(View.GONE);
        photoGroup = container.findViewById(R.id.cl_ak_audit_key_photo);
        photoGroup.setVisibility(View.GONE);
        initRemark();
    }

    @Override
    public void setSafeBoxBindStatus(int bindSafeBox) {
        // Only the value 1 changes the layout; every other value leaves the RFID controls visible.
        if(bindSafeBox == 1) hideRfidCtrl();
    }

    private void hideRfidCtrl() {
        displayManalCheck();
    }

    /**
     * Swaps the RFID scan UI for the manual key-status UI. It hides the RFID title, the input row
     * and the car-status group, and shows the key-status title and group.
     */
    private void displayManalCheck() {
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "displayManalCheck: null == container");
            return;
        }

        container.findViewById(R.id.tv_ak_audit_rfid).setVisibility(View.GONE);
        container.findViewById(R.id.ll_ak_audit_rfid_parent).setVisibility(View.GONE);
        container.findViewById(R.id.cl_ak_audit_car_status).setVisibility(View.GONE);

        container.findViewById(R.id.tv_ak_audit_key_status).setVisibility(View.VISIBLE);
        container.findViewById(R.id.cl_ak_audit_key_status).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        // Runs before the queued deletes below, so on a successful scan the old RFID photo (1003)
        // and key photo (15) are also removed through deletePhoto.
        clearPreviousAllPics(requestCode, resultCode);
        // Sends the pending deletes to RellydeletePhoto for every result, whatever the request
        // code, then empties the list so no delete is sent twice.
        for (int i = 0; i < auditKeyPresenter.willdeletePic.size(); i++) {
            auditKeyPresenter.RellydeletePhoto(auditKeyPresenter.willdeletePic.get(i));
        }
        auditKeyPresenter.willdeletePic.clear();
        if (REQUEST_CODE_SCAN_RFID == requestCode) {
            // The scanned code and photo path come from the shared cache under the keys "rfid" and
            // "RfidPicPath", not from the result Intent.
            String rfid = (String) CacheUtils.getInstance().get("rfid");
            String rfidPicPath = (String) CacheUtils.getInstance().get("RfidPicPath");
            LogUtils.d(TAG, "onActivityResult: rfid=" + rfid + ", rfidPicPath=" + rfidPicPath);
            if (resultCode == Activity.RESULT_OK) {
                // Clears the earlier RFID, photos and key status before the new code is applied,
                // so a rescan never mixes old and new data.
                clearKeyRfidInfo();
                if (this.auditKeyPresenter != null) {
                    boolean success = this.auditKeyPresenter.setKeyRfid(rfid);
                    if (success) {
                        // keyRfidScanStatus is written to the cache as 1 when setKeyRfid accepts
                        // the code and 2 when it rejects it.
                        CacheUtils.getInstance().put("keyRfidScanStatus", 1);
                        setKeyRfidContent(rfid, rfidPicPath);
                    } else {
                        // On rejection the scanned code is replaced by the "no RFID" error text,
                        // and the key photo slot opens so the key can be captured by photo
                        // instead.
                        rfid = getString(R.string.vin_error_rfid);
                        CacheUtils.getInstance().put("keyRfidScanStatus", 2);
                        setKeyRfidContent(rfid, rfidPicPath);
                        showKeyPhoto();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only for a scan that returned RESULT_OK; a cancelled scan keeps the existing photos.
     */
    private void clearPreviousAllPics(int requestCode, int resultCode) {
        if (REQUEST_CODE_SCAN_RFID == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                auditKeyPresenter.deletePhoto(1003);
                auditKeyPresenter.deletePhoto(15);
            }
        }
    }

    /**
     * Hiding the key photo slot also deletes any type 15 picture in the presenter, so a hidden
     * slot does not leave a photo behind.
     */
    private void hideKeyPhoto() {
        LogUtils.d(TAG, "hideKeyPhoto: ");
        if (photoText != null) photoText.setVisibility(View.GONE);
        if (photoGroup != null) photoGroup.setVisibility(View.GONE);
        if (auditKeyPresenter != null) {
            auditKeyPresenter.deletePhoto(15);
        }
    }

    private TextView photoText;
    private View photoGroup;

    /**
     * Shows the key photo label and slot, clears the slot's text and wires its click to picture
     * type 15.
     */
    private void showKeyPhoto() {
        LogUtils.d(TAG, "showKeyPhoto: ");
        if (photoText != null) photoText.setVisibility(View.VISIBLE);
        if (photoGroup != null) {
            photoGroup.setVisibility(View.VISIBLE);
            setPhotoText(R.id.layout_ak_audit_key_photo_1, "");
            setPhotoClick(R.id.layout_ak_audit_key_photo_1, 15);
        }
    }

    private View rfidPhotoContainer;

    /**
     * Writes the scanned RFID into the input with a normal or red style, then shows and uploads
     * the scan photo. With an empty rfids list the text becomes the "no RFID" error; otherwise a
     * code found in the list keeps the normal style and hides the key photo, and any other code
     * becomes the generic error text.
     */
    private void setKeyRfidContent(String rfid, String rfidPicPath) {
        LogUtils.d(TAG, "setKeyRfidContent() called with: rfid = [" + rfid + "], rfidPicPath = [" + rfidPicPath + "]");
        if (rfidInput != null) {
            View container = getView();
            if (container == null) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            View rfidBg = container.findViewById(R.id.ll_ak_audit_rfid);
            String empty = getString(R.string.vin_error_rfid);
            String error = getString(R.string.vin_error);
            Drawable bg;
            int color;
            Gson gson = new Gson();
            if (rfids.size() != 0) {
                // The test is a substring search in the JSON text of the list, so a code that
                // appears inside one of the stored values also counts as a match.
                if (gson.toJson(rfids).contains(rfid)) {
                    bg = context.getDrawable(R.drawable.bg_rect_input);
                    color = context.getColor(R.color.font_black);
                    hideKeyPhoto();
                } else {
                    bg = context.getDrawable(R.drawable.bg_second_label_red);
                    color = context.getColor(R.color.product_red);
                    rfid = error;
                }
                rfidBg.setBackground(bg);
                rfidInput.setText(rfid);
                rfidInput.setTextColor(color);
            } else {
                bg = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                rfid = empty;
            }
            rfidBg.setBackground(bg);
            rfidInput.setText(rfid);
            rfidInput.setTextColor(color);
        }

        // The photo part runs even when rfidInput is null, but needs rfidPhoto from initKeyRfid.
        if (rfidPhoto == null) {
            return;
        }
        if (TextUtils.isEmpty(rfidPicPath)) {
            rfidPhotoGroup.setVisibility(View.GONE);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        WindowManager wm = activity.getWindowManager();
        if (wm == null) {
            return;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        int width = point.x;
        int height = point.y;
        // The file is first decoded at most at screen size, then scaled to the ImageView inside
        // post(), because the view's width and height are only known after layout.
        final Bitmap smallBitmap = StreamUtil.getSmallBitmap(rfidPicPath, width, height);
        rfidPhotoGroup.setVisibility(View.VISIBLE);
        rfidPhoto.post(() -> rfidPhoto.setImageBitmap(BitmapUtils.zoomImg(smallBitmap, rfidPhoto.getWidth(), rfidPhoto.getHeight())));
        if (auditKeyPresenter != null) {
            // rfid may already be an error text at this point, and that text is what the presenter
            // stores as the scan content.
            auditKeyPresenter.setScanContent(rfid);
            // Formats the upload time as month/day/year followed by 24-hour time; Locale.CHINA
            // fixes the digits and separators whatever the device locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String timestamp = simpleDateFormat.format(new Date());
            auditKeyPresenter.uploadPic(rfidPicPath, 1003, timestamp);
        }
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
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }

        TextView vinView = container.findViewById(R.id.tv_akb_vin_value);
        vinView.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }

        TextView dealerNameTv = container.findViewById(R.id.tv_akb_dealer_value);
        dealerNameTv.setText(dealerName);

        TextView dealerCodeTv = container.findViewById(R.id.tv_akb_dealer_code_value);
        dealerCodeTv.setText(dealerCode);
    }

    /**
     * Also registers the presenter as the audit base presenter in BaseFragment; onCreate and
     * newInstance both go through this method so the two references stay the same object.
     */
    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter) {
        this.auditKeyPresenter = auditKeyPresenter;
        setAuditBasePresenter(auditKeyPresenter);
    }

    public AuditKeyPresenter getAuditKeyPresenter() {
        return auditKeyPresenter;
    }

    @Override
    public void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap) {
        LogUtils.d(TAG, "renderDocPhoto: picMap=" + picMap);
        if (picMap == null) return;

        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "renderDocPhoto: null == container");
            return;
        }

        addDisposable(Observable.fromIterable(picMap.entrySet())
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    int picType = item.getKey();
                    View photoGroup;

                    photoGroup = container.findViewById(R.id.cl_ak_audit_key_photo);
                    if (picType == 15) {
                        showKeyPhoto();
                        View photoContainer = photoGroup.findViewById(R.id.layout_ak_audit_key_photo_1);
                        fillPhotoInfo(photoContainer, item.getValue());
                    }
                }));

    }

    /**
     * Shows a stored photo in a slot: it downloads the picture into the ImageView, shows the
     * delete icon and wires two clicks. Null inputs or a detached fragment return without changes.
     */
    private void fillPhotoInfo(View photoContainer, VehicleListResponse.vehicleDetail.PicInfo info) {
        LogUtils.d(TAG, "fillPhotoInfo: picInfo=" + info);
        if (photoContainer == null) return;
        if (info == null) return;
        Context context = getContext();
        if (context == null) return;

        final TextView locationTv = photoContainer.findViewById(R.id.tv_audit_loc);
        locationTv.setVisibility(View.GONE);
        final ImageView deleteIv = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        deleteIv.setVisibility(View.VISIBLE);
        final ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        auditKeyPresenter.downloadPic(info.getPicId(), info.getPicType(), photo, getContext());
        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(empty -> {
                    LogUtils.d(TAG, "fillPhotoInfo: photo click");
                    handlePhotoClick(photo, info.getPicType(), locationTv);
                    // The delete icon is shown again half a second after a photo tap, after
                    // handlePhotoClick has run.
                    deleteIv.postDelayed(() -> deleteIv.setVisibility(View.VISIBLE), 500);
                }));

        addDisposable(RxViewEx.clicks(deleteIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(empty -> {
                    LogUtils.d(TAG, "fillPhotoInfo: delete click");
                    // Puts back the camera placeholder and clears the photo tag before the
                    // presenter deletes the picture.
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    deleteIv.setVisibility(View.GONE);
                    locationTv.setVisibility(View.GONE);
                    if (auditKeyPresenter != null) {
                        // The picture type comes from the delete icon's tag, so that tag must hold
                        // an Integer before a delete click.
                        int picType = (int) deleteIv.getTag();
                        auditKeyPresenter.deletePhoto(picType);
                    }
                }));
    }

    /**
     * Sets the Yes/No checkboxes from status (2 = Yes, 1 = No, other values leave them as they
     * are) and subscribes to both. For status 1: Yes emits false and only clears its flag; No
     * emits true and calls setKeyStatus(1, true) with no reset. A later tap on Yes emits true,
     * unchecks No and calls setKeyStatus(2, false), and No then emits false and does nothing.
     */
    private void initCheckBox(View container, int status) {
        if (container == null) {
            return;
        }
        // the first emission of each checkbox comes from its initial state
        AtomicBoolean isInitBox = new AtomicBoolean(status == 0 ? false : true);
        AtomicBoolean isInitBox1 = new AtomicBoolean(status == 0 ? false : true);
        CheckBox CheckBoxYes = container.findViewById(R.id.cb_match_yes);
        CheckBox CheckBoxNo = container.findViewById(R.id.cb_match_no);
        // Disposing before setChecked stops the old listeners from reacting to these programmatic
        // changes as if the user had tapped.
        if (checkBoxYesDisposable != null) checkBoxYesDisposable.dispose();
        if (checkBoxNoDisposable != null) checkBoxNoDisposable.dispose();
        if (2 == status) {
            CheckBoxYes.setChecked(true);
            CheckBoxNo.setChecked(false);
        } else if (1 == status) {
            CheckBoxNo.setChecked(true);
            CheckBoxYes.setChecked(false);
        }

        CheckBoxYes.post(() -> {
            getContext().getDrawable(R.drawable.report_status_correct);
        });
        // checkedChanges emits the current state when subscribed, which is why the first call
        // passes isInitBox as true and then clears it.
        addDisposable(checkBoxYesDisposable = RxCompoundButton.checkedChanges(CheckBoxYes)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(aBoolean -> {
                    if (Boolean.TRUE.equals(aBoolean)) {
                        CheckBoxNo.setChecked(false);
                        auditKeyPresenter.setKeyStatus(2, isInitBox.get());
                    }
                    isInitBox.set(false);
                }));

        CheckBoxNo.post(() -> {
            getContext().getDrawable(R.drawable.report_status_error);
        });
        addDisposable(checkBoxNoDisposable = RxCompoundButton.checkedChanges(CheckBoxNo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(aBoolean -> {
                            if (Boolean.TRUE.equals(aBoolean)) {
                                CheckBoxYes.setChecked(false);
                                auditKeyPresenter.setKeyStatus(1, isInitBox1.get());
                                // The key-matching reset is offered only for a user tap on "No",
                                // never for the first emission.
                                if (!isInitBox1.get())
                                    resetKeyMatching(isInitBox1.get(), aBoolean);
                            }
                            isInitBox1.set(false);
                        }
                ));
    }

    /**
     * When the car presenter's key-matching status is 2, shows a notice, sets that status to 0,
     * copies AuditKeyPresenter.keyStatus and a matching status of 0 into the save request, and
     * passes the request to the car presenter's resetKeyMatching. Nothing happens if either
     * presenter in the chain is null.
     */
    private void resetKeyMatching(boolean isInitBox, boolean isChenking) {
        if (isInitBox) return;
        if (isChenking) {
            if(null != auditKeyPresenter.getAuditPresenter() && null != auditKeyPresenter.getAuditPresenter().getAuditCarPresenter() && auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getKeyMatchingStatus() == 2){
                showResetKeyMatchingDlg();
                auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().setKeyMatchingStatus(0);
                auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest().setKeyStatus(AuditKeyPresenter.keyStatus);
                auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest().setKeyMatchingStatus(0);
                auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().resetKeyMatching(auditKeyPresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest());
            }
        }
    }

    private void showResetKeyMatchingDlg() {
        LogUtils.d(TAG, "showResetKeyMatchingDlg: ");
        // Posting moves the dialog out of the checkbox callback that triggers it, so it is shown
        // after that callback returns.
        Handler handler = new Handler();
        handler.post(() -> {
            CenterDialog.create(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_reset_key_matching)
                    .setDimAmount(0.5f)
                    .setTag("KeyMatchingDlg")
                    .show();
        });
    }

    /**
     * Wires the RFID row: the clear icon, the clear icon's visibility, the scan icon, and the RFID
     * photo slot, which starts hidden with its delete icon and text hidden.
     */
    private void initKeyRfid(View container) {
        if (container == null) {
            return;
        }
        rfidInput = container.findViewById(R.id.et_ak_audit_rfid_input);
        ImageView deleteRfidIv = container.findViewById(R.id.iv_ak_audit_rfid_delete);

        addDisposable(RxViewEx.clicks(deleteRfidIv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(empty -> {
                            clearKeyRfidInfo();
                        }
                ));

        // textChanges also emits the starting text, so the clear icon is hidden from the start
        // when the input is empty.
        addDisposable(RxTextView.textChanges(rfidInput)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> {
                    int visibility = TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE;
                    deleteRfidIv.setVisibility(visibility);
                }));

        ImageView keyRFIDDiscern = container.findViewById(R.id.iv_ak_audit_rfid_scan);
        addDisposable(RxViewEx.clicks(keyRFIDDiscern)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(empty -> {
                    // RxPermissions emits true only when all five permissions are granted; one
                    // denial shows the camera toast and no scan starts.
                    addDisposable(new RxPermissions(this).request(Manifest.permission.CAMERA
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe((Boolean aBoolean) -> {
                                        if (Boolean.TRUE.equals(aBoolean)) {
                                            Intent intent = new Intent(getContext(), QRCodeScanActivity.class);
                                            // The extra and the request code both carry 400, and
                                            // onActivityResult uses the request code to pick out
                                            // this scan's result.
                                            intent.putExtra("QrScan", REQUEST_CODE_SCAN_RFID);
                                            startActivityForResult(intent, REQUEST_CODE_SCAN_RFID);
                                        } else {
                                            showToastMessage(getString(R.string.toast_camera));
                                        }
                                    }
                            ));
                }));

        rfidPhotoGroup = container.findViewById(R.id.cl_ak_audit_rfid_photo);
        rfidPhotoGroup.setVisibility(View.GONE);
        rfidPhotoContainer = rfidPhotoGroup.findViewById(R.id.layout_ak_audit_rfid_photo_1);
        rfidPhoto = rfidPhotoContainer.findViewById(R.id.iv_audit_photo);
        ImageView deleteRfid = rfidPhotoContainer.findViewById(R.id.iv_audit_photo_delete);
        deleteRfid.setVisibility(View.GONE);
        TextView locRfid = rfidPhotoContainer.findViewById(R.id.tv_audit_photo);
        locRfid.setVisibility(View.GONE);
    }


    @Override
    public void setKeyStatus(boolean status) {
        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + status + "]");
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "setCarStatus: null == container");
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        ImageView ckStatusIv = container.findViewById(R.id.iv_ak_audit_key_status);
        ckStatusIv.setImageDrawable(status ? context.getDrawable(R.drawable.report_status_correct)
                : context.getDrawable(R.drawable.report_status_error));
        // Re-runs initCheckBox with status 2 for true and 1 for false. Each run replaces the
        // previous checkbox listeners.
        if(status) initCheckBox(container, 2);
        else initCheckBox(container, 1);
    }

    @Override
    public boolean isNeedScanRFID() {
        // The scan icon's visibility decides the answer, so this needs the view to exist.
        ImageView rfidScan = getView().findViewById(R.id.iv_ak_audit_rfid_scan);
        return rfidScan.getVisibility() == View.VISIBLE;
    }

    @Override
    public void renderRfid(List<String> rfid) {
        // A null list keeps the previous one, so rfids is never null.
        if (rfid != null) {
            rfids = rfid;
        }
    }

    @Override
    public void renderRfidContent(String scanContent, int picType, String picId) {
        LogUtils.d(TAG, "renderRfidContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + picId + "]");
        if (rfidInput != null) {
            View container = getView();
            if (container == null) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            View rfidBg = container.findViewById(R.id.ll_ak_audit_rfid);
            Drawable bg;
            int color;
            if (!TextUtils.equals(getString(R.string.vin_error), scanContent) && !TextUtils.equals("未绑定RFID", scanContent)) {
                bg = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            } else {
                bg = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
                showKeyPhoto();
            }
            rfidBg.setBackground(bg);
            rfidInput.setText(scanContent);
            rfidInput.setTextColor(color);
        }

        if (rfidPhoto != null) {
            rfidPhotoGroup.setVisibility(View.VISIBLE);
            auditKeyPresenter.downloadPic(picId, picType, rfidPhoto, getContext());
        }
    }

    /**
     * Resets the RFID row and removes everything tied to the scan: pictures 1003 and 15, the
     * presenter's RFID and the key photo slot, then sets the presenter's key status to false. It
     * needs the view, context, rfidPhoto and rfidPhotoGroup to be ready.
     */
    private void clearKeyRfidInfo() {
        View ll_ak_audit_rfid = getView().findViewById(R.id.ll_ak_audit_rfid);
        Context context = getContext();
        Drawable bg = context.getDrawable(R.drawable.bg_rect_input);
        int color = context.getColor(R.color.font_black);
        ll_ak_audit_rfid.setBackground(bg);
        rfidInput.setTextColor(color);
        rfidInput.setText("");
        rfidPhotoGroup.setVisibility(View.GONE);
        if (photoGroup != null) photoGroup.setVisibility(View.GONE);
        if (photoText != null) photoText.setVisibility(View.GONE);
        rfidPhoto.setImageDrawable(null);
        this.auditKeyPresenter.deletePhoto(1003);
        this.auditKeyPresenter.deletePhoto(15);
        this.auditKeyPresenter.deleteRfid();
        clearPhoto(R.id.layout_ak_audit_key_photo_1);
        this.auditKeyPresenter.setKeyStatus(false);
    }

    /**
     * Returns a photo slot to its empty state: delete icon hidden, location text cleared and set
     * INVISIBLE so the slot keeps its place in the layout, camera placeholder shown and tag
     * cleared.
     */
    private void clearPhoto(int containerId) {
        View container = getView();
        if (container == null) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        View photoContainer = container.findViewById(containerId);
        ImageView deleteIv = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (deleteIv == null) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        deleteIv.setVisibility(View.GONE);

        TextView photoTv = photoContainer.findViewById(R.id.tv_audit_loc);
        photoTv.setText("");
        photoTv.setVisibility(View.INVISIBLE);

        ImageView photoIv = photoContainer.findViewById(R.id.iv_audit_photo);
        if (photoIv == null) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        photoIv.setImageDrawable(context().getDrawable(R.drawable.camera));
        photoIv.setTag(null);

    }
}
