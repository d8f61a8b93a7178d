package com.elrotix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the tests: the content server stand-in on loopback, with the JVM's HTTP
 * pointed at it as a proxy so the app's URLs stay as written, and OtrActivity started by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ContentServer server;
    ActivityController<OtrActivity> controller;

    @Before
    public void startServer() throws Exception {
        if (server == null)
            server = new ContentServer(0, new File("stubs/content"));
        serverUp(true);
    }

    @After
    public void closeApp() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Points the JVM's HTTP at the content server, or at a closed port as if it were down. */
    static void serverUp(boolean up) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(up ? server.getPort() : 1));
    }

    /** Starts the app as its launcher would and waits for the catalog. */
    OtrActivity start() {
        controller = Robolectric.buildActivity(OtrActivity.class).setup();
        waitFor(() -> Catalog.getCatalog().isValid() && OtrActivity.settings.lastUpdateCheck != 0);
        return controller.get();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Utilities.sleep(20);
        }
    }

    /** The player's status line. */
    String status() {
        return ((TextView) controller.get().findViewById(R.id.statusTextView)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
