package com.elrotix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;

/**
 * Single activity that keeps the player fragment as its base view and swaps other fragments over
 * it in response to Messaging messages.
 */
public class OtrActivity extends AppCompatActivity implements
        Messaging.OnReceivedMessage,
        FragmentManager.OnBackStackChangedListener {
    /**
     * Static so other classes can reach them; they are assigned afresh in each onCreate.
     */
    public static FavoriteMarkTable favoriteMarkTable;
    public static MarkTable randomMarkTable;
    public static MarkTable heardMarkTable;
    public static Settings settings;

    OtrAudioManager otrAudioManager;
    PlayerFragment playerFragment;
    Messaging messaging;
    Advertising advertising;
    Menu menu;
    ComponentName remoteControlReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize components; order is important
        MarkTable.context = getApplicationContext();
        randomMarkTable = new MarkTable("random.mt");
        heardMarkTable = new MarkTable("heard.mt");
        favoriteMarkTable = new FavoriteMarkTable();
        settings = new Settings(getApplicationContext());
        // Settings must be built before this line because the player choice is read from it.
        otrAudioManager = new OtrAudioManager(this, settings.useNewAudioPlayer);

        // Keep the window from switching between portrait and landscape
        Utilities.lockOrientation(this, settings.isPortrait);

        // Create the main view and message system
        setContentView(R.layout.activity_otr);
        messaging = new Messaging(this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Load the player fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();
        transaction.replace(R.id.contentFrameLayout, playerFragment);
        transaction.commit();

        // Tell if we're logging
        if (Utilities.log("Old Time Radio starting"))
            Utilities.showToast(this, "WARNING: Logging is enabled", true);

        // Register to listen for changes in the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Get the current background image
        loadBackgroundImage();

        // Load the banner advertisement
        advertising = new Advertising(this,
                (LinearLayout)findViewById(R.id.adLinearLayout));

        // on first run show the welcome message
        if (settings.episodeTitle == null || settings.episodeTitle.length() < 1)
            Utilities.showAlert(this,
                    getString(R.string.welcome_caption),
                    getString(R.string.welcome_message));
    }

    /**
     * Called when the activity is about to become visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Kept in a field so onStop unregisters the same receiver that was registered here.
        remoteControlReceiver = new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(remoteControlReceiver);

        // Paired with the unregister in onStop, so messages reach this activity only while it is
        // visible.
        messaging.registerReceiver(this);
    }

    /**
     * Called when the activity becomes visible again, after the select screen for example: the
     * episode chosen there may have changed the show, and UPDATE_BACKGROUND_IMAGE found no receiver.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        loadBackgroundImage();
    }

    /**
     * Called when the activity is no longer visible.
     */
    protected void onStop() {
        super.onStop();

        messaging.unregisterReceiver(this);
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(remoteControlReceiver);
    }

    /**
     * Called before the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();

        otrAudioManager.onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // TODO: Figure out how to handle device reorientation
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onFragmentChange can show or hide items; it must have been created before a
        // fragment change runs.
        this.menu = menu;

        MenuInflater inflater = getMenuInflater();

        // Menu layout follows the same isPortrait setting that fixed the orientation.
        if (settings.isPortrait)
            inflater.inflate(R.menu.phone, menu);
        else
            inflater.inflate(R.menu.tablet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        // The home (up) arrow returns to the player view.
        if (item.getItemId() == android.R.id.home)
            Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_PLAYER_FRAGMENT);
        else if (item.getItemId() == R.id.action_playlist)
            Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_STORED_EPISODES_FRAGMENT);
        else if (item.getItemId() == R.id.action_favorite_episodes)
            Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_FAVORITE_EPISODES_FRAGMENT);
        else if (item.getItemId() == R.id.action_help)
            Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_HELP_FRAGMENT);
        else if (item.getItemId() == R.id.action_settings)
            Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_SETTINGS_FRAGMENT);
        else
            rc = super.onOptionsItemSelected(item);
        return rc;
    }

    /**
     * Called when the back stack changes; once it is empty the player fragment is shown again.
     */
    @Override
    public void onBackStackChanged() {
        // The player fragment is committed without addToBackStack, so an empty back stack means it
        // is showing again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // A null fragment restores the player view's title, menu items and background.
            onFragmentChange(R.string.app_name, null);
        }
    }

    /**
     * Called to set up an action bar with the new fragment
     * @param actionBarTitleId new action bar title ID string resource
     * @param newFragment replacement fragment; can be null to return to the player fragment
     */
    private void onFragmentChange(int actionBarTitleId, Fragment newFragment) {
        onFragmentChange(getString(actionBarTitleId), newFragment);
    }

    /**
     * Called to set up an action bar with the new fragment
     * @param actionBarTitle new action bar title string
     * @param newFragment replacement fragment; can be null to return to the player fragment
     */
    private void onFragmentChange(String actionBarTitle, Fragment newFragment) {
        getSupportActionBar().setTitle(actionBarTitle);

        // Returning to the player pops the top entry and makes the four menu items visible again.
        if (newFragment == null) {
            getSupportFragmentManager().popBackStack();
            menu.findItem(R.id.action_playlist).setVisible(true);
            menu.findItem(R.id.action_favorite_episodes).setVisible(true);
            menu.findItem(R.id.action_settings).setVisible(true);
            menu.findItem(R.id.action_help).setVisible(true);
            // A transparent ad strip lets the background image show through under the player.
            findViewById(R.id.adLinearLayout).setBackgroundColor(Color.TRANSPARENT);
            loadBackgroundImage();
        }
        else
        {
            // Only the screen titled with R.string.select switches the action bar to tabs.
            if (actionBarTitle.equals(getString(R.string.select)))
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            FragmentTransaction transaction = getSupportFragmentManager().
                    beginTransaction();
            transaction.replace(R.id.contentFrameLayout, newFragment);
            // Each fragment goes on the back stack, so Back returns toward the player and triggers
            // onBackStackChanged.
            transaction.addToBackStack(null);
            transaction.commit();
            // A black ad strip covers the background behind other fragments; the menu items are
            // hidden there and come back only through the null branch.
            findViewById(R.id.adLinearLayout).setBackgroundColor(Color.BLACK);

            menu.findItem(R.id.action_playlist).setVisible(false);
            menu.findItem(R.id.action_favorite_episodes).setVisible(false);
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_help).setVisible(false);
        }
    }

    @Override
    public void onReceivedMessage(Messaging.MessageID msgId, Intent intent) {
        switch (msgId) {
            case DISPLAY_PLAYER_FRAGMENT:
                onFragmentChange(R.string.app_name, null);
                getSupportFragmentManager().popBackStack();
                break;
            case DISPLAY_SELECT_ACTIVITY:
                // Selection opens only with a valid catalog; otherwise the message is ignored.
                if (Catalog.getCatalog().isValid()) {
                    Intent selectIntent = new Intent(this, SelectActivity.class);
                    startActivity(selectIntent);
                }
                break;
            case DISPLAY_HELP_FRAGMENT:
                onFragmentChange(R.string.action_help, new HelpFragment());
                break;
            case DISPLAY_SETTINGS_FRAGMENT:
                onFragmentChange(R.string.action_settings, new SettingsFragment());
                break;
            case DISPLAY_STORED_EPISODES_FRAGMENT:
                onFragmentChange(R.string.stored_episodes, new StoredEpisodesFragment());
                break;
            case DISPLAY_FAVORITE_EPISODES_FRAGMENT:
                onFragmentChange(R.string.favorite_episodes, new FavoriteEpisodesFragment());
                break;
            case DISPLAY_SHOW_INFORMATION:
                // A missing or empty URL gives a toast instead of an empty information screen.
                if (settings.showInfoUrl == null || settings.showInfoUrl.length() < 1) {
                    Toast.makeText(this,
                            R.string.no_show_information,
                            Toast.LENGTH_LONG).show();
                } else
                    onFragmentChange(settings.showTitle, new ShowInformationFragment());
                break;
            case UPDATE_BACKGROUND_IMAGE:
                loadBackgroundImage();
                break;
            case SHOW_TOAST: {
                // SHOW_TOAST senders must put the text in the "toastMsg" extra.
                Bundle bundle = intent.getExtras();
                String toastMsg = bundle.getString("toastMsg");
                Utilities.showToast(getApplicationContext(), toastMsg, false);
                break;
            }
            case SHOW_ALERT: {
                Bundle bundle = intent.getExtras();
                Utilities.showAlert(this, bundle.getString("caption"), bundle.getString("message"));
                break;
            }
        }
    }

    /**
     * Load the background image, downloading it first if it is not already present.
     */
    private void loadBackgroundImage() {
        // The image lives in the app's private files directory under the name held in settings.
        final File imageFile = getFileStreamPath(settings.backgroundImage);

        if (imageFile.exists())
            updateBackgroundImage();
        else
            // Get the image on a thread
            new Thread() {
                public void run() {
                    // Attempt to download the file
                    try {
                        Utilities.GetRemoteFile(
                                getApplicationContext(),
                                "http://downloads.example/ElroTix/Downloads/Images/" +
                                        settings.backgroundImage,
                                settings.backgroundImage);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        // Removing a partial file makes exists() false next time, so the download
                        // is tried again.
                        imageFile.delete(); // so we try again next time
                    }

                    // View changes must happen on the UI thread; this also runs after a failed
                    // download, so the built-in image is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBackgroundImage();
                        }
                    });
                }
        }.start();
    }

    /**
     * Set the background image and its brightness
     */
    private void updateBackgroundImage() {
        // With no image name set, the current background stays as it is.
        if (settings.backgroundImage != null && settings.backgroundImage.length() >= 1) {
            Bitmap bitmap = null;

            // Load the image
            try {
                // A missing or undecodable file leaves bitmap null and falls through to the
                // built-in image.
                if (getFileStreamPath(settings.backgroundImage).exists()) {
                    FileInputStream imageStream = openFileInput(settings.backgroundImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                }
            } catch (Exception e) {
            }

            // Default built-in image
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.harry_lime);

            // Set the image and brightness
            ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
            // Brightness is a percentage mapped onto alpha 0 to 255, for example 60 gives 60 * 255
            // / 100 = 153.
            backgroundImageView.setAlpha(settings.backgroundBrightness * 255 / 100);
            backgroundImageView.setImageBitmap(bitmap);
        }
    }

}
