/*
 * Tests the catalog's life by starting OtrActivity under Robolectric with HTTP routed to AppTest's
 * server. A first start fetches and unpacks the catalog; a failed fetch shows an error and is
 * tried again; a later start loads the saved catalog without the network. Once the last update
 * check is made four days old, a further start fetches a changed catalog and shows the added show
 * in a dialog. Each test waits on the main looper for a status text, catalog state or dialog.
 */
package com.elrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogTest extends AppTest {
    @Test
    public void firstStartDownloadsCatalog() {
        OtrActivity a = start();
        // nightwatch.xml is one of the show files from the zip, so finding it in the app's files
        // directory shows the catalog was unzipped there.
        assertTrue(a.getFileStreamPath("nightwatch.xml").exists());
        waitFor(() -> status().equals(a.getString(R.string.touch_the_mic)));
        assertEquals("Mystery", Catalog.getCatalog().getGenreTitle("The Locked Room"));
    }

    @Test
    public void failedDownloadRetriesEveryTenSeconds() {
        // HTTP now points at a closed port, so the first fetch fails.
        serverUp(false);
        controller = Robolectric.buildActivity(OtrActivity.class).setup();
        waitFor(() -> status().equals("Cannot connect to server"));
        serverUp(true);
        // Advancing the looper clock by ten seconds runs the retry the activity schedules after
        // the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Retrieving content…", status());
        waitFor(() -> status().equals("Touch the mic to choose an episode"));
        assertTrue(Catalog.getCatalog().isValid());
    }

    @Test
    public void laterStartLoadsFileAndAfterThreeDaysAlertsNewShows() throws Exception {
        start();
        // With the server unreachable, a valid catalog after restart can only come from the saved
        // content.xml.
        serverUp(false);
        restart();
        assertTrue(Catalog.getCatalog().isValid());

        File root = Files.createTempDirectory("content").toFile();
        File catalog = new File(root, "ElroTix/Downloads/Images/catalog");
        catalog.mkdirs();
        for (File f : new File("stubs/content/ElroTix/Downloads/Images/catalog").listFiles())
            Files.copy(f.toPath(), new File(catalog, f.getName()).toPath());
        File content = new File(catalog, "content.xml");
        // Adds a genre holding one new show, so the next download differs from the saved catalog
        // and Catalog.download lists that show in newShowContent.
        Files.writeString(content.toPath(), Files.readString(content.toPath()).replace("</content>",
                "<genre title=\"Western\"><show title=\"El Niño Ranch\" xml=\"unclened.xml\" image=\"\"/></genre></content>"));
        ContentServer newServer = new ContentServer(0, root);
        System.setProperty("http.proxyPort", String.valueOf(newServer.getPort()));
        // Moves the last check four days back, counted in seconds, so the restart treats it as
        // overdue.
        OtrActivity.settings.lastUpdateCheck -= 4 * 24 * 60 * 60;
        OtrActivity.settings.write(controller.get());
        restart();
        assertEquals("Checking for new content…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> Catalog.getCatalog().genreList.contains("Western"));
        assertEquals("Western", Catalog.getCatalog().getGenreTitle("El Niño Ranch"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "New content".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        newServer.stop();
    }

    void restart() {
        close();
        controller = Robolectric.buildActivity(OtrActivity.class).setup();
        // Runs the main looper so start-up work posted during setup is done before the test
        // checks.
        idle();
    }
}
