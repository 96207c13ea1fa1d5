package com.zenratra.keosklib.viewer.elements;

import com.zenratra.keosklib.download.DataDownloadListener;

/**
 * A listener for downloads that deliver no object, only a stored file, as those of the
 * {@link com.zenratra.keosklib.download.FileDownloader}.
 */
public abstract class SimpleDataDownloadListener implements DataDownloadListener<Void> {
}
