/*
 * Wraps either the platform MediaPlayer or MyPlayer behind one interface, chosen once in the
 * constructor. Exactly one of the two fields is set, and every method branches on whether
 * mediaPlayer is non-null. With MediaPlayer the listeners pass straight through; with MyPlayer the
 * manager is stored and MyPlayer's completion event is forwarded to its onCompletion. prepare and
 * release act only on MediaPlayer, reset maps to stop for MyPlayer, and setDataSource waits for
 * MyPlayer to stop playing first.
 */
package com.elrotix;

import android.media.MediaPlayer;

import java.io.IOException;

public class OtrMediaPlayer implements MyPlayer.Events {

	private OtrAudioManager otrAudioManager;
	private MediaPlayer mediaPlayer;
	private MyPlayer myPlayer;
	
	public OtrMediaPlayer(boolean useNewPlayer) {
		if (useNewPlayer) {
			mediaPlayer = new MediaPlayer();
			Utilities.log("using MediaPlayer");
		} else {
			Utilities.log("using MyPlayer");
			myPlayer = new MyPlayer();
			myPlayer.setEventsListener(this);
		}
	}

	public int getDuration() {
		return ((mediaPlayer != null) ? mediaPlayer.getDuration() : myPlayer.getDuration());
	}

	public int getCurrentPosition() {
		return ((mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : myPlayer.getCurrentPosition());
	}
	
	/**
	 * For MyPlayer, reset means stop.
	 */
	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		} else {
			myPlayer.stop();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		} else {
			// MyPlayer.seek receives 1000 times the millisecond value. For example, 30,000 ms is
			// passed as 30,000,000, in long so that past 35:47 it does not overflow.
			myPlayer.seek(msec * 1000L);
		}
	}

	public boolean isPlaying() {
		return (mediaPlayer != null ? mediaPlayer.isPlaying() : myPlayer.isPlaying());
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		} else {
			myPlayer.pause();
		}
	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		} else {
			myPlayer.play(0);
		}
	}
	
	/**
	 * MediaPlayer starts and then seeks; MyPlayer takes the start position in its play call.
	 */
	public void start(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mediaPlayer.seekTo(msec);
		} else {
			myPlayer.play(msec);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		} else {
			myPlayer.stop();
		}
	}

	public void setDataSource(String localFilePath) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if (mediaPlayer != null) {
			mediaPlayer.setDataSource(localFilePath);
		} else {
			// Polls in 100 ms steps until isPlaying is false, blocking the caller meanwhile.
			while (isPlaying()) {
				Utilities.sleep(100);
			}
			myPlayer.setDataSource(localFilePath);
		}
	}

	public void prepare() throws IllegalStateException, IOException {
		if (mediaPlayer != null) {
			mediaPlayer.prepare();
		}
	}

	/**
	 * With MyPlayer, all five setters store the same manager reference; only completion is
	 * forwarded from it.
	 */
	public void setOnCompletionListener(OtrAudioManager otrAudioManager) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(otrAudioManager);
		} else {
			this.otrAudioManager = otrAudioManager;
		}
	}

	public void setOnErrorListener(OtrAudioManager otrAudioManager) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(otrAudioManager);
		} else {
			this.otrAudioManager = otrAudioManager;
		}
	}

	public void setOnInfoListener(OtrAudioManager otrAudioManager) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnInfoListener(otrAudioManager);
		} else {
			this.otrAudioManager = otrAudioManager;
		}
	}

	public void setOnPreparedListener(OtrAudioManager otrAudioManager) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnPreparedListener(otrAudioManager);
		} else {
			this.otrAudioManager = otrAudioManager;
		}
	}

	public void setOnSeekCompleteListener(OtrAudioManager otrAudioManager) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnSeekCompleteListener(otrAudioManager);
		} else {
			this.otrAudioManager = otrAudioManager;
		}
	}

	/************************************************************************/
	/* MyPlayer Callbacks
	 */
	
	@Override
	public void onStart(int durationMsec) {
	}

	@Override
	public void onPlay() {
	}

	@Override
	public void onPositionUpdate(int positionMsec, int durationMsec) {
	}

	/**
	 * Passes null since no MediaPlayer exists; onCompletion does not use its argument.
	 */
	@Override
	public void onPlaybackCompleted() {
		if (otrAudioManager != null) {
			otrAudioManager.onCompletion(null);
		}
	}

	@Override
	public void onError(String msg) {
	}

}
