/*
 * Facade over the shared TVBusManager instance: startUp, setTimeout, stopPlay and shutDown forward
 * to the engine, and crawl hands supported links to a cached TvBusSpider. crawl returns "" for
 * blank or unsupported links.
 */
package com.quatetec.p2p.spider;

import android.content.Context;

import com.zalmemex.engine.TVBusManager;
import com.quatetec.p2p.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SpiderImpl {

    /**
     * Static, so every SpiderImpl shares one spider per class name.
     */
    private static Map<String, ISpider> sCache = new HashMap<String, ISpider>();

    public void startUp(Context context) {
        TVBusManager.getInstance().prepareInit(context);
    }

    public String crawl(Context context, String link) {
        if (StringUtil.isBlank(link)) {
            return "";
        }
        if (link.startsWith("p2p://tb_") || link.startsWith("wbs://")) {
            return getSpider(TvBusSpider.class).crawl(context, link);
        } else {
            return "";
        }
    }

    public void setTimeout(long timeOut) {
        TVBusManager.getInstance().setTimeout(timeOut);
    }

    public void shutDown() {
        TVBusManager.getInstance().shutDown();
    }

    public void stopPlay(String uuid) {
        TVBusManager.getInstance().stop();
    }

    /**
     * Built once through the no-arg constructor; if that throws, nothing is cached and null is
     * returned, so the next call tries again.
     */
    private static ISpider getSpider(Class clazz) {
        String key = clazz.getName();
        ISpider value = getCache(key);
        if (value == null) {
            try {
                value = (ISpider) clazz.newInstance();
                putCache(key, value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private static ISpider getCache(String key) {
        return sCache.get(key);
    }

    private static void putCache(String key, ISpider object) {
        sCache.put(key, object);
    }
}
