package com.zalnenor.opendrive.viewer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnenor.opendrive.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Viewer jobs start from the root listing of a logged-in user whose root holds the given files.
 */
abstract class ViewerTestBase extends AppTestBase {

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==";

    /**
     * The root's files as seed JSON objects, e.g. {"name":"a.txt","text":"Hi"}.
     */
    abstract String files();

    /**
     * The root's folders as seed JSON objects, none unless a test names some.
     */
    String folders() {
        return "";
    }

    @Override
    protected String seed() {
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                + "\"first_name\":\"Demo\",\"last_name\":\"User\",\"folders\":[" + folders() + "],"
                + "\"files\":[" + files() + "]}]}";
    }

    /**
     * Logs in, starts the app and waits for the root listing to show this file name.
     */
    Activity listing(String name) throws Exception {
        logIn(EMAIL, PASSWORD);
        Activity main = launch();
        waitFor(() -> shows(main.getWindow().getDecorView(), name));
        return main;
    }

    /**
     * Clicks the nearest clickable view around the shown text, as a finger on that row would.
     */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Waits for the app to ask for an activity of this type (others asked for meanwhile, such as
     * the permission screen, are passed over) and starts it as the system would.
     */
    <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, asked(type)).setup().get();
    }

    /**
     * The intent of the next activity of this type the app asks for.
     */
    Intent asked(Class<? extends Activity> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        });
        return intent[0];
    }
}
