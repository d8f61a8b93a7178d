/*
 * Drives episode playback: it owns one OtrMediaPlayer, loads or downloads the show catalog when
 * built, and acts on broadcast commands (select, resume, seek, skip, play/pause, next, random)
 * that arrive through Messaging. Playback starts in two steps: playEpisode builds an AudioFile,
 * and that file's listener callback startPlaying sets the data source, prepares the player and
 * starts at the saved position. Progress goes back out as UPDATE_SEEK_BAR and UPDATE_STATUS_VIEW
 * messages, sent by a once-per-second timer and after each user action. Titles, position and
 * duration live in the shared settings object and are written at key points so a later run can
 * resume.
 */
package com.elrotix;

import static com.elrotix.OtrActivity.heardMarkTable;
import static com.elrotix.OtrActivity.randomMarkTable;
import static com.elrotix.OtrActivity.settings;
import static com.elrotix.Utilities.minSec;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elrotix.AudioFile.AudioPlayerListener;
import com.elrotix.Messaging.MessageID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

/**
 * Registered as every listener of its own player and as the Messaging receiver, so completion,
 * errors and user commands all arrive here.
 */
public class OtrAudioManager implements  MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, Messaging.OnReceivedMessage {
	
	Context context;
	Messaging messaging;

	/**
	 * Volatile because the Timer thread reads it while onDestroy sets it to null; the timer task
	 * checks for null before each use.
	 */
	volatile OtrMediaPlayer otrMediaPlayer;

	Timer timer;
	AudioFile audioFile;
	/**
	 * Suffix such as " (42%)" appended to the status time text while an episode downloads; empty
	 * when no download is running or it has reached 99%.
	 */
	public String percentageDownloaded = "";

	/**
	 * Set on completion and cleared when startPlaying succeeds; play/pause uses it to restart from
	 * the beginning instead of resuming a finished player.
	 */
	boolean episodePlaybackCompleted = false;

	Random random = new Random();
	
	/**
	 * Stops the timer from adding the same episode to heardMarkTable each second; startPlaying
	 * seeds it from the table.
	 */
	boolean markedAsHeard = false;

	Handler handler = new Handler();

	int lastKnownPosition = 0;

	// Registered while the manager lives; onDestroy unregisters it.
	PhoneStateListener callStateListener;

	public class OtrBinder extends Binder {
		OtrAudioManager getService() { 
			return OtrAudioManager.this;
		}
	}
	
	/**
	 * The MediaPlayer path is offered only on API level 16 (Jelly Bean) or later.
	 */
	public static boolean isNewPlayerAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public OtrAudioManager(Context context, boolean useNewAudioPlayer) {
		this.context = context;
		
		Utilities.log("creating media player object");
		// All five listeners are this manager; with the alternate player the wrapper just keeps
		// the reference and forwards completion.
		otrMediaPlayer = new OtrMediaPlayer(useNewAudioPlayer);
		otrMediaPlayer.setOnCompletionListener(this);
		otrMediaPlayer.setOnErrorListener(this);
		otrMediaPlayer.setOnInfoListener(this);
		otrMediaPlayer.setOnPreparedListener(this);
		otrMediaPlayer.setOnSeekCompleteListener(this);
		
		messaging = new Messaging(this);
		messaging.registerReceiver(context);
		
		AudioFile.createMediaFolder();
		
		// With no stored catalog it is fetched; otherwise the saved episode resumes, and a refresh
		// starts when the last check is over 259,200 seconds (3 days) old, since lastUpdateCheck
		// is kept in seconds.
		if (!Catalog.getCatalog().loadFromFile(context)) {
			downloadCatalog();
			sendUpdateStatusViewMessage(context.getString(R.string.retrieving_content_xml));
		} else {
			Messaging.send(context, Messaging.MessageID.RESUME_PLAYING_EPISODE);
			
			// Once the catalog is loaded, see whether it's been 3 days
			// since our last update check
			long now = System.currentTimeMillis() / 1000;
			if ((now - settings.lastUpdateCheck) > (60 * 60 * 24 * 3)) {
				Toast.makeText(context, R.string.checking_for_new_content, Toast.LENGTH_SHORT).show();
				downloadCatalog();
			}
		}

		// First run after 1 second, then every second on the Timer's own thread.
		timer = new Timer();
	    timer.schedule(timertask, 1000, 1000);
	    
	    setupIncomingCallListener();
	}
	
	/**
	 * Saves the final position and duration, then stops the timer, message receiver and call
	 * listener before releasing the player; afterwards otrMediaPlayer is null.
	 */
	public void onDestroy(Context context) {

		if (otrMediaPlayer != null) {
			settings.episodeDuration = otrMediaPlayer.getDuration();
			settings.episodePosition = otrMediaPlayer.getCurrentPosition();
		}
		
		// If the user finished listening less than 30 seconds ago,
		// set the episode position back to 0.
		if (settings.episodeDuration - settings.episodePosition < 30000) {
			settings.episodePosition = 0;
		}

		settings.write(context);
	
		timer.cancel();
		
		messaging.unregisterReceiver(context);
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		otrMediaPlayer.reset();
		otrMediaPlayer.release();
		otrMediaPlayer = null;
	}
	
	private void resetMediaPlayer() {
		if (otrMediaPlayer != null)
			otrMediaPlayer.reset();
	}
	
	// Download the content.xml resource in a separate thread
	private class DownloadTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... args) {
			return Catalog.getCatalog().download(context);
		}

		@Override
		protected void onPostExecute(Integer downloadResultCode) {
			// Code 0 means success; any other code is used as a string resource id for the error
			// text.
			switch (downloadResultCode) {
			case 0:
				// A lastUpdateCheck of 0 means no download has succeeded yet, so the first-run
				// prompt replaces the retrieving text.
				if (settings.lastUpdateCheck == 0) {
					sendUpdateStatusViewMessage(context.getString(R.string.touch_the_mic));
				}
				
				settings.lastUpdateCheck = System.currentTimeMillis() / 1000;
				settings.write(context);
				
				String newContent = Catalog.getCatalog().newShowContent;
				// The alert is shown only when the new-content text has more than 10 characters.
				if (newContent != null && newContent.length() > 10) {
					Intent intent = new Intent();
					intent.putExtra("caption", context.getString(R.string.new_content));
					intent.putExtra("message", newContent);
					Messaging.send(context, Messaging.MessageID.SHOW_ALERT, intent);
				}

				break;
			default:
				// chances are good that the user doesn't know how to
				// re-download the resource and/or it probably won't
				// help to do so if the server is down.  So, just
				// retry the download several seconds later with
				// a message "retrieving content".
				if (settings.lastUpdateCheck == 0) {
					sendUpdateStatusViewMessage(context.getString(downloadResultCode));
					handler.postDelayed(new Runnable() {
						public void run() {
							downloadCatalog();
							sendUpdateStatusViewMessage(context.getString(R.string.retrieving_content_xml));
						}
						}, 10 * 1000);
				}
				break;
			}
		}
	}

	/**
	 * Returns at once; the result is handled in onPostExecute.
	 */
	public void downloadCatalog() {
		new DownloadTask().execute();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Utilities.log("MediaPlayer onInfo: what=" + what + " extra:" + extra);
		return false;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utilities.log("MediaPlayer onError: what=" + what + " extra:" + extra);
		// Returning false indicates that onCompletion should be called.
		return false;
	}
	
	/**
	 * Also reached from OtrMediaPlayer with a null argument when the alternate player finishes; mp
	 * is not used.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		updateMicAndPlayPauseButton(false);
		episodePlaybackCompleted = true;
		settings.episodePosition = 0;
		settings.write(context);
		
		heardMarkTable.Add(settings.showTitle, settings.episodeTitle);
		
		if (settings.continuousPlay) {
			// Continuous play uses random play when at least 3 shows are marked for it, otherwise
			// the next episode.
			if (randomMarkTable.getCount() >= 3) {
				Messaging.send(context, Messaging.MessageID.PLAY_RANDOM_EPISODE);
			} else {
				Messaging.send(context, Messaging.MessageID.PLAY_NEXT_EPISODE);
			}
		}
		
		updateSeekBar(settings.episodePosition, settings.episodeDuration);
		updateStatusTextWithEpisodeTime();
	}
	
	private void updateMicAndPlayPauseButton(boolean isPlaying) {
		if (isPlaying)
			Messaging.send(context, Messaging.MessageID.PLAYING);
		else
			Messaging.send(context, Messaging.MessageID.NOT_PLAYING);
	}

	/**
	 * playFromStart clears the saved position so startPlaying begins at 0; otherwise the saved
	 * position is kept for resuming. An empty episode title means nothing has been selected.
	 */
	public void playEpisode(boolean playFromStart) {
		resetMediaPlayer();
		
		if (playFromStart) {
			settings.episodePosition = 0;
			settings.episodeDuration = 0;
			settings.write(context);
		}
		
		if (settings.episodeTitle.length() > 0) {
			audioFile = new AudioFile(settings.showTitle, settings.episodeTitle, audioPlayerListener);
			// When tryToPlay returns false, the saved position and duration are cleared and the
			// controls show stopped.
			if (audioFile.tryToPlay(settings.episodeUrl)) {
				updateStatusTextWithEpisodeTime();
				updateSeekBar(settings.episodePosition, settings.episodeDuration);
				updateMicAndPlayPauseButton(true);
			} else {
				sendUpdateStatusViewMessage(context.getString(R.string.contacting_server));
				settings.episodePosition = 0;
				settings.episodeDuration = 0;
				settings.write(context);
				updateSeekBar(0, 0);
				updateMicAndPlayPauseButton(false);
			}
		} else {
			Utilities.log("nothing to play");
			sendUpdateStatusViewMessage(context.getString(R.string.touch_the_mic));
		}
	}
	
	@Override
	public void onReceivedMessage(MessageID msgId, Intent intent) {
		switch(msgId) {
			case PLAY_SELECTED_EPISODE:
				// A selection while the previous file is still downloading cancels that download
				// and re-sends the same message, so the second pass finds audioFile null and plays
				// from the start.
				if (audioFile == null || audioFile.percentDownloaded >= 100) {
					playEpisode(true);
				} else {
					audioFile.stopDownloading();
					audioFile = null;
					percentageDownloaded = "";
					Messaging.send(context, MessageID.PLAY_SELECTED_EPISODE);
				}
				break;
				
			case RESUME_PLAYING_EPISODE:
				playEpisode(false);
				break;
	
			case SEEK_TO:
				// Nothing is seeked before an episode has started or while a new selection has
				// cleared audioFile.
				if (otrMediaPlayer != null && audioFile != null) {
					int msec = intent.getExtras().getInt("msec");
					// Seeks are capped at the downloaded part: at 40% of a 600,000 ms episode the
					// limit is 240,000 ms. The product is taken in long so it cannot overflow int.
					long downloadMsec = (long)audioFile.percentDownloaded * otrMediaPlayer.getDuration() / 100;
					otrMediaPlayer.seekTo(Math.min((int)downloadMsec, msec));
				}
				break;
		
			case BUTTON_SKIP_BACK:
				if (otrMediaPlayer != null) {
					// Thirty seconds back, never below 0.
					otrMediaPlayer.seekTo(Math.max(0, otrMediaPlayer.getCurrentPosition() - (30 * 1000)));
					updateStatusTextWithEpisodeTime();
					updateSeekBar(otrMediaPlayer.getCurrentPosition(), otrMediaPlayer.getDuration());
				}
				break;
		
			case BUTTON_SKIP_AHEAD:
				if (otrMediaPlayer != null) {
					// Thirty seconds ahead, never past the duration.
					otrMediaPlayer.seekTo(Math.min(otrMediaPlayer.getCurrentPosition() + (30 * 1000), otrMediaPlayer.getDuration()));
					updateStatusTextWithEpisodeTime();
					updateSeekBar(otrMediaPlayer.getCurrentPosition(), otrMediaPlayer.getDuration());
				}
				break;
		
			case BUTTON_PLAY_PAUSE:
				// After completion, play/pause restarts the episode from the start.
				if (episodePlaybackCompleted) {
					playEpisode(true);
				} else if (otrMediaPlayer.isPlaying()) {
					otrMediaPlayer.pause();
					updateMicAndPlayPauseButton(false);
				} else {
					otrMediaPlayer.start();
					// The button follows what the player reports after start instead of assuming
					// playback began.
					updateMicAndPlayPauseButton(otrMediaPlayer.isPlaying());
				}
				break;

			case EPISODE_DOWNLOAD_FAILED:
				if (otrMediaPlayer != null) {
					otrMediaPlayer.stop();
				}
				updateMicAndPlayPauseButton(false);
				sendUpdateStatusViewMessage(context.getString(R.string.cannot_connect_to_server));
				break;
		
			case PLAY_NEXT_EPISODE:
				playNextEpisode();
				break;
	
			case PLAY_RANDOM_EPISODE:
				playRandomEpisode();
				break;
				
			default:
				break;
		}	
	}
	
	/**
	 * Status text is position/duration, each formatted by minSec, followed by the download suffix.
	 */
	private void updateStatusTextWithEpisodeTime() {
		if (otrMediaPlayer != null) {
			int progress = otrMediaPlayer.getCurrentPosition();

			// Sometimes it appears that onCompletion is asynchronous... in a different
			// thread, so a null currently playing media player might be detected.
			if (otrMediaPlayer != null) {
				int duration = otrMediaPlayer.getDuration();
				String status = minSec(progress) + "/" + minSec(duration) + percentageDownloaded;
				sendUpdateStatusViewMessage(status);
			}
		}
	}
	
	/**
	 * Runs on the Timer's thread each second, doing work only while playing. The episode is marked
	 * heard once past 90% of its duration, dividing first: 1,234,567 ms gives 12,345 * 90 =
	 * 1,111,050. Exceptions are caught because one thrown from run would end the Timer's thread
	 * and stop all later updates.
	 */
	TimerTask timertask = new TimerTask() {
		@Override
		public void run() {
			if (otrMediaPlayer != null && otrMediaPlayer.isPlaying()) {
				try {
					updateStatusTextWithEpisodeTime();
					updateSeekBar(otrMediaPlayer.getCurrentPosition(), otrMediaPlayer.getDuration());
					
					lastKnownPosition = otrMediaPlayer.getCurrentPosition();
					if (lastKnownPosition > (otrMediaPlayer.getDuration() / 100 * 90) && !markedAsHeard) {
						heardMarkTable.Add(settings.showTitle, settings.episodeTitle);
						markedAsHeard = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Broadcasts progress and duration in milliseconds as extras for the seek bar.
	 */
	public void updateSeekBar(int progress, int duration) {
		Intent intent = new Intent();
		intent.putExtra("progress", progress);
		intent.putExtra("duration", duration);
		Messaging.send(context, Messaging.MessageID.UPDATE_SEEK_BAR, intent);
	}

	private void sendUpdateStatusViewMessage(String statusText) {
		Intent intent = new Intent();
		intent.putExtra("statusText", statusText);
		Messaging.send(context, Messaging.MessageID.UPDATE_STATUS_VIEW, intent);
	}
	
	/**
	 * Callbacks from the AudioFile created in playEpisode, reporting when the local file can play
	 * and how its download is going.
	 */
	AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		public void startPlaying() {
			try {
				resetMediaPlayer();
				otrMediaPlayer.setDataSource(audioFile.localFilePath);
				otrMediaPlayer.prepare();
				int startPosition = 0;
				// The saved position is used only if nonzero and below 95% of the saved duration:
				// with duration 1,000,000 the limit is 950,000, so a saved 960,000 restarts at 0.
				if (settings.episodePosition != 0 && 
						(settings.episodePosition < (settings.episodeDuration * 95 / 100))) {
					startPosition = settings.episodePosition;
				} else {
					settings.episodePosition = 0;
				}
				settings.write(context);
				otrMediaPlayer.start(startPosition);
				episodePlaybackCompleted = false;
				
				// Seeded from the table so an already heard episode is not added again by the
				// timer.
				markedAsHeard = heardMarkTable.Contains(settings.showTitle, settings.episodeTitle);
				
				updateSeekBar(settings.episodePosition, settings.episodeDuration);
				updateMicAndPlayPauseButton(true);
				
				Messaging.send(context, Messaging.MessageID.UPDATE_BACKGROUND_IMAGE);
			} catch (Exception e) {
				Utilities.log("Could not play episode.");
				e.printStackTrace();
				sendUpdateStatusViewMessage(context.getString(R.string.could_not_play_episode));
				updateSeekBar(0, 0);
				updateMicAndPlayPauseButton(false);
			}
		}
		public void downloadFailed() {
			percentageDownloaded = "";
			if (messaging != null) {
				Messaging.send(context, Messaging.MessageID.EPISODE_DOWNLOAD_FAILED);
			}
			resetMediaPlayer();
		}
		// Values of 99 and above clear the suffix, so near the end only the times show.
		public void downloadUpdate(int percentage) {
			percentageDownloaded = " (" + percentage + "%)";
			if (percentage >= 99) percentageDownloaded = "";
			updateStatusTextWithEpisodeTime();
		}
	};

	/**
	 * Pauses playback when a call rings or is answered; the idle state is ignored, so this
	 * listener never resumes playback.
	 */
	void setupIncomingCallListener() {
		TelephonyManager telephonyManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING
						|| state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// Exceptions from the player are caught and printed so the call listener keeps
					// running.
					try {
						updateMicAndPlayPauseButton(false);
						otrMediaPlayer.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	// Try to play the next episode.  Don't wrap around to earlier
	// episodes in the list.
	private void playNextEpisode() {
		if (settings.episodeTitle == null || settings.episodeTitle.length() <= 0) {
			return;
		}
		
		// Create a stored episode list based on which ones are playing and when...
		ArrayList<StoredEpisode> storedEpisodeList = new ArrayList<StoredEpisode>();
		// When the current episode is the last stored one, the next one is taken from the show's
		// episode XML instead.
		int currentlyPlayingEpisodeIndex = StoredEpisode.generateStoredEpisodeList(storedEpisodeList);
		
		if ((currentlyPlayingEpisodeIndex + 1) >= storedEpisodeList.size()) {
			// We've reached the end of the list... use the XML file
			// to find the next item.
			Episode nextEpisode = null;
			boolean foundCurrentEpisode = false;
			
			ArrayList<Episode> episodeList = Episode.parseEpisodeXml(
					context, settings.showXmlFilename);
			
			// Picks the episode right after the one whose title matches; if the current one is
			// last or not found, nothing plays.
			for (Episode episode : episodeList) {
				if (foundCurrentEpisode) {
					nextEpisode = episode;
					break;
				} else if (episode.title.equals(settings.episodeTitle)) {
					foundCurrentEpisode = true;
				}
			}
			if (nextEpisode != null) {
				nextEpisode.updateSettings(context);
				Messaging.send(context, Messaging.MessageID.PLAY_SELECTED_EPISODE);
			}
		} else {
			StoredEpisode nextStoredEpisode = storedEpisodeList.get(currentlyPlayingEpisodeIndex + 1);
			if (nextStoredEpisode == null) {
				return;
			}
			
			// The show's XML filename comes from its catalog element; if any lookup fails, nothing
			// plays.
			Element showElement = Catalog.getCatalog().getShowElementByTitle(nextStoredEpisode.showTitle);
			if (showElement != null) {
				String showXmlFilename = showElement.getAttribute("xml");
				if (showXmlFilename != null) {
					
					Episode nextEpisode = Episode.findEpisode(context, showXmlFilename,
							nextStoredEpisode.episodeTitle);
					if (nextEpisode != null) {
						nextEpisode.updateSettings(context);
						Messaging.send(context, Messaging.MessageID.PLAY_SELECTED_EPISODE);
					}
				}
			}
		}
	}
	
	/**
	 * Collects at most one candidate per marked show, the first episode not in heardMarkTable. It
	 * needs at least 3 marked shows and 2 candidates; otherwise an alert explains what is missing.
	 */
	private void playRandomEpisode() {
		Iterator<String> iterator = randomMarkTable.getIterator();
		if (!iterator.hasNext()) {
			Utilities.showAlert(context, context.getString(R.string.random_play), context.getString(R.string.select_random_shows));
			return;
		}
		
		ArrayList<Episode> randomList = new ArrayList<Episode>();
		int showCount = 0;
		
		// Select 1 unheard episode from each of the shows that are
		// marked for random play.
		while (iterator.hasNext()) {
			String showTitle = iterator.next();
			showCount++;

			Utilities.log("random show enabled: " + showTitle);
			Element showElement = Catalog.getCatalog().getShowElementByTitle(showTitle);
			// Shows missing from the catalog still count toward showCount.
			if (showElement == null) continue;
			
			ArrayList<Episode> episodeList = Episode.parseEpisodeXml(context, showElement.getAttribute("xml"));
			for (Episode episode : episodeList) {
				if (!heardMarkTable.Contains(showTitle, episode.title)) {
					if (settings.showTitle.equals(showTitle)
							&& (settings.episodeTitle.equals(episode.title))) {
						// If the first unheard episode is the one now playing, that show adds no
						// candidate rather than its next unheard episode.
						break;
					}
					randomList.add(episode);
					break;
				}
			}
		}
		
		if (showCount < 3) {
			Utilities.log("showCount:" + showCount);
			Utilities.showAlert(context, context.getString(R.string.random_play), context.getString(R.string.random_select_more));
		} else if (randomList.size() < 2) {
			Utilities.log("randomList.size:" + randomList.size());
			Utilities.showAlert(context, context.getString(R.string.random_play), context.getString(R.string.random_not_enough_unheard));
		} else {
			// Figure out which episode to play and play it!
			Episode randomEpisode = randomList.get(random.nextInt(randomList.size()));
			randomEpisode.updateSettings(context);
			Messaging.send(context, Messaging.MessageID.PLAY_SELECTED_EPISODE);
		}
	}
	
    }
