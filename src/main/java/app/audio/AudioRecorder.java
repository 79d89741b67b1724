/*
 * Records microphone audio into WAV files, one clip per burst of sound, and passes each finished
 * clip through SoundTouch. getInstance builds the shared recorder by trying sample rates until the
 * platform accepts one, always with mono 16-bit PCM. The caller then calls prepare, which opens
 * the file named by the listener and writes a header with zero sizes, and start, which blocks its
 * thread reading buffers until interrupted. The volatile state field gates each step: prepare
 * needs INITIALIZING or RECORDING, and start needs READY. createSilentWav is a separate static
 * helper that uses none of this state.
 */
package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.surina.soundtouch.SoundTouch;

/**
 * Captures microphone PCM into WAV files, splitting them on silence and optionally running each
 * finished clip through SoundTouch. One shared instance is handed out by getInstance.
 */
public class AudioRecorder
{

    /**
     * Volatile, so writes are visible across threads; release sets it to null and reset builds a
     * new one with the same rate and buffer size.
     */
    private volatile AudioRecord audioRecord;
    /**
     * 2 for ENCODING_PCM_16BIT, otherwise 1; the peak scan in start always decodes byte pairs,
     * which matches the 16-bit setting that getInstance and reset use.
     */
    private final int bytesPerSample;
    private final short channels; // 1 = mono, 2 = stereo
    // number of bytes written to output file
    private int dataBytes;
    // number of frames between AudioRecord callbacks
    private int framesPerBuffer;
    /**
     * Replaced on every getInstance call, even when the existing recorder is reused; a null
     * listener makes start treat capture as inactive and leaves prepare with the previous rawPath.
     */
    private RecorderListener listener;
    // recording output file
    private String rawPath;
    // processed output file
    private String processedPath;
    /**
     * Allocated by prepare to one read chunk of framesPerBuffer frames, e.g. 5512 frames = 11024
     * bytes at 44100 Hz mono 16-bit, and kept across rollovers to a new file.
     */
    private byte[] buffer;
    // buffer size in bytes
    private int bufferSize;
    // recorder state; see RecorderState
    private volatile RecorderState state =  RecorderState.ERROR;
    /**
     * Opened by prepare, closed by finishRecording or release.
     */
    private RandomAccessFile outputFile;
    /**
     * True once the current file holds PCM; it decides whether quiet buffers are kept and whether
     * a clip must be closed when the listener goes inactive.
     */
    private boolean wroteData = false;
    private int sampleRate;
    private static Context appContext;

    /**
     * Set to null only when getInstance is called with release true.
     */
    public static AudioRecorder instance;

    /**
     * Static, so one threshold holds for every instance. It starts at 0, and since the peak in
     * start also starts at 0, every buffer counts as loud until a positive value is set; a value
     * above 32767 is never reached by a signed 16-bit sample.
     */
    private static int silenceThreshold;

    /**
     * Tried in this order by getInstance, so the highest rate the device accepts is used.
     */
    private static final int[] sampleRates = {44100,22050,16000,11025,8000};

    private AudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat)
    {
        this.sampleRate = sampleRate;

        // Any channel config other than mono counts as two channels, and any encoding other than
        // 16-bit as one byte per sample.
        switch (channelConfig)
        {
            case AudioFormat.CHANNEL_IN_MONO:
                channels = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                channels = 2;
                break;
            default:
                channels = 2;
        }

        switch (audioFormat)
        {
            case AudioFormat.ENCODING_PCM_16BIT:
                bytesPerSample = 2;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bytesPerSample = 1;
                break;
            default:
                bytesPerSample = 1;
        }

        // read in chunks of 128/1024 of a second
        framesPerBuffer = sampleRate * 128 / 1024;
        // The AudioRecord buffer holds ten read chunks: at 44100 Hz, 44100*128/1024 = 5512 frames
        // after integer division, times 1 channel, 2 bytes and 10 gives 110240 bytes.
        bufferSize = framesPerBuffer * channels * bytesPerSample * 10;
        if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat))
        {
            // increase buffer size if needed
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // Keeps the ten-chunk ratio when the platform minimum is larger, so the read chunk
            // grows with it.
            framesPerBuffer = bufferSize / (channels * bytesPerSample * 10);
        }
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        // The state stays ERROR unless the platform accepted these settings. getInstance relies
        // on this to pick a sample rate.
        setState(audioRecord.getState() == AudioRecord.STATE_INITIALIZED
                ? RecorderState.INITIALIZING
                : RecorderState.ERROR);
    }

    /*
     * Returns the single shared AudioRecorder, creating it if needed
     * */
    public static AudioRecorder getInstance(Context context, RecorderListener listener, boolean release)
    {
        // With release true any existing recorder is torn down and a new one built; otherwise an
        // existing instance is reused and only its listener changes.
        Log.e("RecorderLog", "getInstance() called ");
        appContext = context;
        {
            if(release)
            {
                if (instance != null)
                {
                    Log.e("RecReleaseLog", "getInstance ----> calling release");

                    instance.release();
                    instance = null;
                }
            }

        }

        if (instance == null)
        {
            try
            {
                // try the sample rates until one initializes
                for (int i = 0; i < sampleRates.length; i++)
                {
                    // Frees the platform recorder of the rate just rejected before trying the next
                    // one.
                    if (instance != null)
                        instance.audioRecord.release();
                    instance = new AudioRecorder(MediaRecorder.AudioSource.MIC,
                            sampleRates[i], AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    // If no rate initializes, the loop ends with the 8000 Hz attempt in place in
                    // ERROR state, which prepare then refuses.
                    if (instance.getState() == RecorderState.INITIALIZING)
                        break;

                }
            } catch (Exception e)
            {
                // keep whatever instance was created last
            }
        }
        instance.listener = listener;
        return instance;
    }

    // little-endian 16-bit sample
    private short bytesToShort(byte b1, byte b2)
    {
        // b1 is the low byte, masked to stop sign extension; b2 keeps its sign, so bytes 0x34,
        // 0x12 give 4660 and 0x00, 0xFF give -256.
        return (short) ((b1 & 0xFF) | (b2 << 8));
    }

    public static void setThreshold(int threshold)
    {
        silenceThreshold = threshold;
    }

    /**
     * Uses a fixed 44100 Hz mono 16-bit format, independent of any recorder; e.g. 3 seconds gives
     * 3*44100*2 = 264600 data bytes and a RIFF size of 264636. The whole data block is allocated
     * in memory, seconds*88200 must fit in an int, and failures are only logged, so the caller
     * cannot tell whether the file was written.
     */
    public static void createSilentWav(int seconds,String path)
    {

        try (RandomAccessFile fh = new RandomAccessFile(path, "rw"))
        {
            fh.setLength(0);
            int rate = 44100;
            int mChannels = 1;
            int bytesPerSample = 2;
            // RandomAccessFile writes big-endian, so each numeric field is byte-reversed into the
            // little-endian layout WAV uses; the header is 44 bytes, which puts the two size
            // fields at offsets 4 and 40.
            fh.writeBytes("RIFF");
            fh.writeInt(0); // Put 0 here. It is set later after seek(4)
            fh.writeBytes("WAVE");
            fh.writeBytes("fmt "); // Sub-chunk (fmt)
            fh.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
            fh.writeShort(Short.reverseBytes((short) 1)); // Data format, 1 for PCM
            fh.writeShort(Short.reverseBytes((short) mChannels));
            fh.writeInt(Integer.reverseBytes(rate));
            fh.writeInt(Integer.reverseBytes(rate * bytesPerSample * mChannels)); //Samplerate*numchannels*bitspersample/8
            fh.writeShort(Short.reverseBytes((short) (mChannels * bytesPerSample))); // numchannels*bitspersample/8
            fh.writeShort(Short.reverseBytes((short) (8 * bytesPerSample))); // Bits per sample
            fh.writeBytes("data");
            int dataBytes = seconds*rate*bytesPerSample*mChannels;
            fh.writeInt(0); //Put 0 here. It is set later after seek(40)
            fh.write(new byte[dataBytes]);
            fh.seek(4);
            fh.writeInt(Integer.reverseBytes(36 + dataBytes));
            fh.seek(40);
            fh.writeInt(Integer.reverseBytes(dataBytes)); //See above
            fh.close();

        }
        catch (FileNotFoundException e) {
            Log.e("SilentAudioLog", "FileNotFoundException caught : "+e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("SilentAudioLog", "IOException caught : "+e.getMessage());
        }
    }

    private void setState(RecorderState state)
    {
        this.state = state;
    }

    /**
     * Patches the two size fields left as 0 by prepare, then closes the file. With release false
     * the AudioRecord keeps running and the state stays RECORDING, so prepare can open the next
     * file at once.
     */
    private void finishRecording(boolean release)
    {
        // stop recorders
        if (state == RecorderState.RECORDING)
        {
            // The RIFF size is 36 + dataBytes because it leaves out the 8-byte RIFF tag and size
            // field of the 44-byte header; e.g. 22048 data bytes give 22084.
            try
            {
                // write file header

                outputFile.seek(4); // Write size to RIFF header
                outputFile.writeInt(Integer.reverseBytes(36 + dataBytes));

                outputFile.seek(40); // Write size to Subchunk2Size field
                outputFile.writeInt(Integer.reverseBytes(dataBytes));

                outputFile.close();
            } catch (IOException e)
            {
                Log.e(AudioRecorder.class.getName(),
                        "I/O exception occured while closing output file");
                setState(RecorderState.ERROR);
            }
            if (release)
            {
                audioRecord.stop();
                setState(RecorderState.STOPPED);
            }
        } else
        {
            Log.e(AudioRecorder.class.getName(), "stop() called on illegal state");
            setState(RecorderState.ERROR);
        }
    }

    /**
     * Appends the first read bytes of the buffer and adds them to dataBytes, which finishRecording
     * later writes into the header. A failed write is only logged; the counters stay as they were
     * and the capture loop goes on.
     */
    private void writeBuffer(int read)
    {
        try
        {
            outputFile.write(buffer, 0, read);
            dataBytes += read;
            wroteData = true;
        } catch (IOException e)
        {
            Log.e(AudioRecorder.class.getName(),
                    "Error occured in updateListener, recording is aborted");
            e.printStackTrace();
        }
    }

    /**
     * Called inline by start after each clip ends, with the processed path fetched fresh from the
     * listener for every clip. It returns without processing when either path is missing or the
     * thread has been interrupted.
     */
    private void applySoundTouch()
    {
        if(listener != null)
        {
            processedPath = listener.getProcessedPath();
        }


        if(rawPath == null || processedPath == null || Thread.currentThread().isInterrupted())
            return;

        if (listener == null)
            return;

        // A null result falls back to SoundSettings defaults: tempo and speed 1, no pitch shift.
        SoundSettings sound = listener.getSoundSettings();
        if (sound == null)
            sound = new SoundSettings();

        SoundTouch st = new SoundTouch();
        st.setTempo(sound.tempo);
        st.setPitchSemiTones(sound.pitchSemitones);
        st.setSpeed(sound.speed);
        st.setPitchOctaves(sound.pitchOctaves);

        st.processFile(rawPath, processedPath);



       Log.e("IN RECORDER","TEST AND SET IS ABOUT TO BE CALLED");

        // The file is processed either way; this check only decides whether the listener is told
        // about the output.
        if(listener.isProcessingEnabled() )
        {
            Log.e("IN RECORDER","AFTER TEST AND SET");
            listener.onFileProcessed(processedPath);
        }
    }

    /**
     * A RECORDING file gets its sizes patched and capture stopped; a READY file is closed with
     * both sizes still 0, since no PCM was written. Either way the platform recorder is freed and
     * set to null, so only reset can make this instance usable again.
     */
    private void release()
    {
        Log.e("RecorderLog", "release() called " + state);
        if (state == RecorderState.RECORDING)
        {
            finishRecording(true);
        } else if (state == RecorderState.READY)
        {
            try
            {
                outputFile.close();
            } catch (IOException e)
            {
                Log.e(AudioRecorder.class.getName(),
                        "I/O exception occured while closing output file");
                e.printStackTrace();
                setState(RecorderState.ERROR);
            }
        }

        if (wroteData)
        {
            wroteData = false;
        }
        if (audioRecord != null)
        {
            audioRecord.release();
            audioRecord = null;
        }

        // Cleared paths make the next prepare ask the listener again; with no listener, prepare
        // then ends in ERROR.
        rawPath = null;
        processedPath = null;
        setState(RecorderState.STOPPED);
    }


    public RecorderState getState()
    {
        return state;
    }


    public void prepare()
    {
        Log.e("RecorderLog", "prepare() called " + state);
        try
        {
            // RECORDING is accepted so that start can roll over to a new file without stopping
            // capture.
            if (state == RecorderState.INITIALIZING ||
                    state == RecorderState.RECORDING)
            {

                // Without a listener rawPath keeps its last value, which is null after release.
                if(listener != null)
                {
                    rawPath = listener.getRawPath();
                }

                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED &&
                        rawPath != null)
                {
                    outputFile = new RandomAccessFile(rawPath, "rw");
                    outputFile.setLength(0); // Set file length to 0, to prevent unexpected
                    // behavior in case the file already existed
                    outputFile.writeBytes("RIFF");
                    outputFile.writeInt(0); // Final file size not known yet, write 0
                    outputFile.writeBytes("WAVE");
                    outputFile.writeBytes("fmt ");
                    outputFile.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
                    outputFile.writeShort(
                            Short.reverseBytes((short) 1)); // AudioFormat, 1 for PCM
                    outputFile.writeShort(
                            Short.reverseBytes(channels));// Number of channels, 1 for mono, 2 for stereo
                    outputFile.writeInt(Integer.reverseBytes(sampleRate)); // Sample rate
                    outputFile.writeInt(
                            Integer.reverseBytes(sampleRate * bytesPerSample * channels)); // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
                    outputFile.writeShort(Short.reverseBytes((short) (channels * bytesPerSample))); // Block align, NumberOfChannels*BitsPerSample/8
                    outputFile.writeShort(
                            Short.reverseBytes((short) (8 * bytesPerSample))); // Bits per sample
                    outputFile.writeBytes("data");
                    outputFile.writeInt(0); // Data chunk size not known yet, write 0
                    // finishRecording fills the two zero size fields from this counter.
                    dataBytes = 0;

                    // On a rollover from start the buffer and the RECORDING state are kept, so the
                    // capture loop carries on into the new file.
                    if (state == RecorderState.RECORDING)
                    {
                        return;
                    }

                    buffer = new byte[framesPerBuffer * channels * bytesPerSample];
                    setState(RecorderState.READY);
                } else
                {
                    Log.e(AudioRecorder.class.getName(),
                            "prepare() method called on uninitialized recorder");
                    setState(RecorderState.ERROR);
                }
            } else
            {
                Log.e(AudioRecorder.class.getName(), "prepare() method called on illegal state");
                Log.e("RecReleaseLog", "prepare ----> calling release");
                // release leaves STOPPED, so the ERROR set next is what callers see.
                release();
                setState(RecorderState.ERROR);
            }
        } catch (Exception e)
        {
            // Any failure while opening or writing the header, including a null audioRecord after
            // release, ends in ERROR and closes whatever file outputFile refers to.
            setState(RecorderState.ERROR);
            try
            {
                if (outputFile != null)
                    outputFile.close();
            } catch (IOException ignored)
            {
            }
        }
    }


    /**
     * Does nothing in ERROR state. Otherwise it rebuilds the platform recorder as mono 16-bit with
     * the stored rate and buffer size and sets INITIALIZING; a recorder that failed to initialize
     * is caught by prepare, which then sets ERROR.
     */
    public void reset()
    {
        Log.e("RecorderLog", "reset() called " + state);
        if (state != RecorderState.ERROR)
        {
            Log.e("RecReleaseLog", "reset ----> calling release");

            release();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            setState(RecorderState.INITIALIZING);
        }
    }

    /**
     * Blocks the calling thread until that thread is interrupted, then releases the recorder and
     * returns; callers need prepare to have reached READY first.
     */
    public void start()
    {
        Log.e("RecorderLog", "start() called " + state);
        if (state == RecorderState.READY)
        {
            dataBytes = 0;
            audioRecord.startRecording();
            setState(RecorderState.RECORDING);

            while (true)
            {
                // bytes read since the last loud buffer
                int silentBytes = 0;
                while (true)
                {
                    if (!Thread.currentThread().isInterrupted())
                    {
                        int read = audioRecord.read(buffer, 0, buffer.length);

                        Log.e("IN RECORDER","GET STATE OF ACTIVITY IS ABOUT TO BE CALLED");


                        // While inactive, each buffer is read and thrown away; a clip in progress
                        // is closed first and a fresh file prepared at the listener's current raw
                        // path.
                        if (listener == null || !listener.isActive())
                        {
                            if (wroteData)
                            {
                                // close the current file and start a new one
                                finishRecording(false);
                                prepare();
                                wroteData = false;
                            }
                            continue;
                        }

                        Log.e("IN RECORDER","AFTER GET STATE");
                        short sMax = 0;
                        // The peak is the largest positive sample, so negative swings never raise
                        // it; read/2 assumes 2-byte samples.
                        for (int i = 0; i<read/2; i++)
                        {
                            short current = bytesToShort(buffer[i*2], buffer[i*2 + 1]);
                            if (current > sMax)
                                sMax = current;
                        }

                        if (sMax >= silenceThreshold)
                        {
                            Log.e("IN RECORDER","TEST AND SET IS ABOUT TO BE CALLED");
                            // shouldStartWriting is asked only on the first loud buffer of a clip
                            // and only gates the callback; the buffer is written either way.
                            if ( !wroteData && listener.shouldStartWriting())
                            {
                                Log.e("IN RECORDER","AFTER TEST AND SET");
                                listener.onRecordingStarted();
                            }
                            writeBuffer(read);
                            // Leaving the inner loop resets silentBytes, so each loud buffer
                            // restarts the silence count.
                            break;
                        }
                        // Quiet buffers before a clip starts are dropped.
                        if (!wroteData)
                        {
                            continue;
                        }
                        // there has been a previous recording
                        // decide whether to continue recording or not
                        silentBytes += read;
                        // sampleRate / 2 is compared with bytes, which at 16-bit mono is a quarter
                        // second: at 44100 Hz the limit is 22050 bytes, so with 11024-byte chunks
                        // two quiet buffers (11024, then 22048) are written and the third (33072)
                        // ends the clip.
                        if (silentBytes <= sampleRate / 2)
                        {
                            writeBuffer(read);
                            continue;
                        }
                        // Clearing wroteData first makes the next loud buffer begin a new clip;
                        // finishRecording(true) stops the AudioRecord and sets STOPPED.
                        wroteData = false;
                        finishRecording(true);
                        applySoundTouch();
                    }
                    // Reached once the thread is interrupted.
                    Log.e("RecReleaseLog", "start ----> calling release");
                    release();
                    return;
                }
            }
        } else
        {
            Log.e(AudioRecorder.class.getName(), "start() called on illegal state");
            setState(RecorderState.ERROR);
        }
    }

    /**
     * The state starts at ERROR until the AudioRecord initializes, and becomes STOPPED after
     * release or a finished clip.
     */
    public enum RecorderState
    {
        /**
         * Set by the constructor or reset once the AudioRecord initialized; prepare may be called.
         */
        INITIALIZING,
        /**
         * File open with a zero-size header and the read buffer allocated; start may be called.
         */
        READY,
        /**
         * start's loop is capturing; prepare in this state rolls over to a new file.
         */
        RECORDING,
        ERROR,
        STOPPED
    }

    /**
     * Each method is called from start's thread; getRawPath is also called by any direct prepare
     * call.
     */
    public interface RecorderListener
    {
        String getRawPath();
        String getProcessedPath();
        SoundSettings getSoundSettings();
        /**
         * Polled after every read; false closes an open clip and discards audio until it turns
         * true.
         */
        boolean isActive();
        void onRecordingStarted();
        boolean shouldStartWriting();
        boolean isProcessingEnabled();
        void onFileProcessed(String path);
    }
}
