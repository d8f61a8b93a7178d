package com.elrotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SelectTest extends AppTest {
    OtrActivity otr;
    ActivityController<SelectActivity> sc;

    SelectActivity open() {
        Messaging.send(otr, Messaging.MessageID.DISPLAY_SELECT_ACTIVITY);
        idle();
        Intent i = shadowOf(otr).getNextStartedActivity();
        sc = Robolectric.buildActivity(SelectActivity.class, i).setup();
        idle();
        return sc.get();
    }

    static View row(ListView l, int pos) {
        idle();
        return l.getChildAt(pos);
    }

    static void click(ListView l, int pos) {
        l.performItemClick(row(l, pos), pos, pos);
        idle();
    }

    // Opens the select screen with show `show` of genre `genre` listed in the episode tab.
    SelectActivity pick(int genre, int show) {
        otr = start();
        SelectActivity s = open();
        click(s.genreListFragment.getListView(), genre);
        System.out.println("DBG genre " + s.viewPager.getCurrentItem() + " " + Catalog.getCatalog().showList + " rows " + s.showListFragment.getListView().getChildCount()+" "+s.genreListFragment.getListView().getChildCount());
        click(s.showListFragment.getListView(), show);
        System.out.println("DBG show " + s.viewPager.getCurrentItem() + " " + s.episodeList.size());
        return s;
    }

    @Test
    public void browseAndPick() {
        SelectActivity s = pick(1, 0);
        assertEquals(2, s.viewPager.getCurrentItem());
        ListView l = s.episodeListFragment.getListView();
        TextView t = row(l, 0).findViewById(R.id.text1);
        assertTrue(t.getText().toString().startsWith("1. "));
        click(l, 1);
        assertTrue(s.isFinishing());
        sc.pause().stop().destroy();
        assertEquals(s.episodeList.get(1).title, OtrActivity.settings.episodeTitle);
        assertTrue(otr.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof PlayerFragment);
        s = open();
        assertEquals(2, s.viewPager.getCurrentItem());
        t = row(s.episodeListFragment.getListView(), 1).findViewById(R.id.text1);
        assertEquals(Color.YELLOW, t.getCurrentTextColor());
    }
}
