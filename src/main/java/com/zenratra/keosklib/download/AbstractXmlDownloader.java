package com.zenratra.keosklib.download;

import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract download class which stores downloaded and thus serialized xml input streams to file.
 * It is the developer's responsibility to supply the correct
 * XML deserialization code from an XML input stream to an object of type T in a derived class,
 * which has to overwrite the deserializeFromInputStream() method.
 */
public abstract class AbstractXmlDownloader<T> extends AbstractGenericDownloader<T> {

    /**
     * The log tag;
     */
    private static final String LOG_TAG = AbstractXmlDownloader.class.getName();

    // ----- methods

    /**
     * Construct a new downloader
     *
     * @param cacheDir           A cache directory to store the downloaded files.
     * @param maxConcurrentTasks The maximum number of concurrent tasks in the downloader.
     * @param encrypt            Flag for encryption/decryption of the stored data
     */
    public AbstractXmlDownloader(File cacheDir, int maxConcurrentTasks, boolean encrypt) {
        // call super
        super(false, cacheDir, -1, -1, maxConcurrentTasks, "xml", encrypt);
    }

    /**
     * Downloads the XML from a given URL.
     *
     * @param url      The url
     * @param listener The abstract data download listener for the downloaded object class
     */
    public void downloadXml(String url, DataDownloadListener<T> listener) {
        // direct download
        download(url, listener, null, 0, 0L);
    }

    /**
     * Abstract method to deserialize a downloaded input stream into an object of type T.
     * @param inputStream The input stream of the downloaded file.
     * @return An object of type T, deserialized from the input stream
     * @throws Exception In case of any errors
     */
    protected abstract T deserializeFromInputStream(InputStream inputStream) throws Exception;

    /**
     * Reads the given file, decrypts it and deserializes it into an object of type T.
     *
     * @param file The file
     * @return The deserialized object or null
     */
    @Override
    protected T deserializeDataFromFile(File file) {
        // undefined object
        T result = null;

        // parse the xml
        BufferedInputStream inputStream = null;
        // The buffer size is set to the whole file length, so the file is read in one buffer. An
        // empty file gives a size of 0, and BufferedInputStream rejects that with an exception,
        // which the catch below turns into a null result.
        try {
            // get a decryption input stream, if necessary
            inputStream = new BufferedInputStream(new FileInputStream(file), (int) file.length());
            // The decrypted stream wraps the buffered stream, so closing inputStream in the
            // finally block also releases the source of the decrypted stream.
            InputStream decryptedInputStream = Encryption.decryptInputStream(inputStream);

            // deserialize
            result = deserializeFromInputStream(decryptedInputStream);
        } catch (Exception e) {
            // notify
            Log.w(LOG_TAG, "Failed to deserialize XML from a file!", e);
        } finally {
            // close the input stream
            try {
                // This stays null if opening the file failed, so the guard avoids a
                // NullPointerException during cleanup.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // notify
                Log.w(LOG_TAG, "Failed to close the file input stream!", e);
            }
        }

        // return the result
        return result;
    }

    /**
     * Deserializes from a byte array and returns the object of type T.
     * @param byteArray The byte array
     * @return Null or the object
     */
    @Override
    protected T deserializeDataFromByteArray(byte[] byteArray) {
        // undefined object
        T result = null;

        // parse the xml
        ByteArrayInputStream inputStream = null;
        // Here the bytes are parsed without decryption, unlike deserializeDataFromFile. Passing
        // encrypted file content would fail to parse and return null.
        try {
            // create an input stream from the byte array
            inputStream = new ByteArrayInputStream(byteArray);
            // Any exception from the subclass parser is logged and results in null. It is never
            // thrown to the caller.
            result = deserializeFromInputStream(inputStream);
        } catch (Exception e) {
            // notify
            Log.w(LOG_TAG, "Failed to deserialize XML from a byte array!", e);
        } finally {
            // close the input stream
            try {
                // Closing a ByteArrayInputStream has no effect, so the catch below should never be
                // reached.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // this should not happen
                Log.w(LOG_TAG, "The impossible has happened: failed to close a byte array input stream!");
            }
        }

        // return the result
        return result;
    }

    /**
     * Exports the downloaded data to an output stream.
     *
     * @param inputData    The data byte array
     * @param outputStream The output stream
     */
    @Override
    protected void serializeDataToStream(T data, byte[] inputData, OutputStream outputStream) throws IOException {
        // write directly to the outputstream
        Encryption.encryptInputStream(new ByteArrayInputStream(inputData), Encryption.getEncryptedOutputStream(outputStream));
    }
}
