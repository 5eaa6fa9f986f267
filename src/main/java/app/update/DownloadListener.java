/*
 * Callbacks through which ApkDownloader reports completion, final failure or missing storage.
 */
package app.update;

public interface DownloadListener {
    void onDownloadComplete(String name);

    void onDownloadFailed(String name);

    void onNoStorage();
}
