/*
 * Exposes a TaskManager's app download operations as remotely callable service methods, each
 * marked with ServiceMethod. onCreate has to run before any of them, since it assigns the lateinit
 * manager. start and the listen methods return streams, while pause, cancel and getAllTasks block
 * until the manager answers. Foreground helpers post a notification with no content on a
 * low-importance channel, guarded by an atomic flag.
 */
package com.meizu.flyme.appstore.appmanager

import android.app.Notification
import android.app.Notification.Builder
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.meizu.flyme.appstore.appmanager.install.AppTask
import com.meizu.flyme.appstore.appmanager.install.DownloadResult
import com.meizu.flyme.appstore.appmanager.install.SessionState
import com.meizu.flyme.appstore.appmanager.install.internal.TaskManager
import com.meizu.flyme.appstore.appmanager.util.LogUtil
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicBoolean
import remote.annotation.ServiceMethod
import remote.service.BaseService

class AppService : BaseService() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mManager: TaskManager
    /**
     * Set by startForeground and cleared by stopForeground, so repeated starts post the
     * notification only once.
     */
    @JvmField
    val foreground: AtomicBoolean = AtomicBoolean(false)

    override fun onCreate() {
        super.onCreate()
        mManager = TaskManager.getInstance(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only DOWNLOADING results are checked; the pause call blocks the thread delivering that
     * result, and its paused DownloadResult is emitted in place of the downloading one.
     */
    @ServiceMethod("start")
    fun start(task: AppTask): Observable<DownloadResult> {
        LogUtil.i(TAG, "start task:$task")
        // A download running without Wi-Fi while mobile data is not allowed gets paused at once
        return mManager.start(task).flatMap { result ->
            Observable.just<DownloadResult>(
                if (result.mState === SessionState.DOWNLOADING && checkWifiOffToPause(task)) pause(
                    task
                ) else result
            )
        }.doFinally {
        }
    }

    @ServiceMethod("getAllTasks")
    fun getAllTasks(): List<DownloadResult> {
        // blockingGet waits on the calling thread until the manager's single list arrives.
        return mManager.getAll().blockingGet()
    }

    @ServiceMethod("listenAllTasks")
    fun listenAllTasks(): Observable<DownloadResult> {
        return mManager.listenAll()
    }

    @ServiceMethod("listenLog")
    fun listenLog(): Observable<String> {
        return LogUtil.listen()
    }

    @ServiceMethod("pause")
    fun pause(task: AppTask): DownloadResult {
        LogUtil.i(TAG, "pause task:$task")
        // The task is found by package name and version alone; other AppTask fields are not
        // passed.
        val result = mManager.pause(task.packageName, task.version).blockingGet()
        return result
    }

    @ServiceMethod("pauseAll")
    fun pauseAll(): Observable<DownloadResult> {
        LogUtil.i(TAG, "pauseAll")
        return mManager.pauseAll()
    }

    @ServiceMethod("cancel")
    fun cancel(task: AppTask): DownloadResult {
        LogUtil.i(TAG, "cancel task:$task")
        return mManager.stop(task.packageName, task.version).blockingGet()
    }

    private fun startForeground() {
        // compareAndSet lets only the caller that changes the flag from false to true post the
        // notification.
        if (foreground.compareAndSet(false, true)) {
            try {
                // A NullPointerException here is only logged, and the flag stays true.
                startForeground(FOREGROUND_ID, getHiddenNotification(this, CHANNEL_ID))
            } catch (e: NullPointerException) {
                LogUtil.e(TAG, e.toString())
            }
        }
    }

    private fun stopForeground() {
        // Passing true removes the notification too, then the flag is cleared so a later
        // startForeground can post it again.
        stopForeground(true)
        foreground.set(false)
    }

    private fun getHiddenNotification(context: Context, channelId: String): Notification {
        createAppServiceNotificationChannel(context)
        // The channel-based builder is used only on Android O and later; no title, text or icon is
        // set on the notification.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Builder(
            context,
            channelId
        ) else Builder(context)).build()
    }

    private fun createAppServiceNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is returned unchanged, so its settings are fixed by whichever
            // call created it.
            val channel = manager.getNotificationChannel(CHANNEL_ID)
            if (channel != null) {
                return
            }
            val newChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
            newChannel.enableVibration(false)
            newChannel.enableLights(false)
            manager.createNotificationChannel(newChannel)
        }
    }

    private fun checkWifiOffToPause(task: AppTask): Boolean {
        // True only when mobile data is disallowed and Wi-Fi is unavailable; for example
        // allowMobileData false with no Wi-Fi gives true, while allowMobileData true always gives
        // false.
        return !task.allowMobileData && !NetworkStatusManager.isWifiAvailable
    }

    companion object {
        const val TAG = "AppService"
        /**
         * Int.MIN_VALUE serves as the foreground notification id, which keeps it away from zero.
         */
        const val FOREGROUND_ID = Int.MIN_VALUE
        const val CHANNEL_ID = "AppService"
        const val CHANNEL_NAME = "AppService Channel"
    }
}
