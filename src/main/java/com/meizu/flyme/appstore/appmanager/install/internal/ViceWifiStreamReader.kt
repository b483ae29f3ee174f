/*
 * Opens an HTTP download stream over a secondary WiFi network, resuming from a byte offset.
 * getInputStream asks getURLConnection for a connection. That call blocks while getViceWifiNetwork
 * registers a ViceNetworkCallback, waits up to 30 seconds for a matching network, then unregisters
 * the callback. The connection is bound to that network and sent with a Range header. On a
 * redirect the whole lookup repeats for the Location URL. Streams and failures come back as
 * already-resolved RxJava Singles, so all network work runs on the calling thread before anything
 * subscribes.
 */
package com.meizu.flyme.appstore.appmanager.install.internal

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.meizu.flyme.appstore.appmanager.install.internal.exception.RequestStreamException
import com.meizu.flyme.appstore.appmanager.util.LogUtil
import io.reactivex.Single
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ViceWifiStreamReader(private val cntManager: ConnectivityManager) {

    companion object {
        const val TAG = "ViceWifiStreamReader"

        /** The transport type of the secondary (vice) WiFi network.  */
        const val TRANSPORT_VICE_WIFI = 10

        /**
         * Connect timeout in milliseconds, as HttpURLConnection expects.
         */
        const val TIMEOUT_CONNECT = 15000

        /**
         * Read timeout in milliseconds; a stalled read beyond it raises an IOException.
         */
        const val TIMEOUT_READ = 30000
    }

    /**
     * Returns null when no secondary WiFi network appears within the wait, or when the URL cannot
     * be parsed or opened; getInputStream turns that null into a RequestStreamException.
     */
    private fun getURLConnection(urlString: String): HttpURLConnection? {
        val network = getViceWifiNetwork()
        if (network != null) {
            try {
                val url = URL(urlString)
                return network.openConnection(url) as HttpURLConnection
            } catch (e: MalformedURLException) {
                LogUtil.e(TAG, "getURLConnection: $e")
            } catch (e: IOException) {
                LogUtil.e(TAG, "getURLConnection: $e")
            }
        }

        return null
    }

    private fun getViceWifiNetwork(): Network? {
        val networkCallback = ViceNetworkCallback()
        // Registering the request makes the system call onAvailable for a matching network, which
        // releases the callback's latch.
        cntManager.registerNetworkCallback(makeViceWifiNetworkRequest(), networkCallback)
        val network = try {
            networkCallback.waitForAvailable()
        } catch (ie: InterruptedException) {
            LogUtil.e(TAG, "NetworkCallback wait was interrupted.")
            null
        } finally {
            cntManager.unregisterNetworkCallback(networkCallback)
        }
        LogUtil.d(TAG, "getViceWifiNetwork = $network")
        return network
    }

    @SuppressLint("WrongConstant")
    private fun makeViceWifiNetworkRequest(): NetworkRequest {
        val builder = NetworkRequest.Builder()
        builder.addTransportType(TRANSPORT_VICE_WIFI)
        return builder.build()
    }

    fun isRedirect(responseCode: Int): Boolean {
        return when (responseCode) {
            HttpURLConnection.HTTP_MULT_CHOICE,
            HttpURLConnection.HTTP_MOVED_PERM,
            HttpURLConnection.HTTP_MOVED_TEMP,
            HttpURLConnection.HTTP_SEE_OTHER,
            307, 308 -> true
            else -> false
        }
    }

    /**
     * Each call, including each redirect hop, registers a new callback and may wait up to 30
     * seconds for the network before it connects.
     */
    fun getInputStream(url: String, position: Long): Single<InputStream> {
        val connection = getURLConnection(url)
        if (connection != null) {
            try {
                connection.connectTimeout = TIMEOUT_CONNECT
                connection.readTimeout = TIMEOUT_READ
                // Resumes from the given offset: for position 1000 the header is "bytes=1000-",
                // which asks for byte 1000 through the end.
                connection.setRequestProperty("Range", "bytes=$position-")
                connection.connect()
                val code = connection.responseCode
                // Both 200 and 206 Partial Content fall in this range and return the body stream.
                if (code in 200..299) {
                    return Single.just(connection.inputStream)
                } else if (isRedirect(code)) {
                    val nextUrlString = connection.getHeaderField("Location")
                    // The redirect target is fetched with the same offset, so the resume point
                    // carries across hops.
                    return getInputStream(nextUrlString, position)
                } else {
                    LogUtil.e(TAG, "Failed to connect to download URL: ${connection.responseMessage}")
                    return Single.error(RequestStreamException("${TAG} response:${connection.responseMessage}"))
                }
            } catch (e: IOException) {
                LogUtil.e(TAG, "connection exception:$e")
                return Single.error(RequestStreamException("$TAG connection cause exception", e))
            }
        }
        return Single.error(RequestStreamException("$TAG getURLConnection null"))
    }

    /**
     * Turns asynchronous network events into blocking waits. Each latch starts at one, so only the
     * first event of each kind releases its waiter.
     */
    inner class ViceNetworkCallback : ConnectivityManager.NetworkCallback() {

        private val mAvailableLatch = CountDownLatch(1)

        private val mLostLatch = CountDownLatch(1)

        private val mUnavailableLatch = CountDownLatch(1)

        var currentNetwork: Network? = null

        var lastLostNetwork: Network? = null

        override fun onAvailable(network: Network) {
            LogUtil.i(TAG, "onAvailable network:$network")
            currentNetwork = network
            mAvailableLatch.countDown()
        }

        override fun onLost(network: Network) {
            lastLostNetwork = network
            // Clears the current network only if it is the one lost, so losing some other network
            // leaves it set.
            if (network == currentNetwork) currentNetwork = null
            mLostLatch.countDown()
        }

        override fun onUnavailable() {
            mUnavailableLatch.countDown()
        }

        @Throws(InterruptedException::class)
        fun waitForAvailable(): Network? {
            // Returns null on timeout, and also when onLost cleared currentNetwork after
            // onAvailable.
            return if (mAvailableLatch.await(30, TimeUnit.SECONDS))
                currentNetwork
            else
                null
        }

        @Throws(InterruptedException::class)
        fun waitForLost(): Network? {
            if (mLostLatch.await(30, TimeUnit.SECONDS)) {
                return lastLostNetwork
            }
            return null
        }

        @Throws(InterruptedException::class)
        fun waitForUnavailable(): Boolean {
            return mUnavailableLatch.await(2, TimeUnit.SECONDS)
        }

    }
}
