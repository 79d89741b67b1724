// Stand-in for the maker's FFmpeg wrapper (libffmpeg) "not supported" exception.
package com.cydalin.libffmpeg.a;

/**
 * Stands in for the FFmpeg wrapper's "not supported" exception: thrown on loading when no ffmpeg
 * binary is there.
 */
public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
