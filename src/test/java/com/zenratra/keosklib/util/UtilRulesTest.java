/*
 * Checks three rules that stored downloads rest on. Encryption must round-trip data through its
 * encrypting output and decrypting input streams, and must return null when the input is too short
 * to decrypt. Util.getArticleFileName must take a URL's last path segment without query or
 * fragment, or return null. Paths must build storage paths only while external storage is mounted.
 */
package com.zenratra.keosklib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The rules that the stored downloads and their file names rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void encryptionRoundTripHidesAndRestoresTheData() throws Exception {
        // The text contains "magazine", so the check on the stored bytes can search for that word.
        byte[] plain = "<magazine id=\"7\">some text</magazine>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Encryption.encryptInputStream(new ByteArrayInputStream(plain), Encryption.getEncryptedOutputStream(stored));

        byte[] written = stored.toByteArray();
        // ISO-8859-1 maps every byte to one char, so any byte sequence decodes and the search sees
        // the raw bytes.
        assertFalse(new String(written, StandardCharsets.ISO_8859_1).contains("magazine"));

        InputStream decrypted = Encryption.decryptInputStream(new ByteArrayInputStream(written));
        ByteArrayOutputStream readBack = new ByteArrayOutputStream();
        // A 7-byte buffer forces many reads: the 37 plain bytes take at least six, exercising the
        // decrypting stream across chunk boundaries.
        byte[] buffer = new byte[7];
        int read;
        while ((read = decrypted.read(buffer)) != -1) {
            readBack.write(buffer, 0, read);
        }
        assertArrayEquals(plain, readBack.toByteArray());
        // too short to hold the initialisation vector
        assertNull(Encryption.decryptInputStream(new ByteArrayInputStream(Arrays.copyOf(written, 3))));
    }

    @Test
    public void articleFileNameIsTheLastPathSegment() {
        assertEquals("image.jpg", Util.getArticleFileName("https://localhost/mag/12/image.jpg"));
        assertEquals("image.jpg", Util.getArticleFileName("https://localhost/mag/image.jpg?v=3#top"));
        // A trailing slash, a URL without path, and null all give null rather than an empty name.
        assertNull(Util.getArticleFileName("https://localhost/mag/"));
        assertNull(Util.getArticleFileName("https://localhost"));
        assertNull(Util.getArticleFileName(null));
    }

    @Test
    public void pathsRefuseUnmountedStorageAndNestTheArticleFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The storage state is set before each call because it decides whether getPath returns or
        // throws.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String magazine = Paths.getPath(context, Paths.PathType.MAGAZINE, "42");
        // For the same id "42", the article-viewer path is the magazine path with "/articleviewer"
        // appended.
        assertEquals(magazine + "/articleviewer", Paths.getPath(context, Paths.PathType.MAG_ARTICLE_VIEWER, "42"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            Paths.getPath(context, Paths.PathType.MAGAZINE, "42");
            fail("unmounted storage must be refused");
        } catch (Paths.MediaNotMountedException expected) {
            // refused as it should be
        }
    }
}
