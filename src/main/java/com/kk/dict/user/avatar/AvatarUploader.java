/*
 * Uploads a user's avatar image and returns the public URL it will be served from. upload runs
 * uploadAvatar on a new thread and passes the result to UserCallbacks.post with the caller's
 * request code. uploadAvatar fetches the image bytes through HttpClient.download, has
 * buildUploadEntity sign them, and posts the multipart form. A failed step yields an empty string
 * rather than null, while getAvatarUrl itself returns null for an empty uid.
 */
package com.kk.dict.user.avatar;

import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.Ref;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class AvatarUploader {
	private static final String appKey = "YOUR_APP_KEY";

	private static final String AVATAR_URL_PREFIX = "http://cdn.dictapp.example/dict/avatar/";
	private static final String UPLOAD_URL = "http://user.dictapp.example/avatar/upload.do";

	private static final String PNG_SUFFIX = ".png";

	private static final String DEFAULT_FILE_NAME = "protrait.png";
	private static final String FIELD_FILE = "upfile";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_TOKEN = "token";

	/**
	 * Created on the first getInstance call and reused afterwards; the class holds no other state.
	 */
	private static AvatarUploader instance = null;

	private AvatarUploader() {
	}

	public static AvatarUploader getInstance() {
		if (instance == null) {
			instance = new AvatarUploader();
		}
		return instance;
	}

	/**
	 * 在后台线程中上传头像，结果（头像地址，失败时为空串）交回主线程。
	 */
	public void upload(final int requestCode, final String uid, final String filePath, final UserCallbacks.Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, uploadAvatar(uid, filePath), callback);
			}
		}).start();
	}

	public String getAvatarUrl(String uid) {
		if (TextUtils.isEmpty(uid)) return null;
		// The URL depends only on the uid digest, so every upload by one user maps to the same
		// address.
		return AVATAR_URL_PREFIX + AppHelper.digest(uid.getBytes()) + PNG_SUFFIX;
	}

	public String uploadAvatar(String uid, String filePath) {
		String avatarUrl = "";
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(filePath)) {
			return avatarUrl;
		}
		Ref<ByteArrayBuffer> dataRef = new Ref<ByteArrayBuffer>(null);
		// dataRef is an out parameter: its value is read back only when the status is 200, and a
		// null value still counts as failure.
		if (HttpClient.download(filePath, dataRef) == HttpStatus.SC_OK) {
			if (dataRef.value == null) {
				return avatarUrl;
			}
			HttpEntity entity = buildUploadEntity(uid, dataRef);
			if (entity == null) {
				return avatarUrl;
			}
			Ref<String> msgRef = new Ref<String>(null);
			if (HttpClient.postMultipart(UPLOAD_URL, entity, msgRef) == HttpStatus.SC_OK) {
				// Success is judged by the HTTP status alone; the reply text placed in msgRef does
				// not change the returned URL.
				avatarUrl = getAvatarUrl(uid);
			}
		}
		return avatarUrl;
	}

	private HttpEntity buildUploadEntity(String uid, Ref<ByteArrayBuffer> dataRef) {
		MultipartEntity entity = null;
		CRC32 crc32 = new CRC32();
		// Only the first length() bytes are checksummed, which matches the toByteArray() copy sent
		// as the file part. The token is the digest of appKey, uid and the CRC as decimal text,
		// e.g. appKey + "42" + "305419896".
		crc32.update(dataRef.value.buffer(), 0, dataRef.value.length());
		String signature = AppHelper.digest((appKey + uid + crc32.getValue()).getBytes());
		ByteArrayBody fileBody = new ByteArrayBody(dataRef.value.toByteArray(), DEFAULT_FILE_NAME);
		entity = new MultipartEntity(HttpMultipartMode.STRICT);
		entity.addPart(FIELD_FILE, fileBody);
		try {
			entity.addPart(FIELD_UID, new StringBody(uid, Charset.forName(HTTP.UTF_8)));
			entity.addPart(FIELD_TOKEN, new StringBody(signature, Charset.forName(HTTP.UTF_8)));
		} catch (UnsupportedEncodingException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			// A null entity makes uploadAvatar return the empty string.
			entity = null;
			return entity;
		}
		return entity;
	}
}
