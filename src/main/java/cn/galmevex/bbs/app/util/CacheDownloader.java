/*
 * Downloads a URL into a file under the app cache directory, and reports whether such a file
 * exists or what its file Uri is. Every method builds the same path: the cache directory with dir
 * appended as plain text, and fileName inside it. So dir should begin with a separator, and
 * isCached with the same arguments checks the file that download wrote. download returns at once;
 * the file is written on an OkHttp worker thread, and the callback runs there after the body is
 * saved.
 */
package cn.galmevex.bbs.app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.galmevex.bbs.common.dialog.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class CacheDownloader {

    public static void download(Context context, String url, String dir, String fileName,
                                Callback callback) {
        // Any missing argument makes the call a silent no-op, and the callback is never run.
        if (context == null ||
                TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(dir) ||
                TextUtils.isEmpty(fileName)) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        File file = new File(context.getCacheDir() + dir, fileName);
        // The folder must exist before the response arrives, or opening the file sink would fail.
        ensureParentDir(file);
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx response is closed and throws here, so nothing is written and
                    // callback is not run.
                    response.close();
                    throw new IOException("Unexpected code: " + response);
                }
                // Both the body stream and the file sink are closed on leaving this block, even
                // when writing throws.
                try (BufferedSource source = response.body().source();
                     BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(source);
                    sink.close();
                    if (callback != null) {
                        callback.onCallback();
                    }
                }
            }
        });
    }

    private static void ensureParentDir(File file) {
        if (file != null) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static boolean isCached(Context context, String dir, String fileName) {
        if (context == null ||
                TextUtils.isEmpty(dir) ||
                TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(context.getCacheDir() + dir, fileName);
        return file.exists();
    }

    public static Uri getCacheUri(Context context, String dir, String fileName) {
        if (context == null ||
                TextUtils.isEmpty(dir) ||
                TextUtils.isEmpty(fileName)) {
            return null;
        }
        return Uri.fromFile(new File(context.getCacheDir() + dir, fileName));
    }
}
