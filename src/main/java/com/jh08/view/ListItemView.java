/*
 * A list row that inflates a name label and a check box from a layout, and fills them from a
 * JH08Camera and a selection flag on each update.
 */
package com.jh08.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh08.bean.JH08Camera;
import com.jh08.jht.activity.R;

public class ListItemView extends LinearLayout{
	
	private View mView;
	private TextView mText;
	private CheckBox mCheck;
	private Context mContext;
	
	public ListItemView(Context context){
		super(context);
		this.mContext = context;
		// Inflated without a parent, so the layout's own root size attributes are dropped; the
		// addView call below supplies full width and wrapped height.
		mView = LayoutInflater.from(mContext).inflate(R.layout.alert_settings_activity_item, null);
		mText = (TextView) mView.findViewById(R.id.name);
		mCheck = (CheckBox) mView.findViewById(R.id.check);
		
		addView(mView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void updateView(JH08Camera bean, boolean isSelect){
		mText.setText(bean.getName());
		mCheck.setChecked(isSelect);
	}
	
	public CheckBox getCheckBox(){
		return mCheck;
	}

}
