package com.zenratra.keosklib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the library stores its files on the device.
 */
public final class Paths {

    private static final String MAGAZINES_FOLDER = "magazines";
    private static final String ARTICLE_VIEWER_FOLDER = "articleviewer";

    /**
     * The kinds of folders that {@link #getPath(Context, PathType, String)} answers.
     */
    public enum PathType {
        /**
         * The folder of one magazine's files.
         */
        MAGAZINE,
        /**
         * The folder of one magazine's article viewer images.
         */
        MAG_ARTICLE_VIEWER
    }

    /**
     * Thrown when the external storage is not mounted.
     */
    public static class MediaNotMountedException extends Exception {
        public MediaNotMountedException(String state) {
            super("external storage not mounted: " + state);
        }
    }

    private Paths() {
    }

    /**
     * Returns the path of the folder of the given type for the given id.
     *
     * @throws MediaNotMountedException when the external storage is not mounted
     */
    public static String getPath(Context context, PathType type, String id) throws MediaNotMountedException {
        // Checked first, so no path is built while the storage is unmounted.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new MediaNotMountedException(state);
        }
        // Layout: <external files dir>/magazines/<id>, and for article viewer images <external
        // files dir>/magazines/<id>/articleviewer.
        String magazinePath = context.getExternalFilesDir(null) + File.separator + MAGAZINES_FOLDER + File.separator + id;
        // A null type makes this switch throw NullPointerException.
        switch (type) {
            case MAG_ARTICLE_VIEWER:
                return magazinePath + File.separator + ARTICLE_VIEWER_FOLDER;
            case MAGAZINE:
            default:
                return magazinePath;
        }
    }

    /**
     * Creates the folder with its parents where missing, and returns it.
     */
    public static File createFolder(String path) {
        File folder = new File(path);
        // The folder is returned even when it could not be created, so callers check exists()
        // themselves.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(Paths.class.getSimpleName(), "could not create folder " + path);
        }
        return folder;
    }
}
