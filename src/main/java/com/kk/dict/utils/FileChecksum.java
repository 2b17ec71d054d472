/*
 * Computes the CRC32 of a file's whole contents by streaming it in 32 KB blocks through a
 * CheckedInputStream.
 */
package com.kk.dict.utils;

import com.kk.dict.analytics.EventLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileChecksum {

    public static long computeCrc32(String filename) {
        CRC32 crc = new CRC32();
        long checksum = 0;
        CheckedInputStream cis = null;
        FileInputStream fis = null;
        try {
            // Compute CRC32 checksum
            fis = new FileInputStream(new File(filename));
            cis = new CheckedInputStream(fis, crc);
            // The loop body is empty because each read already feeds its bytes into crc; the loop
            // only drains the file until read returns -1.
            for (byte[] buf = new byte[32768]; cis.read(buf) != -1;) {
                // read the data.
            }
            checksum = cis.getChecksum().getValue();
            cis.close();
            fis.close();
        } catch (Exception e) {
            // Failures, such as a missing file, are logged and reported as a checksum of 0 instead
            // of being thrown.
            e.printStackTrace();
            StackTraceElement stk = new Throwable().getStackTrace()[0];
            EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
        }
        return checksum;
    }

}
