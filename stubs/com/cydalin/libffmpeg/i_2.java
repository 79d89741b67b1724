// Stand-in for the maker's FFmpeg wrapper (libffmpeg) load-binary response handler.
package com.cydalin.libffmpeg;

/**
 * Stands in for the FFmpeg wrapper's load-binary response handler. Every call arrives on the main
 * Looper.
 */
public interface i_2 {

    /** The binary is there and can be run. */
    void onSuccess();

    /** The binary is there but cannot be run. */
    void b();

    /** Loading is over, after onSuccess or b(). */
    void a();
}
