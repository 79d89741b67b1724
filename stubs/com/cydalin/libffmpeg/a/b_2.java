// Stand-in for the maker's FFmpeg wrapper (libffmpeg) "not supported" exception: thrown on
// loading when no ffmpeg binary is there.
package com.cydalin.libffmpeg.a;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
