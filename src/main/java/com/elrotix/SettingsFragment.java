/*
 * Builds the settings screen from the shared OtrActivity.settings object and writes that object
 * back on every change. The brightness seek bar stores its value, saves, and asks for the
 * background image to be redrawn. The three check boxes share one listener that picks the field to
 * set by the view id and then saves. The new-player box is hidden when OtrAudioManager reports
 * that player unavailable, but it still gets the listener.
 */
package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * The user settings; each change is saved at once. Portrait lock and the audio player apply on the
 * next start.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // A local alias used only to read the starting values; the listeners go back to
        // OtrActivity.settings, so they change the object that is current when the change happens.
        Settings settings = OtrActivity.settings;

        // The values are set before the listeners, so showing them saves nothing.
        SeekBar brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setProgress(settings.backgroundBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saved on every progress change, so a drag writes the settings at each step, not
                // only on release.
                OtrActivity.settings.backgroundBrightness = progress;
                OtrActivity.settings.write(getActivity());
                // The background behind this screen shows the new brightness.
                Messaging.send(getActivity(), Messaging.MessageID.UPDATE_BACKGROUND_IMAGE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        CheckBox continuousPlayCheckBox = (CheckBox) view.findViewById(R.id.continuousPlayCheckBox);
        CheckBox portraitCheckBox = (CheckBox) view.findViewById(R.id.portraitCheckBox);
        CheckBox newAudioPlayerCheckBox = (CheckBox) view.findViewById(R.id.newAudioPlayerCheckBox);
        continuousPlayCheckBox.setChecked(settings.continuousPlay);
        portraitCheckBox.setChecked(settings.isPortrait);
        newAudioPlayerCheckBox.setChecked(settings.useNewAudioPlayer);
        // GONE removes the box from the layout entirely; its stored value is left as it is.
        if (!OtrAudioManager.isNewPlayerAvailable())
            newAudioPlayerCheckBox.setVisibility(View.GONE);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Any id other than the first two is taken as the new-player box, so another box
                // given this listener would set useNewAudioPlayer.
                if (button.getId() == R.id.continuousPlayCheckBox)
                    OtrActivity.settings.continuousPlay = isChecked;
                else if (button.getId() == R.id.portraitCheckBox)
                    OtrActivity.settings.isPortrait = isChecked;
                else
                    OtrActivity.settings.useNewAudioPlayer = isChecked;
                // Saved once after whichever field changed, so every toggle is written at once.
                OtrActivity.settings.write(getActivity());
            }
        };
        continuousPlayCheckBox.setOnCheckedChangeListener(listener);
        portraitCheckBox.setOnCheckedChangeListener(listener);
        newAudioPlayerCheckBox.setOnCheckedChangeListener(listener);
        return view;
    }
}
