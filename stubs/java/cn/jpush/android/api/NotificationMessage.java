/* Stand-in for the JPush SDK's NotificationMessage: the notification a push brings. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
