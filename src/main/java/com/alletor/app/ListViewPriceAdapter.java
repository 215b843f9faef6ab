/*
 * Shows train price results as list rows: the adapter holds a JSONArray of train objects, uses its
 * length as the row count, and binds each object's fields into one row's text views in getView.
 * Rows are inflated once and then reused, with their text views cached in a ListItemView tag so
 * that recycled rows skip the view lookups.
 */
package com.alletor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListViewPriceAdapter extends BaseAdapter {
	private JSONArray listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	/**
	 * Holds one row's text views, so a recycled row finds them through its tag instead of calling
	 * findViewById again.
	 */
	static class ListItemView {
		public TextView trainNo2;
		public TextView startStation2;
		public TextView startTime2;
		public TextView costTime2;
		public TextView price1;
		public TextView price2;
		public TextView trainType2;
		public TextView arriveStation2;
		public TextView endTime2;
		public TextView distance2;
	}

	public ListViewPriceAdapter(Context context, JSONArray object,
			int itemViewResource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		listItems = object;
	}

	@Override
	public int getCount() {
		// The row count follows the array length, so an empty array shows no rows.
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
		// A null convertView means there is no row to recycle; otherwise the tag set when that row
		// was inflated already holds its views.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.trainNo2 = (TextView) convertView
					.findViewById(R.id.trainNo2);
			listItemView.startStation2 = (TextView) convertView
					.findViewById(R.id.startStation2);
			listItemView.startTime2 = (TextView) convertView
					.findViewById(R.id.startTime2);
			listItemView.costTime2 = (TextView) convertView
					.findViewById(R.id.costTime2);
			listItemView.price1 = (TextView) convertView
					.findViewById(R.id.price1);
			listItemView.trainType2 = (TextView) convertView
					.findViewById(R.id.trainType2);
			listItemView.arriveStation2 = (TextView) convertView
					.findViewById(R.id.arriveStation2);
			listItemView.endTime2 = (TextView) convertView
					.findViewById(R.id.endTime2);
			listItemView.distance2 = (TextView) convertView
					.findViewById(R.id.distance2);
			listItemView.price2 = (TextView) convertView
					.findViewById(R.id.price2);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Fields are read by key in order. The first missing key or failing step jumps to the
		// empty catch, so that field and every later one keep the text they already had, which for
		// a recycled row is the previous item's.
		try {
			JSONObject o = listItems.getJSONObject(position);
			listItemView.trainNo2.setText(o.getString("trainNo"));
			listItemView.startStation2.setText(o.getString("startStation"));
			listItemView.startTime2.setText(o.getString("startTime"));
			listItemView.costTime2.setText(o.getString("costTime"));
			String trainNo = o.getString("trainNo");
			trainNo = trainNo.toLowerCase();
			// The first letter of the train number decides which seat prices are shown
			char t = trainNo.charAt(0);
			if (t == 'g') {
				listItemView.price1
						.setText("一等座: " + o.getString("noOneSeat"));
				listItemView.price2.setText("二等座: "
						+ o.getString("noSecondSeat"));
			} else if (t == 'd') {
				listItemView.price1
						.setText("一等座: " + o.getString("noOneSeat"));
				listItemView.price2.setText("二等座: "
						+ o.getString("noSecondSeat"));
			} else {
				listItemView.price1.setText("硬座: " + o.getString("hardSeat"));
				listItemView.price2
						.setText("硬卧: " + o.getString("hardSleepSeat"));
			}
			listItemView.trainType2.setText(o.getString("trainType"));
			listItemView.arriveStation2.setText(o.getString("arriveStation"));
			listItemView.endTime2.setText(o.getString("arriveTime"));
			listItemView.distance2.setText(o.getString("     "));

		} catch (Exception e) {

		}
		return convertView;
	}

}
