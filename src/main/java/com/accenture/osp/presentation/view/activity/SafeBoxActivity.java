/*
 * Shows a safe box found from the QR code passed in the intent and lets the user pick which of
 * four doors to open. Each door checkbox reports its door number and checked state to the
 * presenter, which also receives the open subject. Each list it emits turns the open button on or
 * off. A click on the open button asks the presenter to open the doors, but only when the network
 * is connected. The presenter then calls back through the view methods to show or close the
 * loading dialog, render the box details, report errors or return a result and finish.
 */
package com.accenture.osp.presentation.view.activity;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.model.SafeBoxModel;
import com.accenture.osp.presentation.presenter.SafeBoxPresenter;
import com.accenture.osp.presentation.view.SafeBoxView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class SafeBoxActivity extends BaseActivity implements SafeBoxView {
    private static final String TAG = "SafeBoxActivity";
    public static final String SAFE_BOX_QR_CODE = "SafeBoxQrCode";
    private SafeBoxPresenter safeBoxPresenter;
    private BaseBottomDialog safeBoxOpeningDialog;
    /**
     * Carries the current door list from the presenter to the open button; a PublishSubject does
     * not replay, so the button only sees lists emitted after it subscribes in init.
     */
    private final PublishSubject<List<Integer>> openSubject = PublishSubject.create();

    static {
        // Runs once when the class loads, turning on debug logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_osp);

        // The presenter must exist before init, because init hands it the subject and the checkbox
        // callbacks call it directly.
        safeBoxPresenter = new SafeBoxPresenter(this, provider);
        getLifecycle().addObserver(safeBoxPresenter);

        init();
    }

    private void init() {
        initDoor(R.id.cb_safe_box_door_1);
        initDoor(R.id.cb_safe_box_door_2);
        initDoor(R.id.cb_safe_box_door_3);
        initDoor(R.id.cb_safe_box_door_4);

        if (safeBoxPresenter != null) {
            safeBoxPresenter.setOpenSubject(openSubject);
        }


        // 开门按钮配置
        Button button = findViewById(R.id.btn_safe_box_open);
        button.setEnabled(false);
        // The button starts disabled, and each emitted list sets it: a list such as [2, 4] enables
        // it and an empty list disables it.
        addDisposable(openSubject.compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(openList -> button.setEnabled(!openList.isEmpty())));
        addDisposable(RxViewEx.clicks(button).compose(provider.bindToLifecycle()).subscribe(view -> {
            if (NetworkUtils.isNetworkConnected(context())) {
                safeBoxPresenter.openDoor();
            } else {
                showNetworkErrorDialog();
            }
        }));

        // 退出按钮
        ImageView imageView = findViewById(R.id.iv_safe_box_return);
        addDisposable(RxViewEx.clicks(imageView).compose(provider.bindToLifecycle()).subscribe(view -> finish()));

        String qrCode = getIntent().getStringExtra(SAFE_BOX_QR_CODE);
        LogUtils.d(TAG, "init: qrCode=" + qrCode);
        safeBoxPresenter.getSafeBoxDesc(qrCode);
    }

    private void initDoor(int viewId) {
        // Maps the four checkbox ids to door numbers 1 to 4; any other id leaves i at 0 and the
        // view is skipped.
        int i = 0;
        if (R.id.cb_safe_box_door_1 == viewId) {
            i = 1;
        } else if (R.id.cb_safe_box_door_2 == viewId) {
            i = 2;
        } else if (R.id.cb_safe_box_door_3 == viewId) {
            i = 3;
        } else if (R.id.cb_safe_box_door_4 == viewId) {
            i = 4;
        }
        if (i > 0) {
            final int j = i;
            CheckBox checkBox = findViewById(viewId);
            // RxBinding's checkedChanges emits the current state on subscribe, so each door is
            // first reported to the presenter as unchecked before any user tap.
            addDisposable(RxCompoundButton.checkedChanges(checkBox).subscribe(isChecked -> {
                checkBox.setTextColor(isChecked ? getColor(R.color.product_blue) : getColor(R.color.font_black));
                checkBox.setTypeface(isChecked ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
                safeBoxPresenter.checkDoor(j, isChecked);
            }));
        }
    }

    @Override
    public void showLoading() {
        // Builds a new non-cancellable dialog on each call and overwrites the field, so
        // closeLoading dismisses only the most recent one.
        safeBoxOpeningDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initSafeBoxOpeningDialog)
                .setLayoutRes(R.layout.dialog_operating_osp)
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

    private void initSafeBoxOpeningDialog(View v) {
        ImageView imageView = v.findViewById(R.id.iv_sbo_loading);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        anim.setFillAfter(true); //设置为true，动画转化结束后被应用
        // A linear interpolator keeps the spinner turning at a constant speed.
        anim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(anim);
    }

    @Override
    public void render(SafeBoxModel safeBoxModel) {
        TextView safeBoxCode = findViewById(R.id.tv_safe_box_code);
        // The title is inserted into the string resource's format pattern, and the result is
        // parsed as HTML so markup in the resource is shown styled.
        safeBoxCode.setText(Html.fromHtml(String.format(getString(R.string.safe_box_code), safeBoxModel.title)));
        TextView location = findViewById(R.id.tv_safe_box_location);
        location.setText(safeBoxModel.loc);
    }

    @Override
    public Context context() {
        // Returns the application context, not the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void setOpenResult(int requestCode, Intent intent) {
        // The presenter's code becomes this activity's result code, and the activity closes
        // straight away.
        setResult(requestCode, intent);
        finish();
    }
}
