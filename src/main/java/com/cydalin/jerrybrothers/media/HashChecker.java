/*
 * Streams a file through an MD5 digest in 8,192-byte chunks, writes the 16-byte result as
 * lowercase hex and compares it with the expected text. calculateMd5 returns null on any failure,
 * and verify turns that null into false.
 */
package com.cydalin.jerrybrothers.media;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded room zip against the MD5 hash given as hex text.
 */
public class HashChecker {

    /**
     * True only when the MD5 of file equals hash (hex, case ignored). A missing or unreadable
     * file gives false.
     */
    public static boolean verify(String hash, File file) {
        String calculated = calculateMd5(file);
        // A null expected hash also gives false, because equalsIgnoreCase(null) returns false.
        if (calculated == null) return false;
        Log.e("HashLog", "verify ----> calculated : " + calculated + " expected : " + hash);
        return calculated.equalsIgnoreCase(hash);
    }

    private static String calculateMd5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("HashLog", "NoSuchAlgorithmException caught : " + e.getMessage());
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("HashLog", "IOException caught : " + e.getMessage());
            return null;
        } finally {
            // Closing in finally releases the file after both a full read and a read error. A
            // close failure is ignored because the result has already been decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {

                }
            }
        }
        // 16 digest bytes at two hex characters each fill exactly 32 characters.
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest.digest()) {
            // Masking with 0xff turns a negative byte into 0 to 255, so byte -1 gives "ff". %02x
            // pads small values, so 0x0A gives "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
