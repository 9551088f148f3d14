/*
 * Shows a checkable list of alarm options for the current device, starting from the sensitivities
 * saved in that device's SharedPreferences. onCreate must call initView before initData, because
 * initView creates the adapter that initData fills. Row state lives in three places that are kept
 * in step: FragmentMainActivity.list items, the static CameraMainSettingsActivity.isSelected map
 * keyed by row name, and isAlertSet. Tapping a row flips all three, and the back arrow or Back key
 * closes the screen with RESULT_OK.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.JH08Camera;
import com.jh08.utils.MyUtils;
import com.jh08.view.ListItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertSettingActivity extends Activity implements View.OnClickListener {
	private ImageView goBack;
	private ListView listView;
	private MyAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Index 0 holds the motion sensitivity and index 1 the volume alarm sensitivity; index 2 is
	 * never assigned, so it stays 0.
	 */
	private byte[] alertSet  = new byte[3];
	/**
	 * The click handler sets each row's slot to 1 when checked and 0 when unchecked.
	 */
	private byte[] isAlertSet  = new byte[3];
	private CheckBox check;
	private int sensitivity_md;
	private int vol_alarm_sensitivity;
	private boolean select = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_setting_activity);
		MyApplication.getInstance().addActivity(this);
		// The preference file is named by CameraMainSettingsActivity.devUID, and any missing key
		// reads as 0.
		SharedPreferences settings =getSharedPreferences(CameraMainSettingsActivity.devUID,0); 
		sensitivity_md =settings.getInt("sensitivity_md", 0);
		vol_alarm_sensitivity = settings.getInt("vol_alarm_sensitivity", 0);
		// The byte cast keeps only the low 8 bits, so a stored 300 becomes 44.
		alertSet[0] =(byte) sensitivity_md;
		alertSet[1] =(byte) vol_alarm_sensitivity;
		initView();
		initData();
		initEvent();
	}
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The handler reads the row's current checkbox, flips it, and writes the new state
				// to the map, isAlertSet and the list item.
				check = ((ListItemView)v).getCheckBox();
				if(check.isChecked()){
					check.setChecked(false);
					CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), false);
					isAlertSet[position] = 0;
					FragmentMainActivity.list.get(position).setCheck(false);
				}else{
					check.setChecked(true);
					CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), true);
					isAlertSet[position] = 1;
					FragmentMainActivity.list.get(position).setCheck(true);
				}
				// setData rebuilds isSelected from each item's check flag, and resetting the
				// adapter redraws every row.
				adapter.setData(FragmentMainActivity.list);
				listView.setAdapter(adapter);
			}
		});
	}
	private void initData() {
        Resources res =getResources(); 
        String[] name = res.getStringArray(R.array.Alarm_Name);
        String[] value = res.getStringArray(R.array.Alarm_Value);
		for (int i = 0; i < name.length; i++) {
			list.add(name[i]);
		}
		// The shared static list is cleared first, so opening the screen again does not append
		// duplicate rows.
		FragmentMainActivity.list.clear();
		for(int i = 0; i < list.size(); i++){
			JH08Camera camera = new JH08Camera();
			camera.setName(list.get(i));
			// A row starts checked only when the stored byte equals its parsed Alarm_Value entry.
			// For example, sensitivity_md 2 with value "2" checks the first row, and the third row
			// compares against 0.
			if(alertSet[i] == Integer.parseInt(value[i])){
				camera.setCheck(true);
			}else{
				camera.setCheck(false);
			}
			FragmentMainActivity.list.add(camera);
		}
		adapter.setData(FragmentMainActivity.list);
		listView.setAdapter(adapter);
		// The height is measured only after the adapter is set, so the list is sized to its rows.
		MyUtils.setListViewHeightBasedOnChildren(listView);
	}
	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
	}
	private class MyAdapter extends BaseAdapter{
		private ArrayList<JH08Camera> list;
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setData(ArrayList<JH08Camera> list){
			this.list = list;
			init();
		}
		private void init(){
			// A fresh map is built on every call, and rows with duplicate names share one entry,
			// where the last row wins.
			CameraMainSettingsActivity.isSelected = new HashMap<String, Boolean>();
			for(int i = 0; i < list.size(); i++){
				CameraMainSettingsActivity.isSelected.put(list.get(i).getName(), list.get(i).isCheck());
			}
		}
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	Boolean isSelect;
            if (convertView == null) {  
                convertView = new ListItemView(AlertSettingActivity.this); 
            }  
            // Each row's check state is read from the name-keyed map, not from the item itself.
            isSelect = CameraMainSettingsActivity.isSelected.get(list.get(position).getName());
            ((ListItemView)convertView).updateView(list.get(position),isSelect);
            return convertView;  
        }  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goBack:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_OK);
				finish();
			break;
			default:
				break;
		}
		// The superclass handler still runs after finish() for every key.
		return super.onKeyDown(keyCode, event);
	}
}
