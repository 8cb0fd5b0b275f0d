/*
 * Downloads a URL asynchronously with one shared OkHttpClient, streams the body into a file named
 * after the URL's last path segment inside a given directory, and reports through a Handler: what
 * 0 means failure, 1 carries a percent, 2 carries the saved path. The single instance keeps one
 * listener field, so each download call replaces it and messages from any still-running download
 * go to the newest listener.
 */
package com.valrono.voice.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the instance, so
     * listener callbacks run on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    listener.onDownloadFailed();
                    break;
                case 1:
                    listener.onDownloading((Integer)msg.obj);
                    break;
                case 2:
                    listener.onDownloadSuccess((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    DownloadCallback listener;

    private static DownloadManager instance;
    private final OkHttpClient client;

    private DownloadManager() {
        client = new OkHttpClient();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private String getFileName(String uri) {
        return uri.substring(uri.lastIndexOf("/") + 1);
    }

    private String createDirectory(String dir) throws IOException {
        File filePath = new File(dir);
        // mkdirs returns false when the directory already exists; createNewFile on an existing
        // directory then does nothing, and the absolute path is returned either way.
        if (!filePath.mkdirs()) {
            filePath.createNewFile();
        }
        return filePath.getAbsolutePath();
    }

    public void download(final String uri, final String dir, DownloadCallback listener) {
        this.listener=listener;
        Request request = new Request.Builder().url(uri).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg=Message.obtain();
                msg.what=0;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is=null;
                byte[] buf = new byte[2048];
                int len=0;
                FileOutputStream fos=null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is thrown here and turned into a failure message by the
                    // catch below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String path=createDirectory(dir);
                    long total = response.body().contentLength();
                    File file = new File(path, getFileName(uri));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when unknown, which keeps progress at 0; otherwise
                        // 512 of 2048 bytes gives 25. A message is sent for every read, each up to
                        // 2048 bytes.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=progress;
                        handler.sendMessage(msg);
                    }
                    fos.flush();
                    Message msg=Message.obtain();
                    msg.what=2;
                    msg.obj=file.getAbsolutePath();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg=Message.obtain();
                    msg.what=0;
                    handler.sendMessage(msg);

                } finally {
                    // Each stream is closed in its own try, so a failure closing one still closes
                    // the other; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    public interface DownloadCallback{
        void onDownloadFailed();

        void onDownloading(int progress);

        void onDownloadSuccess(String file);
    }
}
