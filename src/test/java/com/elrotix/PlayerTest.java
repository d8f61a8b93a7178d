/*
 * Exercises playback under both audio players. players() yields false and true, and the runner
 * builds PlayerTest once with each, so every test runs twice. prefs writes the player choice and
 * continuous play before start(). run then advances Robolectric's system clock in 100 ms steps
 * until a condition holds, which is how the tests wait for downloads and playback. The static
 * helpers read the seek bar, texts and player state of an OtrActivity, and PlaybackEndTest and
 * SelectTest use them too.
 */
package com.elrotix;

import static com.elrotix.Messaging.MessageID.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest extends AppTest {
    @Parameters(name = "mediaPlayer={0}")
    public static List<Object[]> players() {
        return Arrays.asList(new Object[][] {{false}, {true}});
    }

    final boolean mediaPlayer;
    OtrActivity a;

    public PlayerTest(boolean mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /** The player and continuous play written to preferences before start. */
    static void prefs(boolean mediaPlayer, boolean continuous) {
        Context c = RuntimeEnvironment.getApplication();
        Settings s = new Settings(c);
        s.useNewAudioPlayer = mediaPlayer;
        s.continuousPlay = continuous;
        // Written before start(), since the tests expect the activity to read these values when it
        // starts.
        s.write(c);
    }

    /** Runs the app, MediaPlayer's clock too, until the condition holds. */
    static void run(BooleanSupplier c) {
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so waiting for 30 s of further playback takes at
            // least 300 polls.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    static SeekBar bar(OtrActivity a) {
        return (SeekBar) a.findViewById(R.id.seekBar);
    }

    static String text(OtrActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Playing the whole downloaded file. */
    static boolean playing(OtrActivity a) {
        // A partly downloaded file, or a bar still at 0, does not count as playing.
        return a.otrAudioManager.audioFile.percentDownloaded == 100 && a.otrAudioManager.otrMediaPlayer.isPlaying()
                && bar(a).getProgress() > 0;
    }

    /** The play/pause button offers Play and the player is not playing. */
    static boolean paused(OtrActivity a) {
        return text(a, R.id.playPauseButton).equals("Play") && !a.otrAudioManager.otrMediaPlayer.isPlaying();
    }

    /** The user moves the seek bar to msec. */
    static void drag(OtrActivity a, int msec) {
        // fromUser true makes the app treat this as the user's move; the bar itself is not set
        // here, so seek waits for the progress to follow.
        shadowOf(bar(a)).getOnSeekBarChangeListener().onProgressChanged(bar(a), msec, true);
    }

    static void seek(OtrActivity a, int msec) {
        drag(a, msec);
        // Waits until the progress the player reports reaches msec, since drag only notifies the
        // listener.
        run(() -> bar(a).getProgress() >= msec);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void playsAfterDownloadSavesAndResumes() throws Exception {
        prefs(mediaPlayer, false);
        a = start();
        List<String> status = new ArrayList<>();
        new Messaging((id, i) -> {
            // Records each status text the app broadcasts, so the format can be checked once the
            // download is done.
            if (id == UPDATE_STATUS_VIEW) status.add(i.getStringExtra("statusText"));
        }).registerReceiver(a);
        choose(a, "nightwatch.xml", "The Empty Pier");
        run(() -> playing(a) && bar(a).getMax() == HOUR);
        // Matches texts such as 0:05/12:34 (7%): position, duration and a percentage.
        assertTrue(status.stream().anyMatch(s -> s.matches("\\d+:\\d\\d/\\d+:\\d\\d \\(\\d+%\\)")));
        // More than 20000 bytes shows the whole file was saved in MEDIA_FOLDER, named show title,
        // dash, episode title.
        assertTrue(new File(AudioFile.MEDIA_FOLDER, "Night Watch-The Empty Pier.mp3").length() > 20000);
        // 600000 ms is 10:00, which is why the status text after the restart should start with
        // "10:".
        seek(a, 600000);
        close();
        // Closing saves the position, so the next start resumes at or past ten minutes.
        assertTrue(OtrActivity.settings.episodePosition >= 600000);
        a = start();
        // Checked right after start with no wait, so resuming must begin playback during start
        // itself.
        assertTrue(playing(a) && text(a, R.id.playPauseButton).equals("Pause"));
        run(() -> bar(a).getProgress() >= 600000 && text(a, R.id.statusTextView).startsWith("10:"));
        seek(a, HOUR - 20000);
        close();
        // Closing 20 s before the end stores 0 instead of the position.
        assertEquals(0, OtrActivity.settings.episodePosition);
    }

    @Test
    public void failedDownloadShowsCannotConnect() throws Exception {
        prefs(mediaPlayer, false);
        a = start();
        serverUp(false);
        choose(a, "nightwatch.xml", "The Empty Pier");
        run(() -> text(a, R.id.statusTextView).equals(a.getString(R.string.cannot_connect_to_server)));
        // No file may remain after the failed download.
        assertEquals(0, AudioFile.getFileList().length);
    }

    void key(int code) {
        // Only ACTION_DOWN is sent, and the app is expected to act on it alone.
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    int at() {
        return bar(a).getProgress();
    }

    @Test
    public void controlsActOnThePlayer() throws Exception {
        prefs(mediaPlayer, false);
        a = start();
        // The drag and the phone state changes come before any episode is chosen, and must not
        // throw.
        drag(a, 60000);
        idle();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        choose(a, "nightwatch.xml", "The Empty Pier");
        run(() -> playing(a));
        seek(a, 2400000);
        click(R.id.skipAheadButton);
        // Skip ahead moves 30 s: from 2,400,000 ms the bar must reach 2,430,000.
        run(() -> at() >= 2430000);
        click(R.id.skipBackButton);
        run(() -> at() < 2430000);
        click(R.id.playPauseButton);
        run(() -> paused(a));
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        run(() -> playing(a) && text(a, R.id.playPauseButton).equals("Pause"));
        int p = at();
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // The next key skips ahead by the same 30 s as skipAheadButton.
        run(() -> at() >= p + 30000);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        run(() -> at() < p + 30000);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        run(() -> paused(a));
        choose(a, "lockedroom.xml", "The Silent Clock");
        run(() -> playing(a) && text(a, R.id.playPauseButton).equals("Pause"));
        // A ringing call pauses the player.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        run(() -> paused(a));
        // Kept so the player can be inspected after the activity closes.
        OtrMediaPlayer paused = a.otrAudioManager.otrMediaPlayer;
        close();
        // For the older player, closing must release it so its duration reads 0; when mediaPlayer
        // is true the check passes at once.
        run(() -> mediaPlayer || paused.getDuration() == 0);
    }
}
