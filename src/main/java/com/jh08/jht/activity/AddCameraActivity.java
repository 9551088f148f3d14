/*
 * Shows the first step of adding a camera: it turns Wi-Fi on as soon as the screen opens, then
 * moves on to the next setup screen once Wi-Fi is enabled. When Wi-Fi is already on, the
 * find-camera button stores a newly generated camera password and opens the next screen at once.
 * Otherwise the button starts a background thread that enables Wi-Fi and polls its state. That
 * thread reports success through the handler on the main thread, which closes the loading dialog,
 * stops the thread and opens the Wi-Fi setup screen. The back icon and the back key both return to
 * the main screen and finish this one.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.utils.CameraPasswordUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.Msg;
import com.jh08.utils.MyUtils;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.utils.WifiAdmin;

/**
 * 添加摄像机欢迎界面
 */
public class AddCameraActivity extends Activity {
    private Button btnFindCamera;
    private WifiManager wifiManager;
    private ImageView goBack;
    private WifiAdmin wifiAdmin;
    /**
     * Holds the polling thread started from the find-camera button; it is cleared by the handler
     * on success or in onDestroy.
     */
    private ThreadOpenWiFi threadOpenWiFi;
    /**
     * The handler is created on the main thread, so messages posted from ThreadOpenWiFi run their
     * dialog and navigation work on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Msg.OPEN_WIFI_SUCCESS:
                    MyUtils.stopLoadingDialog();
                    // The thread has already cleared isRun itself before posting, so this mainly
                    // drops the reference; interrupt wakes it if it is still sleeping.
                    if (threadOpenWiFi != null) {
                        threadOpenWiFi.isRun = false;
                        threadOpenWiFi.interrupt();
                        threadOpenWiFi = null;
                    }
                    Intent intent = new Intent(AddCameraActivity.this, AddCameraSetWiFiActivity.class);
                    // REORDER_TO_FRONT brings an existing instance of the target screen forward
                    // instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                    MyUtils.animationRunIn(AddCameraActivity.this);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_camera_activity_new);
        MyApplication.getInstance().addActivity(this);
        initView();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(getApplicationContext());
        // Starts enabling Wi-Fi on entry, so by the time the user taps the button it may already
        // be on and no polling thread is needed.
        wifiAdmin.openWifi();
        // Uploads a usage log entry with an empty string, the code "18" and the main screen's
        // static location helper.
        UploadUseLogUtil.get_instance(getApplicationContext(), "", "18", FragmentMainActivity.locationUtil)
                .uploadUseLog();
    }

    protected void onDestroy() {
        super.onDestroy();
        MyUtils.stopLoadingDialog();
        // Stops the polling thread when the screen is destroyed, so it does not post
        // OPEN_WIFI_SUCCESS to a finished activity.
        if (threadOpenWiFi != null) {
            threadOpenWiFi.isRun = false;
            threadOpenWiFi.interrupt();
            threadOpenWiFi = null;
        }
    }

    private void initView() {
        TextView termsOfService = (TextView) this.findViewById(R.id.termsOfService);
        termsOfService.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(AddCameraActivity.this, TermsOfServiceActivity.class);
                startActivity(intent);
                finish();
                MyUtils.animationRunIn(AddCameraActivity.this);
            }
        });
        btnFindCamera = (Button) this.findViewById(R.id.btnFindCamera);

        goBack = (ImageView) this.findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(AddCameraActivity.this, FragmentMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                MyUtils.animationRunOut(AddCameraActivity.this);
            }
        });
        btnFindCamera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // When Wi-Fi is off, this path skips storing a password; the handler later opens
                // AddCameraSetWiFiActivity directly, without the QR-code branch.
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("account",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Every tap stores a new random password under "cameraPassword" in the private
                    // "account" preferences, replacing any earlier value; commit() writes it
                    // synchronously, before the next screen starts.
                    String cameraPassword = CameraPasswordUtil.getRandomPassword();
                    editor.putString("cameraPassword", cameraPassword);
                    editor.commit();
                    Intent intent = new Intent();
                    // When isJHTCamera_CID is true, the flow goes through QR-code scanning first;
                    // otherwise it goes straight to Wi-Fi setup.
                    if (CustomAppUtils.isJHTCamera_CID(AddCameraActivity.this)) {
                        intent.setClass(AddCameraActivity.this, ScanQRCodeActivity.class);
                    } else {
                        intent.setClass(AddCameraActivity.this, AddCameraSetWiFiActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                    MyUtils.animationRunIn(AddCameraActivity.this);
                } else {
                    // The loading dialog stays up until the handler receives OPEN_WIFI_SUCCESS or
                    // the screen is destroyed.
                    MyUtils.creatLoadingDialog(AddCameraActivity.this);
                    threadOpenWiFi = new ThreadOpenWiFi();
                    threadOpenWiFi.start();
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the goBack icon: it returns to the main screen and
        // finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FragmentMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            MyUtils.animationRunOut(AddCameraActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 立即打开wifi线程
    private class ThreadOpenWiFi extends Thread {
        /**
         * The loop flag is written by both the polling thread and the main thread; the constructor
         * sets it to true so the loop runs once start() is called.
         */
        public boolean isRun = false;

        public ThreadOpenWiFi() {
            isRun = true;
        }

        public void run() {
            super.run();
            // Polls every 100 ms until Wi-Fi reports WIFI_STATE_ENABLED, then posts OPEN_WIFI_SUCCESS
            // once and ends the loop. If Wi-Fi never comes up, it keeps polling until isRun is cleared from
            // outside.
            wifiManager.setWifiEnabled(true);
            while (isRun) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The state is checked only after each sleep, so success is reported no sooner
                // than 100 ms after the thread starts.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    // Clearing the flag before posting ends the loop, so each thread sends at most
                    // one success message.
                    isRun = false;
                    Message msg = new Message();
                    msg.what = Msg.OPEN_WIFI_SUCCESS;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
