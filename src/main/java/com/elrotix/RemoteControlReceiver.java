package com.elrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	/**
	 * Listen for remote control buttons broadcast by Android OS. The buttons
	 * include: Play, Pause, Skip ahead and Skip back. Forward these button
	 * presses as messages via Messaging.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_MEDIA_BUTTON broadcasts are handled. A button press arrives as separate down
		// and up events, and only ACTION_DOWN sends a message, so each press produces exactly one
		// message.
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			System.out.println("RemoteControlReceiver " + intent.getAction()
					+ " " + event.getKeyCode() + " " + event.getAction());
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// PLAY, PAUSE and PLAY_PAUSE all send BUTTON_PLAY_PAUSE, so the receiver of that
				// message decides whether to start or stop. Key codes not listed here are ignored.
				if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()
						|| KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
					Messaging.send(context,
							Messaging.MessageID.BUTTON_PLAY_PAUSE);
					System.out
							.println("RemoteControlReceiver KEYCODE_MEDIA_PLAY");
				}
				if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
					Messaging.send(context,
							Messaging.MessageID.BUTTON_PLAY_PAUSE);
					System.out
							.println("RemoteControlReceiver KEYCODE_MEDIA_PAUSE");
				}
				if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
					Messaging.send(context,
							Messaging.MessageID.BUTTON_SKIP_AHEAD);
					System.out
							.println("RemoteControlReceiver KEYCODE_MEDIA_NEXT");
				}
				if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
					Messaging.send(context,
							Messaging.MessageID.BUTTON_SKIP_BACK);
					System.out
							.println("RemoteControlReceiver KEYCODE_MEDIA_PREVIOUS");
				}
			}
		}
	}
}
