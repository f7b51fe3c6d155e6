package com.zalnenor.opendrive.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.EntryActivity;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;
import com.zalnenor.opendrive.SplashActivity;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.util.App;

import java.security.Permission;
import java.time.Duration;

import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Session expiry, log out (drawer and Settings) and account deletion, each ending in a restart at
 * the welcome screen.
 */
public class AccountTest extends AppTestBase {

    private Activity main;
    private String session;

    @Before
    public void openMain() throws Exception {
        logIn(EMAIL, PASSWORD);
        session = App.prefs.getLoginResponse().getSessionID();
        main = launch();
        assertEquals(MainActivity.class, main.getClass());
        waitFor(() -> shows(main.getWindow().getDecorView(), "Documents"));
    }

    @Test
    public void expiredSessionAsksToLogInAgainWhichClearsDataAndRestartsAtWelcome() {
        // The stored session ends on the stand-in, as a log out elsewhere would end it.
        ProxyService.logout(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        waitFor(() -> !server.sessionAlive(session));

        // Opening the folder sends a request with the dead session, and the 401 answer is what
        // brings up the dialog.
        clickText(main.getWindow().getDecorView(), "Documents");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = latestDialog();
        assertEquals("Session expired", dialog.getTitleView().getText().toString());

        untilExit(() -> dialog.getActionButton(DialogAction.POSITIVE).performClick());
        assertRestartedAtWelcome();
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAndRestartsAtWelcome() {
        main.findViewById(R.id.drawer_item_logout).performClick();
        // Moves the paused main looper's clock forward 200 ms, so delayed posts from the click run
        // before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        confirmLogOutAndRestart();
    }

    @Test
    public void logOutFromSettingsEndsTheSessionAndRestartsAtWelcome() {
        Activity settings = openSettings();
        clickText(settings.getWindow().getDecorView(), "Log out");

        confirmLogOutAndRestart();
    }

    @Test
    public void deleteAccountNeedsAReasonAndTheRightPassword() {
        Activity settings = openSettings();
        View screen = settings.getWindow().getDecorView();

        clickText(screen, "Delete account");
        MaterialDialog reasons = latestDialog();
        // Pressing OK with no reason chosen shows a toast and opens a new reasons dialog instead
        // of going on; the test cancels that new one.
        reasons.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please select a reason to proceed.", ShadowToast.getTextOfLatestToast());
        MaterialDialog askedAgain = latestDialog();
        assertTrue(askedAgain != reasons && askedAgain.isShowing());
        askedAgain.getActionButton(DialogAction.NEGATIVE).performClick();

        passwordDialog(screen).getInputEditText().setText("wrong-pass");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "The password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.hasAccount(EMAIL));
        assertTrue(App.prefs.isLoggedIn());

        passwordDialog(screen).getInputEditText().setText(PASSWORD);
        untilExit(() -> {
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
            // waitFor(() -> false) never succeeds by itself. It keeps idling the looper until the
            // delete answer arrives and the app tries to exit, which escapes as ExitRefused. If no
            // exit comes, it fails on its 15 second timeout.
            waitFor(() -> false);
        });
        assertFalse(server.hasAccount(EMAIL));
        assertRestartedAtWelcome();
    }

    //<editor-fold desc="Helpers">
    private Activity openSettings() {
        main.findViewById(R.id.drawer_item_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity settings = next();
        assertEquals(SettingsActivity.class, settings.getClass());
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Log out sits near the end of the list, so the list is scrolled there first; find only
        // matches visible views that have been laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> shows(settings.getWindow().getDecorView(), "Log out"));
        return settings;
    }

    /**
     * Delete account row, the second reason, then the password dialog it leads to.
     */
    private MaterialDialog passwordDialog(View screen) {
        clickText(screen, "Delete account");
        MaterialDialog reasons = latestDialog();
        View list = reasons.getWindow().getDecorView();
        waitFor(() -> shows(list, "It is too expensive"));
        clickText(list, "It is too expensive");
        reasons.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog password = latestDialog();
        assertEquals("Enter your password to delete your account", password.getTitleView().getText().toString());
        return password;
    }

    /**
     * Confirms the log out question, waits for the stand-in to end the session, answers the
     * delete-files question and checks the restart.
     */
    private void confirmLogOutAndRestart() {
        MaterialDialog confirm = latestDialog();
        assertEquals("Are you sure you want to log out?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The second question appears only after the log out answer, so its arrival is the point
        // where the session must already be ended.
        waitFor(() -> latestDialog().getContentView() != null && "Do you also want to delete the files downloaded to this device?"
                .contentEquals(latestDialog().getContentView().getText()));
        assertFalse(server.sessionAlive(session));

        untilExit(() -> latestDialog().getActionButton(DialogAction.NEGATIVE).performClick());
        assertRestartedAtWelcome();
    }

    private void assertRestartedAtWelcome() {
        assertFalse(App.prefs.isLoggedIn());
        // The restart is seen through the started-activity queue: first the splash, then the entry
        // screen it forwards to since no login is stored.
        Activity splash = next();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(EntryActivity.class, next().getClass());
    }

    /**
     * Runs the action until the app ends its process (App.restartApplication and
     * clearDataAndRestartApplication), which is refused so the test JVM lives on.
     */
    private static void untilExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes so the test runs normally; only System.exit is turned into
        // ExitRefused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRefused();
            }
        });
        try {
            action.run();
            fail("the app did not end its process");
        } catch (ExitRefused expected) {
            // the process would end here
        } finally {
            // Restored in finally, so a failing action does not leave exits blocked for later
            // tests.
            System.setSecurityManager(previous);
        }
    }

    /**
     * A private type, so only the refused exit is caught; any other SecurityException from the
     * action still propagates.
     */
    private static final class ExitRefused extends SecurityException {
    }

    private static MaterialDialog latestDialog() {
        // The cast assumes the latest dialog is a MaterialDialog; any other dialog type throws
        // ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the nearest clickable view holding the shown text.
     */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("not shown: " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs what the click posted, so dialogs and toasts exist when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
    //</editor-fold>
}
