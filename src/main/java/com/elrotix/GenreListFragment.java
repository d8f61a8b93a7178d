package com.elrotix;

import android.support.v4.app.ListFragment;
import android.widget.AdapterView;

// SKELETON: to be written
public class GenreListFragment extends ListFragment {
	public void setValues(String title, AdapterView.OnItemClickListener listener) { }
}
