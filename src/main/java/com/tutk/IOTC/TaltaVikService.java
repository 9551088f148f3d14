/*
 * Receives login, session, presence, configuration and custom-data events from a Viewer and its
 * Command, and repeats each one to the TaltaVikListeners registered at that moment. The
 * constructor hooks the instance into the Viewer, so events start flowing once an instance is
 * built. Listeners are then added and removed through the register methods, which refuse
 * duplicates and unknown entries. The listener list is synchronized, and each dispatch walks a
 * snapshot of it.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Singleton bridge that registers itself with the shared Viewer and relays its events to
 * TaltaVikListener instances.
 */
public class TaltaVikService implements ViewerCallback, StreamerStateListener,
		CustomDataRecvCallback {

	/**
	 * Field initializers run in order before the constructor body, so mViewer is already set when
	 * mCommand is read from it and when the constructor registers the callbacks.
	 */
	private Viewer mViewer = Viewer.getViewer();
	private Command mCommand = mViewer.getCommand();
	
	private boolean isReceiveVideo = false;
	private long liveStreamId;
	
	// Avoid repeat construct instance
	private static volatile TaltaVikService _unique_instance = null;
	
	private List<TaltaVikListener> mIOTCListeners;
	
	public  boolean isReceiveVideo() {
		return isReceiveVideo;
	}

	public void setLiveStreamId(long liveStreamId) {
		this.liveStreamId = liveStreamId;
	}

	public long getLiveStreamId(){
		return liveStreamId;
	}
	/**
	 * Returns true only when the listener was added; a listener already present (by equals) stays
	 * in the list once, and false comes back.
	 */
	public boolean registerTaltaVikListener(TaltaVikListener listener){
		boolean ret = false;
		if(!mIOTCListeners.contains(listener)){
			Log.i("IOTCamera", "register IOTC listener");
			mIOTCListeners.add(listener);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns false when the listener is not registered; otherwise it removes the listener and
	 * returns true.
	 */
	public boolean unregisterTaltaVikListener(TaltaVikListener listener){
		boolean ret = false;
		if(mIOTCListeners.contains(listener)){
			Log.i("IOTCamera", "unregister IOTC listener");
			mIOTCListeners.remove(listener);
			ret = true;
		}
		return ret;
	}
	
	public TaltaVikService(){
		mIOTCListeners = Collections.synchronizedList(new Vector<TaltaVikListener>());
		
		mViewer.setCallBack(this);
		mViewer.setStreamerStateListener(this);
		mCommand.setCustomDataRecvCallback(this);
	}
	
	/** Singleton, ensures only one TaltaVikService instance **/
	public static TaltaVikService getIChaoService() {
		
		// Double-checked locking: the unlocked read skips the monitor once the instance is built,
		// and the second check inside stops two threads that both saw null from each building a
		// service. Volatile makes the finished object visible to other threads.
		if (_unique_instance == null) {
			synchronized (TaltaVikService.class) {
				if (_unique_instance == null)
					_unique_instance = new TaltaVikService();
			}
		}

		return _unique_instance;
	}

	@Override
	public void onReceiveCustomData(long cid, byte[] cmd) {
		
		// A copy of the list is walked, so a listener that registers or unregisters (on this or
		// another thread) during dispatch changes the next event, not this one.
		for(TaltaVikListener listener : mIOTCListeners.toArray(new TaltaVikListener[0])){
			listener.onReceiveCustomData(cid, cmd);
		}
	}

	@Override
	public void onStreamerConfigState(long cid, StreamerConfigState scs) {
		
		for(TaltaVikListener listener : mIOTCListeners.toArray(new TaltaVikListener[0])){
			listener.onStreamerConfigState(cid, scs);
		}
	}

	@Override
	public void onUpdateCID(long cid) {
		
	}

	@Override
	public void onStreamerPresenceState(long streamerCID,
			StreamerPresenceState presence) {
		
		for(TaltaVikListener listener : mIOTCListeners.toArray(new TaltaVikListener[0])){
			listener.onStreamerPresenceState(streamerCID, presence);
		}
	}

	@Override
	public void onLoginResult(LoginState loginState, int errNo, LoginError errInfo) {
		
		for(TaltaVikListener listener : mIOTCListeners.toArray(new TaltaVikListener[0])){
			listener.onLoginResult(loginState, errNo, errInfo);
		}
	}

	@Override
	public void onSessionStateChange(long streamerCID, RvsSessionState sessionState) {
		
		for(TaltaVikListener listener : mIOTCListeners.toArray(new TaltaVikListener[0])){
			listener.onSessionStateChange(streamerCID, sessionState);
		}
		
	}

}
