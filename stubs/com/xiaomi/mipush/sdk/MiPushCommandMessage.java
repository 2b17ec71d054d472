// Stand-in for the Xiaomi push SDK's command result: a() is the command, c() the result code.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
	private final String command;
	private final long result;

	public MiPushCommandMessage(String command, long result) {
		this.command = command;
		this.result = result;
	}

	public String a() {
		return command;
	}

	public long c() {
		return result;
	}
}
