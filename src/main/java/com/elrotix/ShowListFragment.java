package com.elrotix;

import android.support.v4.app.ListFragment;
import android.widget.AdapterView;

import java.util.List;

// SKELETON: to be written
public class ShowListFragment extends ListFragment {
	public void setValues(String title, AdapterView.OnItemClickListener listener) { }
	public void setTitle(String title) { }
	public void refresh(List<String> showList) { }
}
