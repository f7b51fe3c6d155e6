/*
 * Exercises downloads, uploads, camera capture and password-protected folders from the main screen
 * with Robolectric, and compares the bytes on disk with those on the server. Each test logs in and
 * opens the main screen through mainScreen; watch then registers the test on the app's event bus
 * and puts a listener on the coordinator, so progress events raise mMaxProgress and each
 * snackbar's text is added to mSnackbars. Pickers are answered by answer, which finds the latest
 * matching request even when it is wrapped in a chooser, with FolderDocumentsProvider URIs for
 * real files in a temporary folder. Transfers finish on other threads and post back to the main
 * looper, so tests wait with await, stepUntil or awaitUploadStart, and the @After step waits for
 * every upload before unregistering the test.
 */
package com.zalnenor.opendrive.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.DexterActivity;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.BuildConfig;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SplashActivity;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventNewFileUpload;
import com.zalnenor.opendrive.events.EventUploadProgress;
import com.zalnenor.opendrive.network.UploadWorker;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Encryption;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.documents.FolderDocumentsProvider;

/**
 * Downloads, uploads and password-protected folders, from the main screen against the stand-in.
 */
public class TransferTest extends AppTestBase {

    /**
     * 300,000 pseudo-random bytes from a fixed seed, served as report.pdf and compared byte for
     * byte after the download.
     */
    private static final byte[] REPORT = bytes(300_000, 1);

    /**
     * Holds the files picked for upload and the download destinations; JUnit deletes it after each
     * test.
     */
    @Rule public TemporaryFolder device = new TemporaryFolder();

    /**
     * Highest value the main progress bar showed during any progress event; only ever grows.
     */
    private int mMaxProgress;
    /**
     * Found by watch and read by the progress handlers, so watch must run before they fire.
     */
    private ProgressBar mProgressBar;
    /**
     * volatile because it is set by the event handler and polled in a sleep loop on the test
     * thread.
     */
    private volatile boolean mUploadStarted;
    /**
     * Snackbar texts in the order they were added to the coordinator.
     */
    private final List<String> mSnackbars = new ArrayList<>();

    /**
     * Private is password protected with no password set yet; Vault's password, "vault-pass", is
     * set as the app sets it.
     */
    @Override
    protected String seed() {
        // Receives the data and hash that initSecureFolder passes to the callback for vault-pass;
        // they go into the seed as Vault's fields.
        String[] vault = new String[2];
        new Encryption().initSecureFolder("vault-pass", (data, hash) -> {
            vault[0] = data;
            vault[1] = hash;
        });
        // Private has encrypted "1" with no data or hash; Vault has "2" with the data, hash and
        // one file; report.pdf travels as Base64 because its bytes are not text.
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                + "\"folders\":[{\"name\":\"Private\",\"encrypted\":\"1\"},{\"name\":\"Vault\",\"encrypted\":\"2\","
                + "\"data\":\"" + vault[0] + "\",\"hash\":\"" + vault[1] + "\",\"files\":[{\"name\":\"inside.txt\",\"text\":\"x\"}]}],"
                + "\"files\":[{\"name\":\"report.pdf\",\"base64\":\"" + Base64.getEncoder().encodeToString(REPORT) + "\"},"
                + "{\"name\":\"notes.md\",\"text\":\"# Notes\"}]}]}";
    }

    /**
     * Upload workers end on their own threads some time after their last file (their loop polls
     * every 300 ms): each ends here rather than posting its last events into the next test's app.
     */
    @After
    public void finishWork() {
        awaitUploadsFinished();
        // Registered only when the test called watch, hence the check.
        if (App.eventBus.isRegistered(this)) App.eventBus.unregister(this);
    }

    /**
     * Waits until every upload worker has ended and its EventUploadDone has reached the screen.
     */
    private void awaitUploadsFinished() {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        await(() -> {
            try {
                // get() blocks on the future; its checked exceptions become an AssertionError so
                // the lambda fits BooleanSupplier.
                return work.getWorkInfosByTag(UploadWorker.class.getName()).get().stream()
                        .allMatch(info -> info.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The polling ends as soon as the states read finished, so this idle runs what the last
        // worker posted to the main looper before the test goes on.
        idle();
    }

    /**
     * One download is refused while another runs; the saved file matches the server's bytes, and
     * asking again offers Open instead of another copy.
     */
    @Test
    public void downloadAsksForAFolderWritesTheExactBytesAndOffersOpenOnRepeat() throws Exception {
        FolderDocumentsProvider.install();
        File storage = device.newFolder("storage");
        MainActivity main = mainScreen();
        // watch comes before the first tap, so every snackbar and progress event of the test is
        // recorded.
        watch(main);

        // The download asks for confirmation, accepted just below; the app then asks for a
        // destination tree.
        option(main, "report.pdf", R.id.option_download);
        positive();
        // The second file's sheet opens while the first download still waits for its destination.
        Dialog other = sheet(main, "notes.md");
        // Answering the tree request starts the report download into the storage folder.
        answer(main, Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(FolderDocumentsProvider.treeUri(storage)));
        // One main-thread task at a time, so the download's answer can't end it before the second
        // tap, nor its snackbar replace the refusal's before that is shown.
        stepUntil(() -> main.getDownloadRequest() != null);
        // Tapped once the main screen holds a request, so the app finds a download in progress.
        other.findViewById(R.id.option_download).performClick();
        stepUntil(() -> !mSnackbars.isEmpty());
        // The refusal is the first snackbar, before the download's own.
        assertEquals("A download is in progress, please wait.", mSnackbars.get(0));

        await(() -> mSnackbars.contains("report.pdf downloaded"));
        File saved = new File(storage, BuildConfig.SUBDIRECTORY_NAME + "/report.pdf");
        assertArrayEquals(REPORT, Files.readAllBytes(saved.toPath()));
        // The bar reached 100 while the download reported progress.
        assertEquals(100, mMaxProgress);
        // The snackbar's action opens the file through a chooser whose wrapped ACTION_VIEW intent
        // has a document id equal to the saved file's path.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent open = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getAbsolutePath(), DocumentsContract.getDocumentId(open.getData()));

        option(main, "report.pdf", R.id.option_download);
        // Asking again for a file already saved shows a dialog offering Open.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button, the main screen drops its download request.
        await(() -> main.getDownloadRequest() == null);
        assertArrayEquals(REPORT, Files.readAllBytes(saved.toPath()));
        // The subfolder holds report.pdf alone, so no second copy was written beside it.
        assertEquals(Arrays.asList("report.pdf"), Arrays.asList(new File(storage, BuildConfig.SUBDIRECTORY_NAME).list()));
    }

    /**
     * A second pick made during an upload is refused; once the upload ends, one pick and then a
     * pick of several files arrive on the server and in the listing.
     */
    @Test
    public void uploadOfOneThenSeveralFilesArrivesInTheFolderAndRefreshesTheListing() throws Exception {
        FolderDocumentsProvider.install();
        // 1,500,000 seeded bytes, compared whole with what the server received.
        File big = write("big.bin", bytes(1_500_000, 2));
        File a = write("a.txt", "alpha".getBytes());
        File b = write("b.txt", "beta".getBytes());
        MainActivity main = mainScreen();
        watch(main);

        main.findViewById(R.id.fam_upload_file).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(big)));
        // idle lets the picker's result reach the app; awaitUploadStart then waits without running
        // the main looper, so the upload is still in flight when a.txt is picked.
        idle();
        awaitUploadStart();
        main.findViewById(R.id.fam_upload_file).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(a)));
        idle();
        // The refusal is the only snackbar so far, and a.txt is not uploaded here.
        assertEquals(Arrays.asList("Upload in progress, please wait"), mSnackbars);
        // await runs the main looper, so the upload's answers arrive, the listing refreshes and
        // the success snackbar comes.
        await(() -> shows(screen(main), "big.bin") && mSnackbars.contains("File uploaded"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), server.fileBytes(EMAIL, "big.bin"));
        assertTrue(mMaxProgress > 0);
        // The next pick must find no upload running, or it would be refused as above.
        awaitUploadsFinished();

        main.findViewById(R.id.fam_upload_file).performClick();
        Intent several = new Intent();
        // Several picks come back as ClipData with no single data URI; both items must be
        // uploaded.
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(FolderDocumentsProvider.documentUri(a))));
        several.getClipData().addItem(new ClipData.Item(FolderDocumentsProvider.documentUri(b)));
        answer(main, Intent.ACTION_OPEN_DOCUMENT, several);
        await(() -> shows(screen(main), "a.txt") && shows(screen(main), "b.txt"));
        assertArrayEquals("alpha".getBytes(), server.fileBytes(EMAIL, "a.txt"));
        assertArrayEquals("beta".getBytes(), server.fileBytes(EMAIL, "b.txt"));
    }

    /**
     * A gallery pick and a camera shot both reach the server's root folder and the listing.
     */
    @Test
    public void photoFromTheGalleryAndFromTheCameraIsUploaded() throws Exception {
        FolderDocumentsProvider.install();
        byte[] picture = bytes(40_000, 3);
        File photo = write("holiday.jpg", picture);
        // The notification permission granted before, so only the camera's is asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = mainScreen();

        // The gallery button asks for a document; the answer is a JPEG in the temporary folder.
        main.findViewById(R.id.fam_new_photo_gallery).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(photo)));
        await(() -> shows(screen(main), "holiday.jpg"));
        assertArrayEquals(picture, server.fileBytes(EMAIL, "holiday.jpg"));
        // The camera upload below must not meet the gallery one still running.
        awaitUploadsFinished();

        main.findViewById(R.id.fam_new_photo_camera).performClick();
        idle();
        Intent started;
        // Skips other started activities until Dexter's permission screen; an intent with no
        // component compares as null and is skipped.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!DexterActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        // Built by hand so its permission request can be read and answered.
        Activity ask = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Granted in the shadow too, so a later permission check agrees with the result passed
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The capture request carries EXTRA_OUTPUT, a URI of the app's own provider where the
        // camera is to write.
        Intent capture = request(main, MediaStore.ACTION_IMAGE_CAPTURE).intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.opendrive.android.provider", output.getAuthority());
        // Writes the picture through the output URI, as a camera would, before reporting success
        // with no data.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The app names the shot itself with a .jpeg ending, so it is found by suffix in the root
        // listing.
        await(() -> server.names(EMAIL, "").stream().anyMatch(name -> name.endsWith(".jpeg")));
        String taken = server.names(EMAIL, "").stream().filter(name -> name.endsWith(".jpeg")).findFirst().get();
        assertArrayEquals(picture, server.fileBytes(EMAIL, taken));
        await(() -> shows(screen(main), taken));
    }

    /**
     * A folder with no password gets one set, opens empty, and keeps what is uploaded into it
     * encrypted on the server while downloads come back as plain text.
     */
    @Test
    public void passwordFolderIsSetUpUnlockedAndKeepsItsUploadsEncrypted() throws Exception {
        FolderDocumentsProvider.install();
        File storage = device.newFolder("storage");
        File secret = write("secret.txt", "top secret".getBytes());
        MainActivity main = mainScreen();
        watch(main);

        // Private has the protected flag but no password, so opening it asks for one to set.
        row(main, "Private").performClick();
        idle();
        password("s3cret");
        await(() -> shows(screen(main), main.getString(R.string.empty_folder)));
        // Setting the password moves the server's flag for the folder from "1" to "2".
        assertEquals("2", server.encrypted(EMAIL, "Private"));

        main.findViewById(R.id.fam_upload_file).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(secret)));
        await(() -> shows(screen(main), "secret.txt"));
        // The uploaded file carries flag "2" and its stored bytes differ from the plain text.
        assertEquals("2", server.encrypted(EMAIL, "Private/secret.txt"));
        assertFalse(Arrays.equals("top secret".getBytes(), server.fileBytes(EMAIL, "Private/secret.txt")));

        option(main, "secret.txt", R.id.option_download);
        positive();
        answer(main, Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(FolderDocumentsProvider.treeUri(storage)));
        await(() -> mSnackbars.contains("secret.txt downloaded"));
        // The download turns the stored bytes back into the original text.
        assertArrayEquals("top secret".getBytes(), Files.readAllBytes(new File(storage, BuildConfig.SUBDIRECTORY_NAME + "/secret.txt").toPath()));
    }

    /**
     * A wrong password shows a toast, and the dialog comes back for another try.
     */
    @Test
    public void passwordFolderAsksAgainAfterAWrongPassword() throws Exception {
        MainActivity main = mainScreen();

        row(main, "Vault").performClick();
        idle();
        password("guess");
        // Polls the latest toast until it shows the app's wrong-password text.
        await(() -> main.getString(R.string.password_not_correct).equals(ShadowToast.getTextOfLatestToast()));
        // password waits for a showing MaterialDialog, so this only goes on once the dialog is
        // open again.
        password("vault-pass");
        await(() -> shows(screen(main), "inside.txt"));
    }

    /**
     * A file trashed between choosing Download and confirming ends in the server's message and no
     * file on disk.
     */
    @Test
    public void downloadOfAFileTrashedMeanwhileShowsTheServersMessage() throws Exception {
        FolderDocumentsProvider.install();
        File storage = device.newFolder("storage");
        MainActivity main = mainScreen();
        watch(main);

        option(main, "notes.md", R.id.option_download);
        // Trashes notes.md through the API after the sheet's choice but before the confirmation,
        // so the download asks for a file no longer there.
        post("api/v1/file/trash.json", "{\"session_id\":\"" + session() + "\",\"file_id\":\""
                + server.idOf(EMAIL, "notes.md") + "\"}");
        positive();
        answer(main, Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(FolderDocumentsProvider.treeUri(storage)));
        // The server's "File not found" comes back as a snackbar.
        await(() -> mSnackbars.contains("File not found"));
        assertFalse(new File(storage, BuildConfig.SUBDIRECTORY_NAME + "/notes.md").exists());
    }

    //<editor-fold desc="Helpers">
    /** Types into the password dialog on screen and confirms. */
    private void password(String text) {
        // The dialog can open only after the folder's answer arrives, so this waits for a showing
        // MaterialDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs what the confirmation posted before the caller checks the result.
        idle();
    }

    private MainActivity mainScreen() throws IOException {
        logIn(EMAIL, PASSWORD);
        MainActivity main = (MainActivity) launch();
        // Waits until the seeded root listing shows notes.md, so the screen is ready for taps.
        waitFor(() -> shows(screen(main), "notes.md"));
        return main;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a row's options and then one option of the sheet. */
    private void option(Activity activity, String name, int optionId) {
        // The sheet comes from sheet; idle runs what the option's tap posted.
        sheet(activity, name).findViewById(optionId).performClick();
        idle();
    }

    /** The listing row showing this name. */
    private static View row(Activity activity, String name) {
        // The name must be on screen; the climb stops at the view with id item_root, the row.
        View row = find(screen(activity), name);
        while (row.getId() != R.id.item_root) row = (View) row.getParent();
        return row;
    }

    /** Taps a row's options button and returns the sheet it opens. */
    private static Dialog sheet(Activity activity, String name) {
        row(activity, name).findViewById(R.id.item_option).performClick();
        idle();
        // The sheet is the latest dialog once idle has run the tap.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Like waitFor, and lets the main thread's clock move on too, so that timed steps (a snackbar
     * giving way to the next one, animations) come to their end.
     */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds of wall time; each pass runs at most one main-looper task,
        // which moves the looper clock to that task's time, then checks again.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // With nothing queued, sleeps 10 ms so other threads can post before the next check.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Each poll moves the main looper 100 ms of its clock ahead before checking, so posted and
     * delayed tasks run between checks.
     */
    private void await(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the main thread run what is posted to it, as between two taps on a device. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void positive() {
        // The latest dialog must be a MaterialDialog, or the cast throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Answers the last request with this action as the device would. */
    private static void answer(Activity activity, String action, Intent data) {
        // Answers with RESULT_OK and the given data intent.
        shadowOf(activity).receiveResult(request(activity, action).intent, Activity.RESULT_OK, data);
    }

    /** The last request to start an activity with this action, alone or in a chooser. */
    private static IntentForResult request(Activity activity, String action) {
        // Drains every recorded start-for-result and keeps the last whose action, or its chooser's
        // wrapped intent's action, matches; the other requests are consumed as well.
        IntentForResult last = null;
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent intent = next.intent;
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (action.equals(intent.getAction())) last = next;
        }
        // No matching request means the app never asked, and the test fails.
        if (last == null) throw new AssertionError("nothing asked for " + action);
        return last;
    }

    /**
     * Records the highest value the main progress bar shows while transfers report progress, and
     * the text of each snackbar as it comes on screen.
     */
    private void watch(Activity activity) {
        mProgressBar = activity.findViewById(R.id.main_progress_materialprogressbar);
        // Registers this test for the onEvent handlers below; finishWork unregisters it.
        App.eventBus.register(this);
        ((ViewGroup) activity.findViewById(R.id.main_coordinator_layout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Snackbars appear as children added to the coordinator; only a child
                        // holding a snackbar text view counts, and its text is read as it is
                        // added.
                        TextView text = child.findViewById(com.google.android.material.R.id.snackbar_text);
                        if (text != null) mSnackbars.add(text.getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
    }

    /**
     * Waits, without letting the main thread run, until the worker has taken its files: the
     * upload's requests cannot go on meanwhile, as their answers arrive on the main thread.
     */
    private void awaitUploadStart() throws InterruptedException {
        // Polls every 10 ms for up to 15 seconds; the main looper is not run while waiting.
        for (long end = System.currentTimeMillis() + 15000; !mUploadStarted; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the upload did not start");
        }
    }

    @Subscribe
    public void onEvent(EventNewFileUpload event) {
        // Set as soon as the app announces a new file upload.
        mUploadStarted = true;
    }

    /**
     * Priority -1 runs this after the app's subscribers of default priority 0, so the bar already
     * shows this event's progress when it is read.
     */
    @Subscribe(priority = -1)
    public void onEvent(EventDownloadProgress event) {
        mMaxProgress = Math.max(mMaxProgress, mProgressBar.getProgress());
    }

    @Subscribe(priority = -1)
    public void onEvent(EventUploadProgress event) {
        // Same as the download handler: the bar is read after the app has applied the upload's
        // progress.
        mMaxProgress = Math.max(mMaxProgress, mProgressBar.getProgress());
    }

    private File write(String name, byte[] content) throws IOException {
        // Written into the temporary folder, which the provider serves for document URIs.
        File file = new File(device.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        // A fixed seed gives the same bytes on every run, so the content is repeatable.
        new Random(seed).nextBytes(b);
        return b;
    }
    //</editor-fold>

    @Test
    public void uploadEndingWhileTheMainScreenIsStoppedLetsTheNextUploadStartOnReturn() throws Exception {
        // An upload that ends while the main screen is stopped must not leave the screen refusing
        // the next upload once it returns.
        FolderDocumentsProvider.install();
        File a = write("a.txt", "alpha".getBytes());
        File b = write("b.txt", "beta".getBytes());
        logIn(EMAIL, PASSWORD);
        // The splash screen, with the stored login, starts the main screen; its intent is built
        // through a controller the test can stop and start.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(
                MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = screen.get();
        waitFor(() -> shows(screen(main), "notes.md"));
        watch(main);

        main.findViewById(R.id.fam_upload_file).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(a)));
        idle();
        awaitUploadStart();
        // The user leaves the app, and the upload ends meanwhile.
        screen.pause().stop();
        // Waits with the screen stopped until the upload worker is done, then checks the server
        // received the whole file.
        awaitUploadsFinished();
        assertArrayEquals("alpha".getBytes(), server.fileBytes(EMAIL, "a.txt"));
        // The screen comes back after the upload has ended.
        screen.start().resume();

        main.findViewById(R.id.fam_upload_file).performClick();
        answer(main, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(FolderDocumentsProvider.documentUri(b)));
        idle();
        // No refusal snackbar: the app no longer counts an upload as running.
        assertFalse(mSnackbars.contains("Upload in progress, please wait"));
        // The second upload reaches the server with its own content.
        await(() -> server.names(EMAIL, "").contains("b.txt"));
        assertArrayEquals("beta".getBytes(), server.fileBytes(EMAIL, "b.txt"));
    }
}
