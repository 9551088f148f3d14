/*
 * Builds camera list rows from two static lists on FragmentMainActivity, DeviceList and
 * CameraList, both read at the same position. getCount uses only the size of DeviceList, so
 * CameraList needs at least as many entries. Each row shows the device snapshot, the camera name
 * (with a share label when the share flag is "0") and a connected or disconnected icon. A separate
 * image-load listener finds a row in the ListView by tag and sets its image background, using
 * screenshot_no when loading fails.
 */
package com.jh08.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.jht.activity.FragmentMainActivity;
import com.jh08.jht.activity.R;
import com.jh08.utils.SyncImageLoader;

public class  CameraListAdapter extends BaseAdapter
{
	 private SyncImageLoader imageLoader = null;
	    private Context context;
	    private Activity activity;
	    private ListView mListView;
	    /**
	     * Replaced by a new holder on every getView call and never attached to the row view, so it
	     * only holds the lookups for the most recent row.
	     */
	    ViewHold viewHold=null;
	    public CameraListAdapter(Context systemContext,ListView listview,Activity sysactivity) {
	        this.context = systemContext;
	        this.activity = sysactivity;
	        this.mListView = listview;
	        this.imageLoader = new SyncImageLoader();
	    }
	
	@Override
	public int getCount()
	{
		// A DeviceList that is still null shows as an empty list.
		if(FragmentMainActivity.DeviceList!=null)
		{
			return FragmentMainActivity.DeviceList.size();
		}
		else{
			return 0;
		}
	
	}

	@Override
	public Object getItem(int position)
	{
		return FragmentMainActivity.DeviceList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	class ViewHold
    {
		public ImageView bmp;
	    public TextView name;
		public ImageView state;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		
		// Device and camera entries are paired by index. If either entry is null, this row returns
		// no view.
		DeviceInfo dev  = FragmentMainActivity.DeviceList.get(position);
		MyCamera cam =  FragmentMainActivity.CameraList.get(position);
		if(dev==null||cam==null)
		{
			return null;
		}
		viewHold =  new ViewHold();
		// A recycled row view is reused, but its child views are still looked up again below on
		// every call.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cameralistitem, null);
		}
		viewHold.bmp =  (ImageView)convertView.findViewById(R.id.bmp);
		viewHold.name=  (TextView)convertView.findViewById(R.id.name);
		viewHold.state= (ImageView)convertView.findViewById(R.id.state);
		viewHold.bmp.setImageBitmap(dev.Snapshot);
		// A share flag of "0" adds the txtPictureViewShare string in parentheses after the camera
		// name. Any other value shows the name alone.
		if (cam.getIsShare().equals("0")) {
			viewHold.name.setText(cam.getName()+"("+context.getResources().getString(R.string.txtPictureViewShare)+")");
		} else {
			viewHold.name.setText(cam.getName());
		}
       
        //显示状态
    	viewHold.state.setImageResource(R.drawable.live_connect);
        if (!dev.Status.equals(context.getResources().getString(R.string.home_fragment_camera_connected))) {
        	viewHold.state.setImageResource(R.drawable.live_disconnect);
		}
					
		return convertView;
	}
	
	
	  /**
	   * Each callback receives a tag, looks up the row view carrying it and sets the bmp image's
	   * background. Nothing happens if that row is not currently in the list.
	   */
	  SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		  
	    	@SuppressWarnings("deprecation")
			@Override
	        public void onImageLoad(Integer t, Drawable drawable) {
	            View view = mListView.findViewWithTag(t);
	            if(view != null){
	                ImageView imageView = (ImageView)view.findViewById(R.id.bmp);
	                imageView.setBackgroundDrawable(drawable);
	            }
	        }

	        
			@Override  
	        public void onError(Integer t) {
	            View view = mListView.findViewWithTag(t);
	            if(view != null){
	                ImageView imageView = (ImageView)view.findViewById(R.id.bmp);
	                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.screenshot_no));
	            }
	        }

	    };


}
