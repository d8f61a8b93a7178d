/*
 * Checks the player screen right after start, and how the background image follows the chosen
 * show, using AppTest's start() and choose().
 */
package com.elrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {
    @Test
    public void startOpensPlayerWithWelcomeAndBuiltInBackground() {
        OtrActivity a = start();
        assertEquals("Old Time Radio", a.getSupportActionBar().getTitle());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof PlayerFragment);
        assertTrue(a.menu.findItem(R.id.action_settings).isVisible());
        // A Welcome dialog appears on a fresh start.
        assertEquals("Welcome", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ImageView background = (ImageView) a.findViewById(R.id.backgroundImageView);
        assertEquals(R.drawable.harry_lime, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenShowsImageIsTheBackgroundElseTheBuiltInOne() {
        OtrActivity a = start();
        ImageView background = (ImageView) a.findViewById(R.id.backgroundImageView);
        choose(a, "nightwatch.xml", "The Empty Pier");
        waitFor(() -> a.getFileStreamPath("nightwatch.png").exists() && backgroundResId(background) != R.drawable.harry_lime);
        // 20 * 255 / 100 is 51: a brightness of 20 percent expressed as an image alpha.
        assertEquals(20 * 255 / 100, background.getImageAlpha());
        choose(a, "unclened.xml", "Opening Day");
        waitFor(() -> backgroundResId(background) == R.drawable.harry_lime);
        // A show without an image falls back to harry_lime and leaves no unclened.png behind.
        assertFalse(a.getFileStreamPath("unclened.png").exists());
    }

    static int backgroundResId(ImageView background) {
        // Reads the resource id the shown bitmap was made from, so the tests can tell harry_lime
        // from a downloaded image.
        return shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId();
    }
}
