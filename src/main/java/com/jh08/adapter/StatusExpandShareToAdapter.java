/*
 * Binds a two-level list of shared cameras to an expandable list: each group row shows one
 * camera's name, UID, share count, status icon and arrow, and each child row shows an email it is
 * shared to, with a delete icon. Group rows are tagged with their position. Camera pictures are
 * fetched through a SyncImageLoader, whose listener later finds the row by that tag in the
 * ListView and sets the picture. A tap on a child's delete icon goes out through the CallBack with
 * the group and child positions. NotifyDataSetChanged replaces the group list and redraws.
 */
package com.jh08.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.ShareToCamera_OneStatus;
import com.jh08.bean.ShareToCamera_TwoStatus;
import com.jh08.jht.activity.R;
import com.jh08.utils.SyncImageLoader;

import java.util.ArrayList;

public class StatusExpandShareToAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Outer list, one entry per group row; each entry may carry its own child list, which may be
	 * null.
	 */
	private ArrayList<ShareToCamera_OneStatus> list = new ArrayList<ShareToCamera_OneStatus>();
	private ListView mListView;
	/**
	 * Shared by every group row; each use calls setRotate first, which replaces any rotation left
	 * from an earlier row.
	 */
	private Matrix matrix = new Matrix();
	private SyncImageLoader imageLoader = null;
	private CallBack mCallBack;

	public StatusExpandShareToAdapter(Context context, ListView mListView,
			ArrayList<ShareToCamera_OneStatus> list, CallBack mCallBack) {
		this.context = context;
		this.list = list;
		this.mListView = mListView;
		this.mCallBack = mCallBack;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new SyncImageLoader();
	}

	/**
	 * Keeps the given list object itself, not a copy, then asks the view to redraw; passing null
	 * makes getGroupCount report zero rows.
	 */
	public void NotifyDataSetChanged(ArrayList<ShareToCamera_OneStatus> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children.
		return list.get(groupPosition).getTwoList() == null ? 0 : list
				.get(groupPosition).getTwoList().size();
	}

	@Override
	public ShareToCamera_OneStatus getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public ShareToCamera_TwoStatus getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getTwoList().get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so the list view does not rely on an id
	 * staying with the same item across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh holder is filled on every call, since the row's tag holds its position rather
		// than a holder.
		GroupViewHolder holder = new GroupViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.one_status_item, null);
		}
		holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
		holder.UID = (TextView) convertView.findViewById(R.id.UID);
		holder.share_num = (TextView) convertView.findViewById(R.id.share_num);
		holder.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
		holder.camera_icon = (ImageView) convertView
				.findViewById(R.id.camera_icon);
		holder.animation_icon = (ImageView) convertView
				.findViewById(R.id.animation_icon);
		// The animation lives in the view's background, and every status branch below stops it.
		AnimationDrawable animationDrawable = (AnimationDrawable) holder.animation_icon
				.getBackground();
		// A position past the end of the list gets a transparent row labelled Foot instead of
		// camera data.
		if (groupPosition < list.size()) {
			holder.groupName.setText(list.get(groupPosition).getName());
			holder.UID.setText(list.get(groupPosition).getUID());
			holder.share_num.setText(list.get(groupPosition).getNum() + "");
			holder.share_num.setVisibility(View.GONE);
			holder.animation_icon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rotate_animation));
			holder.animation_icon.setVisibility(View.GONE);
			// the row is tagged with its position so the image loader can find it
			convertView.setTag(groupPosition);
			// A non-empty picture URL starts a load keyed by position, and an empty one shows the
			// launcher icon at once; loaded pictures end up as the view background, while this
			// fallback is set as its image.
			if (!list.get(groupPosition).getCamera_icon_url().equals("")) {
				imageLoader.loadImage(groupPosition, list.get(groupPosition)
						.getCamera_icon_url(), imageLoadListener);
			} else {
				holder.camera_icon.setImageDrawable(context.getResources()
						.getDrawable(com.example.iotcamera.R.drawable.ic_launcher));
			}

			// The status icon shows when the entry asks for it or has timed out, and on time-out
			// its image becomes the time-out icon; for example, not timed out with the icon flag
			// off leaves it hidden.
			if (!list.get(groupPosition).isTimeOut()) {
				if (!list.get(groupPosition).isVisibilityIcon()) {
					if (animationDrawable != null)
						animationDrawable.stop();
					holder.animation_icon.setVisibility(View.GONE);
				} else {
					if (animationDrawable != null)
						animationDrawable.stop();
					holder.animation_icon.setVisibility(View.VISIBLE);
				}
			} else {
				if (animationDrawable != null)
					animationDrawable.stop();
				holder.animation_icon.setVisibility(View.VISIBLE);
				holder.animation_icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.time_out_icon));
			}

			// The share count shows only once the entry is clicked; if it has also timed out, it
			// shows only when the child list holds at least one entry.
			if (!list.get(groupPosition).isClick()) {
				holder.share_num.setVisibility(View.GONE);
			} else {
				if (list.get(groupPosition).isTimeOut()) {
					if (list.get(groupPosition).getTwoList() == null
							|| list.get(groupPosition).getTwoList().size() <= 0)
						holder.share_num.setVisibility(View.GONE);
					else
						holder.share_num.setVisibility(View.VISIBLE);
				} else
					holder.share_num.setVisibility(View.VISIBLE);

				holder.share_num.setText(list.get(groupPosition).getNum());

				// Grey marks a non-empty child list and red an empty one; with a null list the
				// colour stays as the reused row last had it.
				if (list.get(groupPosition).getTwoList() != null) {
					if (list.get(groupPosition).getTwoList().size() > 0)
						holder.share_num
								.setTextColor(Color.parseColor("#66656b"));
					else
						holder.share_num
								.setTextColor(Color.parseColor("#ff0000"));
				}
			}

			// The arrow is turned 90 degrees when the group is expanded and its child list is null
			// or non-empty, and left at 0 degrees when collapsed or expanded with an empty list.
			// Each case builds a new Bitmap from the entry's drawable, which must be a
			// BitmapDrawable for the cast to hold.
			if (list.get(groupPosition).isExpand()) {
				if (list.get(groupPosition).getTwoList() != null) {
					if (list.get(groupPosition).getTwoList().size() > 0) {
						Bitmap bitmap = ((BitmapDrawable) list.get(
								groupPosition).getIcon_up()).getBitmap();
						matrix.setRotate(90f);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						holder.icon_up.setImageBitmap(bitmap);
					} else {
						Bitmap bitmap = ((BitmapDrawable) list.get(
								groupPosition).getIcon_up()).getBitmap();
						matrix.setRotate(0f);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						holder.icon_up.setImageBitmap(bitmap);
					}
				} else {
					Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition)
							.getIcon_up()).getBitmap();
					matrix.setRotate(90f);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					holder.icon_up.setImageBitmap(bitmap);
				}
			} else {
				Bitmap bitmap = ((BitmapDrawable) list.get(groupPosition)
						.getIcon_up()).getBitmap();
				matrix.setRotate(0f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				holder.icon_up.setImageBitmap(bitmap);
			}
		} else {
			holder.UID.setText("Foot");
			convertView.setAlpha(0.0f);
		}

		return convertView;
	}

	/**
	 * Views of one group row, looked up again on each bind.
	 */
	private class GroupViewHolder {
		private TextView groupName;
		private TextView UID;
		private ImageView icon_up;
		private ImageView animation_icon;
		private ImageView camera_icon;
		private TextView share_to_time;
		private TextView share_num;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// getChild reads the group's child list, which exists whenever getChildrenCount returned
		// more than zero for that group.
		ShareToCamera_TwoStatus entity = getChild(groupPosition, childPosition);
		ChildViewHolder viewHolder;
		View v;
		// A recycled row carries its holder in its tag, set at the end of this method, so its
		// views are not looked up again.
		if (convertView != null) {
			v = convertView;
			viewHolder = (ChildViewHolder) v.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			v = inflater.inflate(R.layout.two_status_item, null);
			viewHolder.share_to_email = (TextView) v
					.findViewById(R.id.share_to_email);
			viewHolder.delete_icon = (ImageView) v
					.findViewById(R.id.delete_icon);
			viewHolder.user_icon = (ImageView) v.findViewById(R.id.user_icon);
		}
		viewHolder.share_to_email.setText(entity.getShare_to_email());
		// The listener is replaced on every bind, so a recycled row reports the positions it now
		// shows, not those of its earlier use.
		viewHolder.delete_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onButtonShareToClickListener(groupPosition,
						childPosition);
			}
		});
		viewHolder.user_icon.setImageDrawable(entity.getUser_icon());

		v.setTag(viewHolder);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		private TextView share_to_email;
		private ImageView user_icon;
		private ImageView delete_icon;
	}

	/**
	 * Receives loader results keyed by the group position passed to loadImage; if no row with that
	 * tag is in the list view, findViewWithTag returns null and the result is dropped.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.camera_icon);
				iv.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			// On failure the row falls back to the launcher icon, set as background like a loaded
			// picture.
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.camera_icon);
				iv.setBackgroundDrawable(context.getResources().getDrawable(
						com.example.iotcamera.R.drawable.ic_launcher));
			}
		}
	};

	/**
	 * Implemented by the adapter's owner to act on a tap of a child's delete icon, given the group
	 * and child positions of that row.
	 */
	public interface CallBack {
		public void onButtonShareToClickListener(int groupPosition,
				int childPosition);
	}

}
