/*
 * Acts as a lazily created, process-wide singleton that maps each URL to a file in the app's
 * external cache directory. The file name is the generator's name for the URL plus a per-instance
 * session timestamp. download() fetches a file only when it is absent and records the URL, so
 * destroy() can later delete those files. downloadAndCallback runs a download on a static
 * single-thread executor and then calls the callback.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFileCache {
    private static DownloadFileCache instance = null;

    private File cacheDir = null;
    //每次app启动时间不一样，为了保证能重新下载
    private final long sessionTimestamp;
    private final FileDownloader downloader;
    private final Md5FileNameGenerator fileNameGenerator;
    /**
     * Holds the URLs whose files download() started fetching, without duplicates; destroy() uses
     * them to find the files again.
     */
    private final List<String> downloadedUrls;

    private DownloadFileCache() {

        sessionTimestamp = System.currentTimeMillis();
        downloader = new FileDownloader();
        fileNameGenerator = new Md5FileNameGenerator();
        downloadedUrls = new ArrayList<>();
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadFileCache getInstance(){
        if(instance == null){
            synchronized (DownloadFileCache.class){
                if (instance == null) {
                    instance = new DownloadFileCache();
                }
            }
        }
        return instance;
    }

    /**
     * Only builds a path and creates no file. The first non-null context fixes cacheDir for the
     * instance; a null context before that returns null. Example: a URL whose generated name is h
     * gives "h_" plus the session timestamp, the same every time within one instance.
     */
    public File createTempFile(Context context, String url){

        String md5Name = fileNameGenerator.generate(url);

        if (cacheDir == null) {

            if (context == null) {
                return null;
            }

            cacheDir = context.getExternalCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return new File(cacheDir, md5Name + "_" + sessionTimestamp);
    }

    /**
     * Passing a null context works here because cacheDir is already set, so each URL maps back to
     * the same file download() used.
     */
    public void destroy(){
        if (cacheDir == null) {
            return;
        }

        List<String> cacheFiles = new ArrayList<>();
        cacheFiles.addAll(downloadedUrls);

        for (String url : downloadedUrls) {
            File file = createTempFile(null, url);
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        downloadedUrls.clear();
    }

    /**
     * An existing file is returned without being fetched or recorded again. When the file is
     * absent, the URL is recorded before the downloader runs, and whatever the downloader returns
     * is passed back.
     */
    public File download(Context context, String url){

        File file = createTempFile(context, url);
        if (file != null && !file.exists()) {

            if (!downloadedUrls.contains(url)) {
                downloadedUrls.add(url);
            }

            return downloader.download(context, url, file);
        }

        return file;
    }

    /**
     * The callback fires on the executor thread after download() returns, whether or not it
     * succeeded, and it is not given the file.
     */
    public void downloadAndCallback(final Context context, final String url, final ACallback callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Insta360Log.i("download", "downloadFileOnThread...................." + Thread.currentThread().getName());
                download(context, url);
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }
}
