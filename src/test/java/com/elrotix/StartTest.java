package com.elrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensPlayer() {
        ActivityController<OtrActivity> c = Robolectric.buildActivity(OtrActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        OtrActivity a = c.get();
        assertEquals("Old Time Radio", a.getSupportActionBar().getTitle());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof PlayerFragment);
    }
}
