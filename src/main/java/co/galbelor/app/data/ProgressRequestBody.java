package co.galbelor.app.data;

import android.os.Handler;
import android.os.Looper;

import okio.BufferedSink;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody {

    private byte[] data;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener listener;

    public ProgressRequestBody(byte[] data, ProgressListener listener) {

        this.data = data;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return data.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long fileLength = data.length;
        byte[] buffer = new byte[2048];
        InputStream in = new ByteArrayInputStream(data);
        try {
            long uploaded = 0;

            // The main looper makes onProgress run on the UI thread, whatever thread OkHttp writes
            // on.
            Handler handler = new Handler(Looper.getMainLooper());

            int read;
            while ((read = in.read(buffer)) != -1) {

                // update progress on UI thread
                handler.post(new ProgressUpdate(uploaded, fileLength));

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Each update holds its own copy of the counts, since uploaded keeps changing after the post.
     */
    private class ProgressUpdate implements Runnable {
        private long bytesWritten;
        private long totalBytes;

        public ProgressUpdate(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // An empty array never enters the loop, so no update is posted and totalBytes is never
            // 0 here.
            listener.onProgress((int) (100 * bytesWritten / totalBytes));
        }
    }
}
