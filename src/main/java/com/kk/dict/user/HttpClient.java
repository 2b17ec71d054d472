/*
 * Sends HTTP requests synchronously on the calling thread. Every public method goes through send,
 * which writes an optional body, reads the whole response and stores it in the caller's Ref as
 * UTF-8 text or raw bytes. For status codes of 400 and above, send reads the error stream.
 */
package com.kk.dict.user;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.Ref;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求（HttpURLConnection）。每个方法返回 HTTP 状态码，出错时为 -1，响应内容放入 ref。
 */
public class HttpClient {
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds, so each waits up to
	 * 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public static int get(String url, Ref<String> ref) {
		return send(url, "GET", null, null, ref, null);
	}

	/**
	 * 以 application/x-www-form-urlencoded 提交 params。
	 */
	public static int post(String url, String params, Ref<String> ref) {
		return send(url, "POST", "application/x-www-form-urlencoded", params.getBytes(), ref, null);
	}

	public static int postMultipart(String url, HttpEntity entity, Ref<String> ref) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			entity.writeTo(body);
			// The entity is buffered in memory first so that send can write it as one byte array,
			// under the entity's own content type.
			return send(url, "POST", entity.getContentType().getValue(), body.toByteArray(), ref, null);
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return -1;
		}
	}

	public static int download(String url, Ref<ByteArrayBuffer> ref) {
		return send(url, "GET", null, null, null, ref);
	}

	private static int send(String url, String method, String contentType, byte[] body, Ref<String> text, Ref<ByteArrayBuffer> data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Error bodies are read as well, so a 404 still fills ref and returns 404. The value
			// -1 is returned only when an exception is caught, such as a timeout.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) != -1; ) {
					bytes.write(chunk, 0, n);
				}
				in.close();
			}
			// Only one of text and data is non-null: get and the post methods pass text, and
			// download passes data.
			if (text != null) {
				text.value = bytes.toString("UTF-8");
			}
			if (data != null) {
				data.value = new ByteArrayBuffer(bytes.size());
				data.value.append(bytes.toByteArray(), 0, bytes.size());
			}
			return code;
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return -1;
		} finally {
			// disconnect runs on both success and failure, once the connection has been opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
