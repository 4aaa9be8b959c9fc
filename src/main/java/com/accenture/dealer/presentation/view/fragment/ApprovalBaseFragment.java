/*
 * Common base for the approval list fragments. It holds the presenter and registers it as a
 * lifecycle observer, and gathers Rx subscriptions in one CompositeDisposable that is disposed in
 * onDestroy. It also sets up a vertical, spaced RecyclerView and shows toasts. The shown
 * subclasses assign presenter in newInstance before onCreate runs, build their list in
 * onViewCreated and pass each subscription to addDisposable.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public class ApprovalBaseFragment<T extends Presenter> extends Fragment {
    private static final String TAG = "ApprovalBaseFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }

    protected T presenter;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Lifecycle-event provider for this fragment; subclasses call bindUntilEvent on it to end
     * streams at a chosen event, and hand it to their presenters.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter must already be set when onCreate runs; if it is null, nothing observes the
        // lifecycle.
        if (presenter != null) {
            getLifecycle().addObserver(presenter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose();
    }


    protected void initRecyclerView(int recyclerViewId, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> homeAdapter) {
        LogUtils.d(TAG, "initRecyclerView() called with: recyclerViewId = [" + recyclerViewId + "], adapter = [" + homeAdapter + "]");
        // getView is null before onCreateView returns and after the view is destroyed, so this
        // must be called from onViewCreated onward; otherwise it silently does nothing.
        final View view = getView();
        if (view == null) {
            return;
        }
        final RecyclerView recyclerView = view.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.second_label_padding);
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(itemSpacing));
        recyclerView.setAdapter(homeAdapter);
    }

    protected void dispose() {
        // A disposed CompositeDisposable disposes anything added later at once, so subscriptions
        // added after onDestroy never run.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
