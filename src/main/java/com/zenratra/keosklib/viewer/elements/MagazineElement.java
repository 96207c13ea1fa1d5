package com.zenratra.keosklib.viewer.elements;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazineObjectEventInterface;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineSettings;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxBroadcastReceiver;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxDispatcher;
import com.zenratra.keosklib.viewer.elements.effect.MagazineElementEffectAnimation;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.DoublePageLayout;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;
import com.zenratra.keosklib.viewer.util.VisibilityChangeListener;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Abstract class for all page elements.
 */
abstract public class MagazineElement extends ZoomContentFrameLayout implements VisibilityChangeListener {

    // animation: delay between object animations
    public static final int OBJECT_ANIMATION_DELAY_INTERVAL = 200;

    // animation: length of the animations (fading, moving)
    private static final int OBJECT_ANIMATION_DURATION = 500;

    // size [px] of the progress bar displayed while loading the content of a content box
    private static final int PROGRESS_BAR_PIXEL_WIDTH = 25;
    private static final int PROGRESS_BAR_PIXEL_HEIGHT = 25;

    private static final String LOG_TAG = MagazineElement.class.getSimpleName();
    
    // parent MagazineObjectsContainerAbstract of the current page element
    protected MagazineObjectsContainerAbstract mMagazineObjectsContainerParent;

    // the representative MagazinePageObject for the current page element
    protected MagazinePageObject mPageObject;

    // Z coordinate/sort order
    protected int mZOrder;

    // flag indicating if the current page element is an outer element located on the outer over-sized FrameLayout replacing the page
    protected boolean mOuterElement;

    // flag indicating if the current page element is visible
    protected boolean mVisible = false;

    // indicate whether to animate this element
    protected boolean mMustAnimate = false;

    // destination directory for downloads and conversions
    protected File mDestinationDir = null;

    // mark if this element is loaded
    protected boolean mLoaded = false;

    // is this element placed above the magazine?
    protected boolean mAboveMagazine = false;

    // mark if this element is preloaded
    protected boolean mPreloaded = false;

    // interface to notify the object that it has loaded
    protected MagazineObjectEventInterface mObjectLoadedListener;

    // downloader for data used by elements
    protected final FileDownloader mFileDownloader;

    // load tasks
    protected LoadManager.LoadManagerTask mLoadTask;
    protected LoadManager.LoadManagerTask mPreloadTask;

    // onTouch listener to handle link clicks inside of element
    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the initial touch-down triggers link handling, so a single tap acts once rather
            // than on every move and up event.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            return onHandleTouch();
        }
    }

    // visibility of object (independent of alpha value)
    private boolean mObjectVisibility;

    // listener that ignores all events
    private static class DummyObjectLoadedListener implements MagazineObjectEventInterface {
        @Override
        public void objectAnimated(MagazineElement element) {
        }
        @Override
        public void objectLoaded(MagazineElement element) {
        }
        @Override
        public void objectRendered(MagazineElementPDF pdfElement) {
        }
    }

    // content box handling
    private ProgressBar mContentBoxLoadProgressBar;
    private ContentBoxBroadcastHandler mContentBoxBroadcastHandler;
    private boolean mContentBoxOpened;

    private class ContentBoxBroadcastHandler extends ContentBoxBroadcastReceiver {
        /**
         * Empty hooks: react on our own content box ID only.
         */
        @Override
        protected void onCloseContentBox(String rcvContentBoxId, boolean userInteraction) {
        }

        @Override
        protected void onOpenContentBox(String rcvContentBoxId, boolean userInteraction) {
        }

        @Override
        protected void onCloseAllContentBoxExceptID(String rcvContentBoxId, boolean userInteraction) {
        }

        /**
         * Content Box was opened
         * - remove visual feedback
         */
        @Override
        protected void onContentBoxOpened(String rcvContentBoxId) {
            // Broadcasts arrive for every content box, so only the one whose ID matches this
            // element's run item clears the feedback.
            if ((mPageObject.getRunItem() != null) && mPageObject.getRunItem().equals(rcvContentBoxId)) {
                Log.d(LOG_TAG, String.format(Locale.US, "%s: content box opened: %s", mPageObject.getFileName(), rcvContentBoxId));
                MagazineElement.this.removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = true;
            }
        }

        /**
         * Content Box was closed
         * - remove visual feedback
         */
        @Override
        protected void onContentBoxClosed(String rcvContentBoxId) {
            // Logged for every closed box, before the ID filter, unlike the opened case.
            Log.d(LOG_TAG, String.format(Locale.US, "%s: content box closed: %s", mPageObject.getFileName(), rcvContentBoxId));
            if ((mPageObject.getRunItem() != null) && mPageObject.getRunItem().equals(rcvContentBoxId)) {
                MagazineElement.this.removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = false;
            }
        }
    }

    public MagazineElement(Context context) {
        super(context);

        // Every element relies on the hosting context being a MagazineContainerInterface, casting
        // it in many places; failing early here gives a clear message instead of a later
        // ClassCastException.
        if (!(context instanceof MagazineContainerInterface)) {
            throw new RuntimeException("Activity must implement the MagazineContainerInterface.");
        }

        // initialize empty interface to avoid null checks
        mObjectLoadedListener = new DummyObjectLoadedListener();

        mFileDownloader = new FileDownloader();

        try {
            // If storage is not mounted the exception is swallowed and mDestinationDir stays null,
            // so subclasses must handle a null destination.
            mDestinationDir = Paths.createFolder(Paths.getPath(getContext(), Paths.PathType.MAGAZINE,
                    String.valueOf(((MagazineContainerInterface) getContext()).getMagazineContent().getMagId())) + File.separator);
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    public MagazineElement(Context context, MagazinePageObject pageObject, MagazineObjectsContainerAbstract magazineObjectsContainer, boolean isOuterElement, boolean listenToTouches, boolean isAboveMagazine) {
        this(context);
        // This constructor must be used for content-box handling; the single-argument one leaves
        // mPageObject null, and onHandleTouch and setVisible would then fail.
        mPageObject = pageObject;
        mOuterElement = isOuterElement;
        mMagazineObjectsContainerParent = magazineObjectsContainer;
        mAboveMagazine = isAboveMagazine;

        mMustAnimate = pageObject.isAnimated();

        if (listenToTouches) {
            this.setOnTouchListener(new TouchListener());
        }

        if (mPageObject.getRunItem() != null) {
            // initialize content box handling
            mContentBoxOpened = false;

            mContentBoxBroadcastHandler = new ContentBoxBroadcastHandler();

            mContentBoxLoadProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = PROGRESS_BAR_PIXEL_WIDTH;
            layoutParams.height = PROGRESS_BAR_PIXEL_HEIGHT;
            layoutParams.gravity = Gravity.CENTER;
            mContentBoxLoadProgressBar.setLayoutParams(layoutParams);
        }
    }

    public MagazinePageObject getPageObject() {
        return mPageObject;
    }

    public void setPageObject(MagazinePageObject pageObject) {
        mPageObject = pageObject;
    }

    public int getZOrder() {
        return mZOrder;
    }

    public void setZOrder(int ZOrder) {
        mZOrder = ZOrder;
    }

    /**
     * Call 'loadContent' once to create the content.
     */
    public void load() {
        // Outer elements are not loaded below Honeycomb; the same rule applies to preload,
        // setVisible, unloadOutsideObjects and updateOriginForConfiguration.
        if (mOuterElement && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
            return;
        }

        // trigger load (but only if not already loaded)
        if (!mLoaded) {
            // The flag is set before loadContent so a reentrant call from inside loadContent does
            // not load twice; unload or unloadOutsideObjects clears it again.
            mLoaded = true;
            loadContent();
        }
    }

    abstract protected void loadContent();

    /**
     * Call 'preloadContent' once to preload content.
     */
    public void preload() {
        if (mOuterElement && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
            return;
        }

        if (!mPreloaded) {
            mPreloaded = true;
            preloadContent();
        }
    }

    abstract protected void preloadContent();

    /**
     * Call 'unloadContent' to remove content.
     */
    public void unload() {
        // outside elements are not unloaded here but are kept in memory
        if (mOuterElement) {
            return;
        }

        if (mLoaded || mPreloaded) {
            mLoaded = false;
            mPreloaded = false;
            unloadContent();
        }
    }

    abstract protected void unloadContent();

    /**
     * Call 'unloadOuterElementContent' to stop a potential animation and to release resources held
     * by the outer element.
     */
    public void unloadOutsideObjects() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mLoaded || mPreloaded) {
                mLoaded = false;
                mPreloaded = false;
                // The flag is cleared first so onVisibilityChanged(false) sees a consistent state
                // before the content is released.
                mVisible = false; // unloading outer elements means the page is currently not visible
                onVisibilityChanged(false);
                unloadOuterElementContent();

                // Hiding an outer element happens here, not in setVisible, so its content box
                // receiver and visual feedback go here too.
                if (mContentBoxLoadProgressBar != null) {
                    ContentBoxDispatcher.unregisterBroadcastReceiver(getContext(), mContentBoxBroadcastHandler);
                    removeView(mContentBoxLoadProgressBar);
                    mContentBoxOpened = false;
                }
            }
        }
    }

    abstract protected void unloadOuterElementContent();

    /**
     * Sets the visibility status of an element.
     */
    public void setVisible(boolean visible) {
        // Non-outer elements accept both show and hide; outer elements only accept show and only
        // from Honeycomb on, so hiding them is ignored here and happens via unloadOutsideObjects.
        if ((!mOuterElement) || (visible && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))) {
            // onVisibilityChanged fires only on an actual change, while the animation reset below
            // runs on every call.
            if (mVisible != visible) {
                mVisible = visible;
                onVisibilityChanged(visible);
            }
            mObjectVisibility = visible;
            if (mMustAnimate) {
                // hide the object (including children) until it has been animated
                setVisibility(View.INVISIBLE);
                hideChildren();
            }

            // The progress bar exists only when the page object has a run item, so this also
            // guards the receiver, which is created alongside it.
            if (mContentBoxLoadProgressBar != null) {
                if (!mVisible) {
                    // unregister receiver
                    ContentBoxDispatcher.unregisterBroadcastReceiver(getContext(), mContentBoxBroadcastHandler);

                    // remove visual feedback
                    removeView(mContentBoxLoadProgressBar);
                    mContentBoxOpened = false;
                } else {
                    // register receiver (to be notified when a content box opens or closes)
                    ContentBoxDispatcher.registerBroadcastReceiver(getContext(), mContentBoxBroadcastHandler);
                }
            }
        }
    }

    public void setMustAnimate(boolean mustAnimate) {
        mMustAnimate = mustAnimate;
    }

    public boolean getMustAnimate() {
        return mMustAnimate;
    }

    public boolean isAboveMagazine() {
        return mAboveMagazine;
    }

    public void updateOriginForConfiguration(Configuration configuration, DoublePageLayout.DoublePageConfiguration doublePageConfiguration) {
        if (mOuterElement && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            int xPos = (int) getPageObject().getX();
            int yPos = (int) getPageObject().getY();

            // adjust xPos if magazine is in double-page mode
            int orientation = configuration.orientation;
            MagazineContent magazine = ((MagazineContainerInterface) getContext()).getMagazineContent();

            // Outer elements sit on an over-sized layout that extends half a page height above the
            // page, so the page's y origin is shifted down by that amount; with a page height of
            // 1000, y 40 becomes 540.
            yPos += magazine.getSettings().getPageHeight() / 2;

            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    switch (doublePageConfiguration) {
                        case LEFT_PAGE_ONLY:
                        case TWO_PAGES:
                            // add the width of one page
                            xPos += magazine.getSettings().getPageWidth();
                        // LEFT_PAGE_ONLY falls through into TWO_PAGES on purpose, so both add one
                        // page width; the break here only ends the inner switch.
                        default:
                            break;
                    }
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    // add the width of one page
                    xPos += magazine.getSettings().getPageWidth();
                    break;

                default:
                    break;
            }

            // set new parameters
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.leftMargin = xPos;
            layoutParams.topMargin = yPos;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Handle touches (e.g. link touched: navigate).
     */
    protected boolean onHandleTouch() {

        String pageLink = mPageObject.getLink();

        // open external links if available
        if ((pageLink != null) && !"".equals(pageLink)) {

            // only web and mail links are handled
            if (!(pageLink.startsWith("http")) && !(pageLink.startsWith("mailto"))) {
                return false;
            }

            // open external links in the default browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    MagazineContent content = ((MagazineContainerInterface) getContext()).getMagazineContent();
                    boolean foundLocalPdfFile = false;

                    if (pageLink.endsWith(".pdf")) {
                        // pdf files are opened locally (if present)
                        String pdfFileName = pageLink.substring(pageLink.lastIndexOf("/") + 1);
                        String magazinePath = Paths.getPath(getContext(), Paths.PathType.MAGAZINE, content.getMagId());
                        File localFile = new File(magazinePath + File.separator + pdfFileName);
                        if (localFile.exists() && localFile.length() > 0) {
                            intent.setDataAndType(Uri.fromFile(localFile), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            foundLocalPdfFile = true;
                        }
                    }

                    if (!foundLocalPdfFile) {
                        // The link is URL-decoded before parsing, and only opened web or mail
                        // links are counted in statistics, not local PDFs.
                        intent.setData(Uri.parse(URLDecoder.decode(pageLink, "UTF-8")));

                        // record statistics event
                        boolean isForSale = ((MagazineContainerInterface) getContext()).getIsForSale();
                        Statistics.getInstance().magazineLinkOpenedEvent(getContext(), content.getMagId(), String.valueOf(content.getOwnerId()), isForSale, pageLink);
                    }

                    getContext().startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                } catch (Paths.MediaNotMountedException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (ActivityNotFoundException e) {
                // no app available to handle the link
                return false;
            }
        } else if (mPageObject.isGallery()) {
            // The gallery list is filled in later, so a tap before that is reported unhandled.
            if (mPageObject.getGalleryImageList() == null) {
                // user tapped the gallery before it was loaded - ignore the tap
                return false;
            }

            // pass magazine ID and gallery image list to the gallery activity
            String magazineId = ((MagazineContainerInterface) getContext()).getMagazineContent().getMagId();
            int ownerId = ((MagazineContainerInterface) getContext()).getMagazineContent().getOwnerId();
            Intent galleryIntent = new Intent(getContext(), MagazineGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("magid", magazineId);
            bundle.putInt("ownerId", ownerId);
            // The list is passed as Serializable, so its runtime type must be serializable or the
            // cast fails.
            bundle.putSerializable("serializedList", (Serializable) mPageObject.getGalleryImageList());
            galleryIntent.putExtras(bundle);
            getContext().startActivity(galleryIntent);
        } else if (mPageObject.getGotoDoublePage() > 0) {
            // jump to linked page (double page)
            MagazineContainerInterface container = (MagazineContainerInterface) getContext();
            // getGotoDoublePage is 1-based with 0 or less meaning no link, while jumpToPage takes
            // a 0-based index; link 3 jumps to index 2.
            container.jumpToPage(mPageObject.getGotoDoublePage() - 1, false);
        } else if ((mPageObject.getRunItem() != null) && !mContentBoxOpened) {
            // user tapped a content box-enabled object

            // provide visual feedback that something is about to happen
            if (mContentBoxLoadProgressBar.getParent() == null) {
                addView(mContentBoxLoadProgressBar);
            }

            // A run item of "-1" means close the content box this element lives in rather than
            // open a new one; it only closes if the parent container's page object really is a
            // content box.
            if ("-1".equals(mPageObject.getRunItem())) {
                // close content box
                MagazinePageObject contentBoxPageObject = mMagazineObjectsContainerParent.getPageObject();
                if ((contentBoxPageObject != null) && (contentBoxPageObject.getObjectType() == MagazinePageObject.ObjectType.CONTENTBOX)) {
                    ContentBoxDispatcher.closeContentBox(getContext(), contentBoxPageObject.getUniqueID(), true);
                }
            } else {
                // open content box
                ContentBoxDispatcher.openContentBox(getContext(), mPageObject.getRunItem(), true, true);
            }
        } else {
            // Unhandled taps on non-article elements broadcast a toggle for the article areas and
            // still return false so the touch can propagate.
            if (mPageObject.getObjectType() != MagazinePageObject.ObjectType.ARTICLE_AREA) {
                // tapping elements that are not article areas toggles the article areas
                Intent panelTouchIntent = new Intent();
                panelTouchIntent.setAction(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS);
                getContext().sendBroadcast(panelTouchIntent);
            }
            return false;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // update progress bar (ideally size/position our progress bar to the element's size)
        if (mContentBoxLoadProgressBar != null) {
            int width = PROGRESS_BAR_PIXEL_WIDTH;
            int height = PROGRESS_BAR_PIXEL_HEIGHT;

            if ((params.width > 0) && (params.height > 0)) {
                // The bar is kept square and never larger than 25 px or the element's smaller
                // side; a 40x12 element gets a 12x12 bar. Non-positive sizes such as MATCH_PARENT
                // or WRAP_CONTENT keep the 25x25 default.
                width = Math.min(Math.min(params.width, PROGRESS_BAR_PIXEL_WIDTH), Math.min(params.height, PROGRESS_BAR_PIXEL_HEIGHT));
                height = width;
            }

            // This override also runs during super construction, before the bar exists, hence the
            // null check above; the bar's params were set as FrameLayout params in the
            // constructor, so the cast holds.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentBoxLoadProgressBar.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mContentBoxLoadProgressBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides all children.
     */
    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows all children.
     */
    private void showChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animate element.
     *
     * @param animationType : type of animation to be applied: FADE, MOVE
     * @param direction     : direction from which the object animates in 'MOVE' case (left/right)
     * @param delay         : delay in [ms] before the animation starts
     */
    public void animateObject(MagazineSettings.AnimationType animationType, int direction, int delay) {
        // With animation disabled, the listener is notified immediately so callers waiting on
        // objectAnimated are not stalled.
        if (mMustAnimate) {
            Animation animation = null;

            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    MagazineElement.this.clearAnimation();

                    // show element and apply its effect
                    MagazineElement.this.setVisibility(View.VISIBLE);
                    MagazineElementEffectAnimation.setAnimationEffect(MagazineElement.this, mPageObject.getEffectType());

                    mObjectLoadedListener.objectAnimated(MagazineElement.this);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };

            switch (animationType) {
                case NONE:
                    mObjectLoadedListener.objectAnimated(this);
                    break;
                case FADE:
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    break;
                case MOVE:
                    // A direction of -1 animates in from the left; any other value animates in
                    // from the right.
                    if (direction == -1) {
                        animation = AnimationUtils.loadAnimation(getContext(), R.anim.object_from_left);
                    } else {
                        animation = AnimationUtils.loadAnimation(getContext(), R.anim.object_from_right);
                    }
                    break;
                default:
                    mObjectLoadedListener.objectAnimated(this);
                    break;
            }
            // The animation starts only while the object is meant to be visible and is still
            // hidden from setVisible; otherwise nothing is started and objectAnimated is never
            // called for FADE or MOVE.
            if ((animation != null) && mObjectVisibility) {
                if (getVisibility() == View.INVISIBLE) {
                    animation.setStartOffset(delay);
                    animation.setDuration(OBJECT_ANIMATION_DURATION);
                    animation.setAnimationListener(animationListener);
                    startAnimation(animation);
                    // Children become visible at start, while the element itself is made visible
                    // in onAnimationEnd.
                    showChildren();
                }
            }

        } else {
            mObjectLoadedListener.objectAnimated(this);
        }
    }

    public void setObjectLoadedListener(MagazineObjectEventInterface objectLoadedListener) {
        mObjectLoadedListener = objectLoadedListener;
    }

    /**
     * Set alpha value, using the pre-Honeycomb fallback if the API level doesn't allow it.
     */
    protected void setAlphaValue(float alpha) {
        // Below Honeycomb View.setAlpha is unavailable, so subclasses supply their own fallback.
        if (!setAlphaHoneycomb(alpha)) {
            setAlphaPreHoneycomb(alpha);
        }
    }

    /**
     * Sets the alpha from the page object's alpha value on Honeycomb and later.
     *
     * @param alpha
     * @return true if the alpha was set, otherwise false.
     */
    protected boolean setAlphaHoneycomb(float alpha) {
        boolean calledHoneycombSetAlpha = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The alpha argument is ignored here; the page object's alpha in percent is used
            // instead, so 50 becomes 0.5.
            float alphaPercent = mPageObject.getAlpha();

            // set the alpha value for this element (including all children elements)
            setAlpha(alphaPercent / 100.0f);
            calledHoneycombSetAlpha = true;
        }
        return calledHoneycombSetAlpha;
    }

    /**
     * Pre-Honeycomb generic function to set alpha values.
     */
    abstract protected void setAlphaPreHoneycomb(float alpha);

}
