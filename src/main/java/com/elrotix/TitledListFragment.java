package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

// A page of SelectActivity: a list under a title, its row clicks handed to the given listener.
public class TitledListFragment extends ListFragment {
	String title = "";
	AdapterView.OnItemClickListener listener;
	TextView titleTextView;

	// May be called before the view exists; onCreateView shows the title.
	public void setValues(String title, AdapterView.OnItemClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleTextView != null)
			titleTextView.setText(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		titleTextView = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (listener != null)
			listener.onItemClick(l, v, position, id);
	}
}
