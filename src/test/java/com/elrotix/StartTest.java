package com.elrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startOpensPlayer() {
        OtrActivity a = start();
        assertEquals("Old Time Radio", a.getSupportActionBar().getTitle());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof PlayerFragment);
        assertEquals(4, Catalog.getCatalog().genreList.size() + 2);
    }
}
