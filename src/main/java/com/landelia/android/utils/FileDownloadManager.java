/*
 * Downloads a file through one static OkHttp client, sending a token request header. The body is
 * written to a temporary file in savePath and renamed to its final name only after the whole body
 * has arrived. start picks the target name on the caller's thread. enqueue then streams the body
 * on an OkHttp background thread and reports percent progress, then success or an error with no
 * details; errors are only printed.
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
 * 下载模型文件（带 token 头）。需要解析时保存为 fileName.pdat，否则保存为 fileName；回调在下载线程中执行
 */
public class FileDownloadManager {

    private static final OkHttpClient client = new OkHttpClient();

    public interface FileDownloadManagerCallback {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownError();
    }

    public static void start(boolean isNeedMixMake, String token, String url, String fileName,
                             String savePath, final FileDownloadManagerCallback callback) {
        Request request;
        try {
            // A malformed url or header value makes the builder throw IllegalArgumentException,
            // and it is reported at once on the calling thread.
            request = new Request.Builder().url(url).addHeader("token", token).build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.onDownError();
            return;
        }
        final File dir = new File(savePath);
        final File file = new File(dir, isNeedMixMake ? fileName + ".pdat" : fileName);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onDownError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A failed status or missing body closes the response and reports an error, and
                // the existing target is left as it was.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    callback.onDownError();
                    return;
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Example: fileName "face" with isNeedMixMake true targets face.pdat, downloaded
                // through face.pdat_temp.
                File temp = new File(dir, file.getName() + "_temp");
                long total = body.contentLength();
                long sum = 0;
                byte[] buf = new byte[4096];
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(temp)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // An unknown length (-1) sends no progress. Example: a total of 10,000
                        // after 4096 bytes reports 40.
                        if (total > 0) {
                            callback.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the temp file is removed, so an earlier complete target survives a
                    // broken download.
                    temp.delete();
                    callback.onDownError();
                    return;
                } finally {
                    response.close();
                }
                // 下载完整后再改名，未下载完的文件不会被当成已下载
                if (file.exists()) {
                    file.delete();
                }
                // The old target was deleted just before this, so the rename has a free name. A
                // false result is reported as an error.
                if (!temp.renameTo(file)) {
                    callback.onDownError();
                    return;
                }
                callback.onDownloadSuccess();
            }
        });
    }
}
