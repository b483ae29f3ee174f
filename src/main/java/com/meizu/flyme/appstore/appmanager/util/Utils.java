/*
 * Provides an eagerly created singleton with helpers for the primary external storage directory.
 */
package com.meizu.flyme.appstore.appmanager.util;

import android.os.Environment;

import java.io.File;

public final class Utils {
	public static final Utils INSTANCE = new Utils();

	private Utils() {
	}

	public final File getExternalStorageDir() {
		File file = Environment.getExternalStorageDirectory();
		return file;
	}

	/**
	 * File.getFreeSpace returns bytes, or 0 when the path does not name a partition.
	 */
	public final long getExternalStorageFreeSpace() {
		return getExternalStorageDir().getFreeSpace();
	}
}
