/*
 * Passes app events as local broadcasts sharing one fixed action, each carrying a MessageID under
 * the "MessageID" extra plus whatever extras the sender added. The static send methods need no
 * instance. An instance wraps one listener and hands it every such broadcast between
 * registerReceiver and unregisterReceiver. LocalBroadcastManager keeps delivery inside the app
 * process.
 */
package com.elrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class Messaging {

    interface OnReceivedMessage {
        public void onReceivedMessage(MessageID id, Intent intent);
    }

    enum MessageID {
        PLAY_SELECTED_EPISODE,
        RESUME_PLAYING_EPISODE,
        PLAY_NEXT_EPISODE,
        PLAY_RANDOM_EPISODE,
        BUTTON_PLAY_PAUSE,
        BUTTON_SKIP_AHEAD,
        BUTTON_SKIP_BACK,
        SEEK_TO,
        DISPLAY_PLAYER_FRAGMENT,
        DISPLAY_SELECT_ACTIVITY,
        DISPLAY_STORED_EPISODES_FRAGMENT,
        DISPLAY_FAVORITE_EPISODES_FRAGMENT,
        DISPLAY_HELP_FRAGMENT,
        DISPLAY_SETTINGS_FRAGMENT,
        DISPLAY_PLAYLIST_FRAGMENT,
        DISPLAY_SHOW_INFORMATION,
        UPDATE_STATUS_VIEW,
        UPDATE_SEEK_BAR,
        UPDATE_BACKGROUND_IMAGE,
        NOT_PLAYING,
        PLAYING,
        SHOW_ALERT,
        SHOW_TOAST,
        FAVORITE,
        HEARD,
        EPISODE_DOWNLOAD_FAILED
    }

    OnReceivedMessage listener;

    Messaging(OnReceivedMessage listener) {
        this.listener = listener;
    }

    private static final String ACTION = "OtrEvent";

    /**
     * The caller's intent is changed in place: its action is overwritten and the id added, so any
     * extras already on it travel with the message.
     */
    public static void send(Context context, MessageID msgId, Intent intent) {
        intent.setAction(ACTION);
        intent.putExtra("MessageID", msgId);
        LocalBroadcastManager.getInstance(context). sendBroadcast(intent);
    }

    public static void send(Context context, MessageID msgId) {
        send(context, msgId, new Intent());
    }

    /**
     * The handler of SHOW_TOAST reads the text from the "toastMsg" extra.
     */
    public static void showToast(Context context, String toastMsg) {
        Intent intent = new Intent();
        intent.putExtra("toastMsg", toastMsg);
        send(context, MessageID.SHOW_TOAST, intent);
    }

    private BroadcastReceiver otrBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id returns as the enum because enums are Serializable; with a null listener the
            // message is dropped.
            MessageID msgId = (MessageID)intent.getSerializableExtra("MessageID");
            if(listener != null)
                listener.onReceivedMessage(msgId, intent);
        }
    };


    public void registerReceiver(Context context) {
        // Filters on the shared action alone, so the listener receives every message and must
        // branch on the id itself.
        LocalBroadcastManager.getInstance(context).registerReceiver(otrBroadcastReceiver,
                new IntentFilter(Messaging.ACTION));
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otrBroadcastReceiver);
    }

}
