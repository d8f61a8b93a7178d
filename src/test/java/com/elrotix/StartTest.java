package com.elrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        assertEquals("Welcome", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ImageView background = (ImageView) a.findViewById(R.id.backgroundImageView);
        assertEquals(R.drawable.harry_lime, shadowOf(background.getDrawable()).getCreatedFromResId());
    }
}
