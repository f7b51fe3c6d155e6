/*
 * Checks the two launch paths through the splash screen. With no stored login the app must reach
 * the entry activity's welcome fragment with both buttons shown. After logIn it must reach the
 * main listing and show the seeded root folder and file.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalnenor.opendrive.fragments.entry.FragmentWelcome;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartShowsTheWelcomeScreenWithItsTwoButtons() {
        Activity activity = launch();

        assertEquals(EntryActivity.class, activity.getClass());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.entry_container) instanceof FragmentWelcome);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_signup_button).getVisibility());
    }

    @Test
    public void loggedInStartListsTheRootFolderFromTheServer() throws Exception {
        logIn(EMAIL, PASSWORD);

        Activity activity = launch();

        assertEquals(MainActivity.class, activity.getClass());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof FragmentFileSystemListing);
        View screen = activity.getWindow().getDecorView();
        // The listing is filled by a network answer from another thread, so the names are polled
        // rather than asserted right after launch; Documents is the seeded folder and notes.md the
        // seeded root file.
        waitFor(() -> shows(screen, "Documents") && shows(screen, "notes.md"));
    }
}
