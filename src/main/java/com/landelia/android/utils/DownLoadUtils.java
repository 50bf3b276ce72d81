/*
 * Downloads a file for a message id with a shared OkHttp client and saves it under saveDir, named
 * by the id. The id is passed back with every callback, so one listener can track several
 * downloads. downloadFile builds the request on the caller's thread. enqueue then runs the handler
 * on an OkHttp background thread, which streams the body to disk in 4 KB chunks and reports
 * progress, failure or the saved path.
 */
package com.landelia.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件到 saveDir，文件名为 messageId；回调在下载线程中执行
 */
public class DownLoadUtils {

    private static DownLoadUtils downloadUtil;
    private final OkHttpClient okHttpClient;

    public interface OnDownloadListener {
        void onDownloadSuccess(String messageId, String filePath);

        void onDownloading(String messageId, int progress);

        void onDownloadFailed(Exception e, String messageId);
    }

    private DownLoadUtils() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Creates the single instance on first call. synchronized stops concurrent first callers from
     * each building an OkHttpClient.
     */
    public static synchronized DownLoadUtils get() {
        if (downloadUtil == null) {
            downloadUtil = new DownLoadUtils();
        }
        return downloadUtil;
    }

    public void downloadFile(final String messageId, final String url, final String saveDir, final OnDownloadListener listener) {
        Request request;
        try {
            // A malformed url throws IllegalArgumentException here, and it is reported on the
            // calling thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e, messageId);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e, messageId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // The failure is reported before the response is closed, and no file is
                    // created.
                    listener.onDownloadFailed(new IOException("下载失败：" + response.code()), messageId);
                    response.close();
                    return;
                }
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // FileOutputStream overwrites any earlier file saved under the same id.
                File file = new File(dir, messageId);
                byte[] buf = new byte[4096];
                long total = body.contentLength();
                long sum = 0;
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // An unknown length (contentLength -1) sends no progress. Example: with a
                        // total of 8192, the first 4096-byte chunk reports 50 and the second
                        // reports 100.
                        if (total > 0) {
                            listener.onDownloading(messageId, (int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    // The partial file is deleted before the failure is reported, so no reported
                    // path points at a truncated download.
                    file.delete();
                    listener.onDownloadFailed(e, messageId);
                    return;
                } finally {
                    // Closing here releases the response on every path, including the early return
                    // in catch, before success is reported.
                    response.close();
                }
                listener.onDownloadSuccess(messageId, file.getAbsolutePath());
            }
        });
    }
}
