/*
 * Hands out an OkHttp client builder that TrustManagerHelper sets up around the shared GslbClient.
 */
package app.download;

import okhttp3.OkHttpClient;

public class DownloadHelper {

    public OkHttpClient.Builder getClientBuilder() {
        return TrustManagerHelper.createClientBuilder(DownloadManagerHolder.getDownloadManager());
    }

}
