/*
 * Keeps the service in the foreground for as long as it exists. onCreate posts a persistent
 * notification through showForegroundNotification, and onDestroy removes it. The notification sits
 * on a high-importance channel created with no sound. Binding hands out an empty LocalBinder,
 * which clients receive only as the binder object.
 */
package com.meizu.flyme.appcenter.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meizu.wearable.mstore.R;

public class ForegroundService extends Service {
    public LocalBinder binder = new LocalBinder();

    public final void showForegroundNotification() {
        NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = getString(R.string.app_name);
        String channelDesc = getString(R.string.app_name);
        // Creating a channel whose ID already exists changes nothing, so this can run on every
        // onCreate; the builder must use the same ID.
        NotificationChannel channel = new NotificationChannel("money_channel_01", channelName,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDesc);
        // A null sound keeps the high-importance channel silent.
        channel.setSound(null,null);
        mNotifyManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(ForegroundService.this);
        builder.setContentTitle("get money")
                .setContentText("more money")
                .setSmallIcon(R.drawable.launcher_icon)
                .setChannelId("money_channel_01");

        Notification notification = builder.build();
        // Promotes the service to the foreground under notification ID 10.
        startForeground(10, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //让service以前台状态运行
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }
}
