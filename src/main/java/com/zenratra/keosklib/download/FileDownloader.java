package com.zenratra.keosklib.download;

import com.zenratra.keosklib.util.Encryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads files and stores them encrypted, byte for byte as they came, under a given name in a
 * given folder. The listener gets no object, only the file name.
 */
public class FileDownloader extends AbstractGenericDownloader<Void> {

    /**
     * The maximum number of files that are downloaded at the same time
     */
    private static final int MAX_CONCURRENT_TASKS = 2;

    /**
     * Construct a new file downloader
     */
    public FileDownloader() {
        // The downloader is built with the fixed MAX_CONCURRENT_TASKS limit; the other arguments
        // are set for every file downloader alike.
        super(false, null, -1, -1, MAX_CONCURRENT_TASKS, null, true);
    }

    /**
     * Downloads a file, unless it is stored already.
     *
     * @param url            The url of the file
     * @param listener       The listener of this download
     * @param destinationDir The folder to store the file in
     * @param fileName       The name of the stored file
     */
    public void downloadFile(String url, DataDownloadListener<Void> listener, File destinationDir, String fileName) {
        download(url, listener, new File(destinationDir, fileName), 0, 0L);
    }

    /**
     * Files are never parsed: the listener always gets null as result and works with the file name
     * only.
     */
    @Override
    protected Void deserializeDataFromFile(File file) {
        return null;
    }

    @Override
    protected Void deserializeDataFromByteArray(byte[] byteArray) {
        return null;
    }

    /**
     * data is always null here, since nothing is deserialized; only the raw bytes are written.
     */
    @Override
    protected void serializeDataToStream(Void data, byte[] inputData, OutputStream outputStream) throws IOException {
        if (mEncrypt) {
            // With mEncrypt set, the bytes pass through the encrypting stream, so the stored file
            // is not readable as it came.
            Encryption.encryptInputStream(new ByteArrayInputStream(inputData), Encryption.getEncryptedOutputStream(outputStream));
        } else {
            outputStream.write(inputData);
        }
    }
}
