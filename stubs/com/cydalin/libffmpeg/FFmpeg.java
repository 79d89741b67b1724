// Stand-in for the maker's FFmpeg wrapper (libffmpeg) singleton: runs Debian's ffmpeg (or the
// path in the system property "libffmpeg.binary") in a background thread, one run at a time,
// and reports to the handlers on the main Looper.
package com.cydalin.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cydalin.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean running;

    private FFmpeg() {
    }

    private static File binary() {
        return new File(System.getProperty("libffmpeg.binary", "/usr/bin/ffmpeg"));
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Loads the binary: throws FFmpegNotSupportedException when it is not there, else reports
     * onSuccess (or onFailure when it cannot be run) and then onFinish.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler loadHandler) throws FFmpegNotSupportedException {
        final File binary = binary();
        if (!binary.isFile()) {
            throw new FFmpegNotSupportedException("ffmpeg binary not available : " + binary.getAbsolutePath());
        }
        final boolean executable = binary.canExecute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (executable) {
                    loadHandler.onSuccess();
                } else {
                    loadHandler.onFailure();
                }
                loadHandler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with cmd as its arguments. Throws FFmpegCommandAlreadyRunningException while an earlier run is not over.
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler executeHandler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>(cmd.length + 1);
        command.add(binary().getAbsolutePath());
        command.addAll(Arrays.asList(cmd));
        handler.post(new Runnable() {
            @Override
            public void run() {
                executeHandler.onStart();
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
                                executeHandler.onProgress(progressLine);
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
                            executeHandler.onSuccess(result);
                        } else {
                            executeHandler.onFailure(result);
                        }
                        executeHandler.onFinish();
                    }
                });
            }
        }, "ffmpeg-run").start();
    }
}
