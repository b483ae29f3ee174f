/*
 * Static helpers for the resolver's request and response handling. parsePublicKey turns a Base64
 * X.509 key into an RSA PublicKey, which verify uses to check a Base64 signature over a response
 * body. buildSortedQuery concatenates parameters in key order, and getNetworkOperator describes
 * the current network for the sim_card_sp parameter. None of the methods keep state.
 */
package app.gslb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestSigner {
    /**
     * Verifies an MD5withRSA signature over the UTF-8 bytes of the trimmed data. The signature
     * text is trimmed and Base64-decoded without line wrapping, and malformed Base64 makes the
     * decode throw IllegalArgumentException.
     */
    public static boolean verify(String data, String encodeSign, PublicKey publicKey)
                    throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(data.trim().getBytes("UTF-8"));
            byte[] sign = Base64.decode(encodeSign.trim(), Base64.NO_WRAP);
            return signature.verify(sign);
    }
    
    /**
     * Expects the Base64 of an X.509 SubjectPublicKeyInfo encoding; an invalid encoding throws
     * InvalidKeySpecException.
     */
    public static PublicKey parsePublicKey(String base64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBuffer = Base64.decode(base64, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBuffer);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Concatenates keys and values with no separators in ascending key order, so {b:2, a:1} gives
     * a1b2. A null value appends the text null, and a null map gives an empty string.
     */
    public static String buildSortedQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            Set<String> keySet = params.keySet();
            List<String> keys = new ArrayList<String>(keySet);
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String arg0, String arg1) {
                    if (arg0 == null) {
                        return 0;
                    } else {
                        return arg0.compareTo(arg1);
                    }
                }
            });
            for (String key : keys) {
                sb.append(key);
                sb.append(params.get(key));
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns wifi when the active network is Wi-Fi, otherwise the SIM's operator code when the
     * SIM is ready, and an empty string in all other cases, so callers never receive null.
     */
    public static String getNetworkOperator(Context context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {

                    NetworkInfo networkInfo = mConnectivityManager
                                    .getActiveNetworkInfo();
                    if (networkInfo != null
                                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return "wifi";
                    }
            }

            TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null
                            && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    String networkOperator = telephonyManager.getSimOperator();
                    if (networkOperator != null) {
                            return networkOperator;
                    }
            }

            return "";
    }

}
