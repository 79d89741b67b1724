// Stand-in for the maker's FFmpeg wrapper (libffmpeg) load-binary response handler: calls
// arrive on the main Looper.
package com.cydalin.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    /** The binary is there and can be run. */
    void onSuccess();

    /** The binary is there but cannot be run. */
    void onFailure();

    /** Loading is over, after onSuccess or onFailure. */
    void onFinish();
}
