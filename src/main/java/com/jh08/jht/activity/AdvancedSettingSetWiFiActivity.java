/*
 * Lets the user move a camera onto another Wi-Fi access point. onCreate finds the camera and
 * device entries whose UID and UUID match the values in shared preferences. initView then starts
 * ThreadGetCameraWifi, which asks the device for the access points it can see. Every camera reply
 * goes through receiveIOCtrlData into handler, which parses the list, reacts to set-wifi results,
 * stops threads and handles every timeout. Tapping an open access point sends the set request at
 * once; a secured one opens a password screen whose OK button sends it. After a success code,
 * ReConnectDeviceThread reconnects and a second list request confirms the device's current access
 * point equals selectSSID before the activity finishes.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.menu.PopMenu;
import com.jh08.utils.MyListView;
import com.jh08.utils.MyListView.OnRefreshListener;
import com.jh08.utils.Msg;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the IOTC listener of the matched camera in onCreate and unregistered in onDestroy;
 * only receiveIOCtrlData does any work.
 */
public class AdvancedSettingSetWiFiActivity extends Activity implements IRegisterIOTCListener
{

	
	private Context context;
	private PopMenu popMenu;
	private MyCamera mCamera;
	private MyListView setWifiListView;
	private String mUid;
	private String mUUid;
	private MyAdapter2 adapter2;
	private LinearLayout listViewLin;
	private ImageView OK;
	private TextView message;
	private NetworkConnectChangedReceiver receiver;
	private EditText inputPwd;
	private LinearLayout wifiPasswordLin;
	private EditText SSID;
	private Spinner spinWiFiSSID;
	/**
	 * Rows shown in setWifiListView, rebuilt from m_wifiList on each list reply without the entry
	 * whose status is 1; MyAdapter2 reads it directly and row positions index into it.
	 */
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	private LinearLayout selectWifiModeLin;
	private LinearLayout selectWifiMode;
	private TextView txtWifiMode;
	private ImageView pass_icon;
	private LinearLayout showPassword;
	/**
	 * Stays in the range 0..1 because the click handler wraps 2 back to 0.
	 */
	private int passwordShown = 0;
	/**
	 * Access points parsed from the latest list reply; cleared at the start of each parse and
	 * searched by SSID on item click and on OK.
	 */
	private ArrayList<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
	private String ssid;
	private String pwd;
	private byte wifitype;
	/**
	 * Chooses the OK branch: true reads SSID and security from the manual fields, false uses the
	 * tapped access point held in wifi.
	 */
	private boolean isManual = false;
	private boolean isEnctype = true;
	private DeviceInfo mDevice;
	/**
	 * Set only when a reconnect succeeds, so the next list reply is checked against selectSSID
	 * instead of being shown.
	 */
	private boolean isReConnectDevice = false;
	private ReConnectDeviceThread reConnectDeviceThread;
	private ThreadGetCameraWifi threadGetCameraWifi;
	private ImageView goBack;
	
	/**
	 * Labels for both the spinner and the pop menu. The manual OK path sends the spinner position
	 * plus one as the enctype byte, so NONE goes out as 1 and WPA2_PSK_AES as 10.
	 */
	private String[] wifiSecury={"NONE","WEP","WPA_TKIP","WPA_AES","WPA2_TKIP","WPA2_AES",
          "WPA_PSK_TKIP","WPA_PSK_AES","WPA2_PSK_TKIP","WPA2_PSK_AES"};
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	/**
	 * Entry from m_wifiList whose decoded SSID matches the tapped row; keeps its earlier value
	 * when nothing matches.
	 */
	private AVIOCTRLDEFs.SWifiAp wifi;
	/**
	 * True while the password screen is showing, so back and goBack return to the list before
	 * leaving the activity.
	 */
	private boolean isSelected = false;
	/**
	 * SSID the device was asked to join; the reconnect check compares it with the access point the
	 * device reports as connected.
	 */
	private String selectSSID;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_set_wifi_activity);
		MyApplication.getInstance().addActivity(this);
		
		// Preferences file named by CameraMainSettingsActivity.devUID; missing keys yield an empty
		// string, which matches no camera.
		SharedPreferences settings = getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
		receiver = new NetworkConnectChangedReceiver();
		mUid = settings.getString("dev_uid", "");// 默认""
		mUUid = settings.getString("dev_uuid", "");// 默认""
	
		if (FragmentMainActivity.CameraList != null)
		{
			
		    for (MyCamera camera : FragmentMainActivity.CameraList)
		    {
			   // Both UID and UUID must match, ignoring case, and the first match wins; with no
			   // match mCamera stays null and every request below is skipped.
			   if (mUUid.equalsIgnoreCase(camera.getUUID()) && mUid.equalsIgnoreCase(camera.getUID()))
			   {
				  mCamera = camera;
				  // Registration routes this camera's IOCTRL replies into receiveIOCtrlData and
				  // from there into handler.
				  mCamera.registerIOTCListener(this);
				  break;
			   }
		    }
		}
		if (FragmentMainActivity.DeviceList != null)
		{
		for (DeviceInfo dev : FragmentMainActivity.DeviceList)
		{
			// mDevice supplies the Online flag that decides whether a set request can go out
			// directly or needs a connect first.
			if(mUUid.equalsIgnoreCase(dev.UUID) && mUid.equalsIgnoreCase(dev.UID))
			{
				mDevice=dev;
				break;
			}
		}
		}
		
		// The list request starts inside initView, so a reply can reach handler only after the
		// views it touches are bound.
		initView();
	}
	@Override
	protected void onResume() {
		System.out.println("onResume()");
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		System.out.println("onPause()");
		super.onPause();
		
		
	}
	
	private void initView()
	{
		// The loading dialog stays up until a list reply, a set result or a timeout calls
		// stopLoadingDialog.
		MyUtils.creatLoadingDialog(this);
		// runnable1 posts TIME_OUT after 10 s unless an 833 reply removes it. Because TIME_OUT also
		// stops ThreadGetCameraWifi, that thread's own 30 s limit (GET_CAMERA_WIFI_LIST_TIME_OUT) is
		// reached only when runnable1 is not pending, as after a pull-to-refresh that gets no list.
		handler.postDelayed(runnable1, 10 * 1000);
		// Stopping any earlier thread keeps a single list poller and a single 30 s limit alive.
		if(threadGetCameraWifi != null)
		{
			threadGetCameraWifi.isRun = false;
			threadGetCameraWifi.interrupt();
			threadGetCameraWifi = null;
		}
		threadGetCameraWifi = new ThreadGetCameraWifi(mUid);
		threadGetCameraWifi.start();//开始线程获取设备的wifi列表
		listViewLin = (LinearLayout) findViewById(R.id.listViewLin);
		OK = (ImageView) findViewById(R.id.OK);
		// OK stays hidden until a secured access point is tapped, since open ones are sent without
		// it.
		OK.setVisibility(View.GONE);
		goBack = (ImageView) findViewById(R.id.goBack);
		setWifiListView = (MyListView) findViewById(R.id.setWifiListView);
		inputPwd = (EditText) findViewById(R.id.inputPwd);
		wifiPasswordLin = (LinearLayout) findViewById(R.id.wifiPasswordLin);
		selectWifiModeLin = (LinearLayout) findViewById(R.id.selectWifiModeLin);

		selectWifiMode = (LinearLayout) findViewById(R.id.selectWifiMode);
		txtWifiMode = (TextView) findViewById(R.id.txtWifiMode);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		// The icon starts as hidden to match passwordShown being 0.
		pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
		showPassword = (LinearLayout) findViewById(R.id.showPassword);
		showPassword.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// passwordShown alternates between 0 and 1, so each tap flips between showing and
				// hiding the password.
				if (passwordShown == 0)
				{
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
					inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
					inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				passwordShown++;
				if (passwordShown == 2)
				{
					passwordShown = 0;
				}

			}
		});
		SSID = (EditText) findViewById(R.id.SSID);
		spinWiFiSSID = (Spinner) findViewById(R.id.spinWiFiSSID);
		

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter_security = new ArrayAdapter<String>(this, R.layout.textview, wifiSecury);
		// 设置下拉列表的风格
		adapter_security.setDropDownViewResource(R.layout.textview);
		// 将adapter添加到spinner中
		spinWiFiSSID.setAdapter(adapter_security);
		// 设置默认值
		spinWiFiSSID.setSelection(5);
		// The pop menu shows the same labels, but picking one sets txtWifiMode and the password
		// field, not the spinner; the manual OK path reads only the spinner position.
		initPopMenu(wifiSecury);
		spinWiFiSSID.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Position 0 (NONE) locks the field and fills it with the txtEdit text shown in
				// clear; any other position empties it and masks the input.
				if (position == 0)
				{
					inputPwd.setEnabled(false);
					inputPwd.setText(getResources().getString(R.string.txtEdit));
					inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					inputPwd.setEnabled(true);
					inputPwd.setText("");
					inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		message=(TextView) findViewById(R.id.message);
		 
		 // adapter2 is attached to the list only when a list reply arrives, so the list stays
		 // empty until then.
		 adapter2 = new MyAdapter2();
		 setWifiListView.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// The id comes from the list view's adapter; with MyAdapter2 it equals the row
					// index into list, and the bound check drops any row outside list.
					if(list!=null&&(int)arg0.getAdapter().getItemId(position)< list.size())
					{
						for(int i=0;i<m_wifiList.size();i++)
						{
							// Rows carry only decoded SSID text, so the access point is found
							// again by comparing decoded names; with duplicate names the first
							// entry wins.
							if(list.get((int)arg0.getAdapter().getItemId(position)).getSSID().equals(getString(m_wifiList.get(i).ssid)))
							{
								wifi=m_wifiList.get(i);
								break;
							}
						}
						isManual =false;
						// Enctype 1 is the value localImgSelect draws without a lock, and it is
						// sent at once with a one-byte zero password, skipping the password
						// screen.
						if(wifi.enctype==1)
						{
							isEnctype=false;
							selectSSID=getString(wifi.ssid);
							OK.setVisibility(View.GONE);
							if(wifi!=null&&(mCamera!=null))
							{
								// The request goes out directly only when channel 0, the session
								// and the device's Online flag are all up; otherwise connect and
								// start run first in the same call sequence.
								if(mCamera.isChannelConnected(0) && mCamera.isSessionConnected() && mDevice.Online)
								{
									MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
									// Request 834 is answered as 835 through receiveIOCtrlData.
									// The 45 s runnable posts TIME_OUT unless case 0 of 835 removes it
									// first.
									mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid, new byte[1], wifi.mode, wifi.enctype));
								}
								else
								{
									MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
									mCamera.connect(mCamera.getUID());
									mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
									mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid, new byte[1], wifi.mode, wifi.enctype));
								}
								// Armed for both send paths; case 0 of the set reply cancels it
								// and hands the waiting over to ReConnectDeviceThread.
								handler.postDelayed(runnable, 45 * 1000);
							}
							
						
						    return;
						}
						// Secured access point: switch to the password screen and leave the actual
						// send to OK.
						isSelected = true;//选择了一个SSID后的点击返回操作
						isEnctype=true;
							OK.setVisibility(View.VISIBLE);
							listViewLin.setVisibility(View.GONE);
							inputPwd.setVisibility(View.VISIBLE);
							wifiPasswordLin.setVisibility(View.VISIBLE);
							message.setText(getResources().getString(R.string.txtInputWifiPwd));
							inputPwd.setFocusableInTouchMode(true);
							inputPwd.requestFocus();
							// Focus is requested before showSoftInput so the keyboard attaches to
							// the password field.
							InputMethodManager inputManager = (InputMethodManager) inputPwd
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(inputPwd, 0);
						
					}
				}
			});
		 setWifiListView.setonRefreshListener(new OnRefreshListener()
			{
				
				@Override
				public void onRefresh()
				{
					// Waits one second off the UI thread; onPostExecute then runs on the UI
					// thread, where threads may be swapped.
					new AsyncTask<Void, Void, Void>()
					{

						protected Void doInBackground(Void... params)
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result)
						{

							// The list stays disabled until a list reply re-enables it in handler,
							// blocking taps on stale rows during a refresh.
							setWifiListView.setEnabled(false);
							if (threadGetCameraWifi != null)
							{
								threadGetCameraWifi.isRun = false;
								threadGetCameraWifi.interrupt();
								threadGetCameraWifi = null;
							}
							threadGetCameraWifi = new ThreadGetCameraWifi(mUid);
							threadGetCameraWifi.start();

						}
					}.execute();
				}
			});
		 // Same two-level back behaviour as onKeyDown's KEYCODE_BACK branch.
		 goBack.setOnClickListener(new OnClickListener()
		 {
			 
			 @Override
			 public void onClick(View v)
			 {
				 if(getCurrentFocus() != null){
	                     InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                     // The keyboard is hidden first so it does not stay on screen over the
	                     // list or the previous activity.
	                     mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    		}
				 if(isSelected)//判断是否有选择输入wifi密码，如果有回到选择要输入密码的wifi界面
				 {
					 OK.setVisibility(View.VISIBLE);
					 listViewLin.setVisibility(View.VISIBLE);
					 inputPwd.setVisibility(View.GONE);
					 wifiPasswordLin.setVisibility(View.GONE);
					 isSelected=false;
				 }
				else
				{
					setResult(RESULT_OK);
					finish();
					MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				}
			 }
		 });
		OK.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (isManual)
				{
					ssid = SSID.getText().toString();
					selectSSID=ssid;
					pwd = inputPwd.getText().toString().trim();
					// Position 0 (NONE) becomes 1, position 5 (WPA2_AES) becomes 6.
					wifitype = (byte) (spinWiFiSSID.getSelectedItemPosition() + 1);
					byte wifimode = 1;// 工作模式默认是1
					if (!ssid.equals(""))
					{
						// NONE skips both password checks, so the placeholder text in the field is
						// sent as the password.
						if (spinWiFiSSID.getSelectedItemPosition() != 0)
						{
							if (pwd.equals(""))
							{
								Message message = handler.obtainMessage();
								message.what = Msg.TIPS_INPUT_WIFI_SPASSWORD;
								handler.sendMessage(message);
								return;
							}
							// Fewer than eight characters is rejected: "abc1234" has seven and
							// shows the length error without sending.
							if (pwd.length() < 8)
							{
								Message msg = handler.obtainMessage();
								msg.what = Msg.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT;
								handler.sendMessage(msg);
								return;
							}
						}

						//判断设备用户输入的SSID是不是设备端处于连接的状态,如果是那么就不发送设置wifi的IOCTRL
						
						int ssid_state=0;
						// If the device already reports status 1 for this SSID, no set request is
						// sent. SET_WIFI_CAMERA_RECONNECT_SUCCESS instead requests the list, and
						// because selectSSID equals that SSID the check passes and the activity
						// finishes.
						for(int i=0;i<m_wifiList.size();i++)
						{
							if(ssid.equals(getString(m_wifiList.get(i).ssid)))
							{
								ssid_state=m_wifiList.get(i).status;
								break;
							}
						}
						if(ssid_state==1)
						{
							Message msg = handler.obtainMessage();
							msg.what = Msg.SET_WIFI_CAMERA_RECONNECT_SUCCESS;
							handler.sendMessage(msg);
							return;
						}
						if (mCamera != null)
						{
							if(mCamera.isChannelConnected(0) && mCamera.isSessionConnected() && mDevice.Online)
							{
								MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
								mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(), pwd.getBytes(), wifimode, wifitype));
							}
							else
							{
								MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
								mCamera.connect(mCamera.getUID());
								mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
								mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(), pwd.getBytes(), wifimode, wifitype));
							}
							handler.postDelayed(runnable, 45 * 1000);
							
						}
						// Returns whether or not a camera was found, so an empty SSID is the only
						// case that reaches the SSID prompt below.
						return;

					}
					// 如果没有输入SSID
					Message message = handler.obtainMessage();
					message.what = Msg.TIPS_INPUT_WIFI_SSID;
					handler.sendMessage(message);

				}
				else {
					
					// Unlike the manual branch, the password here is not trimmed, so surrounding
					// spaces count toward the eight-character minimum and are sent.
					pwd = inputPwd.getText().toString();
					selectSSID=getString(wifi.ssid);
					// The field is shown only after a secured access point is tapped; otherwise
					// the user is asked to pick one first.
					if (inputPwd.isShown()) {//判断密码输入是否显示，或者可用
						if (pwd == null || pwd.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = Msg.ERROR_SET_WIFI_PASSWD_NULL;
							handler.sendMessage(msg);
							return;
						}
						if (pwd.length() < 8) {
							Message msg = handler.obtainMessage();
							msg.what = Msg.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT;
							handler.sendMessage(msg);
							return;
						}
					}
					else
					{
						Message msg = handler.obtainMessage();
						msg.what = Msg.SET_CAMERA_WIFI;
						handler.sendMessage(msg);
						return;
					}		
					// The access point's own mode and enctype go into the request, not the spinner
					// values.
					if(wifi!=null&&(pwd!=null)&&(mCamera!=null))
					{
						if(mCamera.isChannelConnected(0) && mCamera.isSessionConnected() && mDevice.Online)
						{
							MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
							mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid, pwd.getBytes(), wifi.mode, wifi.enctype));
						}
						else
						{
							MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
							mCamera.connect(mCamera.getUID());
							mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
							mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid, pwd.getBytes(), wifi.mode, wifi.enctype));
						}
						handler.postDelayed(runnable, 45 * 1000);
						
					}
					
				}
			}
		});

	}

	/**
	 * Mirrors the spinner's listener for the pop menu, which also writes the chosen label into
	 * txtWifiMode.
	 */
	OnItemClickListener popmenuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			popMenu.dismiss();
			txtWifiMode.setText(wifiSecury[position] + "");
			if(position==0)
			{
				inputPwd.setEnabled(false);
				inputPwd.setText(getResources().getString(R.string.txtEdit));
				inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
			}
			else
			{
				inputPwd.setEnabled(true);
				inputPwd.setText("");
				inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			}	
		}

	};

	/** 初始化 wifi加密方式选择菜单 */
	private void initPopMenu(String[] list) {

		context = this;
		popMenu = new PopMenu(context,this);

		if (list.length == 0 || list == null)
			return;

		// Item positions follow wifiSecury order, which lets popmenuItemClickListener index the
		// array by position.
		popMenu.addItems(list);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		selectWifiMode.setFocusable(true);
		selectWifiMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				popMenu.showAsDropDown(arg0);
			}

		});

	}
	/**
	 * Registers the given receiver, or a new one when null, for supplicant state changes so
	 * authentication errors reach handler as WIFI_CONNECT_FAILED.
	 */
	private void registWifiStateListener(NetworkConnectChangedReceiver receiver)
	{
		NetworkConnectChangedReceiver receiver1 = null ;
		if (receiver == null)
			receiver1 = new NetworkConnectChangedReceiver();
		else
			receiver1 = receiver;
		
		IntentFilter filter = new IntentFilter() ;
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(receiver1, filter);
	
	}
	
	private void unRegistWifiStateListener(NetworkConnectChangedReceiver receiver)
	{
		// Only a receiver that was registered may be passed here; unregisterReceiver throws for
		// one that never was.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Timers and threads are stopped here so that TIME_OUT, SET_CAMERA_WIFI_FAIL and
	 * GET_CAMERA_WIFI_LIST_TIME_OUT are not posted after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops further replies being posted to handler for this activity.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	    isReConnectDevice=false;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}

		if (handler != null && runnable1 != null) {
			handler.removeCallbacks(runnable1);
		}
		// The dialog is closed here because a pending request's result can no longer close it.
		MyUtils.stopLoadingDialog();
		if(reConnectDeviceThread != null)
		{
			reConnectDeviceThread.isRun = false;
			reConnectDeviceThread.interrupt();
			reConnectDeviceThread = null;
		}
		if(threadGetCameraWifi != null)
		{
			threadGetCameraWifi.isRun = false;
			threadGetCameraWifi.interrupt();
			threadGetCameraWifi = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the password screen returns true, consuming the key so only the list is shown
		// again; all other cases defer to super.
		boolean flag = true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if(getCurrentFocus() != null){
                     InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		}
			
				 if(isSelected)//判断是否有选择输入wifi密码，如果有回到选择要输入密码的wifi界面
				 {
					
					 OK.setVisibility(View.VISIBLE);
					 listViewLin.setVisibility(View.VISIBLE);
					 inputPwd.setVisibility(View.GONE);
					 wifiPasswordLin.setVisibility(View.GONE);
					 isSelected=false;
				 }
				else
				{
					setResult(RESULT_OK);
					finish();
					MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
					flag = super.onKeyDown(keyCode, event);
				}
			 break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	//本地加载锁的图片
	private Drawable localImgSelect(byte state)
	{
		// Returns null for enctype 1, leaving the row's lock view without a background; every
		// other enctype gets the lock icon.
		Drawable img = null;
		// 状态为1是无密码，不加载锁，其他状态加载本地锁
		if (state == 1)// 无锁
		{
			img = null;
		}
		else
		{
			Resources res = getResources();
			img = res.getDrawable(R.drawable.lock_icon);
		}
		return img;
	}

	// 根据WIFI的信号强度加载图片
	private Drawable signalImgSelect(byte state)
	{
		// The byte holds −128..127, so 101..127 and negatives fall to the last branch. Example: 75
		// passes the second test and gives signal_icon_3, 85 gives signal_icon, 20 gives
		// signal_icon_no.
		Drawable img = null;
		Resources res = getResources();
		if (state <= 100 && state > 80)// 信号强度最好
		{
			img = res.getDrawable(R.drawable.signal_icon);
		}
		else if (state <= 80 && state > 60)
		{
			img = res.getDrawable(R.drawable.signal_icon_3);
		}
		else if (state <= 60 && state > 40)
		{
			img = res.getDrawable(R.drawable.signal_icon_2);
		}
		else if (state <= 40 && state > 20)
		{
			img = res.getDrawable(R.drawable.signal_icon_1);
		}
		else if (state <= 20 && state >= 0)
		{
			img = res.getDrawable(R.drawable.signal_icon_no);
		}
		else
		{
			img = res.getDrawable(R.drawable.signal_icon_no);
		}
		return img;
	}
	
	/**
	 * Only the 833 and 835 branches read data. The locally posted codes of Msg carry no "data"
	 * array.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Locally posted messages have an empty bundle, so data is null for them.
			Bundle bundle = msg.getData();
			int cnt = 0;
			byte[] data = bundle.getByteArray("data");
			switch (msg.what)
			{
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				// Any set reply cancels the 45 s request timer, whichever result code it carries.
				handler.removeCallbacks(runnable);
				// The result code is the little-endian int at the start of the reply.
				int result = Packet.byteArrayToInt_Little(data);
				switch (result)
				{
				// Each negative code from −5 to −1 closes the dialog and shows its own message; 0
				// starts the reconnect, and any other value is treated as an unknown error.
				case -5:
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.AVIOTC_WIFI_SSID_NOT_EXIST), Toast.LENGTH_SHORT).show();
					break;
				case -4:// 表示密码输入字符不符合规定
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.AVIOTC_WIFI_PASSWD_WRONG_FORMAT), Toast.LENGTH_SHORT).show();
					break;
				case -3:
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), Toast.LENGTH_SHORT).show();
					break;
				case -2:
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.AVIOTC_WIFI_SSID_IS_NULL), Toast.LENGTH_SHORT).show();
					break;
				case -1:
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					break;
				// The 45 s request timeout is replaced by ReConnectDeviceThread, which reports
				// SET_WIFI_CAMERA_RECONNECT_SUCCESS on reconnect or SET_CAMERA_WIFI_FAIL after its
				// own 45 s. The loading dialog stays up throughout.
				case 0://密码正确，SSID存在，等待设备端连接上输入的SSID，
					if (handler != null && runnable != null)
					{
						handler.removeCallbacks(runnable);
					}
					if(reConnectDeviceThread != null)
					{
						reConnectDeviceThread.isRun = false;
						reConnectDeviceThread.interrupt();
						reConnectDeviceThread = null;
					}
					reConnectDeviceThread = new ReConnectDeviceThread();
					reConnectDeviceThread.start();
					break;
				default:
					MyUtils.stopLoadingDialog();
					Toast.makeText(AdvancedSettingSetWiFiActivity.this.getApplicationContext(), getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					
					break;
				}
				break;
			// After a failed reconnect the activity opens FragmentMainActivity and finishes rather
			// than returning to the previous screen.
			case Msg.SET_CAMERA_WIFI_FAIL:
				MyUtils.stopLoadingDialog();
				if(reConnectDeviceThread != null)
				{
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(AdvancedSettingSetWiFiActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				break;
			// Asks for the list again with isReConnectDevice set, so the reply takes the
			// confirmation branch; runnable is rearmed to bound that wait at 45 s.
			case Msg.SET_WIFI_CAMERA_RECONNECT_SUCCESS:
				 if(reConnectDeviceThread != null)
				 {
		    			reConnectDeviceThread.isRun = false;
		    			reConnectDeviceThread.interrupt();
		    			reConnectDeviceThread = null;	 			
				 }
				 isReConnectDevice = true;
				 if(mCamera != null)
				 {
					 mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
				 }
				 handler.postDelayed(runnable,45 * 1000);
				break;
			case Msg.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT://密码长度不足八位
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), Toast.LENGTH_LONG).show();
				break;
			case Msg.ERROR_SET_WIFI_PASSWD_NULL://密码不能为空
				
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_NULL), Toast.LENGTH_LONG).show();
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
					
					// A list reply ends every pending wait: the 10 s list timer, the list poller
					// and any reconnect thread.
					if (handler != null && runnable1 != null)
					{
						handler.removeCallbacks(runnable1);
					}
					if(threadGetCameraWifi != null)//关闭获取wifi列表的线程
					{
						
						threadGetCameraWifi.isRun = false;
						threadGetCameraWifi.interrupt();
						threadGetCameraWifi = null;
					}
					if(reConnectDeviceThread != null)
					{
						reConnectDeviceThread.isRun = false;
						reConnectDeviceThread.interrupt();
						reConnectDeviceThread = null;
					}
					m_wifiList.clear();
					// The access point count is the little-endian int at offset 0.
					cnt = Packet.byteArrayToInt_Little(data, 0);
					// Record i starts at 4 + i*size and the loop stops at cnt records or when 36
					// bytes no longer fit, so a truncated reply keeps only whole records. If size
					// is 36, record 2 covers bytes 76 to 111.
					int size = SWifiAp.getTotalSize();
					// Forty bytes is the 4-byte count plus one 36-byte record. A shorter or empty
					// reply returns here with m_wifiList already cleared and the list threads and
					// runnable1 already cancelled, after showing the list empty.
					if (cnt <= 0 || data.length < 40)
					{
						MyUtils.stopLoadingDialog();
						list.clear();
						setWifiListView.setAdapter(adapter2);
						setWifiListView.onRefreshComplete();
						setWifiListView.setEnabled(true);
						return;
					}
					int pos = 4;
					int i;
					for (i = 0; i < cnt && i * size + pos + 36 <= data.length; ++i)
					{
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * size + pos, ssid, 0, 32);
						byte mode = data[i * size + pos + 32];
						byte enctype = data[i * size + pos + 33];
						byte signal = data[i * size + pos + 34];
						byte status = data[i * size + pos + 35];
						m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
						
						Log.i("debug", getString(ssid));
					}
					// isReConnectDevice is set only by the SET_WIFI_CAMERA_RECONNECT_SUCCESS branch,
					// so this reply is the check after a reconnect rather than a list for the user.
					// The entry with status 1 is taken as the AP the device is on, and success
					// requires it to equal selectSSID. An empty selectSSID always counts as a failure.
					if (isReConnectDevice)
					{
						String curSSID = "";
						for(i=0;i<m_wifiList.size();i++)
						{
							if(m_wifiList.get(i).status ==1)
							{
								curSSID = getString(m_wifiList.get(i).ssid);
								break;
							}
						}
						Log.i("TAG", "curSSID:" + curSSID);
						Log.i("TAG", "selectSSID:" + selectSSID);
						isReConnectDevice = false;
						handler.removeCallbacks(runnable);
						if(selectSSID.equals("")||!curSSID.equals(selectSSID))
						{
							MyUtils.stopLoadingDialog();
							Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_Failed), Toast.LENGTH_SHORT).show();
							return;
						}
						MyUtils.stopLoadingDialog();
						Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_success), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
						return;

					}
					// The access point with status 1 is left out, so the device's current network
					// is never offered as a row.
					list.clear();
					if (m_wifiList != null && m_wifiList.size() > 0)
					{
						MyUtils.stopLoadingDialog();
						for (i = 0; i < m_wifiList.size(); i++)
						{
							if(m_wifiList.get(i).status != 1)
							{
								JH08Camera camera = new JH08Camera();
								camera.setSSID(getString(m_wifiList.get(i).ssid));
								camera.setLock(localImgSelect(m_wifiList.get(i).enctype));
								camera.setSignal(signalImgSelect(m_wifiList.get(i).signal));
								list.add(camera);
							}
							
						}
						// Setting the adapter again, rather than notifying it, redraws the rows
						// from the rebuilt list.
						setWifiListView.setAdapter(adapter2);
						setWifiListView.onRefreshComplete();// 更新数据 还原状态
						setWifiListView.setEnabled(true);
					}
				
				break;
			// Posted by ThreadGetCameraWifi after 30 s without a list. The activity closes with
			// RESULT_OK.
			case Msg.GET_CAMERA_WIFI_LIST_TIME_OUT:
				    // The thread has already cleared isRun before posting, so only the reference
				    // is dropped here.
				    if(threadGetCameraWifi != null)//关闭获取wifi列表的线程
					{
						threadGetCameraWifi.interrupt();
						threadGetCameraWifi = null;
					}
					Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.get_wifi_list_timeout), Toast.LENGTH_LONG).show();
					MyUtils.stopLoadingDialog();
					setResult(Activity.RESULT_OK);
					finish();
					MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				break;
			// Posted by both runnable and runnable1. It closes the dialog and stops both threads
			// but keeps the activity open so the user can retry.
			case Msg.TIME_OUT:
				MyUtils.stopLoadingDialog();
				if(reConnectDeviceThread != null)
				{
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				if(threadGetCameraWifi != null)//关闭获取wifi列表的线程
				{
					threadGetCameraWifi.isRun = false;
					threadGetCameraWifi.interrupt();
					threadGetCameraWifi = null;
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				 break;
			// Reached from NetworkConnectChangedReceiver; it stops a running reconnect so
			// SET_CAMERA_WIFI_FAIL is not posted later.
			case Msg.WIFI_CONNECT_FAILED://密码错误。
				MyUtils.stopLoadingDialog();
				if(reConnectDeviceThread != null)
				{
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				 Toast.makeText(AdvancedSettingSetWiFiActivity.this,getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_NOT_RIGHT), Toast.LENGTH_SHORT).show();
            					
                break;
			// Sent by OK when no secured access point has been chosen.
			case Msg.SET_CAMERA_WIFI:
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtSelectWifi), Toast.LENGTH_SHORT).show();
				break;
			
			
			default:
				break;
			}
		}
	
	};
	/**
	 * Reads up to the first zero byte. Every negative byte is taken as the lead of a UTF-8
	 * sequence, two bytes long for a lead of 110xxxxx, four for 11110xxx and three otherwise, and
	 * other bytes are appended as single chars. A lead byte with too few bytes after it ends the
	 * string: in a 32-byte array, a three-byte lead at index 30 stops decoding.
	 */
	private static String getString(byte[] b)
	{
		int i = 0;
		StringBuilder sb = new StringBuilder();
		for (i = 0; i < b.length; ++i)
		{
			if (b[i] == 0)
				break;
			if (b[i] < 0)
			{
				// For 0xE4: 0xE4 & 0xE0 is 0xE0, not 0xC0, and 0xE4 & 0xF8 is 0xE0, not 0xF0, so n
				// is 3.
				int n = (b[i] & 0xE0) == 0xC0 ? 2 : (b[i] & 0xF8) == 0xF0 ? 4 : 3;
				if (i + n - 1 >= b.length)
					break;
				try
				{
					sb.append(new String(b, i, n, "UTF-8"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				i += n - 1;
				continue;
			}
			// Bytes 1..127 are appended as the char with the same code.
			sb.append((char) b[i]);
		}
		return sb.toString();
	}

	/**
	 * Each reply, whatever its type, reaches handler with what set to the IOCTRL type, so all
	 * parsing happens in handleMessage's switch on the handler's thread.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}
	class NetworkConnectChangedReceiver extends BroadcastReceiver {
		
		public boolean firstErrorPassNotice = true ;
		public boolean firstWifiConnectNotice = true ;
		@Override  
		public void onReceive(Context context, Intent intent) {
			
			// ERROR_AUTHENTICATING becomes WIFI_CONNECT_FAILED, which stops the reconnect and
			// reports a wrong password.
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				
					 // A missing error extra yields 0, which matches no case here.
					 int result = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
					 switch( result )
					 {
						 case WifiManager.ERROR_AUTHENTICATING://wifi密码错误
							 Message message = handler.obtainMessage();
							 message.what = Msg.WIFI_CONNECT_FAILED;
							 handler.sendMessage(message);
						 default:
							 break;
					 }
				}
		}
	}
	
	/**
	 * Sends one list request, then loops until handler clears isRun or 30 s pass since
	 * construction; the reply itself arrives through receiveIOCtrlData, not this thread.
	 */
	public class ThreadGetCameraWifi extends Thread
	{
		private String uid ;
		/**
		 * volatile so that a write from handler on another thread is seen by the polling loop.
		 */
		public volatile boolean isRun = false;
		private long startTime=0;
		public ThreadGetCameraWifi(String uid)
		{
			this.uid = uid ;
			// The timer starts at construction, so time before start() counts toward the 30 s.
			isRun = true;
			startTime = System.currentTimeMillis();
		}
		@Override
		public void run() {
			
			if(mCamera != null)
			{
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
			}
			while(isRun)
			{
				if(System.currentTimeMillis() - startTime > 30 * 1000)
				{
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = Msg.GET_CAMERA_WIFI_LIST_TIME_OUT;
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Started on a set result of 0; runs until the camera reconnects, handler stops it, or the 45
	 * s limit passes.
	 */
	private class ReConnectDeviceThread extends Thread
	{
		public boolean isRun = false;
		private long startTime=0;
		public ReConnectDeviceThread()
		{
			isRun = true;
			startTime = System.currentTimeMillis();
		}
		@Override
		public void run() {
			
			if(mCamera != null)
			{
				// Dropping the old session forces a fresh connect once the device has moved to the
				// new access point.
				mCamera.disconnect();		
				mCamera.stop(0);
			
			}
			try
			{
				// The retry loop starts after 10 s from disconnect and then tries every 3 s. The
				// 45 s limit counts from construction and includes that first wait. Attempts fall
				// at about 13, 16, … 43 s, eleven in all, and the check at about 46 s posts
				// SET_CAMERA_WIFI_FAIL.
				Thread.sleep(10 * 1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			while(isRun)
			{
				try
				{
					Thread.sleep(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if((System.currentTimeMillis() - startTime) > (45 * 1000))
				{
					Log.i("app"," 60000:60000");
					isRun = false;
					Message msg = handler.obtainMessage();
	    			msg.what = Msg.SET_CAMERA_WIFI_FAIL;
	    			handler.sendMessage(msg);
	    			break;
				}
				Log.d("test", "camera is start to connect");
				Log.i("test", "isSessionConnected:" + mCamera.isSessionConnected() + " isChannelConnected:" + mCamera.isChannelConnected(0) + " onLine:" + mDevice.Online);
				// Every attempt repeats connect and start, then checks session and channel
				// straight away.
				mCamera.connect(mCamera.getUID());
				mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
				Log.i("fuck", " while true ssid:"+mCamera.getMSID());
				Log.i("test", "camera is start to connect");
				Log.i("test", "isSessionConnected:" + mCamera.isSessionConnected() + " isChannelConnected:" + mCamera.isChannelConnected(0) + "Camrea UID:" + mCamera.getUID());
				// Success needs only the session and channel 0; the Online flag is logged but not
				// required.
				if(mCamera.isSessionConnected() && mCamera.isChannelConnected(0) )
				{
					Log.i("app", " mCamera.isSessionConnected():"+mCamera.isSessionConnected());
					isRun = false;
					Message msg = handler.obtainMessage();
	    			msg.what = Msg.SET_WIFI_CAMERA_RECONNECT_SUCCESS;
	    			handler.sendMessage(msg);
	    			break;
				}
			}
		}
	}
	/**
	 * A separate object from runnable, so removeCallbacks can cancel the 10 s list timer without
	 * touching the 45 s set timer.
	 */
	private Runnable runnable1 = new Runnable()
	{

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = Msg.TIME_OUT;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Covers a set request, and after a reconnect the confirming list request, for 45 s each time
	 * it is posted.
	 */
	private Runnable runnable = new Runnable()
	{

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = Msg.TIME_OUT;
			handler.sendMessage(msg);
		}
	};
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		
	}
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp)
	{
		
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {
		
	}
	/**
	 * Reads list on every call, so list must change only on the UI thread, followed by setAdapter
	 * to redraw.
	 */
	private class MyAdapter2 extends BaseAdapter 
	{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item click handler uses this id as the index into list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHold viewHold = null;
			if (convertView == null) {

				// New rows get a ViewHold tag so recycled views skip the findViewById lookups.
				convertView = LayoutInflater.from(AdvancedSettingSetWiFiActivity.this).inflate(
						R.layout.set_wifi_listview_item, null);
				viewHold = new ViewHold();
				viewHold.SSID = (TextView) convertView.findViewById(R.id.SSID);
				viewHold.other = (TextView) convertView.findViewById(R.id.other);
				viewHold.lock = (ImageView) convertView.findViewById(R.id.lock);
				viewHold.signal = (ImageView) convertView.findViewById(R.id.signal);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			viewHold.other.setVisibility(View.GONE);
			viewHold.SSID.setText(list.get(position).getSSID());
			// A null lock drawable clears any lock left on a recycled row from an earlier secured
			// access point.
			viewHold.lock.setBackgroundDrawable(list.get(position).getLock());
			viewHold.signal.setBackgroundDrawable(list.get(position).getSignal());

			return convertView;
		}

		class ViewHold {
			public TextView SSID;
			public ImageView lock;
			public ImageView signal;
			public TextView other;
		}

	}
}
