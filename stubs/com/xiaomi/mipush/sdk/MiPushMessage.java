// Stand-in for the Xiaomi push SDK's message: a() is the message id, d() the content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private final String id;
	private final String content;

	public MiPushMessage(String id, String content) {
		this.id = id;
		this.content = content;
	}

	public String a() {
		return id;
	}

	public String d() {
		return content;
	}
}
