/*
 * Builds an OkHttp client builder whose TLS socket factory and interceptor come from a GslbClient,
 * and resolves a single X509 trust manager from the platform TrustManagerFactory.
 * createClientBuilder calls getTrustManager with two nulls, so the default algorithm and the
 * default key store are used.
 */
package app.download

import android.text.TextUtils
import app.gslb.GslbClient
import app.gslb.interceptor.GslbInterceptor
import okhttp3.OkHttpClient
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TrustManagerHelper {
    @JvmStatic
    fun createClientBuilder(gslbManager: GslbClient): OkHttpClient.Builder {
        val apiBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        // Without a socket factory the builder keeps OkHttp's own TLS setup, but the GSLB
        // interceptor is still added below.
        if (gslbManager.sslSocketFactory != null) {
            apiBuilder.sslSocketFactory(
                gslbManager.sslSocketFactory,
                getTrustManager(null, null)
            )
        }
        // The interceptor receives this same builder instance, not a built client.
        apiBuilder.addInterceptor(GslbInterceptor(gslbManager, apiBuilder))
        return apiBuilder
    }

    fun getTrustManager(algorithm: String?, keystore: KeyStore?): X509TrustManager {
        try {
            val factory = TrustManagerFactory.getInstance(
                if (TextUtils.isEmpty(algorithm))
                    TrustManagerFactory.getDefaultAlgorithm()
                else algorithm
            )
            factory.init(keystore)
            val trustManagers = factory.trustManagers
            // Exactly one trust manager of type X509TrustManager is accepted; any other result
            // throws IllegalStateException listing what the factory returned.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers:" + trustManagers.contentToString()
            }
            return trustManagers[0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw AssertionError()
        }
    }
}
