/*
 * Lists messages with an unread dot, an icon coloured by the adapter's type, a title, a date and
 * the content. A tap on a row puts that message in the shared cache and opens MsgDetailActivity
 * with the type as an Intent extra. Each bind adds a click subscription, which ends at the
 * provider's ON_DESTROY or when dispose() clears the composite.
 */
package com.accenture.osp.presentation.view.adapter;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.view.activity.MsgDetailActivity;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewHolder> {

    private static final String TAG = "MsgAdapter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Collects the click subscription from every bind. Once disposed, RxJava disposes anything
     * added later at once, so clicks on rows bound after dispose() do nothing.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LifecycleProvider<Lifecycle.Event> provider;
    private final List<MsgPageResponse.Body.AppMessageInfo> infoList;
    /**
     * A value of 1 selects the warning icon colour, and any other value selects the reminder
     * colour. The value is also sent to the detail screen.
     */
    private int type;

    public MsgAdapter(LifecycleProvider<Lifecycle.Event> provider, List<MsgPageResponse.Body.AppMessageInfo> infoList, int type) {
        this.provider = provider;
        this.infoList = infoList;
        this.type = type;
    }

    /**
     * The isDisposed guard keeps a second call harmless. Call it when the owner is done so that
     * click subscriptions are released before ON_DESTROY.
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @NonNull
    @Override
    public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MsgViewHolder(inflater.inflate(R.layout.item_msg_osp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
        holder.bindHolder(infoList.get(position));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView redPointer;
        TextView title;
        TextView date;
        TextView content;

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_msg_icon);
            redPointer = itemView.findViewById(R.id.iv_msg_red_pointer);
            title = itemView.findViewById(R.id.tv_msg_title);
            date = itemView.findViewById(R.id.iv_msg_date);
            content = itemView.findViewById(R.id.iv_msg_content);
        }

        void bindHolder(MsgPageResponse.Body.AppMessageInfo data) {
            LogUtils.d(TAG, "bindHolder() called with: data = [" + data + "]");
            // Returns before any view is touched, so a recycled row keeps the text and colours of
            // its previous item.
            if (data == null) {
                return;
            }
            Context context = itemView.getContext();
            if (context == null) {
                return;
            }
            // bindUntilEvent ends the subscription at ON_DESTROY. Keeping it in the composite also
            // lets dispose() end it earlier.
            addDisposable(RxViewEx.clicks(itemView).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(unit -> {
                        // The message object travels through the shared cache under "msgData", and
                        // only the type travels in the Intent.
                        CacheUtils.getInstance().put("msgData", data);
                        Intent intent = new Intent(context, MsgDetailActivity.class);
                        // Read at click time, so a setType call after binding changes this extra
                        // but not an icon colour that is already shown.
                        intent.putExtra("extraType", MsgAdapter.this.type);
                        context.startActivity(intent);
                    }));
            // A readStatus of 1 hides the dot but keeps its space. Any other value shows the dot.
            redPointer.setVisibility(1 == data.getReadStatus() ? View.INVISIBLE : View.VISIBLE);
            int color = 1 == type ? context.getColor(R.color.bg_warning) : context.getColor(R.color.bg_reminder);
            icon.setBackgroundColor(color);
            title.setText(data.getTitle());
            String dateStr;
            try {
                // Any exception during formatting leaves an empty date instead of failing the
                // bind.
                dateStr = DateUtils.format(data.getMessageDate(), "yyyy-MM-dd");
            } catch (Exception e) {
                LogUtils.e(TAG, "bindHolder: date format", e);
                dateStr = "";
            }
            date.setText(dateStr);
            content.setText(data.getContent());
        }

        private void addDisposable(Disposable disposable) {
            Preconditions.checkNotNull(disposable);
            Preconditions.checkNotNull(disposables);
            disposables.add(disposable);
        }
    }

    /**
     * Only rows bound after this call get the new icon colour. Clicks use the new value right
     * away.
     */
    public void setType(int type) {
        this.type = type;
    }
}
