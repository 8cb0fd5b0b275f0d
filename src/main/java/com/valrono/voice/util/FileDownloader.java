/*
 * Downloads a URL synchronously to voice.apk in the external storage root, overwriting any earlier
 * copy, and drives the given ProgressDialog in KiB. It returns null when storage is not mounted
 * and lets network and I/O exceptions reach the caller; it blocks on the network, so it cannot run
 * on the main thread.
 */
package com.valrono.voice.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具类
 *
 */

public class FileDownloader {
    public static File download(String urlStr, ProgressDialog pd) throws IOException {
        File file = null;
        boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (!hasSD)
            return null;
        URL url = new URL(urlStr);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // 设置连接超时为5秒
        httpURLConnection.setConnectTimeout(5000);
        // Integer division truncates to whole KiB: 5,000,000 bytes gives 4882, and an unknown
        // length of -1 gives 0.
        int max = httpURLConnection.getContentLength() / 1024;// 文件大小
        pd.setMax(max);

        InputStream is = httpURLConnection.getInputStream();
        file = new File(Environment.getExternalStorageDirectory(), "voice.apk");
        FileOutputStream fos = new FileOutputStream(file);
        int total = 0;
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int c = 0;
        try {
            while ((c = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
                total += c;
                pd.setProgress(total / 1024);
            }
        } finally {
            fos.close();
            bis.close();
            is.close();
        }

        return file;

    }


}
