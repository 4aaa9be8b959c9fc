/*
 * Entry screen: it styles the status bar, opens the local database into the shared cache, and
 * chooses where to go after a one-second timer. A stored token plus a saved user with a known role
 * leads to that role's home screen and starts a timer held in the context utility. Any other case
 * fires the login action. The splash then finishes so it is not left in the back stack.
 */
package com.accenture.main.presentation.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.db.BmwInfoDB;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.R;
import com.accenture.osp.presentation.view.activity.HomeActivity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initStatusBar();

        // 初始化数据库
        CacheUtils.getInstance().mBmwInfoDB = new BmwInfoDB(this);
        // Opened here, before the timer starts, so it is open by the time any following screen
        // starts.
        CacheUtils.getInstance().mBmwInfoDB.open();

        //自动登陆
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new DefaultObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                LogUtils.d(TAG, "onNext: ");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, "onError: ");
            }

            @Override
            public void onComplete() {
                String token = SharedPreferencesUtil.getInstance(SplashActivity.this).getSP("sp_token");

                Intent intent = null;
                LoginResponse.Body.User parcelableUser = Utils.getUserFromSharePre();
                // An empty or null token always leads to login, whatever user is saved.
                if (TextUtils.isEmpty(token)) {
                    intent = new Intent("com.accenture.main.login");
                    // CLEAR_TASK with NEW_TASK clears the task so the login screen starts alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if ((parcelableUser instanceof LoginResponse.Body.User) && parcelableUser != null) {
                    LoginResponse.Body.User user = parcelableUser;
                    int role = user.getRole();
                    LogUtils.d(TAG, "goHome: role=" + role);
                    // Roles 3, 2 and 1 open the HomeActivity of different modules. Any other role
                    // falls back to the login action.
                    switch (role) {
                        case 3:
                            intent = new Intent(SplashActivity.this, HomeActivity.class);
                            break;
                        case 2:
                            intent = new Intent(SplashActivity.this, com.accenture.auditor.presentation.view.activity.HomeActivity.class);
                            break;
                        case 1:
                            intent = new Intent(SplashActivity.this, com.accenture.dealer.presentation.view.activity.HomeActivity.class);
                            break;
                    }
                    // A non-null intent means the role matched. Only then is the bind-safe-box
                    // flag cached and the timer enabled and started.
                    if(intent != null){
                        CacheUtils.getInstance().put("hasbindsafebox",user.getBindSafeBox());
                        ContextUtils.getInstance().setTimerEnabled(true);
                        ContextUtils.getInstance().startTimer();
                    } else {
                        intent = new Intent("com.accenture.main.login");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    intent = new Intent("com.accenture.main.login");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // finish removes the splash, so back from the next screen does not return here.
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Draws content behind a transparent status bar with dark status icons.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect, and the
     * translucent flag is cleared because it would override the chosen color.
     */
    private void initStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置浅色时需要加此flag
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //window支持绘制透明背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //清除FLAG_TRANSLUCENT_STATUS flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置状态栏背景颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
