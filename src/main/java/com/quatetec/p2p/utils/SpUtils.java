/*
 * Opens one private SharedPreferences file by name in the constructor and reads string and int
 * values from it, giving the caller's default when a key is absent.
 */
package com.quatetec.p2p.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private final SharedPreferences mSp;

    public SpUtils(Context context, String spName) {
        mSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSp.getInt(key, defaultValue);
    }
}
