/*
 * Downloads one URL into a local file on a background thread, retrying once after a connection
 * error. start launches a DownloadThread that reports back through this object's ProgressListener
 * methods, which either start one more thread or pass the outcome to the DownloadListener. The
 * threads and callers share state, retryCount, totalBytes and downloadedBytes; pause changes state
 * so the running thread stops after its current chunk. The constructor runs first: it removes any
 * old file at the target path and creates the parent directory.
 */
package app.update;

import util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader implements ProgressListener {
    private String fileName;
    private String url;
    private String filePath;
    private DownloadListener listener;
    /**
     * 3 means paused and 4 failed, as the loop check notes; start sets 2, pause acts only from 2,
     * and 0 is the initial value.
     */
    private int state;
    /**
     * Counts connection errors since the last start; the second one ends the download.
     */
    private int retryCount;
    /**
     * Taken from Content-Length; it stays 0 when that header never parses, so progress reads as
     * unknown.
     */
    private int totalBytes;
    /**
     * Running total, added to by each written chunk through addDownloaded.
     */
    private int downloadedBytes;
    public ApkDownloader(String fileName, String downloadUrl, String filePath, DownloadListener listener) {
        this.fileName = fileName;
        this.url = downloadUrl;
        this.filePath = filePath;
        this.listener = listener;

        deleteFile(this.filePath);
        File dir = new File(FileUtils.parentPath(this.filePath));
        // onNoStorage is reported only when the directory is absent and mkdirs fails; with no
        // listener, opening the file in the thread then throws and goes through onConnectionError.
        if (!dir.exists() && !dir.mkdirs() && this.listener != null) {
            this.listener.onNoStorage();
        }
    }

    @Override
    public void onConnectionError(int reason) {
        // Example: the first error makes retryCount 1 and starts a fresh thread from offset 0; a
        // second makes it 2, sets state 4 and reports onDownloadFailed. start resets the count.
        retryCount++;
        if (retryCount > 1) {
            state = 4;
            if (listener != null) {
                listener.onDownloadFailed(fileName);
            }
        } else {
            new DownloadThread(this).start();
        }
    }

    @Override
    public void onTransferComplete(int status) {
        if (listener != null) {
            listener.onDownloadComplete(fileName);
        }
    }

    /**
     * Synchronized on this downloader so increments from overlapping threads are not lost.
     */
    public synchronized void addDownloaded(int bytes) {
        downloadedBytes += bytes;
    }

    public boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false when the path is a directory, absent, or cannot be deleted.
        return file.isFile() && file.exists() && file.delete();
    }

    /**
     * As an inner class it reads filePath, url and state from the enclosing downloader; in every
     * call here its listener is that downloader.
     */
    public class DownloadThread extends Thread {
        private ProgressListener listener;
        public DownloadThread(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            RandomAccessFile rai = null;
            HttpURLConnection conn = null;
            try {
                try {
                    // "rwd" writes file content synchronously to the device, and seek(0) makes
                    // every attempt write from the start.
                    rai = new RandomAccessFile(filePath, "rwd");
                    rai.seek(0);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    // Any non-2xx status, for example 404 giving 4, discards the partial file and
                    // counts as a connection error.
                    if (conn.getResponseCode() / 100 != 2) {
                        deleteFile(filePath);
                        if (listener != null) {
                            listener.onConnectionError(0);
                            return;
                        }
                        return;
                    }

                    try {
                        // A missing header gives parseInt(null), which throws, as does a length
                        // above Integer.MAX_VALUE; either way totalBytes keeps its earlier value.
                        totalBytes = Integer.parseInt(conn.getHeaderField("content-length"));
                    } catch (Exception e) {
                        // ignored
                    }
                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[4096];

                    // Reads 4096-byte chunks; each chunk is written before it is counted, so this
                    // thread's count never runs ahead of the file.
                    while (true) {
                        int read = is.read(buffer);
                        // End of stream is the only path that reports success.
                        if (read == -1) {
                            if (listener != null) {
                                listener.onTransferComplete(0);
                                return;
                            }
                            return;
                        }
                        rai.write(buffer, 0, read);
                        addDownloaded(read);
                        // stop when paused (3) or failed (4)
                        if (state == 3 || state == 4) {
                            // Breaking out reports nothing to the listener; whoever changed state
                            // decides what follows.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any I/O or URL failure, including a 10-second connect timeout, goes to
                    // onConnectionError, which may retry.
                    if (listener != null) {
                        listener.onConnectionError(0);
                    }
                }
            } finally {
                // Runs on every exit, including the early returns above and after a retry has been
                // started from the error callback.
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // ignored
                    }
                }
                if (rai != null) {
                    try {
                        rai.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }
    public int getTotalBytes() {
        return totalBytes;
    }
    /**
     * Only state 2 can be paused; the thread sees 3 after writing its current chunk and stops.
     */
    public synchronized void pause() {
        if (state == 2) {
            state = 3;
        }
    }
    /**
     * Ignored while state is 2; otherwise, including after a pause or failure, it starts a fresh
     * thread that rewrites the file from offset 0.
     */
    public synchronized void start() {
        if (state == 2) {
            return;
        }
        state = 2;
        retryCount = 0;
        new DownloadThread(this).start();
    }
}
