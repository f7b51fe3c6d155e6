/*
 * Serves a temporary folder through FolderDocumentsProvider as document storage, seeds four root
 * files, and opens PreviewActivity from the listing. Tests that call chosenFolder() set the
 * download folder beforehand, so no folder is asked for; the first test has none and goes through
 * the tree picker. The outcome is then read from the preview's views, the files in the folder, and
 * the chooser intent the app starts. The last test taps a file while the listing's own download of
 * it is running, and uses a high-priority event subscriber to hold back that download's end until
 * the file is written.
 */
package com.zalnenor.opendrive.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.BuildConfig;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.PreviewActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.util.App;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.documents.FolderDocumentsProvider;

/**
 * Tapping another file in the listing: the preview, from a copy in the chosen download folder.
 */
public class PreviewTest extends ViewerTestBase {

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so no copy carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Override
    String files() {
        // big.txt holds 500,000 bytes, which a test expects to be handed to another app instead of
        // shown inline.
        return "{\"name\":\"notes.txt\",\"text\":\"Hello\"},{\"name\":\"doc.pdf\",\"text\":\"%PDF-1.4\"},"
                + "{\"name\":\"archive.zip\",\"text\":\"PK\"},{\"name\":\"big.txt\",\"text\":\"" + "x".repeat(500_000) + "\"}";
    }

    @Before
    public void installDocuments() {
        // Runs before each test, so the tree and document URIs built below resolve.
        FolderDocumentsProvider.install();
    }

    @Test
    public void textFileAsksForADownloadFolderFirstThenIsDownloadedAndShownInline() throws Exception {
        Activity main = listing("notes.txt");

        // No download folder is set yet, so the tap raises a dialog whose positive button leads to
        // the folder picker.
        tap(main, "notes.txt");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Other activities asked for a result are skipped until the document tree picker comes up.
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.intent.getAction()));
        // The picked tree is the temporary root; the app keeps its copies in the
        // BuildConfig.SUBDIRECTORY_NAME subfolder under it, as the file check below shows.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(tree()));

        PreviewActivity preview = started(PreviewActivity.class);
        TextView text = preview.findViewById(R.id.txtFileView);
        // The file holds "Hello", yet the view shows "Hello\n", so a line break follows each line
        // read.
        waitFor(() -> "Hello\n".contentEquals(text.getText()));
        assertEquals("notes.txt", preview.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.txtFileScrollView).getVisibility());
        assertEquals("Hello", Files.readString(new File(storage.getRoot(), BuildConfig.SUBDIRECTORY_NAME + "/notes.txt").toPath()));
        // The download's progress came through to its dialog, which closed when done.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> ((MaterialDialog) d).getProgressBar() != null && !((MaterialDialog) d).isIndeterminateProgress())
                .findFirst().get();
        // The determinate progress dialog is told apart from any indeterminate one; it reached 100
        // and was closed.
        assertEquals(100, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void pdfIsDownloadedAndHandedToThePdfView() throws Exception {
        // Set before the listing opens, so the tap goes straight to the download.
        File folder = chosenFolder();
        Activity main = listing("doc.pdf");

        tap(main, "doc.pdf");
        Activity preview = started(PreviewActivity.class);

        // The view's renderer is native device code: here it fails opening the file, in the
        // background, and the view only logs that.
        waitFor(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.throwable instanceof UnsatisfiedLinkError));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pdfView).getVisibility());
        assertEquals("%PDF-1.4", Files.readString(new File(folder, "doc.pdf").toPath()));
        // A file handed to the PDF view does not get the placeholder.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_nopreview).getVisibility());
    }

    @Test
    public void fileWithoutPreviewShowsItsPlaceholderAndATapOpensItInAnotherApp() throws Exception {
        File folder = chosenFolder();
        Activity main = listing("archive.zip");

        tap(main, "archive.zip");
        Activity preview = started(PreviewActivity.class);
        View placeholder = preview.findViewById(R.id.preview_nopreview);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertTrue(((TextView) preview.findViewById(R.id.nopreview_text)).getText().toString().contains("archive.zip"));

        placeholder.performClick();
        // The chooser wraps a VIEW intent on the folder copy's document URI, whose document id is
        // the folder path plus the file name, as chosenFolder() builds it.
        Intent view = chooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree(), folder + "/archive.zip"), view.getData());
        assertEquals("application/zip", view.getType());
        assertEquals("PK", Files.readString(new File(folder, "archive.zip").toPath()));
    }

    @Test
    public void aCopyInTheFolderIsShownWithoutDownloadingAndTextOf500000BytesOpensInAnotherApp() throws Exception {
        File folder = chosenFolder();
        // A copy already in the folder with other text; seeing "Hallo" with the file unchanged
        // shows no download replaced it.
        Files.writeString(new File(folder, "notes.txt").toPath(), "Hallo");
        Activity main = listing("notes.txt");

        tap(main, "notes.txt");
        Activity preview = started(PreviewActivity.class);
        TextView text = preview.findViewById(R.id.txtFileView);
        waitFor(() -> "Hallo\n".contentEquals(text.getText()));
        assertEquals("Hallo", Files.readString(new File(folder, "notes.txt").toPath()));
        preview.finish();

        tap(main, "big.txt");
        started(PreviewActivity.class);
        assertEquals("text/plain", chooser().getType());
        // The large file is downloaded in full, 500,000 bytes, before being offered as text/plain
        // to another app.
        assertEquals(500_000, new File(folder, "big.txt").length());
    }

    @Test
    public void tappedWhileTheListingDownloadsItTheFileIsShownOnceThatDownloadHasWrittenIt() throws Exception {
        File folder = chosenFolder();
        MainActivity main = (MainActivity) listing("notes.txt");
        View row = find(main.getWindow().getDecorView(), "notes.txt");
        while (row.getId() != R.id.item_root) row = (View) row.getParent();
        // The row's option button opens a menu dialog; idling lets it show before its download
        // entry is clicked.
        row.findViewById(R.id.item_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_download).performClick();
        // A pending download request on MainActivity shows the listing's own download has begun.
        assertNotNull(main.getDownloadRequest());

        // The preview opens before the main thread hears back from that download.
        tap(main, "notes.txt");
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!PreviewActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The preview is created and resumed at once, while the listing's download is still
        // running.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).create().start().postCreate(null).resume().get();
        // Its end (100) reaches the preview once the file is written to the folder, as on a busy
        // main thread.
        mWritten = new File(folder, "notes.txt");
        // Priority 1 puts this subscriber ahead of subscribers with the default priority, so it
        // can hold back the 100 event until the file is written.
        App.eventBus.register(this);
        try {
            TextView text = preview.findViewById(R.id.txtFileView);
            waitFor(() -> "Hello\n".contentEquals(text.getText()));
        } finally {
            // Unregistered even if the wait fails, so the bus does not keep this test instance.
            App.eventBus.unregister(this);
        }
        // No determinate progress dialog is left showing once the preview has its text.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && ((MaterialDialog) dialog).getProgressBar() != null && !((MaterialDialog) dialog).isIndeterminateProgress()));
        // The folder holds just notes.txt, so the preview reused the listing's copy and wrote no
        // second one.
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(folder.list()));
        assertTrue("the listing's download wrote the file", mWrittenAtTheFirstEnd);
    }

    /**
     * The copy the listing's download writes, read by onEvent on the first end event.
     */
    private File mWritten;
    /**
     * Null until the first progress-100 event, then whether the file had reached 5 bytes by then.
     */
    private Boolean mWrittenAtTheFirstEnd;

    @Subscribe(priority = 1)
    public void onEvent(EventDownloadProgress event) throws InterruptedException {
        // Only the first event with progress 100 is handled; later ones return at once.
        if (event.getProgress() != 100 || mWrittenAtTheFirstEnd != null) return;
        // Polls every 10 ms for up to 15 seconds until the file has the 5 bytes of "Hello".
        for (long end = System.currentTimeMillis() + 15000; mWritten.length() < 5 && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        mWrittenAtTheFirstEnd = mWritten.length() >= 5;
    }

    /**
     * The download folder as the folder picker left it: the BuildConfig.SUBDIRECTORY_NAME subfolder of a picked tree.
     */
    private File chosenFolder() {
        // mkdir creates the subfolder the picker would have left in place.
        File folder = new File(storage.getRoot(), BuildConfig.SUBDIRECTORY_NAME);
        folder.mkdir();
        // The document id is the folder's path, under the tree URI of the temporary root.
        App.prefs.setDownloadFolder(DocumentsContract.buildDocumentUriUsingTree(tree(), folder.getPath()).toString());
        return folder;
    }

    private Uri tree() {
        // The tree URI the provider serves for the temporary root, as a picker would return it.
        return FolderDocumentsProvider.treeUri(storage.getRoot());
    }

    /**
     * The intent offered in the next app chooser the app opens.
     */
    private Intent chooser() {
        Intent[] chooser = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Every activity started so far is drained, and the last chooser seen is kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            }
            return chooser[0] != null;
        });
        // The chooser carries the intent actually offered to other apps in EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
