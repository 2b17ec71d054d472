// Stand-in for the Tencent QQ SDK's session token: holds the app id only.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
