// Stand-in for the maker's FFmpeg wrapper (libffmpeg) execute response handler: calls arrive on
// the main Looper in the order onStart(), onProgress() per output line, onSuccess() or onFailure(),
// then onFinish().
package com.cydalin.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    /** The run starts. */
    void onStart();

    /** One line of ffmpeg's output. */
    void onProgress(String line);

    /** ffmpeg exited with 0; the whole output. */
    void onSuccess(String output);

    /** ffmpeg failed or could not start; the whole output or the error. */
    void onFailure(String output);

    /** The run is over; a new run may be asked for from here. */
    void onFinish();
}
