/*
 * Collects a date range, a reason and a list of VINs, and passes them to MigrationSubmitPresenter
 * when Submit is clicked. Every input change runs updateSubmitEnabled again, so the button stays
 * disabled until all four inputs are set. The VINs come back from MigrationSelectActivity through
 * onActivityResult and are written into vinList in place, because the adapter reads that same
 * list. When the presenter reports success through showSuccessDialog, the screen finishes with
 * RESULT_OK.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MigrationSubmitPresenter;
import com.accenture.dealer.presentation.view.MigrationSubmitView;
import com.accenture.dealer.presentation.view.adapter.MigrationSubmitAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jakewharton.rxbinding4.widget.RxTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 转车申请: start and end date, reason and the VINs chosen on MigrationSelectActivity, sent to
 * report/migration/submit. On success the result is RESULT_OK and the home screen shows the success
 * dialog and reloads.
 */
public class MigrationSubmitActivity extends BaseActivity implements MigrationSubmitView {

    private static final String TAG = "MigrationSubmitActivity";

    static {
        // Runs once, when the class loads, before any instance logs under TAG.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Passed to startActivityForResult and checked in onActivityResult, so results with any other
     * request code are ignored.
     */
    private static final int REQUEST_CODE_SELECT_VIN = 0x201;

    // 已选车架号列表, shared with the adapter
    private final List<String> vinList = new ArrayList<>();
    private MigrationSubmitPresenter presenter;
    private MigrationSubmitAdapter adapter;
    /**
     * Replaced each time showDateDialog runs. The confirm and cancel handlers read this field, so
     * they act on the dialog that was opened last.
     */
    private TimePickerView dateDialog;
    private TextView startDate;
    private TextView endDate;
    private EditText reason;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_submit_dealer);

        // The presenter is added as a lifecycle observer, so it receives this activity's lifecycle
        // events.
        presenter = new MigrationSubmitPresenter(this, provider);
        getLifecycle().addObserver(presenter);
        // Must run after setContentView, because init looks up views from that layout.
        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_ms_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));

        // These four views must be set before the textChanges subscription below. RxBinding emits
        // the current text as soon as it subscribes, so updateSubmitEnabled runs at that point and
        // reads all of them.
        submit = findViewById(R.id.btn_ms_submit);
        startDate = findViewById(R.id.iv_ms_start_time_date);
        endDate = findViewById(R.id.iv_ms_end_time_date);
        reason = findViewById(R.id.et_ms_reason);

        // 选择开始/结束日期
        addDisposable(RxViewEx.clicks(startDate)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(startDate)));
        addDisposable(RxViewEx.clicks(endDate)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(endDate)));

        // 转出原因
        addDisposable(RxTextView.textChanges(reason)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(input -> updateSubmitEnabled()));

        // 选择车辆
        addDisposable(RxViewEx.clicks(findViewById(R.id.tv_ms_select_vehicle))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> startActivityForResult(new Intent(getApplicationContext(), MigrationSelectActivity.class), REQUEST_CODE_SELECT_VIN)));

        RecyclerView recyclerView = findViewById(R.id.rv_ms_vehicle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the vinList instance itself. The field is final and is only changed
        // with clear and addAll, so the adapter always sees the current VINs.
        adapter = new MigrationSubmitAdapter(vinList);
        recyclerView.setAdapter(adapter);

        // 提交
        addDisposable(RxViewEx.clicks(submit)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> presenter.submit(startDate.getText().toString(), endDate.getText().toString(),
                        reason.getText().toString().trim(), new ArrayList<>(vinList))));

        // Runs once at the end so the count shows zero and Submit starts disabled. The submit
        // click above sends the shown date texts, the trimmed reason and a copy of vinList, so
        // later edits to the list do not reach the presenter.
        showVehicleList();
    }

    /**
     * The picked day is shown as "yyyy-MM-dd", the form MigrationSubmitPresenter.submit expects.
     */
    private void showDateDialog(final TextView showDate) {
        dateDialog = new TimePickerBuilder(MigrationSubmitActivity.this, (date, v) -> {
            // The picked day is formatted with Locale.CHINA as a zero-padded year-month-day text.
            String time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
            LogUtils.d(TAG, "showDateDialog: time=" + time);
            showDate.setText(time);
            // A new date can be the last missing input, so the button state is checked again.
            updateSubmitEnabled();
        }).setDate(Calendar.getInstance())
                .setLayoutRes(R.layout.dialog_pick_time_dealer, v -> {
                    TextView btnSubmit = v.findViewById(R.id.tv_pick_time_confirm);
                    addDisposable(RxViewEx.clicks(btnSubmit).subscribe(o -> {
                        // returnData fires the select callback above, which fills the TextView.
                        // Dismissing alone would close the dialog without applying the picked day.
                        dateDialog.returnData();
                        dateDialog.dismiss();
                    }));
                    TextView ivCancel = v.findViewById(R.id.tv_pick_time_cancel);
                    // Cancel only dismisses, so the TextView keeps its earlier date or stays
                    // empty.
                    addDisposable(RxViewEx.clicks(ivCancel).subscribe(o -> dateDialog.dismiss()));
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(0xFFE6E8EB)
                .setItemVisibleCount(5)
                .build();
        dateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and results without data all leave the current
        // list unchanged.
        if (REQUEST_CODE_SELECT_VIN == requestCode && RESULT_OK == resultCode && data != null) {
            List<String> vins = data.getStringArrayListExtra(MigrationSelectActivity.EXTRA_VINS);
            LogUtils.d(TAG, "onActivityResult: vins=" + vins);
            // A null extra keeps the old selection. An empty list replaces it, and Submit is then
            // disabled.
            if (vins != null) {
                vinList.clear();
                vinList.addAll(vins);
                showVehicleList();
            }
        }
    }

    private void showVehicleList() {
        // Redraws the shared list. The count string resource is formatted with the list size and
        // rendered as HTML.
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tv_ms_vehicle_cnt))
                .setText(Html.fromHtml(String.format(getString(R.string.migration_submit_vehicle_list_cnt), vinList.size())));
        updateSubmitEnabled();
    }

    /**
     * Submit needs both dates, a reason and at least one VIN.
     */
    private void updateSubmitEnabled() {
        // A reason of only spaces still counts as empty. The two dates are only checked for being
        // present, not for their order.
        submit.setEnabled(!TextUtils.isEmpty(startDate.getText())
                && !TextUtils.isEmpty(endDate.getText())
                && !TextUtils.isEmpty(reason.getText().toString().trim())
                && !vinList.isEmpty());
    }

    @Override
    public Context context() {
        // Returns the application context, not this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    /**
     * The success dialog is the home screen's: it shows it when this screen returns RESULT_OK.
     */
    @Override
    public void showSuccessDialog() {
        // The result is set before finish so that the starting screen receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
