package app.gslb;

import android.os.Environment;

public class GslbConfig {
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.meizu.gslb.storage/";

}
