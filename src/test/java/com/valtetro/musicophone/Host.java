/*
 * Sets up what every Robolectric test here shares: one local catalogue server kept for all tests,
 * ServerConfig.baseUrl pointed at it, Picasso's provider, and a MediaPlayer info provider that
 * records each data source the app plays. Tests call start in their @Before, may then point
 * baseUrl elsewhere (notJson, an unreachable port) or drop the network with offline, and call
 * waitFor to run the paused main looper while background requests go on in real time.
 */
package com.valtetro.musicophone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.CatalogueServer;

/**
 * The host's part that the start and the tests share: the server stand-in on this machine, Picasso's
 * provider, the media info Robolectric's MediaPlayer needs, and waiting on the paused main looper.
 */
final class Host {
    /**
     * Null until the first start; after that the same HTTP server and its port are reused.
     */
    static CatalogueServer server;
    /** What the app last gave a MediaPlayer to play. */
    static DataSource lastSource;

    private Host() {
    }

    /** Starts the stand-in once and points ServerConfig.baseUrl at it. */
    static void start() throws Exception {
        if (server == null) {
            server = new CatalogueServer(new File("stubs"));
        }
        // Set on every call, so calling start again restores the address after a test has pointed
        // baseUrl elsewhere.
        ServerConfig.baseUrl = server.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Cleared so that a test waiting for a non-null lastSource sees only a source given during
        // that test.
        lastSource = null;
        // A 1 s track that takes 100 ms to prepare, as a stream does.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            lastSource = dataSource;
            return new ShadowMediaPlayer.MediaInfo(1000, 100);
        });
    }

    /** Takes every network away. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The stand-in's address with every path turned into its cover image: 200, but no JSON. */
    static String notJson() {
        // The question mark puts whatever path the app appends into the query, for example
        // base/files/cover.png?/songdetails, so the server still matches /files/cover.png. This
        // needs start to have run first, or server is null.
        return server.baseUrl() + "/files/cover.png?";
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time. Each round moves the main looper 10 ms along its own clock
        // and then sleeps 10 ms, so posted main-thread work and the HTTP threads both make
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return true;
    }
}
