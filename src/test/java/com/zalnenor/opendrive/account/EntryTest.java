/*
 * Drives the welcome screen under Robolectric. Each test opens the sign-up or login form, fills
 * its fields and clicks, then steps the main looper until a dialog, toast or started activity
 * appears. Results are checked on the UI (dialog texts, toasts, button colours) and on the
 * AppTestBase server object (accounts, two-factor codes, live sessions). A successful entry ends
 * in assertMainWithRootListingOf, which reads the stored login from App.prefs and then the next
 * started activity. The seed adds a second account with two-factor on, used only by the two-factor
 * test.
 */
package com.zalnenor.opendrive.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.EntryActivity;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.util.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Sign up, log in (with two-factor) and password reset, from the welcome screen.
 */
public class EntryTest extends AppTestBase {

    /**
     * Address of the second seeded account, the one with active2fa set, so logging in with it
     * brings up the two-factor dialog.
     */
    private static final String TWO_FACTOR = "twofactor@example.com";

    @Override
    protected String seed() throws IOException {
        String seed = super.seed();
        // Cuts the last two characters of the base seed and ends the added text with "]}", so the
        // base seed must end with the two characters that close its accounts array and its top
        // object, or the JSON breaks.
        return seed.substring(0, seed.length() - 2) + ",{\"email\":\"" + TWO_FACTOR + "\","
                + "\"password\":\"second-pass\",\"first_name\":\"Second\",\"last_name\":\"User\","
                + "\"active2fa\":true,\"phone\":\"5550100\"}]}";
    }

    @Test
    public void signUpCreatesTheAccountLogsInAndOpensItsRootListing() {
        Activity entry = open(R.id.welcome_signup_button);
        fillSignup(entry, "New", "Person", "new@example.com", "new-pass", "new-pass");

        entry.findViewById(R.id.signup_button).performClick();
        // Sign-up reaches the server before anything starts, so the test waits for the started
        // activity rather than idling once.
        waitFor(() -> started() != null);

        assertTrue(server.hasAccount("new@example.com"));
        assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
        // A new account has nothing in its root, so the listing shows the empty-folder text
        // instead of any row.
        assertMainWithRootListingOf("new@example.com", "This folder is empty.");
    }

    @Test
    public void signUpFormShowsOneMessagePerInvalidFieldAndSendsNothing() {
        Activity entry = open(R.id.welcome_signup_button);
        // Each row holds first name, last name, email, password, verification and the expected
        // message, and breaks exactly one rule. The last name " " shows that blank-only input
        // counts as empty, and the last row tests the address format once every field is filled.
        String[][] cases = {
                {"", "Person", "new@example.com", "new-pass", "new-pass", "Please enter your first name."},
                {"New", " ", "new@example.com", "new-pass", "new-pass", "Please enter your last name."},
                {"New", "Person", "", "new-pass", "new-pass", "Please enter your email address."},
                {"New", "Person", "new@example.com", "", "new-pass", "Please enter a password."},
                {"New", "Person", "new@example.com", "new-pass", "", "Please enter the password again to verify it."},
                {"New", "Person", "new@example.com", "new-pass", "other-pass", "The two passwords do not match."},
                {"New", "Person", "new.example.com", "new-pass", "new-pass", "Please enter a valid email address."},
        };
        for (String[] c : cases) {
            fillSignup(entry, c[0], c[1], c[2], c[3], c[4]);
            entry.findViewById(R.id.signup_button).performClick();
            // Validation needs no server, so the dialog is already there after the click and no
            // waitFor is used.
            MaterialDialog dialog = latestDialog();
            assertEquals(c[5], dialog.getContentView().getText().toString());
            // Dismissing and idling before the next row keeps latestDialog from returning this
            // row's dialog again.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
        }
        // Both addresses are checked because the last case tried the malformed one.
        assertFalse(server.hasAccount("new@example.com"));
        assertFalse(server.hasAccount("new.example.com"));
        assertNull(started());
    }

    @Test
    public void logInOpensMainWithTheRootListing() {
        Activity entry = open(R.id.welcome_login_button);
        fillLogin(entry, EMAIL, PASSWORD);

        entry.findViewById(R.id.login_button).performClick();
        waitFor(() -> started() != null);

        // The seeded account's root holds a Documents folder, so the wait ends once that text
        // shows in the listing.
        assertMainWithRootListingOf(EMAIL, "Documents");
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity entry = open(R.id.welcome_login_button);
        fillLogin(entry, EMAIL, "not-the-password");

        entry.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("Wrong username or password", latestDialog().getContentView().getText().toString());
        assertNull(started());
        assertFalse(App.prefs.isLoggedIn());
        // A refused login leaves the typed password in its field.
        assertEquals("not-the-password", ((EditText) entry.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void twoFactorLoginPassesOnlyWithTheCodeSentByMessage() {
        Activity entry = open(R.id.welcome_login_button);
        fillLogin(entry, TWO_FACTOR, "second-pass");

        MaterialDialog ask = askCodeBySms(entry);
        String code = server.twoFactorCode(TWO_FACTOR);
        // Chooses a code sure to differ from the real one: "000000", or "111111" when the real
        // code is "000000".
        ask.getInputEditText().setText("000000".equals(code) ? "111111" : "000000");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits on identity, not null: ask stays the latest dialog until the refusal replaces it.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        MaterialDialog refused = latestDialog();
        assertEquals("Invalid verification code", refused.getContentView().getText().toString());
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(started());
        assertFalse(App.prefs.isLoggedIn());

        // After a refusal a new login round is needed, and the code is read again after the second
        // send instead of reusing the first value.
        MaterialDialog askAgain = askCodeBySms(entry);
        askAgain.getInputEditText().setText(server.twoFactorCode(TWO_FACTOR));
        askAgain.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> started() != null);
        assertMainWithRootListingOf(TWO_FACTOR, "This folder is empty.");
    }

    /**
     * Logs in, has the code sent by message from the two-factor dialog, returns the dialog asking again.
     */
    private MaterialDialog askCodeBySms(Activity entry) {
        // The dialog shown before the click, possibly null on the first round, so the wait ends
        // only when a new dialog (the two-factor prompt) takes its place.
        Dialog before = ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        MaterialDialog ask = latestDialog();
        assertEquals("Two-factor authentication", ask.getTitleView().getText().toString());
        assertEquals(entry.getColor(R.color.accent), ask.getActionButton(DialogAction.NEGATIVE).getCurrentTextColor());
        // The neutral button has the code sent by message. The wait ends when a new dialog, the
        // one asking for the code again, replaces this one.
        ask.getActionButton(DialogAction.NEUTRAL).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals("The code has been sent to your phone.", ShadowToast.getTextOfLatestToast());
        return latestDialog();
    }

    @Test
    public void resetPasswordRefusesAnInvalidAddressAndSendsAValidOne() {
        Activity entry = open(R.id.welcome_login_button);
        entry.findViewById(R.id.login_forgot_password).performClick();
        MaterialDialog reset = latestDialog();
        EditText email = reset.getCustomView().findViewById(R.id.email_edit_text);
        // On the primary colour its buttons are white; the two-factor dialog, on white, keeps the accent.
        assertEquals(Color.WHITE, reset.getActionButton(DialogAction.POSITIVE).getCurrentTextColor());
        assertEquals(Color.WHITE, reset.getActionButton(DialogAction.NEGATIVE).getCurrentTextColor());

        email.setText("not-an-address");
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        // An invalid address only toasts, and the dialog stays open for a correction.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isShowing());

        // Padded with spaces to show that such input is still accepted.
        email.setText(" " + EMAIL + " ");
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(reset.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != reset);
        // The reply reads the same whether or not an account exists for the address.
        assertEquals("If an account exists for this email, a new password has been sent to it.",
                latestDialog().getContentView().getText().toString());
    }

    //<editor-fold desc="Helpers">
    private Activity open(int welcomeButton) {
        // The entry screen must be the first activity. The welcome button then switches it to the
        // chosen form, and idle lets that switch finish before any field is looked up.
        Activity entry = launch();
        assertEquals(EntryActivity.class, entry.getClass());
        entry.findViewById(welcomeButton).performClick();
        idle();
        return entry;
    }

    private void fillSignup(Activity a, String first, String last, String email, String password, String verify) {
        ((EditText) a.findViewById(R.id.signup_first_name)).setText(first);
        ((EditText) a.findViewById(R.id.signup_last_name)).setText(last);
        ((EditText) a.findViewById(R.id.signup_email)).setText(email);
        ((EditText) a.findViewById(R.id.signup_password)).setText(password);
        ((EditText) a.findViewById(R.id.signup_verify_password)).setText(verify);
    }

    private void fillLogin(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.login_email)).setText(email);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
    }

    /**
     * The stored login is the account's live session, and MainActivity lists its root.
     */
    private void assertMainWithRootListingOf(String email, String shown) {
        // The stored login must name this email, and its session ID must still be alive on the
        // server, so a login that was saved but not valid fails here.
        assertEquals(email, App.prefs.getLoginResponse().getUserName());
        assertTrue(server.sessionAlive(App.prefs.getLoginResponse().getSessionID()));
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        // The root listing fragment must be the one in main_container.
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof FragmentFileSystemListing);
        // Waits until the text appears anywhere in the window's view tree, which lets the
        // listing's fetch complete.
        waitFor(() -> shows(main.getWindow().getDecorView(), shown));
    }

    private static Intent started() {
        // Peek leaves the intent queued, so next() in assertMainWithRootListingOf can still take
        // it; null means nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static MaterialDialog latestDialog() {
        // The cast expects the latest dialog to be a MaterialDialog; a plain Dialog would throw
        // ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
    //</editor-fold>
}
