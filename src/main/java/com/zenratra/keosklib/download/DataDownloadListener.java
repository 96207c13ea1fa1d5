package com.zenratra.keosklib.download;

/**
 * Hears about one download of an {@link AbstractGenericDownloader}. Every method is called on the
 * main thread.
 *
 * @param <T> The type of the downloaded object.
 */
public interface DataDownloadListener<T> {

    /**
     * The download task has been started.
     *
     * @param task The task that downloads the data
     */
    void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task);

    /**
     * The data is stored and deserialized.
     *
     * @param result     The deserialized object, or null when the data could not be deserialized
     * @param downloaded True when the data came from the network, false when it was read from the stored file
     * @param fileName   The name of the stored file
     */
    void onDownloadComplete(T result, boolean downloaded, String fileName);

    /**
     * The download was cancelled or failed; nothing was stored.
     *
     * @param canceled True when the download was cancelled, false when it failed
     * @param reason   Why the download ended
     */
    void onDownloadAbort(boolean canceled, String reason);
}
