/*
 * Saves remote images into external storage and turns images into PNG bytes, both through Glide
 * using the Context stored by create. downloadImage has Glide fetch the image into a file, copies
 * that file on a fresh worker thread into BYR/Image under external storage, and posts the result
 * to the SaveCallback through a main-thread handler. downloadBytes blocks while it loads a bitmap,
 * scales large ones down and encodes the result as PNG.
 */
package cn.galmevex.bbs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.galmevex.bbs.net.response.ApiException;

public class ImageSaver {
    /**
     * Every result goes through this handler, so SaveCallback methods run on the main thread
     * rather than on the copy thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private ImageSaver() {

    }

    /**
     * Resizes only when both sides exceed 1024. The longer side then becomes 1024 and the other
     * keeps the ratio, so 3000 high by 2000 wide gives 1024 by 682, because 2048000/3000 is
     * truncated.
     */
    private Bitmap scaleBitmap(Bitmap pre) {
        int height = pre.getHeight();
        int width = pre.getWidth();

        if (height > 1024 && width > 1024) {
            if (height > width) {
                width = width * 1024 / height;
                height = 1024;
            } else {
                height = height * 1024 / width;
                width = 1024;
            }
        }

        return Bitmap.createScaledBitmap(pre, width, height, true);
    }

    public static ImageSaver create(Context context) {
        ImageSaver res = new ImageSaver();
        res.context = context;
        return res;
    }

    private Bitmap loadBitmap(Uri uri) throws InterruptedException, ExecutionException {
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit()
                .get();
    }

    /**
     * Does nothing when the source is missing. Otherwise it replaces the target's contents with
     * the source's full length, starting at position 0.
     */
    private static void copyFile(File oldFile, File newFile) throws IOException {
        if (!oldFile.exists()) {
            return;
        }
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        FileChannel inputChannel = new FileInputStream(oldFile).getChannel();
        // Both channels are closed on a failed copy too.
        try (FileChannel outputChannel = new FileOutputStream(newFile).getChannel()) {
            if (inputChannel != null) {
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            }
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
        }
    }

    private static boolean ensureDirectory(String directory) {
        File dirFile = new File(directory);
        // True when the path is already a directory or mkdirs creates it along with any parents; a
        // regular file at that path gives false, which the caller reports as -103.
        return dirFile.exists() && dirFile.isDirectory() || dirFile.mkdirs();
    }

    /**
     * PNG is lossless, so quality 100 has no effect; the bitmap is recycled here, so callers must
     * not use it afterwards.
     */
    private byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] res = bos.toByteArray();
        bitmap.recycle();
        return res;
    }

    /**
     * filename is used as given inside the gallery folder, so an existing file of that name is
     * overwritten.
     */
    public void downloadImage(String uri, final String filename, SaveCallback callback) {
        Glide.with(this.context)
                .downloadOnly()
                .load(uri)
                .into(new SimpleTarget<File>() {

                    // Each path posts exactly one callback, and the early returns keep a failure
                    // from also reporting success.
                    private void saveToGallery(SaveCallback callback, String filename, File file) {
                        String rootDir = Environment.getExternalStorageDirectory()
                                + File.separator
                                + "BYR/Image";
                        if (!ensureDirectory(rootDir)) {
                            // Codes -103 and -102 let callers tell a folder failure from a copy
                            // failure.
                            final ApiException error = new ApiException(-103, "创建文件夹失败！");
                            handler.post(() -> reportDirectoryError(callback, error));
                            return;
                        }
                        try {
                            copyFile(file, new File(rootDir, filename));
                        } catch (IOException e) {
                            final ApiException error = new ApiException(-102, "保存图片失败，请重试");
                            handler.post(() -> reportSaveError(callback, error));
                            return;
                        }
                        handler.post(() -> notifySuccess(callback, rootDir, filename));
                    }

                    private void reportSaveError(SaveCallback callback, ApiException error) {
                        callback.onError(error);
                    }

                    private void reportDirectoryError(SaveCallback callback, ApiException error) {
                        callback.onError(error);
                    }

                    private void notifySuccess(SaveCallback callback, String rootDir, String filename) {
                        callback.onSuccess("图片已经保存到" + rootDir + "/" + filename);
                    }

                    // Each delivered file starts a new single-thread executor, so the copy does
                    // not run on the thread that calls this method. It is shut down at once, so its
                    // thread ends after the copy.
                    @Override
                    public void onResourceReady(File file, Transition<? super File> transition) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> saveToGallery(callback, filename, file));
                        executor.shutdown();
                    }

                });
    }

    /**
     * Blocks the caller until Glide finishes; a failed load surfaces as ExecutionException.
     */
    public byte[] downloadBytes(Uri uri) throws InterruptedException, ExecutionException {
        Bitmap origin = loadBitmap(uri);
        Bitmap small = scaleBitmap(origin);
        return compressToPng(small);
    }

    /**
     * Receives the outcome of downloadImage; both methods are invoked on the main thread.
     */
    public interface SaveCallback {
        void onSuccess(String msg);

        void onError(ApiException e);
    }
}
