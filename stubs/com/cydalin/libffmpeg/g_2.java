// Stand-in for the maker's FFmpeg wrapper (libffmpeg) execute response handler: calls arrive on
// the main Looper in the order d(), c() per output line, b() or a(String), then a().
package com.cydalin.libffmpeg;

public interface g_2 {

    /** The run starts. */
    void d();

    /** One line of ffmpeg's output. */
    void c(String line);

    /** ffmpeg exited with 0; the whole output. */
    void b(String output);

    /** ffmpeg failed or could not start; the whole output or the error. */
    void a(String output);

    /** The run is over; a new run may be asked for from here. */
    void a();
}
