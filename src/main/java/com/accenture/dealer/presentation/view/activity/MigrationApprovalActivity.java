/*
 * Shows one migration application passed as a serializable intent extra. When the extra is
 * present, onCreate creates a lifecycle-observing presenter, gives it the info and requests
 * detail. It then fills the header and status label from the same bean. The presenter calls back
 * renderDetail, which shows the remark, the reason and the vehicle list with its count in a
 * RecyclerView.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MigrationApprovalPresenter;
import com.accenture.dealer.presentation.view.MigrationApprovalView;
import com.accenture.dealer.presentation.view.adapter.MigrationSubmitAdapter;

import java.util.List;

public class MigrationApprovalActivity extends BaseActivity implements MigrationApprovalView {

    private static final String TAG = "MigrationApprovalActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Intent extra key for the MigrationApplyInfo bean.
     */
    public static final String EXTRA_DATA = "extraData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_approval);

        MigrationApprovalPresenter presenter = new MigrationApprovalPresenter(provider, this);
        getLifecycle().addObserver(presenter);
        Intent intent = getIntent();
        MigrationApplyListResponse.MigrationApplyInfo infoBean = (MigrationApplyListResponse.MigrationApplyInfo)intent.getSerializableExtra(EXTRA_DATA);
        // Without the extra, no detail is requested. init still wires the back button but leaves
        // the header fields at their layout defaults.
        if(null != infoBean){
            presenter.setMigrationApplyInfo(infoBean);
            presenter.getDetailInfo();
        }
        init(infoBean);
    }

    private void init(MigrationApplyListResponse.MigrationApplyInfo infoBean) {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_ma_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    finish();
                }));

        if(null != infoBean){
            ((TextView)findViewById(R.id.tv_ma_date)).setText(DateFormatUtils.timeStamp2Date(infoBean.getApplyTime(), "yyyy/MM/dd"));
            ((TextView)findViewById(R.id.tv_ma_address)).setText(infoBean.getDealerName());
            ((TextView)findViewById(R.id.iv_ms_start_time_date)).setText(DateFormatUtils.timeStamp2Date(infoBean.getStartTime(), "yyyy-MM-dd"));
            ((TextView)findViewById(R.id.iv_ms_end_time_date)).setText(DateFormatUtils.timeStamp2Date(infoBean.getEndTime(), "yyyy-MM-dd"));
            setAct((TextView)findViewById(R.id.tv_ma_act), infoBean.getApplyStatus());
        }
    }


    /**
     * Maps the apply status to a label and a background: 0 is pending on yellow, 1 is passed on
     * green and 2 is rejected on red. Any other value leaves both text and background as the
     * layout set them, because 0 stands for no match.
     */
    private void setAct(TextView tvAct, int status){
        int strRes = 0;
        int bgRes = 0;
        switch (status){
            case 0:
                //待处理
                strRes = R.string.approval_migration_pending;
                bgRes = R.drawable.bg_main_label_yellow;
                break;
            case 1:
                //通过
                strRes = R.string.approval_migration_passed;
                bgRes = R.drawable.bg_main_label_green;
                break;
            case 2:
                //驳回
                strRes = R.string.approval_migration_rejected;
                bgRes = R.drawable.bg_main_label_red;
                break;
        }
        if(strRes > 0){
            tvAct.setText(strRes);
        }
        if(bgRes > 0){
            tvAct.setBackground(getDrawable(bgRes));
        }
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String errorString) {
        showToastMessage(errorString);
    }

    @Override
    public void renderDetail(MigrationApplyMsgResponse.MigrationApplyMsgInfo migrationApplyMsgInfo) {
        LogUtils.d(TAG, "renderDetail() called with: detailInfo = [" + migrationApplyMsgInfo + "]");
        // A null detail leaves the remark, reason and vehicle list as they were.
        if(null == migrationApplyMsgInfo){
            return;
        }
        ((TextView)findViewById(R.id.tv_ma_suggestion_detail)).setText(migrationApplyMsgInfo.getRemark());
        ((TextView)findViewById(R.id.tv_ma_reason)).setText(migrationApplyMsgInfo.getReason());
        setVehicleList(migrationApplyMsgInfo.getVehicleList());
    }

    /**
     * A null or empty list leaves the count text and the list untouched. Otherwise the list size
     * is substituted into the count string, so three vehicles pass 3 to String.format.
     * Html.fromHtml then renders any markup the string resource contains.
     */
    private void setVehicleList(List<String> vehicleList) {
        LogUtils.d(TAG, "setVehicleList() called with: vehicleList = [" + vehicleList + "]");
        if(null == vehicleList || vehicleList.isEmpty()){
            return;
        }
        ((TextView)findViewById(R.id.tv_ms_vehicle_cnt))
                .setText(Html.fromHtml(
                        String.format(
                                getString(R.string.migration_submit_vehicle_list_cnt),
                                vehicleList.size()
                        )));

        RecyclerView recyclerView = findViewById(R.id.rv_ms_vehicle_list);
        // A new layout manager and adapter are attached on each call, and the adapter is built
        // from the given list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        MigrationSubmitAdapter adapter = new MigrationSubmitAdapter(vehicleList);
        recyclerView.setAdapter(adapter);
    }
}
