/*
 * Supplies the rows of a list view from the catalog's show list. Each row shows a show title, in
 * yellow if it matches the show title saved in the settings and in white otherwise. Each row also
 * has an icon that adds the show to or removes it from the random-play mark table. The table is
 * saved after every toggle.
 */
package com.elrotix;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// This is the list of shows used in the show list page.
public class ShowAdapter extends BaseAdapter {
	
	public String currentTitle = "";
	
	public int getCount() {
		// Count and items are read live from the catalog on every call, so the adapter follows
		// whatever the list holds at that moment.
		return Catalog.getCatalog().showList.size();
	}
	
	public Object getItem(int position) {
		return Catalog.getCatalog().showList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as is; a new one is inflated only when none is passed in.
		if (convertView == null)
			convertView = View.inflate(parent.getContext(), R.layout.list_row_single_text_icon, null);
		final TextView textView = (TextView)convertView.findViewById(R.id.text);
		
		String title = "?";
		if (position <= Catalog.getCatalog().showList.size())
			title = Catalog.getCatalog().showList.get(position);
		if (title.equals(OtrActivity.settings.showTitle))
			textView.setTextColor(Color.YELLOW);
		else
			textView.setTextColor(Color.WHITE);
		final String showTitle = title;
		textView.setText(showTitle);
		
		final ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
		setImage(imageView, OtrActivity.randomMarkTable.Contains(showTitle));
		
		// A fresh listener is attached on every bind so it captures this row's title, replacing
		// the listener a recycled view had for its previous row.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OtrActivity.randomMarkTable.Contains(showTitle)) {
					OtrActivity.randomMarkTable.Remove(showTitle);
					setImage(imageView, false);
					Utilities.log("random play disabled for " + showTitle);
				}
				else {
					OtrActivity.randomMarkTable.Add(showTitle);
					setImage(imageView, true);
					Utilities.showToast(v.getContext(), v.getContext().getString(R.string.random_show_enabled), false);
					Utilities.log("random play enabled for " + showTitle);
				}
				// Saving after either branch keeps the stored table in step with each click.
				OtrActivity.randomMarkTable.Save();
			}
		});
		
		return convertView;
	}
	
	public void setImage(ImageView imageView, boolean marked) {
		if (marked)
			imageView.setImageResource(R.drawable.random);
		else
			imageView.setImageResource(R.drawable.random_off);
	}
	
	// Returns the index of the given show title in the list, or 0 if it is not found
	public int getCurrentShowIndex(String currentShowTitle) {
		int showIndex = 0;
		for (String showTitle : Catalog.getCatalog().showList) {
			// For the list ["A", "B", "C"], "C" returns 2.
			if (showTitle.equals(currentShowTitle))
				return showIndex;
			else
				showIndex++;
		}
		return 0;
	}
}
