/*
 * Stores byte values as strings in a private SharedPreferences file, turning bytes into text and
 * back with the platform's default charset.
 */
package app.gslb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.storage.KeyValueStore;

public class SharedPrefsStorage implements KeyValueStore {
    public SharedPreferences prefs;

    public SharedPrefsStorage(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void put(@NonNull String key, @NonNull byte[] bytes) {
        // apply writes to disk asynchronously; get sees the new value at once from memory.
        prefs.edit().putString(key, new String(bytes)).apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public byte[] get(@NonNull String key) {
        String result = prefs.getString(key, null);
        // A missing key and an empty stored string both come back as null, so an empty array that
        // was put reads back as null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result.getBytes();
    }

}
