/* Stand-in for the TVBus engine (a closed core that can't be had here): only tvbus:// links play. */
package com.zalmemex.engine;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TVCore {

    private static final TVCore INSTANCE = new TVCore();

    private final ExecutorService mCoreThread = Executors.newSingleThreadExecutor();

    private volatile TVListener mListener;

    public static TVCore getInstance() {
        return INSTANCE;
    }

    public static void initCore(Context context, TVCore core) {
        core.mCoreThread.execute(() -> core.mListener.onInited("{}"));
    }

    public String getVersion() {
        return "663.0.0";
    }

    public void setOption(String key, String value) {
        Log.i("TVCore", "setOption " + key + "=" + value);
    }

    public void setTVListener(TVListener listener) {
        mListener = listener;
    }

    public void start(String link) {
        mCoreThread.execute(() -> {
            mListener.onStart(new JSONObject(Map.of("address", link)).toString());
            if (link.startsWith("tvbus://")) {
                String hls = "http://127.0.0.1:8902/" + link.substring("tvbus://".length()) + ".m3u8";
                mListener.onPrepared(new JSONObject(Map.of("hls", hls, "first_seg_dl_rate", "1024")).toString());
            }
        });
    }

    public void stop() {
        mCoreThread.execute(() -> mListener.onStop("{}"));
    }

    public void destroy() {
        mCoreThread.execute(() -> mListener.onQuit("{}"));
    }
}
