/*
 * On binding to VideoCreationService, it checks the service status. For any status other than -10,
 * it drains the activity's recordedTrack queue into an int array and opens VideoRecordingActivity
 * with that array as the VRInfo extra.
 */
package com.cydalin.jerrybrothers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cydalin.jerrybrothers.service.VideoCreationService;

class VideoServiceConnection implements ServiceConnection {

    final MainActivity activity;

    VideoServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        VideoCreationService videoService = ((VideoCreationService.LocalBinder) binder).getService();
        if(videoService.getStatus() != -10) {
            int[] infoArray = null;
            if(activity.recordedTrack != null) {
                // The size is read once and poll is called that many times, so the queue ends up
                // empty and the values keep their queue order. A null recordedTrack sends a null
                // VRInfo extra.
                infoArray = new int[activity.recordedTrack.size()];
                for(int i = 0; i < infoArray.length; i++) {
                    infoArray[i] = activity.recordedTrack.poll();
                    Log.e("AnimTrackLog","recordTrack : " + infoArray[i]);
                }
            }

            Intent intent = new Intent(activity, VideoRecordingActivity.class);
            intent.putExtra("VRInfo", infoArray);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {}

}
