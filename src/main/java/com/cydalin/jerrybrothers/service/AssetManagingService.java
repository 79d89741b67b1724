/*
 * Downloads, verifies and unpacks per-room asset archives on a background AsyncTask, and records
 * in shared preferences which rooms ended with both archives installed. A start intent selects the
 * rooms that are unlocked but lack resources. If none remain, the service stops at once; if a task
 * is already pending or running, the request is dropped. Bound clients reach the instance through
 * LocalBinder and poll isDownloading, getCurrentRoom and getStatusCode, while one static
 * DownloadListener receives step, error and finish callbacks from the task. Each room yields two
 * results, animations then sounds, which onPostExecute folds into one preference flag before
 * stopping the service.
 */
package com.cydalin.jerrybrothers.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import expansion.downloader.DownloadUtils;

import com.cydalin.jerrybrothers.InstallAppsFragment;
import com.cydalin.jerrybrothers.media.FileUtils;
import com.cydalin.jerrybrothers.media.HashChecker;
import com.cydalin.jerrybrothers.media.MediaStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AssetManagingService extends Service {

    /**
     * Static, so it is shared by every instance and outlives rebinding; attachListener overwrites
     * it, and each callback site checks it for null first.
     */
    private static DownloadListener listener;
    // Actual task object. Recreated for every new download session.
    private AssetDownloadTask downloadTask;

    /**
     * Latest start id from onStartCommand; the task passes it to stopSelf, which stops the service
     * only if no newer start has arrived since.
     */
    private int startId;
    // Local binder object, handed to bound clients from onBind().
    private LocalBinder binder = new LocalBinder();

    public AssetManagingService() {
    }

    /*
      * Re-assigns the listener.
      * Returns true if a task is currently pending or running.
      */
    public boolean attachListener(DownloadListener listener) {
        // The listener is replaced even when no task exists, so whichever task runs next reports
        // to it.
        AssetManagingService.listener = listener;

        AsyncTask.Status taskStatus;
        // True only for PENDING or RUNNING; a FINISHED task, or no task at all, gives false.
        return null != downloadTask && (
                (taskStatus = downloadTask.getStatus()) == AsyncTask.Status.PENDING ||
                        taskStatus == AsyncTask.Status.RUNNING
        );
    }

    public RoomConfig getCurrentRoom() {
        // The task sets this at the start of each room in its loop, so after the task ends it
        // still names the last room processed.
        return null == downloadTask ? null : downloadTask.room;
    }

    public int getStatusCode() {
        // Gives -1 when no task has been created; otherwise the last step the task announced (-26,
        // -27 or -28), which stays set after the task ends.
        return null == downloadTask ? -1 : downloadTask.statusCode;
    }

    public boolean isDownloading() {
        AsyncTask.Status taskStatus;
        return null != downloadTask && (
                (taskStatus = downloadTask.getStatus()) == AsyncTask.Status.PENDING ||
                        taskStatus == AsyncTask.Status.RUNNING
        );
    }

    /**
     * Fixed per-room settings chosen by id: expected hashes and source URLs for the tablet
     * (animation) and sound archives, plus the preference key that records whether the room
     * installed. Ids outside 0 to 8 fall to default and leave every string null.
     */
    public static class RoomConfig {
        int roomId;
        String tabletUrl, tabletHash, soundUrl, soundHash, prefKey;

        public RoomConfig(int roomId) {
            this.roomId = roomId;
            switch (roomId) {
                case 0:
                    // Room 0 is never downloaded or checksummed: doInBackground unpacks its
                    // animations from the expansion file and its sounds from bundled assets, so of
                    // these fields only prefKey is read for it.
                    tabletHash = "4155ebe23f801ff122520baf6b31b8e5";
                    soundHash = "7cc260e92cba650975b6996ac93371d7";
                    tabletUrl = "";
                    soundUrl = "";
                    prefKey = "drawing_room_res";
                    break;
                case 1:
                    tabletHash = "51178d5d4e92fed00a50674d92c14109";
                    soundHash = "35b40e552ce571af73eb18a209ae151a";
                    tabletUrl = "https://www.dropbox.com/s/o4zpw1kjqa6md4y/tablet_room_1.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/fln9bm0h825qm0f/sound_room_1.zip?dl=1";
                    prefKey = "sports_room_res";
                    break;
                case 2:
                    tabletHash = "436b0192bf2ae0f007e1150078943f3c";
                    soundHash = "db16ffe80dcf52086ee04c948909db3f";
                    tabletUrl = "https://www.dropbox.com/s/tvnsvg2a5je5ecv/tablet_room_2.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/x4te44l7del0vpm/sound_room_2.zip?dl=1";
                    prefKey = "bath_room_res";
                    break;
                case 3:
                    tabletHash = "82da16e4b368d0027ea3a9238fd3163f";
                    soundHash = "7e5d003b5bb27bba58a37a74c16a152f";
                    tabletUrl = "https://www.dropbox.com/s/y1k4oy9qeuwi03z/tablet_room_3.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/asopm0c2sde0i8f/sound_room_3.zip?dl=1";
                    prefKey = "kitchen_res";
                    break;
                case 4:
                    tabletHash = "41bc24a3a09374d67c0019d73acb95a7";
                    soundHash = "6ad0717f28cb80c00da924e914a8fed1";
                    tabletUrl = "https://www.dropbox.com/s/r7qsf0skywfacws/tablet_room_4.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/2bdj1laq95jxaao/sound_room_4.zip?dl=1";
                    prefKey = "bed_room_res";
                    break;
                case 5:
                    tabletHash = "3d0ff48b39e35af5ed456a7e780966f9";
                    soundHash = "e39b0a8169555287d5f440368573985e";
                    tabletUrl = "https://www.dropbox.com/s/asih4z19cx5lzde/tablet_room_5.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/cc418mk3tznn98s/sound_room_5.zip?dl=1";
                    prefKey = "study_res";
                    break;
                case 6:
                    tabletHash = "fe75908fbf26de24a312abc3ffdd04bd";
                    soundHash = "3c723ec89072e2cc2041f2af54dd069b";
                    tabletUrl = "https://www.dropbox.com/s/51hkk63t8zw1rn2/tablet_room_6.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/js2c770za4snu3j/sound_room_6.zip?dl=1";
                    prefKey = "toys_room_res";
                    break;
                case 7:
                    tabletHash = "dcac1ccf7267bc26c43427d76fb00643";
                    soundHash = "d00885fd980d73e784fc5638979126ea";
                    tabletUrl = "https://www.dropbox.com/s/cp6attj8ao70f5w/tablet_room_7.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/v1b3jd52emovmge/sound_room_7.zip?dl=1";
                    prefKey = "gym_res";
                    break;
                case 8:
                    tabletHash = "cb44f5e2d6b072b824bfb26f150e863f";
                    soundHash = "a97ba24b4f009d6390289310ce320e9a";
                    tabletUrl = "https://www.dropbox.com/s/val1rtv6o0dk1rb/tablet_room_8.zip?dl=1";
                    soundUrl = "https://www.dropbox.com/s/5o4dg6glmj3tc4y/sound_room_8.zip?dl=1";
                    prefKey = "garage_res";
                    break;
                default:
                    break;
            }
        }

        public int getRoomId() {
            return roomId;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind, so all clients reach this one instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored for the task's final stopSelf; a later start overwrites it, so the stop succeeds
        // only for the most recent request.
        this.startId = startId;
        // Both arrays are indexed by room id and must be present. hasResources must be at least
        // as long as roomPurchased.
        boolean[] roomPurchased = intent.getBooleanArrayExtra("RoomPurchased");
        boolean[] hasResources = intent.getBooleanArrayExtra("HasResources");
        // Defaults to false when the extra is absent, so room 3 then qualifies only through its
        // purchase flag.
        boolean rUnlock = intent.getBooleanExtra("rUnlock", false);
        // Both add-on packages must be enabled to unlock room 6; isAppEnabled returns false when a
        // package lookup throws.
        boolean addOnsEnabled = FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[0])
                && FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[1]);
        // fill rooms list with unlocked ones that are not installed yet
        List<RoomConfig> roomsToInstall = new ArrayList<>(9);
        // The loop is bounded by roomPurchased.length, so room ids beyond it are never considered.
        for (int i = 0; i < roomPurchased.length; i++) {
            // A room qualifies if it is purchased, or is room 3 with rUnlock, or is room 6 with
            // the add-ons enabled, and only if its resources are missing. Example: roomPurchased
            // true only at 0, rUnlock true, and hasResources all false gives rooms 0 and 3.
            if ((roomPurchased[i] || (rUnlock && i == 3) || (addOnsEnabled && i == 6)) && !hasResources[i]) {
                roomsToInstall.add(new RoomConfig(i));
            }
        }
        // Nothing to install: the listener hears onFinished at once, no task is created and the
        // service stops.
        if (roomsToInstall.isEmpty()) {
            if (null != listener) listener.onFinished();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        AsyncTask.Status taskStatus;
        // A second start while a task is pending or running is dropped rather than queued, even if
        // it asks for different rooms; the running task keeps its own list.
        if (null != downloadTask && (
                (taskStatus = downloadTask.getStatus()) == AsyncTask.Status.PENDING ||
                        taskStatus == AsyncTask.Status.RUNNING
        )) {
            return START_NOT_STICKY;
        }
        // The service itself is the context; onPostExecute casts it back to AssetManagingService
        // to stop the service, so it must be this service.
        downloadTask = new AssetDownloadTask(this, roomsToInstall);
        downloadTask.execute();
        // Not sticky, so the system does not redeliver this intent after the process is killed; an
        // interrupted install needs a new start.
        return START_NOT_STICKY;
    }

    // download, verify and install the room assets in a separate thread
    private static class AssetDownloadTask extends AsyncTask<Void, Void, boolean[]> {

        /**
         * Store that supplies each room's archive paths and does the unzipping.
         */
        private MediaStorage fileStore;
        private Context context;
        private List<RoomConfig> rooms;
        /**
         * The room in progress, read by bound clients through getCurrentRoom.
         */
        RoomConfig room;

        // -26 downloading, -27 verifying, -28 extracting
        int statusCode = -1;

        /**
         * The service context is kept for preferences, asset access and the final stop.
         */
        AssetDownloadTask(Context context, List<RoomConfig> rooms) {
            fileStore = new MediaStorage(context);
            this.context = context;
            this.rooms = rooms;
        }

        /**
         * Reports the extraction step, then unzips the main expansion file with isSoundZip false.
         */
        private boolean unzipExpansionFile(RoomConfig config) {
            // Extraction is reported straight away; no download or checksum step runs for the
            // expansion file.
            statusCode = -28;
            if (null != listener) listener.onStepStart(statusCode, config);
            String expansionMainFileName = DownloadUtils.getExpansionFileName(context, true, 82124);
            return fileStore.unzipFile(new File(DownloadUtils.getSaveFilePath(context,
                    expansionMainFileName)), false);
        }

        /**
         * Streams the room's sound or tablet URL into dest and returns true only when the whole
         * body was copied and flushed. Any failure reports onError with step -26 and returns
         * false, and can leave a partial file at dest; the next run's checksum rejects that file
         * and downloads it again.
         */
        private boolean downloadFile(RoomConfig config, File dest, boolean isSoundZip) {
            boolean result = false;
            statusCode = -26;
            if (null != listener) listener.onStepStart(statusCode, config);
            HttpsURLConnection urlConnection = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                URL url = new URL(isSoundZip ? config.soundUrl : config.tabletUrl);
                // The cast requires an https URL; any other scheme throws ClassCastException,
                // which none of the catch blocks below handles.
                urlConnection = (HttpsURLConnection) url.openConnection();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(dest));
                // read returns -1 only at end of stream; a short read just writes fewer bytes.
                byte[] buf = new byte[8192];
                int len;
                while ((len = bis.read(buf, 0, buf.length)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                result = true;
            } catch (MalformedURLException e) {
                if (null != listener) listener.onError(statusCode, -29);
                Log.e("DnldLog", "MalformedURLException caught : " + e.getMessage());
            } catch (FileNotFoundException e) {
                // Raised when dest cannot be opened for writing or, with HttpURLConnection, when
                // the server answers not found.
                if (null != listener) listener.onError(statusCode, -30);
                Log.e("DnldLog", "FileNotFoundException caught : " + e.getMessage());
            } catch (IOException e) {
                if (null != listener) listener.onError(statusCode, -31);
                Log.e("DnldLog", "IOException caught : " + e.getMessage());
            } finally {
                try {
                    if (null != bis) bis.close();
                    if (null != bos) bos.close();
                } catch (IOException e) {
                    // ignore exceptions. we can't do anything here anyway :(
                }
                // This sits outside the inner try, so the connection is released even if closing a
                // stream threw.
                if (null != urlConnection) urlConnection.disconnect();
            }
            return result;
        }

        /**
         * Announces step -27, then has HashChecker compare the archive with the room's expected
         * tablet or sound hash.
         */
        private boolean verifyChecksum(RoomConfig config, File src, boolean isSoundZip) {
            statusCode = -27;
            if (null != listener) listener.onStepStart(statusCode, config);
            return HashChecker.verify(isSoundZip ? config.soundHash : config.tabletHash, src);
        }

        /**
         * With useDownloaded, the given archive is unpacked; otherwise src is ignored and the
         * matching bundled default archive is unpacked from the app's assets. Room 0 gets its
         * sounds this way.
         */
        private boolean installFile(boolean useDownloaded, File src, RoomConfig config, boolean isSoundZip) {
            statusCode = -28;
            if (null != listener) listener.onStepStart(statusCode, config);
            if (useDownloaded)
                return fileStore.unzipFile(src, isSoundZip);
            return fileStore.unzipFromAssets(context, isSoundZip ? "sound_default.zip" : "tablet_default.zip", isSoundZip);
        }

        @Override
        protected void onPostExecute(boolean[] booleans) {
            super.onPostExecute(booleans);
            Log.e("TaskLog", "onPostExecute ----> ");
            SharedPreferences prefs = context.getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Results come in pairs, animations at even index i and sounds at i+1, so rooms.get(i
            // / 2) finds the room, and j always equals i. Example: two rooms give four results,
            // and i = 0 and i = 2 write the keys of list entries 0 and 1.
            for (int i = 0, j = i, len = booleans.length; i < len; i = j = j+2) {
                Log.e("TaskLog", "onPostExecute prefKey : " + rooms.get(i / 2).prefKey + " animResult : " +
                        booleans[i] + " soundResult : " + booleans[j+1]);
                // A room is marked installed only if both archives succeeded; a failed room is
                // written false, clearing any earlier true.
                editor.putBoolean(rooms.get(i / 2).prefKey, booleans[i] && booleans[j + 1]);
            }
            // commit writes synchronously before the listener is told, so a listener that reads
            // the preferences in onFinished sees the new values.
            editor.commit();
            // The finish callback comes before the stop request, and stopSelf uses the service's
            // current startId.
            if (null != listener) listener.onFinished();
            ((AssetManagingService)context).stopSelf(((AssetManagingService)context).startId);
        }

        @Override
        protected boolean[] doInBackground(Void... voids) {
            // Rooms are processed one at a time in list order; each fills two slots, so the array
            // is twice the list size.
            int count = rooms.size();
            boolean[] results = new boolean[2 * count];
            for (int i = 0; i < count; ++i) {
                // index of boolean for animation zip, for sound zip counter j increases
                int j = 2 * i;
                // Set before any step runs, so getCurrentRoom and each onStepStart name the room
                // in progress.
                room = rooms.get(i);
                if (room.roomId == 0) {
                    // animations come from the expansion file, sounds from the bundled assets
                    results[j] = unzipExpansionFile(room);
                    // ++j moves to the odd sound slot; continue skips the checksum and download
                    // path used by every other room.
                    results[++j] = installFile(false, null, room, true);
                    continue;
                }
                // These are paths from the store; the files may not exist yet and are written by
                // downloadFile.
                File animZip = fileStore.getRoomZip(room.roomId);
                File soundZip = fileStore.getRoomSoundsZip(room.roomId);
                // A corrupt existing archive also falls to the else branch, so the download
                // overwrites it at the same path and the checksum runs a second time.
                if (animZip.exists() && verifyChecksum(room, animZip, false)) {
                    // check if it already exists. proceed only if checksum passes.
                    results[j] = installFile(true, animZip, room, false);
                } else {
                    // otherwise first download it. then verify and install.
                    if (downloadFile(room, animZip, false) && verifyChecksum(room, animZip, false))
                        results[j] = installFile(true, animZip, room, false);
                    else results[j] = false;
                }
                // The sound archive follows the same flow into the odd slot of the pair; b stays
                // false unless the download, the checksum and the unzip all succeed.
                if (soundZip.exists() && verifyChecksum(room, soundZip, true)) {
                    results[++j] = installFile(true, soundZip, room, true);
                } else {
                    boolean b = downloadFile(room, soundZip, true);
                    if (b && verifyChecksum(room, soundZip, true))
                        b = installFile(true, soundZip, room, true);
                    else b = false;
                    results[++j] = b;
                }
            }
            // Handed to onPostExecute on the main thread, which pairs the slots back up with the
            // rooms.
            return results;
        }
    }

    /*
     * Callbacks for the progress of the download task.
     */
    public interface DownloadListener {
        /*
         * Called when the service has finished work.
         */
        void onFinished();

        /*
         * Called when a step fails.
         */
        void onError(int currentState, int error);

        /*
         * Called when a step starts.
         */
        void onStepStart(int currentStep, RoomConfig room);
    }

    /*
     * Binder that hands the service instance to bound clients.
     */
    public class LocalBinder extends Binder {
        /**
         * getService returns an instance of AssetManagingService to the
         * client. Can be used to perform public methods
         */
        public AssetManagingService getService() {
            // Return this instance of AssetManagingService so clients can call public methods
            return AssetManagingService.this;
        }
    }
}
