// Stand-in for the maker's FFmpeg wrapper (libffmpeg) "command already running" exception:
// thrown when a run is asked for while another is still going.
package com.cydalin.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
