package com.quatetec.p2p.spider;

import android.content.Context;
import android.util.Base64;

import com.zalmemex.engine.TVBusManager;

public class TvBusSpider extends BaseSpider {

    @Override
    public String crawl(Context context, String link) {
        String url = "";
        try {
            if (link.startsWith("p2p://tb_")) {
                String encoding = link.substring(9);
                // Decoded with the platform default charset.
                String decodeStr = new String(Base64.decode(encoding, Base64.DEFAULT));
                url = TVBusManager.getInstance().start(decodeStr);
            } else {//wbs
                String encoding = link.split(":")[1];
                url = TVBusManager.getInstance().start("tvbus:" + encoding);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url == null ? "" : url;
    }
}
