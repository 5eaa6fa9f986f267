/*
 * Callbacks DownloadThread raises on its owner; the code here passes 0 in both.
 */
package app.update;

public interface ProgressListener {
    void onConnectionError(int reason);

    void onTransferComplete(int status);
}
