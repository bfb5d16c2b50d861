/*
 * Hands file downloads to the system DownloadManager. Each file is saved under a fixed folder
 * inside the public Downloads directory, with a notification and a MIME type chosen from the file
 * extension. enqueue first makes sure the folder exists, then builds and queues the request, and
 * tells the user where the file will go.
 */
package cn.galmevex.bbs.app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import cn.galmevex.bbs.app.base.BaseActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHelper {
    //创建文件夹及其父文件夹

    private static boolean ensureDirectory(String directory) {
        File dir = new File(directory);
        // An existing directory counts as success; a plain file already at that path makes mkdirs
        // fail, so the result is false.
        if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the DownloadManager id for the queued download, or -1 without queueing anything when
     * the folder cannot be made. Being synchronized on the class, two calls never build requests
     * at the same time.
     */
    public static synchronized long enqueue(BaseActivity activity, String url, String fileName) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "ExampleApp";
        if (!ensureDirectory(directory)) {
            return -1;
        }
        // This subpath must match the directory checked above, so the target folder already
        // exists; from API 29 the public folder must be a standard one.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ExampleApp/" + fileName);
        request.setTitle("ExampleApp");
        request.setDescription(fileName);
        request.setMimeType(getMimeType(fileName));
        // The notification shows while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Downloads may use mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.addRequestHeader("Accept-Encoding", "gzip, deflate");
        activity.showMessage("正在下载到" + directory + "/" + fileName);
        return dm.enqueue(request);
    }

    private static String getMimeType(String name) {
        // The text after the last dot. "a.tar.zip" gives "zip", "A.PDF" gives application/pdf, and
        // a name without a dot gets octet-stream.
        Pattern theRegex = Pattern.compile("\\.([^.]*)$");
        Matcher theMatcher = theRegex.matcher(name);
        if (theMatcher.find()) {
            switch (theMatcher.group(1).toLowerCase()) {
                case "pdf":
                    return "application/pdf";
                case "rar":
                    return "application/x-rar-compressed";
                case "zip":
                    return "application/zip";
                case "apk":
                    return "application/vnd.android.package-archive";
            }
        }
        return "application/octet-stream";
    }
}
