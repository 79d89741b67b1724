/*
 * Resolves and prepares the file locations the app uses for recordings, videos, sounds and
 * animation assets, and extracts zip archives into them. The constructor checks the storage
 * permission and the external storage state, and only when both pass does it fill the directory
 * fields; otherwise they stay null. Several path getters return null while mediaWritable is false,
 * a flag that updateMediaState refreshes. Temporary recordings and videos live under tempDir,
 * which clearTemp wipes, while listenDir and talkSoundDir are cached subfolders that the
 * recording-path methods recreate when missing. unzipFromAssets and unzipFile both feed
 * unzipStream, which writes into soundDir or animationDir.
 */
package com.cydalin.jerrybrothers.media;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.audio.AudioRecorder;

public class MediaStorage {
    /**
     * Set by updateMediaState; mediaWritable gates the recording and temp video path getters,
     * which return null while it is false.
     */
    private boolean mediaReadable;
    private boolean mediaWritable;

    private Context context;
    private File downloadedAssetsDir;
    private File animationDir;
    private File tempDir;
    /**
     * Cached subfolders of tempDir, set by getListenDir and getTalkSoundDir and null until then.
     */
    private File listenDir;
    private File talkSoundDir;
    private File finalDir;
    private File soundDir;
    private File videoDir;

    public MediaStorage(Context context) {
        mediaReadable = false;
        mediaWritable = false;
        this.context = context;
        // Without the write permission, or when storage is neither mounted nor read-only, the
        // constructor returns early and leaves every directory field null and both flags false.
        if (!FileUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) return;
        // Passing true asks only for readability, so a read-only mount still fills the fields
        // while mediaWritable stays false.
        if (!updateMediaState(true)) return;
        downloadedAssetsDir = context.getExternalFilesDir("downloaded_assets");
        animationDir = context.getExternalFilesDir("animation_assets");
        tempDir = context.getExternalFilesDir("Temp");
        finalDir = context.getExternalFilesDir("Final");
        soundDir = context.getExternalFilesDir("sound_assets");
        // Shared public folder rather than an app-specific one; createVideoFile places exported
        // videos here.
        videoDir = Environment.getExternalStoragePublicDirectory("Talking Jerry Videos");
    }

    /**
     * Extracts every entry of the archive into soundDir when isSoundPath is true, else into
     * animationDir; an IOException propagates to the two public callers, which log it and return
     * false, and files already written stay on disk.
     */
    private void unzipStream(InputStream in, boolean isSoundPath) throws IOException{
        ZipInputStream zipInput = null;
        BufferedOutputStream fout = null;
        File dir = isSoundPath ? this.soundDir : this.animationDir;
        try {
            zipInput = new ZipInputStream(in);
            ZipEntry ze;
            int size;

            byte[] buffer = new byte[8192];
            while( (ze = zipInput.getNextEntry()) != null  ) {
                String filename = ze.getName();
                Log.e("UnzipLog", "ZipEntry : " + filename + " sound : " + isSoundPath);

                // The canonical path resolves '..' segments, so the check below compares the real
                // destination with the canonical target folder.
                File fileToUnzip = new File(dir, filename);
                String dirname = fileToUnzip.getCanonicalPath();
                // skip entries that would resolve outside the target directory
                if (!dirname.startsWith(dir.getCanonicalPath()))
                    continue;
                // Directory entries only create folders; a file entry's parent folder has to exist
                // already, from an earlier directory entry or a previous extraction, or
                // FileOutputStream throws and aborts the whole archive.
                if (ze.isDirectory()) {
                    if (!fileToUnzip.exists()) {
                        fileToUnzip.mkdirs();
                    }
                } else {
                    // fout is reassigned for each entry and closed right after its data, so the
                    // finally block only has the last stream to close.
                    fout = new BufferedOutputStream(new FileOutputStream(fileToUnzip));
                    while( (size = zipInput.read(buffer)) != -1)
                        fout.write(buffer, 0, size);
                    // read has already returned -1 here; closeEntry positions the stream for the
                    // next getNextEntry.
                    zipInput.closeEntry();
                    fout.flush();
                    fout.close();
                }
            }
        }
        finally {
            // Closing the ZipInputStream also closes the stream passed in, so the callers' own
            // close in their finally blocks is a second close whose IOException they ignore.
            if (zipInput != null) zipInput.close();
            if (fout != null) {
                try {
                    fout.close();
                }
                catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * Extracts a zip bundled in the app assets; returns true only when the whole archive was
     * written, false after any IOException, including a missing asset reported by open.
     */
    public boolean unzipFromAssets(Context context, String zipName, boolean isSoundPath) {

        InputStream in = null;
        try {
            AssetManager am = context.getAssets();
            in = am.open(zipName);
            unzipStream(in, isSoundPath);
            return true;
        }
        catch (IOException ex){
            Log.e("UnzipLog", "unzipResourceFromAssets ----> IOException caught : " + ex.getMessage());
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignored) {

                }
            }
        }
        return false;
    }

    /**
     * Same flow as unzipFromAssets for an archive on disk; a missing file takes the
     * FileNotFoundException branch, other read errors the IOException one, and both return false.
     */
    public boolean unzipFile(File file, boolean isSoundPath) {
        BufferedInputStream in = null;
        try {
            if (isSoundPath)
                Log.e("SoundLog", "unzipDownloadedRes ----> sound : " + isSoundPath);
            in = new BufferedInputStream(new FileInputStream(file));
            unzipStream(in, isSoundPath);
            return true;
        }
        catch (FileNotFoundException ex) {
            Log.e("UnzipLog", "FileNotFoundException caught : " + ex.getMessage());
        }
        catch (IOException ex) {
            Log.e("UnzipLog", "IOException caught : " + ex.getMessage());
        }
        finally {
            try {
                if (in != null)
                    in.close();
            }
            catch (IOException ignored) {

            }
        }
        return false;
    }

    /**
     * Re-reads the external storage state into both flags and returns the one asked for. Example:
     * on a read-only mount updateMediaState(true) gives true and updateMediaState(false) gives
     * false, and from then on the getters that check mediaWritable return null.
     */
    public boolean updateMediaState(boolean checkReadable) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaReadable = mediaWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mediaReadable = true;
            mediaWritable = false;
        } else {
            mediaReadable = mediaWritable = false;
        }
        return checkReadable ? mediaReadable : mediaWritable;
    }

    /**
     * Creates tempDir/listen on demand and caches it in listenDir; needs tempDir set by a
     * constructor that got past its checks.
     */
    public File getListenDir() {
        Log.e("dirlog", "tempDir path : " + tempDir.getAbsolutePath() + " isDir : " + tempDir.isDirectory());

        listenDir = new File(tempDir, "listen");
        if (!listenDir.exists()) listenDir.mkdirs();

        Log.e("dirlog", "listen directory path : " + listenDir.getAbsolutePath() + " isDir : " + listenDir.isDirectory());

        return listenDir;
    }

    public File getTalkSoundDir() {
        talkSoundDir = new File(tempDir, "talk_sound");
        // mkdir makes only the last level, so this relies on tempDir existing, which clearTemp
        // restores after wiping it.
        if (!talkSoundDir.exists()) talkSoundDir.mkdir();

        return talkSoundDir;
    }

    public String getAnimationDirPath() {
        return animationDir.getAbsolutePath();
    }

    /**
     * In listen mode the path is numbered per recording, e.g. fileCounter 3 gives
     * tempDir/listen/listen_3.wav; otherwise every call returns the same input.wav, so each such
     * recording overwrites the previous one.
     */
    public String getRecorderInputPath(boolean isListen, int fileCounter) {
        if (!mediaWritable) return null;
        Log.e("dirlog", "getRecorderInputFilePath --> inRecordingMode : " + isListen + " fileCounter : " + fileCounter);
        String filepath = null;
        if (isListen) {
            // The exists check catches a folder removed by clearTemp after it was cached.
            if (listenDir == null || !listenDir.exists()) getListenDir();
            filepath = new File(listenDir, "listen_" + fileCounter + ".wav").getAbsolutePath();
        }
        else {
            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache serves as fallback.
            if (cacheDir == null) cacheDir = context.getCacheDir();
            filepath = cacheDir.getAbsolutePath() + "/input.wav";
        }
        return filepath;
    }

    /**
     * Mirrors getRecorderInputPath: talk sounds are numbered, e.g. fileCounter 2 gives
     * tempDir/talk_sound/talk_sound_2.wav, while the other case always yields the single
     * output.wav in the cache.
     */
    public String getTalkRecordingPath(boolean isTalkSound, int fileCounter) {
        if (!mediaWritable) return null;

        String filepath = null;
        if (isTalkSound) {
            if (talkSoundDir == null || !talkSoundDir.exists()) getTalkSoundDir();
            filepath = new File(talkSoundDir, "talk_sound_" + fileCounter + ".wav").getAbsolutePath();
        }
        else {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) cacheDir = context.getCacheDir();
            filepath = cacheDir.getAbsolutePath() + "/output.wav";
        }
        return filepath;
    }

    /**
     * Maps room ids 1 to 8 to their downloaded archive files and any other id to null; the File is
     * only a path and may not exist yet.
     */
    public File getRoomZip(int roomId) {
        switch (roomId) {
            case 1:
                return new File(downloadedAssetsDir, "sports_room_1.zip");
            case 2:
                return new File(downloadedAssetsDir, "bath_room_2.zip");
            case 3:
                return new File(downloadedAssetsDir, "kitchen_3.zip");
            case 4:
                return new File(downloadedAssetsDir, "bed_room_4.zip");
            case 5:
                return new File(downloadedAssetsDir, "study_room_5.zip");
            case 6:
                return new File(downloadedAssetsDir, "toys_room_6.zip");
            case 7:
                return new File(downloadedAssetsDir, "gym_7.zip");
            case 8:
                return new File(downloadedAssetsDir, "garage_8.zip");
            default:
                return null;
        }
    }

    /**
     * Same ids as getRoomZip, naming each room's separate sound archive; ids outside 1 to 8 give
     * null.
     */
    public File getRoomSoundsZip(int roomId) {
        switch (roomId) {
            case 1:
                return new File(downloadedAssetsDir, "sports_room_sounds.zip");
            case 2:
                return new File(downloadedAssetsDir, "bath_room_sounds.zip");
            case 3:
                return new File(downloadedAssetsDir, "kitchen_sounds.zip");
            case 4:
                return new File(downloadedAssetsDir, "bed_room_sounds.zip");
            case 5:
                return new File(downloadedAssetsDir, "study_room_sounds.zip");
            case 6:
                return new File(downloadedAssetsDir, "toys_room_sounds.zip");
            case 7:
                return new File(downloadedAssetsDir, "gym_sounds.zip");
            case 8:
                return new File(downloadedAssetsDir, "garage_sounds.zip");
            default:
                return null;
        }
    }

    /**
     * Numbered talk clip in tempDir, e.g. fileCounter 5 gives talk_5.mp4; null while storage is
     * not writable.
     */
    public String getTalkVideoPath(int fileCounter) {
        if (!mediaWritable) return null;
        return new File(tempDir, "talk_" + fileCounter + ".mp4").getAbsolutePath();
    }

    /**
     * Extension used by getTempVideoPath; the other video paths in this class write .mp4 directly.
     */
    private static String FILE_EXTENSION = ".mp4";

    /**
     * suffix is appended after the folder name, and a null suffix counts as empty. A videoType
     * below -9, or at least assetFolders.length, throws ArrayIndexOutOfBoundsException.
     */
    public String getTempVideoPath(int videoType, String suffix) {
        if (suffix == null)  suffix = "";
        if (!mediaWritable) return null;
        File file;

        // -1 .. -9 stand for the default videos of rooms 0 .. 8
        if (videoType >= -9 && videoType <= -1) {
            // Example: videoType -3 gives -(-3) - 1 = 2, so the file is tempDir/default_2.mp4.
            file = new File(tempDir, "default" + "_" + (-videoType - 1) + ".mp4");
        }
        else {
            // Example: videoType 4 with suffix "_x" gives tempDir/ followed by assetFolders[4] and
            // "_x.mp4".
            file = new File(tempDir, RoomAssets.assetFolders[videoType] + suffix + FILE_EXTENSION);
        }
        return file.getAbsolutePath();
    }


    /**
     * Leaves the temp directory empty. final.mp4 is removed only when clearFinalFile is true.
     */
    public void clearTemp(boolean clearFinalFile) {
        // Besides temp videos this also removes default.wav and the listen and talk_sound folders,
        // which getDefaultWavPath and the recording-path methods recreate on their next call.
        FileUtils.deleteRecursively(tempDir);
        // Recreated so that later paths under tempDir, including the single-level mkdir in
        // getTalkSoundDir, have a parent folder.
        tempDir.mkdirs();
        if (clearFinalFile) {
            File oldFile = new File(finalDir, "final.mp4");
            if (oldFile.exists()) oldFile.delete();
        }
    }

    /**
     * Returns a silent WAV in tempDir, generated by AudioRecorder only when the file is absent, so
     * it is rebuilt once after each temp cleanup.
     */
    public String getDefaultWavPath() {
        File file = new File(tempDir, "default.wav");
        String filepath = file.getAbsolutePath();
        if (!file.exists()) {
            AudioRecorder.createSilentWav(1, filepath);
        }
        return filepath;
    }

    /**
     * The one fixed final.mp4, the same file that deleteFinalVideo and clearTemp(true) remove.
     */
    public String getFinalVideoPath() {
        return new File(finalDir, "final.mp4").getAbsolutePath();
    }

    public void deleteFinalVideo() {
        File finalFile = new File(finalDir, "final.mp4");
        if (finalFile.exists()) {
            finalFile.delete();
        }
    }

    /**
     * Returns a new timestamped path in the public video folder without creating the file itself;
     * null when videoDir is null, as after an early constructor return.
     */
    public File createVideoFile() {
        if (videoDir != null && !videoDir.exists()) videoDir.mkdirs();
        return videoDir == null ? null : new File(videoDir, "vid_" + FileUtils.currentTimestamp() + ".mp4");
    }

    /**
     * Builds the mp3 path for an animation index; a null suffix counts as empty, and an index
     * outside the RoomAssets arrays throws ArrayIndexOutOfBoundsException.
     */
    public String getSoundFilePath(int animIndex, String suffix) {
        File file;
        switch (animIndex) {
            // these sounds lie directly in the sound directory, the rest in their asset folder
            case 18:
            case 25:
            case 30:
            case 32:
            case 33:
            case 34:
            case 41:
            case 43:
            case 45:
            case 46:
            case 51:
            case 55:
            case 57:
            case 61:
            case 62:
            case 65:
            case 69:
            case 71:
            case 72:
            case 73:
            case 80:
            case 84:
            case 87:
            case 88:
            case 89:
            case 91:
            case 98:
            case 103:
            case 104:
            case 105:
            case 110:
            case 117:
            case 119:
            case 120:
            case 121:
            case 122:
            case 129:
            case 133:
            case 134:
            case 135:
            case 137:
            case 144:
            case 7:
            case 8:
            case 1:
                // Example: animIndex 7 with suffix "_2" gives soundDir/ followed by
                // assetFileNames[7] and "_2.mp3".
                file = new File(soundDir, RoomAssets.assetFileNames[animIndex] + (suffix == null ? "" : suffix) + ".mp3");
                break;
            default:
                // Example: animIndex 2 with a null suffix gives soundDir/, then assetFolders[2], a
                // slash, assetFileNames[2] and ".mp3".
                file = new File(soundDir, RoomAssets.assetFolders[animIndex] + "/" + RoomAssets.assetFileNames[animIndex] + (suffix == null ? "" : suffix) + ".mp3");
                break;
        }
        return file.getAbsolutePath();
    }

    /**
     * Only joins the folder name onto animationDir; the folder is neither checked nor created.
     */
    public String getAnimationPath(String folderName) {
        return new File(animationDir, folderName).getAbsolutePath();
    }

    /**
     * Temp ids become -(id + 1): id 0 gives default_-1.jpg and id 2 gives default_-3.jpg, while
     * non-temp ids are used as they are.
     */
    public String getDefaultImagePath(boolean isTemp, int id) {
        if (isTemp) {
            id = -(id + 1);
        }
        return new File(animationDir, "default" + "_" + id + ".jpg").getAbsolutePath();
    }
}
