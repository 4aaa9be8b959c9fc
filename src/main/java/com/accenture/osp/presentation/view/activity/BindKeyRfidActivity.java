/*
 * Lets the user bind up to three RFID tags to the vehicle whose VIN comes from the cached
 * "RfidInfo" entry. On creation, the activity wires KeyRfidPresenter to the lifecycle, shows the
 * basic vehicle data and, for a bound vehicle, asks the presenter for the existing tags. Each of
 * the three input rows has a delete button and a scan button. A scan first requests permissions,
 * then opens QRCodeScanActivity, and the scanned value is read back from CacheUtils into the row
 * remembered in rfidInputId. The presenter answers through the KeyRfidView callbacks: it fills the
 * rows, enables or disables the bind button, and reports the result of a bind.
 */
package com.accenture.osp.presentation.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.KeyRfidPresenter;
import com.accenture.osp.presentation.view.KeyRfidView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.List;

/**
 * RFID绑定
 */

public class BindKeyRfidActivity extends BaseActivity implements KeyRfidView {

    private static final String TAG = "BindKeyRfidActivity";
    /**
     * Identifies the scan request when its result returns to onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_RFID = 400;

    static {
        LogUtils.setDebug(TAG, true);
    }

    private KeyRfidPresenter keyRfidPresenter;
    /**
     * Checked in onResume to show the scan-fail dialog; showScanFailDialog resets it.
     */
    private boolean hasScanFail = false;

    /**
     * Resource id of the input row whose delete or scan button was tapped last; onActivityResult
     * uses it to know which row the scanned value belongs to, since the value arrives through
     * CacheUtils rather than with the row.
     */
    private int rfidInputId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_key_rfid_osp);
        keyRfidPresenter = new KeyRfidPresenter(provider);
        keyRfidPresenter.setKeyRfidView(this);
        // As a lifecycle observer, the presenter receives this activity's lifecycle events.
        getLifecycle().addObserver(keyRfidPresenter);
        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_kr_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    LogUtils.d(TAG, "init: click back");
                    finish();
                }));

        ((TextView) findViewById(R.id.tv_kr_rfid_match)).setText(Html.fromHtml(getString(R.string.key_rfid_rfid_match)));

        // All three rows get the same wiring and differ only in their view ids.
        initRfidContent(R.id.et_kr_rfid_input, R.id.iv_kr_rfid_delete, R.id.iv_kr_rfid_scan);
        initRfidContent(R.id.et_kr_rfid_input_2, R.id.iv_kr_rfid_delete_2, R.id.iv_kr_rfid_scan_2);
        initRfidContent(R.id.et_kr_rfid_input_3, R.id.iv_kr_rfid_delete_3, R.id.iv_kr_rfid_scan_3);

        // Only the first RfidDetails entry of the cached item supplies status, model and
        // activation date.
        GetRfidListResponse.AppRfidInfo item = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        LogUtils.d(TAG, "init: item=" + item);
        if (null != item) {
            List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetail = item.getRfidDetails();
            if (null != rfidDetail && !rfidDetail.isEmpty()) {
                GetRfidListResponse.AppRfidInfo.RfidDetails rfidDetails = rfidDetail.get(0);
                int rfidStatus = rfidDetails.getBindingStatus();
                String vin = item.getVin();
                renderBasicInfo(vin, rfidStatus, rfidDetails.getModel(), rfidDetails.getActivationDate());
                // 1 = bound
                if (1 == rfidStatus) {
                    // Only a bound vehicle has tags to load; the presenter answers through
                    // setKeyRfid(List).
                    keyRfidPresenter.getKeyRfidDetail(vin);
                }
            }
        }
    }

    private void initRfidContent(int rfidInputResId, int rfidDeleteResId, int rfidScanResId) {

        EditText rfidInput = findViewById(rfidInputResId);
        addDisposable(RxViewEx.clicks(findViewById(rfidDeleteResId))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    rfidInput.setText("");
                    if (null != keyRfidPresenter) {
                        rfidInputId = rfidInputResId;
                        // The flag true marks a change made by the user, here an empty value for
                        // the cleared row.
                        keyRfidPresenter.setKeyRfid(true, rfidInputResId, "");
                    }
                }));

        // The permission request is itself a subscription, so it is also added to the composite.
        addDisposable(RxViewEx.clicks(findViewById(rfidScanResId))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> addDisposable(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(rst -> {
                            // RxPermissions emits true only when every requested permission is
                            // granted; otherwise only a toast is shown.
                            if (Boolean.TRUE.equals(rst)) {
                                rfidInputId = rfidInputResId;
                                Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                                // The extra tells QRCodeScanActivity which scan mode to use.
                                intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_BIND_KEY_RFID);
                                startActivityForResult(intent, REQUEST_CODE_SCAN_RFID);
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasScanFail) {
            showScanFailDialog();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (REQUEST_CODE_SCAN_RFID == requestCode) {
            // Result code 100 is only logged, and no scanned value is read.
            if (100 == resultCode) {
                LogUtils.d(TAG, "onActivityResult: RESULT_NOTHING");
            } else {
                // The scanned value comes from the shared cache under "rfid", not from the result
                // intent.
                String result = (String) CacheUtils.getInstance().get("rfid");
                LogUtils.d(TAG, "onActivityResult: rfid=" + result + ", resultCode=" + resultCode + ", keyRfidPresenter=" + keyRfidPresenter);

                // Trace: RESULT_OK (-1) reports the value to the presenter and then fills the row;
                // 0 returns early, leaving the row untouched and skipping super; any other code
                // fills the row without informing the presenter.
                if (RESULT_OK == resultCode) {
                    LogUtils.d(TAG, "onActivityResult: keyRfidPresenter=" + keyRfidPresenter);
                    if (null != keyRfidPresenter) {
                        keyRfidPresenter.setKeyRfid(true, rfidInputId, result);
                    }
                } else if (0 == resultCode) {
                    return;
                }

                setKeyRfid(rfidInputId, result);
            }
        }

        super.onActivityResult(requestCode,resultCode,data);
    }

    private void setKeyRfid(int rfidResId, String result) {
        // findViewById returns null when rfidResId matches no view in this layout, and the value
        // is then dropped.
        EditText rfidInput = findViewById(rfidResId);
        if (null != rfidInput) {
            rfidInput.setText(result);
        }
    }

    @Override
    public Context context() {
        // The presenter receives the application context, not the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderBasicInfo(String vin, int bindStatus, String model, String activationDate) {

        if (!TextUtils.isEmpty(vin)) {
            ((TextView) findViewById(R.id.tv_kr_vin_value)).setText(vin);
        }

        // -1 = no status, 0 = unbound
        if (-1 != bindStatus) {
            // -1 leaves the status text as it is; 0 shows unbound in light gray, and every other
            // value shows bound in green.
            TextView rfidStatus = findViewById(R.id.tv_kr_binding_status);
            rfidStatus.setText((0 == bindStatus ? getString(R.string.rfid_status_unbound) : getString(R.string.rfid_status_bound)));
            rfidStatus.setTextColor((0 == bindStatus ? getColor(R.color.font_light_gray) : getColor(R.color.product_green)));
        }

        if (!TextUtils.isEmpty(model)) {
            ((TextView) findViewById(R.id.tv_kr_asset_value)).setText(model);
        }

        if (!TextUtils.isEmpty(activationDate)) {
            TextView activationDateText = findViewById(R.id.tv_kr_activation_date_value);
            if (!TextUtils.isEmpty(activationDate)) {
                // Converts the server's "yyyy-MM-dd HH:mm:ss" text to "yyyy/MM/dd" for display.
                activationDateText.setText(DateFormatUtils.transform(activationDate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
            }
        }

    }


    @Override
    public void setKeyRfid(List<GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails> rfidDetailList) {

        LogUtils.d(TAG, "setKeyRfid: rfidDetailList=" + rfidDetailList);

        Gson gson = new Gson();
        String rfidJson = gson.toJson(rfidDetailList);
        // The whole list is stored as JSON in the "mugui" preferences under "rfidJson"; Gson
        // writes the text "null" for a null list, and commit writes synchronously.
        SharedPreferences mugui = getSharedPreferences("mugui",
                MODE_PRIVATE);
        mugui.edit().putString("rfidJson", rfidJson).commit();

        if (null != rfidDetailList && !rfidDetailList.isEmpty()) {
            for (int i = 0; i < rfidDetailList.size(); i++) {
                // Sort values "0", "1" and "2" map to rows one to three; other values are ignored,
                // and a repeated sort leaves the last matching entry in its row.
                if ("0".equals(rfidDetailList.get(i).getSort())) {
                    setRfidInput(R.id.et_kr_rfid_input, rfidDetailList.get(i));
                }
                if ("1".equals(rfidDetailList.get(i).getSort())) {
                    setRfidInput(R.id.et_kr_rfid_input_2, rfidDetailList.get(i));
                }
                if ("2".equals(rfidDetailList.get(i).getSort())) {
                    setRfidInput(R.id.et_kr_rfid_input_3, rfidDetailList.get(i));
                }
            }
        }

    }

    private void setRfidInput(int rfidResId, GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails rfidDetails) {
        if (null != rfidDetails) {
            ((EditText) findViewById(rfidResId)).setText(rfidDetails.getRfid());
            if (keyRfidPresenter != null) {
                // The flag false marks a value that came from the server rather than from the
                // user.
                keyRfidPresenter.setKeyRfid(false, rfidResId, rfidDetails.getRfid());
            }
        }
    }

    @Override
    public void handleBindView() {
        Button bind = findViewById(R.id.btn_kr_bind);
        bind.setEnabled(true);
        // Each click asks the presenter to bind; the subscription ends at ON_DESTROY.
        addDisposable(RxViewEx.clicks(bind)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    if (null != keyRfidPresenter) {
                        keyRfidPresenter.bind();
                    }
                }));
    }

    @Override
    public void closeBindView() {
        Button bind = findViewById(R.id.btn_kr_bind);
        bind.setEnabled(false);
    }

    @Override
    public void showBindSuccessDialog(String vin) {
        // After a bind succeeds, a dialog confirms it, the status text changes to bound (its
        // colour is left as it was), and the tags are fetched again.
        CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_bind_success_osp)
                .setDimAmount(0.5f)
                .setTag("BindSuccessDialog")
                .show();

        ((TextView) findViewById(R.id.tv_kr_binding_status)).setText(getString(R.string.rfid_status_bound));

        // Fetching the tags again refills the rows with the values held by the server.
        keyRfidPresenter.getKeyRfidDetail(vin);

        Button bind = findViewById(R.id.btn_kr_bind);
        bind.setEnabled(false);
    }

    public void showScanFailDialog() {
        LogUtils.d(TAG, "showScanFailDialog: ");
        // The flag is cleared first, so later resumes don't show the dialog again.
        hasScanFail = false;

        CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_scan_fail_osp)
                .setDimAmount(0.5f)
                .setTag("ScanFailDialog")
                .show();
    }

}
