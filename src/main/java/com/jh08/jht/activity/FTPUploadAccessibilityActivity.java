/*
 * Lets the user enter FTP server details for a camera, checks them on the device, and then sends
 * them to the camera. onClick validates the fields and resolves the host, then starts an
 * FTPLoginThread. That thread retries login for up to 10 s and creates the upload folder tree. It
 * reports through the main-thread handler. On success the handler packs the fields into a fixed
 * 212-byte request, sends it to the camera, and arms a 10 s timeout. The timeout is cancelled by
 * the camera's reply, which arrives through receiveIOCtrlData. ERROR_CODE and RIGHT_CODE are
 * shared between the activity and the thread, and onClick and onDestroy reset them.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.MyCamera;
import com.jh08.utils.FTPUtil;
import com.jh08.utils.Msg;
import com.jh08.utils.MyUtils;
import com.jh08.utils.PathToolkit;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;

public class FTPUploadAccessibilityActivity extends Activity implements
		View.OnClickListener, IRegisterIOTCListener {
	private FTPUtil ftpUtil;
	private String IP;
	private EditText editUser, editPassword, editDirectory, editPort, editUrl;
	private ImageView back, OK;
	private TextView txtUser, txtPassword, txtDirectory, txtPort, txtUrl;
	private String userName, userPassword, url, ipaddr, username, password,
			userDirectory, mPort;
	private boolean isSuccess = false, isOver = false;
	private FTPLoginThread ftpLoginThread;
	/**
	 * After an attempt, -1 means no error was caught. -2 is an IllegalStateException, -3 an
	 * IOException, -4 an illegal reply, and any other value is the FTP reply code from an
	 * FTPException.
	 */
	private int ERROR_CODE = -1;
	/**
	 * Set to 0 only after an attempt that ends with ERROR_CODE still -1; together they signal
	 * success.
	 */
	private int RIGHT_CODE = -1;
	private String filePath;
	private int port;
	private String uid;
	private MyCamera mCamera;
	private String mDevUID;
	private String mDevUUID;
	/**
	 * What-codes handled by the handler for the outcome of the device-side FTP check.
	 */
	private final static int AUTHENTICATION = 1000;
	private final static int AUTHENTICATION_FAIL = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ftp_upload_accessibility);
		// The thread policy only logs disk and network use on the main thread; the VM policy kills
		// the process on leaked closables or SQLite objects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mDevUID = extras.getString("dev_uid");
			mDevUUID = extras.getString("dev_uuid");
		}
		// The camera must match both UID and UUID, ignoring case. Registering the listener is what
		// routes the camera's IO-control replies into this activity; with no match, mCamera stays
		// null.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera c : FragmentMainActivity.CameraList) {
				if (mDevUID != null && mDevUID.equalsIgnoreCase(c.getUID())
						&& mDevUUID != null
						&& mDevUUID.equalsIgnoreCase(c.getUUID())) {
					mCamera = c;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
		}
		initView();
		initEvent();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		OK.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		OK = (ImageView) findViewById(R.id.OK);
		txtUser = (TextView) findViewById(R.id.txtUser);
		editUser = (EditText) findViewById(R.id.editUser);
		txtPassword = (TextView) findViewById(R.id.txtPassword);
		editPassword = (EditText) findViewById(R.id.editPassword);
		txtDirectory = (TextView) findViewById(R.id.txtDirectory);
		editDirectory = (EditText) findViewById(R.id.editDirectory);
		txtPort = (TextView) findViewById(R.id.txtPort);
		editPort = (EditText) findViewById(R.id.editPort);
		// Prefills the standard FTP control port.
		editPort.setText("21");
		txtUrl = (TextView) findViewById(R.id.txtUrl);
		editUrl = (EditText) findViewById(R.id.editUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.setResult(RESULT_CANCELED);
			this.finish();
			MyUtils.animationRunOut(this);
			break;
		case R.id.OK:
			// Each check shows a toast and returns before any network work. The 64-byte limits are
			// counted in encoded bytes because they match the 64-byte slots packed in the handler.
			userName = editUser.getText().toString().trim();
			userPassword = editPassword.getText().toString().trim();
			userDirectory = editDirectory.getText().toString().trim();
			mPort = editPort.getText().toString().trim();
			String mUrl = editUrl.getText().toString().trim();
			if (userName.equals("")) {
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.txtInputUserName),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (userName.getBytes().length > 64) {
				Toast.makeText(this,
						getResources().getString(R.string.txtUserLengError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (userPassword.equals("")) {
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.CHECK_USER_PASSWD_NULL),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (userPassword.getBytes().length > 64) {
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.txtPasswordLengError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mUrl.equals("")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.txtInputUrl),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mUrl.toLowerCase().contains("ftp://")) {
				url = mUrl.substring(6, mUrl.length()).split("[/:]")[0];
			} else if(mUrl.contains("/")){
				// Without a scheme, everything before the first '/' is the host, so "myhost/cam"
				// gives "myhost".
				String str[] = editUrl.getText().toString().trim().split("/");
				url=str[0];
			} else {
				url = mUrl;
			}
			IP = MyUtils.GetInetAddress(url);
			// The resolved IP string is sent in a 16-byte slot, so longer values are rejected.
			if (IP.length() > 16) {
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.txtUrlLengError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (IP == null || IP.equals("")) {
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.txtCheckUrl),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (userDirectory.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.txtInputDirectory),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (userDirectory.getBytes().length > 64) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.txtDirectoryLengError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPort.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.txtInputPort),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Up to four characters pass, so 2121 is accepted and 21000 is refused;
			// Integer.valueOf parses it later.
			if (mPort.length() > 4) {
				Toast.makeText(this,
						getResources().getString(R.string.txtPortLengError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The loading dialog stays up until the handler stops it on success, failure or
			// timeout.
			MyUtils.creatLoadingTextDialog(FTPUploadAccessibilityActivity.this,getResources().getString(R.string.txtFTPAccessibiliting));
			// Stops any earlier attempt and resets both codes so that its results cannot be read
			// as this attempt's.
			if (ftpLoginThread != null) {
				ftpLoginThread.isRun = false;
				ftpLoginThread.interrupt();
				ftpLoginThread = null;
				ERROR_CODE = -1;
				RIGHT_CODE = -1;
			}
			// The directory gets a leading separator, so "cam" becomes "/cam". The camera UID
			// names the subfolder created under it.
			ftpLoginThread = new FTPLoginThread(userName, userPassword,
					Integer.valueOf(mPort), url, File.separator
							+ userDirectory, mCamera.getUID());
			ftpLoginThread.start();
			break;
		}

	}

	/**
	 * Retries the FTP login once per second until it succeeds, the server answers 530, isRun is
	 * cleared, or 10 s pass since construction.
	 */
	public class FTPLoginThread extends Thread {
		private boolean isRun = false;
		private long startTime = 0L;
		private String username, password, ipaddr, filePath, uid;
		private int port;

		public FTPLoginThread(String userName, String password, int port,
				String ipaddr, String filePath, String uid) {
			this.username = userName;
			this.password = password;
			this.port = port;
			this.ipaddr = ipaddr;
			this.filePath = filePath;
			this.uid = uid;
			this.isRun = true;
			this.startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			while (isRun) {
				// The 10000 ms window is measured from the constructor, not from the first
				// connect.
				if (System.currentTimeMillis() - startTime <= 10000) {
					// Cleared per attempt so an error from the previous pass does not leak into
					// this one.
					ERROR_CODE = -1;
					FTPClient client = new FTPClient();
					try {
						client.connect(ipaddr, port);
						client.login(username, password);
						// Builds <dir>/<uid>, <dir>/<uid>/video and <dir>/<uid>/snap. The checks
						// run parent first, so each parent is handled before its children.
						String filePathLevel1 = filePath + "/" + uid;
						String filePathLevel2 = filePath + "/" + uid + "/video";
						String filePathLevel3 = filePath + "/" + uid + "/snap";
						if(isExist(client, filePath)==-1){
							client.createDirectory(filePath);
						}
						if(isExist(client, filePathLevel1)==-1){
							client.createDirectory(filePathLevel1);
						}
						if(isExist(client, filePathLevel2)==-1){
							client.createDirectory(filePathLevel2);
						}
						if(isExist(client, filePathLevel3)==-1){
							client.createDirectory(filePathLevel3);
						}
						Log.i("lee", "isExist:"+isExist(client, filePath));
					} catch (IllegalStateException e) {
						e.printStackTrace();
						ERROR_CODE = -2;
					} catch (IOException e) {
						e.printStackTrace();
						ERROR_CODE = -3;
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
						ERROR_CODE = -4;
					} catch (FTPException e) {
						e.printStackTrace();
						ERROR_CODE = e.getCode();
					} finally {
						// Disconnect runs even if logout throws. Errors while closing are only
						// printed and do not change ERROR_CODE.
						try {
							try {
								client.logout();
							} finally {
								client.disconnect(true);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						}
						if (ERROR_CODE == -1) {
							RIGHT_CODE = 0;
						}
						Log.i("lee", "ERROR_CODE:" + ERROR_CODE);
					}
					// Success ends the loop and asks the handler to send the settings to the
					// camera.
					if(ERROR_CODE == -1 && RIGHT_CODE == 0){
						isRun = false;
						Message msg = handler.obtainMessage();
						msg.what = AUTHENTICATION;
						handler.sendMessage(msg);
					}
					// 530 is the FTP reply for a rejected login, so retrying would not help. Other
					// errors fall through to the one-second sleep and another try.
					if (ERROR_CODE == 530) {
						isRun = false;
						Message msg = handler.obtainMessage();
						msg.what = AUTHENTICATION_FAIL;
						handler.sendMessage(msg);
					}
					try {
						// An interrupt during the sleep is only printed. The loop then stops only
						// if isRun was cleared, as onClick and onDestroy do.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// Time is up without success, so the result is reported as a failure.
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = AUTHENTICATION_FAIL;
					handler.sendMessage(msg);
					break;
				}
			}
		}

	}

	// Returns -1 if the remote path is missing, 1 if it exists, 0 if undecided
	public static int isExist(FTPClient ftp, String destFilePath) {
		// Callers create a directory only on -1, so an undecided 0 never triggers creation.
		destFilePath = PathToolkit.formatPath4FTP(destFilePath);
		FTPFile[] fs;
		try {
			// A failed listing is treated as a missing path.
			fs = ftp.list(destFilePath);
		} catch (Exception ex) {
			return -1;
		}

		// Several entries can only come from listing a directory, so the path exists.
		if (fs.length > 1) {
			return 1;
		} else if (fs.length == 1) {
			FTPFile curfile = fs[0];
			if (curfile.getType() == FTPFile.TYPE_DIRECTORY) {
				return 1;
			}

			// A single plain-file entry is listed again by its full name; e.g. "/cam" listing
			// "a.jpg" leads to listing "/cam/a.jpg", and exactly one entry there returns 1.
			String tmp = destFilePath + "/" + curfile.getName();

			try {
				FTPFile[] tmps = ftp.list(tmp);
				if (tmps.length == 1) {
					return 1;
				}
			} catch (Exception ex) {
				return 0;
			}
			return 0;
		} else {
			// An empty listing may still be an existing directory
			try {
				// An empty listing may be an empty directory, so success changing into it counts
				// as existing.
				ftp.changeDirectory(destFilePath);
			} catch (Exception ex) {
				return -1;
			}
			return 1;
		}
	}
	/**
	 * The handler runs on the main thread. It receives outcomes from FTPLoginThread, IO-control
	 * replies whose what is the IO type, and session results whose what is the result code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The camera acknowledged the settings, so the pending timeout is cancelled and the
			// screen closes with RESULT_OK.
			case Msg.IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP:
				handler.removeCallbacks(runnable);
				MyUtils.stopLoadingTextDialog();
				Toast.makeText(
						FTPUploadAccessibilityActivity.this,
						FTPUploadAccessibilityActivity.this.getResources()
								.getString(R.string.txtFTPAccessibilitySuccess),
						Toast.LENGTH_SHORT).show();
				FTPUploadAccessibilityActivity.this.setResult(RESULT_OK);
				FTPUploadAccessibilityActivity.this.finish();
				MyUtils.animationRunOut(FTPUploadAccessibilityActivity.this);
				break;
			case AUTHENTICATION:
				Log.i("bing", "isSuccess:"+isSuccess);
				// Each value is zero-padded into a fixed slot: user at 0–63, password at 64–127,
				// directory at 128–191, IP at 192–207 and port at 208–211, 212 bytes in all. The
				// validation limits keep every copy within its slot; for example, user "cam" fills
				// bytes 0–2 and leaves 3–63 zero.
				byte[] buf1 = new byte[64];
				byte[] buf2 = new byte[64];
				byte[] buf3 = new byte[64];
				byte[] buf4 = new byte[16];
				byte[] buf5 = new byte[4];
				
				byte[] bufTemp1 = userName.getBytes();
				byte[] bufTemp2 = userPassword.getBytes();
				byte[] bufTemp3 = userDirectory.getBytes();
				byte[] bufTemp4 = IP.getBytes();
				byte[] bufTemp5 = MyUtils.intToByteArray2(Integer.valueOf(mPort));

				System.arraycopy(bufTemp1, 0, buf1, 0, bufTemp1.length);
				System.arraycopy(bufTemp2, 0, buf2, 0, bufTemp2.length);
				System.arraycopy(bufTemp3, 0, buf3, 0, bufTemp3.length);
				System.arraycopy(bufTemp4, 0, buf4, 0, bufTemp4.length);
				System.arraycopy(bufTemp5, 0, buf5, 0, bufTemp5.length);

				byte[] buf = new byte[64 + 64 + 64 + 16 + 4];
				System.arraycopy(buf1, 0, buf, 0, buf1.length);
				System.arraycopy(buf2, 0, buf, 64, buf2.length);
				System.arraycopy(buf3, 0, buf, 128,buf3.length);
				System.arraycopy(buf4, 0, buf, 192,buf4.length);
				System.arraycopy(buf5, 0, buf, 208,buf5.length);
				// Sent on channel 0. If no reply arrives within 10 s, the runnable posts a
				// failure.
				mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_FTP_INFO_REQ, buf);
				handler.postDelayed(runnable, 10000);
				break;
			// Reached on a rejected login, the 10 s login window, or a camera that never replies.
			case AUTHENTICATION_FAIL:
				MyUtils.stopLoadingTextDialog();
				Toast.makeText(FTPUploadAccessibilityActivity.this,
						getResources().getString(R.string.txtFTPAccessibilityFail),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				MyUtils.animationRunOut(FTPUploadAccessibilityActivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Timeout for the camera reply; handler case IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = AUTHENTICATION_FAIL;
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}

	/**
	 * The result code becomes the message's what, so it has an effect only if it equals one of the
	 * handler's cases.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Replies from other cameras sharing the listener are ignored.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout stops it from acting on a destroyed activity. Unregistering
		// and stopping the thread end further callbacks into it.
		handler.removeCallbacks(runnable); 
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		if (ftpLoginThread != null) {
			ftpLoginThread.isRun = false;
			ftpLoginThread.interrupt();
			ftpLoginThread = null;
			ERROR_CODE = -1;
			RIGHT_CODE = -1;
		}
	}
}
