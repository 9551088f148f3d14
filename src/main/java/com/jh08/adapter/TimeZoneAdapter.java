/*
 * Binds each TimeZoneBean of the caller's list to a recycled row view. The three child views are
 * kept in a ViewHolder on the row's tag, so findViewById runs only when a row is first inflated
 * and not on every scroll.
 */
package com.jh08.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.TimeZoneBean;
import com.jh08.jht.activity.R;

import java.util.ArrayList;

/**
 * Rows of the time-zone list: the zone's name, its offset and the tick of the chosen row (a row
 * whose icon is null shows none). The list itself is shared with the caller, who changes the
 * icons and then calls notifyDataSetChanged.
 */
public class TimeZoneAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TimeZoneBean> list;

	public TimeZoneAdapter(Context context, ArrayList<TimeZoneBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the shared list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse. The row is inflated against parent to
		// get its layout params, but with attachToRoot false, because the ListView attaches the
		// row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.time_zone_activity_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.offSet = (TextView) convertView.findViewById(R.id.offSet);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeZoneBean bean = list.get(position);
		holder.name.setText(bean.getName());
		holder.offSet.setText(bean.getOffSet());
		if (bean.getIcon() != null) {
			holder.icon.setImageDrawable(bean.getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still show the tick of another zone, so the tick is cleared.
			// INVISIBLE rather than GONE keeps the icon's space, so every row keeps the same
			// layout.
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView offSet;
		ImageView icon;
	}

}
