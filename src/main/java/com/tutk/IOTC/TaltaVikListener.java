package com.tutk.IOTC;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

/**
 * Callbacks that TaltaVikService fans out to every registered listener, in registration order, on
 * the thread that delivered the event. The same data array is handed to each listener in turn, so
 * changes made by one are seen by the next.
 */
public interface TaltaVikListener {
	
	/**
	 * Login result callback.
	 * 
	 * @param loginState
	 * @param errNo
	 * @param errInfo
	 */
	public void onLoginResult(LoginState loginState, int errNo, LoginError errInfo);

	/**
	 * Custom data received from a device.
	 * 
	 * @param cid device id
	 * @param data custom data
	 */
	public void onReceiveCustomData(long cid, byte[] data);
	
	/**
	 * Receive the rvs session state change.
	 *
	 * @param streamerCID the streamer cid
	 * @param sessionState the {@link RvsSessionState}
	 */
	public void onSessionStateChange(long streamerCID, RvsSessionState sessionState);

	/**
	 * 
	 * @param streamerCID
	 * @param state
	 */
	public void onMediaStreamState(long streamerCID, MediaStreamState state);

	/**
	 * Streamer presence has changed.
	 *
	 * @param streamerCID the streamer cid
	 * @param presence the Streamer presence {@link StreamerPresenceState}
	 */
	public void onStreamerPresenceState(long streamerCID,
			StreamerPresenceState presence);
	
	/**
	 * Streamer configuration state change.
	 * 
	 * @param cid  device id
	 * @param scs  device configuration state
	 */
	public void onStreamerConfigState(long cid, StreamerConfigState scs);

}
