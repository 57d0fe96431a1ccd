/*
 * Loads a native playback core library and turns a play link into a stream URL, blocking the
 * caller until the core reports one or a timeout passes. prepareInit checks for the library file:
 * if it exists, loading starts on the main thread; if not, a worker thread first copies it from
 * bundled assets or downloads it. startInit loads the library, rejects an old major version,
 * installs the listener and registers a broadcast receiver that stops playback. start waits on
 * LOADING_LOCK for loading to end, then asks the core to play and waits on CRAWL_LOCK until
 * onPrepared publishes mNowUrl. The last link and URL are cached so a repeated start returns at
 * once.
 */
package com.zalmemex.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.quatetec.p2p.utils.CdnDownload;
import com.quatetec.p2p.utils.IOUtil;
import com.quatetec.p2p.utils.LogUtil;
import com.quatetec.p2p.utils.StringUtil;
import com.quatetec.p2p.utils.TvBusHostConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Android PP直播引擎SDK接口
 */
public class TVBusManager {

    /**
     * Created when the class loads; the constructor also starts the worker thread.
     */
    private static final TVBusManager INSTANCE = new TVBusManager();

    static final String TAG = "TVBusManager";

    private static final String LIB_DIR = "libs";

    private static final String LIB_NAME = "tvcore";

    private static final String LIB_PREFIX = "lib";

    private static final String LIB_SUFFIX = ".so";

    private static final String TMP_SUFFIX = ".tmp";

    /**
     * Any broadcast with this action makes SceBroadReceiver call stop().
     */
    private static final String ACTION_CMD_STOP_TVBUS = "com.dsj.tv.stoptvbus";

    /**
     * Lowest major version startInit accepts; it is also the version recorded after a successful
     * download.
     */
    private static final int SO_DOWNLOAD_VERSION = 663;

    /**
     * Fetched by extractFromDownload with gzip decoding enabled.
     */
    private static final String SO_DOWNLOAD_URL = "http://cdn.tvplugin.example/static/plugin/ec83bd0118490086621337228aff6a17.gz";

    /**
     * extractFromDownload makes at most this many attempts and stops at the first success.
     */
    private static final int SO_DOWNLOAD_TRY_COUNT = 3;

    /**
     * Handled by MainHandler, so startInit runs on the main looper.
     */
    private static final int MSG_START_INIT = 0;

    /**
     * Handled by WorkerHandler, so startExtract runs on the worker thread.
     */
    private static final int MSG_START_EXTRACT = 1;

    //加载状态
    private final AtomicBoolean IS_INITED = new AtomicBoolean(false);

    /**
     * Set by the compareAndSet in prepareInit and cleared only by finishLoading; it makes
     * concurrent prepareInit calls return early.
     */
    private final AtomicBoolean IS_LOADING = new AtomicBoolean(false);

    /**
     * start() waits on this monitor while loading; finishLoading notifies it.
     */
    private final Object LOADING_LOCK = new Object();

    //核心SDK
    private TVCore mTVCore;

    /**
     * Chosen by getSoFile in prepareInit; its location depends on hasTVCorePluginUpgrade.
     */
    private File mSoFile;

    //播放线路
    private String mNowLink;

    //播放地址
    private String mNowUrl;

    //线路和爬取结果缓存
    private String mCacheLink;

    /**
     * Paired with mCacheLink; start() clears both before a new request, and stop() clears them
     * too.
     */
    private String mCacheUrl;

    //最大抓取时间(毫秒)
    private long mCrawlTimeout = 5000;

    /**
     * start() waits on this monitor for a URL; onPrepared notifies it when one is found, and
     * stop() notifies it to cut the wait short.
     */
    private final Object CRAWL_LOCK = new Object();

    /**
     * Application context, set in prepareInit; it is null until then.
     */
    private Context mContext;

    /**
     * Selects which key onPrepared reads: "http" when true, "hls" when false. startInit sets it
     * from getMpegtsSupport, which returns false.
     */
    private static boolean sSupportMpegts = false;

    /**
     * Non-null once startInit has registered it; destroy unregisters it only in that case.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    //回调
    private final TVListener mTVListener = new TVListener() {

        // Taken from the latest onStart event; saveSpeed writes nothing while it is empty.
        private String address = "";
        // Lets the speed be saved at most once per onStart.
        private boolean loadSpeed = false;

        @Override
        public void onInited(String status) {
            LogUtil.printLog("TVBusManager, onInited: " + status);
            // This is the only place IS_INITED becomes true; finishLoading then wakes a start()
            // that is waiting.
            IS_INITED.set(true);
            finishLoading();
        }

        @Override
        public void onQuit(String event) {
            LogUtil.printLog("TVBusManager, onQuit: " + event);
        }

        @Override
        public void onStart(String event) {
            LogUtil.printLog("TVBusManager, onStart: " + event);
            // Reset first so a failed parse leaves the address empty and no speed is stored for
            // this stream.
            address = "";
            loadSpeed = false;
            try {
                address = new JSONObject(event).optString("address");
            } catch (Exception e) {

            }

        }

        @Override
        public void onStop(String event) {
            LogUtil.printLog("TVBusManager, onStop: " + event);
        }

        @Override
        public void onInfo(String event) {

        }

        @Override
        public void onPrepared(String event) {
            LogUtil.printLog("TVBusManager, onPrepared: " + event);
            try {
                String finalUrl;
                if (sSupportMpegts) {
                    finalUrl = new JSONObject(event).optString("http");
                } else {
                    finalUrl = new JSONObject(event).optString("hls");
                }
                if (!StringUtil.isBlank(finalUrl)) {
                    // The URL is assigned before notifyAll, so a waiting start() sees it when it
                    // wakes. If this runs before start() reaches its wait, start() finds mNowUrl
                    // set and does not wait.
                    mNowUrl = finalUrl;
                    synchronized (CRAWL_LOCK) {
                        CRAWL_LOCK.notifyAll();
                    }
                    if (!loadSpeed) {
                        JSONObject jsonObject = new JSONObject(event);
                        // A missing key gives an empty string, and parseLong throws; the outer
                        // catch ends the callback after the URL was already published. Example: a
                        // rate of 250 becomes 250000 bytes, which is then formatted with "/s"
                        // appended.
                        long speed = Long.parseLong(jsonObject.optString("first_seg_dl_rate"));
                        if (speed > 0) {
                            loadSpeed = true;
                            speed *= 1000;
                            String formatSpeed = Formatter.formatFileSize(mContext, speed) + "/s";
                            saveSpeed(formatSpeed);
                        } else {
                            // Fallback when the rate is zero or less. Example: size 500000 and
                            // time 2000 give 500000 / 2000 = 250 by integer division, then 250000.
                            long size = Long.parseLong(jsonObject.optString("first_seg_size"));
                            long time = Long.parseLong(jsonObject.optString("first_seg_dl_time"));
                            if (size > 0 && time > 0) {
                                loadSpeed = true;
                                speed = size / time * 1000;
                                String formatSpeed = Formatter.formatFileSize(mContext, speed) + "/s";
                                saveSpeed(formatSpeed);
                            }
                        }
                    }

                }
            } catch (Throwable t) {

            }
        }

        // Created on the first saveSpeed call.
        private SharedPreferences mSharedPreferences;

        private void saveSpeed(String speed) {
            if (!TextUtils.isEmpty(speed) && !TextUtils.isEmpty(address)) {
                try {
                    if (mSharedPreferences == null) {
                        mSharedPreferences = mContext.getSharedPreferences("stream_report", Context.MODE_PRIVATE);
                    }
                    // A fresh object each time, so the stored value holds only the latest
                    // address-to-speed pair and overwrites earlier ones.
                    JSONObject json = new JSONObject();
                    json.put(address, speed);
                    String speedList = json.toString();
                    mSharedPreferences.edit().putString("k_tvbus_speed", speedList).apply();
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Bound to the main looper; startInit is always dispatched through it.
     */
    private final MainHandler MAIN_HANDLER = new MainHandler(this);

    /**
     * Assigned in the constructor with the worker thread's looper.
     */
    private final WorkerHandler WORKER_HANDLER;

    /*
     * 通过此接口获取Android PP直播sdk对象
     */
    public static TVBusManager getInstance() {
        return INSTANCE;
    }

    private TVBusManager() {
        // A dedicated thread keeps extraction and downloads off the main thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        WORKER_HANDLER = new WorkerHandler(this, thread.getLooper());
    }

    /*
     * 初始化，只在需要时才会被执行
     * context: 对应的context
     */
    public void prepareInit(Context context) {
        // Only one caller can move IS_LOADING from false to true; others, and any call after
        // initialization, return without doing anything.
        if (!IS_LOADING.compareAndSet(false, true) || IS_INITED.get()) {
            return;
        }
        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mSoFile = getSoFile(mContext);
        // An existing file goes straight to loading; otherwise the worker must extract or download
        // it first.
        if (mSoFile.exists()) {
            LogUtil.printLog("TVBusManager, prepareInit: So file exists: " + mSoFile.getAbsolutePath());
            sendMainMsg(MSG_START_INIT, 0);
        } else {
            LogUtil.printLog("TVBusManager, prepareInit: So file doesn't exist, start extract");
            sendWorkerMsg(MSG_START_EXTRACT, 0);
        }
    }

    /*
     * 开始播放指定线路，等待并返回播放地址，未取到时返回null
     * link: 播放线路
     */
    public String start(String link) {
        // The caller's thread blocks for up to LOADING_TIMEOUT while loading, plus up to
        // mCrawlTimeout for the URL, so 8 s with the defaults. Because startInit runs on the main
        // thread, calling this on the main thread during loading would wait out the full loading
        // timeout. Returns null when nothing is loading and nothing is initialized.
        mNowLink = link;
        mNowUrl = null;
        LogUtil.printLog("TVBusManager, start, link: " + mNowLink + ", " + Thread.currentThread().getName());
        if (!IS_INITED.get()) {
            if (!IS_LOADING.get()) {
                return mNowUrl;
            }
            try {
                synchronized (LOADING_LOCK) {
                    // Rechecked under the lock so a finishLoading that ran between the two checks
                    // does not leave this call waiting for the whole timeout.
                    if (IS_LOADING.get()) {
                        LOADING_LOCK.wait(LOADING_TIMEOUT);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Loading failed or timed out, so mNowUrl is still null.
            if (!IS_INITED.get()) {
                return mNowUrl;
            }
        }
        // Example: calling start("x") twice with no stop in between returns the first URL without
        // asking the core again. A blank cached URL never counts as a hit.
        if (mNowLink.equals(mCacheLink) && !StringUtil.isBlank(mCacheUrl)) {
            mNowUrl = mCacheUrl;
            LogUtil.printLog("TVBusManager, start, load cache url: " + mNowUrl);
            return mNowUrl;
        }
        mCacheLink = null;
        mCacheUrl = null;
        // The core reports back through mTVListener: onStart records the address, and onPrepared
        // supplies the URL.
        mTVCore.start(mNowLink);
        try {
            synchronized (CRAWL_LOCK) {
                // Skips the wait when onPrepared has already set the URL.
                if (mNowUrl == null) {
                    CRAWL_LOCK.wait(mCrawlTimeout);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If another start() changed mNowLink meanwhile, this call returns null and caches
        // nothing. Otherwise the result is cached even when it is null, and a null cache entry is
        // never served.
        if (link.equals(mNowLink)) {
            mCacheLink = mNowLink;
            mCacheUrl = mNowUrl;
        } else {
            mNowUrl = null;
        }
        LogUtil.printLog("TVBusManager, start, load play url: " + mNowUrl);
        return mNowUrl;
    }

    /**
     * 3000 ms; the longest start() waits for loading to finish.
     */
    private static final long LOADING_TIMEOUT = 3 * 1000;

    /*
     * 设置start()等待播放地址的超时时长
     * timeout: 默认5000毫秒(5秒)
     */
    public void setTimeout(long timeout) {
        // Passed straight to Object.wait: 0 waits with no limit, and a negative value makes wait
        // throw IllegalArgumentException, which start() does not catch.
        mCrawlTimeout = timeout;
    }

    /*
     * 应用退出时，需要调用该函数释放资源
     */
    public void shutDown() {
        LogUtil.printLog("TVBusManager, shutDown");
        destroy();
    }

    /*
     * 设置域名解析
     * domainKVs: 每项格式为"域名:地址"，格式不符的项会被忽略
     */
    public void setDomainKV(List<String> domainKVs) {
        if (domainKVs == null) {
            return;
        }
        for (String domain : domainKVs) {
            if (domain.split(":").length != 2) {
                continue;
            }
            try {
                mTVCore.setOption("host_resolve", domain);
            } catch (Throwable t) {

            }
        }
    }

    public void stop() {
        LogUtil.printLog("TVBusManager, stop");
        // Wakes any start() that is waiting, so it returns whatever mNowUrl holds at that moment.
        synchronized (CRAWL_LOCK) {
            CRAWL_LOCK.notifyAll();
        }
        try {
            // Clearing the cache makes the next start() for the same link ask the core again.
            mCacheLink = null;
            mCacheUrl = null;
            mTVCore.stop();
        } catch (Throwable t) {
           t.printStackTrace();
        }
    }

    private void destroy() {
        LogUtil.printLog("TVBusManager, destroy");
        try {
            // All three steps share one try, so an exception in an earlier step skips the later
            // ones.
            stop();
            mTVCore.destroy();
            if (mBroadcastReceiver != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private File getSoFile(Context context) {
        File soFile;
        if (hasTVCorePluginUpgrade(context)) {
            // getDir creates an app-private directory; the check and mkdirs cover the case where
            // it is still missing.
            File internalStorageDirectory = context.getDir(LIB_DIR, Context.MODE_PRIVATE);
            if (!internalStorageDirectory.exists()) {
                internalStorageDirectory.mkdirs();
            }
            // Named libtvcore.so, the form System.loadLibrary uses.
            String filePath = LIB_PREFIX + LIB_NAME + LIB_SUFFIX;
            soFile = new File(internalStorageDirectory, filePath);
        } else {
            // Without the upgrade flag, the file lives in the files directory as tvcore.so.
            soFile = new File(context.getFilesDir(), LIB_NAME + LIB_SUFFIX);
        }
        return soFile;
    }

    private void startInit() {
        // Every failure path calls finishLoading without setting IS_INITED. On success IS_LOADING
        // stays true until onInited calls finishLoading.
        LogUtil.printLog("TVBusManager, startInit: start load so: " + mSoFile.getAbsolutePath());
        boolean result = false;
        if (hasTVCorePluginUpgrade(mContext)) {
            // With the upgrade flag, the library is first looked up by name, and the extracted
            // file is only a fallback.
            result = loadFromLibrary();
            if (!result) {
                result = loadFromPath(mSoFile);
            }
        } else {
            result = loadFromPath(mSoFile);
        }
        if (!result) {
            finishLoading();
            LogUtil.printLog("TVBusManager, startInit: error: load so failed");
            return;
        }
        mTVCore = TVCore.getInstance();
        if (mTVCore == null) {
            finishLoading();
            LogUtil.printLog("TVBusManager, startInit: error: TVCore is null");
            return;
        }

        // Parsing failures give 0, which is always below SO_DOWNLOAD_VERSION and so rejected.
        int version = getTvCoreVersion();
        LogUtil.printLog("TVBusManager, startInit: version is " + version);
        if (version < SO_DOWNLOAD_VERSION) {
            // The rejected version is stored under the same preference key the extract paths
            // write.
            putSoVersion(mContext, version);
            finishLoading();
            LogUtil.printLog("TVBusManager, startInit: error: version is null or too old");
            return;
        }

        sSupportMpegts = getMpegtsSupport();
        boolean disableLog = disableLog();
        // disableLog always returns false, so this sends "0".
        mTVCore.setOption("disable_log", disableLog ? "1" : "0");

        mTVCore.setTVListener(mTVListener);
        // The listener is set before initCore so callbacks such as onInited reach mTVListener.
        TVCore.initCore(mContext, mTVCore);

        mBroadcastReceiver = new SceBroadReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_CMD_STOP_TVBUS);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);

        TvBusHostConfig.initConfig(mContext);
    }

    private boolean loadFromLibrary() {
        boolean result = false;
        try {
            // Resolves "tvcore" to libtvcore.so in the app's native library search path; any
            // Throwable, including UnsatisfiedLinkError, gives false.
            System.loadLibrary(LIB_NAME);
            result = true;
        } catch (Throwable t) {

        }
        return result;
    }

    private boolean loadFromPath(File file) {
        boolean result = false;
        try {
            // System.load needs an absolute path; errors give false.
            System.load(file.getAbsolutePath());
            result = true;
        } catch (Throwable t) {

        }
        return result;
    }

    private int getTvCoreVersion() {
        int version = 0;
        try {
            String verStr = mTVCore.getVersion();
            // Only the text before the first dot counts: "663.2.1" gives 663 and is accepted,
            // while "abc" throws and gives 0.
            String major = verStr.split("\\.")[0];
            version = Integer.parseInt(major);
        } catch (Throwable t) {

        }
        return version;
    }

    private boolean getMpegtsSupport() {
        // Fixed at false, so onPrepared reads the "hls" URL.
        return false;
    }

    private void finishLoading() {
        LogUtil.printLog("TVBusManager, finishLoading: " + Thread.currentThread().getName());
        // The flag is cleared before notifyAll so a woken start() sees loading as over.
        IS_LOADING.set(false);
        synchronized (LOADING_LOCK) {
            LOADING_LOCK.notifyAll();
        }
    }

    private void startExtract() {
        // The upgrade flag chooses the source: bundled assets when true, a download otherwise.
        // Either success queues startInit on the main thread, and either failure ends loading.
        if (hasTVCorePluginUpgrade(mContext)) {
            if (extractFromBuiltIn(mContext, mSoFile)) {
                LogUtil.printLog("TVBusManager, startExtract: success to extract built in");
                sendMainMsg(MSG_START_INIT, 0);
            } else {
                LogUtil.printLog("TVBusManager, startExtract: fail to extract built in");
                finishLoading();
            }
        } else {
            if (extractFromDownload(mContext, mSoFile)) {
                LogUtil.printLog("TVBusManager, startExtract: success to download so");
                sendMainMsg(MSG_START_INIT, 0);
            } else {
                LogUtil.printLog("TVBusManager, startExtract: fail to download so");
                finishLoading();
            }
        }
    }

    private boolean hasTVCorePluginUpgrade(Context context) {
        // Packages not listed keep true. Listed packages need at least the given versionCode: for
        // the first pair, 361 gives false and 362 gives true. Any failure looking up package info
        // gives false.
        boolean result = true;
        try {
            String packageName = context.getPackageName();
            int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            if ("com.dianshijia.newlive".equals(packageName)
                    || "com.dianshijia.partners".equals(packageName)) {
                result = versionCode >= 362;
            } else if ("com.elinkway.tvlive2.beta".equals(packageName)) {
                result = versionCode >= 174;
            } else if ("com.elinkway.tvlive2".equals(packageName)) {
                result = versionCode >= 254;
            } else if ("com.xiaojie.tv".equals(packageName)) {
                result = versionCode >= 71;
            } else if ("com.fengyun.live".equals(packageName)) {
                result = versionCode >= 39;
            }
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    // 日志始终保持开启
    private boolean disableLog() {
        // Fixed at false, so logging in the core stays on.
        return false;
    }

    /*
     * 1.提取内置的内核
     * 2.更新内核版本
     */
    private boolean extractFromBuiltIn(Context context, File destFile) {
        boolean ret = false;
        // A leftover temp file from an earlier attempt is deleted before copying.
        File tmpFile = new File(context.getCacheDir(), LIB_NAME + TMP_SUFFIX);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        InputStream ins = null;
        OutputStream ous = null;
        try {
            ins = context.getAssets().open("tvcore/" + LIB_NAME + LIB_SUFFIX);
            ous = new FileOutputStream(tmpFile);
            IOUtil.copyStream(ins, ous);
            // The asset is copied into a temp file in the cache directory, then renamed to
            // destFile, and the bundled version code is recorded.
            tmpFile.renameTo(destFile);
            int buildVerCode = getBuiltInVerCode(context);
            putSoVersion(context, buildVerCode);
            ret = true;
        } catch (Throwable t) {

        } finally {
            IOUtil.closeSafely(ins);
            IOUtil.closeSafely(ous);
        }
        return ret;
    }

    private boolean extractFromDownload(Context context, File file) {
        boolean ret = false;
        for (int i = 0; i < SO_DOWNLOAD_TRY_COUNT; i++) {
            // Each attempt writes to the same file with a new CdnDownload; either 200 or 304
            // counts as success and records SO_DOWNLOAD_VERSION.
            int ret_code = new CdnDownload(context, SO_DOWNLOAD_URL, file).useGzip(true).start();
            if (ret_code == HttpURLConnection.HTTP_OK || ret_code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                putSoVersion(mContext, SO_DOWNLOAD_VERSION);
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void putSoVersion(Context context, int verCode) {
        // Stored in "plugin_config" under the key "tvcore".
        SharedPreferences sp = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
        sp.edit().putInt(LIB_NAME, verCode).apply();
    }

    private int getBuiltInVerCode(Context context) {
        // Stays 1 when version.json is missing, unreadable or lacks "versionCode".
        int verCode = 1;
        InputStream ins = null;
        ByteArrayOutputStream ous = null;
        try {
            ins = context.getAssets().open("tvcore/version.json");
            ous = new ByteArrayOutputStream();
            IOUtil.copyStream(ins, ous);
            JSONObject object = new JSONObject(ous.toString());
            verCode = object.getInt("versionCode");
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IOUtil.closeSafely(ins);
            IOUtil.closeSafely(ous);
        }
        return verCode;
    }

    private void sendMainMsg(int what, long delay) {
        if (MAIN_HANDLER != null) {
            MAIN_HANDLER.sendEmptyMessageDelayed(what, delay);
        }
    }

    private void sendWorkerMsg(int what, long delay) {
        if (WORKER_HANDLER != null) {
            WORKER_HANDLER.sendEmptyMessageDelayed(what, delay);
        }
    }

    private static class MainHandler extends Handler {

        private final WeakReference<TVBusManager> mWeakReference;

        MainHandler(TVBusManager manager) {
            // Messages always run on the main thread, whatever thread sends them.
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A cleared reference gives null, and the resulting exception is caught below;
                // INSTANCE keeps the manager reachable, so it stays set.
                TVBusManager wrapper = mWeakReference.get();
                switch (msg.what) {
                    case MSG_START_INIT:
                        wrapper.startInit();
                        break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static class WorkerHandler extends Handler {

        private final WeakReference<TVBusManager> mWeakReference;

        WorkerHandler(TVBusManager manager, Looper looper) {
            // Runs on the worker HandlerThread's looper, so startExtract does blocking I/O off the
            // main thread.
            super(looper);
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                TVBusManager wrapper = mWeakReference.get();
                switch (msg.what) {
                    case MSG_START_EXTRACT:
                        wrapper.startExtract();
                        break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private class SceBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping also wakes any start() that is waiting for a URL.
            LogUtil.printLog("TVBusManager, sce will play, should stop tvbus");
            stop();
        }
    }

}
