/*
 * Shows a single message in detail. The "extraType" extra picks the header, and the message itself
 * is read from CacheUtils under the "msgData" key. Its title, formatted date and content fill the
 * views, and the presenter is asked to mark it read by id. The presenter is created and attached
 * before init so that call can use it.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MsgDetailPresenter;
import com.accenture.dealer.presentation.view.MsgDetailView;

public class MsgDetailActivity extends BaseActivity implements MsgDetailView {

    private static final String TAG = "MsgDetailActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private int type;
    public static final String EXTRA_TYPE = "extraType";
    private MsgDetailPresenter msgDetailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail_dealer);
        // Defaults to 1, the warning header; any other value shows the reminder header.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        msgDetailPresenter = new MsgDetailPresenter(provider);
        msgDetailPresenter.setMsgDetailView(this);
        getLifecycle().addObserver(msgDetailPresenter);
        init();
    }

    private void init() {
        // A back-arrow click finishes the activity, bound to ON_DESTROY.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_md_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));

        //消息标题：预警或提醒
        String title = 1 == type ? getString(R.string.msg_tab_warning) : getString(R.string.msg_tab_reminder);
        TextView tvTitle = findViewById(R.id.tv_md_title);
        tvTitle.setText(title);

        //消息内容
        MsgPageResponse.Body.AppMessageInfo msgData = (MsgPageResponse.Body.AppMessageInfo) CacheUtils.getInstance().get("msgData");
        // With no cached message only the header and back arrow are set, and nothing is marked
        // read.
        if (null == msgData) {
            return;
        }
        TextView tvType = findViewById(R.id.tv_md_type);
        tvType.setText(msgData.getTitle());

        // Stays empty when formatting throws, so the date field shows blank instead of the error
        // ending the screen.
        String date = "";
        try {
            date = DateUtils.format(msgData.getMessageDate(), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            LogUtils.e(TAG, "init: data format", e);
        }
        TextView tvDate = findViewById(R.id.tv_md_date);
        tvDate.setText(date);

        String content = msgData.getContent();
        TextView tvContent = findViewById(R.id.tv_md_content);
        tvContent.setText(content);

        //消息设置为已读
        if (null != msgDetailPresenter) {
            // Uses the id of the cached message shown above.
            msgDetailPresenter.readMsg(msgData.getId());
        }
    }

    @Override
    public Context context() {
        // Returns the application context rather than the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }
}
