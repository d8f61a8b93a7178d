/*
 * Drives OtrActivity's options menu and info button under Robolectric, then checks which fragment
 * fills contentFrameLayout, the action bar title and the lists shown. Each test starts the
 * activity through start() and stores it in a, which every helper reads. open() clicks a menu
 * item, lets queued work run through idle() and returns the fragment now shown. assertPlayer ties
 * three things together: PlayerFragment being shown, and the help and playlist items being
 * visible. Any screen change must therefore switch all three at once.
 */
package com.elrotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MenuTest extends AppTest {
    /**
     * Set by each test before any helper is called; the helpers read it instead of taking the
     * activity as a parameter.
     */
    OtrActivity a;

    Fragment open(int id) {
        shadowOf(a).clickMenuItem(id);
        // Without idle() the fragment transaction the click queues has not run, so frag() would
        // still return the previous fragment.
        idle();
        return frag();
    }

    Fragment frag() {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout);
    }

    void assertPlayer(boolean shown) {
        assertEquals(shown, frag() instanceof PlayerFragment);
        // The help and playlist items are expected visible exactly when the player shows, and
        // hidden on every other screen.
        assertEquals(shown, a.menu.findItem(R.id.action_help).isVisible());
        assertEquals(shown, a.menu.findItem(R.id.action_playlist).isVisible());
    }

    @Test
    public void helpShowsText() {
        a = start();
        View v = open(R.id.action_help).getView();
        assertEquals("Help", a.getSupportActionBar().getTitle());
        assertPlayer(false);
        assertEquals(a.getString(R.string.help_text), ((TextView) v.findViewById(R.id.helpTextView)).getText().toString());
    }

    @Test
    public void backAndHomeReturnToPlayer() {
        a = start();
        open(R.id.action_help);
        a.onBackPressed();
        idle();
        assertPlayer(true);
        assertEquals("Old Time Radio", a.getSupportActionBar().getTitle());
        open(R.id.action_settings);
        assertEquals("Settings", a.getSupportActionBar().getTitle());
        assertPlayer(false);
        // android.R.id.home is the action bar's Up item, and it must restore the player just as
        // the back key did above.
        shadowOf(a).clickMenuItem(android.R.id.home);
        idle();
        assertPlayer(true);
        assertEquals("Old Time Radio", a.getSupportActionBar().getTitle());
    }

    @Test
    public void favoriteEpisodePlays() {
        a = start();
        // favoriteMarkTable is static on OtrActivity, so entries added here are seen by the
        // favorites list the menu opens next.
        OtrActivity.favoriteMarkTable.add(Episode.findEpisode(a, "nightwatch.xml", "A Call at Midnight"));
        OtrActivity.favoriteMarkTable.add(Episode.findEpisode(a, "mainstreet.xml", "Snowed In"));
        ListView list = ((ListFragment) open(R.id.action_favorite_episodes)).getListView();
        assertEquals("Favorite episodes", a.getSupportActionBar().getTitle());
        // Snowed In was added second yet is listed first, so the click on position 1 below picks
        // the Night Watch episode.
        assertEquals("Main Street Family - Snowed In", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(1);
        idle();
        assertPlaying("Night Watch", "A Call at Midnight");
    }

    void assertPlaying(String show, String episode) {
        assertEquals(show, OtrActivity.settings.showTitle);
        assertEquals(episode, OtrActivity.settings.episodeTitle);
        assertPlayer(true);
        // Playback may begin after the click returns, so this waits on isPlaying instead of
        // asserting it once.
        waitFor(() -> a.otrAudioManager.otrMediaPlayer.isPlaying());
    }

    @Test
    public void storedEpisodePlays() throws Exception {
        a = start();
        String[] names = {"Night Watch-The Empty Pier.mp3", "The Locked Room-The Silent Clock.mp3"};
        for (int i = 0; i < 2; i++) {
            File f = new File(AudioFile.MEDIA_FOLDER, names[i]);
            f.createNewFile();
            // The timestamps differ by 1,000,000 ms and the Night Watch file is the older one; the
            // test expects it at position 0.
            f.setLastModified(1000000000000L + i * 1000000);
        }
        // Making The Silent Clock the current episode is what the checked position 1 below relies
        // on.
        Episode.findEpisode(a, "lockedroom.xml", "The Silent Clock").updateSettings(a);
        ListView list = ((ListFragment) open(R.id.action_playlist)).getListView();
        assertEquals("Stored episodes", a.getSupportActionBar().getTitle());
        assertEquals(2, list.getCount());
        assertEquals("Night Watch - The Empty Pier", list.getItemAtPosition(0));
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(0);
        idle();
        assertPlaying("Night Watch", "The Empty Pier");
        // Confirms the player uses the file created above in MEDIA_FOLDER.
        assertEquals(new File(AudioFile.MEDIA_FOLDER, names[0]).getPath(), a.otrAudioManager.audioFile.localFilePath);
    }

    void info() {
        a.findViewById(R.id.infoButton).performClick();
        idle();
    }

    @Test
    public void showInformation() {
        a = start();
        info();
        // With no episode chosen yet, the info button only shows a toast and the player stays on
        // screen.
        assertEquals(a.getString(R.string.no_show_information), ShadowToast.getTextOfLatestToast());
        assertPlayer(true);
        Episode.findEpisode(a, "lockedroom.xml", "The Missing Heir").updateSettings(a);
        info();
        assertEquals("The Locked Room", a.getSupportActionBar().getTitle());
        // Once an episode of The Locked Room is current, info opens a WebView fragment titled with
        // the show, loading a page named like the show's lockedroom.xml file.
        assertEquals("http://downloads.example/ElroTix/Downloads/Info/lockedroom.html",
                shadowOf((WebView) frag().getView()).getLastLoadedUrl());
    }

    @Test
    public void settingsSavedAndApplied() {
        a = start();
        Episode.findEpisode(a, "nightwatch.xml", "The Empty Pier").updateSettings(a);
        View v = open(R.id.action_settings).getView();
        ((SeekBar) v.findViewById(R.id.brightnessSeekBar)).setProgress(60);
        for (int id : new int[] {R.id.continuousPlayCheckBox, R.id.portraitCheckBox, R.id.newAudioPlayerCheckBox})
            ((CheckBox) v.findViewById(id)).performClick();
        // 153 is 60 * 255 / 100: the brightness bar's percent scaled to an image alpha, the same
        // scaling StartTest checks with 20.
        waitFor(() -> ((ImageView) a.findViewById(R.id.backgroundImageView)).getImageAlpha() == 153);
        // The checks after this fresh start show that the brightness and the three checkbox
        // changes survive closing the activity.
        close();
        a = start();
        assertTrue(OtrActivity.settings.continuousPlay);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        waitFor(() -> ((ImageView) a.findViewById(R.id.backgroundImageView)).getImageAlpha() == 153);
        // A non-null private mediaPlayer field, read by reflection, shows the new audio player
        // choice took effect after the restart.
        assertNotNull(ReflectionHelpers.getField(a.otrAudioManager.otrMediaPlayer, "mediaPlayer"));
    }
}
