/*
 * Contract that resolves a link into a result string, given an Android context.
 */
package com.quatetec.p2p.spider;

import android.content.Context;

public interface ISpider {
    String crawl(Context context, String link);
}
