// Stand-in for the maker's FFmpeg wrapper (libffmpeg) "not supported" exception: thrown on
// loading when no ffmpeg binary is there.
package com.cydalin.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
