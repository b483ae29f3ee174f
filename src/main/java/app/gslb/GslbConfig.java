package app.gslb;

import android.os.Environment;

public class GslbConfig {
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.meizu.gslb.storage/";

    // The locate server's address; a setting, so that it can be pointed at another server.
    public static String locateUrl = "https://gslb.example/interface/locate";

}
