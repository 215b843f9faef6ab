/*
 * Lists station names as rows: each entry of the JSONArray is read as a string and written into
 * the single text view of a row, which is inflated once and then reused through its tag.
 */
package com.alletor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

public class ListViewStationAdapter extends BaseAdapter {
	private JSONArray listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	static class ListItemView {
		public TextView station;
	}

	public ListViewStationAdapter(Context context, JSONArray object,
			int itemViewResource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		listItems = object;
	}

	@Override
	public int getCount() {
		// One row per array entry, so an empty array shows nothing.
		return listItems.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.station = (TextView) convertView
					.findViewById(R.id.station_name);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// If the entry at this position can't be read as a string, the exception is swallowed and
		// the row keeps its earlier text.
		try {
			String station = listItems.getString(position);
			listItemView.station.setText(station);

		} catch (Exception e) {
		}
		return convertView;
	}
}
