/*
 * Shows system message rows with a read/unread dot, a type-based icon colour, a title, a
 * yyyy-MM-dd date and content. Tapping a row caches its message and opens MsgDetailActivity with
 * the adapter's current type. Each click subscription is bound to the lifecycle provider's
 * ON_DESTROY event and also added to a shared CompositeDisposable, so calling dispose ends all of
 * them at once. The type field is shared between binding, which uses it for colour, and the click
 * handlers, which read it when the tap happens.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.activity.MsgDetailActivity;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

/**
 * 车辆系统消息推送RV adapter
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewHolder> {

    private static final String TAG = "MsgAdapter";

    static {
        LogUtils.setDebug(TAG,true);
    }

    /**
     * Used to end each row's click stream at ON_DESTROY.
     */
    private final LifecycleProvider<Lifecycle.Event> provider;
    private final List<MsgPageResponse.Body.AppMessageInfo> infoList;
    /**
     * Read when a row is bound (icon colour) and again inside each click handler, so setType
     * changes the Intent extra straight away but changes colours only for rows bound afterwards.
     */
    private int type;
    /**
     * Collects every row click subscription; after dispose, RxJava disposes anything later added
     * to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MsgAdapter(LifecycleProvider<Lifecycle.Event> provider, List<MsgPageResponse.Body.AppMessageInfo> infoList, int type) {
        this.provider = provider;
        this.infoList = infoList;
        this.type = type;
    }

    public void dispose() {
        // The guard avoids repeating dispose on a composite that is already disposed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @NonNull
    @Override
    public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams")
        View itemView = inflater.inflate(R.layout.item_msg_dealer, parent, false);

        return new MsgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgViewHolder holder, final int position) {
        holder.bindHolder(infoList.get(position));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setType(int type) {
        this.type = type;
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView redPointer;
        TextView title;
        TextView date;
        TextView content;

        public MsgViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_msg_icon);
            redPointer = v.findViewById(R.id.iv_msg_red_pointer);
            title = v.findViewById(R.id.tv_msg_title);
            date = v.findViewById(R.id.iv_msg_date);
            content = v.findViewById(R.id.iv_msg_content);
        }

        void bindHolder(final MsgPageResponse.Body.AppMessageInfo data) {
            LogUtils.d(TAG, "bindHolder() called with: data = [" + data + "]");
            // A null item or a missing context leaves the row with whatever a previous bind put in
            // it.
            if (data == null) {
                return;
            }

            final Context context = itemView.getContext();
            if (context == null) {
                return;
            }

            /*
             * 点击进入消息详情
             */
            addDisposable(RxViewEx.clicks(itemView)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(obj -> {
                        // The whole message object goes through the CacheUtils key msgData; only
                        // the type travels as an Intent extra.
                        CacheUtils.getInstance().put("msgData", data);
                        Intent intent = new Intent(context, MsgDetailActivity.class);
                        intent.putExtra("extraType", type);
                        context.startActivity(intent);
                    }));

            /*
             * readStatus 消息状态（1：已读，隐藏红点）
             */
            int readStatus = data.getReadStatus();
            // INVISIBLE keeps the dot's space in the layout; any readStatus other than 1,
            // including 0, shows the dot.
            redPointer.setVisibility(1 == readStatus ? View.INVISIBLE : View.VISIBLE);
            /*
             * 消息类型对应颜色：
             * 1：警告提醒，其他：普通提醒
             */
            int bgColor = 1 == type ? context.getColor(R.color.bg_warning) : context.getColor(R.color.bg_reminder);
            icon.setBackgroundColor(bgColor);
            title.setText(data.getTitle());
            String dateStr;
            // Any exception from formatting falls back to an empty date, so one bad timestamp does
            // not stop the row from binding.
            try {
                dateStr = DateUtils.format(data.getMessageDate(), "yyyy-MM-dd");
            } catch (Exception e) {
                LogUtils.e(TAG, "bindHolder: date format", e);
                dateStr = "";
            }
            date.setText(dateStr);
            content.setText(data.getContent());
        }


        private void addDisposable(Disposable disposable) {
            // Fails fast on a null subscription before touching the composite.
            Preconditions.checkNotNull(disposable);
            Preconditions.checkNotNull(MsgAdapter.this.disposables);
            MsgAdapter.this.disposables.add(disposable);
        }
    }
}
