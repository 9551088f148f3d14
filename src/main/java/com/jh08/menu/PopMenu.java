/*
 * A popup list menu. The constructor builds the PopupWindow around a ListView that PopAdapter
 * fills from itemList, addItems appends items and refreshes the list, and showAsDropDown opens the
 * menu below a view while lowering the activity window's alpha to 0.7. The dismiss listener sets
 * the alpha back to 1, so the dimming is undone however the menu closes: by dismiss, by a touch
 * outside it or by the back key.
 */
package com.jh08.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh08.jht.activity.R;

import java.util.ArrayList;

/**
 * A drop-down menu of text items (R.layout.popmenu, one R.layout.pomenu_item per item) shown under
 * a view. While it is open the screen behind it is dimmed.
 */
public class PopMenu {
	private ArrayList<String> itemList = new ArrayList<String>();
	private Context context;
	/**
	 * The window of this activity is the one dimmed; when it is null, no dimming happens.
	 */
	private Activity activity;
	private PopupWindow popupWindow;
	private ListView listView;
	private PopAdapter adapter;

	public PopMenu(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;

		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		// The width is fixed by R.dimen.popmenu_width, and the height wraps the items.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background lets a touch outside or the back key close the menu
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
	}

	/**
	 * The item clicked is reported by its position in the order the items were added.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Items are appended after the ones already there, and duplicates are kept.
	 */
	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the menu under parent, lowered by R.dimen.popmenu_yoff.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		// update applies the popup's settings to the window that was just shown.
		popupWindow.update();
		// Dims the screen behind; onDismiss restores it to 1.0.
		setBackgroundAlpha(0.7f);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void setBackgroundAlpha(float alpha) {
		// Skipped when there is no activity or no window.
		if (activity != null && activity.getWindow() != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alpha;
			activity.getWindow().setAttributes(lp);
		}
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and then recycled, with its TextView kept in the tag so later
			// binds skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(itemList.get(position));
			return convertView;
		}

		private final class ViewHolder {
			private TextView groupItem;
		}
	}

}
