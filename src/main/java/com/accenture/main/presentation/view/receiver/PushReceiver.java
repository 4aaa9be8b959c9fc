/*
 * Handles JPush notification events. When a notification arrives, it asks the server for message
 * red-point status using the cached token. On success, the reminder and warning statuses are added
 * together and become the launcher badge count through the handler, and a
 * "com.accenture.newmessage" broadcast is sent. When a notification is opened, the extras are
 * parsed as JSON. For roles 1 and 3 this opens the login screen if there is no token, or the
 * message centre otherwise, with a starting tab chosen by reminderWarning.
 */
package com.accenture.main.presentation.view.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.JPushResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetMsgRedPointUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.App;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.accenture.osp.presentation.view.activity.MsgCenterActivity;
import com.google.gson.Gson;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushReceiver extends JPushMessageReceiver {
  private static final String TAG = "PushReceiver";


  int badgeCount = 0;
  private Context context;

  @Override public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    super.onNotifyMessageArrived(context, notificationMessage);

    getRedPointStatus();

  }

  public void getRedPointStatus() {
    // The token is read as is from the cache and may be null if none was stored.
    final String token = (String) CacheUtils.getInstance().get("token");
    RedPointRequest request = new RedPointRequest();
    GetMsgRedPointUseCase.Params params = GetMsgRedPointUseCase.Params.forRedPoint(request, token);
    GetMsgRedPointUseCase redPointUseCase = new GetMsgRedPointUseCase();
    redPointUseCase.execute(new RedPointObserver(), params);

  }

  final class RedPointObserver extends DefaultObserver<RedPointResponse> {

    @Override public void onNext(RedPointResponse redPointResponse) {

      LogUtils.d(TAG, "onNext() called with: response = [" + redPointResponse + "]");
      // Badge and broadcast are both skipped when the response is not ok or has no body.
      if (redPointResponse.isOk()) {
        RedPointResponse.AppRedPointInfo body = redPointResponse.getBody();

        if (body != null) {
          int reminderStatus = body.getReminderStatus();
          int warningStatus = body.getWarningStatus();

          Message message = new Message();
          message.what = 1;
          // The badge is the sum of the two statuses. For example, reminder 1 and warning 1 give
          // 2. The sum is boxed as an Integer and unboxed in the handler.
          message.obj = reminderStatus + warningStatus;
          handler.sendMessage(message);
          LogUtils.d(TAG, "RedPointObserver Number=" + message.obj);
          Intent intent = new Intent();
          intent.setAction("com.accenture.newmessage");
          App.getApp().sendBroadcast(intent);

        }
      } else {
        LogUtils.d(TAG, "RedPointObserver Error:" + redPointResponse.getMsg());
      }
    }

    @Override public void onError(Throwable e) {

      LogUtils.d(TAG, "RedPointObserver onError: exception" + e);
    }

  }

  /**
   * The no-argument Handler is tied to the looper of the thread that built this receiver, so
   * applyCount runs there.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        int obj = (Integer) msg.obj;
        String phone = Build.MANUFACTURER;//手机厂商

        // The badge is applied only when the device reports a non-empty manufacturer.
        if (phone != null && phone.length() > 0) {
          ShortcutBadger.applyCount(App.getApp(), obj);
        }
      }
    }
  };

  @Override
  public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    LogUtils.d("极光推送", notificationMessage + "推送信息");

    badgeCount = 0;

    String content = notificationMessage.notificationExtras;
    Gson gson = new Gson();
    JPushResponse jPushResponse = gson.fromJson(content, JPushResponse.class);

    // Nothing opens unless a LoginResponse user is cached.
    Object userObj = CacheUtils.getInstance().get("user");
    Intent intent = null;
    if (userObj instanceof LoginResponse.Body.User) {
      Integer role = ((LoginResponse.Body.User) userObj).getRole();

      // The switch unboxes role, so it must be non-null. Roles other than 1 and 3 leave intent
      // null, and the method returns below.
      switch (role) {
        case 1:

          if (CacheUtils.getInstance().getToken().isEmpty()) {
            intent = new Intent(context, LoginActivity.class);
          } else {
            intent = new Intent(context, MsgCenterActivity.class);
          }

          break;
        case 3:
          if (CacheUtils.getInstance().getToken().isEmpty()) {
            intent = new Intent(context, LoginActivity.class);
          } else {
            intent = new Intent(context, MsgCenterActivity.class);
          }
          break;
      }
      if (intent == null) {
        return;
      }
      // A reminderWarning of "1" opens tab 0 and "0" opens tab 1. Any other value, or extras that
      // parse to null, adds no tab_type.
      if (jPushResponse != null && "1".equals(jPushResponse.getReminderWarning())) {
        intent.putExtra("tab_type", 0);
      } else if (jPushResponse != null && "0".equals(jPushResponse.getReminderWarning())) {
        intent.putExtra("tab_type", 1);
      }
      intent.putExtra("isJump", 3);

      // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
      // context. CLEAR_TOP brings an existing instance forward and removes any activities above
      // it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

}
