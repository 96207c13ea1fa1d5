/*
 * Exercises MagazineElement through a subclass that counts its load, preload and unload hooks. The
 * element is hosted in a Host activity that implements MagazineContainerInterface, and its parent
 * is a minimal Box container holding a page object. Page objects are parsed from XML attribute
 * strings with Simple XML's Persister; the host's content declares magazine m1, owner 4 and
 * 800x1000 pages. Content-box broadcasts are captured as strings through a receiver registered in
 * setUp, and finished animations through the element's object listener. Tests assert on taps,
 * started intents, broadcasts, margins and the gallery activity an element opens.
 */
package com.zenratra.keosklib.viewer.elements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.*;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxBroadcastReceiver;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxDispatcher;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;
import com.zenratra.keosklib.viewer.pages.DoublePageLayout.DoublePageConfiguration;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Page elements as the app's magazine activity (the host) uses them, and the gallery they open.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineElementTest {

    public static class Host extends Activity implements MagazineContainerInterface {
        MagazineContent mContent;
        /**
         * The last page index passed to jumpToPage; it stays -1 until a jump happens.
         */
        int mJumpedTo = -1;
        public MagazineContent getMagazineContent() { return mContent; }
        public boolean getIsForSale() { return true; }
        public void jumpToPage(int pageIndex, boolean animated) { mJumpedTo = pageIndex; }
    }

    static class Element extends MagazineElement {
        /**
         * Show how often each hook really ran when the public methods are called repeatedly.
         */
        int mLoads, mPreloads, mUnloads;
        Element(Host host, MagazinePageObject o, MagazineObjectsContainerAbstract parent, boolean outer) {
            super(host, o, parent, outer, true, false);
        }
        protected void loadContent() { mLoads++; }
        protected void preloadContent() { mPreloads++; }
        protected void unloadContent() { mUnloads++; }
        protected void unloadOuterElementContent() { }
        protected void setAlphaPreHoneycomb(float alpha) { }
        public void onVisibilityChanged(boolean visible) { }
    }

    static class Box extends MagazineObjectsContainerAbstract {
        final MagazinePageObject mObject;
        /**
         * The parent's page object; a test passes a CONTENTBOX object here so the element acts
         * inside that box.
         */
        Box(Host host, MagazinePageObject o) { super(host); mObject = o; }
        public MagazinePageObject getPageObject() { return mObject; }
    }

    private Host mHost;
    private final List<String> mEvents = new ArrayList<>();
    private final List<MagazineElement> mAnimated = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted so Paths.getPath, in the tests and in the element, returns
        // paths instead of throwing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mHost = Robolectric.buildActivity(Host.class).setup().get();
        mHost.mContent = new Persister().read(MagazineContent.class,
                "<magazine magId='m1' ownerId='4'><settings pageWidth='800' pageHeight='1000'/></magazine>");
        // Records close, open and close-others as strings; the opened and closed notices are
        // ignored here.
        ContentBoxDispatcher.registerBroadcastReceiver(mHost, new ContentBoxBroadcastReceiver() {
            protected void onCloseContentBox(String id, boolean user) { mEvents.add("close " + id + " " + user); }
            protected void onOpenContentBox(String id, boolean user) { mEvents.add("open " + id + " " + user); }
            protected void onCloseAllContentBoxExceptID(String id, boolean user) { mEvents.add("closeOthers " + id); }
            protected void onContentBoxOpened(String id) { }
            protected void onContentBoxClosed(String id) { }
        });
    }

    private Element element(String attributes, MagazinePageObject parentObject, boolean outer) throws Exception {
        // Attributes go inside an <object> tag: if they end with ">" the caller supplies children
        // and the closing tag, otherwise the tag is self-closed, e.g. "gallery='true'" becomes
        // "<object gallery='true'/>".
        MagazinePageObject o = new Persister().read(MagazinePageObject.class, "<object " + attributes + (attributes.endsWith(">") ? "" : "/>"));
        Element e = new Element(mHost, o, new Box(mHost, parentObject), outer);
        e.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        e.setObjectLoadedListener(new MagazineObjectEventInterface() {
            public void objectAnimated(MagazineElement element) { mAnimated.add(element); }
            public void objectLoaded(MagazineElement element) { }
            public void objectRendered(MagazineElementPDF pdfElement) { }
        });
        return e;
    }

    private static boolean tap(View view) {
        // Sends only an ACTION_DOWN at (1,1); the result says whether the element consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Time 0 starts the animation and 10,000 ms ends any shorter one, so end listeners fire
     * synchronously.
     */
    private static void finish(Animation animation) {
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(10_000, new Transformation());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsOnceAndAnimatesInWhenShown() throws Exception {
        Element e = element("animated='true'", null, false);
        // Each hook runs once despite the doubled calls, giving [1, 1, 1].
        e.load(); e.load(); e.preload(); e.preload(); e.unload(); e.unload();
        assertEquals("[1, 1, 1]", List.of(e.mLoads, e.mPreloads, e.mUnloads).toString());

        e.setVisible(true);
        // An animated element stays INVISIBLE after setVisible(true) until its animation ends.
        assertEquals(View.INVISIBLE, e.getVisibility());
        e.animateObject(MagazineSettings.AnimationType.FADE, 0, 0);
        assertTrue(e.getAnimation() instanceof AlphaAnimation);
        assertTrue(mAnimated.isEmpty());
        finish(e.getAnimation());
        // Only the end of the fade makes it VISIBLE and reports objectAnimated, exactly once.
        assertEquals(View.VISIBLE, e.getVisibility());
        assertEquals(List.of(e), mAnimated);

        e.setVisible(true);
        e.animateObject(MagazineSettings.AnimationType.MOVE, -1, 0);
        // Direction -1 starts 1000 px to the left and +1 starts 1000 px to the right, measured in
        // a parent 1000 wide.
        assertEquals(-1000f, startX(e.getAnimation()), 0.1f);
        e.animateObject(MagazineSettings.AnimationType.MOVE, 1, 0);
        assertEquals(1000f, startX(e.getAnimation()), 0.1f);
        e.animateObject(MagazineSettings.AnimationType.NONE, 0, 0);
        // The MOVE animations are never run to their end, so the second report comes from NONE,
        // which reports at once.
        assertEquals(2, mAnimated.size());
    }

    private static float startX(Animation animation) {
        // Initializes the animation for a 100x100 object in a 1000x1000 parent, then returns the X
        // translation of its matrix at time 0 (index 2 of the nine matrix values).
        animation.initialize(100, 100, 1000, 1000);
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[2];
    }

    @Test
    public void tapsOpenLinksPdfsAndPages() throws Exception {
        assertTrue(tap(element("link='http://example.com/a%20b'", null, false)));
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent carries the percent-decoded URL ("a%20b" becomes "a b"), while the Statistics
        // log keeps the encoded form.
        assertEquals("http://example.com/a b", intent.getData().toString());
        assertTrue(ShadowLog.getLogsForTag("Statistics").get(0).msg.contains("http://example.com/a%20b"));

        // When a file named like the link's last segment exists in magazine folder m1, the tap
        // opens that local file as application/pdf instead of the URL.
        File pdf = new File(Paths.getPath(mHost, Paths.PathType.MAGAZINE, "m1"), "doc.pdf");
        try (OutputStream out = new FileOutputStream(pdf)) { out.write(1); }
        assertTrue(tap(element("link='http://example.com/doc.pdf'", null, false)));
        intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(Uri.fromFile(pdf), intent.getData());
        assertEquals("application/pdf", intent.getType());

        // An ftp link is not consumed; gotoDoublePage 3 leads to jumpToPage with index 2.
        assertFalse(tap(element("link='ftp://example.com'", null, false)));
        assertTrue(tap(element("gotoDoublePage='3'", null, false)));
        assertEquals(2, mHost.mJumpedTo);
    }

    @Test
    public void runItemOpensItsContentBoxAndOtherTapsToggleArticleAreas() throws Exception {
        Element e = element("runItem='box7'", null, false);
        e.setVisible(true);
        e.setLayoutParams(new FrameLayout.LayoutParams(40, 12));
        // The tap sends close-others then open for box7, both marked as user actions, and puts a
        // ProgressBar into the element.
        assertTrue(tap(e));
        // Delivers the broadcasts queued on the main looper.
        idle();
        assertEquals(List.of("closeOthers box7", "open box7 true"), mEvents);
        assertTrue(e.getChildAt(0) instanceof ProgressBar);
        // The spinner's width is 12, the element's height, not its width of 40.
        assertEquals(12, e.getChildAt(0).getLayoutParams().width);
        ContentBoxDispatcher.contentBoxOpened(mHost, "box8");
        idle();
        // Another box opening leaves the spinner; only box7 opening removes it.
        assertEquals(1, e.getChildCount());
        ContentBoxDispatcher.contentBoxOpened(mHost, "box7");
        idle();
        assertEquals(0, e.getChildCount());

        MagazinePageObject box = new Persister().read(MagazinePageObject.class, "<object type='CONTENTBOX' id='box3'/>");
        // runItem -1 inside a CONTENTBOX parent closes that box, so the third event is "close box3
        // true".
        assertTrue(tap(element("runItem='-1'", box, false)));
        idle();
        assertEquals("close box3 true", mEvents.get(2));

        // Neither an element with no action nor an article area consumes the tap; the article area
        // still sends TOGGLE_ARTICLE_AREAS, the only broadcast intent recorded on the application.
        assertFalse(tap(element("", null, false)));
        assertFalse(tap(element("type='ARTICLE_AREA'", null, false)));
        List<Intent> broadcasts = shadowOf(mHost.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS, broadcasts.get(0).getAction());
    }

    @Test
    public void unloadedOuterElementNoLongerHearsItsContentBox() throws Exception {
        Element e = element("runItem='box7' fileName='outer.png'", null, true);
        e.load();
        e.setVisible(true);
        assertTrue(tap(e));
        // Unloading an outer element removes its children; the later close of box7 must then log
        // nothing for "outer.png".
        e.unloadOutsideObjects();
        assertEquals(0, e.getChildCount());
        // Clears the log so the check sees only messages caused by the close below.
        ShadowLog.clear();
        ContentBoxDispatcher.contentBoxClosed(mHost, "box7");
        idle();
        assertTrue(ShadowLog.getLogsForTag("MagazineElement").stream().noneMatch(log -> log.msg.startsWith("outer.png")));
    }

    @Test
    public void outerElementShiftsByPageSizeForConfiguration() throws Exception {
        // With x 10: portrait left-page-only gives left 10 + 800 = 810, portrait right-page-only
        // gives 10, and landscape right-page-only gives 810; the top margin is 540 in all three.
        Element e = element("x='10' y='40'", null, true);
        Configuration c = new Configuration();
        c.orientation = Configuration.ORIENTATION_PORTRAIT;
        e.updateOriginForConfiguration(c, DoublePageConfiguration.LEFT_PAGE_ONLY);
        assertMargins(e, 810, 540);
        e.updateOriginForConfiguration(c, DoublePageConfiguration.RIGHT_PAGE_ONLY);
        assertMargins(e, 10, 540);
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        e.updateOriginForConfiguration(c, DoublePageConfiguration.RIGHT_PAGE_ONLY);
        assertMargins(e, 810, 540);
    }

    private static void assertMargins(View view, int left, int top) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left + "," + top, p.leftMargin + "," + p.topMargin);
    }

    @Test
    public void galleryTapOpensTheGalleryWithItsImages() throws Exception {
        File folder = Paths.createFolder(Paths.getPath(mHost, Paths.PathType.MAGAZINE, "m1"));
        for (String name : new String[] {"a.img", "b.img"}) {
            // Each image is written through the encrypting stream as a 30x20 PNG, so the gallery
            // must decrypt it to show it.
            try (OutputStream out = Encryption.getEncryptedOutputStream(new FileOutputStream(new File(folder, name)))) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // gallery='true' without an image list is not consumed; with the list the tap starts the
        // gallery with ownerId 4, the magazine's owner.
        assertFalse(tap(element("gallery='true'", null, false)));
        assertTrue(tap(element("gallery='true'><galleryImages><image>a.img</image><image>b.img</image></galleryImages></object>", null, false)));
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(MagazineGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("ownerId", 0));

        // The gallery holds one ImageView per image; they fill asynchronously, so the loop sleeps
        // and idles the looper until the second has a drawable or five seconds pass, then checks
        // both decoded to width 30.
        MagazineGalleryActivity gallery = Robolectric.buildActivity(MagazineGalleryActivity.class, intent).setup().get();
        LinearLayout images = gallery.findViewById(R.id.gallery_image_container);
        assertEquals(2, images.getChildCount());
        long end = System.currentTimeMillis() + 5000;
        while (((ImageView) images.getChildAt(1)).getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        for (int i = 0; i < 2; i++) {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) images.getChildAt(i)).getDrawable();
            assertEquals(30, d.getBitmap().getWidth());
        }
    }
}
