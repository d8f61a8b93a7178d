/*
 * Builds the player screen and wires it to the app's messages both ways: each button and each user
 * move of the seek bar goes out through the static Messaging.send, while the fragment's own
 * Messaging instance passes incoming messages to onReceivedMessage. That method sets the status
 * text, the seek bar's range and position, and the play/pause label. The receiver is registered in
 * onCreateView once the views are found and unregistered in onDestroyView, so the handler can use
 * the view fields without null checks.
 */
package com.elrotix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotix.Messaging.MessageID;

/**
 * The player screen: status line, seek bar and buttons. The buttons and the seek bar send their
 * messages; the status, seek bar and play/pause word follow OtrAudioManager's messages.
 */
public class PlayerFragment extends Fragment implements Messaging.OnReceivedMessage {

	TextView statusTextView;
	SeekBar seekBar;
	Button playPauseButton;
	/**
	 * Created with the fragment rather than with its view, so the same receiver object is reused
	 * if the view is rebuilt; only its registration follows the view.
	 */
	Messaging messaging = new Messaging(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_fragment, container, false);
		statusTextView = (TextView) view.findViewById(R.id.statusTextView);
		playPauseButton = (Button) view.findViewById(R.id.playPauseButton);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the user's moves seek; UPDATE_SEEK_BAR also sets the progress
				if (fromUser) {
					Intent intent = new Intent();
					// The bar's units are whatever UPDATE_SEEK_BAR's duration and progress use;
					// the chosen position goes out under the key msec.
					intent.putExtra("msec", progress);
					Messaging.send(getActivity(), MessageID.SEEK_TO, intent);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		setButton(view, R.id.micButton, MessageID.DISPLAY_SELECT_ACTIVITY);
		setButton(view, R.id.playPauseButton, MessageID.BUTTON_PLAY_PAUSE);
		setButton(view, R.id.skipBackButton, MessageID.BUTTON_SKIP_BACK);
		setButton(view, R.id.skipAheadButton, MessageID.BUTTON_SKIP_AHEAD);
		setButton(view, R.id.randomButton, MessageID.PLAY_RANDOM_EPISODE);
		setButton(view, R.id.infoButton, MessageID.DISPLAY_SHOW_INFORMATION);
		// Registered only after the view fields are assigned, so no message can reach
		// onReceivedMessage while they are still null.
		messaging.registerReceiver(getActivity());
		return view;
	}

	/**
	 * msgId is final so each button's click listener can capture it; a click sends that one
	 * message with no extras.
	 */
	private void setButton(View view, int id, final MessageID msgId) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Messaging.send(getActivity(), msgId);
			}
		});
	}

	/**
	 * Messages reach the views for as long as they exist, also while the select screen covers them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		messaging.unregisterReceiver(getActivity());
	}

	@Override
	public void onReceivedMessage(MessageID msgId, Intent intent) {
		switch (msgId) {
			case UPDATE_STATUS_VIEW:
				statusTextView.setText(intent.getStringExtra("statusText"));
				break;
			case UPDATE_SEEK_BAR:
				// The maximum is set before the progress, since SeekBar clamps progress to the
				// current maximum; a missing extra gives 0.
				seekBar.setMax(intent.getIntExtra("duration", 0));
				seekBar.setProgress(intent.getIntExtra("progress", 0));
				break;
			case PLAYING:
				playPauseButton.setText(R.string.pause);
				break;
			case NOT_PLAYING:
				playPauseButton.setText(R.string.play);
				break;
			// Messages meant for other receivers are ignored here.
			default:
				break;
		}
	}
}
