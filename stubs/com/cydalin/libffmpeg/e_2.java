// Stand-in for the maker's FFmpeg wrapper (libffmpeg) singleton: runs Debian's ffmpeg (or the
// path in the system property "libffmpeg.binary") in a background thread, one run at a time,
// and reports to the handlers on the main Looper.
package com.cydalin.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.libffmpeg.a.a_2;
import com.cydalin.libffmpeg.a.b_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e_2 {

    private static e_2 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean running;

    private e_2() {
    }

    private static File binary() {
        return new File(System.getProperty("libffmpeg.binary", "/usr/bin/ffmpeg"));
    }

    public static synchronized e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    /**
     * Loads the binary: throws b_2 when it is not there, else reports onSuccess (or b() when it
     * cannot be run) and then a().
     */
    public void a(final i_2 loadHandler) throws b_2 {
        final File binary = binary();
        if (!binary.isFile()) {
            throw new b_2("ffmpeg binary not available : " + binary.getAbsolutePath());
        }
        final boolean executable = binary.canExecute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (executable) {
                    loadHandler.onSuccess();
                } else {
                    loadHandler.b();
                }
                loadHandler.a();
            }
        });
    }

    /**
     * Runs ffmpeg with cmd as its arguments. Throws a_2 while an earlier run is not over.
     */
    public void a(String[] cmd, final g_2 executeHandler) throws a_2 {
        if (running) {
            throw new a_2("FFmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>(cmd.length + 1);
        command.add(binary().getAbsolutePath());
        command.addAll(Arrays.asList(cmd));
        handler.post(new Runnable() {
            @Override
            public void run() {
                executeHandler.d();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                executeHandler.c(progressLine);
                            }
                        });
                    }
                    reader.close();
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                } catch (InterruptedException e) {
                    output.append(e.getMessage());
                    Thread.currentThread().interrupt();
                }
                final boolean succeeded = success;
                final String result = output.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (succeeded) {
                            executeHandler.b(result);
                        } else {
                            executeHandler.a(result);
                        }
                        executeHandler.a();
                    }
                });
            }
        }, "ffmpeg-run").start();
    }
}
