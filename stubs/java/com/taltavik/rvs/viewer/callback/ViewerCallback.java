/*
 * Stand-in for the RVS SDK's ViewerCallback: the Viewer's login, session and cid events, called
 * on the CBP message loop's thread.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

public interface ViewerCallback
{

    void onLoginResult(LoginState loginState, int errNo, LoginError errInfo);

    void onSessionStateChange(long streamerCID, RvsSessionState sessionState);

    void onUpdateCID(long cid);
}
