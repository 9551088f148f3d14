/*
 * Runs the live view of one camera channel. It finds the camera and device record whose UID and
 * UUID both match the intent extras, starts video and listening, and shows YUV frames through a
 * GLSurfaceView whose renderer pulls decoded planes from a decoder built once the media stream
 * reports CREATED. Buttons in two view sets drive talking, listening, snapshots, recording,
 * settings, sharing and playback, and a time wheel sends timeline seeks. The time zone comes from
 * an asset table indexed by a zone ID and is synced with the camera over IO control.
 * showViewAndSpeakingOrlistening and UnshowViewAndUnSpeakingOrUnlistening start and stop streaming
 * on resume, pause and screen events, a CheckCameraConnect thread re-issues start calls every 5 s,
 * a 40 s timeout leaves if loading still runs, and quit() stops the camera and returns a result.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.render.GLViewYuvRender;
import com.taltavik.rvs.viewer.render.GLViewYuvRender.RenderYUVFrame;
import com.jh08.Application.MyApplication;
import com.jh08.bean.CanvasTime;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.ScreenObserver;
import com.jh08.jpush.JPushUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DateUtils;
import com.jh08.utils.Msg;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.view.TuneWheel;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 直播界面
 * Full-screen live view for one camera channel. Video arrives as YUV frames from the media stream,
 * while control, audio and time-zone messages go through the camera's IO control channel. Every
 * callback is funnelled into `handler` so that UI work runs on the main thread.
 */
@SuppressWarnings("deprecation")
public class LiveViewActivity_jhtcid extends Activity implements IRegisterIOTCListener, OnClickListener, ScreenObserver.ScreenStateListener, MediaStreamStateCallback, RenderYUVFrame {

	/**
	 * Window flag value set on the window while a talk button is held and cleared on release.
	 * Separately, onKeyDown consumes KEYCODE_HOME without doing anything.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	public static final long PTZ_CLICK_TIME = 300;

	/**
	 * Handler code posted by receiveFrameInfo. Its case refreshes the stats panel and collects one
	 * sample toward the ten-sample receiver report sent back to the camera.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	private RelativeLayout functionRel = null;
	private SeekBar seekBar = null;
	/**
	 * The views whose names end in 0 (takephoto0, record0, listenning0, talking0) are dispatched
	 * through onClick(View) below. The unsuffixed views with the same names get their own
	 * anonymous listeners in initView.
	 */
	private ImageView fullScreen = null, back = null, speaking_scalan = null, volumMax = null, takephoto0 = null, record0 = null, listenning0 = null,
			talking0 = null;
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	/**
	 * UID and UUID from the intent together select the camera and the device record. Both must be
	 * non-null and both must match case-insensitively, or the lookups leave mCamera and mDevice
	 * null.
	 */
	private String mDevUID = null, mDevUUID = null, mConnStatus = "", dev_nickname = "", view_acc = "", view_pwd = "";
	private GLSurfaceView glSurfaceView;
	private GLViewYuvRender myRenderer;

	/**
	 * max and current hold the music-stream volume range and level as read in initView or when
	 * switching to landscape. When not listening, the volume bars restore current instead of
	 * applying their own position.
	 */
	private int mSelectedChannel = 0, max, current;

	/**
	 * Mirror what this screen last asked the camera to do with audio. CheckCameraConnect reads
	 * them to decide which audio calls to repeat, and resume uses mIsListening to restart
	 * listening.
	 */
	private boolean mIsListening = false, mIsSpeaking = false;

	private Button left, right;

	/**
	 * Set to 1 when the pan buttons are shown for platform 107 and reset to 0 whenever the overlay
	 * hides or the orientation changes.
	 */
	private int panFlag = 0;

	private AudioManager mAudioManager;
	private String[] timeZoneList = null;

	/**
	 * Row index into timeZoneList for the camera's zone, or -1 while unknown. GET_TIME_RESP only
	 * resyncs the clock once this is set.
	 */
	private int mPostition = -1;

	/**
	 * At most one watchdog thread is kept here. Every replacement first clears isRun on the old
	 * thread and interrupts it, then drops the reference.
	 */
	private CheckCameraConnect checkCameraConnect = null;

	/**
	 * Stream statistics are written by the receive callbacks on the camera's thread and read by
	 * the handler when it refreshes the panel.
	 */
	private int mVideoWidth, mVideoHeight;
	private int mVideoFPS;
	private long mVideoBPS;
	private int mOnlineNm;
	private int mFrameCount;
	private int mIncompleteFrameCount;

	private String timeZoneNum;
	private TextView time;
	private TextView onLineNum;
	private TextView cameraName = null;

	/**
	 * The four lists grow together, one entry per STS_CHANGE_CHANNEL_STREAMINFO message, and are
	 * cleared as soon as ten samples have been reported.
	 */
	private ArrayList<Integer> listFps = new ArrayList<Integer>();
	private ArrayList<Integer> incompleteFrameCount = new ArrayList<Integer>();
	private ArrayList<Integer> frameCount = new ArrayList<Integer>();
	private ArrayList<Long> listBps = new ArrayList<Long>();

	private AnimationDrawable animationDrawable, animationDrawable_main;

	private LinearLayout loading_main;

	/**
	 * Counts taps on live_title2. From the tenth tap on, showMessage makes the stats panel
	 * visible.
	 */
	private int nShowMessageCount = 0;
	private TextView txtRecvFrmSlash, txtRecvFrmPreSec, txtPerformance, txtConnectionStatus, txtConnectionMode, txtResolution, txtFrameRate, txtBitRate, txtOnlineNumber,
			txtFrameCount, txtIncompleteFrameCount, txtConnMode;
	private LinearLayout linPnlCameraInfo, listenning_press;
	private TextView txtDispFrmPreSeco;

	private TextView timeZoneName;
	/**
	 * Sixth comma field of the matched time-zone row. It stays empty until the zone is resolved,
	 * and the playback screen receives its first six characters.
	 */
	private String currentOffset = "";
	/**
	 * Set when streaming is torn down and cleared when it is shown again. While it is set, the
	 * stop-speaking runnables only clear it and skip their work.
	 */
	private boolean isChangeState = false;
	/**
	 * isOntouch is true while a talk button is held and after teardown or quit. While it is true,
	 * CheckCameraConnect skips its cycle and the back key is swallowed.
	 */
	private boolean isOntouch = false, isLeftActivity = false;
	/**
	 * Time of the last pan command. Left and right accept at most one command per second between
	 * them.
	 */
	private long pizClick;
	/**
	 * Set by onStartTrackingTouch and cleared by onProgressChanged. The volume broadcast receiver
	 * only moves the bars while it is false.
	 */
	private boolean isScool = false;
	private ImageView talk, talking;
	private Chronometer txt_speak_time;

	/**
	 * Raw intent values. tzID arrives with 0x01000000 added, which
	 * setTimeZoneAndTimeSynchronization strips. platform 107 enables the pan buttons.
	 */
	private int platform = -1, tzID = -1, camera_version = -1;

	private TuneWheel tuneWheel;

	/**
	 * Last timeline position sent to the camera. A wheel stop at the same value sends nothing.
	 */
	private float mValue = 0;

	/**
	 * Guards the one-time setup the handler runs on the first message after video starts arriving.
	 */
	private boolean isFirst = true;

	private ImageView cameraShare, takephoto, checkVideo, record, listenning, setting;
	private RelativeLayout live_title, live_title2;
	private LinearLayout live_bottom, live_bottom2;
	private View title_line;
	private ImageView min_volumn_vertical, max_volumn_vertical, toBack;
	private SeekBar seekBar_volumn_vertical;
	private RelativeLayout volumn_rel;
	private RelativeLayout surfaceViewLayout;

	private ScreenObserver screenObserver;

	/**
	 * isShowView is true while the screen is off or locked. Because onResume and onPause pass
	 * !isShowView, they do nothing while screen handling has already stopped the view. isExit
	 * stops onPause from tearing down again after quit.
	 */
	private boolean isShowView = false, isPause = false, isExit = false;

	/**
	 * Copy of the last timeline info response. Wheel seeks are only sent once it is present.
	 */
	private byte[] mData;

	/**
	 * Field initializers run before onCreate, so the media instance exists when onCreate registers
	 * the stream-state callback.
	 */
	private Viewer mViewer = Viewer.getViewer();
	private Media mMedia = mViewer.getMedia();
	/**
	 * liveStreamId and decoderId are set when the stream reports CREATED. onRenderData passes them
	 * back to the media layer for every frame.
	 */
	private long liveStreamId;
	private long decoderId;
	/**
	 * Set by onRenderData once non-empty plane buffers arrive. The handler uses it to enable
	 * controls and end the loading state.
	 */
	private boolean isReceiveVideo = false;

	private int version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_view_jht_cid);
		MyApplication.getInstance().addActivity(this);
		// The renderer has to exist before initView, which hands it to the GLSurfaceView.
		myRenderer = new GLViewYuvRender();
		// Registers for stream state so onMediaStreamState can build the decoder and wire the
		// renderer when the stream is created.
		mMedia.setMediaStreamStateCallback(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDevUID = bundle.getString("dev_uid");
			mDevUUID = bundle.getString("dev_uuid");
			mConnStatus = bundle.getString("conn_status");
			mSelectedChannel = bundle.getInt("camera_channel");
			dev_nickname = bundle.getString("dev_nickname");
			view_acc = bundle.getString("view_acc");
			view_pwd = bundle.getString("view_pwd");
			version = bundle.getInt("version");
			platform = bundle.getInt("platForm");
			tzID = bundle.getInt("tzID");
			camera_version = bundle.getInt("camera_version");
		}

		// If no camera matches, mCamera stays null and the null-guarded calls below become no-ops.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				if (mDevUID != null && mDevUID.equalsIgnoreCase(camera.getUID()) && mDevUUID != null && mDevUUID.equalsIgnoreCase(camera.getUUID())) {
					mCamera = camera;
					break;
				}
			}
		}

		for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
			if (mDevUID != null && mDevUID.equalsIgnoreCase(dev.UID) && mDevUUID != null && mDevUUID.equalsIgnoreCase(dev.UUID)) {
				mDevice = dev;
				break;
			}
		}

		// Order matters: initView looks up the views, initEvent attaches listeners to them, and
		// initData starts the camera and fills those views.
		initView();
		initEvent();
		initData();
		if (mCamera != null) {
			UploadUseLogUtil.get_instance(this, mCamera.getUID(), "3", FragmentMainActivity.locationUtil).uploadUseLog();
		}
	}

	private void initData() {
		// Screen events arrive through onScreenOn, onScreenOff and onUserPresent.
		screenObserver = new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(this);
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			// Connect is only requested when channel 0 is not connected and the device record is
			// not marked online. Otherwise the existing session is reused.
			if (mCamera.isChannelConnected(0) || mDevice.Online) {
			} else {
				mCamera.connect(mDevUID);
				mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
			}
			Log.i("ryan", "live view cid:" + mCamera.getUID());
			// Video and listening both start here, so listening is on by default and the listen
			// icon shows as active.
			mCamera.startShow(mSelectedChannel, true, true);
			listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
			mCamera.startListening(mSelectedChannel);
			mIsListening = true;
		}
		// 开始计时
		if (handler != null && runnable != null) {
			// Loading timeout. The handler removes it once video arrives, and
			// showViewAndSpeakingOrlistening re-posts it on resume.
			handler.postDelayed(runnable, 40 * 1000);
		}

		if (mIsListening) {
			seekBar.setVisibility(View.VISIBLE);
			volumMax.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
			volumMax.setVisibility(View.GONE);
		}

		// When getIsShare() returns "0", recording, settings, snapshot, the landscape talk button
		// and the second bottom bar are hidden. The handler also keeps those controls disabled.
		if (mCamera != null && mCamera.getIsShare().equals("0")) {
			live_bottom2.setVisibility(View.GONE);
			checkVideo.setVisibility(View.GONE);
			setting.setVisibility(View.GONE);
			record0.setVisibility(View.GONE);
			takephoto0.setVisibility(View.GONE);
			speaking_scalan.setVisibility(View.GONE);
		}
		if (mCamera != null) {
			initTimeZone();
			Log.i("mark", "isShare:" + mCamera.getIsShare());
			cameraName.setText(mCamera.getName());
		}

		// Runs after initTimeZone, which loads timeZoneList. Without the table, only the time
		// request is sent.
		setTimeZoneAndTimeSynchronization();

		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		tz.getDisplayName();

		speaking_scalan.setImageDrawable(getResources().getDrawable(R.drawable.speak_lan));

		SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
		String email = sp.getString("email", "");
		if (mCamera != null) {
			// && binds tighter than ||, so the share button hides for the test account, for
			// getIsShare() "0", or for the Wattio build. email defaults to "" when unset.
			if (email != null && email.equalsIgnoreCase(Config.TEST_USER) || mCamera.getIsShare().equals("0") || CustomAppUtils.isWattioCustom(this)) {
				cameraShare.setVisibility(View.GONE);
			} else {
				cameraShare.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setTimeZoneAndTimeSynchronization(){
		Log.i("ryan", "tzID:" + tzID);
		// Strips the 0x01000000 offset and keeps the low 24 bits. Example: 0x0100000C gives 12,
		// and a raw 0 gives (0 - 0x01000000) & 0x00FFFFFF = 0. The field is overwritten, so
		// onActivityResult adds the offset back before calling again.
		tzID = (tzID - 0x01000000) & 0x00FFFFFF;
		Log.i("ryan", "onCreate tzID");
        if (timeZoneList != null) {
            // The table index is trusted locally when tzID, platform or camera_version is
            // positive. Otherwise the camera is asked through GET_SYS_PARAMS_REQ, whose response
            // is matched in the handler.
            if ((tzID > 0) || platform > 0 || camera_version > 0) {
                if (tzID >= 0 && timeZoneList.length > tzID) {
                    // Saved per device, in a preferences file named by the UID under key "tzID".
                    SharedPreferences sharedPreferences = getSharedPreferences(mDevUID, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("tzID", tzID);
                    editor.commit();
                    // Row fields as used here: index 0 is the display name and index 5 is the
                    // offset string.
                    String[] temp = timeZoneList[tzID].split(",");
                    if (!CustomAppUtils.isWattioCustom(this)) {
                        timeZoneName.setText(temp[0]);
                    }
                    mPostition = tzID;
                    currentOffset = temp[5];
                }
            } else {
                mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ, new byte[4]);
            }
        }
        if (mCamera != null) {
            // The time request is always sent when a camera exists. Its response can trigger a
            // clock resync in the handler.
            mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_GET_TIME_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        }
    }

	private void initEvent() {
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		seekBar_volumn_vertical.setOnSeekBarChangeListener(seekbar_verticalChangeListener);
		takephoto0.setOnClickListener(this);
		record0.setOnClickListener(this);
		talking0.setOnClickListener(this);
		listenning0.setOnClickListener(this);
		back.setOnClickListener(this);
		functionRel.setOnClickListener(this);
		surfaceViewLayout.setOnClickListener(this);
		// The landscape talk button works by holding it, through the touch listener `listener`,
		// rather than by clicking.
		speaking_scalan.setOnTouchListener(listener);

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A pan press also restarts the 5 s hide timer, even when the 1 s throttle rejects
				// the command.
				resetTime();
				if (System.currentTimeMillis() - pizClick > 1000) {
					pizClick = System.currentTimeMillis();
					if (mCamera.isSessionConnected()) {
						// Sent only while the session is connected. A press during a disconnect
						// still consumes the throttle window.
						mCamera.sendIOCtrl(0, 2195, AVIOCTRLDEFs.SMsgAVIoctrlPTZ
								.parseLeft());
					}
				}
			}
		});

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTime();
				if (System.currentTimeMillis() - pizClick > 1000) {
					pizClick = System.currentTimeMillis();
					if (mCamera.isSessionConnected()) {
						mCamera.sendIOCtrl(0, 2195, AVIOCTRLDEFs.SMsgAVIoctrlPTZ
								.parseRight());
					}
				}
			}
		});

		tuneWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
			@Override
			public void onValueChange(final float value, boolean isStop) {
				// Acts only when the wheel stops, its value has changed, and a timeline response
				// has been saved.
				if (isStop && mValue != value && mData != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The send runs 1 s later on the handler. mValue is updated only when
							// it actually runs.
							CanvasTime canvasTime = MyUtils.getUseTime(mData, value);
							mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ, canvasTime.getUseTime());
							mValue = value;
						}
					}, 1000);
				}
			}
		});

		fullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Landscape switches to portrait. Portrait re-reads the music volume first,
				// because it may have changed since initView, and then switches to landscape.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					functionRel.setVisibility(View.GONE);
					speaking_scalan.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

					max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// 获取现在音量
					current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					seekBar.setMax(max);
					seekBar.setProgress(current);

					fullScreen.setVisibility(View.GONE);
					speaking_scalan.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					if(CustomAppUtils.isJHTCamera(LiveViewActivity_jhtcid.this)){
						volumn_rel.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("app", "onStart");
		registerBoradcastReceiver();
	}

	/**
	 * Maps the session mode: 0 to P2P, 1 to relay, 2 to LAN. Any other value, including the -1
	 * passed without a camera, gives "none".
	 */
	private String getSessionMode(int mode) {
		if (mode == 0) {
			return getText(R.string.connmode_p2p).toString();
		} else if (mode == 1) {
			return getText(R.string.connmode_relay).toString();
		} else if (mode == 2) {
			return getText(R.string.connmode_lan).toString();
		}
		return getText(R.string.connmode_none).toString();
	}

	/**
	 * Takes a percentage. Below 30 is bad, 30 to 59 is normal, and 60 or more is good. Example: 12
	 * displayed of 25 received fps gives 48, which is normal.
	 */
	private String getPerformance(int mode) {
		if (mode < 30) {
			return getText(R.string.txtBad).toString();
		} else if (mode < 60) {
			return getText(R.string.txtNormal).toString();
		} else {
			return getText(R.string.txtGood).toString();
		}
	}

	/**
	 * Little-endian: src[offset] is the lowest byte. Example: bytes DE 07 00 00 give 0x07DE =
	 * 2014. At least offset+4 bytes are required.
	 */
	public static int bytesToInt(byte[] src, int offset) {
		return (src[offset] & 0xFF)
				| ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Collects bytes up to the first zero or the array end and widens each byte to char. Only
	 * ASCII content survives unchanged. A leading zero gives "".
	 */
	private static String getString(byte[] buffer) {
		int k = 0;
		StringBuilder sBuilder = new StringBuilder();
		while (k < buffer.length) {
			if (buffer[k] == 0)
				break;
			sBuilder.append((char) buffer[k]);
			k++;
		}
		return sBuilder.toString();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
			animationDrawable_main.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private String getLocalTime(long utcTime, boolean subMonth) {
		// The calendar only carries the instant. The formatter's zone decides the printed fields:
		// timeZoneNum used as a "GMT" suffix when non-empty, else the device default.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (timeZoneNum != null && !timeZoneNum.equals("")) {
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneNum));
		} else {
			dateFormat.setTimeZone(TimeZone.getDefault());
		}
		// subMonth moves the instant back one calendar month before it is formatted.
		if (subMonth) {
			calendar.add(Calendar.MONTH, -1);
		}
		return dateFormat.format(calendar.getTime());
	}

	private void initTimeZone() {

		// Fills timeZoneList from the asset before any matching.
		getTimeZoneCSV();

		if (timeZoneList != null && mCamera != null) {

			for (int i = 0; i < timeZoneList.length; i++) {
				try {
					// The camera's stored zone bytes are decoded as UTF-8. A row matches when its
					// name (field 0) occurs anywhere in that text, and the last matching row wins.
					String strRecvMsg = new String(mCamera.getTimeZoneString(), 0, mCamera.getTimeZoneString().length, "utf-8");
					if (timeZoneList[i] != null && strRecvMsg.indexOf(timeZoneList[i].split(",")[0]) != -1) {
						mPostition = i;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 从 assets 读取时区列表
	 */
	private void getTimeZoneCSV() {
		// nCount[i] counts rows up to and including file i. The array is sized one less to leave
		// out the header line. Example: if the header and 100 zone rows all have a third field
		// other than "--", the count is 101 and the array holds 100.
		TimeZone defaultTimeZone = TimeZone.getDefault();
		defaultTimeZone.getDisplayName(false, TimeZone.SHORT);
		defaultTimeZone.getID();
		String[] fileName = { "timeZone.csv" };
		int[] nCount = new int[6];
		for (int i = 1; i <= fileName.length; i++) {
			nCount[i] = getConut(fileName[i - 1], nCount[i - 1]);
		}
		timeZoneList = new String[nCount[1] - 1];
		for (int i = 0; i < fileName.length; i++) {
			getCSVdata(fileName[i], nCount[i] - 1);
		}
	}

	/**
	 * 读取时区
	 * @param sFileName
	 * @param nCount
	 */
	private void getCSVdata(String sFileName, int nCount) {
		// Reads as GBK, skips the first line, and stores each later line as its first 11 comma
		// fields re-joined. Each data row therefore needs at least 11 fields. Rows are stored in
		// file order, so the table must hold no rows that getConut left out of the array size.
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			String line = "";
			String[] RowData = null;
			int num = 0;
			int index = 0;
			while ((line = reader.readLine()) != null) {
				RowData = line.split(",");
				// 首行已过滤
				if (num > 0) {
					timeZoneList[index] = RowData[0] + "," + RowData[1] + "," + RowData[2] + "," + RowData[3] + "," + RowData[4] + "," + RowData[5] + ","
							+ RowData[6] + "," + RowData[7] + "," + RowData[8] + "," + RowData[9] + "," + RowData[10];
					index++;
				}
				num++;
			}
		} catch (IOException e) {
		} finally {
			try {
				// If opening the asset fails, the method has already returned, so both streams are
				// non-null here.
				is.close();
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 统计时区文件中第三列不为 "--" 的行数
	 * @param sFileName
	 * @param count
	 */
	private int getConut(String sFileName, int count) {
		// Counts every line, header included, whose third comma field is not "--". Each line needs
		// at least three fields. If the asset cannot be opened, the starting count is returned
		// unchanged.
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is));
		} catch (IOException e) {
			e.printStackTrace();
			return count;
		}
		try {
			String line = "";
			while ((line = reader.readLine()) != null) {
				String font = line.split(",")[2];
				if (!font.equals("--")) {
					count++;
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

	/**
	 * 设置返回隐藏定时器
	 */
	private void resetTime() {
		// VIEW_DISS_AUTO hides the overlay controls. Removing the pending one first means only one
		// timer exists, and each touch restarts the 5 s wait.
		handler.removeMessages(Msg.VIEW_DISS_AUTO);
		Message hideCtrl = handler.obtainMessage(Msg.VIEW_DISS_AUTO);
		handler.sendMessageDelayed(hideCtrl, 5000);
	}

	/**
	 * 显示进度
	 */
	private void showProgressDialog(Context context, Activity activity, ProgressDialog progressDialog) {
		// The parameter is a local copy. A dialog created here is not seen by the caller.
		// Cancelling it, for example with back, leaves the screen through quit().
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.show();
		progressDialog.setContentView(R.layout.dialog_loading);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				quit();
			}
		});
		Window window = progressDialog.getWindow();
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lParams = window.getAttributes();
		// Portrait uses 40% of the width and 15% of the height. Landscape uses 70% of the width
		// and 35% of the height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)// 竖屏
		{
			lParams.height = (int) (display.getHeight() * 0.15);
			lParams.width = (int) (display.getWidth() * 0.4);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)// 横屏
		{
			lParams.height = (int) (display.getHeight() * 0.35);
			lParams.width = (int) (display.getWidth() * 0.7);
		}
		window.setAttributes(lParams);
		if (progressDialog != null) {
			// The loading layout's img background must be an AnimationDrawable, because it is cast
			// directly. The reference is kept so quit and onDestroy can stop it.
			ImageView img = (ImageView) progressDialog.findViewById(R.id.img);
			animationDrawable = (AnimationDrawable) img.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * Any rotation cancels the pending hide, clears `panFlag` and hides the pan buttons.
	 * The listen icons are redrawn from `mIsListening` because the portrait and landscape sets are
	 * separate views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		panFlag = 0;
		handler.removeMessages(Msg.VIEW_DISS_AUTO);

		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		if (mCamera != null && !mIsListening) {
			listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
			listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
		}
		if (mCamera != null && mIsListening) {
			listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
			listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
		}

		Configuration cfg = getResources().getConfiguration();
		// 横竖屏逻辑
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape goes full screen and hides both title bars, both bottom bars, the divider
			// and the stats panel.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			live_title.setVisibility(View.GONE);
			live_title2.setVisibility(View.GONE);
			live_bottom.setVisibility(View.GONE);
			live_bottom2.setVisibility(View.GONE);
			title_line.setVisibility(View.GONE);
			linPnlCameraInfo.setVisibility(View.GONE);

		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			live_title.setVisibility(View.VISIBLE);
			live_title2.setVisibility(View.VISIBLE);
			live_bottom.setVisibility(View.VISIBLE);
			live_bottom2.setVisibility(View.VISIBLE);
			title_line.setVisibility(View.VISIBLE);
			// Portrait restores the bars, but the second bottom bar stays hidden when getIsShare()
			// returns "0", as set in initData.
			if (mCamera != null && mCamera.getIsShare().equals("0")) {
				live_bottom2.setVisibility(View.GONE);
			}
		}

	}

	private void showMessage() {
		St_SInfo st = new St_SInfo();
		IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), st);
		// The stats panel appears from the tenth tap on the title and stays visible.
		if (nShowMessageCount >= 10) {
			linPnlCameraInfo.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		surfaceViewLayout = (RelativeLayout) findViewById(R.id.glsurfaceviewlayout);
		// The GL view is created in code with an OpenGL ES 2.0 context and added to the layout.
		// onDestroy removes it.
		glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(myRenderer);
		surfaceViewLayout.addView(glSurfaceView);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume bar shares the music stream's scale, so its progress can be passed straight
		// to setStreamVolume.
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取现在音量
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		volumn_rel = (RelativeLayout) findViewById(R.id.volumn_rel);
		volumn_rel.setVisibility(View.GONE);
		min_volumn_vertical = (ImageView) findViewById(R.id.min_volumn_vertical);
		seekBar_volumn_vertical = (SeekBar) findViewById(R.id.seekBar_volumn_vertical);
		max_volumn_vertical = (ImageView) findViewById(R.id.max_volumn_vertical);

		loading_main = (LinearLayout) findViewById(R.id.loading_main);
		// The loading overlay stays up until the handler first sees video or the timeout fires.
		// Its animation is started by showViewAndSpeakingOrlistening.
		loading_main.setVisibility(View.VISIBLE);
		ImageView img = (ImageView) findViewById(R.id.img);
		animationDrawable_main = (AnimationDrawable) img.getBackground();

		functionRel = (RelativeLayout) findViewById(R.id.functionRel);

		speaking_scalan = (ImageView) findViewById(R.id.speaking_scalan);
		speaking_scalan.setVisibility(View.GONE);
		volumMax = (ImageView) findViewById(R.id.volumMax);
		takephoto0 = (ImageView) findViewById(R.id.takephoto0);
		record0 = (ImageView) findViewById(R.id.record0);
		listenning0 = (ImageView) findViewById(R.id.listenning0);
		talking0 = (ImageView) findViewById(R.id.talking0);
		talking0.setImageDrawable(getResources().getDrawable(R.drawable.talk_lan));
		back = (ImageView) findViewById(R.id.back);
		fullScreen = (ImageView) findViewById(R.id.fullScreen);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(max);
		seekBar.setProgress(current);
		tuneWheel = (TuneWheel) findViewById(R.id.tuneWheel);// 历史视频查找
		mValue = tuneWheel.getValue();
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		time = (TextView) findViewById(R.id.time);
		time.setText(DateUtils.currentDate());
		cameraName = (TextView) findViewById(R.id.cameraName);
		timeZoneName = (TextView) findViewById(R.id.timeZoneName);

		linPnlCameraInfo = (LinearLayout) findViewById(R.id.pnlCameraInfo);
		linPnlCameraInfo.setVisibility(View.GONE);
		txtRecvFrmSlash = (TextView) findViewById(R.id.txtRecvFrmSlash);
		txtRecvFrmPreSec = (TextView) findViewById(R.id.txtRecvFrmPreSec);
		txtPerformance = (TextView) findViewById(R.id.txtPerformance);
		txtConnectionStatus = (TextView) findViewById(R.id.txtConnectionStatus);
		txtConnectionMode = (TextView) findViewById(R.id.txtConnectionMode);
		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtOnlineNumber = (TextView) findViewById(R.id.txtOnlineNumber);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		txtConnMode = (TextView) findViewById(R.id.txtConnMode);
		onLineNum = (TextView) findViewById(R.id.onLineNum);

		talk = (ImageView) findViewById(R.id.talk);
		talk.setImageDrawable(getResources().getDrawable(R.drawable.talk));

		listenning_press = (LinearLayout) findViewById(R.id.listenning_press);
		// The field `talking` is bound to view id listenning, and `listenning` is bound to view id
		// talking. The listeners below follow the field names.
		talking = (ImageView) findViewById(R.id.listenning);
		listenning = (ImageView) findViewById(R.id.talking);
		takephoto = (ImageView) findViewById(R.id.takephoto);
		record = (ImageView) findViewById(R.id.record);
		setting = (ImageView) findViewById(R.id.setting);
		toBack = (ImageView) findViewById(R.id.toBack);
		checkVideo = (ImageView) findViewById(R.id.checkVideo);
		live_title = (RelativeLayout) findViewById(R.id.live_title);
		live_title2 = (RelativeLayout) findViewById(R.id.live_title2);
		live_bottom = (LinearLayout) findViewById(R.id.live_bottom);
		live_bottom2 = (LinearLayout) findViewById(R.id.live_bottom2);

		title_line = findViewById(R.id.title_line);
		cameraShare = (ImageView) findViewById(R.id.cameraShare);
		cameraShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLeftActivity = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevUID);
				intent.setClass(LiveViewActivity_jhtcid.this, CameraShareActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				MyUtils.animationRunIn(LiveViewActivity_jhtcid.this);
			}
		});

		// Portrait controls start disabled. The handler enables them once video arrives, and
		// teardown disables them again.
		listenning_press.setEnabled(false);
		record.setEnabled(false);
		listenning.setEnabled(false);
		takephoto.setEnabled(false);
		checkVideo.setEnabled(false);

		live_title2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nShowMessageCount++;
				showMessage();
			}
		});

		// Push-to-talk: pressing starts speaking, stops listening without clearing mIsListening,
		// and locks the other buttons. Releasing unlocks them and schedules stopSpeakRunnable
		// after 500 ms. A press within that window removes the pending stop.
		listenning_press.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.removeCallbacks(stopSpeakRunnable);
					getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
					isOntouch = true;
					listenning_press.setBackgroundColor(getResources().getColor(R.color.light_blue));
					if (mCamera != null && !mIsSpeaking) {
						talk.setImageDrawable(getResources().getDrawable(R.drawable.talk_press));
						mCamera.startSpeaking(mSelectedChannel);
						mIsSpeaking = true;
						fullScreen.setClickable(false);
						setting.setClickable(false);
						cameraShare.setClickable(false);
						checkVideo.setClickable(false);
						record.setClickable(false);
						takephoto.setClickable(false);
						listenning.setClickable(false);
						Log.i("ryan", "startSpeaking ACTION_DOWN");
						if (mIsListening) {
							listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
							mCamera.stopListening(mSelectedChannel);
						}
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					getWindow().clearFlags(FLAG_HOMEKEY_DISPATCHED);
					listenning_press.setBackgroundColor(getResources().getColor(R.color.white));
					fullScreen.setClickable(true);
					setting.setClickable(true);
					cameraShare.setClickable(true);
					checkVideo.setClickable(true);
					record.setClickable(true);
					takephoto.setClickable(true);
					listenning.setClickable(true);
					Log.i("ryan", "stopSpeaking ACTION_UP");
					if (mCamera != null && mIsSpeaking) {
						mIsSpeaking = false;
						talk.setImageDrawable(getResources().getDrawable(R.drawable.talk));
						handler.removeCallbacks(stopSpeakRunnable);
						handler.postDelayed(stopSpeakRunnable, 500);
					}
				}
				return true;
			}
		});

		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settings open in either branch. When the channel is not connected, a reconnect
				// using the stored password is requested first. The result comes back as
				// REQUEST_CODE_CAMERA_MAIN_SETTING.
				if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel)) {
					Intent intent = new Intent(LiveViewActivity_jhtcid.this, CameraMainSettingsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", mDevUID);
					bundle.putString("dev_uuid", mDevUUID);
					bundle.putString("dev_nickname", dev_nickname);
					bundle.putInt("camera_channel", mSelectedChannel);
					bundle.putString("view_acc", view_acc);
					bundle.putString("view_pwd", view_pwd);
					// The camera's zone bytes are passed as text, cut at the first zero byte by
					// getString.
					bundle.putString("timezone_num", getString(mCamera.getTimeZoneString()));
					isLeftActivity = true;
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, Msg.REQUEST_CODE_CAMERA_MAIN_SETTING);
					MyUtils.animationRunIn(LiveViewActivity_jhtcid.this);

				} else {

					if (mCamera != null) {
						mCamera.connect(mCamera.getUID());
						mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
					}
					Intent intent = new Intent(LiveViewActivity_jhtcid.this, CameraMainSettingsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", mDevUID);
					bundle.putString("dev_uuid", mDevUUID);
					bundle.putString("dev_nickname", dev_nickname);
					bundle.putInt("camera_channel", mSelectedChannel);
					bundle.putString("view_acc", view_acc);
					bundle.putString("view_pwd", view_pwd);
					bundle.putString("timezone_num", getString(mCamera.getTimeZoneString()));
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, Msg.REQUEST_CODE_CAMERA_MAIN_SETTING);
					MyUtils.animationRunIn(LiveViewActivity_jhtcid.this);
				}
			}
		});

		takephoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Throttled to one attempt per 500 ms, shared with takephoto0 through lastClick1.
				// Nothing happens while the channel is disconnected.
				if (System.currentTimeMillis() - lastClick1 > 500) {
					lastClick1 = System.currentTimeMillis();
					if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel)) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "5", FragmentMainActivity.locationUtil).uploadUseLog();
						if (isSDCardValid()) {
							// Files go to DCIM/Snapshot/<UID>/<datetime>.jpg. mkdir creates one
							// level, so the parent is made before the per-device folder.
							File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Snapshot/");
							File file = new File(dir.getAbsolutePath() + "/" + mDevUID);
							if (!dir.exists()) {
								try {
									dir.mkdir();
								} catch (SecurityException se) {
								}
							}
							if (!file.exists()) {
								try {
									file.mkdir();
								} catch (SecurityException se) {
								}
							}
							String mSavePath = file.getAbsoluteFile() + "/" + getFileNameWithTime();
							Bitmap bmp = null;
							if (mCamera != null) {
								bmp = mCamera.Snapshot(mSelectedChannel);
							}

							// The scanner callback arrives off the main thread, so the success
							// toast is posted to `handler` as STS_SNAPSHOT_SCANED. On failure, a
							// partly written file is deleted.
							if (bmp != null && saveImage(mSavePath, bmp, 90)) {
								MediaScannerConnection.scanFile(LiveViewActivity_jhtcid.this, new String[] { mSavePath }, new String[] { "image/*" },
										new MediaScannerConnection.OnScanCompletedListener() {
											public void onScanCompleted(String path, Uri uri) {
												Message msg = handler.obtainMessage();
												msg.what = Msg.STS_SNAPSHOT_SCANED;
												handler.sendMessage(msg);
											}
										});
							} else {
								File tempFile = new File(mSavePath);
								if (tempFile.exists())
									tempFile.delete();
								Toast.makeText(LiveViewActivity_jhtcid.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LiveViewActivity_jhtcid.this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		talking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the talk dialog and starts speaking, leaving listening unchanged. The
				// dialog's stop button ends speaking and turns listening on.
				if (System.currentTimeMillis() - lastClick3 > 500) {
					showDialog(LiveViewActivity_jhtcid.this);
					lastClick3 = System.currentTimeMillis();
					Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					display.getOrientation();

					if (mCamera != null) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "20", FragmentMainActivity.locationUtil).uploadUseLog();
						if (!mIsSpeaking) {
							mCamera.startSpeaking(mSelectedChannel);
							mIsSpeaking = true;
						}
					}
				}

			}
		});

		toBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick4 > 500) {
					lastClick4 = System.currentTimeMillis();
					quit();
				}
			}
		});

		record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick5 > 500) {
					lastClick5 = System.currentTimeMillis();
					if (mCamera != null) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "6", FragmentMainActivity.locationUtil).uploadUseLog();
						// Asks the camera to record, with a 4-byte zero payload. The outcome
						// arrives as SET_VIDEO_CAPTURE_RESP and is shown as a toast.
						mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ, new byte[4]);
					}
				}
			}
		});

		checkVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick6 > 500) {
					lastClick6 = System.currentTimeMillis();
					File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Snapshot/" + mDevUID);
					// list() returns null when the folder is missing. In that case, and when it is
					// empty, the playback screen gets "" as images_path.
					String[] files = folder.list();
					if (mCamera != null) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "19", FragmentMainActivity.locationUtil).uploadUseLog();
					}
					Intent intent = new Intent();
					intent.setClass(LiveViewActivity_jhtcid.this, TabMainActivity.class);
					intent.putExtra("snap", mDevUID);
					if (files != null && files.length > 0) {
						intent.putExtra("images_path", folder.getAbsolutePath());
					} else {
						intent.putExtra("images_path", "");
					}
					intent.putExtra("dev_uid", mDevUID);
					intent.putExtra("dev_uuid", mDevUUID);
					intent.putExtra("dev_nickname", dev_nickname);
					intent.putExtra("camera_channel", mSelectedChannel);
					intent.putExtra("view_acc", view_acc);
					intent.putExtra("view_pwd", view_pwd);
					intent.putExtra("platform", platform);
					intent.putExtra("version", version);
					// The first six chars of the table offset ("+08:00"), or "" while the camera's
					// zone is still unknown.
					intent.putExtra("currentOffset", currentOffset.trim().substring(0, Math.min(6, currentOffset.trim().length())));
					isLeftActivity = true;
					startActivityForResult(intent, Msg.REQUEST_CODE_TABMAIN_ACTIVITY);
					MyUtils.animationRunIn(LiveViewActivity_jhtcid.this);
				}

			}
		});

		listenning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick2 > 500) {
					lastClick2 = System.currentTimeMillis();
					if (mCamera != null) {
						// Toggles listening and its icon. The flag changes together with the
						// camera call so watchdog restarts stay consistent.
						if (!mIsListening) {
							listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
							mCamera.startListening(mSelectedChannel);
							mIsListening = true;
						} else {
							listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
							mCamera.stopListening(mSelectedChannel);
							mIsListening = false;
						}
					}
				}
			}
		});
	}

	private void showDialog(Context context) {
		Builder builder = new Builder(context);
		// The dialog cannot be dismissed by back or outside touch. Only the stop button closes it
		// and ends speaking.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.liveactivity_listen_dailog);
		txt_speak_time = (Chronometer) window.findViewById(R.id.txt_speak_time);
		window.setGravity(Gravity.CENTER);
		txt_speak_time.setBase(SystemClock.elapsedRealtime());
		txt_speak_time.start();
		Button stop = (Button) window.findViewById(R.id.stop);

		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txt_speak_time.stop();
				dialog.dismiss();
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;

				// Listening is turned back on if it was off. After this step mIsListening is true,
				// so the volume bar is shown.
				if (!mIsListening) {
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					mCamera.startListening(mSelectedChannel);
					mIsListening = true;
				}

				if (mIsListening) {
					seekBar.setVisibility(View.VISIBLE);
					volumMax.setVisibility(View.VISIBLE);
				} else {
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);
				}
				resetTime();
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Only frames from this camera and the selected channel count. This runs on the camera's
		// thread and only records the size for the stats panel.
		if (mCamera == camera && avChannel == mSelectedChannel) {
			if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

		if (mCamera == camera && avChannel == mSelectedChannel) {
			// Values are stored first, and the handler reads them on the main thread when message
			// 99 arrives.
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = frameCount;
			mIncompleteFrameCount = incompleteFrameCount;
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (mCamera == camera && avChannel == mSelectedChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			// The result code becomes the message code directly, so it lands in the same switch as
			// IO control types.
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Unlike the other callbacks, this one is not filtered by camera. The sender is cast to
		// MyCamera, and the payload travels under "data".
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * UI处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// null for messages that carry no payload, such as the internal codes.
			byte[] data = bundle.getByteArray("data");
			// Session info is refreshed on every message. The stats case reads st.NatType from it.
			St_SInfo st = new St_SInfo();
			if (mCamera != null) {
				IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), st);
			}
			// Once video has arrived, this block runs for every message: it re-enables controls,
			// cancels the loading timeout and hides the overlay.
			if (isReceiveVideo) {// 接收到视频数据再进行用户之间进行通信
				listenning.setEnabled(true);
				if (mCamera != null && !mCamera.getIsShare().equals("0")) {
					listenning_press.setEnabled(true);
					record.setEnabled(true);
					takephoto.setEnabled(true);
					checkVideo.setEnabled(true);
				}
				// 取消计时
				removeCallbacks(runnable);
				loading_main.setVisibility(View.GONE);
				// Runs once. It shows the volume bar for JHT builds, shows the full-screen button,
				// starts the watchdog after 8 s and, for platform 107, shows the pan buttons for
				// 15 s.
				if (isFirst) {
					if(CustomAppUtils.isJHTCamera(LiveViewActivity_jhtcid.this)){
						volumn_rel.setVisibility(View.VISIBLE);
						seekBar_volumn_vertical.setMax(max);
						seekBar_volumn_vertical.setProgress(current);
					}
					fullScreen.setVisibility(View.VISIBLE);
					handler.postDelayed(connectDeviceRunnable, 8 * 1000);
					if (platform == 107) {
						panFlag = 1;
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
						Message hideCtrl = handler.obtainMessage(Msg.VIEW_DISS_AUTO);
						handler.sendMessageDelayed(hideCtrl, 15000);
					}
					isFirst = false;
				}
			}
			super.handleMessage(msg);
			// Device IO control types, channel and session result codes, and the internal codes
			// of Msg and STS_CHANGE_CHANNEL_STREAMINFO all share this one switch. A new internal code
			// must not match any of them.
			switch (msg.what) {
			case Msg.CAMERA_IS_OFFLINE:
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_is_not_connect2), Toast.LENGTH_SHORT).show();
				break;
			case Msg.STS_SNAPSHOT_SCANED:
				Toast.makeText(LiveViewActivity_jhtcid.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				if (data != null) {
					byte[] yearByte = new byte[4];
					System.arraycopy(data, 0, yearByte, 0, yearByte.length);
					MyUtils.bytes2int(yearByte);
				}
				break;
			case STS_CHANGE_CHANNEL_STREAMINFO:
				if (!CustomAppUtils.isWattioCustom(LiveViewActivity_jhtcid.this)) {
					// Skipped for the Wattio build. The other fields below are written whenever
					// their views exist.
					txtConnMode.setText(getResources().getString(R.string.txtOnLine) + " / " + getSessionMode(mCamera.getSessionMode()));
					onLineNum.setText(getResources().getString(R.string.txtOnlineNumber) + String.valueOf(mOnlineNm));
				}
				if(txtResolution != null){
					txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight));
				}
				if(txtFrameRate != null){
					txtFrameRate.setText(String.valueOf(mVideoFPS));
				}
				if(txtBitRate != null){
					txtBitRate.setText(String.valueOf(mVideoBPS) + "Kbps");
				}
				if(txtOnlineNumber != null){
					txtOnlineNumber.setText(String.valueOf(mOnlineNm));
				}
				if(txtFrameCount != null){
					txtFrameCount.setText(String.valueOf(mFrameCount));
				}
				if(txtIncompleteFrameCount != null){
					txtIncompleteFrameCount.setText(String.valueOf(mIncompleteFrameCount));
				}
				if(txtConnectionMode != null){
					txtConnectionMode.setText(getSessionMode(mCamera != null ? mCamera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type()
							+ ", D: " + st.NatType + ",R" + mCamera.getbResend());
				}
				
				if(txtRecvFrmPreSec != null){
					txtRecvFrmPreSec.setText(String.valueOf(mCamera.getRecvFrmPreSec()));
				}
				if(txtDispFrmPreSeco != null){
					txtDispFrmPreSeco.setText(String.valueOf(mCamera.getDispFrmPreSec()));
				}
				if(txtPerformance != null){
					// Display rate over receive rate, as a percentage. Example: 20 of 25 gives 80,
					// which is good. With a zero receive rate the float result is NaN or infinity,
					// which casts to 0 or Integer.MAX_VALUE.
					txtPerformance.setText(getPerformance((int) ((((float) mCamera.getDispFrmPreSec()) / mCamera.getRecvFrmPreSec()) * 100)));
				}
				listFps.add(mVideoFPS);
				listBps.add(mVideoBPS);
				frameCount.add(mFrameCount);
				incompleteFrameCount.add(mIncompleteFrameCount);

				// After ten samples, sums and averages are taken with integer division. Example:
				// an fps sum of 147 gives an average of 14.
				if (listFps.size() == 10 || listBps.size() == 10) {
					int mFps, fFps;
					long mBps, fBps;
					int mFrames, fFrames;
					int mIncomFrames, fIncomFrames;
					mFps = listFps.get(0) + listFps.get(1) + listFps.get(2) + listFps.get(3) + listFps.get(4) + listFps.get(5) + listFps.get(6) + listFps.get(7)
							+ listFps.get(8) + listFps.get(9);
					fFps = mFps / 10;

					mFrames = frameCount.get(0) + frameCount.get(1) + frameCount.get(2) + frameCount.get(3) + frameCount.get(4) + frameCount.get(5)
							+ frameCount.get(6) + frameCount.get(7) + frameCount.get(8) + frameCount.get(9);
					fFrames = mFrames / 10;

					mIncomFrames = incompleteFrameCount.get(0) + incompleteFrameCount.get(1) + incompleteFrameCount.get(2) + incompleteFrameCount.get(3)
							+ incompleteFrameCount.get(4) + incompleteFrameCount.get(5) + incompleteFrameCount.get(6) + incompleteFrameCount.get(7)
							+ incompleteFrameCount.get(8) + incompleteFrameCount.get(9);
					fIncomFrames = mIncomFrames / 10;

					mBps = listBps.get(0) + listBps.get(1) + listBps.get(2) + listBps.get(3) + listBps.get(4) + listBps.get(5) + listBps.get(6) + listBps.get(7)
							+ listBps.get(8) + listBps.get(9);
					fBps = mBps / 10;

					// Bytes 16 to 19 carry the average incomplete-frame count and bytes 20 to 23
					// the average frame count. The bitrate sum must fit in an int, or parseInt
					// throws.
					byte[] mBpsByte = new byte[24];
					byte[] one = MyUtils.intToByteArray(mFps);
					byte[] two = MyUtils.intToByteArray(fFps);
					byte[] three = MyUtils.intToByteArray(Integer.parseInt(String.valueOf(mBps)));
					byte[] four = MyUtils.intToByteArray(Integer.parseInt(String.valueOf(fBps)));
					byte[] five = MyUtils.intToByteArray(fIncomFrames);
					byte[] six = MyUtils.intToByteArray(fFrames);
					// 总收帧率；平均帧率；总接收字节率；平均接收字节率
					System.arraycopy(one, 0, mBpsByte, 0, 4);
					System.arraycopy(two, 0, mBpsByte, 4, 4);
					System.arraycopy(three, 0, mBpsByte, 8, 4);
					System.arraycopy(four, 0, mBpsByte, 12, 4);
					System.arraycopy(five, 0, mBpsByte, 16, 4);
					System.arraycopy(six, 0, mBpsByte, 20, 4);

					if(mCamera != null){
						mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_RECEIVER_REPORT_REQ, mBpsByte);
					}

					// Clearing starts a fresh ten-sample window.
					listFps.clear();
					listBps.clear();
					frameCount.clear();
					incompleteFrameCount.clear();
				}
				break;
			case Msg.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP:

				if (data != null && timeZoneList != null) {
					byte[] tz_byte = new byte[4];
					// The response must be at least 12 bytes. Bytes 8 to 11 hold the zone value,
					// and byte 11 selects how it is read.
					System.arraycopy(data, 8, tz_byte, 0, 4);
					int tz = MyUtils.bytes2int(tz_byte);
					// With a zero byte 11, the whole payload is decoded as UTF-8 and searched for
					// each row name. The last matching row wins, as in initTimeZone.
					if (data[11] == 0) {

						if (timeZoneList != null) {
							String strRecvMsg = null;

							try {
								strRecvMsg = new String(data, 0, data.length, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							String timezone = "";

							for (int i = 0; i < timeZoneList.length; i++) {
								String[] items = timeZoneList[i].split(",");
								if (strRecvMsg.indexOf(items[0]) != -1) {
									mPostition = i;
									timezone = items[0];
								}
							}
							if (mPostition != -1 && timeZoneList.length > mPostition) {
								timeZoneName.setText(timezone);
								String[] temp = timeZoneList[mPostition].split(",");
								currentOffset = temp[5];
							}
						}
					} else {

						// Otherwise the value is a table index with the 0x01000000 offset.
						// Example: 0x01000005 gives row 5.
						int tz2 = tz - 0x01000000;
						tz2 &= 0x00FFFFFF;
						if (tz2 >= 0 && timeZoneList.length > tz2) {
							String[] temp = timeZoneList[tz2].split(",");

							if (!CustomAppUtils.isWattioCustom(LiveViewActivity_jhtcid.this)) {
								timeZoneName.setText(temp[0]);
							}

							mPostition = tz2;
							currentOffset = temp[5];
						}
					}
				}
				break;

			case Msg.IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP:
				if (data != null) {
					// The payload is copied because mData outlives this message and the wheel
					// listener reads it later.
					mData = new byte[data.length];
					System.arraycopy(data, 0, mData, 0, data.length);
					byte[] start = new byte[8];
					byte[] end = new byte[8];
					System.arraycopy(data, 0, start, 0, start.length);
					System.arraycopy(data, 8, end, 0, end.length);
					// Builds "end[1]:end[0]". Example: 14 and 30 give "14:30". The wheel is placed
					// 48 units past that value.
					String endTime = String.valueOf(end[1]) + ":" + String.valueOf(end[0]);
					String startTime = String.valueOf(start[1]) + ":" + String.valueOf(start[0]);
					tuneWheel.setValue(MyUtils.date2Float(endTime) + 48);
					tuneWheel.setData(MyUtils.getList(data));
				}
				break;
			case Msg.IOTYPE_USER_IPCAM_GET_TIME_RESP:
				if (data != null) {
					Log.i("app", "GET_TIME");
					// The year is read little-endian from bytes 0 to 3, as bytesToInt shows.
					int year = bytesToInt(data, 0);

					// Resync happens only when the reported year is 2014 and the zone row is
					// known. The phone's current time is then sent, formatted in that zone.
					if (year == 2014 && mPostition != -1 && timeZoneList != null) {
						Log.i("debug", "mPostition_handler:" + mPostition);
						// Uses the first six characters of the offset field. Example: "+08:00"
						// gives the zone "GMT+08:00". The field must hold at least six characters.
						String timezn = timeZoneList[mPostition].split(",")[5].substring(0, 6).trim();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						formatter.setTimeZone(TimeZone.getTimeZone("GMT" + timezn));
						String time = formatter.format(new Date(System.currentTimeMillis()));
						if(mCamera != null){
							mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_TIME_REQ, time.getBytes());
						}
					}
				}
				break;
			case Msg.IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_RESP:
				if (data != null) {
					// Codes 0, -1, -2 and -3 each show their own toast. Any other value shows
					// nothing.
					int value = MyUtils.bytes2int(data);
					switch (value) {
					case -1:
						Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.tips_no_sdcard), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.tips_start_capture), Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.tips_capture_recording), Toast.LENGTH_SHORT).show();
						break;
					case -3:
						Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.txtNotSupportTFCard), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
			case Msg.NO_NETWORK:
				Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_SHORT).show();
				// Network loss leaves the screen through quit so the camera is stopped and a
				// result is returned.
				quit();
				break;
			case Msg.NETWORK_NEVER:
				Toast.makeText(LiveViewActivity_jhtcid.this, getResources().getString(R.string.txtNetWorkNever), Toast.LENGTH_SHORT).show();
				quit();
				break;
			case Msg.TIPS_NO_CONNECT_CAMERA:
				Toast.makeText(LiveViewActivity_jhtcid.this, getText(R.string.tips_camera_connect_failure), Toast.LENGTH_SHORT).show();
				break;
			case Msg.VIEW_DISS_AUTO:
				// Hides the landscape overlay, the talk button and the pan buttons. resetTime and
				// the talk release schedule this message.
				panFlag = 0;
				functionRel.setVisibility(View.GONE);
				speaking_scalan.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Loading timeout. It acts only if the loading animation is still running, in which case it
	 * reports TIPS_NO_CONNECT_CAMERA and leaves the screen.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
				Message msg = handler.obtainMessage();
				msg.what = Msg.TIPS_NO_CONNECT_CAMERA;
				handler.sendMessage(msg);
				// Runs on the handler thread, so the overlay can be changed here directly. The
				// toast message is queued before quit finishes the screen.
				loading_main.setVisibility(View.GONE);
				animationDrawable_main.stop();
				quit();
			}
		}
	};

	private OnTouchListener listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Pressing cancels a pending hide so the overlay stays up while talking. Snapshot,
			// record and back are locked, and listening is stopped without clearing mIsListening.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(stopSpeakLanRunnable);
				isOntouch = true;
				getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
				handler.removeMessages(Msg.VIEW_DISS_AUTO);
				speaking_scalan.setImageDrawable(getResources().getDrawable(R.drawable.speak_lan_press));
				if (mCamera != null && !mIsSpeaking) {
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);
					mCamera.startSpeaking(mSelectedChannel);
					record0.setEnabled(false);
					takephoto0.setEnabled(false);
					mIsSpeaking = true;
					back.setClickable(false);
					Log.i("app", "startSpeaking_press");

					if (mIsListening) {
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						listenning0.setClickable(false);
						mCamera.stopListening(mSelectedChannel);
					}
				}
			}

			// Releasing re-enables the buttons, hides the overlay after 4 s, and stops speaking
			// after 500 ms unless another press removes the stop first.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				record0.setEnabled(true);
				takephoto0.setEnabled(true);
				getWindow().clearFlags(FLAG_HOMEKEY_DISPATCHED);
				Message hideCtrl = handler.obtainMessage(Msg.VIEW_DISS_AUTO);
				handler.sendMessageDelayed(hideCtrl, 4000);

				speaking_scalan.setImageDrawable(getResources().getDrawable(R.drawable.speak_lan));
				if (mCamera != null && mIsSpeaking) {
					handler.postDelayed(stopSpeakLanRunnable, 500);
				}
			}
			return true;
		}
	};

	private Runnable stopSpeakLanRunnable = new Runnable() {

		@Override
		public void run() {
			// If teardown ran since the release, the stop is skipped. Otherwise speaking ends,
			// back becomes clickable again, and listening resumes if it was on before the press.
			if (isChangeState) {
				isChangeState = false;
			} else {
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				back.setClickable(true);
				Log.i("app", "stopSpeaking_press");
				if (mIsListening) {
					seekBar.setVisibility(View.VISIBLE);
					volumMax.setVisibility(View.VISIBLE);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					listenning0.setClickable(true);
					mCamera.startListening(mSelectedChannel);
				}
				isOntouch = false;
			}
		}
	};

	private Runnable stopSpeakRunnable = new Runnable() {

		@Override
		public void run() {
			// Portrait version of the stop above. Listening is restarted only when it was on
			// before the press.
			if (isChangeState) {
				isChangeState = false;
			} else {
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				if (mIsListening) {
					listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
					mCamera.startListening(mSelectedChannel);
					mIsListening = true;
				}
				isOntouch = false;
			}
		}
	};

	private Runnable connectDeviceRunnable = new Runnable() {

		@Override
		public void run() {
			// Replaces any running watchdog so that only one thread polls the camera.
			if (checkCameraConnect != null) {
				checkCameraConnect.isRun = false;
				checkCameraConnect.interrupt();
				checkCameraConnect = null;
			}
			checkCameraConnect = new CheckCameraConnect();
			checkCameraConnect.start();
		}

	};

	private void quit() {
		// Flags are set first so the watchdog skips its cycle and the back key is ignored while
		// shutdown runs. Pending stop-speaking runnables are removed.
		isExit = true;
		isOntouch = true;
		handler.removeCallbacks(stopSpeakRunnable);
		handler.removeCallbacks(stopSpeakLanRunnable);
		MyUtils.stopLoadingDialog();
		String mSaveDir = null;
		// The last frame is saved only when the session and channel 0 are connected and the device
		// is online. Otherwise dev_snap is returned as null.
		if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(0) && mDevice.Online) {
			Bitmap bmp = mCamera.Snapshot(mSelectedChannel);
			if (bmp != null) {
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/LastFrame/");
				if (!dir.exists()) {
					try {
						dir.mkdir();
					} catch (SecurityException se) {
					}
				}
				mSaveDir = dir.getAbsoluteFile() + "/" + mCamera.getUID() + ".jpg";
				// Saved at quality 30 to DCIM/LastFrame/<UID>.jpg, replacing the previous file for
				// that camera.
				saveImage(mSaveDir, bmp, 30);
			}

		}

		if (checkCameraConnect != null) {
			checkCameraConnect.isRun = false;
			checkCameraConnect.interrupt();
			checkCameraConnect = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
			animationDrawable_main.stop();
		}
		loading_main.setVisibility(View.GONE);

		mIsSpeaking = false;
		mIsListening = false;
		// Audio and video are stopped and this listener is unregistered before finishing, so no
		// callbacks reach the finished screen.
		if (mCamera != null) {
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			mCamera.unregisterIOTCListener(this);
		}

		Bundle mBundle = new Bundle();
		mBundle.putString("dev_uuid", mDevUUID);
		mBundle.putString("dev_uid", mDevUID);
		mBundle.putString("dev_snap", mSaveDir);
		mBundle.putInt("camera_channel", mSelectedChannel);
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		setResult(RESULT_OK, mIntent);
		finish();
		MyUtils.animationRunOut(this);
	}

	protected void onResume() {
		super.onResume();
		JPushUtil.onResume(this);
		isPause = false;
		// Skipped while the screen is off or locked. onScreenOn or onUserPresent restart the view
		// then.
		showViewAndSpeakingOrlistening(!isShowView);
	}

	private void showViewAndSpeakingOrlistening(boolean flag) {
		// With false, nothing happens. With true, the watchdog and the 40 s timeout restart, the
		// size is reset so the panel refreshes, controls are disabled and loading is shown until
		// video arrives again.
		if(flag){
			isChangeState = false;
			Log.i("app", "onResume");
			if (mCamera != null) {
				if (checkCameraConnect != null) {
					checkCameraConnect.isRun = false;
					checkCameraConnect.interrupt();
					checkCameraConnect = null;
				}
				checkCameraConnect = new CheckCameraConnect();
				checkCameraConnect.start();
			}
			// 开始计时
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 40 * 1000);
			}
			if (animationDrawable_main != null) {
				mVideoWidth = 0;
				mVideoHeight = 0;
				listenning_press.setEnabled(false);
				record.setEnabled(false);
				listenning.setEnabled(false);
				takephoto.setEnabled(false);
				loading_main.setVisibility(View.VISIBLE);
				animationDrawable_main.start();
			}
			isOntouch = false;
			if (mCamera != null) {
				mCamera.startShow(mSelectedChannel, true, true);
				// Listening restarts only if it was on before teardown, because teardown stops the
				// audio but keeps mIsListening.
				if (mIsListening) {
					mCamera.startListening(mSelectedChannel);
					seekBar.setVisibility(View.VISIBLE);
					volumMax.setVisibility(View.VISIBLE);
					listenning0.setClickable(true);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					listenning.setClickable(true);
					listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
				} else {
					listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
				}
			}
		}
	}

	protected void onPause() {
		super.onPause();
		JPushUtil.onPause(this);
		Log.i("app", "onPause");
		isPause = true;
		// After quit the camera is already stopped, so teardown is not repeated.
		if(!isExit){
			UnshowViewAndUnSpeakingOrUnlistening(!isShowView);
		}
	}

	private void UnshowViewAndUnSpeakingOrUnlistening(boolean flag) {
		// Marks teardown so any stop runnable that still runs skips its work. The pending stops
		// and the watchdog start are removed.
		isChangeState = true;
		handler.removeCallbacks(stopSpeakRunnable);
		handler.removeCallbacks(stopSpeakLanRunnable);
		handler.removeCallbacks(connectDeviceRunnable);
		listenning.setClickable(true);
		listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
		speaking_scalan.setImageDrawable(getResources().getDrawable(R.drawable.speak_lan));
		// When teardown interrupts a talk, the buttons locked by the press are unlocked, and the
		// listen views are restored if listening had been on.
		if (mIsSpeaking) {
			back.setClickable(true);
			fullScreen.setClickable(true);
			talk.setImageDrawable(getResources().getDrawable(R.drawable.talk));
			setting.setClickable(true);
			checkVideo.setClickable(true);
			if (mIsListening) {
				seekBar.setVisibility(View.VISIBLE);
				volumMax.setVisibility(View.VISIBLE);
				listenning0.setClickable(true);
				listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
				listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
				listenning.setClickable(true);
			}
		}
		// mIsSpeaking is cleared but mIsListening is kept, so the next show resumes listening and
		// not speaking.
		mIsSpeaking = false;
		if (checkCameraConnect != null) {
			checkCameraConnect.isRun = false;
			checkCameraConnect.interrupt();
			checkCameraConnect = null;
		}
		if (mCamera != null) {
			isOntouch = true;
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);

			Log.i("ryan", "stopSpeaking");
			Log.i("ryan", "stopListening");
			Log.i("ryan", "stopShow");
		}
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
			animationDrawable_main.stop();
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		loading_main.setVisibility(View.GONE);
		// Controls stay disabled until video arrives again after the next show.
		listenning_press.setEnabled(false);
		record.setEnabled(false);
		listenning.setEnabled(false);
		takephoto.setEnabled(false);
	}

	private Bitmap compressImage(Bitmap image) {
		Bitmap tempBitmap = image;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream isBm = null;
		try {
			baos = new ByteArrayOutputStream();
			// Round-trips through JPEG at quality 50 and returns the decoded bitmap. If an
			// exception occurs, the input bitmap is returned.
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			byte[] data = baos.toByteArray();
			isBm = new ByteArrayInputStream(data);
			tempBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null && isBm != null) {
				try {
					baos.close();
					isBm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempBitmap;

	}

	/** 是否有SD卡 */
	private static boolean isSDCardValid() {
		// True only when external storage reports MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** 图片文件名 */
	private static String getFileNameWithTime() {
		// Names come from the current date-time. Two snapshots in the same time unit share a name
		// and the later one overwrites the earlier.
		return DateUtils.currentDatetime() + ".jpg";
	}

	/** 保存图像 */
	private boolean saveImage(String mFileName, Bitmap mFileBmp, int imgQuality) {
		// Overwrites any existing file. Returns false for a null or empty name, or when writing
		// fails, and closes the stream again in that case.
		if (mFileName == null || mFileName.length() <= 0)
			return false;
		FileOutputStream fos = null;
		boolean bErr = false;
		try {
			fos = new FileOutputStream(mFileName, false);
			mFileBmp.compress(Bitmap.CompressFormat.JPEG, imgQuality, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			bErr = true;
			System.out.println("saveImage(.): " + e.getMessage());
		} finally {
			if (bErr) {
				if (fos != null) {
					try { fos.close(); } catch (IOException e1) { e1.printStackTrace(); }
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * REQUEST_CODE_CAMERA_MAIN_SETTING is settings. The chosen index gets 0x01000000 added, because
	 * `setTimeZoneAndTimeSynchronization` subtracts it again. Example: 12 becomes 0x0100000C and
	 * then 12.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The name is refreshed after any returning screen, since settings may have renamed the
		// camera.
		if(mCamera != null){
			cameraName.setText(mCamera.getName());
		}
		Log.i("ryan", "onActivityResult");
		if (requestCode == Msg.REQUEST_CODE_CAMERA_MAIN_SETTING && resultCode == RESULT_OK && intent != null && intent.getExtras() != null && mCamera != null) {
			tzID = intent.getExtras().getInt("timeZoneID") + 0x01000000;
			Log.i("ryan", "onActivityResult tzID");
			// The camera stores the offset form, matching what the intent's tzID carries on the
			// next launch.
			mCamera.setTimeZoneId(tzID);
			setTimeZoneAndTimeSynchronization();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public int isConformNetWork() {
		// Returns 4 without a network. Returns 1 for NetWorkState 1 on Wi-Fi, or NetWorkState 2
		// with any network, and 0 for NetWorkState 3. Example: NetWorkState 1 on mobile data gives
		// 3.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			return 4;
		} else {
			if (FragmentMainActivity.NetWorkState == 1 && NetworkUtil.isWifi(this) || FragmentMainActivity.NetWorkState == 2
					&& NetworkUtil.isNetworkAvailable(this)) {
				return 1;
			} else if (FragmentMainActivity.NetWorkState == 3) {
				return 0;
			}
		}
		return 3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// In landscape, back returns to portrait and restores the full-screen button and the
			// JHT volume bar. In portrait nothing happens here.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fullScreen.setVisibility(View.VISIBLE);
				functionRel.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				speaking_scalan.setVisibility(View.GONE);
				if (mCamera != null && mCamera.getIsShare().equals("0")) {
					live_bottom2.setVisibility(View.GONE);
				}
				if(CustomAppUtils.isJHTCamera(LiveViewActivity_jhtcid.this)){
					volumn_rel.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.functionRel:
			resetTime();
			break;
		case R.id.glsurfaceviewlayout:
			// A tap on the video in landscape shows the overlay and talk button for 5 s.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				functionRel.setVisibility(View.VISIBLE);
				speaking_scalan.setVisibility(View.VISIBLE);
				resetTime();
			}
			break;
		case R.id.talking0:
			handler.removeMessages(Msg.VIEW_DISS_AUTO);
			// Clears mIsListening before speaking, unlike the portrait `talking` button, so the
			// dialog's stop turns listening back on.
			if (System.currentTimeMillis() - lastClick3 > 500) {
				showDialog(this);
				lastClick3 = System.currentTimeMillis();
				if (mCamera != null && !mIsSpeaking) {
					Log.i("app", "mIsSpeaking:" + mIsSpeaking);
					Log.i("app", "mSelectedChannel:" + mSelectedChannel);

					if (mIsListening) {
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						mCamera.stopListening(mSelectedChannel);
						mIsListening = false;
					}
					mCamera.startSpeaking(mSelectedChannel);
					mIsSpeaking = true;
					if (mIsListening) {
						seekBar.setVisibility(View.VISIBLE);
						volumMax.setVisibility(View.VISIBLE);
					} else {
						seekBar.setVisibility(View.GONE);
						volumMax.setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.record0:
			resetTime();
			if (System.currentTimeMillis() - lastClick5 > 500) {
				lastClick5 = System.currentTimeMillis();
				if (mCamera != null) {
					mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ, new byte[4]);
				}
			}
			break;
		case R.id.listenning0:
			resetTime();
			if (System.currentTimeMillis() - lastClick2 > 500) {
				lastClick2 = System.currentTimeMillis();
				if (mCamera != null) {
					// Turning listening on ends any active speaking first. The bar and icon follow
					// the new state.
					if (!mIsListening) {
						seekBar.setVisibility(View.VISIBLE);
						volumMax.setVisibility(View.VISIBLE);
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
						if (mIsSpeaking) {
							mCamera.stopSpeaking(mSelectedChannel);
							mIsSpeaking = false;
						}
						mCamera.startListening(mSelectedChannel);
						mIsListening = true;
					} else {
						seekBar.setVisibility(View.GONE);
						volumMax.setVisibility(View.GONE);
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						mCamera.stopListening(mSelectedChannel);
						mIsListening = false;
					}
				}
			}
			break;
		case R.id.takephoto0:
			resetTime();
			// Same flow as the portrait snapshot button, sharing lastClick1, without the usage
			// log.
			if (System.currentTimeMillis() - lastClick1 > 500) {
				lastClick1 = System.currentTimeMillis();
				if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel)) {

					if (isSDCardValid()) {
						File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Snapshot/");
						File file = new File(dir.getAbsolutePath() + "/" + mDevUID);
						if (!dir.exists()) {
							try {
								dir.mkdir();
							} catch (SecurityException se) {
							}
						}

						if (!file.exists()) {
							try {
								file.mkdir();
							} catch (SecurityException se) {
							}
						}
						String mSavePath = file.getAbsoluteFile() + "/" + getFileNameWithTime();
						Bitmap bmp = null;
						if (mCamera != null) {
							bmp = mCamera.Snapshot(mSelectedChannel);
						}

						if (bmp != null && saveImage(mSavePath, bmp, 90)) {
							MediaScannerConnection.scanFile(LiveViewActivity_jhtcid.this, new String[] { mSavePath }, new String[] { "image/*" },
									new MediaScannerConnection.OnScanCompletedListener() {
										public void onScanCompleted(String path, Uri uri) {
											Message msg = handler.obtainMessage();
											msg.what = Msg.STS_SNAPSHOT_SCANED;
											handler.sendMessage(msg);
										}
									});
						} else {
							File tempFile = new File(mSavePath);
							if (tempFile.exists())
								tempFile.delete();
							Toast.makeText(LiveViewActivity_jhtcid.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}

	}

	private ProgressDialog dialog;

	public void showNetWorkTipsDialog() {
		// Cancel leaves the screen through quit. OK resets the size, shows a loading dialog and
		// restarts video and, if it was on, listening.
		dialog = new ProgressDialog(LiveViewActivity_jhtcid.this);
		dialog.show();
		dialog.setContentView(R.layout.dialog_cancle_and_confirm);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		dialog_message.setTextColor(getResources().getColor(R.color.red));
		dialog_message.setText(getResources().getString(R.string.txtNetWorkChange));
		Button cancle = (Button) dialog.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog = null;
				quit();
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				mVideoWidth = 0;
				mVideoHeight = 0;
				MyUtils.creatLoadingDialog(LiveViewActivity_jhtcid.this);
				if (mCamera != null) {
					mCamera.startShow(mSelectedChannel, true, true);
					if (mIsListening) {
						mCamera.startListening(mSelectedChannel);
					}
				}
			}
		});
	}

	/**
	 * 音量调节监听
	 */
	private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {

		// On release, the system music volume takes the bar's value while listening and otherwise
		// goes back to current. Any movement also restarts the 5 s hide timer.
		public void onStopTrackingTouch(SeekBar seekBar) {
			resetTime();
			if (mIsListening) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			resetTime();
			isScool = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			resetTime();
			isScool = false;
		}
	};
	
	/**
	 * 音量调节监听
	 */
	private OnSeekBarChangeListener seekbar_verticalChangeListener = new OnSeekBarChangeListener() {

		// Same rule as the horizontal bar, without touching the hide timer.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mIsListening) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			isScool = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			isScool = false;
		}
	};

	public void registerBoradcastReceiver() {
		// Registered in onStart and unregistered in onDestroy. The action string is the platform's
		// volume-change broadcast.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 音量变化
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) && !isScool) {
				int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
				
				seekBar.setProgress(streamValue);
				seekBar_volumn_vertical.setProgress(streamValue);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("app", "onDestroy");
		// Stops screen callbacks before the views they touch go away.
		screenObserver.stopScreenStateUpdate();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if (animationDrawable_main != null) {
			animationDrawable_main.stop();
			animationDrawable_main = null;
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}

		// Removes the GL view added in initView.
		surfaceViewLayout.removeView(glSurfaceView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back is swallowed while isOntouch is set. Otherwise landscape returns to portrait
			// and portrait leaves through quit.
			if(!isOntouch){
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fullScreen.setVisibility(View.VISIBLE);
					functionRel.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					speaking_scalan.setVisibility(View.GONE);
					if (mCamera != null && mCamera.getIsShare().equals("0")) {
						live_bottom2.setVisibility(View.GONE);
					}
					if(CustomAppUtils.isJHTCamera(LiveViewActivity_jhtcid.this)){
						volumn_rel.setVisibility(View.VISIBLE);
					}
				} else {
					quit();
				}
			} else {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_MENU:
			// Tracking the menu key lets onKeyLongPress receive, and consume, its long press.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onScreenOn() {
		Log.i("app", "onScreenOn");
		if(!isPause){
			// A locked screen only records isShowView, and onUserPresent restarts the view after
			// unlock. An unlocked screen restarts it here.
			if(ScreenObserver.isScreenLocked(LiveViewActivity_jhtcid.this)){
				isShowView = true;
			}else{
				isShowView = false;
				showViewAndSpeakingOrlistening(!isShowView);
			}
		}
	}

	@Override
	public void onScreenOff() {
		Log.i("app", "onScreenOff");
		// Ignored while paused, since onPause has already torn the view down.
		if(!isPause){
			isShowView = true;
			UnshowViewAndUnSpeakingOrUnlistening(isShowView);
		}
	}

	@Override
	public void onUserPresent() {
		Log.i("app", "onUserPresent");
		if(!isPause){
			isShowView = false;
			showViewAndSpeakingOrlistening(!isShowView);
		}
		
	}

	@Override
	public void onRenderData(byte[] y, byte[] u, byte[] v) {
		// Video counts as received when all three plane buffers are non-empty, so the check
		// depends on the buffers' sizes and not their contents.
		if (y.length > 0 && u.length > 0 && v.length > 0) {
			isReceiveVideo = true;
		}

		// Passes the buffers on with the current stream and decoder ids. Both are 0 until the
		// stream reports CREATED.
		mMedia.getVideoDecodedData(liveStreamId, decoderId, y, u, v);
	}

	@Override
	public void onMediaStreamState(long streamId, MediaStreamState state) {
		// Only CREATED is handled. It builds a decoder from the stream's audio type and sample
		// rate, sizes the renderer and registers this activity as its YUV source.
		if (state == MediaStreamState.CREATED) {
			liveStreamId = streamId;
			Log.i("mark", "liveStreamId:" + liveStreamId);
			MediaDataDesc desc = mMedia.getStreamDesc(streamId);
			decoderId = mMedia.initAVDecoder(desc.getAudioType(), desc.getSampRate());
			Log.i("mark", "decoderId:" + decoderId);
			myRenderer.setVideoDimension(desc.getVideoWidth(), desc.getVideoHeight());
			myRenderer.setYuvDataRender(this);
		}
	}

	/**
	 * Per-button click timestamps for the 500 ms throttles. Buttons with the same function in both
	 * view sets share one timestamp, for example takephoto and takephoto0 share lastClick1.
	 */
	private long lastClick1, lastClick2, lastClick3, lastClick4, lastClick5, lastClick6;

	private class CheckCameraConnect extends Thread {
		/**
		 * Cleared by whoever replaces or stops the thread. The loop checks it after each 5 s
		 * sleep, and an interrupt only cuts the sleep short.
		 */
		public boolean isRun = false;// 判断是否执行线程

		public CheckCameraConnect() {
			super();
			isRun = true;
		}

		@Override
		public void run() {
			super.run();
			Log.i("mark", "LiveViewActivity camera is start!");
			while (isRun) {
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mCamera != null) {
					// Skips the cycle while a talk button is held or teardown and quit have run.
					if (isOntouch)
						continue;
					Log.i("mark", "isRun:" + isRun + "Camera:" + mCamera.getUID());
					if (mDevice.Online) {
						Log.i("mark", "LiveViewActivity :camera is connected!");
						// Online and not paused: video and the active audio directions are started
						// again. Online but paused: they are stopped.
						if (!isPause) {
							mCamera.startShow(mSelectedChannel, true, true);
							if (mIsListening)
								mCamera.startListening(mSelectedChannel);
							if (mIsSpeaking)
								mCamera.startSpeaking(mSelectedChannel);
						} else {
							mCamera.stopShow(mSelectedChannel);
							if (mIsListening)
								mCamera.stopListening(mSelectedChannel);
							if (mIsSpeaking)
								mCamera.stopSpeaking(mSelectedChannel);
						}
					} else {
						// Offline: video and active audio are stopped, then started again, once
						// per 5 s cycle.
						mCamera.stopShow(mSelectedChannel);
						if (mIsListening)
							mCamera.stopListening(mSelectedChannel);
						if (mIsSpeaking)
							mCamera.stopSpeaking(mSelectedChannel);

						mCamera.startShow(mSelectedChannel, true, true);
						Log.i("mark", "LiveView camera start show");
						if (mIsListening) {
							mCamera.startListening(mSelectedChannel);
							Log.i("mark", "LiveView camera startListening");
						}
						if (mIsSpeaking) {
							mCamera.startSpeaking(mSelectedChannel);
							Log.i("mark", "LiveView camera startSpeaking");
						}
					}
				}
			}
		}

	}

}
