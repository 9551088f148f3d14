/*
 * Provides the single entry point to a native remote-viewing SDK. getViewer lazily creates one
 * instance that owns the native base, auth and device-info objects and the command, media and
 * streamer-info managers. init must succeed before the rest is used. It sets up the native system
 * and message loop, then the sub-components, subscribes to message sources 0 and 15, and pushes
 * the local IP, language and OS version. Native messages come back through onRecvMsg and are
 * routed to the registered ViewerCallback or StreamerStateListener. destroy tears the same pieces
 * down in reverse.
 */
package com.taltavik.rvs.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeBase;
import com.taltavik.rvs.jni.NativeDeviceInfo;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.util.AppUtil;
import com.taltavik.rvs.viewer.util.NetUtil;
import com.taltavik.rvs.viewer.util.SymbolPersistTool;

public final class Viewer implements CbpSysCb
{

    private final static String TAG = "Viewer";

    private static Viewer instance;

    private ViewerCallback viewerCallback;

    private StreamerStateListener streamerStateListener;

    private NativeBase nativeBase;

    private NativeAuth nativeAuth;

    private NativeDeviceInfo nativeDevice;

    private Media media;

    private Command command;

    private StreamerInfoMgr streamerInfoMgr;

    private Context appContext;

    private String appVersion;

    /**
     * Records whether the connectivity receiver is registered. Repeated init calls then do not
     * register it twice, and destroy only unregisters it when it was registered.
     */
    private boolean registRecerver;

    private Viewer()
    {
        nativeBase = new NativeBase();
        nativeAuth = new NativeAuth();
        nativeDevice = NativeDeviceInfo.getInstance();
        command = new Command();
        media = new Media();
        streamerInfoMgr = new StreamerInfoMgr();
    }

    public static Viewer getViewer()
    {

        if (instance == null)
        {

            instance = new Viewer();
        }
        return instance;
    }

    public Command getCommand()
    {

        return command;
    }

    public Media getMedia()
    {

        return media;
    }

    public StreamerInfoMgr getStreamerInfoMgr()
    {

        return streamerInfoMgr;
    }

    /**
     * Steps run in order and stop at the first failure, which returns false without undoing
     * earlier steps. For example, if media.init fails, streamerInfoMgr.init is never called and no
     * message callbacks are registered.
     */
    public boolean init(Context context, String appVersion, String config, String cacheDir)
    {

        this.appContext = context;
        this.appVersion = appVersion;
        // Must come before login setup, because setLoginInfo reads the stored symbol and message 3
        // writes it.
        SymbolPersistTool.init(context);

        int result = nativeBase.sysInit(config, cacheDir);

        if (result == 0 && CbpSys.initMsgLoop() == 0)
        {
            if (nativeAuth.init() == 0 && command.init() && media.init()
                    && streamerInfoMgr.init())
            {

                // These source ids are the only two that onRecvMsg handles.
                CbpSys.registerCallBack(0, this);
                CbpSys.registerCallBack(15, this);

                setLocalIp(appContext);
                nativeDevice.setLanguage(AppUtil.getDefaultRvsLanguage());
                nativeDevice.setOsVersion("Android-" + Build.VERSION.RELEASE);

                //监测网络变化
                if (!registRecerver)
                {

                    // Registered on the application context, which destroy also uses to unregister
                    // it.
                    appContext.getApplicationContext().registerReceiver(connectionChangeReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    registRecerver = true;
                }

                Log.d(TAG, "sdk init success");

                return true;
            }
        }
        return false;
    }

    public void destroy()
    {

        if (registRecerver)
        {
            // A failed unregister is only logged; the flag is cleared either way.
            try
            {
                appContext.getApplicationContext().unregisterReceiver(connectionChangeReceiver);
            }
            catch (Exception e)
            {

                Log.e(TAG, "unregisterReceiver fail");
            }
            registRecerver = false;
        }

        // Components close before the callbacks are removed, and the message loop and native
        // system shut down last.
        command.destroy();
        media.destroy();
        nativeAuth.destroy();

        CbpSys.unregisterCallBack(0, this);
        CbpSys.unregisterCallBack(15, this);
        CbpSys.destroyMsgLoop();
        nativeBase.sysDestroy();
    }

    /**
     * Null strings become empty strings, and the numeric key is sent as its decimal text (12345
     * becomes "12345"). The environment symbol is whatever message 3 last saved.
     */
    public void setLoginInfo(String companyid, long comapnykey, String appid,
            String license)
    {

        String enviromnetSymbol = SymbolPersistTool.getAvsSymbol();

        if (companyid == null)
        {

            companyid = "";
        }

        if (appid == null)
        {
            appid = "";
        }

        if (license == null)
        {

            license = "";
        }

        nativeAuth.setAuthInfo(companyid, String.valueOf(comapnykey), appid, license,
                enviromnetSymbol);
    }

    public String getRvsVersion()
    {

        return nativeBase.getSDKVersion();
    }

    public long getCID()
    {

        // A CID string such as "1001" gives 1001. A null value or one containing non-digit
        // characters gives 0.
        return nativeDevice.getCid() != null && TextUtils.isDigitsOnly(nativeDevice.getCid()) ?
                Long.valueOf(nativeDevice.getCid()) : 0;
    }

    /*
     * CallBack.
     */
    public void setCallBack(ViewerCallback callback)
    {

        this.viewerCallback = callback;
    }

    public void setPushToken(String token)
    {
        nativeDevice.setPushToken(token);
    }

    public void setStreamerStateListener(StreamerStateListener listener)
    {

        this.streamerStateListener = listener;
    }

    /*
     * login fonctions .
     */

    public void login()
    {

        // Login progress is reported asynchronously by source 15, message 0, in handleLoginMsg.
        nativeAuth.start();
    }

    public void logout()
    {
        nativeAuth.stop();
    }

    public boolean connectStreamer(long streamerCID, String streamerName, String streamerPassword)
    {

        // The native call returns 0 on success, which becomes true here. The same rule applies to
        // the other boolean calls below.
        int result = nativeAuth.setAvsCid(streamerCID, streamerName, streamerPassword);
        return result == 0;
    }

    public boolean disconnectStreamer(long streamerCID)
    {

        return nativeAuth.delAvsCid(streamerCID) == 0;
    }

    public void lanSearchStreamer(LanSearchCallback callback)
    {
        // The callback is set before the search starts, so early results already have a receiver.
        nativeAuth.setLanSearchResultCallback(callback);
        nativeAuth.startLansearch();
    }

    public boolean checkSameLanNetwork(long streamerCid)
    {

        return nativeAuth.checkSameLanNetWork(streamerCid);
    }

    public boolean activateCloudService(long streamerCID)
    {

        return nativeAuth.setCloudBegin(streamerCID) == 0;
    }

    public void setDebugEnable(boolean flag)
    {

        nativeBase.enableDebug(flag);
    }

    public void closeLog()
    {
        nativeBase.closeLog();
    }

    @Override
    public int onRecvMsg(CbpMessage msg)
    {


        // Messages from any source other than 0 and 15 are ignored, and 0 is returned in every
        // case.
        int sourcePid = msg.getSrcPid();
        switch (sourcePid)
        {

            case 0:
                handleBaseMsg(msg);
                break;
            case 15:
                handleLoginMsg(msg);
                break;
        }
        return 0;
    }

    private void handleBaseMsg(CbpMessage msg)
    {

        int msgId = msg.getMsgID();

        switch (msgId)
        {
            // Field 6 holds the new CID as decimal text, which is parsed to a long for the
            // callback.
            case 6:

                // reset cid
                if (viewerCallback != null)
                {
                    String value = msg.getStr(6);
                    viewerCallback.onUpdateCID(Long.valueOf(value));
                }
                break;
        }
    }

    private void handleLoginMsg(CbpMessage msg)
    {

        int msgId = msg.getMsgID();

        switch (msgId)
        {

            // Field 0 is the login state, field 1 is passed through as the second argument, and
            // field 2 is the error code; each defaults to 0. On CONNECTED the app version is sent
            // to the device before the result is reported.
            case 0:

                if (viewerCallback != null)
                {

                    LoginState state =
                            LoginState.valueOfInt(msg.getUI(0, 0));

                    if (state == LoginState.CONNECTED && appVersion != null)
                    {
                        // update app version after connected
                        nativeDevice.setVersion(appVersion);
                    }

                    viewerCallback.onLoginResult(state,
                            msg.getUI(1, 0),
                            LoginError.valueOfInt(msg.getUI(2, 0)));
                }
                break;
            // Field 0 is the 64-bit peer CID, and field 1 is the session state, which defaults to
            // -1 when missing.
            case 1:
                if (viewerCallback != null)
                {

                    viewerCallback.onSessionStateChange(
                            msg.getXXLSIZE(0, 0),
                            RvsSessionState.vauleOfInt(msg.getUI(1, -1)));
                }
                break;
            // Saved whether or not any callback is set, so the next setLoginInfo sends this
            // symbol.
            case 3:
                SymbolPersistTool.saveAvsSymbol(msg.getStr(0));
                break;
            // Message 4 reports config state and message 5 reports presence. Both read the
            // streamer CID from field 0 and the state value from field 1.
            case 4:
                if (streamerStateListener != null)
                {
                    long streamerCID = msg.getXXLSIZE(0, 0);
                    int stateValue = msg.getUI(1, 0);
                    streamerStateListener.onStreamerConfigState(streamerCID, StreamerConfigState.valueOfInt(stateValue));
                }
                break;
            case 5:
                if (streamerStateListener != null)
                {
                    long streamerCID = msg.getXXLSIZE(0, 0);
                    int stateValue = msg.getUI(1, 0);
                    streamerStateListener.onStreamerPresenceState(streamerCID, StreamerPresenceState.valueOfInt(stateValue));
                }
                break;
        }
    }

    /**
     * Re-sends the local IP to native auth on every connectivity broadcast.
     */
    private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            Log.i(TAG, "network changed...");
            setLocalIp(context);
        }
    };

    /**
     * Reads the current IP through NetUtil and does not use the context argument.
     */
    public void setLocalIp(Context mCtx)
    {

        nativeAuth.setLoacalIp(NetUtil.getLocalIp());
    }
}
