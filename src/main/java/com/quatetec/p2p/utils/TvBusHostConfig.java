/*
 * On a background thread, reads the TVBus switch and domain list from the plugin config store and
 * passes the list to TVBusManager. The wait and the work stay off the caller's thread, and any
 * exception there is ignored.
 */
package com.quatetec.p2p.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmemex.engine.TVBusManager;

import java.util.ArrayList;
import java.util.List;

public class TvBusHostConfig {

    public static void initConfig(Context context) {
        SharePreferencesMgr.init(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 5 seconds before reading the stored config.
                    Thread.sleep(5000);
                    // 1, which is also the value when unset, leaves TVBus off; any other number
                    // turns it on.
                    int isTvBusRiskTag = SharePreferencesMgr.getPluginConfigCacheIntByKey("isTvBusRiskTag", 1);
                    if (isTvBusRiskTag == 1) {//不开启
                        Log.i("tvBusTag", "tvBus toggle close...");
                    } else {//开启
                        Log.i("tvBusTag", "tvBus toggle open...");
                        String tvBusUrl = SharePreferencesMgr.getPluginConfigCacheStrByKey("tvBusUrl", "");
                        if (!TextUtils.isEmpty(tvBusUrl)) {
                            // Entries are '#'-separated, and duplicates are dropped in first-seen
                            // order, e.g. "a#b#a" gives [a, b].
                            String[] domainKvs = tvBusUrl.split("#");
                            List<String> domainKvList = null;
                            for (String domainKv : domainKvs) {
                                if (domainKvList == null) {
                                    domainKvList = new ArrayList<>();
                                }
                                if (!domainKvList.contains(domainKv)) {
                                    domainKvList.add(domainKv);
                                }
                            }
                            TVBusManager.getInstance().setDomainKV(domainKvList);
                        }
                    }
                } catch (Throwable e) {

                }
            }
        }).start();
    }
}
