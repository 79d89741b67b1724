// Stand-in for the maker's FFmpeg wrapper (libffmpeg) "command already running" exception:
// thrown when a run is asked for while another is still going.
package com.cydalin.libffmpeg.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
