/*
 * Stand-in for the RVS SDK's NativeAuth: the viewer's login to the vendor's service and its
 * streamers (cameras). Results go out as CBP messages from pid 15 (login module) through the CBP
 * message loop. The login is the vendor's licence check: this stand-in always refuses it
 * (LoginState.FAILED, LoginError.LICENSE_INVALID), and so it refuses every streamer call that needs
 * the service (connect, disconnect, cloud activation). Streamers are the camera device stand-ins
 * (com.tutk.IOTC.CameraDevice) that are switched on; a streamer's cid is its device's cid; the LAN
 * search finds them.
 */
package com.taltavik.rvs.jni;

import android.util.Log;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.tutk.IOTC.CameraDevice;

import java.util.List;

public class NativeAuth
{

    private final static String TAG = "NativeAuth";

    /** Source pid of the login module's messages. */
    public final static int LOGIN_PID = 15;

    /** Login module message id of the login result. */
    public final static int MSG_LOGIN_RESULT = 0;

    /** Source pid of the LAN search's results, which this module delivers to its own callback. */
    public final static int LANSEARCH_PID = 16;

    private final static int MSG_LANSEARCH_RESULT = 0;

    private volatile LanSearchCallback lanSearchCallback;

    private String companyId, companyKey, appId, license, symbol;

    private volatile String localIp;

    private final CbpSysCb lanSearchReceiver = new CbpSysCb()
    {
        @Override
        public int onRecvMsg(CbpMessage msg)
        {
            LanSearchCallback cb = lanSearchCallback;
            if (cb != null && msg.getMsgID() == MSG_LANSEARCH_RESULT)
            {
                cb.onLanSearchResult(msg.getXXLSIZE(0, 0), msg.getStr(1));
            }
            return 0;
        }
    };

    /**
     * Registers the LAN search's receiver with the message loop; 0.
     */
    public int init()
    {
        return CbpSys.registerCallBack(LANSEARCH_PID, lanSearchReceiver);
    }

    public void destroy()
    {
        CbpSys.unregisterCallBack(LANSEARCH_PID, lanSearchReceiver);
    }

    /**
     * Kept for the login; they cannot make it pass.
     */
    public synchronized void setAuthInfo(String companyId, String companyKey, String appId,
            String license, String symbol)
    {
        this.companyId = companyId;
        this.companyKey = companyKey;
        this.appId = appId;
        this.license = license;
        this.symbol = symbol;
    }

    /**
     * Login: the vendor's licence check, which always refuses. Posts login result message 0
     * with state FAILED, errNo and error LICENSE_INVALID.
     */
    public void start()
    {
        Log.w(TAG, "login refused: the licence check of the vendor's service never passes here");
        CbpMessage msg = new CbpMessage(LOGIN_PID, MSG_LOGIN_RESULT);
        msg.setUI(0, LoginState.FAILED.intValue());
        msg.setUI(1, LoginError.LICENSE_INVALID.intValue());
        msg.setUI(2, LoginError.LICENSE_INVALID.intValue());
        CbpSys.sendMsg(msg);
    }

    /**
     * Logout. No login ever succeeds, so there is nothing to end.
     */
    public void stop()
    {
    }

    public void setLoacalIp(String ip)
    {
        localIp = ip;
    }

    /**
     * Adds (connects) a streamer. That needs the vendor's service, which needs a login: none ever
     * succeeds here, so this always refuses (-1) and posts nothing.
     */
    public int setAvsCid(long cid, String name, String password)
    {
        return -1;
    }

    /**
     * Removes (disconnects) a streamer: refused (-1), as no login ever succeeds.
     */
    public int delAvsCid(long cid)
    {
        return -1;
    }

    public void setLanSearchResultCallback(LanSearchCallback callback)
    {
        lanSearchCallback = callback;
    }

    /**
     * Every switched-on device answers the search: one result (cid, UID) each, in switch-on
     * order, delivered on the message loop's thread.
     */
    public void startLansearch()
    {
        List<CameraDevice> devices = CameraDevice.all();
        for (CameraDevice device : devices)
        {
            CbpMessage msg = new CbpMessage(LANSEARCH_PID, MSG_LANSEARCH_RESULT);
            msg.setXXLSIZE(0, device.getCid());
            msg.setStr(1, device.getUid());
            CbpSys.sendMsg(msg);
        }
    }

    /**
     * The devices are on this machine, so a switched-on one shares its LAN.
     */
    public boolean checkSameLanNetWork(long cid)
    {
        return deviceOn(cid) != null;
    }

    /**
     * Activates the cloud service of a streamer: refused (-1), as no login ever succeeds.
     */
    public int setCloudBegin(long cid)
    {
        return -1;
    }

    private static CameraDevice deviceOn(long cid)
    {
        CameraDevice device = CameraDevice.findByCid(cid);
        return device != null && CameraDevice.find(device.getUid()) != null ? device : null;
    }
}
