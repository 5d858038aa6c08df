/*
 * Downloads a file over HTTP to a fixed apk path in the external cache directory, and posts every
 * file in a LOG cache directory to a fixed URL. downFile clears the old apk and opens a
 * connection. It then hands the stream to writeFile, which copies it while a timer polls the
 * shared byte counter every 500 ms to report percent progress. The connection is kept in a field
 * so writeFile can read its content length, so writeFile depends on getInputStreamFromURL running
 * first. Uploads run asynchronously through OkHttp and their outcome is not reported back.
 */
package com.zenbeto.ngdes.downloader;

import com.zenbeto.ngdes.NgdesApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class Downloader {

    /**
     * Size in bytes of each chunk read from the network and written to the file.
     */
    private static final int BUFFER = 2048;
    private static final String FILE_NAME = "ontrade.apk";
    /**
     * Bytes written so far in the current download. It is reset at the start of writeFile, updated
     * on the download thread and read by the timer thread.
     */
    private int finishLength;
    /**
     * Set by getInputStreamFromURL and read by writeFile for the Content-Length.
     */
    private HttpURLConnection httpURLConnection;
    /**
     * Runs the progress task. It is cancelled when progress reaches 100, when the length is
     * unknown and the copy ends, or when writing fails.
     */
    private Timer timer = new Timer();

    /**
     * Resolves to <externalCacheDir>/<packageName>/apk/ontrade.apk. createApkFile creates the
     * three directory levels above the file if they are missing.
     */
    public static String getFilePath() {
        return NgdesApplication.Companion.getExternalCacheDir()
                + File.separator + NgdesApplication.Companion.getMyPackageName()
                + File.separator + "apk/" + FILE_NAME;
    }

    /**
     * The package folder, one level above the apk's own directory.
     */
    public static String getImgFilePath() {
        return NgdesApplication.Companion.getExternalCacheDir()
                + File.separator + NgdesApplication.Companion.getMyPackageName();
    }

    /**
     * download file
     */
    public int downFile(String stringUrl, DownloadListener downloadListener) {
        // Returns 0 only when the whole stream was written. It returns -1 for a null stream, a
        // failed write, an exception while connecting (logged here), or a failed close. A failed
        // close also turns a successful write into -1, because the return in finally overrides the
        // try's return.
        InputStream downInputStream = null;
        try {
            // The old apk is removed before connecting, so a failed connection leaves no stale
            // file at the path.
            if (isFileExist()) {
                deleteFile();
            }
            downInputStream = getInputStreamFromURL(stringUrl);
            if (downInputStream == null) {
                return -1;
            }
            File file = writeFile(downInputStream, downloadListener);
            return file == null ? -1 : 0;
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        } finally {
            if (downInputStream != null) {
                try {
                    downInputStream.close();
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                    return -1;
                }
            }
        }
        return -1;
    }

    private InputStream getInputStreamFromURL(String urlStr) throws Exception {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Asks the server not to compress the body, so getContentLength matches the bytes
            // actually read into finishLength.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            inputStream = httpURLConnection.getInputStream();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            // Rethrown after logging, so downFile's catch logs it again and returns -1.
            throw e;
        }
        return inputStream;
    }

    /**
     * Writes the stream to the apk file; returns null if writing fails.
     */
    private File writeFile(InputStream inputStream, final DownloadListener downloadListener) {
        FileOutputStream fos = null;
        File file = null;
        try {
            file = createApkFile();
            fos = new FileOutputStream(file);

            int step;
            // Is -1 when the server sends no length, which the progress task treats as 0 percent.
            int total = httpURLConnection.getContentLength();
            finishLength = 0;
            if (downloadListener != null) {

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The 100L forces long arithmetic, so lengths above about 21 MB do not
                        // overflow int. Example: 1,024,000 of 2,048,000 bytes gives 102,400,000 /
                        // 2,048,000 = 50.
                        int progress = total > 0 ? (int) (finishLength * 100L / total) : 0;
                        downloadListener.update(progress);
                        if (progress >= 100) {
                            timer.cancel();
                        }
                    }
                };
                // Runs at once and then every 500 ms on the timer's own thread, so update is
                // called off the downloading thread.
                timer.schedule(timerTask, 0, 500);

            }

            byte[] buffer = new byte[BUFFER];
            while ((step = inputStream.read(buffer)) > 0) {
                finishLength += step;
                fos.write(buffer, 0, step);
            }
            fos.flush();
            // With an unknown length the task only ever reports 0, so completion is signalled here
            // directly after stopping it.
            if (total <= 0 && downloadListener != null) {
                timer.cancel();
                downloadListener.update(100);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            // Stops progress reporting. Returning null makes downFile return -1, and any partly
            // written bytes stay on disk.
            timer.cancel();
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                }
            }
        }
        return file;
    }

    /**
     * Uses single-level mkdir on each missing ancestor, top-down from the great-grandparent. For
     * <cache>/<pkg>/apk/ontrade.apk these are <cache>, <pkg> and apk. createNewFile just returns
     * false if the file already exists.
     */
    public File createApkFile() throws IOException {
        File dir = new File(getFilePath());
        File parentFile = dir.getParentFile();
        if (!parentFile.exists()) {
            File grandParentFile = parentFile.getParentFile();
            if (!grandParentFile.exists()) {
                File greatGrandParentFile = grandParentFile.getParentFile();
                if (!greatGrandParentFile.exists()) {
                    greatGrandParentFile.mkdir();
                }
                grandParentFile.mkdir();
            }
            parentFile.mkdir();
        }
        dir.createNewFile();

        return dir;
    }

    /**
     * Does nothing when the LOG directory is missing and deletes it when it is empty. Otherwise it
     * queues an upload for each entry; files are not removed here after upload.
     */
    public void checkErrorFile() {
        final String dirPath = NgdesApplication.Companion.getExternalCacheDir()
                + File.separator + "LOG";
        String url = "https://api.github.com/markdown/raw";

        File errorFileDir = new File(dirPath);
        if (!errorFileDir.exists() || !errorFileDir.isDirectory()) {
            return;
        }
        File[] errorFileArr = errorFileDir.listFiles();
        if (errorFileArr == null || errorFileArr.length == 0) {
            //delete without file
            Timber.d("delete file dir-- %s", errorFileDir.getName());
            errorFileDir.delete();
            return;
        }
        //upload wait to submit error file
        for (File errorFileTmp: errorFileArr) {
            String saveFileName = errorFileTmp.getName();
            uploadFile(errorFileTmp, url);
        }
    }

    private boolean isFileExist() {
        File file = new File(getFilePath());
        return file.exists();
    }

    private void deleteFile() {
        File file = new File(getFilePath());
        delete(file);
    }

    /**
     * Deletes depth-first: files directly, directories after their children. Paths that are
     * neither a file nor a directory are left alone.
     */
    public void delete(File file) {
        if (file.isFile()) {
            Timber.d("delete file -- %s", file.getName());
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                //delete dir without file
                Timber.d("delete file dir-- %s", file.getName());
                file.delete();
                return;
            }

            for (File childFile: childFiles) {
                delete(childFile);
            }
            file.delete();
        }
    }

    /**
     * Creates a new client per call, and enqueue returns before the request completes. Failures
     * are ignored, and only the response is closed.
     */
    public void uploadFile(File file, String removeUrl) {
        OkHttpClient client = new OkHttpClient();

        MediaType MEDIA_TYPE = MediaType.parse("text/plain");//“text/plain”是提交的数据是文字；也可以更改为自己想要的格式

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE,file);

        Request request = new Request.Builder()
                .url(removeUrl)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection, since the body is never read.
                response.close();
            }

        });
    }

    /**
     * Download listener
     */
    public interface DownloadListener {

        /**
         * update
         *
         * @param progress download progress in percent
         */
        void update(int progress);
    }
}
