/*
 * Stream helpers: copyStream moves bytes in 4 KB chunks, closeSafely closes and swallows errors,
 * and writeFile and cpFromAssets fill a destination file and close it, printing failures instead
 * of throwing.
 */
package com.quatetec.p2p.utils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * Neither flushes nor closes; the caller owns both streams and receives any IOException.
     */
    public static void copyStream(InputStream ins, OutputStream ous) throws IOException {
        int len;
        byte[] buffer = new byte[4096];
        while ((len = ins.read(buffer)) != -1) {
            ous.write(buffer, 0, len);
        }
    }

    /**
     * Null is accepted, so finally blocks can close streams whose opening failed.
     */
    public static void closeSafely(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向文件中写入字符串内容
     *
     * @param content  字符串内容
     * @param destFile 文件
     */
    public static void writeFile(String content, File destFile) {
        // Blank content or a null file returns without touching the file; otherwise the file is
        // replaced, using the platform default charset.
        if (StringUtil.isBlank(content) || destFile == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            out.write(content.getBytes());
            out.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeSafely(out);
        }
    }

    /**
     * 将资源文件从assets中复制到指定目录
     *
     * @param resAssetsName assets目录下文件名称
     * @param destFile      要拷贝到目标文件
     */
    public static void cpFromAssets(String resAssetsName, File destFile) {
        if (StringUtil.isBlank(resAssetsName) || destFile == null) {
            return;
        }
        InputStream ins = null;
        OutputStream out = null;
        try {
            // Looked up on the class path under /assets/; a missing resource returns before the
            // destination file is created.
            ins = IOUtil.class.getResourceAsStream("/assets/" + resAssetsName);
            if (ins == null) {
                return;
            }
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            IOUtil.copyStream(ins, out);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeSafely(ins);
            closeSafely(out);
        }
    }
}
