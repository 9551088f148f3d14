/*
 * An immutable pair set once in the constructor: the address the camera is shared to and the
 * drawable shown beside it in the child row.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

/**
 * Child row of the shared-cameras list: one address a camera is shared to, with its icon.
 */
public class ShareToCamera_TwoStatus {
	private String share_to_email;
	private Drawable user_icon;

	public ShareToCamera_TwoStatus(String share_to_email, Drawable user_icon) {
		this.share_to_email = share_to_email;
		this.user_icon = user_icon;
	}

	public String getShare_to_email() {
		return share_to_email;
	}

	public Drawable getUser_icon() {
		return user_icon;
	}

}
