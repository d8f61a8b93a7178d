/*
 * Checks what happens when an episode reaches its end or passes most of its length, and what the
 * random button does. It runs once for each audio player that PlayerTest.players() supplies. The
 * helpers lean on PlayerTest's static ones: choose picks an episode, run advances the clock until
 * a condition holds, and end() drags the seek bar to two seconds before HOUR. The mark tables on
 * OtrActivity are static, so the random and heard marks set here feed straight into what the app
 * plays next.
 */
package com.elrotix;

import static com.elrotix.PlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaybackEndTest extends AppTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "mediaPlayer={0}")
    public static List<Object[]> players() {
        return PlayerTest.players();
    }

    final boolean mediaPlayer;
    OtrActivity a;

    public PlaybackEndTest(boolean mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * True only once the named episode is current and its whole file is playing, as
     * PlayerTest.playing defines it.
     */
    boolean now(String title) {
        return OtrActivity.settings.episodeTitle.equals(title) && playing(a);
    }

    void end() {
        drag(a, HOUR - 2000);
    }

    void random(String... shows) {
        for (String s : shows)
            OtrActivity.randomMarkTable.Add(s);
    }

    @Test
    public void endMarksHeardAndPlaysNextOrRandom() throws Exception {
        // Continuous play is on, so ending The Empty Pier should move on to Shadow on the Stair.
        prefs(mediaPlayer, true);
        a = start();
        choose(a, "nightwatch.xml", "The Empty Pier");
        run(() -> playing(a));
        end();
        run(() -> now("Shadow on the Stair"));
        assertTrue(OtrActivity.heardMarkTable.Contains("Night Watch", "The Empty Pier"));
        // With three random shows marked, the end of The Last Streetcar may be followed by any of
        // them, so the check below accepts one of three titles.
        random("Night Watch", "The Locked Room", "Main Street Family");
        choose(a, "nightwatch.xml", "The Last Streetcar");
        run(() -> now("The Last Streetcar"));
        end();
        run(() -> OtrActivity.heardMarkTable.Contains("Night Watch", "The Last Streetcar") && playing(a)
                && Arrays.asList("Shadow on the Stair", "The Silent Clock", "The New Radio")
                        .contains(OtrActivity.settings.episodeTitle));
    }

    @Test
    public void heardPastNinetyPercentAndPlayPauseAfterEndReplays() throws Exception {
        prefs(mediaPlayer, false);
        a = start();
        choose(a, "lockedroom.xml", "The Silent Clock");
        run(() -> playing(a));
        // HOUR / 100 * 92 is 92 percent in; passing that point is enough for the heard mark,
        // before the end is reached.
        seek(a, HOUR / 100 * 92);
        run(() -> OtrActivity.heardMarkTable.Contains("The Locked Room", "The Silent Clock"));
        end();
        // Continuous play is off, so the end leaves the player paused instead of moving on.
        run(() -> paused(a));
        a.findViewById(R.id.playPauseButton).performClick();
        // Play after the end starts the same episode over, so progress is back below half.
        run(() -> now("The Silent Clock") && bar(a).getProgress() < HOUR / 2);
    }

    String alert() {
        a.findViewById(R.id.randomButton).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null means no dialog appeared, which the last check takes to mean the random button
        // started playback.
        String s = d == null ? null : shadowOf(d).getMessage().toString();
        // Reset so the next call never reads this dialog again.
        ShadowAlertDialog.reset();
        return s;
    }

    @Test
    public void randomButtonAlertsOrPlaysUnheard() throws Exception {
        prefs(mediaPlayer, false);
        a = start();
        // Clears dialogs left from start, such as the Welcome dialog, so the first alert() sees
        // only the random button's.
        ShadowAlertDialog.reset();
        assertEquals(a.getString(R.string.select_random_shows), alert());
        random("Night Watch", "The Locked Room");
        assertEquals(a.getString(R.string.random_select_more), alert());
        random("Uncle Ned's Store");
        for (String x : new String[] {"lockedroom.xml", "unclened.xml"})
            for (Episode e : Episode.parseEpisodeXml(a, x))
                OtrActivity.heardMarkTable.Add(e.showTitle, e.title);
        // Every episode of two of the three random shows is now heard, which the app reports as
        // too few unheard episodes.
        assertEquals(a.getString(R.string.random_not_enough_unheard), alert());
        random("Main Street Family");
        assertNull(alert());
        run(() -> playing(a));
        // Either title passes, because the pick among unheard episodes is random.
        assertTrue(Arrays.asList("The Empty Pier", "The New Radio").contains(OtrActivity.settings.episodeTitle));
    }
}
