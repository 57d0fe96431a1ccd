package com.quatetec.p2p.spider;

import com.quatetec.p2p.utils.StringUtil;

public abstract class BaseSpider implements ISpider {

    /**
     * Returns everything after the first "://", or "" when the link is blank or has no scheme
     * separator.
     */
    String getVidFromLink(String origLink) {
        if (StringUtil.isBlank(origLink) || !origLink.contains("://")) {
            return "";
        }
        // Only the second piece is kept, so a second "://" in the link truncates the result there.
        return origLink.split("://")[1];
    }
}
