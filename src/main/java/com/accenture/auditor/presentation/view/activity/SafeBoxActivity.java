/*
 * Shows one safe box, found from a QR code passed in the intent, and lets the user tick any of
 * four doors and ask for them to be opened. The activity builds a SafeBoxPresenter, registers it
 * as a lifecycle observer and hands it openSubject. The activity only listens to that subject:
 * each list it receives enables or disables the Open button. Door checkboxes report their 1-based
 * index through checkDoor. The presenter calls back into showLoading, closeLoading, render,
 * showError and setOpenResult, and setOpenResult ends the screen with the result.
 */
package com.accenture.auditor.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.model.SafeBoxModel;
import com.accenture.auditor.presentation.presenter.SafeBoxPresenter;
import com.accenture.auditor.presentation.view.SafeBoxView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class SafeBoxActivity extends BaseActivity implements SafeBoxView {
    private static final String TAG = "SafeBoxActivity";
    static { LogUtils.setDebug(TAG, true); }

    public static final String SAFE_BOX_QR_CODE = "SafeBoxQrCode";

    private BaseBottomDialog safeBoxOpeningDialog;

    private SafeBoxPresenter safeBoxPresenter;
    /**
     * Carries the current list of selected doors. It is shared with the presenter, and this class
     * never emits into it.
     */
    private final PublishSubject<List<Integer>> openSubject = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box);
        safeBoxPresenter = new SafeBoxPresenter(this, provider);
        getLifecycle().addObserver(safeBoxPresenter);
        init();
    }

    private void init() {
        initDoor(R.id.cb_safe_box_door_1);
        initDoor(R.id.cb_safe_box_door_2);
        initDoor(R.id.cb_safe_box_door_3);
        initDoor(R.id.cb_safe_box_door_4);

        if(safeBoxPresenter != null){
            safeBoxPresenter.setOpenSubject(openSubject);
        }

        Button btnOpen = findViewById(R.id.btn_safe_box_open);
        btnOpen.setEnabled(false);
        // Bound until ON_DESTROY. An empty list such as [] disables Open, and a list like [2, 4]
        // enables it, so the button starts disabled until a selection arrives.
        addDisposable(openSubject
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(integers -> btnOpen.setEnabled(!integers.isEmpty())));
        addDisposable(RxViewEx.clicks(btnOpen).compose(provider.bindToLifecycle()).subscribe(v -> {
            // The network is checked on every click, so going offline shows the error dialog and
            // never calls openDoor.
            if (NetworkUtils.isNetworkConnected(context())) {
                safeBoxPresenter.openDoor();
            } else {
                showNetworkErrorDialog();
            }
        }));

        ImageView ivReturn = findViewById(R.id.iv_safe_box_return);
        addDisposable(RxViewEx.clicks(ivReturn).compose(provider.bindToLifecycle()).subscribe(v -> finish()));

        String qrCode = getIntent().getStringExtra(SAFE_BOX_QR_CODE);
        LogUtils.d(TAG, "init: qrCode=" + qrCode);
        // The extra is passed through unchecked, so a missing extra sends null to the presenter.
        safeBoxPresenter.getSafeBoxDesc(qrCode);
    }

    /**
     * Maps the four checkbox ids to door numbers 1 to 4. Any other id keeps index 0 and is
     * ignored. curIndex is an effectively final copy so the lambda can capture it.
     */
    private void initDoor(int id) {
        int index = 0;
        if (R.id.cb_safe_box_door_1 == id) {
            index = 1;
        } else if (R.id.cb_safe_box_door_2 == id) {
            index = 2;
        } else if (R.id.cb_safe_box_door_3 == id) {
            index = 3;
        } else if (R.id.cb_safe_box_door_4 == id) {
            index = 4;
        }
        if (index > 0) {
            CheckBox safeBoxDoor = findViewById(id);
            int curIndex = index;
            // RxBinding's checkedChanges emits the current state on subscribe, so each door also
            // reports its initial unchecked state to the presenter.
            addDisposable(RxCompoundButton.checkedChanges(safeBoxDoor).subscribe(checked -> {
                safeBoxDoor.setTextColor(checked ? getColor(R.color.product_blue) : getColor(R.color.font_black));
                safeBoxDoor.setTypeface(checked ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
                safeBoxPresenter.checkDoor(curIndex, checked);
            }));
        }
    }

    @Override
    public void showLoading() {
        // Each call builds a new dialog and overwrites the stored reference, so closeLoading
        // dismisses only the most recent one. The dialog cannot be cancelled by tapping outside
        // it.
        safeBoxOpeningDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initSafeBoxOpeningDialog)
                .setLayoutRes(R.layout.dialog_operating)
                .setDimAmount(0.5F)
                .setCancelOutside(false)
                .setTag("SafeBoxOpeningDialog").show();
    }

    @Override
    public void closeLoading() {
        if (safeBoxOpeningDialog != null) {
            safeBoxOpeningDialog.dismiss();
        }
    }

    private void initSafeBoxOpeningDialog(View view) {
        ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // fillAfter keeps the final frame of the animation, and the linear interpolator gives a
        // constant rotation speed.
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(rotate);
    }

    @Override
    public void render(SafeBoxModel safeBoxModel) {
        TextView tvCode = findViewById(R.id.tv_safe_box_code);
        // The title is inserted into the format string and the result is parsed as HTML, so markup
        // in that string resource styles the code text.
        tvCode.setText(Html.fromHtml(String.format(getString(R.string.safe_box_code), safeBoxModel.title)));
        TextView tvLocation = findViewById(R.id.tv_safe_box_location);
        tvLocation.setText(safeBoxModel.loc);
    }

    @Override
    public Context context() {
        // Returns the application context rather than the activity, so callers cannot use it for
        // activity-bound UI.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void setOpenResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
