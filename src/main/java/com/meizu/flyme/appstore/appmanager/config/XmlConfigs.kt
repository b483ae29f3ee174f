/*
 * Reads task, retry, session and Wi-Fi tuning values from integer and boolean resources once and
 * shares them through a single cached instance.
 */
package com.meizu.flyme.appstore.appmanager.config

import android.content.Context
import com.meizu.flyme.appstore.appmanager.R

class XmlConfigs private constructor(context: Context) {
    val maxTaskThreadCount: Int
    /**
     * The only mutable setting, so callers may change the retry count after loading.
     */
    var maxTaskRetryCount: Int
    val retryWaitSeconds: Int
    val sessionAliveDay: Int
    val useDualWifi: Boolean
    val primaryWifiPercent: Int

    companion object {
        @JvmField
        var CONFIGS_INSTANCE: XmlConfigs? = null

        @JvmStatic
        fun from(context: Context): XmlConfigs {
            // Only the first call reads resources; later calls return the stored instance even
            // when a different context is passed, and the inner check keeps an instance that was
            // already stored.
            if (CONFIGS_INSTANCE == null) {
                val configs = XmlConfigs(context)
                if (CONFIGS_INSTANCE == null) {
                    CONFIGS_INSTANCE = configs
                }
            }
            return CONFIGS_INSTANCE as XmlConfigs
        }
    }

    /**
     * All values are fixed at construction from the given context's resources.
     */
    init {
        val resources = context.resources
        maxTaskThreadCount = resources.getInteger(R.integer.task_max_thread_count)
        maxTaskRetryCount = resources.getInteger(R.integer.task_retry_count)
        retryWaitSeconds = resources.getInteger(R.integer.task_retry_wait_seconds)
        sessionAliveDay = resources.getInteger(R.integer.session_alive_day)
        useDualWifi = resources.getBoolean(R.bool.use_dual_wifi)
        primaryWifiPercent = resources.getInteger(R.integer.primary_wifi_percent)
    }
}
