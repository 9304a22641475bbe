/*
 * Runs the app under Robolectric as a program. main runs the one test through JUnitCore, prints
 * each failure's trace, and exits with 0 on success or 1 otherwise. The test starts Host, advances
 * the main looper past the splash screen's delay, and builds MainActivity from the intent the
 * splash started. It then waits for the home list and its first cover before printing titles and
 * taking screenshots of each tab.
 */
package com.valtetro.musicophone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app under Robolectric from SplashScreen_AC against the server
 * stand-in, prints the songs the home tab shows and saves the screen as target/start.png, then the
 * artists and videos tabs as target/start-artists.png and target/start-videos.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    public static void main(String[] args) {
        // Runs this class's tests without a build tool; the exit code reports whether any of them
        // failed.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.start();
        System.out.println("server stand-in at " + ServerConfig.baseUrl);
        SplashScreen_AC splash = Robolectric.buildActivity(SplashScreen_AC.class).setup().get();
        // Moves the paused main looper's clock 2500 ms ahead, so that work posted with a delay
        // runs, such as the splash screen starting the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Robolectric records a started activity's intent but does not launch it, so MainActivity
        // is built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        RecyclerView songs = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Only this wait's result is checked, so an empty home list fails the run; the results of
        // the waits further down are ignored.
        if (!Host.waitFor(() -> songs.getChildCount() > 0)) {
            throw new AssertionError("the home tab shows no songs");
        }
        Host.waitFor(() -> ((ImageView) songs.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        // Picasso fades the covers in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < songs.getChildCount(); i++) {
            System.out.println("song: " + ((TextView) songs.getChildAt(i).findViewById(R.id.title)).getText());
        }

        save(main, "target/start.png");

        // The other tabs, as a user would open them.
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.artits);
        RecyclerView artists = (RecyclerView) main.findViewById(R.id.recyclerView);
        Host.waitFor(() -> artists.getChildCount() > 0);
        // 500 ms more on the main looper lets posted main-thread work run before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        save(main, "target/start-artists.png");
        nav.setSelectedItemId(R.id.videos);
        ListView videos = (ListView) main.findViewById(R.id.listview);
        Host.waitFor(() -> videos.getChildCount() > 0);
        save(main, "target/start-videos.png");
    }

    private static void save(MainActivity main, String path) throws Exception {
        View screen = main.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the decor view, which must already be laid out. draw
        // paints the whole window into it, and it is written to path as PNG, so path's directory
        // must exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path);
    }
}
