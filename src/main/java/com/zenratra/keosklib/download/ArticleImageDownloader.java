/*
 * Loads article images for views in three steps: from an in-memory bitmap map, then from a file in
 * the magazine's article folder, then by downloading that file first. A requested view waits in a
 * URL-keyed map while a FileDownloader fetches the file. ImageDownloadListener opens the file and
 * queues a SetBitmapImageWorker on the LoadManager. The worker decrypts and decodes the file in
 * the background, then calls imageLoaded on the main thread. imageLoaded caches the bitmap and
 * sets it on the waiting view.
 */
package com.zenratra.keosklib.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Class for asynchronously downloading images which are included in articles
 */
public class ArticleImageDownloader {
    private FileDownloader mFileDownloader;
    private LoadManager mLoadManager;
    private static final String LOG_TAG = ArticleImageDownloader.class.getSimpleName();
    // instance
    private static ArticleImageDownloader instance = null;
    /**
     * Memory cache of decoded bitmaps keyed by URL; downloadImage checks it first, only
     * imageLoaded fills it, and clearImages empties it.
     */
    private HashMap<String, Bitmap> mUrlImageMap = new HashMap<>();
    /**
     * Views waiting for a bitmap, keyed by URL; each URL holds one view, so a later request for
     * the same URL replaces the earlier view, and the entry is removed once the bitmap arrives.
     */
    private HashMap<String, ImageView> mUrlImageViewMap = new HashMap<>();

    /**
     * Lazily creates the single shared instance on the first call, together with its own
     * FileDownloader and LoadManager.
     */
    public static ArticleImageDownloader getInstance() {
        // construct class if it has not been done
        if (instance == null) {
            instance = new ArticleImageDownloader();
        }
        // done
        return instance;
    }

    private ArticleImageDownloader() {
        mFileDownloader = new FileDownloader();
        mLoadManager = new LoadManager();
    }

    /**
     * Drops cached bitmaps and waiting views; a load still running afterwards caches its bitmap
     * again but finds no view to update.
     */
    public void clearImages() {
        mUrlImageViewMap.clear();
        mUrlImageMap.clear();
    }

    /**
     * Sets the image for the given url on the given view, taking it from memory, from the device
     * or downloading it first
     *
     * @param magId    The magazine id
     * @param imageUrl The image url
     */
    public void downloadImage(Context context, String magId, String imageUrl, ImageView imageView) {
        // Null or empty URLs return at once and leave the view untouched.
        if (imageUrl == null || imageUrl.equals("")) return;

        // retrieve the already loaded bitmap for the given url
        final Bitmap bitmap = mUrlImageMap.get(imageUrl);

        if (bitmap == null) {
            String articleFileName = Util.getArticleFileName(imageUrl);
            // Without a file name derived from the URL nothing can be stored, so the request ends
            // before the view is registered.
            if (articleFileName == null) return;
            try {
                if (imageView != null) {
                    // The view is registered before loading starts so that imageLoaded can find it
                    // when the asynchronous decode finishes.
                    mUrlImageViewMap.put(imageUrl, imageView);
                }
                // If media is not mounted, the catch below prints the stack trace and no load
                // starts, although the view stays registered.
                final File contentDir = Paths.createFolder(Paths.getPath(context, Paths.PathType.MAG_ARTICLE_VIEWER, magId));
                final File destinationFile = new File(contentDir + File.separator + articleFileName);
                ImageDownloadListener downloadListener = new ImageDownloadListener(imageUrl, contentDir);

                // A missing or zero-length file is downloaded again; otherwise the listener is
                // called directly, so both paths end in the same decode step.
                if (!destinationFile.exists() || destinationFile.length() == 0) {
                    Log.d(LOG_TAG, "downloading image " + imageUrl);
                    mFileDownloader.downloadFile(imageUrl, downloadListener, contentDir, articleFileName);
                } else {
                    Log.d(LOG_TAG, "loading image from device " + imageUrl);
                    // onDownloadComplete ignores its arguments and rebuilds the path from the URL.
                    downloadListener.onDownloadComplete(null, false, articleFileName);
                }
            } catch (Paths.MediaNotMountedException e) {
                e.printStackTrace();
            }
        } else {
            if (imageView != null) {
                // On a memory hit the bitmap is set at once without reading the disk.
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Called from doOnMainThread; a null bitmap leaves both maps unchanged, so the view stays
     * waiting.
     */
    private void imageLoaded(String imgUri, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mUrlImageMap.put(imgUri, bitmap);
        ImageView view = mUrlImageViewMap.remove(imgUri);
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes an already opened image file at PRELOAD priority off the main thread and hands the
     * bitmap back on the main thread.
     */
    private class SetBitmapImageWorker extends LoadManager.WorkerCallable {
        private final InputStream mInputStream;
        private final String mImageUrl;

        public SetBitmapImageWorker(final InputStream inputStream, String imageUrl) {
            super(LoadManager.WorkerCallable.Priority.PRELOAD);
            mInputStream = inputStream;
            mImageUrl = imageUrl;
        }

        @Override
        public Object doInBackground() {
            // The stored file is read through the decryption wrapper before it is decoded.
            InputStream decryptedInputStream = Encryption.decryptInputStream(mInputStream);
            Point imageSize = new Point();
            // Both streams are closed after decoding, whether or not a bitmap was produced.
            Bitmap fullScaleBitmap = BitmapToolbox.decodeStreamForSafeSize(decryptedInputStream,
                    imageSize);

            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (decryptedInputStream != null) {
                try {
                    decryptedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ImageAndSize imageAndSize = new ImageAndSize();
            imageAndSize.scaledImage = fullScaleBitmap;
            return imageAndSize;
        }

        @Override
        public void doOnMainThread(final Object imageObject) {
            // A null bitmap is only logged, so the waiting view keeps its current image.
            final ImageAndSize imageAndSize = (ImageAndSize) imageObject;

            // actually set the image
            if (imageAndSize != null) {
                if (imageAndSize.scaledImage != null) {
                    imageLoaded(mImageUrl, imageAndSize.scaledImage);

                } else {
                    Log.d(LOG_TAG, "image bitmap null " + mImageUrl);
                }

            }

            // This is logged for every finished worker, including those whose bitmap was null.
            Log.d(LOG_TAG, "image downloaded " + mImageUrl);
        }

        private class ImageAndSize {

            /**
             * The decoded image
             */
            public Bitmap scaledImage;
        }


    }

    /**
     * Turns a finished or failed download into a decode task for the file named after the URL in
     * the destination folder.
     */
    private class ImageDownloadListener extends SimpleDataDownloadListener {
        private final File mDestinationDir;
        private final String mImageUrl;

        public ImageDownloadListener(String imageUrl, File destinationDir) {
            mDestinationDir = destinationDir;
            mImageUrl = imageUrl;
        }

        @Override
        public void onDownloadComplete(Void result, boolean downloadStarted, String fileName) {
            FileInputStream inputStream = null;
            try {
                // The path comes from the URL, not from the fileName argument, so callers can pass
                // null; a missing file only prints a stack trace and the view stays waiting.
                inputStream = new FileInputStream(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
                mLoadManager.executeLoadWorker(new SetBitmapImageWorker(inputStream, mImageUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
            // do nothing
        }

        @Override
        public void onDownloadAbort(boolean isConnectionAvailable, String reason) {
            Log.d(LOG_TAG, "image download failed " + reason + " for " + mImageUrl);

            // fall back to an image already stored on the device
            File image = new File(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
            // After a failed download, only an existing non-empty copy on the device is decoded;
            // otherwise the view keeps waiting.
            if (image.exists() && image.length() > 0) {
                onDownloadComplete(null, false, null);
            }
        }
    }
}
