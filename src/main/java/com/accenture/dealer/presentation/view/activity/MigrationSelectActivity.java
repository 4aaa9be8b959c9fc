/*
 * Keeps three lists in step: allVins holds one SelectedVin per VIN from the presenter, shownVins
 * is the filtered part that the adapter draws, and selectedVins is whatever list the adapter last
 * passed to updateSelectedCnt. renderVehicleList rebuilds allVins and filters again, each change
 * of the search text filters again, and the confirm click copies selectedVins into the result
 * Intent. init must run before the presenter's request, because filter() uses the adapter.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MigrationSelectPresenter;
import com.accenture.dealer.presentation.view.MigrationSelectView;
import com.accenture.dealer.presentation.view.adapter.MigrationSelectAdapter;
import com.jakewharton.rxbinding4.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 转车管理-选择车辆: lists the dealer's VINs that can be moved (report/migration/vehicleList), filters
 * them by the search text and returns the ticked VINs in EXTRA_VINS with RESULT_OK.
 */
public class MigrationSelectActivity extends BaseActivity implements MigrationSelectView {

    private static final String TAG = "MigrationSelectActivity";

    static {
        // Turns on d output for this tag as soon as the class loads, before any instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * The result Intent carries an ArrayList<String> of VINs under this key.
     */
    public static final String EXTRA_VINS = "extraVins";

    // 全部车辆
    private final List<SelectedVin> allVins = new ArrayList<>();
    // 检索后显示的车辆, shared with the adapter
    private final List<SelectedVin> shownVins = new ArrayList<>();
    // 已选VIN, the adapter's list in the order of ticking
    private List<String> selectedVins = new ArrayList<>();
    /**
     * The trimmed search text. An empty keyword shows every VIN, since contains("") is always
     * true.
     */
    private String keyword = "";
    private MigrationSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_select_dealer);

        MigrationSelectPresenter presenter = new MigrationSelectPresenter(this, provider);
        getLifecycle().addObserver(presenter);
        init();
        // Called after init() so the adapter and views exist by the time renderVehicleList calls
        // filter().
        presenter.getVehicleList();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_ms_select_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));

        RecyclerView recyclerView = findViewById(R.id.rv_ms_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is handed shownVins itself, so filter() changes its contents in place and
        // only needs notifyDataSetChanged.
        adapter = new MigrationSelectAdapter(shownVins);
        recyclerView.setAdapter(adapter);

        EditText searchInput = findViewById(R.id.et_ms_search_input);
        // RxTextView.textChanges emits the current text on subscribe, so filter() runs once right
        // away, while the list is still empty.
        addDisposable(RxTextView.textChanges(searchInput)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(input -> {
                    keyword = input.toString().trim();
                    filter();
                }));

        addDisposable(RxViewEx.clicks(findViewById(R.id.btn_ms_confirm))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "confirm: vins=" + selectedVins);
                    Intent data = new Intent();
                    // A copy is sent, so later changes to the adapter's list don't reach the
                    // result.
                    data.putStringArrayListExtra(EXTRA_VINS, new ArrayList<>(selectedVins));
                    setResult(RESULT_OK, data);
                    finish();
                }));

        // This starts with the activity's own empty list, so the count shows 0 and confirm stays
        // disabled until the adapter reports a tick.
        updateSelectedCnt(selectedVins);
    }

    /**
     * Shows the VINs that contain the keyword (any case); the check marks stay on the SelectedVin
     * items, so they survive a new search.
     */
    private void filter() {
        shownVins.clear();
        // Both sides are uppercased with Locale.ROOT, so case is ignored without locale rules;
        // keyword "ab1" finds "XYZAB12".
        String upperKeyword = keyword.toUpperCase(Locale.ROOT);
        for (SelectedVin selectedVin : allVins) {
            if (selectedVin.vin.toUpperCase(Locale.ROOT).contains(upperKeyword)) {
                shownVins.add(selectedVin);
            }
        }
        adapter.setKeyword(keyword);
        // The whole list is redrawn, because rows can both appear and vanish.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by MigrationSelectAdapter after each tick; the confirm button needs at least one VIN.
     */
    public void updateSelectedCnt(List<String> vins) {
        // This stores the reference passed in, not a copy.
        selectedVins = vins;
        ((TextView) findViewById(R.id.tv_ms_selected_cnt))
                .setText(String.format(getString(R.string.migration_selected_cnt), vins.size()));
        findViewById(R.id.btn_ms_confirm).setEnabled(!vins.isEmpty());
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderVehicleList(List<String> carList) {
        LogUtils.d(TAG, "renderVehicleList: carList=" + carList);
        // Clearing first means a repeated reply replaces the list, and a null list leaves it
        // empty. New SelectedVin objects start unticked, so check marks on the old rows are not
        // carried over.
        allVins.clear();
        if (carList != null) {
            for (String vin : carList) {
                // Duplicate VINs each get their own row and their own check mark.
                allVins.add(new SelectedVin(vin));
            }
        }
        // Filters with the current keyword, so a search typed before the reply still applies.
        filter();
    }

    /**
     * One row of the list: the VIN and whether it is ticked (MigrationSelectAdapter flips it).
     */
    public static class SelectedVin {
        /**
         * Public and mutable so the adapter can flip it; it starts false.
         */
        public boolean isChecked;
        public final String vin;

        SelectedVin(String vin) {
            this.vin = vin;
        }
    }
}
