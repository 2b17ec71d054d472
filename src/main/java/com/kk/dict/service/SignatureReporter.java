/*
 * Logs an MD5 fingerprint of each signing certificate of the app's own package, with the package
 * version, as one EventLogger event per signature. Debuggable builds are skipped. A failed package
 * lookup makes getSignatures() return null, and a failed digest makes md5Hex() return null; either
 * case produces no event.
 */
package com.kk.dict.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.common.lib.util.AppVersion;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.DebugUtils;

import java.security.MessageDigest;

public class SignatureReporter {
    public static void report(Context context) {
        if (!DebugUtils.isDebuggable()) {
            reportSignatures(context, context.getPackageName());
        }
    }

    private static void reportSignatures(Context context, String pkg) {
        Signature[] sigs = getSignatures(context, pkg);
        if (sigs == null || sigs.length == 0) {
            return;
        }
        for (int i = 0; i < sigs.length; i++) {
            String signature = md5Hex(sigs[i].toByteArray());
            if (!TextUtils.isEmpty(signature)) {
                // The value is the package name, a space, then "[", the hex fingerprint, ": ", the
                // version and "]".
                EventLogger.logEvent(context, "package_signature3", "package_info", pkg +
                        " [" + signature + ": " + AppVersion.getVersion(context, pkg) + "]");
            }
        }
    }

    private static Signature[] getSignatures(Context context, String pkg) {
        Signature[] sigs = null;
        if (!TextUtils.isEmpty(pkg)) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                if (pi != null) {
                    sigs = pi.signatures;
                }
            } catch (PackageManager.NameNotFoundException e) {
                StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
                EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                        , e.toString());
            }
        }
        return sigs;
    }

    private static final String md5Hex(byte[] content) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content);
            byte[] m = md.digest();
            // A 16-byte MD5 digest becomes 32 lowercase hex characters, two per byte, high nibble
            // first.
            char[] str = new char[m.length * 2];
            int k = 0;
            for (int i = 0; i < m.length; i++) {
                byte b = m[i];
                // The signed byte is sign-extended to an int, so the mask after the unsigned shift
                // keeps only the high nibble. For the byte 0xA7 (-89), 0xFFFFFFA7 >>> 4 & 0xf is
                // 0xA, giving 'a', and the low nibble gives '7'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            md5 = new String(str);
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                    , e.toString());
        }
        return md5;
    }
}
