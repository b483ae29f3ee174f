/*
 * Posts system notifications for install results and download failures. App names for each outcome
 * are collected in static buffers joined by 、. appendAppName adds a name to the buffer for the
 * type. showInstallResult or showDownloadFailed builds a notification from that buffer and posts
 * it on the main handler one second later, but only if DownloadTaskManager then reports no
 * retrying tasks. The notification id is the type, so a new one replaces the previous notification
 * of that type. getInstance creates the singleton, which opens the channel before anything is
 * posted.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.text.TextUtils;

import app.download.helper.DownloadTaskManager;
import app.watch.update.BaseUpdateActivity;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.services.AppCenterNotificationService;
import com.meizu.wearable.mstore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通知
 */
public class NotificationHelper {
    /**
     * Set once by getInstance. Every caller shares this instance.
     */
    public static NotificationHelper instance;
    public static String typeKey = "type";
    public static String appKey = "app";
    public static String packageKey = "package";
    public static String classNameKey = "class_name";
    /**
     * Channel used by createChannel and by both notification builders.
     */
    public static String channelId = "store_notification";
    /**
     * Shared name lists, one per type: 1 is install success, 2 install failed, 3 download error (4, offline, shares it).
     * Entries are joined by 、.
     */
    public static StringBuffer installSuccessNames = new StringBuffer();
    public static StringBuffer installFailedNames = new StringBuffer();
    public static StringBuffer downloadErrorNames = new StringBuffer();
    /**
     * Title used by showInstallResult. The constructor sets it, and appendAppName rewrites it for
     * types 1 and 2, so it holds whatever the last call set.
     */
    public static String successText;
    public Context context;
    public NotificationManager notificationManager;
    /**
     * Main-thread handler. The delayed notify and clear steps run on it.
     */
    public Handler handler;

    public NotificationHelper() {
        context = AppCenterApplication.getInstance().getApplicationContext();
        successText = context.getResources().getString(R.string.install_success_string);
        handler = AppCenterApplication.getInstance().getMainHandler();
        // The channel has to exist before any notify on it, so it is created here.
        createChannel();
    }

    public static NotificationHelper getInstance() {
        // Locking on the class ensures that two first calls create only one helper.
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper();
            }
        }
        return instance;
    }

    /**
     * Types other than 1–4 leave every buffer unchanged.
     */
    public void clearNames(int type) {
        switch (type) {
            case 1:
                installSuccessNames.delete(0, installSuccessNames.length());
                break;
            case 2:
                installFailedNames.delete(0, installFailedNames.length());
                break;
            case 3:
            case 4:
                downloadErrorNames.delete(0, downloadErrorNames.length());
                break;
            default:
        }
    }

    public final void createChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance, and the channel's visible name is the app name.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannels(Arrays.asList(channel));
    }

    public final PendingIntent createDeleteIntent(int type, int requestCode) {
        Intent intent = new Intent(context, AppCenterNotificationService.class);
        intent.setAction("com.meizu.flyme.simple_delete_action");
        intent.putExtra(typeKey, type);
        // The request code is the type, so each type gets its own delete PendingIntent.
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }

    public boolean isChineseChar(char c) {
        // True for characters in the basic CJK Unified Ideographs block.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Spends a budget of 9 units: 2 for each CJK character and 1 for any other. When the budget
     * drops below 0, it appends "..." and stops. For example, "abcdefghij" gives "abcdefghi...",
     * five CJK characters keep four of them plus "...", and exactly nine ASCII characters are
     * returned whole.
     */
    public String ellipsize(String source) {
        StringBuilder sb = new StringBuilder();
        int numTimes = 9;
        char[] chars = source.toCharArray();
        for (char c : chars) {
            if (isChineseChar(c)) {
                numTimes -= 2;
            } else {
                numTimes--;
            }
            if (numTimes < 0) {
                sb.append("...");
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public final boolean hasSingleApp() {
        // An empty buffer splits to one empty string, so it also counts as a single app.
        return installSuccessNames.toString().split("、").length == 1;
    }

    public void removeApp(String appName) {
        // This is a substring test, so "Map" passes when only "Maps" is listed. In that case
        // remove finds no exact entry and the buffer is rebuilt unchanged.
        if (!installSuccessNames.toString().contains(appName)) {
            return;
        }
        String[] appArray = installSuccessNames.toString().split("、");
        List<String> appList = new ArrayList<>(Arrays.asList(appArray));
        // Removes only the first exact match.
        appList.remove(appName);
        clearNames(1);
        for (String item : appList) {
            if (installSuccessNames.length() != 0) {
                installSuccessNames.append("、");
            }
            installSuccessNames.append(item);
        }
    }

    public void showDownloadFailed(AppInfo appInfo, int type, BaseUpdateActivity updateActivity) {
        // Type 3 gets the download-error text and a retry action. Any other type, such as 4, gets
        // the network-error text and a network-settings action.
        boolean isDownloadError = type == 3;
        String localClassName = updateActivity != null ? updateActivity.getLocalClassName() : "";
        // The name is appended before the title is built, so the title includes this app.
        StringBuffer names = appendAppName(appInfo, type);
        String contentText = isDownloadError ? context.getResources().getString(R.string.download_error_text_string) : context.getResources().getString(R.string.network_error_text_string);
        String actionText = isDownloadError ? context.getResources().getString(R.string.retry_string) : context.getResources().getString(R.string.setting_network);
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ellipsize(names.toString()) + " " + context.getResources().getString(R.string.download_failed_string))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setDeleteIntent(createDeleteIntent(type, type));

        Intent notificationIntent = new Intent(context, AppCenterNotificationService.class);
        notificationIntent.setAction(isDownloadError ? "com.meizu.flyme.notification_retry" : "com.meizu.flyme.notification_setting_network");
        notificationIntent.putExtra(typeKey, type);
        notificationIntent.putExtra(classNameKey, localClassName);
        notificationIntent.putExtra(appKey, names.toString());
        // Request code 0 is shared, but PendingIntents differ by action. A retry and a settings
        // intent stay separate, while a second intent with the same action has its extras replaced
        // by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action action = new Notification.Action.Builder(Icon.createWithResource("", R.mipmap.ic_launcher), actionText, pendingIntent).build();
        builder.addAction(action);

        // The retry check runs when the delay expires. If any task is retrying, nothing is posted
        // and the names stay, so the next call's notification lists them as well.
        handler.postDelayed(() -> {
                if (DownloadTaskManager.getInstance().getRetryingCount() == 0) {
                    notificationManager.notify(type, builder.build());
                    // Cleared right after posting. Type 4 clears the buffer it shares with type 3.
                    clearNames(type);
                }
            }, 1000);
    }

    public void showInstallResult(AppInfo appInfo, int type) {
        // The buffer is filled first because appendAppName also sets successText, which is the
        // title below.
        StringBuffer names = appendAppName(appInfo, type);
        Notification.Builder nb = new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(successText)
                .setContentText(names)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setDeleteIntent(createDeleteIntent(type, type));
        // The Open action is offered only when the success list holds exactly one name. Its
        // package comes from this appInfo.
        if (type == 1 && hasSingleApp()) {
            String actionText = context.getResources().getString(R.string.open);
            Intent notificationIntent = new Intent(context, AppCenterNotificationService.class);
            notificationIntent.setAction("com.meizu.flyme.notification_install");
            notificationIntent.putExtra(typeKey, type);
            notificationIntent.putExtra(packageKey, appInfo.getPackagename());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Action action = new Notification.Action.Builder(Icon.createWithResource("", R.mipmap.ic_launcher), actionText, pendingIntent).build();
            nb.addAction(action);
        }
        handler.postDelayed(() -> {
                if (DownloadTaskManager.getInstance().getRetryingCount() == 0) {
                    notificationManager.notify(type, nb.build());
                    // The names are cleared 3 seconds after posting. A call within that window
                    // adds to the same list, and its notification shows both apps.
                    handler.postDelayed(() -> clearNames(type), 3000);
                }
            }, 1000);
    }

    /**
     * Adds the app name once and returns that type's shared buffer. Types other than 2, 3 and 4 use
     * the install-success buffer.
     */
    public final StringBuffer appendAppName(AppInfo appInfo, int type) {
        // Types 1 and any value outside 1 to 4 use the install-success buffer.
        StringBuffer names = installSuccessNames;
        switch (type) {
            case 1:
                break;
            case 2:
                names = installFailedNames;
                // showInstallResult uses successText as its title, so type 2 also changes it.
                successText = context.getResources().getString(R.string.install_failed_string);
                break;
            case 3:
            case 4:
                names = downloadErrorNames;
                break;
            default:
        }
        // Duplicates are found by exact match. For example, with "A、B", adding "B" leaves the
        // buffer unchanged and adding "C" gives "A、B、C".
        if (names.length() != 0) {
            String[] namesArray = names.toString().split("、");
            boolean isContain = false;
            for (String name : namesArray) {
                if (TextUtils.equals(name, appInfo.getApp_name())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                names.append("、").append(appInfo.getApp_name());
            }
        } else {
            names.append(appInfo.getApp_name());
        }
        if (type == 1) {
            // With two or more names the plural string is used, filled with the count and a
            // trailing space, such as "2 ". A single name brings back the plain success text.
            if (names != null && names.toString().split("、").length > 1) {
                successText = String.format(context.getResources().getString(R.string.more_install_success_string), names.toString().split("、").length + " ");
            } else {
                successText = context.getResources().getString(R.string.install_success_string);
            }
        }
        return names;
    }
}
