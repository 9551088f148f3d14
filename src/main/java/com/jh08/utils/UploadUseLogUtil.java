package com.jh08.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.LocationUtil2;
import com.jh08.jht.activity.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传使用记录
 * Posts one use record (uid, type of use, language, app type, location) as a form to the use-log
 * server named by the application's meta-data com.jh08.USE_LOG_URL. The post runs on its own
 * thread; failures are only logged.
 */
public class UploadUseLogUtil {

	private static final String TAG = "UploadUseLogUtil";
	public static final String USE_LOG_URL_KEY = "com.jh08.USE_LOG_URL";

	private Context context;
	private String uid;
	private String type;
	private LocationUtil2 locationUtil;

	/**
	 * Returns a new instance for these arguments on every call.
	 */
	public static UploadUseLogUtil get_instance(Context context, String uid, String type, LocationUtil2 locationUtil) {
		return new UploadUseLogUtil(context, uid, type, locationUtil);
	}

	private UploadUseLogUtil(Context context, String uid, String type, LocationUtil2 locationUtil) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.uid = uid;
		this.type = type;
		this.locationUtil = locationUtil;
	}

	/**
	 * The record is put together on the calling thread and posted from a new thread.
	 */
	public void uploadUseLog() {
		final String url;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			url = getUseLogUrl();
			if (url == null || url.length() == 0) {
				Log.e(TAG, "no " + USE_LOG_URL_KEY + " in the application's meta-data");
				return;
			}
			params.put("uid", uid == null ? "" : uid);
			params.put("type", type == null ? "" : type);
			params.put("language", LanguageUtil.getUploadLanguageType(context));
			params.put("app_type", String.valueOf(context.getResources().getInteger(R.integer.JpushID)));
			params.put("location", getLocation());
		} catch (Exception e) {
			Log.e(TAG, "use log not sent", e);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url, params);
			}
		}, "UploadUseLog").start();
	}

	private String getLocation() {
		if (locationUtil == null) {
			return "";
		}
		String location = locationUtil.getLocation();
		return location == null ? "" : location;
	}

	private String getUseLogUrl() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		if (info.metaData == null) {
			return null;
		}
		return info.metaData.getString(USE_LOG_URL_KEY);
	}

	private static void post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) > 0) {
				}
				in.close();
			}
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "use log refused: HTTP " + code);
			} else {
				Log.i(TAG, "use log sent: " + params);
			}
		} catch (Exception e) {
			Log.e(TAG, "use log not sent", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
