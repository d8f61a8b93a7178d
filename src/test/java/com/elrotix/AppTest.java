package com.elrotix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests: the content server stand-in on loopback, with the JVM's HTTP
 * pointed at it as a proxy so the app's URLs stay as written, and OtrActivity started by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Extractor.class)
public abstract class AppTest {
    static ContentServer server;
    static final int HOUR = 3600000;

    /** The extractor's samples as real-time audio, 20 ms each, so that MyPlayer's position moves and seeks. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        long us;
        @Implementation protected long getSampleTime() { return us; }
        @Implementation protected void seekTo(long t, int mode) { us = t; }
        @Implementation protected boolean advance() { Utilities.sleep(20); us += 20000; return true; }
        @Implementation protected int readSampleData(java.nio.ByteBuffer b, int o) {
            return us < HOUR * 1000L ? super.readSampleData(b, o) : -1;
        }
    }

    /** Hour-long media for every catalog episode, for both players, and an empty media folder. */
    static void media() throws Exception {
        for (File x : AudioFile.getFilesSortedByDate())
            x.delete();
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(HOUR, 0));
        // a device's MediaPlayer answers getDuration (read by onDestroy) before it has media; the shadow needs some
        ShadowMediaPlayer.setCreateListener((p, s) -> s.doSetDataSource(DataSource.toDataSource("")));
        MediaFormat f = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
        f.setLong(MediaFormat.KEY_DURATION, HOUR * 1000L);
        for (File x : new File("stubs/content/ElroTix/Downloads/Images/catalog").listFiles()) {
            Matcher m = Pattern.compile("title=\"(.*?)\"").matcher(new String(Files.readAllBytes(x.toPath())));
            String show = m.find() ? m.group(1) : "";
            while (m.find())
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(
                        new File(AudioFile.MEDIA_FOLDER, show + "-" + m.group(1) + ".mp3").getPath()), f, new byte[512]);
        }
    }

    ActivityController<OtrActivity> controller;

    @Before
    public void startServer() throws Exception {
        media();
        if (server == null)
            server = new ContentServer(0, new File("stubs/content"));
        serverUp(true);
    }

    @After
    public void closeApp() {
        if (controller != null)
            close();
    }

    void close() {
        controller.pause().stop().destroy();
        controller = null;
    }

    /** Chooses an episode as the select screen does. */
    static void choose(OtrActivity a, String xml, String title) {
        Episode.findEpisode(a, xml, title).updateSettings(a);
        Messaging.send(a, Messaging.MessageID.PLAY_SELECTED_EPISODE);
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
