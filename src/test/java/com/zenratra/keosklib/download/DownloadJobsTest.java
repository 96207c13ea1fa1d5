/*
 * Starts a KioskServer over a temporary folder before each test, stops it after, and drives the
 * download code against it over HTTPS on localhost:8443. The XML tests use DocDownloader, which
 * adds only SimpleXML parsing to AbstractXmlDownloader, and record callbacks in Heard. The image
 * tests go through the ArticleImageDownloader singleton and through ArticleImageViewController
 * inside ArticleActivity, whose LoadManager can hold back the second load worker. Results arrive
 * through the main looper, so await and idleFor keep idling it while they poll. Stored files are
 * checked to be encrypted, and storeEncrypted writes such a file to give the code a copy on disk.
 */
package com.zenratra.keosklib.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.article.ArticleCoverImageInfo;
import com.zenratra.keosklib.serverapi.article.ArticleItem;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;
import com.zenratra.keosklib.viewer.smarticle.article.ArticleImageViewController;
import com.zenratra.keosklib.viewer.smarticle.helper.AlphaImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import kioskserver.KioskServer;

/**
 * The download jobs against the kiosk server stand-in: XML documents, article images through
 * ArticleImageDownloader and ArticleImageViewController, and AlphaImageView's fade.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private static final String BASE = "https://localhost:8443/";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private File mServed;
    private KioskServer mServer;

    @Before
    public void setUp() throws Exception {
        // Set before any download so the code sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The downloader is a process-wide singleton, so images held from an earlier test are
        // dropped first.
        ArticleImageDownloader.getInstance().clearImages();
        mServed = mFolder.newFolder("served");
        // Each test serves files from its own folder, filled by write and png.
        mServer = KioskServer.start(mServed);
    }

    @After
    public void tearDown() {
        // Null when a test has already stopped the server itself.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Root(name = "doc")
    public static class Doc {
        @Attribute
        public String title;
    }

    /** The caller's part: deserialises with SimpleXML. */
    static class DocDownloader extends AbstractXmlDownloader<Doc> {
        DocDownloader(File cacheDir) {
            super(cacheDir, 2, true);
        }

        @Override
        protected Doc deserializeFromInputStream(InputStream inputStream) throws Exception {
            // false turns strict mode off, so elements and attributes that Doc lacks are ignored
            // rather than failing the read.
            return new Persister().read(Doc.class, inputStream, false);
        }
    }

    /** Records what a download's listener heard. */
    static class Heard<T> implements DataDownloadListener<T> {
        /**
         * volatile because a callback may set it on another thread while await polls it; the other
         * fields are written before mDone, so the volatile write makes them visible once mDone
         * reads true.
         */
        volatile boolean mDone;
        T mResult;
        boolean mDownloaded;
        /**
         * Boxed, so null means onDownloadAbort was never called, which differs from an abort with
         * false.
         */
        Boolean mCanceled;

        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
        }

        @Override
        public void onDownloadComplete(T result, boolean downloaded, String fileName) {
            mResult = result;
            mDownloaded = downloaded;
            mDone = true;
        }

        @Override
        public void onDownloadAbort(boolean canceled, String reason) {
            mCanceled = canceled;
            mDone = true;
        }
    }

    public static class ArticleActivity extends Activity implements SmarticleContainerInterface {
        /**
         * volatile because executeLoadWorker counts here while the test's await loop reads it.
         */
        volatile int mWorkers;
        /** When set, the second worker (the decode) waits for it in the background. */
        CountDownLatch mGate;
        private final LoadManager mLoadManager = new LoadManager() {
            @Override
            public LoadManagerTask executeLoadWorker(WorkerCallable worker) {
                // Every call is counted, but only the second worker is wrapped, and only when a
                // gate is set; all others run unchanged.
                if (++mWorkers != 2 || mGate == null) {
                    return super.executeLoadWorker(worker);
                }
                // The wrapper blocks in the background until the gate opens, then runs both halves
                // of the original worker, so the test can stop the controller while this worker is
                // pending.
                return super.executeLoadWorker(new WorkerCallable(WorkerCallable.Priority.PRELOAD) {
                    @Override
                    public Object doInBackground() {
                        try {
                            mGate.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        return worker.doInBackground();
                    }

                    @Override
                    public void doOnMainThread(Object result) {
                        worker.doOnMainThread(result);
                    }
                });
            }
        };

        @Override
        public File getDestinationDir() {
            // The stopped-controller test places an encrypted image here before loading.
            return new File(getCacheDir(), "articles");
        }

        @Override
        public LoadManager getLoadManager() {
            return mLoadManager;
        }
    }

    @Test
    public void xmlIsStoredEncryptedAndAnsweredFromTheCacheWithoutTheServer() throws Exception {
        write("doc.xml", "<doc title=\"Kiosk\"/>");
        File cache = mFolder.newFolder("cache");
        DocDownloader downloader = new DocDownloader(cache);
        Heard<Doc> first = download(downloader, "doc.xml");
        // The first answer comes from the server.
        assertTrue(first.mDownloaded);
        assertEquals("Kiosk", first.mResult.title);
        File[] stored = cache.listFiles();
        assertEquals(1, stored.length);
        // ISO-8859-1 maps each byte to one char, so "Kiosk" would be found only if the file held
        // the document in plain text.
        assertFalse(new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.ISO_8859_1).contains("Kiosk"));

        // Without a server, the second answer can only come from the cache, and it reports
        // downloaded as false.
        mServer.stop();
        mServer = null;
        Heard<Doc> second = download(downloader, "doc.xml");
        assertFalse(second.mDownloaded);
        assertEquals("Kiosk", second.mResult.title);
    }

    @Test
    public void brokenMissingAndCancelledDownloads() throws Exception {
        write("broken.xml", "<doc title=");
        DocDownloader downloader = new DocDownloader(mFolder.newFolder("cache"));
        Heard<Doc> broken = download(downloader, "broken.xml");
        // await returned and no abort was heard, so the truncated document was reported as
        // complete with a null result.
        assertNull(broken.mCanceled);
        assertNull(broken.mResult);

        Heard<Doc> missing = download(downloader, "missing.xml");
        // A file the server does not have ends in an abort with canceled false.
        assertEquals(Boolean.FALSE, missing.mCanceled);

        FileDownloader fileDownloader = new FileDownloader();
        Heard<Void> cancelled = new Heard<>();
        fileDownloader.downloadFile(BASE + "broken.xml", cancelled, mFolder.newFolder("files"), "broken.xml");
        // Cancelled right after starting, so the abort reports canceled true.
        fileDownloader.cancelDownloads(false);
        await(() -> cancelled.mDone);
        assertEquals(Boolean.TRUE, cancelled.mCanceled);
    }

    @Test
    public void articleImageIsDownloadedKeptInMemoryAndReadFromDisk() throws Exception {
        png(new File(mServed, "a.png"));
        ArticleImageDownloader loader = ArticleImageDownloader.getInstance();
        ImageView first = new ImageView(mApp);
        loader.downloadImage(mApp, "7", BASE + "a.png", first);
        await(() -> first.getDrawable() != null);
        // The id "7" is part of the directory the image is stored under.
        File stored = new File(Paths.getPath(mApp, Paths.PathType.MAG_ARTICLE_VIEWER, "7"), "a.png");
        // The stored bytes do not contain the PNG signature text, so the file is kept encrypted.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1).contains("PNG"));

        ImageView fromMemory = new ImageView(mApp);
        loader.downloadImage(mApp, "7", BASE + "a.png", fromMemory);
        // No await here: the image from memory is set before downloadImage returns.
        assertNotNull(fromMemory.getDrawable());

        assertTrue(new File(mServed, "a.png").delete());
        // With the served file deleted and memory cleared, only the encrypted copy on disk can
        // supply the image; it arrives asynchronously, so the view is empty at first.
        loader.clearImages();
        ImageView fromDisk = new ImageView(mApp);
        loader.downloadImage(mApp, "7", BASE + "a.png", fromDisk);
        assertNull(fromDisk.getDrawable());
        await(() -> fromDisk.getDrawable() != null);
    }

    @Test
    public void failedImageDownloadFallsBackToAFileOnDiskAndClearedViewsStayEmpty() throws Exception {
        File served = new File(mServed, "b.png");
        png(served);
        ArticleImageDownloader loader = ArticleImageDownloader.getInstance();
        ImageView view = new ImageView(mApp);
        // late.png is never served, so this download fails.
        loader.downloadImage(mApp, "8", BASE + "late.png", view);
        // the download fails (not served) while the image arrives on disk
        storeEncrypted(served, new File(Paths.getPath(mApp, Paths.PathType.MAG_ARTICLE_VIEWER, "8"), "late.png"));
        // The failed download falls back to the file written to disk in the meantime.
        await(() -> view.getDrawable() != null);

        ImageView dropped = new ImageView(mApp);
        loader.downloadImage(mApp, "8", BASE + "b.png", dropped);
        // Cleared right after dropped's request; the asserts show that request never fills its
        // view, while a later one for the same URL does.
        loader.clearImages();
        ImageView probe = new ImageView(mApp);
        loader.downloadImage(mApp, "8", BASE + "b.png", probe);
        await(() -> probe.getDrawable() != null);
        // Checked only after probe has its image, so dropped had the same time to be filled.
        assertNull(dropped.getDrawable());
    }

    @Test
    public void controllerShowsTheImageAtTheFadeAlpha() throws Exception {
        png(new File(mServed, "c.png"));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        ArticleImageViewController controller = new ArticleImageViewController(activity);
        ImageView view = controller.getImageView();
        activity.setContentView(view);
        controller.setImageUrl(BASE + "c.png");
        controller.fadeInImageAfterLoadedToAlpha(0.5f, true);
        // With the fade set up in advance, the view is hidden when the load starts.
        assertEquals(View.INVISIBLE, view.getVisibility()); // until the image is loaded
        controller.downloadImage();
        await(() -> view.getVisibility() == View.VISIBLE);
        assertNotNull(view.getDrawable());
        // An alpha of 0.5 gives 0.5 × 255 = 127.5, which ends as 127.
        assertEquals(127, view.getImageAlpha());
    }

    @Test
    public void stoppedControllerDropsALateResultAndSizesComeFromTheArticleFirst() throws Exception {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        // The image is written outside the served folder, so it is available only as the encrypted
        // copy in the activity's destination directory.
        storeEncrypted(png(mFolder.newFile("d.png")), new File(activity.getDestinationDir(), "d.png"));
        ArticleImageViewController controller = new ArticleImageViewController(activity);
        ImageView view = controller.getImageView();
        controller.setImageUrl(BASE + "d.png");
        // Set before downloadImage so that the second worker of this load waits on the gate.
        activity.mGate = new CountDownLatch(1);
        controller.downloadImage();
        await(() -> activity.mWorkers == 2); // the decode worker is queued
        // Stopped while that worker is blocked; opening the gate afterwards lets it finish.
        controller.stopImageDownload();
        activity.mGate.countDown();
        // Gives any main-thread result time to be delivered, yet the view stays empty.
        idleFor(300);
        assertNull(view.getDrawable());

        Gson gson = new Gson();
        // Only the cover info is set, so its 5 × 4 is returned.
        controller.setArticleCoverImageInfo(gson.fromJson("{\"width\":5,\"height\":4}", ArticleCoverImageInfo.class));
        assertArrayEquals(new int[]{5, 4}, controller.getImageSize());
        controller.setArticleItem(gson.fromJson("{\"size\":{\"width\":30,\"height\":20}}", ArticleItem.class));
        // Once an article item is set, its 30 × 20 takes precedence over the cover info's size.
        assertArrayEquals(new int[]{30, 20}, controller.getImageSize());
    }

    @Test
    public void alphaAnimationReachesItsEndUnlessStopped() throws Exception {
        AlphaImageView view = new AlphaImageView(mApp);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        // Animates from alpha 0 to 255; the first check waits until 255 is drawn.
        view.setAlphaAnimation(0, 255, 50);
        view.startAlphaAnimation();
        await(() -> drawnAlpha(view) == 255);

        view.setAlphaAnimation(0, 255, 50);
        view.startAlphaAnimation();
        // Stopped straight after starting, so after 200 ms the drawn alpha is still the start
        // value 0.
        view.stopAlphaAnimation();
        idleFor(200);
        assertEquals(0, drawnAlpha(view));
    }

    private Heard<Doc> download(DocDownloader downloader, String path) throws InterruptedException {
        Heard<Doc> heard = new Heard<>();
        // downloadXml returns before the result; await waits for either callback.
        downloader.downloadXml(BASE + path, heard);
        await(() -> heard.mDone);
        return heard;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(mServed, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static File png(File file) throws Exception {
        // A blank 4 × 3 RGB image made with the JVM's ImageIO.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void storeEncrypted(File plain, File stored) throws Exception {
        // The target directory may not exist yet.
        stored.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(plain); OutputStream out = new FileOutputStream(stored)) {
            // Writes the file in encrypted form, as the tests above find downloaded copies stored.
            Encryption.encryptInputStream(in, Encryption.getEncryptedOutputStream(out));
        }
    }

    private static int drawnAlpha(AlphaImageView view) {
        // Draws the view onto a 1 × 1 bitmap before reading the drawable's alpha, so the value
        // reflects the latest draw.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return view.getDrawable().getAlpha();
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every main-looper task that is due, so results posted from background
            // threads are delivered before the check.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the 10 s have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to progress between passes.
            Thread.sleep(10);
        }
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Waits on the wall clock while await keeps idling the main looper.
        await(() -> System.currentTimeMillis() >= end);
    }
}
