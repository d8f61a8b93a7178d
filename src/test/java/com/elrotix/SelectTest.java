/*
 * Drives SelectActivity, the genre, show and episode lists reached through the player's mic
 * button, while OtrActivity sits stopped underneath. open() and back() follow the lifecycle order
 * of one activity covering another. The row, click, clickIcon and menu helpers act on list rows
 * and their context menu, calling idle() after each step so list layout and queued work have run.
 * The tests then check the shared mark tables, the current episode in OtrActivity.settings and the
 * player screen after returning.
 */
package com.elrotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectTest extends AppTest {
    /**
     * Set by pick(); open() and back() both expect it to be set.
     */
    OtrActivity otr;
    /**
     * Controller of the open select screen, or null when none is open; back() does nothing while
     * it is null.
     */
    ActivityController<SelectActivity> sc;

    // Opens the select screen over OtrActivity, which is stopped while it shows.
    SelectActivity open() {
        otr.findViewById(R.id.micButton).performClick();
        idle();
        Intent i = shadowOf(otr).getNextStartedActivity();
        // The covered activity is paused before the new one is built and stopped after it, the
        // order Android uses when one activity covers another.
        controller.pause();
        sc = Robolectric.buildActivity(SelectActivity.class, i).setup();
        controller.stop();
        idle();
        return sc.get();
    }

    // Closes the select screen, and OtrActivity shows again.
    @After
    public void back() {
        if (sc == null)
            return;
        sc.pause();
        // The covered activity restarts and resumes before the select screen is stopped and
        // destroyed.
        controller.restart().resume();
        sc.stop().destroy();
        // Cleared so that @After does not close the screen a second time when a test already
        // called back().
        sc = null;
        idle();
    }

    static View row(ListView l, int pos) {
        // Rows exist only after layout, which idle() lets run; before that, getChildAt may return
        // null.
        idle();
        return l.getChildAt(pos);
    }

    static void click(ListView l, int pos) {
        // pos serves as both the position and the row id.
        l.performItemClick(row(l, pos), pos, pos);
        idle();
    }

    static void clickIcon(ListView l, int pos, int id) {
        row(l, pos).findViewById(id).performClick();
        idle();
    }

    static int color(ListView l, int pos) {
        return ((TextView) row(l, pos).findViewById(R.id.text1)).getCurrentTextColor();
    }

    // Long-presses row pos and picks the context menu's item-th entry.
    static void menu(ListView l, int pos, int item) {
        row(l, pos).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    // Opens the select screen and lists show `show` of genre `genre` in the episode tab.
    SelectActivity pick(int genre, int show) {
        otr = start();
        SelectActivity s = open();
        click(s.genreListFragment.getListView(), genre);
        // A negative show stops at the show list, which randomIconToggles needs.
        if (show >= 0)
            click(s.showListFragment.getListView(), show);
        return s;
    }

    boolean heard(Episode e) {
        return OtrActivity.heardMarkTable.Contains(e.showTitle, e.title);
    }

    @Test
    public void browseAndPick() {
        SelectActivity s = pick(1, 0);
        // Tab 2 is the episode tab, where the pager moves once a show is chosen.
        assertEquals(2, s.viewPager.getCurrentItem());
        ListView l = s.episodeListFragment.getListView();
        TextView t = row(l, 0).findViewById(R.id.text1);
        // Episode rows are numbered from 1 before the title.
        assertEquals("1. " + s.episodeList.get(0).title, t.getText().toString());
        assertEquals(s.episodeList.get(0).airDate, ((TextView) row(l, 0).findViewById(R.id.text2)).getText().toString());
        assertEquals("Main Street Family", s.episodeListFragment.titleTextView.getText().toString());
        serverUp(false);
        // With the server down, choosing an episode still closes the select screen, and the
        // failure shows in the player's status.
        click(l, 2);
        assertTrue(s.isFinishing());
        waitFor(() -> "Cannot connect to server".equals(status()));
        back();
        assertEquals("Cannot connect to server", status());
        serverUp(true);
        // Reopening returns straight to the episode tab.
        assertEquals(2, open().viewPager.getCurrentItem());
        sc.recreate();
        // After recreate() the controller holds a new activity, read again through sc.get().
        SelectActivity again = sc.get();
        ListView list = again.episodeListFragment.getListView();
        // Row 2, the episode chosen earlier, is drawn in yellow.
        assertEquals(Color.YELLOW, color(list, 2));
        // Entry 3 downloads episode 1 without playing it.
        menu(list, 1, 3);
        waitFor(() -> again.episodeList.get(1).downloadState == Episode.DownloadState.EPISODE_DOWNLOADED);
        click(list, 1);
        back();
        assertEquals(again.episodeList.get(1).title, OtrActivity.settings.episodeTitle);
        assertTrue(otr.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof PlayerFragment);
        assertEquals("Pause", PlayerTest.text(otr, R.id.playPauseButton));
        ImageView background = (ImageView) otr.findViewById(R.id.backgroundImageView);
        // The background switches to the downloaded mainstreet.png once Main Street Family plays.
        waitFor(() -> otr.getFileStreamPath("mainstreet.png").exists() && StartTest.backgroundResId(background) != R.drawable.harry_lime);
    }

    @Test
    public void randomIconToggles() {
        ListView l = pick(0, -1).showListFragment.getListView();
        // The left image toggles random play for that row's show, and shows a toast.
        clickIcon(l, 0, R.id.imageView);
        assertTrue(OtrActivity.randomMarkTable.Contains("Night Watch"));
        assertEquals("Random play enabled for this show", ShadowToast.getTextOfLatestToast());
        clickIcon(l, 0, R.id.imageView);
        assertFalse(OtrActivity.randomMarkTable.Contains("Night Watch"));
        ArrayList<View> arrow = new ArrayList<>();
        // The Up arrow is found through its content description.
        sc.get().getWindow().getDecorView().findViewsWithText(arrow, sc.get().getString(R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.get(0).performClick();
        assertTrue(sc.get().isFinishing());
        Bundle saved = new Bundle();
        // The state saved from the finishing activity feeds the rebuild below.
        sc.saveInstanceState(saved);
        Settings settings = OtrActivity.settings;
        // With settings null, a SelectActivity created from saved state finishes at once.
        OtrActivity.settings = null;
        assertTrue(Robolectric.buildActivity(SelectActivity.class).create(saved).get().isFinishing());
        // Restored because settings is static and shared with the rest of the run.
        OtrActivity.settings = settings;
    }

    @Test
    public void heardMarks() {
        SelectActivity s = pick(1, 0);
        ListView l = s.episodeListFragment.getListView();
        clickIcon(l, 0, R.id.rightImageView);
        assertTrue(heard(s.episodeList.get(0)));
        // Heard episodes are drawn in gray.
        assertEquals(Color.GRAY, color(l, 0));
        clickIcon(l, 0, R.id.rightImageView);
        assertFalse(heard(s.episodeList.get(0)));
        menu(l, 2, 1);
        // Entry 1 on row 2 marks rows 0 through 2, so the count becomes 3.
        assertEquals(3, OtrActivity.heardMarkTable.getCount());
        assertTrue(heard(s.episodeList.get(2)));
        menu(l, 1, 2);
        // Entry 2 on row 1 clears that row and the ones after it, leaving only row 0 marked;
        // unheard rows turn white.
        assertEquals(1, OtrActivity.heardMarkTable.getCount());
        assertEquals(Color.GRAY, color(l, 0));
        assertEquals(Color.WHITE, color(l, 1));
        menu(l, 3, 0);
        // Entry 0 plays row 3: the select screen finishes and that title becomes the current
        // episode.
        assertTrue(s.isFinishing());
        assertEquals(s.episodeList.get(3).title, OtrActivity.settings.episodeTitle);
    }

    @Test
    public void starToggles() {
        SelectActivity s = pick(0, 0);
        ListView l = s.episodeListFragment.getListView();
        Episode e = s.episodeList.get(1);
        // The center image toggles the favorite mark.
        clickIcon(l, 1, R.id.centerImageView);
        assertTrue(OtrActivity.favoriteMarkTable.Contains(e.showTitle, e.title));
        clickIcon(l, 1, R.id.centerImageView);
        assertFalse(OtrActivity.favoriteMarkTable.Contains(e.showTitle, e.title));
    }

    @Test
    public void downloadForLater() {
        SelectActivity s = pick(0, 0);
        ListView l = s.episodeListFragment.getListView();
        Episode e = s.episodeList.get(1);
        row(l, 1).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Checked at once, before any wait, to catch the state set when the download starts.
        assertEquals(Episode.DownloadState.EPISODE_DOWNLOADING, e.downloadState);
        waitFor(() -> e.downloadState == Episode.DownloadState.EPISODE_DOWNLOADED);
        ImageView icon = row(l, 1).findViewById(R.id.leftImageView);
        // The left icon switches to the disk drawable for a downloaded episode.
        assertEquals(R.drawable.disk, shadowOf(icon.getDrawable()).getCreatedFromResId());
        serverUp(false);
        menu(l, 2, 3);
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download sets the state back to not downloaded.
        assertEquals(Episode.DownloadState.EPISODE_NOT_DOWNLOADED, s.episodeList.get(2).downloadState);
        // With no active network the download is refused at once, so no wait comes before the
        // toast check.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(l, 0, 3);
        assertEquals("Cannot connect to server", ShadowToast.getTextOfLatestToast());
    }
}
