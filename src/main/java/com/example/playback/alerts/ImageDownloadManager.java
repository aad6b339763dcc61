/*
 * Keeps one process-wide instance that saves batches of alert pictures to disk, one batch at a
 * time. addTask queues a task on the single worker thread. There, download checks the list, makes
 * the folder, empties it for a share batch and saves each URL in order under a name from
 * fileNameOf. Its result, null for success or a failure reason, goes to deliver, which posts the
 * callback to the main thread.
 */
package com.example.playback.alerts;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvadex.common.utils.ImageUtil;
import com.jalvadex.common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves alert pictures to a folder. Tasks run one after another on a single worker thread; the
 * callback runs on the main thread once every picture of a task is on disk (or at the first
 * failure).
 */
public class ImageDownloadManager {

    private static final String TAG = "ImageDownloadManager";
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from each
     * making one. The Context argument is not stored.
     */
    private static ImageDownloadManager sInstance;

    /**
     * A single thread, so batches run one at a time in the order addTask was called, and two
     * batches never write to a folder at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public enum Task {
        DOWNLOAD
    }

    public enum ImageSaveFailureReason {
        NO_IMAGES,
        FOLDER_NOT_CREATED,
        DOWNLOAD_FAILED
    }

    public interface Callback {
        void onSuccess(ImageDownloadTask task);

        void onFailure(ImageSaveFailureReason reason);
    }

    /**
     * One batch: the pictures at urls go into dirPath. fileNames lists the saved names, in the
     * order of urls. A share batch first empties the folder, so it holds only this batch's files.
     */
    public static class ImageDownloadTask {
        public final Object owner;
        public final Task task;
        public final List<String> urls;
        public final String dirPath;
        public final Callback callback;
        public final boolean forShare;
        /**
         * Filled on the worker thread as each picture is saved. After a failure it holds the names
         * saved before the failing URL.
         */
        public final List<String> fileNames = new ArrayList<>();

        public ImageDownloadTask(Object owner, Task task, List<String> urls, String dirPath, Callback callback, boolean forShare) {
            this.owner = owner;
            this.task = task;
            this.urls = urls;
            this.dirPath = dirPath;
            this.callback = callback;
            this.forShare = forShare;
        }
    }

    private ImageDownloadManager() {
    }

    public static synchronized ImageDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    public void addTask(final ImageDownloadTask task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageSaveFailureReason reason = download(task);
                deliver(task, reason);
            }
        });
    }

    private ImageSaveFailureReason download(ImageDownloadTask task) {
        // A null or empty list fails at once, before any folder is created or emptied.
        if (task.urls == null || task.urls.isEmpty()) {
            return ImageSaveFailureReason.NO_IMAGES;
        }
        File dir = new File(task.dirPath);
        // An existing folder is used as is; a new one is created with any missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            return ImageSaveFailureReason.FOLDER_NOT_CREATED;
        }
        if (task.forShare) {
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
        }
        // Stops at the first failing URL. Pictures saved before it stay on disk, and no later URL
        // is tried.
        for (int i = 0; i < task.urls.size(); i++) {
            String url = task.urls.get(i);
            String name = fileNameOf(url, i);
            try {
                ImageUtil.saveImage(url, new File(dir, name).getPath());
                task.fileNames.add(name);
            } catch (IOException | RuntimeException e) {
                LogUtil.e(TAG, "download of " + url + " failed: " + e.getMessage());
                return ImageSaveFailureReason.DOWNLOAD_FAILED;
            }
        }
        // Null means every URL was saved.
        return null;
    }

    /** Last path segment of the URL (query dropped, no separators), or "image_<i>.jpg" when unusable. */
    private static String fileNameOf(String url, int index) {
        // Example: a URL ending in /pics/cam1.jpg?size=2 gives "cam1.jpg", since the query is not
        // part of the path.
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // The segment is decoded, so an encoded slash could appear in it. Replacing slashes
            // keeps the file inside dirPath.
            name = name.replace('/', '_').replace('\\', '_').replace(':', '-');
        }
        // An empty name, or one starting with a dot, is replaced. The third URL (index 2) then
        // becomes "image_2.jpg".
        if (TextUtils.isEmpty(name) || name.startsWith(".")) {
            name = "image_" + index + ".jpg";
        }
        return name;
    }

    private void deliver(final ImageDownloadTask task, final ImageSaveFailureReason reason) {
        // Without a callback the result is dropped and nothing is posted.
        if (task.callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    task.callback.onSuccess(task);
                } else {
                    task.callback.onFailure(reason);
                }
            }
        });
    }
}
