/*
 * Lets the user pick a time zone for a newly bound camera from the rows of assets/timeZone.csv,
 * then pushes it to the camera and returns to the main screen. onCreate finds the camera and
 * device by the UID and UUID extras, reads the table, preselects a row (a per-build default, or
 * the camera's reported zone if a row name matches) and fills the list. Tapping a row moves the
 * tick and mPostition; OK starts a worker thread that connects and repeatedly sends the request
 * built by getTimeZoneData. The reply or a 15 s timeout reaches the handler on the main thread,
 * which stops the worker and calls saveCamera to notify the static listener and go back to
 * FragmentMainActivity.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.TimeZoneAdapter;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.TimeZoneBean;
import com.jh08.jpush.JPushUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.Msg;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class BindCameraSetTimeZoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,IRegisterIOTCListener {

    private ImageView back,OK;


    private ListView listView;

    private TimeZoneAdapter adapter;

    /**
     * Rows in table order. The same TimeZoneBean objects are the values in map, so setting an icon
     * through either collection changes what the adapter draws.
     */
    private ArrayList<TimeZoneBean> list = new ArrayList<TimeZoneBean>();

    /**
     * Keyed by row index 0..n-1, so map.get(j) and list.get(j) are the same object.
     */
    private HashMap<Integer, TimeZoneBean> map = new HashMap<Integer, TimeZoneBean>();

    /**
     * Each entry is eleven comma-joined CSV fields: field 0 is the name, field 5 the offset text,
     * fields 7 to 10 the daylight-saving start and end.
     */
    private String[] timeZoneList = null;// 所有时区

    /**
     * Index of the ticked row in timeZoneList and list. The 243 here is replaced in onCreate
     * before use, and onItemClick moves it.
     */
    private int mPostition = 243;// 当前时区

    private MyCamera mCamera;

    private DeviceInfo mDevice;

    private String devUID,devUUID;

    /**
     * Written by the worker thread just before each send and read on the main thread when the
     * timeout is saved.
     */
    private int mtotalMinute = 0;// 当前时区的分钟数，用来传给IPC

    private byte[] szTimeZoneString = null;// 当前时区字符串

    /**
     * At most one worker is kept; onClick, the handler and onDestroy each stop it the same way and
     * clear this field.
     */
    private ThreadSetCameraTimezone threadSetCameraTimezone;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * close dialogs and finish the activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            // Without a camera (none matched the passed IDs) the passed UID names the preferences.
            SharedPreferences sp = getSharedPreferences(
                    mCamera != null ? mCamera.getUID() : devUID, 0);
            switch (msg.what) {
                case Msg.DIALOG_DISSMISS_TIMEOUT:
                    // isRun ends the loop after its current pass, and interrupt wakes it from the
                    // 3 s sleep, whose catch breaks out at once.
                    if (threadSetCameraTimezone != null) {
                        threadSetCameraTimezone.isRun = false;
                        threadSetCameraTimezone.interrupt();
                        threadSetCameraTimezone = null;
                    }

                    MyUtils.stopLoadingDialog();
                    // The TIMEOUT flag is written only on this path; a reply (945) saves nothing
                    // to preferences.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("mPostition",
                                  BindCameraSetTimeZoneActivity.this.mPostition);
                    editor.putInt("mtotalMinute",
                                  BindCameraSetTimeZoneActivity.this.mtotalMinute);
                    editor.putBoolean("TIMEOUT", true);
                    // commit writes synchronously, so the values are stored before saveCamera
                    // finishes the activity.
                    editor.commit();

                    // The camera is still saved and handed on when it never confirmed the zone.
                    saveCamera();

                    break;
                // 时区设置的回应
                case 945:
                    // Same stop sequence as the timeout case. Replies of any other type fall
                    // through the switch untouched.
                    if (threadSetCameraTimezone != null) {
                        threadSetCameraTimezone.isRun = false;
                        threadSetCameraTimezone.interrupt();
                        threadSetCameraTimezone = null;
                    }
                    MyUtils.stopLoadingDialog();

                    saveCamera();

                    break;
            }
        }
    };

    /********************************interface****************************************************************************/
    public interface OnNotifyFragmentListener {
        /**
         * Called once from saveCamera with the bound camera and its DeviceInfo, which is null when
         * no DeviceList entry matched.
         */
        public void onNewCameraAdd(MyCamera camera, DeviceInfo mDevice);
    }

    /**
     * Static, so it outlives this activity; it must be set through setNotifyFragmentListener
     * before saveCamera runs.
     */
    public static OnNotifyFragmentListener notifyFragmentListener;

    public static void setNotifyFragmentListener(OnNotifyFragmentListener notifyFragmentListener) {
        BindCameraSetTimeZoneActivity.notifyFragmentListener = notifyFragmentListener;
    }

    /******************************onCreate*********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_camera_time_zone);
        MyApplication.getInstance().addActivity(this);

        // Both extras are needed: the loops below call equalsIgnoreCase on devUUID and devUID.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devUUID = bundle.getString("dev_uuid", "");
            devUID = bundle.getString("dev_uid", "");
        }
        // Both IDs must match, case ignored; the first match wins. If none matches, mCamera stays
        // null: initTimeZone keeps the default row, the worker sends nothing and saveCamera does
        // nothing.
        for (MyCamera cam : FragmentMainActivity.CameraList) {
            if (devUUID.equalsIgnoreCase(cam.getUUID()) && devUID.equalsIgnoreCase(cam.getUID())) {
                mCamera = cam;
                break;
            }
        }

        // get DeviceInfo
        if (FragmentMainActivity.DeviceList != null) {
            for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
                if (devUUID.equalsIgnoreCase(dev.UUID) && devUID.equalsIgnoreCase(dev.UID)) {
                    mDevice = dev;
                    break;
                }
            }
        }
        // These per-build defaults are assigned before initTimeZone, so the camera's own zone,
        // when it matches a row, is the row ticked at first. Each must be below the number of
        // data rows in the CSV.
        if (CustomAppUtils.isJHTCamera(this)) {
            mPostition = 202;
        } else if (CustomAppUtils.isWattioCustom(this)) {
            mPostition = 302;
        } else {
            mPostition = 243;
        }

        // 初始化时区信息
        initTimeZone();



        // Only fields 0 and 5 are shown; the full row string stays in timeZoneList for the worker.
        for (int i = 0; i < timeZoneList.length; i++) {
            TimeZoneBean zone = new TimeZoneBean();
            String[] temp = timeZoneList[i].split(",");
            zone.setName(temp[0]);
            zone.setOffSet(temp[5]);
            zone.setIcon(null);
            map.put(i, zone);
            list.add(zone);
        }

        listView = (ListView) findViewById(R.id.listView);
        adapter = new TimeZoneAdapter(this, list);
        listView.setAdapter(adapter);
        // Scrolls the preselected row into view.
        listView.setSelection(mPostition);
        listView.setOnItemClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        OK = (ImageView) findViewById(R.id.OK);
        OK.setOnClickListener(this);
        // Because map keys equal list indices, exactly the row at mPostition gets the tick.
        for (int j = 0; j < map.size(); j++) {
            if (j == mPostition) {
                map.get(j).setIcon(getResources().getDrawable(R.drawable.confirm_0));
            } else {
                map.get(j).setIcon(null);
            }

        }

        adapter.notifyDataSetChanged();

    }// end of onCreate(Bundle)

    /**
     * Picks the last row whose name (field 0) occurs anywhere in the camera's time zone string
     * decoded as UTF-8; later matches overwrite earlier ones, so if rows 10 and 40 both match, row
     * 40 is chosen. With no match, or no camera, the per-build default stays.
     */
    private void initTimeZone() {
        this.timeZoneList = getTimeZoneCSV(this);
        if ((this.timeZoneList != null) && (this.mCamera != null)) {
            for (int i = 0; i < this.timeZoneList.length; i++) {
                try {
                    // The camera string is decoded again on each pass; the result is the same
                    // every time.
                    String strRecvMsg = new String(this.mCamera.getTimeZoneString(),
                                                   0 ,
                                                   this.mCamera.getTimeZoneString().length ,
                                                   "utf-8");
                    if ((this.timeZoneList[i] != null) &&
                        (strRecvMsg.indexOf(this.timeZoneList[i].split(",")[0]) != -1)) {
                        this.mPostition = i;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The rows of assets/timeZone.csv; CameraMainSettingsActivity lists them too. */
    static String[] getTimeZoneCSV(Context context) {
        TimeZone tz = TimeZone.getDefault();

        tz.getDisplayName(false, TimeZone.SHORT);
        tz.getID();

        // The array allows several files; nCount[i] is the running line count after the first i
        // files, with nCount[0] = 0.
        String[] fileName = {"timeZone.csv"};
        int[] nCount = new int[fileName.length + 1];
        for (int i = 1; i <= fileName.length; i++) {
            nCount[i] = getConut(context, fileName[i - 1], nCount[i - 1]);
        }
        // Sized as the counted lines minus the header line: a file of one header plus 300 counted
        // rows gives nCount[1] = 301 and 300 slots.
        String[] timeZoneList = new String[nCount[1] - 1];
        for (int i = 0; i < fileName.length; i++) {
            getCSVdata(context, timeZoneList, fileName[i], nCount[i] - 1);
        }
        return timeZoneList;

    }// end of getTimeZoneCSV()

    /**
     * Reads the asset as GBK, skips the first line as the header and stores each later line at
     * index k-1 as its first eleven fields re-joined with commas.
     */
    private static void getCSVdata(Context context, String[] timeZoneList, String sFileName, int nCount) {
        int k = 0;
        InputStream is = null;
        BufferedReader bufReader = null;
        try {
            is = context.getResources().getAssets().open(sFileName);
            bufReader = new BufferedReader(new InputStreamReader(is,"GBK"));
            String line="";
            while((line = bufReader.readLine()) != null){
                // String.split drops trailing empty fields, and each data line needs eleven fields
                // here, or the indexing below throws.
                String[] RowData = line.split(",");
                // 第一行是表头
                if (k > 0) {
                    timeZoneList[k - 1] = RowData[0] + "," + RowData[1] + "," + RowData[2] + ","
                    + RowData[3] + "," + RowData[4] + "," + RowData[5] + "," + RowData[6] + ","
                    + RowData[7] + "," + RowData[8] + "," + RowData[9] + "," + RowData[10];


                }
                // k counts the header too, which is why the slot is k-1.
                k++;
            }
        } catch (IOException e) {
            // On a read error the slots not reached stay null.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns nCount plus the number of lines, header included, whose third field is not "--". The
     * reader uses the platform default charset, not the GBK used by getCSVdata.
     */
    private static int getConut(Context context, String sFileName, int nCount) {
        InputStream is = null;
        BufferedReader bufReader = null;
        try {
            is = context.getResources().getAssets().open(sFileName);
            bufReader = new BufferedReader(new InputStreamReader(is));
            String line="";
            String[] RowData = null;
            while((line = bufReader.readLine()) != null){
                RowData = line.split(",");
                // A line with fewer than three fields throws here.
                if (!RowData[2].equals("--"))
                    nCount += 1;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
            }
        }
        return nCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.OK:
                // The dialog stays up until the handler calls stopLoadingDialog on a reply or the
                // timeout.
                MyUtils.creatLoadingDialog(this);
                // A second OK press replaces the running worker, so only one sends and the 15 s
                // clock restarts.
                if (threadSetCameraTimezone != null) {
                    threadSetCameraTimezone.isRun = false;
                    threadSetCameraTimezone.interrupt();
                    threadSetCameraTimezone = null;
                }
                threadSetCameraTimezone = new ThreadSetCameraTimezone();
                threadSetCameraTimezone.start();

                break;

        }
    }

    private void saveCamera() {
        // A reply and the timeout may both be queued: the first one saves and finishes.
        if (mCamera != null && !isFinishing()) {
            // Channel 0 is stopped and the session closed before the camera is handed to the
            // listener.
            mCamera.stop(0);
            mCamera.disconnect();
            // Unregistering keeps later replies from reaching this handler after the activity is
            // gone.
            mCamera.unregisterIOTCListener(this);
            notifyFragmentListener.onNewCameraAdd(mCamera, mDevice);
            //设置别名和标签

            JPushUtil.setAliasAndTags(this.getApplicationContext(),
                                      "",
                                      JPushUtil.getTag());

            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", mCamera.getUID());
            bundle.putString("dev_uuid", mCamera.getUUID());

            Intent intent = new Intent(this,FragmentMainActivity.class);
            intent.putExtras(bundle);
            // REORDER_TO_FRONT brings an existing FragmentMainActivity forward instead of starting
            // another; the extras name the new camera.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            // Runs after finish() to play the transition out of this screen.
            MyUtils.animationRunIn(BindCameraSetTimeZoneActivity.this);
        }
    }

    /** The offset text as minutes east of GMT; CameraMainSettingsActivity uses it too. */
    static int getTimeZonetDate(String szDate) {

        // The text needs a ':' with digits on both sides, hours after the sign. Example: "+08:00"
        // gives nStart 1, nEnd 3, 8*60+0 = 480; "-03:30" gives -3*60-30 = -210.
        int nHour = 0;
        int nMinute = 0;

        if (szDate.indexOf("+") != -1) {
            int nStart = szDate.indexOf("+") + 1;
            int nEnd = szDate.indexOf(":");
            nHour = Integer.parseInt(szDate.substring(nStart, nEnd));
            nMinute = Integer.parseInt(szDate.substring(nEnd + 1));

            return ((nHour * 60) + nMinute);
        } else {
            // Without '+', the part after the first '-' is taken as hours; with neither sign,
            // nStart is 0.
            int nStart = szDate.indexOf("-") + 1;
            int nEnd = szDate.indexOf(":");
            nHour = Integer.parseInt(szDate.substring(nStart, nEnd));
            nMinute = Integer.parseInt(szDate.substring(nEnd + 1));
            //localTimeZone (格林威治时间格式)
            return (nHour * -60 - nMinute);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        // Only the tapped row keeps the tick. Nothing is sent to the camera until OK.
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
            } else {
                list.get(i).setIcon(null);
            }
        }
        mPostition = position;
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Back skips super.onKeyDown, so the default back handling there is not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Retries every 3 s until stopped by a reply (945), the 15 s timeout (DIALOG_DISSMISS_TIMEOUT),
     * a new OK press or onDestroy.
     */
    private class ThreadSetCameraTimezone extends Thread {

        /**
         * Taken in the constructor, so the 15 s limit counts from the OK press.
         */
        private long startTime = 0L;

        /**
         * Cleared by the handler, onClick, onDestroy or the loop itself when the time runs out.
         */
        private boolean isRun = false;

        public ThreadSetCameraTimezone() {
            super();
            this.isRun = true;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            while (this.isRun) {
                // After 15 s the loop is flagged to stop and DIALOG_DISSMISS_TIMEOUT is posted, but
                // the rest of this pass still runs, so one more send can follow the timeout.
                if ((System.currentTimeMillis() - startTime > 15 * 1000)) {
                    this.isRun = false;
                    Message msg = handler.obtainMessage();
                    msg.what = Msg.DIALOG_DISSMISS_TIMEOUT;
                    handler.sendMessage(msg);
                }
                if (mCamera != null) {
                    // Registered on every pass so the camera's replies reach receiveIOCtrlData.
                    mCamera.registerIOTCListener(BindCameraSetTimeZoneActivity.this);

                    // Reconnects only when both the session and channel 0 are down.
                    if (!mCamera.isSessionConnected() && !mCamera.isChannelConnected(0)) {
                        mCamera.connect(mCamera.getUID());
                        mCamera.start(0,Config.CAMERA_USERNAME,mCamera.getPassword());
                    }

                    try {
                        // Gives the connection time to open and paces the retries: passes start
                        // near 0, 3, 6, 9, 12 and 15 s.
                        Thread.sleep(3000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        // Stopped by a reply, the timeout, a new OK press or onDestroy.
                        break;
                    }

                    // Sends only when the session and channel 0 are both up; otherwise the loop
                    // waits another 3 s.
                    if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
                        // 设置IPC时区
                        String[] temp = timeZoneList[mPostition].split(",");
                        // The first six characters of field 5 are parsed by getTimeZonetDate into
                        // minutes east of GMT.
                        mtotalMinute = getTimeZonetDate(temp[5].substring(0,6));
                        mCamera.sendIOCtrl(0 ,Msg.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ2 ,getTimeZoneData(mCamera.getIsSupportTimeZone(), mtotalMinute, mPostition, temp));

                    }

                }
            }
        }

    }

    /**
     * The 2329 request for table row `position`, split into `temp`, at `totalMinute` minutes east
     * of GMT; CameraMainSettingsActivity sends it too.
     */
    static byte[] getTimeZoneData(int nIsSupportTimeZone, int totalMinute, int position, String[] temp) {
        // Builds 32 bytes: 0-3 the support flag, 4-7 the offset minutes (both little-endian), 8-11
        // the row index from MyUtils.intToByteArray2, 12-15 a zero daylight flag, 16-23 the start
        // rule, 24-31 the end rule. Example: +08:00 gives 480, so bytes 4-7 are E0 01 00 00.
        byte[] tz = MyUtils.intToByteArray2(position);
        byte[] data = new byte[32];

        byte[] isSupportTimeZone = Packet.intToByteArray_Little(nIsSupportTimeZone);
        System.arraycopy(isSupportTimeZone,0,data,0,4);

        byte[] timeZoneInfo = new byte[8];
        byte[] offSet = Packet.intToByteArray_Little(totalMinute);
        System.arraycopy(offSet,0,timeZoneInfo,0,4);
        System.arraycopy(tz,0,timeZoneInfo,4,4);
        System.arraycopy(timeZoneInfo,0,data,4,8);

        byte[] nIsSupportDaylightSavingTime = Packet.intToByteArray_Little(0);
        System.arraycopy(nIsSupportDaylightSavingTime,0,data,12,4);

        //将时间规则和时间点封装成byte[8]

        //时间规则  (开始时间)
        String startRule = temp[7];
        byte[] startTimeByte = new byte[8];
        // Field 7 splits on ';' into at least three numbers placed out of order: part 2 goes to
        // byte 2, part 0 to byte 3, part 1 to byte 4, so "3;2;0" gives 0,0,0,3,2. The byte cast
        // keeps only the low 8 bits.
        if ((startRule != null) && (!startRule.equals(""))) {
            String[] startDataRule = temp[7].split(";");
            startTimeByte[0] = 0;
            startTimeByte[1] = 0;
            startTimeByte[2] = (byte) Integer.parseInt(startDataRule[2]);
            startTimeByte[3] = (byte) Integer.parseInt(startDataRule[0]);
            startTimeByte[4] = (byte) Integer.parseInt(startDataRule[1]);
        } else {
            startTimeByte[0] = 0;
            startTimeByte[1] = 0;
            startTimeByte[2] = 0;
            startTimeByte[3] = 0;
            startTimeByte[4] = 0;
        }
        //时间点(开始时间)
        String startTime = temp[8];
        // Field 8 splits on ':' into three parts; the hour part loses its first character before
        // parsing, so it needs one leading character ahead of the digits.
        if ((startTime != null) && (!startTime.equals(""))) {
            String[] time = temp[8].split(":");
            startTimeByte[5] = (byte) Integer.parseInt(time[0].substring(1));
            startTimeByte[6] = (byte) Integer.parseInt(time[1]);
            startTimeByte[7] = (byte) Integer.parseInt(time[2]);
        } else {
            startTimeByte[5] = 0;
            startTimeByte[6] = 0;
            startTimeByte[7] = 0;
        }

        System.arraycopy(startTimeByte,0,data,16,8);

        //时间规则  (结束时间)
        String endRule = temp[9];
        byte[] endTimeByte = new byte[8];
        // Same layout as the start rule, taken from fields 9 and 10.
        if ((endRule != null) && (!endRule.equals(""))) {
            String[] endDataRule = temp[9].split(";");
            endTimeByte[0] = 0;
            endTimeByte[1] = 0;
            endTimeByte[2] = (byte) Integer.parseInt(endDataRule[2]);
            endTimeByte[3] = (byte) Integer.parseInt(endDataRule[0]);
            endTimeByte[4] = (byte) Integer.parseInt(endDataRule[1]);
        } else {
            endTimeByte[0] = 0;
            endTimeByte[1] = 0;
            endTimeByte[2] = 0;
            endTimeByte[3] = 0;
            endTimeByte[4] = 0;
        }
        //时间点(结束时间)
        String endTime = temp[10];
        if ((endTime != null) && (!endTime.equals(""))) {
            String[] time = temp[10].split(":");
            endTimeByte[5] = (byte) Integer.parseInt(time[0].substring(1));
            endTimeByte[6] = (byte) Integer.parseInt(time[1]);
            endTimeByte[7] = (byte) Integer.parseInt(time[2]);
        } else {
            endTimeByte[5] = 0;
            endTimeByte[6] = 0;
            endTimeByte[7] = 0;
        }
        // Fills the last eight bytes, so all 32 bytes are set.
        System.arraycopy(endTimeByte,0,data,24,8);

        return data;
    }

    @Override
    public void receiveFrameData(Camera camera,
                                 int avChannel,
                                 Bitmap bitmap) {

    }

    @Override
    public void receiveSessionInfo(Camera camera,
                                   int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera,
                                   int avChannel,
                                   int resultCode) {

    }

    /**
     * Runs on the thread the camera library calls back on; the message moves the work to the
     * handler.
     */
    @Override
    public void receiveIOCtrlData(Camera camera,
                                  int sessionChannel,
                                  int avIOCtrlMsgType,
                                  byte[] data) {

        // The bundle carries the camera's UID, the channel and the payload; handleMessage does not
        // read them.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice",((MyCamera) camera).getUID());
        bundle.putInt("sessionChannel",sessionChannel);
        bundle.putByteArray("data",data);

        Message msg = handler.obtainMessage();
        // Every reply type is forwarded. handleMessage acts only on 945 and DIALOG_DISSMISS_TIMEOUT
        // and ignores the rest. The handler runs this on the main thread, where finish() and dialogs can be used.
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveFrameInfo(Camera camera,
                                 int avChannel,
                                 long bitRate,
                                 int frameRate,
                                 int onlineNum,
                                 int frameCount,
                                 int incompleteFrameCount) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker so no request is sent after the activity is destroyed.
        if (threadSetCameraTimezone != null) {
            threadSetCameraTimezone.isRun = false;
            threadSetCameraTimezone.interrupt();
            threadSetCameraTimezone = null;
        }
        if (mCamera != null) {
            // Only the listener is removed here; the camera is left connected, unlike in
            // saveCamera.
            mCamera.unregisterIOTCListener(this);
        }
    }

}
