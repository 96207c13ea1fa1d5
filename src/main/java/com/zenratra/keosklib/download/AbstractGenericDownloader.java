package com.zenratra.keosklib.download;

import android.os.AsyncTask;

import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads data on worker threads and stores it in a file, in the form that the derived class
 * writes in {@link #serializeDataToStream(Object, byte[], OutputStream)}. A stored file answers
 * later downloads of the same data without the network. The listener hears about every download
 * on the main thread.
 *
 * @param <T> The type of the downloaded object.
 */
public abstract class AbstractGenericDownloader<T> {

    /**
     * The log tag
     */
    private static final String LOG_TAG = AbstractGenericDownloader.class.getSimpleName();

    /**
     * Read chunk of 8 KiB. Cancellation is checked once per chunk.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * A download is written to a file of this suffix first, and renamed when it is complete.
     */
    private static final String PART_SUFFIX = ".part";

    /**
     * Whether a download first checks for an internet connection
     */
    private final boolean mCheckConnection;

    /**
     * The folder of the stored files, when the download names no file
     */
    private final File mCacheDir;

    /**
     * The connect and read timeouts in milliseconds; negative for the default
     */
    private final int mConnectTimeout;
    private final int mReadTimeout;

    /**
     * The extension of the stored files in the cache directory, or null for none
     */
    private final String mFileExtension;

    /**
     * Whether the stored data is encrypted
     */
    protected final boolean mEncrypt;

    /**
     * Runs the downloads on at most the given number of threads
     */
    private final ThreadPoolExecutor mExecutor;

    /**
     * The downloads that are queued or running
     */
    private final Set<DataDownloaderTask> mTasks = new HashSet<>();

    /**
     * Construct a new downloader
     *
     * @param checkConnection    Check for an internet connection before downloading
     * @param cacheDir           The folder for the stored files
     * @param connectTimeout     The connect timeout in milliseconds, negative for the default
     * @param readTimeout        The read timeout in milliseconds, negative for the default
     * @param maxConcurrentTasks The maximum number of downloads that run at the same time
     * @param fileExtension      The extension of the stored files, or null
     * @param encrypt            Whether the stored data is encrypted
     */
    public AbstractGenericDownloader(boolean checkConnection, File cacheDir, int connectTimeout, int readTimeout,
                                     int maxConcurrentTasks, String fileExtension, boolean encrypt) {
        mCheckConnection = checkConnection;
        mCacheDir = cacheDir;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mFileExtension = fileExtension;
        mEncrypt = encrypt;
        // Core and maximum size are equal and the queue is unbounded. Extra downloads wait instead
        // of being rejected. maxConcurrentTasks must be at least 1, or the constructor throws
        // IllegalArgumentException.
        mExecutor = new ThreadPoolExecutor(maxConcurrentTasks, maxConcurrentTasks, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Even core threads end after 1 s idle, so an unused downloader holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Starts a download. Must be called on the main thread. Whether a stored file answers is decided here.
     *
     * @param url             The url of the data
     * @param listener        The listener of this download
     * @param destinationFile The file to store the data in, or null for a file in the cache directory named after the url
     * @param nrOfRetries     How often a failed download is tried again
     * @param maxCacheAge     The age in milliseconds after which a stored file is downloaded again, 0 for no limit
     */
    protected void download(String url, DataDownloadListener<T> listener, File destinationFile, int nrOfRetries,
                            long maxCacheAge) {
        File file = destinationFile;
        if (file == null) {
            // A name-based UUID of the URL's UTF-8 bytes gives the same URL the same file every
            // time. With extension "pdf" the file is "<uuid>.pdf".
            String name = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
            file = new File(mCacheDir, mFileExtension == null ? name : name + "." + mFileExtension);
        }
        // a stored file answers without the network
        boolean stored = file.length() > 0
                && (maxCacheAge <= 0 || System.currentTimeMillis() - file.lastModified() < maxCacheAge);
        // A missing or empty file has length 0 and is downloaded. With maxCacheAge 3600000 (1 h),
        // a file last modified 2 h ago is downloaded again.
        DataDownloaderTask task = new DataDownloaderTask(url, listener, file, stored, nrOfRetries);
        // The set is guarded because cancelDownloads may copy it from another thread.
        synchronized (mTasks) {
            mTasks.add(task);
        }
        // AsyncTask requires the main thread here, and onPreExecute runs before this returns. A
        // task instance can be executed only once.
        task.executeOnExecutor(mExecutor);
    }

    /**
     * Cancels every download that is queued or running; their listeners hear onDownloadAbort.
     *
     * @param mayInterruptIfRunning Whether the threads of running downloads are interrupted
     */
    public void cancelDownloads(boolean mayInterruptIfRunning) {
        ArrayList<DataDownloaderTask> tasks;
        synchronized (mTasks) {
            // A copy is taken so cancelling happens outside the lock while finishing tasks remove
            // themselves.
            tasks = new ArrayList<>(mTasks);
        }
        for (DataDownloaderTask task : tasks) {
            // A task that is already done is not affected. A cancelled task gets onCancelled
            // instead of onPostExecute, even if its data arrived.
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Reads a stored file back into an object.
     *
     * @param file The stored file
     * @return The object or null
     */
    protected abstract T deserializeDataFromFile(File file);

    /**
     * Turns the downloaded bytes into an object.
     *
     * @param byteArray The downloaded bytes
     * @return The object or null
     */
    protected abstract T deserializeDataFromByteArray(byte[] byteArray);

    /**
     * Writes the downloaded data to the stream of the stored file.
     *
     * @param data         The object made from the data, or null
     * @param inputData    The downloaded bytes
     * @param outputStream The stream of the stored file
     * @throws IOException In case of a write error
     */
    protected abstract void serializeDataToStream(T data, byte[] inputData, OutputStream outputStream) throws IOException;

    /**
     * One download: reads the stored file or downloads and stores the data on a worker thread, and
     * tells the listener on the main thread.
     */
    public class DataDownloaderTask extends AsyncTask<Void, Void, T> {

        private final String mUrl;
        private final DataDownloadListener<T> mListener;
        private final File mFile;
        private final boolean mStored;
        private final int mNrOfRetries;

        /**
         * True when the data came from the network
         */
        private boolean mDownloaded = false;

        /**
         * Why the download failed, null when it did not
         */
        private String mFailReason;

        DataDownloaderTask(String url, DataDownloadListener<T> listener, File file, boolean stored, int nrOfRetries) {
            mUrl = url;
            mListener = listener;
            mFile = file;
            mStored = stored;
            mNrOfRetries = nrOfRetries;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before any work on the worker thread.
            mListener.onDownloadStart(this);
        }

        @Override
        protected T doInBackground(Void... params) {
            if (mStored) {
                // A stored file needs no connection check. If it cannot be read, a null result is
                // reported as complete, with downloaded false.
                return deserializeDataFromFile(mFile);
            }
            if (mCheckConnection && !Util.checkForInternetConnection()) {
                mFailReason = "no internet connection";
                return null;
            }
            // Up to nrOfRetries + 1 attempts with no pause between them; 2 retries means 3
            // attempts. A negative value still allows one attempt.
            for (int attempt = 0; ; attempt++) {
                try {
                    byte[] data = load();
                    if (data == null) {
                        // There is no fail reason here, since the cancelled task ends in
                        // onCancelled.
                        return null; // cancelled
                    }
                    T result = deserializeDataFromByteArray(data);
                    // An IOException while storing counts as a failed attempt and starts a new
                    // download. A null result is still stored and reported as complete.
                    store(result, data);
                    mDownloaded = true;
                    return result;
                } catch (IOException e) {
                    Log.w(LOG_TAG, "download failed: " + mUrl, e);
                    // Retrying stops once the task is cancelled.
                    if (attempt >= mNrOfRetries || isCancelled()) {
                        // getMessage may be null; valueOf still gives a non-null reason, so the
                        // failure is reported.
                        mFailReason = String.valueOf(e.getMessage());
                        return null;
                    }
                }
            }
        }

        /**
         * Downloads the data.
         *
         * @return The bytes, or null when the task was cancelled meanwhile
         */
        private byte[] load() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                // Zero means no timeout for HttpURLConnection. A negative value would throw, so it
                // leaves the default.
                if (mConnectTimeout >= 0) {
                    connection.setConnectTimeout(mConnectTimeout);
                }
                if (mReadTimeout >= 0) {
                    connection.setReadTimeout(mReadTimeout);
                }
                // Only 4xx and 5xx are failures; any other status has its body read as data.
                int statusCode = connection.getResponseCode();
                if (statusCode >= 400) {
                    throw new IOException("HTTP status " + statusCode + " for " + mUrl);
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream inputStream = connection.getInputStream()) {
                    byte[] chunk = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = inputStream.read(chunk)) != -1) {
                        // Cancellation is checked after every read, and the bytes read so far are
                        // dropped.
                        if (isCancelled()) {
                            return null;
                        }
                        buffer.write(chunk, 0, read);
                    }
                }
                // The whole body is held in memory before it is parsed and stored.
                return buffer.toByteArray();
            } finally {
                // Disconnects on every path, including failure and cancellation.
                connection.disconnect();
            }
        }

        /**
         * Writes the data to a part file and renames it, so that no half-written file is taken for stored data.
         */
        private void store(T result, byte[] data) throws IOException {
            File folder = mFile.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                throw new IOException("could not create folder " + folder);
            }
            // The part file sits next to the target, so the rename stays within one folder.
            File partFile = new File(mFile.getPath() + PART_SUFFIX);
            try {
                try (OutputStream outputStream = new FileOutputStream(partFile)) {
                    serializeDataToStream(result, data, outputStream);
                }
                // If the rename fails, the data of this download is not stored.
                if (!partFile.renameTo(mFile)) {
                    throw new IOException("could not store " + mFile);
                }
            } finally {
                // After a successful rename the part file is gone and this does nothing. After a
                // failure it removes the partial file.
                partFile.delete();
            }
        }

        @Override
        protected void onPostExecute(T result) {
            synchronized (mTasks) {
                // The task leaves the set before the listener runs.
                mTasks.remove(this);
            }
            // Only a fail reason means failure. A null result without one is reported as complete.
            if (mFailReason != null) {
                mListener.onDownloadAbort(false, mFailReason);
            } else {
                // Only the file name is passed, not its path.
                mListener.onDownloadComplete(result, mDownloaded, mFile.getName());
            }
        }

        @Override
        protected void onCancelled(T result) {
            // This runs on the main thread in place of onPostExecute for a cancelled task.
            synchronized (mTasks) {
                mTasks.remove(this);
            }
            mListener.onDownloadAbort(true, "download cancelled: " + mUrl);
        }
    }
}
