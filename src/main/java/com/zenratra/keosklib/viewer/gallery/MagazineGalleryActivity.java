/*
 * Fills a layout with a magazine's gallery images and loads each decrypted file off the main
 * thread. onCreate builds one image view per file name in the serialized list, queues a
 * LoadImageWorker for it on this activity's own LoadManager, and keeps each returned task. That
 * manager runs one worker at a time, and all these workers share the LOAD priority, so images load
 * in list order. onDestroy removes every kept task, so queued loads are skipped and finished
 * results are not applied to the destroyed views.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of a magazine's gallery, side by side. Started with the extras "magid" (the
 * magazine), "ownerId" and "serializedList" (the file names of the images in the magazine's folder).
 */
public class MagazineGalleryActivity extends Activity {

    private static final String LOG_TAG = MagazineGalleryActivity.class.getSimpleName();

    private final LoadManager mLoadManager = new LoadManager();
    /**
     * Holds the task of every queued image load so onDestroy can remove them.
     */
    private final List<LoadManager.LoadManagerTask> mLoadTasks = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_gallery);
        LinearLayout imageContainer = findViewById(R.id.gallery_image_container);

        Bundle extras = getIntent().getExtras();
        // A missing bundle or list leaves the container empty; the unchecked cast assumes the
        // extra holds a List of String file names.
        List<String> imageList = (extras == null) ? null : (List<String>) extras.getSerializable("serializedList");
        if (imageList == null) {
            Log.w(LOG_TAG, "no gallery images given");
            return;
        }
        try {
            // If the storage path is unavailable, this throws before the loop, so no views are
            // added and the screen stays empty.
            String magazineFolder = Paths.getPath(this, Paths.PathType.MAGAZINE, extras.getString("magid"));
            for (String fileName : imageList) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Full height with wrapped width; with adjustViewBounds, each view's width follows
                // the decoded image's aspect ratio once the bitmap is set.
                imageContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mLoadTasks.add(mLoadManager.executeLoadWorker(new LoadImageWorker(new File(magazineFolder, fileName), imageView)));
            }
        } catch (Paths.MediaNotMountedException e) {
            Log.w(LOG_TAG, "gallery images not available", e);
        }
    }

    @Override
    protected void onDestroy() {
        // removeLoadWorker must run on the main thread, which is where onDestroy is called.
        for (LoadManager.LoadManagerTask task : mLoadTasks) {
            mLoadManager.removeLoadWorker(task);
        }
        super.onDestroy();
    }

    /**
     * Decrypts and decodes one stored image in the background and shows it in its view.
     */
    private static class LoadImageWorker extends LoadManager.WorkerCallable {
        private final File mImageFile;
        private final ImageView mImageView;

        LoadImageWorker(File imageFile, ImageView imageView) {
            super(LoadManager.WorkerCallable.Priority.LOAD);
            mImageFile = imageFile;
            mImageView = imageView;
        }

        @Override
        public Object doInBackground() {
            // The file is decrypted as it is read; try-with-resources closes both streams whether
            // decoding succeeds or fails.
            try (InputStream inputStream = new FileInputStream(mImageFile);
                 InputStream decryptedStream = Encryption.decryptInputStream(inputStream)) {
                return BitmapToolbox.decodeStreamForSafeSize(decryptedStream, new Point());
            } catch (IOException e) {
                Log.w(LOG_TAG, "could not read gallery image " + mImageFile, e);
                // A null result reaches doOnMainThread, which leaves the view empty and only logs.
                return null;
            }
        }

        @Override
        public void doOnMainThread(Object result) {
            if (result != null) {
                mImageView.setImageBitmap((Bitmap) result);
            } else {
                Log.d(LOG_TAG, "gallery image not shown: " + mImageFile);
            }
        }
    }
}
