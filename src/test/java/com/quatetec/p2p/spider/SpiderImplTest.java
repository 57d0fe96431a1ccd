/*
 * Runs one SpiderImpl host session in a fixed order: config written before startUp, crawls of
 * several link forms, the speed report, restarts after stops, a timeout, host options and
 * shutDown, with engine events counted from ShadowLog.
 */
package com.quatetec.p2p.spider;

import static com.quatetec.p2p.HostExample.crawl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatetec.p2p.utils.SharePreferencesMgr;
import com.quatetec.p2p.utils.TvBusHostConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

// TVBusManager is a singleton: one test for the host's session. p2p://tb_ links hold Base64.
@RunWith(RobolectricTestRunner.class)
public class SpiderImplTest {

    private static final String URL_ID2 = "http://127.0.0.1:8902/id2.m3u8";

    @Test
    public void hostSessionFromStartUpToShutDown() throws Exception {
        Context host = RuntimeEnvironment.getApplication();
        SharedPreferences config = host.getSharedPreferences(SharePreferencesMgr.KEY_PLUGIN_CONFIG_SP, Context.MODE_PRIVATE);
        // Later checks expect one host_resolve each for a:1 and b:2, so the repeated a:1 and the
        // entry without a port must be dropped.
        config.edit().putInt("isTvBusRiskTag", 0).putString("tvBusUrl", "a:1#b:2#a:1#bad").commit();
        SpiderImpl spider = new SpiderImpl();
        spider.startUp(host);

        assertEquals("http://127.0.0.1:8902/id1.m3u8", crawl(spider, host, "p2p://tb_dHZidXM6Ly9pZDE="));
        assertEquals(URL_ID2, crawl(spider, host, "wbs://id2"));
        assertEquals("", spider.crawl(host, "http://example.org/live.m3u8"));
        assertEquals("", spider.crawl(host, " "));

        SharedPreferences report = host.getSharedPreferences("stream_report", Context.MODE_PRIVATE);
        await(() -> report.getString("k_tvbus_speed", "").contains("id2"));
        // TVCore reports first_seg_dl_rate 1024, expected here as 1024 / 1000 = 1.024, kept to two
        // decimals.
        assertEquals("1.02 MB/s", new JSONObject(report.getString("k_tvbus_speed", "")).get("tvbus://id2"));

        long starts = count("p2p_printLog", "onStart");
        assertEquals(URL_ID2, crawl(spider, host, "wbs://id2"));
        // Repeating the link that is already playing must not start the engine again.
        assertEquals(starts, count("p2p_printLog", "onStart"));
        spider.stopPlay("uuid");
        assertEquals(URL_ID2, crawl(spider, host, "wbs://id2"));
        host.sendBroadcast(new Intent("com.dsj.tv.stoptvbus"));
        shadowOf(host.getMainLooper()).idle();
        assertEquals(URL_ID2, crawl(spider, host, "wbs://id2"));
        // stopPlay and the stoptvbus broadcast each make the next crawl start the engine once,
        // giving exactly two more onStart entries.
        assertEquals(starts + 2, count("p2p_printLog", "onStart"));

        spider.setTimeout(300);
        long begin = System.currentTimeMillis();
        // Must come back empty by the 300 ms timeout; the 2-second bound catches a crawl that
        // waits far longer.
        assertEquals("", crawl(spider, host, "p2p://tb_cnRtcDovL2xpdmUvY2hhbm5lbA=="));
        assertTrue(System.currentTimeMillis() - begin < 2000);

        await(() -> count("TVCore", "host_resolve") >= 2);
        assertEquals(1, count("TVCore", "host_resolve=a:1"));
        assertEquals(1, count("TVCore", "host_resolve=b:2"));
        config.edit().putInt("isTvBusRiskTag", 1).commit();
        TvBusHostConfig.initConfig(host);
        Thread.sleep(5500);
        // With the risk tag set to 1 and the config reloaded, no further host_resolve option may
        // appear within five and a half seconds.
        assertEquals(2, count("TVCore", "host_resolve"));

        spider.shutDown();
        await(() -> count("p2p_printLog", "onQuit") == 1);
    }

    private static long count(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(part)).count();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
