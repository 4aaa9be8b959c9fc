/*
 * Stand-in for the JPush SDK's JPushMessageReceiver. The SDK delivers pushes to it as the broadcast
 * cn.jpush.android.intent.RECEIVE_MESSAGE; here the extra "action" tells an arrived notification
 * ("arrived") from an opened one ("opened"), and "title", "content", "extras" carry the message.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_ACTION = "action";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = intent.getStringExtra("title");
        message.notificationContent = intent.getStringExtra("content");
        message.notificationExtras = intent.getStringExtra("extras");
        if ("opened".equals(intent.getStringExtra(EXTRA_ACTION))) {
            onNotifyMessageOpened(context, message);
        } else {
            onNotifyMessageArrived(context, message);
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
