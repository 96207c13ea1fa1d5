/*
 * Loads one article image into an ImageView. downloadImage queues a LOAD worker that, on the main
 * thread, looks for the file for mImageUrl in the container's destination directory; it hands an
 * existing file straight to ImageDownloadListener.onDownloadComplete, otherwise it asks
 * FileDownloader to fetch the file for that listener. The listener opens the file and queues a
 * SetBitmapImageWorker, which decrypts and decodes it in the background, sets the bitmap on the
 * main thread and optionally fades it in. stopImageDownload removes queued workers, cancels
 * downloads and sets mDownloadStopped, which makes late callbacks drop their results. The Context
 * must implement SmarticleContainerInterface, and an image view must be set or created before
 * downloadImage, which reads mImageView's drawable.
 */
package com.zenratra.keosklib.viewer.smarticle.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.serverapi.article.ArticleCoverImageInfo;
import com.zenratra.keosklib.serverapi.article.ArticleItem;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;
import com.zenratra.keosklib.viewer.smarticle.helper.AlphaImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ArticleImageViewController {
    private static final String LOG_TAG = ArticleImageViewController.class.getSimpleName();
	private final Context mContext;
	private String mImageUrl;
	protected LoadManager.LoadManagerTask mDownLoadTask;
	private ImageView mImageView;
	/**
	 * Set when a request is queued, so further downloadImage calls do nothing until
	 * stopImageDownload clears it.
	 */
	private boolean mDownloaded =false;
	private ImageDownloadListener mImageDownloadListener;
	private boolean mDownloadStopped = false;
	/**
	 * Marker alpha meaning "show the image as is"; compared by exact float equality.
	 */
	public static final float DONT_FADE_IN_IMAGE = -1.0f;
	private float mFadeInImageAfterLoadedToAlpha = DONT_FADE_IN_IMAGE; //the value to which the image is faded in after loaded.
	private ArticleItem mArticleItem;
	private ArticleCoverImageInfo mArticleCoverImageInfo;
	/**
	 * When true, an AlphaImageView fades from 0 up to the target over ANIM_DURATION ms; when false
	 * the target alpha is applied at once.
	 */
	private boolean mAnimatedFade = true;
	private static final int ANIM_DURATION = 300;
	private static final int MAX_ALPHA = 255;
	
	private class SetBitmapImageWorker extends LoadManager.WorkerCallable {
		
		private final InputStream mInputStream;

		/**
         * this worker decrypts and decodes the image in the background and sets the bitmap of the image view
         * @param inputStream
         */
		public SetBitmapImageWorker(InputStream inputStream) {
			super(LoadManager.WorkerCallable.Priority.PRELOAD);
			mInputStream = inputStream;
		}

		@Override
		public Object doInBackground() {
			//decrypt the stream
			InputStream decryptInputStream = Encryption.decryptInputStream(mInputStream);
			
			//convert the stream to a bitmap
			final Point imageSize = new Point();
			// The bitmap can be null; doOnMainThread then only logs and leaves the view unchanged.
			Bitmap bitmap = BitmapToolbox.decodeStreamForSafeSize(decryptInputStream, imageSize);
			
			//close streams
			if (mInputStream != null)
				try {
					// The raw file stream is closed here once decoding is done; if the worker is
					// removed before it runs, stopImageDownload closes it instead.
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (decryptInputStream != null)
				try {
					decryptInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			ImageAndSize imageAndSize = new ImageAndSize();
			imageAndSize.scaledImage = bitmap;
			return imageAndSize;
		}

		private class ImageAndSize {
			public Bitmap scaledImage;
		}

		@Override
		public void doOnMainThread(Object result) {
			if (mDownloadStopped) return; //the download was stopped meanwhile, drop the result
			ImageAndSize imageAndSize = (ImageAndSize) result;
			if (imageAndSize != null) {
				Bitmap scaledImage = imageAndSize.scaledImage;
				if (scaledImage != null) {
					mImageView.setImageBitmap(scaledImage);
					// getHandler returns null while the view is detached, so a fade is only posted
					// for an attached view with a target alpha set.
					if (mFadeInImageAfterLoadedToAlpha != DONT_FADE_IN_IMAGE && mImageView.getHandler() != null) {
	                	mImageView.getHandler().post(new Runnable() {

							@Override
							public void run() {
								fadeInImage();
							}
						});
	                }
				} else {
					Log.d(LOG_TAG, "image bitmap null " + mImageUrl);
				}
			}
			Log.d(LOG_TAG, "image downloaded " + mImageUrl);
		}
	}
	
	/**
     * this listener handles the actions after download completed or failed
     */
    private class ImageDownloadListener extends SimpleDataDownloadListener {
        
        private final File mDestinationDir;

        public ImageDownloadListener() {
            super();
            // The directory is read once, in init, so all later file paths resolve against the
            // same directory.
            mDestinationDir = ((SmarticleContainerInterface)mContext).getDestinationDir();
        }
        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
        }
        @Override
        public void onDownloadAbort(boolean canceled, String info) {
			Log.d(LOG_TAG, "image download failed " + info + " for " + mImageUrl);
           File articleFile = new File(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
            // A failed download still shows an earlier non-empty copy of the file;
            // onDownloadComplete ignores its arguments, so passing nulls is fine.
            if (articleFile.exists() && articleFile.length() > 0) {
            	//the download failed but the file already exists
            	onDownloadComplete(null, false, null);
            }
        }
        @Override
        public void onDownloadComplete(Void result, boolean cached,
                String urlFilename) {
        	FileInputStream inputStream;
			try {
				if (mDownloadStopped) return; //the download was stopped meanwhile, the image is not needed anymore
				inputStream = new FileInputStream(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
				mSetBitmapImageStream = inputStream;
	        	
	            //decode the image as load manager task
				mSetBitmapImageTask = ((SmarticleContainerInterface)mContext).getLoadManager().executeLoadWorker(new SetBitmapImageWorker(inputStream));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
    }

	private FileDownloader mFileDownloader;
	private LoadManager.LoadManagerTask mSetBitmapImageTask;
	// the file that the decode worker reads; closed when the worker is removed, as it may not have run
	private InputStream mSetBitmapImageStream;
	
	/**
	 * the context needs to implement SmarticleContainerInterface
	 * @param context
	 */
	public ArticleImageViewController(Context context) {
		mContext = context;
		// Many methods cast mContext to SmarticleContainerInterface, so this check makes a wrong
		// context fail here instead of later.
		if (!(mContext instanceof SmarticleContainerInterface)) throw new RuntimeException("Context must implement the SmarticleContainerInterface");
		// Runs after the check because the listener's constructor performs the cast.
		init();
	}
	
	/**
	 * A view created here is a plain ImageView, so fadeInImage sets its alpha directly instead of
	 * animating.
	 */
	public ImageView getImageView() {
		if (mImageView == null) {
			mImageView = new ImageView(mContext);
		}
		return mImageView;
	}
	
	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}
	
	/**
	 * Chosen by the compiler when the argument's static type is AlphaImageView; it stores the same
	 * field as the ImageView overload.
	 */
	public void setImageView(AlphaImageView imageView) {
		mImageView = imageView;
	}
	
	/**
	 * The view is hidden until fadeInImage shows it. For example, alpha 0.5 with animation on an
	 * AlphaImageView fades from 0 to 127 over 300 ms once an image is present.
	 */
	public void fadeInImageAfterLoadedToAlpha(float alpha, boolean animated) {
		mFadeInImageAfterLoadedToAlpha = alpha;
		mAnimatedFade = animated;
		if (alpha == DONT_FADE_IN_IMAGE) {
			getImageView().setVisibility(View.VISIBLE);
		} else {
			getImageView().setVisibility(View.INVISIBLE);
		}
		
		if (mImageView != null) {
			if (mAnimatedFade) {
				// Without a drawable nothing is posted here; SetBitmapImageWorker starts the fade
				// after the bitmap is set.
				if ((mImageView.getHandler() != null) && (mImageView.getDrawable() != null)) {	
					mImageView.getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							fadeInImage();
						}
					});
				}
			} else {
				fadeInImage();
			}
		}
	}

	public void setArticleItem(ArticleItem item) {
		mArticleItem = item;
	}

	public ArticleItem getArticleItem() {
		return mArticleItem;
	}
	
	public void setArticleCoverImageInfo(ArticleCoverImageInfo info) {
		mArticleCoverImageInfo = info;
	}

	public ArticleCoverImageInfo getArticleCoverImageInfo() {
		return mArticleCoverImageInfo;
	}
	
	public void setImageUrl(String image) {
		mImageUrl = image;
	}
	
	/**
	 * download the image
	 */
	public void downloadImage() {
		// mImageView must not be null here.
		if (!mDownloaded    	//not requested yet
				&& mImageView.getDrawable() == null)   //the view has no image yet
        {
        	mDownloaded = true;
        	mDownloadStopped = false;
        	// doInBackground does nothing. The worker only runs the file check on the main thread
        	// through the LoadManager queue, where stopImageDownload can remove it.
        	LoadManager.WorkerCallable callable = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD) {

				@Override
				public Object doInBackground() {
					return null; //nothing to do
				}

				@Override
				public void doOnMainThread(Object result) {
					String articleFileName = Util.getArticleFileName(mImageUrl);
					// With a null file name nothing is loaded, yet mDownloaded stays true, so
					// later calls do nothing until stopImageDownload.
					if (articleFileName != null) {
						File destinationDir = ((SmarticleContainerInterface)mContext).getDestinationDir();
						File imgFile = new File(destinationDir + File.separator + articleFileName);
			
						// A zero-length file counts as missing and is downloaded again.
						if (imgFile.exists() && imgFile.length() > 0){
							Log.d(LOG_TAG, "loading image from device " + mImageUrl);
							//load the image from the device storage
							mImageDownloadListener.onDownloadComplete(null, false, articleFileName);
			
						} else {
							//download the image
							Log.d(LOG_TAG, "downloading image " + mImageUrl);
							// The listener later opens the same destinationDir/articleFileName
							// path.
							mFileDownloader.downloadFile(mImageUrl, mImageDownloadListener, destinationDir, articleFileName);
						}
					}
				}
        	};
        	
        	mDownLoadTask = ((SmarticleContainerInterface)mContext).getLoadManager().executeLoadWorker(callable);	
        }
	}
    
    /**
     * stop the download of the image immediately
     */
    public void stopImageDownload() {
    	// Clearing mDownloaded lets downloadImage run again. mDownloadStopped makes the listener
    	// and the decode worker return early if their callbacks still arrive.
    	mDownloaded = false;
        mDownloadStopped = true;
        LoadManager loadManager = ((SmarticleContainerInterface)mContext).getLoadManager();
        if (mDownLoadTask != null)
            loadManager.removeLoadWorker(mDownLoadTask);
        mFileDownloader.cancelDownloads(false);
        // The decode worker may not have run yet, so its stream is closed here; the task reference
        // is cleared so this happens only once.
        if (mSetBitmapImageTask != null) {
        	loadManager.removeLoadWorker(mSetBitmapImageTask);
        	mSetBitmapImageTask = null;
        	try {
        		mSetBitmapImageStream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * return the image size of the article item or the cover image info
     * @return
     */
    public int[] getImageSize() {
    	// The article item's size takes precedence over the cover info; with neither set the
    	// result is {0, 0}.
    	int width = 0, height = 0;
    	if (mArticleItem != null) {
    		width = mArticleItem.getSize().getWidth();
    		height = mArticleItem.getSize().getHeight();
    	} else if (mArticleCoverImageInfo != null) {
    		width = mArticleCoverImageInfo.getWidth();
    		height = mArticleCoverImageInfo.getHeight();
    	}
        return new int[]{width, height};
    }
    
    /*
     * =========================================================
     * private methods
     * =========================================================
     */
    
	private void init(){
		//init the download listener and the downloader
		mImageDownloadListener = new ImageDownloadListener();
		mFileDownloader = new FileDownloader();
	}

	/**
	 * Shows the view at the alpha given to fadeInImageAfterLoadedToAlpha: an AlphaImageView fades
	 * in over ANIM_DURATION when animation is asked for, otherwise the alpha is set at once.
	 */
	private void fadeInImage() {
		if (mFadeInImageAfterLoadedToAlpha == DONT_FADE_IN_IMAGE) return;
		// Scales the 0..1 fraction to 0..255 and truncates, for example 0.5 * 255 = 127.5, which
		// becomes 127.
		int alpha = (int) (mFadeInImageAfterLoadedToAlpha * MAX_ALPHA);
		if (mImageView instanceof AlphaImageView) {
			AlphaImageView alphaImageView = (AlphaImageView) mImageView;
			// Animated: 0 to alpha over 300 ms. Not animated: start equals end with duration 0, so
			// the AlphaAnimation constructor applies the alpha immediately.
			alphaImageView.setAlphaAnimation(mAnimatedFade ? 0 : alpha, alpha, mAnimatedFade ? ANIM_DURATION : 0);
			alphaImageView.startAlphaAnimation();
		} else {
			// A plain ImageView gets the alpha at once, whatever mAnimatedFade says.
			mImageView.setImageAlpha(alpha);
		}
		mImageView.setVisibility(View.VISIBLE);
	}
}
