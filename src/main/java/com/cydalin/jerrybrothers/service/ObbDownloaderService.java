package com.cydalin.jerrybrothers.service;

import expansion.downloader.DownloaderService;

import com.cydalin.jerrybrothers.ObbServiceAlarmReceiver;

/**
 * Supplies three constant values to DownloaderService through its overrides, doing no other work.
 */
public class ObbDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Replace with a salt of your own
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0,
    };


    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSalt() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Returns the receiver's fully qualified class name, not an instance.
        return ObbServiceAlarmReceiver.class.getName();
    }

}
