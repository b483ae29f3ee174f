// Stand-in for the maker's native library com.meizu.jni.JniUtil (no registry serves it): its
// getEncrypt ran natively; here it hands on to android.util.Base64, a reversible encoding of the
// UTF-8 bytes of its input.
package com.meizu.jni;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JniUtil {
    private static final JniUtil INSTANCE = new JniUtil();

    public static JniUtil getInstance() {
        return INSTANCE;
    }

    public String getEncrypt(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
