package com.zalnenor.opendrive.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.StorageDocuments;

/**
 * Settings opened from the main screen's drawer with a stored login. A tall screen keeps every
 * row of the lists laid out.
 */
@Config(qualifiers = "h1200dp")
public class SettingsTest extends AppTestBase {

    protected Activity main;

    @Override
    protected String seed() {
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"plan\":\"Pro\","
                + "\"files\":[{\"name\":\"notes.md\",\"text\":\"# Notes\"}]}]}";
    }

    /**
     * Main screen with a stored login, then the drawer's Settings, as a user opens it.
     */
    protected Activity openSettings() throws IOException {
        logIn(EMAIL, PASSWORD);
        main = launch();
        main.findViewById(R.id.drawer_item_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return next();
    }

    /**
     * The list row (a RecyclerView child) that shows this text, once it is on screen.
     */
    protected View row(Activity activity, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A tap, then the main looper runs what it posted (ButterKnife lets the next tap through only
     * then).
     */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the folder picker the last click started with this directory, as the device's
     * picker does.
     */
    protected void pickFolder(Activity activity, File directory) {
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(StorageDocuments.treeUri(directory)));
    }

    @Test
    public void settingsShowAccountFromServerAndAppVersion() throws IOException {
        Activity settings = openSettings();

        assertEquals(SettingsActivity.class, settings.getClass());
        View screen = settings.getWindow().getDecorView();
        waitFor(() -> shows(screen, EMAIL) && shows(screen, "7.00 B") && shows(screen, "Pro")
                && shows(screen, "Version 3.55-68"));
    }

    @Test
    public void pickedDestinationGetsAnOpenDriveFolderThatTheNextDownloadFills() throws IOException {
        StorageDocuments.install();
        File picked = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(picked.mkdirs());
        Activity settings = openSettings();

        row(settings, "Change downloads destination").performClick();
        pickFolder(settings, picked);

        assertTrue(new File(picked, "OpenDrive").isDirectory());
        click(row(main, "notes.md").findViewById(R.id.item_option));
        ShadowDialog.getLatestDialog().findViewById(R.id.option_download).performClick();
        File downloaded = new File(picked, "OpenDrive/notes.md");
        waitFor(() -> downloaded.length() > 0);
        assertEquals("# Notes", Files.readString(downloaded.toPath()));
    }

    @Test
    public void deletingOfflineFilesEmptiesTheCacheAndKeepsTheAppRunning() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "previews/a.pdf");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        Activity settings = openSettings();

        row(settings, "Delete offline files").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> !cached.exists());
        assertFalse(settings.isFinishing());
        assertTrue(shows(settings.getWindow().getDecorView(), EMAIL));
    }
}
