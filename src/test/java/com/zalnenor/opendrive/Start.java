package com.zalnenor.opendrive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity under Robolectric, against the API stand-in seeded from
 * -Dseed (default: stubs/host/resources/seed-example.json) and logged in first when -Dlogin=
 * email:password is given. Prints the activity and fragments on screen and saves the first screen
 * as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Override
    protected String seed() throws IOException {
        // Called from startServer before the test method runs, so -Dseed is read before any login
        // happens; a missing file makes the test error.
        return Files.readString(Paths.get(System.getProperty("seed",
                "stubs/host/resources/seed-example.json")));
    }

    @Test
    public void start() throws IOException {
        String login = System.getProperty("login");
        if (login != null) {
            logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Activity activity = launch();
        long settle = System.currentTimeMillis() + 2000;
        // waitFor idles the main looper on each pass, so pending network callbacks and UI updates
        // land before the screen is read.
        waitFor(() -> System.currentTimeMillis() > settle);

        System.out.println("Activity on screen: " + activity.getClass().getName());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            System.out.println("Fragment on screen: " + fragment.getClass().getName());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen saved: " + png.getAbsolutePath());
    }
}
