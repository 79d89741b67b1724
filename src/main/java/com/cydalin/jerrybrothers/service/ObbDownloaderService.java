package com.cydalin.jerrybrothers.service;

import c.d.b.e.a.a.a.j_2;

import com.cydalin.jerrybrothers.ObbServiceAlarmReceiver;

/**
 * Supplies three constant values to j_2 through the overrides i, j and g, doing no other work.
 */
public class ObbDownloaderService extends j_2 {
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Replace with a salt of your own
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0,
    };


    @Override
    public String i() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] j() {
        return SALT;
    }

    @Override
    public String g() {
        // Returns the receiver's fully qualified class name, not an instance.
        return ObbServiceAlarmReceiver.class.getName();
    }

}
