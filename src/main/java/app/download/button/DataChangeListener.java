/*
 * Callback for a data change, given as an Intent plus a package name.
 */
package app.download.button;

import android.content.Intent;

public interface DataChangeListener {
	void dataChangeCallBack(final Intent intent,final String pkg);
}
