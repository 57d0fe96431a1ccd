/*
 * Read-only access to two preference stores, a host store and a plugin config store, whose names
 * are decoded from Base64 when the class loads. Every getter uses the context stored by init, and
 * until init runs each getter returns its default value.
 */
package com.quatetec.p2p.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SharePreferencesMgr {

    /**
     * One SpUtils per store name, created on first use and reused afterwards.
     */
    private static final Map<String, SpUtils> mCacheSpMap = new HashMap<>();

    public static final String KEY_HOST_SP = StringUtil.getBase64DecodeStr("YXBpLnByZWZz");
    public static final String KEY_PLUGIN_CONFIG_SP = StringUtil.getBase64DecodeStr("TElWRV9DT05GSUc=");

    private static Context mAppContext;

    /**
     * Must run before the getters can read stored values; TvBusHostConfig.initConfig calls it.
     */
    public static void init(final Context context) {
        mAppContext = context;
    }


    private static SpUtils getSpUtils(final Context context, final String spName) {
        SpUtils spUtils = null;

        // A null context or empty name yields null, which the getters turn into their default
        // value.
        if (context == null || TextUtils.isEmpty(spName)) {
            return null;
        }
        spUtils = mCacheSpMap.get(spName);
        if (spUtils == null) {
            spUtils = new SpUtils(context, spName);
            mCacheSpMap.put(spName, spUtils);
        }

        return spUtils;
    }

    public static String getPluginConfigCacheStrByKey(final String key, final String defaultValue) {
        SpUtils spUtils = getSpUtils(mAppContext, KEY_PLUGIN_CONFIG_SP);
        return spUtils != null ? spUtils.getString(key, defaultValue) : defaultValue;
    }

    public static int getPluginConfigCacheIntByKey(final String key, final int defaultValue) {
        SpUtils spUtils = getSpUtils(mAppContext, KEY_PLUGIN_CONFIG_SP);
        return spUtils != null ? spUtils.getInt(key, defaultValue) : defaultValue;
    }

    public static String getHostCacheStrByKey(final String key, final String defaultValue) {
        SpUtils spUtils = getSpUtils(mAppContext, KEY_HOST_SP);
        return spUtils != null ? spUtils.getString(key, defaultValue) : defaultValue;
    }

    public static int getHostCacheIntByKey(final String key, final int defaultValue) {
        SpUtils spUtils = getSpUtils(mAppContext, KEY_HOST_SP);
        return spUtils != null ? spUtils.getInt(key, defaultValue) : defaultValue;
    }
}
