/*
 * Runs a local HTTP server that sends a gzip body with an ETag and Last-Modified, and checks
 * CdnDownload's result codes: 200 for a fresh download, 304 on revalidation, 404 passed through,
 * and -1 once the server is gone, with the downloaded file kept intact.
 */
package com.quatetec.p2p.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CdnDownloadTest {

    private static final String DATE = "Tue, 01 Dec 2026 10:00:00 GMT";
    private final byte[] mBody = "core bytes".getBytes();
    /**
     * Collects headers from every request with putAll, so a header sent once stays visible to
     * later requests.
     */
    private final Headers mRequest = new Headers();

    @Test
    public void downloadsRevalidatesAndKeepsTheFileOnFailure() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(mBody);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            mRequest.putAll(exchange.getRequestHeaders());
            int code = exchange.getRequestURI().getPath().equals("/missing") ? 404
                    : "v1".equals(mRequest.getFirst("If-None-Match")) ? 304 : 200;
            exchange.getResponseHeaders().set("ETag", "v1");
            exchange.getResponseHeaders().set("Last-Modified", DATE);
            // A length of -1 tells HttpServer there is no body, which is what the 304 and 404
            // answers use.
            exchange.sendResponseHeaders(code, code == 200 ? gz.size() : -1);
            if (code == 200) {
                gz.writeTo(exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        // A target outside the app's files directory, under /dev/shm, which is usually a separate
        // tmpfs mount.
        File otherVolume = new File("/dev/shm/libcore.so");
        assertEquals(200, new CdnDownload(context, base + "/core.gz", otherVolume).useGzip(true).start());
        // With useGzip(true) the saved bytes are the inflated body, not the gzip stream.
        assertArrayEquals(mBody, Files.readAllBytes(otherVolume.toPath()));
        otherVolume.delete();
        File dest = new File(context.getFilesDir(), "core/libcore.so");
        // 200 again means no request so far has sent If-None-Match v1, since mRequest keeps every
        // earlier header.
        assertEquals(200, new CdnDownload(context, base + "/core.gz", dest).useGzip(true).start());
        assertArrayEquals(mBody, Files.readAllBytes(dest.toPath()));
        assertEquals(304, new CdnDownload(context, base + "/core.gz", dest).useGzip(true).start());
        // The revalidating request sends the server's Last-Modified value back.
        assertEquals(DATE, mRequest.getFirst("If-Modified-Since"));
        assertEquals(404, new CdnDownload(context, base + "/missing", dest).start());
        server.stop(0);
        assertEquals(-1, new CdnDownload(context, base + "/core.gz", dest).start());
        // Neither the 404 nor the failed connection replaced or removed the earlier download.
        assertArrayEquals(mBody, Files.readAllBytes(dest.toPath()));
    }
}
