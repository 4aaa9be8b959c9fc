/*
 * Shows one message taken from the shared cache, titled by message type, and asks the presenter to
 * mark it read. The presenter is built and bound to the lifecycle in onCreate before init runs,
 * because init ends with the read call. The message is not passed in the intent but read from the
 * cache under "msgData", so it must be stored there before this screen starts.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.MsgDetailPresenter;
import com.accenture.osp.presentation.view.MsgDetailView;

public class MsgDetailActivity extends BaseActivity implements MsgDetailView {
    private static final String TAG = "MsgDetailActivity";
    public static final String EXTRA_TYPE = "extraType";
    private MsgDetailPresenter msgDetailPresenter;
    private int type;

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail_osp);
        // A missing extra defaults to 1, which gives the warning title; any other value gives the
        // reminder title.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        msgDetailPresenter = new MsgDetailPresenter(provider);
        msgDetailPresenter.setMsgDetailView(this);
        getLifecycle().addObserver(msgDetailPresenter);
        init();
    }


    private void init() {
        View finishView = findViewById(R.id.iv_md_return);
        addDisposable(RxViewEx.clicks(finishView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(object -> finish()));
        String typeStr = type == 1 ? getString(R.string.msg_tab_warning) : getString(R.string.msg_tab_reminder);
        TextView tvTitle = findViewById(R.id.tv_md_title);
        tvTitle.setText(typeStr);
        // Read from the shared cache, not the intent; the cast expects a message info object under
        // this key.
        MsgPageResponse.Body.AppMessageInfo messageInfo = (MsgPageResponse.Body.AppMessageInfo) CacheUtils.getInstance().get("msgData");
        // With no cached message, only the title is shown and nothing is marked read.
        if (messageInfo == null) {
            return;
        }
        TextView tvType = findViewById(R.id.tv_md_type);
        tvType.setText((messageInfo.getTitle()));
        // 格式化时间
        String time = "";
        // Any formatting error is logged and leaves the time empty instead of stopping the screen.
        try {
            time = DateUtils.format(messageInfo.getMessageDate(), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            LogUtils.e(TAG, "init: data format", e);
        }

        TextView tvTime = findViewById(R.id.tv_md_date);
        tvTime.setText(time);

        String content = messageInfo.getContent();
        TextView tvContent = findViewById(R.id.tv_md_content);
        tvContent.setText(content);

        // 请求接口标记已读
        if (msgDetailPresenter != null) {
            // The id of the shown message is what the presenter uses to mark it read.
            msgDetailPresenter.readMsg(messageInfo.getId());
        }
    }

    @Override
    public Context context() {
        // Application context, not this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }
}
