/*
 * Shared base for parsed server replies: it holds the body's status and message, plus the JSON key
 * names that the parsers read them from.
 */
package com.kk.dict.user.content;

public abstract class BaseResponse {
	public static final String STATUS_KEY = "status";
	public static final String MESSAGE_KEY = "message";
	public static final String DATA_KEY = "data";
	public int status;
	public String message;
}
