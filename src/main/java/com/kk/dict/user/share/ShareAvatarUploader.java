/*
 * Uploads a share image for a user and returns the address it is served from. uploadShareImage
 * reads the file into memory, shrinking it first when it exceeds 1 MiB. buildUploadEntity then
 * signs the bytes and adds a dir field of "share" to the same upload endpoint the avatar uses. On
 * HTTP 200 the URL is derived from the uid digest by getShareUrl, and a failure returns an empty
 * string.
 */
package com.kk.dict.user.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.BitmapDecoder;
import com.kk.dict.utils.Ref;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ShareAvatarUploader {
	private static final String appKey = "YOUR_APP_KEY";

	private static final String SHARE_URL_PREFIX = "http://cdn.dictapp.example/dict/avatar/share/";
	private static final String UPLOAD_URL = "http://user.dictapp.example/avatar/upload.do";

	private static final String EMPTY_SUFFIX = "";

	private static final String SHARE_DIR = "share";
	private static final String FIELD_FILE = "upfile";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_DIR = "dir";
	private static final String FIELD_TOKEN = "token";

	private static final String SHARE_NAME = "share";

	private static ShareAvatarUploader instance = null;

	private ShareAvatarUploader() {
	}

	public static ShareAvatarUploader getInstance() {
		if (instance == null) {
			instance = new ShareAvatarUploader();
		}
		return instance;
	}

	public String getShareUrl(String uid) {
		if (TextUtils.isEmpty(uid)) return null;
		// Unlike the avatar URL this adds no file suffix, and the address is the same for every
		// upload by one uid.
		return SHARE_URL_PREFIX + AppHelper.digest(uid.getBytes());
	}

	public String uploadShareImage(String uid, String filePath) {
		String shareUrl = "";
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(filePath)) {
			return shareUrl;
		}

		InputStream imageStream = null;
		Bitmap shareBitmap = null;
		byte[] imageBytes = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return shareUrl;
			}
			// 1 << 20 is 1,048,576 bytes, so a 3 MB photo is decoded scaled in RGB_565 and
			// re-encoded as PNG in memory, while a 500 KB file is sent byte for byte.
			if (file.length() > 1 << 20) {
				shareBitmap = BitmapDecoder.decodeScaled(filePath, 1 << 20, Bitmap.Config.RGB_565);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				imageStream = new ByteArrayInputStream(baos.toByteArray());
			} else {
				imageStream = new FileInputStream(filePath);
			}
			// available() is taken as the whole size. A short single read nulls imageBytes and an
			// empty stream leaves it null, and both end in the empty-string return below.
			int imageSize = imageStream.available();
			if (imageSize > 0) {
				imageBytes = new byte[imageSize];
				int readSize = imageStream.read(imageBytes, 0, imageSize);
				imageStream.close();
				if (readSize != imageSize) {
					imageBytes = null;
				}
			}
		} catch (IOException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			return shareUrl;
		} finally {
			// Runs on every path, including the early return for a missing file. It frees the
			// scaled bitmap and closes the stream even after the explicit close above.
			if (shareBitmap != null && !shareBitmap.isRecycled()) {
				shareBitmap.recycle();
			}
			try {
				if (imageStream != null) {
					imageStream.close();
				}
			} catch (IOException e) {
				// 关闭失败无须处理
			}
		}
		if (imageBytes == null) {
			return shareUrl;
		}
		HttpEntity entity = buildUploadEntity(uid, imageBytes);
		if (entity == null) {
			return shareUrl;
		}
		Ref<String> msgRef = new Ref<String>(null);
		if (HttpClient.postMultipart(UPLOAD_URL, entity, msgRef) == HttpStatus.SC_OK) {
			shareUrl = getShareUrl(uid);
		}
		return shareUrl;
	}

	private HttpEntity buildUploadEntity(String uid, byte[] imageBytes) {
		MultipartEntity entity = null;
		CRC32 crc32 = new CRC32();
		// The checksum covers the whole array that becomes the file part, so the token and the
		// content agree.
		crc32.update(imageBytes);
		// Unlike the avatar token, SHARE_NAME sits between uid and the CRC: for uid "42" and CRC
		// 305419896 the digest input is appKey + "42share305419896".
		String signature = AppHelper.digest((appKey + uid + SHARE_NAME + crc32.getValue()).getBytes());
		ByteArrayBody fileBody = new ByteArrayBody(imageBytes, SHARE_NAME);
		entity = new MultipartEntity(HttpMultipartMode.STRICT);
		entity.addPart(FIELD_FILE, fileBody);
		try {
			entity.addPart(FIELD_UID, new StringBody(uid, Charset.forName(HTTP.UTF_8)));
			entity.addPart(FIELD_DIR, new StringBody(SHARE_DIR, Charset.forName(HTTP.UTF_8)));
			entity.addPart(FIELD_TOKEN, new StringBody(signature, Charset.forName(HTTP.UTF_8)));
		} catch (UnsupportedEncodingException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			entity = null;
			return entity;
		}
		return entity;
	}
}
