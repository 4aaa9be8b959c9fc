/*
 * Shows one storage cabinet, identified by a QR code from the launch intent, and lets the user
 * tick any of four doors and ask to open them. Each door checkbox passes its number, 1 to 4, and
 * its checked state to SafeBoxPresenter.checkDoor. The open button follows the door lists emitted
 * on openSubject, which the presenter also receives. showLoading and closeLoading put up and
 * remove a spinner dialog, render fills in the cabinet title and location, and setOpenResult
 * returns a result and closes the screen.
 */
package com.accenture.dealer.presentation.view.activity;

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

import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.model.SafeBoxModel;
import com.accenture.dealer.presentation.presenter.SafeBoxPresenter;
import com.accenture.dealer.presentation.view.SafeBoxView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * Description
 * 开关智能柜页面
 *
 */
public class SafeBoxActivity extends BaseActivity implements SafeBoxView {

    private static final String TAG = "SafeBoxActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    // 柜子屏幕二维码
    public static final String SAFE_BOX_QR_CODE = "SafeBoxQrCode";

    private SafeBoxPresenter safeBoxPresenter;
    // 开关柜门信息发射器
    private final PublishSubject<List<Integer>> openSubject = PublishSubject.create();
    /**
     * Holds only the most recent dialog from showLoading, so closeLoading dismisses that one; it
     * is null until showLoading first runs.
     */
    private BaseBottomDialog safeBoxOpeningDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_dealer);

        // Created before init because initDoor and the QR request there call into it.
        safeBoxPresenter = new SafeBoxPresenter(this, provider);
        getLifecycle().addObserver(safeBoxPresenter);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 柜门一
        initDoor(R.id.cb_safe_box_door_1);
        // 柜门二
        initDoor(R.id.cb_safe_box_door_2);
        // 柜门三
        initDoor(R.id.cb_safe_box_door_3);
        // 柜门四
        initDoor(R.id.cb_safe_box_door_4);

        // The door checkboxes already reported their initial state through checkDoor during
        // initDoor, before the subject is handed over here.
        if (safeBoxPresenter != null) {
            safeBoxPresenter.setOpenSubject(openSubject);
        }

        // PublishSubject replays nothing to late subscribers, so the button starts disabled and is
        // re-enabled only by a later non-empty door list.
        final Button button = findViewById(R.id.btn_safe_box_open);

        // 按钮置灰
        button.setEnabled(false);
        addDisposable(openSubject
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(integers -> {
                    // 有选中的柜门时按钮才可用
                    button.setEnabled(!integers.isEmpty());
                }));
        // 开关提车柜
        addDisposable(RxViewEx.clicks(button)
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    // 判断网络状态
                    if (NetworkUtils.isNetworkConnected(context())) {
                        safeBoxPresenter.openDoor();
                    } else {
                        // With no connection the request is not sent, and a network error dialog
                        // is shown instead.
                        showNetworkErrorDialog();
                    }
                })
        );

        // 返回
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_safe_box_return))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    finish();
                })
        );

        // 接收qr数据
        final String qrCode = getIntent().getStringExtra(SAFE_BOX_QR_CODE);
        // getStringExtra gives null when the extra is missing, and that null goes to
        // getSafeBoxDesc unchanged.
        LogUtils.d(TAG, "init: qrCode=" + qrCode);
        // 请求安全柜信息
        safeBoxPresenter.getSafeBoxDesc(qrCode);
    }

    /**
     * Maps a checkbox resource id to its door number; for example, cb_safe_box_door_3 maps to 3.
     * An unknown id keeps 0 and gets no listener.
     */
    private void initDoor(int doorId) {
        int id = 0;
        if (R.id.cb_safe_box_door_1 == doorId) {
            id = 1;
        } else if (R.id.cb_safe_box_door_2 == doorId) {
            id = 2;
        } else if (R.id.cb_safe_box_door_3 == doorId) {
            id = 3;
        } else if (R.id.cb_safe_box_door_4 == doorId) {
            id = 4;
        }

        if (id > 0) {
            final CheckBox door = findViewById(doorId);
            final int finalId = id;
            // checkedChanges emits the current checked state on subscription, so each door calls
            // checkDoor once during setup and again on every toggle.
            addDisposable(RxCompoundButton.checkedChanges(door)
                    .subscribe(aBoolean -> {
                        // Checked doors get blue bold text and unchecked ones black normal text.
                        door.setTextColor(aBoolean ? getColor(R.color.product_blue) : getColor(R.color.font_black));
                        door.setTypeface(aBoolean ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
                        safeBoxPresenter.checkDoor(finalId, aBoolean);
                    }));
        }
    }

    /**
     * Each call builds a new dialog that tapping outside cannot dismiss, and it replaces the
     * stored reference.
     */
    @Override
    public void showLoading() {
        // 显示开关安全柜弹窗
        safeBoxOpeningDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initSafeBoxOpeningDialog(view))
                .setLayoutRes(R.layout.dialog_operating_dealer)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("SafeBoxOpeningDialog")
                .show();
    }

    @Override
    public void closeLoading() {
        if (safeBoxOpeningDialog != null) {
            safeBoxOpeningDialog.dismiss();
        }
    }

    /**
     * 初始化开关安全柜弹窗
     *
     * @param view 弹窗
     */
    private void initSafeBoxOpeningDialog(View view) {
        final ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        // 加载旋转动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // setFillAfter keeps the final rotation frame when the animation ends, and the linear
        // interpolator keeps the spin at a steady speed.
        operatingAnim.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // 旋转动画
        ivLoading.startAnimation(operatingAnim);
    }

    /**
     * The title is placed into the safe_box_code string and the result is parsed as HTML, so
     * markup in that resource shows as styling.
     */
    @Override
    public void render(SafeBoxModel model) {
        ((TextView) findViewById(R.id.tv_safe_box_code)).setText(Html.fromHtml(
                String.format(getString(R.string.safe_box_code), model.title)));
        ((TextView) findViewById(R.id.tv_safe_box_location)).setText(model.loc);
    }

    @Override
    public Context context() {
        return this.getApplicationContext();
    }

    @Override
    public void showError(String s) {
        showToastMessage(s);
    }

    @Override
    public void setOpenResult(int result, Intent intent) {
        // Stores the result and intent for the caller, then finishes this screen.
        setResult(result, intent);
        finish();
    }
}
