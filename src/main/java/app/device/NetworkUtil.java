/*
 * Sorts the device's current connection into short labels and hands the other checks to
 * NetworkStatusManager. getNetworkTypeName asks ConnectivityManager for the active network. For
 * mobile links it checks for a proxy and then calls getMobileNetworkGeneration, which maps the
 * TelephonyManager radio type to 2, 3 or 4.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;

/**
 * 
 * 网络工具
 * 
 *
 */
public class NetworkUtil {

	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// If there is no active network, or the active one is not connected, the result is "none".
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			return "none";
		}

		String type = activeNetInfo.getTypeName();
		if (type.equalsIgnoreCase("WIFI")) {
			return "wifi";
		}
		if (type.equalsIgnoreCase("MOBILE")) {
			// On mobile, a default proxy host is reported as "wap" before the radio generation is
			// looked at.
			if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
				return "wap";
			}
			int netType = getMobileNetworkGeneration(context);
			if (netType == 2)
				return "2g";
			if (netType == 3) {
				return "3g";
			}
			// Only 2 and 3 are tested above, so LTE's 4 falls through to "4g".
			return "4g";
		}
		// Connection types other than WIFI and MOBILE get an empty string, not "none".
		return "";
	}

	public static boolean isWifiNetwork(Context context) {
		return NetworkStatusManager.getInstance().getNetworkType(context) == 1;
	}

	public static boolean isBluetoothNetworkActive(Context context) {
		return NetworkStatusManager.getInstance().isBuluetoothNetActive(context);
	}

	public static int getMobileNetworkGeneration(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 3;
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		// Any radio type not listed, including unknown, counts as 2G.
		default:
			return 2;
		}
	}

	public static boolean isNetworkAvailable(Context context){
		return NetworkStatusManager.getInstance().isNetworkAvailable(context);
	}
}
