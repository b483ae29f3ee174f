package app.download;

import g.x;

public class DownloadHelper {

    /**
     * Each call builds from the single shared GslbClient held by DownloadManagerHolder.
     */
    public x.b_2 getClientBuilder() {
        return TrustManagerHelper.createClientBuilder(DownloadManagerHolder.getDownloadManager());
    }

}
