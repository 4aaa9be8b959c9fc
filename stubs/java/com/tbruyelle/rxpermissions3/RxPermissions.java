/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3, not served by any registry).
 * request(...) emits true at once when every permission is already granted; otherwise it asks the
 * system for the missing ones through a small headless fragment that receives the answer, and
 * emits whether all of them were granted.
 */
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissionsRequest";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Given no permissions, this stub finds none missing and emits true, whereas RxPermissions
     * throws IllegalArgumentException and requires at least one permission.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            Context context = activity != null ? activity : fragment.requireContext();
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
            RequestFragment requestFragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (requestFragment == null) {
                requestFragment = new RequestFragment();
                fm.beginTransaction().add(requestFragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            return requestFragment.ask(missing.toArray(new String[0]));
        });
    }

    /** Headless fragment: sends each request to the system and answers it from onRequestPermissionsResult. */
    public static class RequestFragment extends Fragment {
        private final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<>();
        private int nextCode = 1;

        Observable<Boolean> ask(String[] permissions) {
            int code = nextCode;
            nextCode = nextCode % 0xff + 1;
            PublishSubject<Boolean> answer = PublishSubject.create();
            pending.put(code, answer);
            requestPermissions(permissions, code);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PublishSubject<Boolean> answer = pending.remove(requestCode);
            if (answer == null) {
                return;
            }
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(allGranted);
            answer.onComplete();
        }
    }
}
