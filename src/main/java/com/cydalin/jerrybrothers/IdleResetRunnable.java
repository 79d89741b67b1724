/*
 * Plays a per-room animation for the activity's currentRoom. It first checks testAndSetState, then
 * sets pendingStop, then starts the animation whose index also selects its asset file name.
 */
package com.cydalin.jerrybrothers;

import com.cydalin.jerrybrothers.media.RoomAssets;

class IdleResetRunnable implements Runnable {
    final MainActivity activity;

    IdleResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When testAndSetState returns false nothing happens at all, and pendingStop is left as it
        // was.
        if (!activity.testAndSetState(MainActivity.TEST_STATE, MainActivity.TEST_STATE, false))
            return;
        activity.pendingStop = true;
        // Each of rooms 0 to 8 maps to one index, used both as the animation index and as the
        // assetFileNames slot; for example, room 2 plays 43 with assetFileNames[43]. Any other
        // room value plays nothing but still leaves pendingStop set.
        switch (activity.currentRoom) {
            case 0:
                activity.playAnimation(1, -1, RoomAssets.assetFileNames[1], false, false);
                break;
            case 1:
                activity.playAnimation(30, -1, RoomAssets.assetFileNames[30], false, false);
                break;
            case 2:
                activity.playAnimation(43, -1, RoomAssets.assetFileNames[43], false, false);
                break;
            case 3:
                activity.playAnimation(57, -1, RoomAssets.assetFileNames[57], false, false);
                break;
            case 4:
                activity.playAnimation(71, -1, RoomAssets.assetFileNames[71], false, false);
                break;
            case 5:
                activity.playAnimation(87, -1, RoomAssets.assetFileNames[87], false, false);
                break;
            case 6:
                activity.playAnimation(103, -1, RoomAssets.assetFileNames[103], false, false);
                break;
            case 7:
                activity.playAnimation(119, -1, RoomAssets.assetFileNames[119], false, false);
                break;
            case 8:
                activity.playAnimation(133, -1, RoomAssets.assetFileNames[133], false, false);
                break;
        }
    }
}
