package com.elrotix;

import android.support.v4.app.ListFragment;

// SKELETON: to be written
public class FavoriteEpisodesFragment extends ListFragment {
}
