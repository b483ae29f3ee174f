/*
 * Handles broadcasts fired from the app's notifications. onReceive first maps the intent's action
 * string to a small action code, and a second switch then carries that code out. The notification
 * ID is read from the extras under NotificationHelper.typeKey before either switch runs. The close
 * and delete codes only forget NotificationHelper's stored names. The retry, install and network
 * codes cancel the notification through the shared notificationManager field and then start an
 * activity: the retry target named in the extras, the app itself through launchPackage, or network
 * settings.
 */
package com.meizu.flyme.appcenter.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notify.NotificationHelper;

import com.meizu.flyme.appcenter.AppCenterApplication;

public class AppCenterNotificationService extends BroadcastReceiver {

    /**
     * Obtained from the application singleton when the receiver is constructed, so
     * AppCenterApplication must already exist by then.
     */
    public NotificationManager notificationManager = (NotificationManager) AppCenterApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Starts the package's launch activity; any exception thrown while looking it up or starting
     * it is printed and swallowed, so a bad package name does not break the receiver.
     */
    public final void launchPackage(Context context, String packgageName) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packgageName));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no action there is nothing to dispatch, and with no extras there is no notification
        // ID, so the broadcast is ignored.
        if (intent==null||intent.getAction()==null||intent.getExtras()==null)return;
        Object o=intent.getExtras().get(NotificationHelper.typeKey);
        // A missing ID becomes -1; the cast expects an Integer stored under typeKey.
        int notifyId=o==null?-1:(int)o;//通知ID
        // An unknown action leaves -1, which matches no case in the second switch, so unrecognized
        // broadcasts do nothing.
        int  action=-1;
        switch (intent.getAction()) {
            case "com.meizu.flyme.simple_delete_action":
                action=0;
                break;
            case "com.meizu.flyme.notification_close":
                action=1;
                break;
            case "com.meizu.flyme.notification_retry":
                action=2;
                break;
            case "com.meizu.flyme.notification_install":
                action=3;
                break;
            case "com.meizu.flyme.notification_setting_network":
                action=4;
                break;
        }

        switch (action) {
            // Delete and close share this path, which forgets the stored names but does not cancel
            // the notification.
            case 0://删除当前list中的通知名称
            case 1:
                NotificationHelper.getInstance().clearNames(notifyId);
                break;
            case 2://通知栏重试
                notificationManager.cancel(notifyId);
                NotificationHelper.getInstance().clearNames(notifyId);
                Intent anotherIntent=new Intent();
                // The class name extra names the activity to reopen; NEW_TASK lets it start from a
                // receiver's context, which has no task of its own.
                anotherIntent.setClassName(context,intent.getExtras().get(NotificationHelper.classNameKey).toString());
                anotherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the app key extra on as a String, or null when it is absent.
                anotherIntent.putExtra(NotificationHelper.appKey,intent.getExtras().get(NotificationHelper.appKey)==null?null:(String)intent.getExtras().get(NotificationHelper.appKey));
                context.startActivity(anotherIntent);
                break;
            case 3://打开应用
                notificationManager.cancel(notifyId);
                launchPackage(context,(String)intent.getExtras().get(NotificationHelper.packageKey));
                break;
            case 4://移除通知 打开网络设置
                notificationManager.cancel(notifyId);
                // Clears the names stored under the fixed ID 3, not under notifyId.
                NotificationHelper.getInstance().clearNames(3);
                Intent SettingsIntent=new Intent("com.meizu.settings.NETWORK_SETTINGS");
                SettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(SettingsIntent);
                break;
        }

    }
}
