package com.jh08.jht.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** Layout -> "Type:id,id ..." as the first commit's code looks the ids up and casts them. */
	private static final String[][] LAYOUTS = {
		{"activity_add_camera_time_zone", "ListView:listView ImageView:back,OK"},
		{"activity_ftp_upload_accessibility", "ImageView:back,OK TextView:txtUser,txtPassword,txtDirectory,txtPort,txtUrl"
				+ " EditText:editUser,editPassword,editDirectory,editPort,editUrl"},
		{"add_camera_activity_new", "TextView:termsOfService Button:btnFindCamera ImageView:goBack"},
		{"alert_setting_activity", "ImageView:goBack ListView:listView"},
		{"alert_settings_activity_item", "TextView:name CheckBox:check"},
		{"camera_set_wifi_activity", "LinearLayout:listViewLin,wifiPasswordLin,selectWifiModeLin,selectWifiMode,showPassword"
				+ " ImageView:OK,goBack,pass_icon com.jh08.utils.MyListView:setWifiListView EditText:inputPwd,SSID TextView:txtWifiMode,message"
				+ " Spinner:spinWiFiSSID"},
		{"cameralistitem", "ImageView:bmp,state TextView:name"},
		{"dialog_cancle_and_confirm", "TextView:dialog_message Button:cancel,ok"},
		{"dialog_loading", "ImageView:img"},
		{"live_view_jht_cid", "RelativeLayout:glsurfaceviewlayout,volumn_rel,functionRel,live_title,live_title2"
				+ " ImageView:min_volumn_vertical,max_volumn_vertical,img,speaking_scalan,volumMax,takephoto0,record0,listenning0,"
				+ "talking0,back,fullScreen,talk,listenning,talking,takephoto,record,setting,toBack,checkVideo,cameraShare"
				+ " SeekBar:seekBar_volumn_vertical,seekBar LinearLayout:loading_main,pnlCameraInfo,listenning_press,live_bottom,"
				+ "live_bottom2 com.jh08.view.TuneWheel:tuneWheel Button:left,right View:title_line"
				+ " TextView:time,cameraName,timeZoneName,txtRecvFrmSlash,txtRecvFrmPreSec,txtPerformance,txtConnectionStatus,"
				+ "txtConnectionMode,txtResolution,txtFrameRate,txtBitRate,txtOnlineNumber,txtFrameCount,"
				+ "txtIncompleteFrameCount,txtConnMode,onLineNum"},
		{"liveactivity_listen_dailog", "Chronometer:txt_speak_time Button:stop"},
		{"one_status_item", "TextView:groupName,UID,share_num ImageView:icon_up,camera_icon,animation_icon"},
		{"set_wifi_listview_item", "TextView:SSID,other ImageView:lock,signal"},
		{"textview", ""}, // ArrayAdapter's item: the root itself is the TextView
		{"two_status_item", "TextView:share_to_email ImageView:delete_icon,user_icon"},
	};

	/** Issue 3: each layout the first commit inflates inflates and holds its ids with the types the code casts to. */
	@Test
	public void firstCommitLayoutsInflateWithTheirViews() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		for (String[] entry : LAYOUTS) {
			View root = LayoutInflater.from(act).inflate(R.layout.class.getField(entry[0]).getInt(null), null);
			if (entry[1].isEmpty()) {
				assertTrue(entry[0], root instanceof TextView);
				continue;
			}
			for (String group : entry[1].split(" ")) {
				String[] t = group.split(":");
				Class<?> cls = Class.forName(t[0].contains(".") ? t[0] : (t[0].equals("View") ? "android.view." : "android.widget.") + t[0]);
				for (String id : t[1].split(",")) {
					View v = root.findViewById(R.id.class.getField(id).getInt(null));
					assertTrue(entry[0] + ": " + id + " as " + t[0] + " but " + v, cls.isInstance(v));
				}
			}
		}
	}
}
