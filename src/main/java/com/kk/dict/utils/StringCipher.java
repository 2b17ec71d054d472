/*
 * Holds one shared AES cipher built from the cipher_key string resource and turns decrypted bytes
 * into UTF-8 text. Any failure returns null.
 */
package com.kk.dict.utils;

import android.content.Context;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;

/**
 * 解密账户和收藏服务返回的内容（AES，密钥为设置 cipher_key，与服务端共用）。
 */
public class StringCipher {
	private static AesCipher cipher;

	public static void setContext(Context context) {
		// Must run before decryptBytes. Until it does, cipher is null and every decryption lands
		// in the catch.
		cipher = new AesCipher(context.getString(R.string.cipher_key).getBytes());
	}

	public static String decryptBytes(byte[] data, int size) {
		try {
			return new String(cipher.decrypt(data, size), "UTF-8");
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return null;
		}
	}
}
