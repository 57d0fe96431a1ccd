package com.quatetec.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.quatetec.p2p.spider.SpiderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

// Plays the host (see README); not part of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Context host = RuntimeEnvironment.getApplication();
        SpiderImpl spider = new SpiderImpl();
        spider.startUp(host);
        Long timeout = Long.getLong("timeout");
        if (timeout != null) {
            spider.setTimeout(timeout);
        }
        for (String link : System.getProperty("links", "").split(",")) {
            System.out.println(link + " -> " + crawl(spider, host, link));
        }
        spider.stopPlay("host-example");
        spider.shutDown();
    }

    // A worker thread crawls while the main thread idles the main looper, as a host UI thread does.
    public static String crawl(SpiderImpl spider, Context host, String link) throws Exception {
        FutureTask<String> task = new FutureTask<>(() -> spider.crawl(host, link));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(host.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }
}
