package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.App;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;

/**
 * Runs the app under Robolectric against the API stand-in, which listens where the api.url
 * setting points: a free port on this machine, picked once for the test JVM when unset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "demo@example.com";
    protected static final String PASSWORD = "demo-pass";

    protected ApiServer server;

    /**
     * The accounts, folders and files the stand-in starts with.
     */
    protected String seed() throws IOException {
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                + "\"first_name\":\"Demo\",\"last_name\":\"User\",\"folders\":[{\"name\":\"Documents\","
                + "\"files\":[{\"name\":\"welcome.txt\",\"text\":\"Hello\"}]}],"
                + "\"files\":[{\"name\":\"notes.md\",\"text\":\"# Notes\"}]}]}";
    }

    @Before
    public void startServer() throws IOException {
        if (System.getProperty("api.url") == null) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("api.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        server = ApiServer.start(URI.create(System.getProperty("api.url")).getPort(), seed());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores the login that the stand-in answers for these credentials, as the login screen does.
     */
    protected void logIn(String email, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(server.url() + "api/v1/session/login.json").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(email, "UTF-8") + "&passwd="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String json = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        App.prefs.setLoginResponse(new Gson().fromJson(json, LoginResponse.class));
    }

    protected static String session() {
        return App.prefs.getLoginResponse().getSessionID();
    }

    /**
     * Changes the account behind the app's back, as another device would.
     */
    protected void post(String path, String json) throws IOException {
        send(path, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the body to the stand-in as another device would, and returns its answer.
     */
    protected String send(String path, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Starts the manifest's launcher activity and returns the screen it hands on to.
     */
    protected Activity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    /**
     * Starts the activity that was last asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) fail("no activity was started");
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper until the condition holds: network answers come on other threads.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether a shown view under root has exactly this text.
     */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /**
     * The shown text view under root with exactly this text, or null.
     */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
