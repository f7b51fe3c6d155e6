/*
 * Seeds the root with two PNG images around a text file, plus a folder "Vault" holding one image
 * encrypted with KEY, then opens GalleryActivity from the listing and checks its pager, title and
 * cache directory. Each test logs in and waits for a row through listing(), taps a row with tap(),
 * and takes the asked-for gallery with started(). Images load off the main thread, so every check
 * on a page goes through waitFor(), which idles the main looper between polls. shown() counts a
 * page as loaded only once its photo view has a drawable and its progress view is gone.
 */
package com.zalnenor.opendrive.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.zalnenor.opendrive.GalleryActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Tapping an image in the listing: the gallery on the folder's images, loaded from the stand-in.
 */
public class GalleryTest extends ViewerTestBase {

    @Override
    String files() {
        // The text file sits between the two images, so a gallery over the folder's images has 2
        // pages, with two.png at index 1 and one.png at index 0.
        return "{\"name\":\"one.png\",\"base64\":\"" + PNG + "\"},{\"name\":\"notes.txt\",\"text\":\"Hi\"},"
                + "{\"name\":\"two.png\",\"base64\":\"" + PNG + "\"}";
    }

    /**
     * The key a secure folder's password gives, and a PNG with trailing bytes that spans several
     * reads of the download.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * Arrays.copyOf pads the decoded image with zero bytes up to 20,000, so the decrypted cache
     * copy must match the whole padded length and not just the image.
     */
    private static final byte[] SECRET = Arrays.copyOf(Base64.getDecoder().decode(PNG), 20_000);

    @Override
    String folders() {
        // The file's content is encrypted here with KEY, so the app can show it only after
        // App.prefs holds the same KEY as its pass hash.
        return "{\"name\":\"Vault\",\"encrypted\":\"2\",\"files\":[{\"name\":\"secret.png\",\"base64\":\""
                + Base64.getEncoder().encodeToString(new Encryption().encryptData(SECRET, KEY)) + "\"}]}";
    }

    @Test
    public void tappingAnImageOpensTheGalleryOnItAndTheTitleFollowsSwipes() throws Exception {
        Activity screen = listing("two.png");

        tap(screen, "two.png");
        // Robolectric does not start the asked-for activity by itself; started() finds its intent
        // and builds it.
        AppCompatActivity gallery = started(GalleryActivity.class);

        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        // Only one.png and two.png become pages; notes.txt is left out.
        assertEquals(2, pager.getAdapter().getCount());
        // The tapped image is the current page: two.png is the second image, so index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("two.png", gallery.getSupportActionBar().getTitle());
        // Both pages must exist and be loaded before the cache is checked, so that a fallback
        // write would already have happened.
        waitFor(() -> pager.getChildCount() == 2 && shown(pager, 0) && shown(pager, 1));
        // Loaded from the listing's link by Glide, not through the fallback download to the cache.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The cache file a download would write is named by the file's server id plus "-1"; its
        // absence shows the image came from the link.
        assertFalse(new File(cache, server.idOf(EMAIL, "two.png") + "-1").exists());

        pager.setCurrentItem(0);
        // Read right after setCurrentItem without idling, so the title has to change as the page
        // changes.
        assertEquals("one.png", gallery.getSupportActionBar().getTitle());

        // Back in the listing, a second tap opens the same two images again.
        gallery.finish();
        tap(screen, "one.png");
        ViewPager again = started(GalleryActivity.class).findViewById(R.id.gallery_viewpager);
        assertEquals(2, again.getAdapter().getCount());
        // Tapping one.png opens on the first image, index 0, with the same two pages.
        assertEquals(0, again.getCurrentItem());
    }

    @Test
    public void anImageGoneFromTheServerShowsTheServersErrorOnItsPage() throws Exception {
        Activity main = listing("two.png");
        String id = server.idOf(EMAIL, "two.png");
        // Trashing the file on the server leaves its row in the listing, which is not reloaded, so
        // the tap still opens it.
        post("api/v1/file/trash.json", "{\"session_id\":\"" + session() + "\",\"file_id\":\"" + id + "\"}");

        tap(main, "two.png");
        ViewPager pager = started(GalleryActivity.class).findViewById(R.id.gallery_viewpager);

        // The link fails, and so does the download the page falls back to.
        TextView[] error = new TextView[1];
        // The error page is not known in advance, so every laid-out child is checked; the
        // one-element array carries the match out of the lambda.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView text = pager.getChildAt(i).findViewById(R.id.gallery_item_error);
                if (text.getVisibility() == View.VISIBLE) error[0] = text;
            }
            return error[0] != null;
        });
        // The page shows the message the server returns for the trashed file.
        assertEquals("File not found", error[0].getText().toString());
    }

    @Test
    public void anEncryptedImageIsDecryptedIntoTheCacheAndShownFromThere() throws Exception {
        // Must come before the tap, since decryption uses this key when the image loads.
        App.prefs.setPassHash(KEY);
        Activity main = listing("Vault");
        tap(main, "Vault");
        // The folder's listing loads from the server, so the row is awaited before it is tapped.
        waitFor(() -> shows(main.getWindow().getDecorView(), "secret.png"));

        tap(main, "secret.png");
        ViewPager pager = started(GalleryActivity.class).findViewById(R.id.gallery_viewpager);

        // The folder holds one image, so the pager has a single page.
        waitFor(() -> pager.getChildCount() == 1 && shown(pager, 0));
        // The server id is looked up by the file's path inside the folder; the cache file holds
        // the decrypted bytes, equal to SECRET.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), server.idOf(EMAIL, "Vault/secret.png") + "-1");
        assertArrayEquals(SECRET, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void anEncryptedImageUpdatedOnTheServerIsFetchedAgainWhenViewedAgain() throws Exception {
        App.prefs.setPassHash(KEY);
        Activity main = listing("Vault");
        tap(main, "Vault");
        waitFor(() -> shows(main.getWindow().getDecorView(), "secret.png"));
        tap(main, "secret.png");
        AppCompatActivity gallery = started(GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        waitFor(() -> pager.getChildCount() == 1 && shown(pager, 0));
        gallery.finish();

        // Another device uploads a new version of the image.
        byte[] newer = Arrays.copyOf(SECRET, 30_000);
        String id = server.idOf(EMAIL, "Vault/secret.png");
        String ids = "\"session_id\":\"" + session() + "\",\"file_id\":\"" + id + "\"";
        // The upload is opened first; its TempLocation names where the chunk goes and is repeated
        // in the chunk and close requests.
        String temp = JsonParser.parseString(send("api/v1/upload/open_file_upload.json", "application/json",
                ("{" + ids + "}").getBytes(StandardCharsets.UTF_8))).getAsJsonObject().get("TempLocation").getAsString();
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write("--part\r\nContent-Disposition: form-data; name=\"file_data\"; filename=\"secret.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        part.write(new Encryption().encryptData(newer, KEY));
        part.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
        // The whole encrypted file is sent as one multipart chunk at offset 0, with the session
        // and file id in the path.
        send("api/v1/upload/upload_file_chunk2.json/" + session() + "/" + id
                + "?temp_location=" + temp + "&chunk_offset=0", "multipart/form-data; boundary=part", part.toByteArray());
        // Closing the upload makes the new content the file's current version on the server.
        send("api/v1/upload/close_file_upload.json", "application/json",
                ("{" + ids + ",\"temp_location\":\"" + temp + "\"}").getBytes(StandardCharsets.UTF_8));

        // Back in the folder, listed again, the image is viewed again.
        main.onBackPressed();
        // Going back returns to the root, which must show the Vault row again before it can be
        // tapped.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Vault"));
        tap(main, "Vault");
        waitFor(() -> shows(main.getWindow().getDecorView(), "secret.png"));
        tap(main, "secret.png");
        ViewPager again = started(GalleryActivity.class).findViewById(R.id.gallery_viewpager);
        waitFor(() -> again.getChildCount() == 1 && shown(again, 0));
        // The new version is fetched and decrypted into the cache.
        File[] cached = RuntimeEnvironment.getApplication().getCacheDir().listFiles(File::isFile);
        // Only content is compared, not file names: some regular file in the cache must hold the
        // newer 30,000 bytes.
        assertTrue(Arrays.stream(cached).anyMatch(file -> {
            try {
                return Arrays.equals(newer, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }));
    }

    private static boolean shown(ViewPager pager, int child) {
        View page = pager.getChildAt(child);
        // A drawable alone is not enough: the progress view must also be GONE.
        return ((ImageView) page.findViewById(R.id.gallery_item_photoview)).getDrawable() != null
                && page.findViewById(R.id.gallery_item_progress).getVisibility() == View.GONE;
    }
}
