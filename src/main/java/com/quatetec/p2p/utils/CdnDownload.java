/*
 * Downloads a URL to a file using HTTP conditional GET. After a 200 the ETag and Last-Modified
 * values are saved per URL, and later starts send them when the destination exists, so an
 * unchanged resource answers 304 and the file is left as is. The body goes to a temp file in the
 * cache dir, optionally gunzipped, and is then renamed or copied onto the destination. start
 * returns the HTTP status, or -1 when anything throws.
 */
package com.quatetec.p2p.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class CdnDownload {

    private static final String TAG = "CdnDownload";

    private static final String HEADER_ETAG = "ETag";
    private static final String HEADER_LAST_MODIFIED = "Last-Modified";
    private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    private static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";

    /**
     * Preferences file holding one JSON entry of ETag and Last-Modified per download URL.
     */
    private static final String PREFS_NAME = "cdn_download_prefs";

    /**
     * When true the body is read through GZIPInputStream, so non-gzip data makes the read throw
     * and start returns -1.
     */
    private boolean mIsGzip = false;
    private String mUrl;
    private Context mContext;
    private File mDestFile;

    public CdnDownload(Context context, String url, File destFile) {
        this.mUrl = url;
        this.mContext = context;
        this.mDestFile = destFile;
    }

    /**
     * Returns this so it can be chained between the constructor and start.
     */
    public CdnDownload useGzip(boolean isGzip) {
        mIsGzip = isGzip;
        return this;
    }

    /**
     * @return 返回状态码，成功则返回200
     */
    public int start() {
        HttpURLConnection conn = null;
        InputStream ins = null;
        FileOutputStream fos = null;
        // -1 means no status: it remains if no response arrives and is forced on any exception.
        int code = -1;

        try {
            URL downloadUrl = new URL(mUrl);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Connection", "close");

            // Validators go out only when a local copy exists, since a 304 reply writes nothing.
            if (mDestFile.exists()) {
                setCacheControl(conn);
            }
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                if (mIsGzip) {
                    ins = new GZIPInputStream(conn.getInputStream());
                } else {
                    ins = conn.getInputStream();
                }
                // Writing to a temp file first keeps the existing destination intact if the
                // download fails midway.
                File tmpDestFile = new File(mContext.getCacheDir(), mDestFile.getName() + ".tmp");
                fos = new FileOutputStream(tmpDestFile);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = ins.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                if (mDestFile.getParentFile() != null && !mDestFile.getParentFile().exists()) {
                    mDestFile.getParentFile().mkdirs();
                }
                // renameTo can't move across storage volumes; the temp file is then copied.
                if (!tmpDestFile.renameTo(mDestFile)) {
                    // Both streams are closed first so the temp file is fully written before it is
                    // reread.
                    IOUtil.closeSafely(ins);
                    IOUtil.closeSafely(fos);
                    ins = new FileInputStream(tmpDestFile);
                    fos = new FileOutputStream(mDestFile);
                    IOUtil.copyStream(ins, fos);
                    tmpDestFile.delete();
                }
                // Stored only after the new file is in place, so the next 304 refers to saved
                // content.
                saveCacheControl(conn);
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG, "Cache hit");
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            // Any failure, even a write error after a 200, reports -1 and skips saving validators.
            code = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            IOUtil.closeSafely(ins);
            IOUtil.closeSafely(fos);
        }
        return code;
    }

    /**
     * 保存cacheControl信息
     */
    private void saveCacheControl(HttpURLConnection conn) {
        String eTag = conn.getHeaderField(HEADER_ETAG);
        String lastModified = conn.getHeaderField(HEADER_LAST_MODIFIED);
        Map<String, String> cc = new HashMap<>();
        cc.put(HEADER_ETAG, eTag);
        cc.put(HEADER_LAST_MODIFIED, lastModified);

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(mUrl, new JSONObject(cc).toString()).apply();
    }

    /**
     * 组装cacheControl配置信息
     */
    private void setCacheControl(HttpURLConnection conn) {
        // An empty or unparsable entry is printed and adds no conditional headers.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ccJson = prefs.getString(mUrl, "");
        String eTag = null;
        String lastModified = null;
        try {
            JSONObject json = new JSONObject(ccJson);
            eTag = json.getString(HEADER_ETAG);
            lastModified = json.getString(HEADER_LAST_MODIFIED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Blank values are skipped, leaving a plain GET for that validator.
        if (!StringUtil.isBlank(eTag)) {
            conn.setRequestProperty(HEADER_IF_NONE_MATCH, eTag);
        }
        if (!StringUtil.isBlank(lastModified)) {
            conn.setRequestProperty(HEADER_IF_MODIFIED_SINCE, lastModified);
        }
    }
}
