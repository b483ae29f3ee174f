/*
 * Tracks the device's active network as a coarse category (none, wifi, 2G, 3G and above,
 * Bluetooth, other) and tells registered listeners on the main thread when that category changes.
 * updateNetworkType recomputes the category both when the registered connectivity broadcast
 * arrives and on each call to the public query methods, so a query can also trigger notifications.
 * initInstance must be called before broadcasts drive updates. Listeners are kept in a list
 * guarded by its own lock and copied before being called.
 */
package com.meizu.flyme.appstore.appmanager.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.telephony.TelephonyManager

/**
 * 网络变化管理
 */
object NetworkStatusManager : BroadcastReceiver() {

    private var mConnectivity: ConnectivityManager? = null
    private var mTelephonyManager: TelephonyManager? = null
    /**
     * Raw ConnectivityManager type of the last active network; it keeps its previous value when no
     * network is active, so it can be stale while mNetworkType is NETWORK_TYPE_NONE.
     */
    private var mConnectType: Int = 0//连接类型，wifi net 数字代表type
    /**
     * Starts at -1, which matches no category, so the first update always differs and fires a
     * notification, even when the result is NETWORK_TYPE_NONE.
     */
    private var mNetworkType: Int = -1//网络，类型细化，0 无网络，1 wifi，2 2g，3 3g，4 蓝牙,5 其它
    private val mStatusListeners: MutableList<NetworkChangeListener> = mutableListOf()

    var TAG = "NetworkStatusManager"
    const val VICE_WIFI_NETWORK_STATE_CHANGED_ACTION = "android.net.vicewifi.STATE_CHANGE"
    const val NETWORK_TYPE_NONE = 0
    const val NETWORK_TYPE_WIFI = 1
    const val NETWORK_TYPE_2G = 2
    const val NETWORK_TYPE_3G_PLUS = 3
    const val NETWORK_TYPE_BULETOOTH = 4
    const val NETWORK_TYPE_OTHER = 5

    private val mUIHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Reads the TYPE_PPPOE constant by reflection; if the field is missing or unreadable, 14 is
     * used instead.
     */
    private val sTypePPPOE : Int = try {
        val field = ConnectivityManager::class.java.getField("TYPE_PPPOE")
        field.getInt(null)
    } catch (ex : Exception) {
        14
    }

    /**
     * Copies the listener list under the lock so callbacks can register or unregister without
     * disturbing the loop, and reads mNetworkType when it runs rather than when it was posted, so
     * listeners see the latest value.
     */
    private val notifyRunnable = object : Runnable{
        override fun run() {
            val allListeners: List<NetworkChangeListener>
            synchronized(mStatusListeners) {
                allListeners = ArrayList(mStatusListeners)
            }
            for (listener in allListeners) {
                listener.onNetworkStatusChange(mNetworkType)
            }
        }
    }

    /**
     * Returns the singleton itself for Java callers.
     */
    @JvmStatic
    fun getInstance() = this


    interface NetworkChangeListener {
        /**
         * 网络连接状态改变
         */
        fun onNetworkStatusChange(networkType: Int)
    }

    /**
     * 注册网络变化广播
     * @param  context
     */
    @JvmStatic
    fun initInstance(context: Context) {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The singleton itself is the receiver, so connectivity broadcasts reach onReceive and
        // from there updateNetworkType.
        context.registerReceiver(this, filter)
    }

    /**
     * 通知网络变化
     */
    private fun notifyNetworkStatusChange() {
        // Posting to the main looper makes every callback run on the UI thread, whichever thread
        // triggered the update.
        mUIHandler.post(notifyRunnable)
    }

    /**
     * 更新网络连接信息
     */
    private fun updateNetworkType(context: Context) {
        // Stays NETWORK_TYPE_NONE when there is no available active network or when an exception
        // is thrown before a category is chosen.
        var networkType: Int = NETWORK_TYPE_NONE
        try {
            if (mConnectivity == null) {
                mConnectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            val info = mConnectivity?.activeNetworkInfo
            if (info != null && info.isAvailable) {
                mConnectType = info.type
                LogUtil.i(TAG, "updateConnectType:" + mConnectType)
                // Wifi and the PPPoE type both count as NETWORK_TYPE_WIFI.
                if (mConnectType == ConnectivityManager.TYPE_WIFI || mConnectType == sTypePPPOE) {//大网又wifi与pppoe
                    networkType = NETWORK_TYPE_WIFI
                } else if (mConnectType == ConnectivityManager.TYPE_MOBILE) {//小网类型
                    if (mTelephonyManager == null) {
                        mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    }
                    if (mTelephonyManager != null) {
                        val telephonyType = mTelephonyManager!!.networkType
                        LogUtil.i(TAG, "updateNetworkType:" + telephonyType)
                        // The listed older radio technologies map to NETWORK_TYPE_2G; every other
                        // value, unknown included, maps to NETWORK_TYPE_3G_PLUS.
                        when (telephonyType) {
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_1xRTT,
                            TelephonyManager.NETWORK_TYPE_IDEN,
                            TelephonyManager.NETWORK_TYPE_GSM -> networkType = NETWORK_TYPE_2G
                            else -> networkType = NETWORK_TYPE_3G_PLUS
                        }
                    }
                } else if (mConnectType == ConnectivityManager.TYPE_BLUETOOTH) {
                    networkType = NETWORK_TYPE_BULETOOTH
                } else {
                    networkType = NETWORK_TYPE_OTHER
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "updateNetworkType error" + e.message)
        } finally {
            // Running in finally means even a failed lookup updates the stored category; listeners
            // are notified only on an actual change, e.g. wifi to 2G, not on repeated broadcasts
            // with the same result.
            if (mNetworkType != networkType) {
                this.mNetworkType = networkType
                notifyNetworkStatusChange()
            }
        }
    }

    /**
     * 获取网络类型
     */
    fun getConnectType(context: Context): Int {
        // Refreshes first, so this call may also notify listeners.
        updateNetworkType(context.applicationContext)
        return this.mConnectType
    }

    /**
     * 获取网络细化类型类型
     */
    fun getNetworkType(context: Context): Int {
        updateNetworkType(context.applicationContext)
        return this.mNetworkType
    }

    /**
     * 是否为蓝牙网络
     */
    fun isBuluetoothNetActive(context: Context): Boolean {
        updateNetworkType(context.applicationContext)
        return this.mNetworkType == NETWORK_TYPE_BULETOOTH
    }

    /**
     * 是否数据网络激活
     */
    fun isMobileDataActive(context: Context): Boolean {
        updateNetworkType(context.applicationContext)
        return this.mNetworkType == NETWORK_TYPE_3G_PLUS || this.mNetworkType == NETWORK_TYPE_2G
    }

    /**
     * 是否网络可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        updateNetworkType(context.applicationContext)
        // NETWORK_TYPE_OTHER does not count as available.
        return this.mNetworkType == NETWORK_TYPE_3G_PLUS
            || this.mNetworkType == NETWORK_TYPE_2G
            || this.mNetworkType == NETWORK_TYPE_WIFI
            || this.mNetworkType == NETWORK_TYPE_BULETOOTH
    }

    /**
     * 是否Vice Wifi可用
     */
    fun isViceWifiAvailable(context: Context): Boolean {
        var available = false
        // With a null receiver this only reads the last sticky broadcast for the action and
        // registers nothing; a null result means false.
        val intent = context.registerReceiver(null, IntentFilter(VICE_WIFI_NETWORK_STATE_CHANGED_ACTION))
        if (intent != null) {
            val info = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
            if (info != null && info.isConnected() && info.isAvailable())
                available = true
        }
        return available
    }

    /**
     * 当前是否为WiFi网络（不刷新网络状态）
     */
    val isWifiAvailable: Boolean
        get() = this.mNetworkType == NETWORK_TYPE_WIFI

    /**
     * 网络变化广播回调
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored; the broadcast's own context is passed on, not its application
        // context.
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            updateNetworkType(context)
        }
    }

    /**
     * 网络状态监听
     * @param listener
     */
    fun registerNetworkListener(listener: NetworkChangeListener?) {
        if (listener != null) {
            synchronized(mStatusListeners) {
                // Duplicates are skipped, so a listener is called at most once per change; a null
                // listener is ignored.
                val have = mStatusListeners.contains(listener)
                if (!have) {
                    mStatusListeners.add(listener)
                }
            }
        }
    }

    /**
     * 反注册网络状态监听
     * @param listener
     */
    fun unregisterNetworkListener(listener: NetworkChangeListener?) {
        synchronized(mStatusListeners) {
            // Removing a null or unknown listener leaves the list unchanged.
            mStatusListeners.remove(listener)
        }
    }
}
