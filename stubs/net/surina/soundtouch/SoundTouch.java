// Stand-in for the SoundTouch library's Android wrapper (a native library no registry serves):
// processFile runs Debian's soundstretch, the library's own command-line tool, on the WAV file.
// Tempo and speed (the playback rate) are ratios (1 leaves them unchanged), pitch the sum of the
// semitones and octaves given.
package net.surina.soundtouch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundTouch {
    private float tempo = 1f;
    private float pitchSemiTones = 0f;
    private float pitchOctaves = 0f;
    private float speed = 1f;

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    public void setPitchOctaves(float pitchOctaves) {
        this.pitchOctaves = pitchOctaves;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Writes the processed copy of inputFile to outputFile. Returns 0 on success, -1 when the tool
     * fails or the calling thread is interrupted; no output file is left behind then.
     */
    public int processFile(String inputFile, String outputFile) {
        File output = new File(outputFile);
        output.delete();
        List<String> command = new ArrayList<>();
        command.add("soundstretch");
        command.add(inputFile);
        command.add(outputFile);
        command.add(String.format(Locale.ROOT, "-tempo=%.2f", (tempo - 1f) * 100f));
        command.add(String.format(Locale.ROOT, "-pitch=%.2f", pitchSemiTones + pitchOctaves * 12f));
        command.add(String.format(Locale.ROOT, "-rate=%.2f", (speed - 1f) * 100f));
        Process process = null;
        try {
            process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            if (process.waitFor() == 0 && output.isFile()) {
                return 0;
            }
        } catch (IOException e) {
            // the tool could not be started
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        output.delete();
        return -1;
    }
}
