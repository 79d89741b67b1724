package com.cydalin.jerrybrothers;

/**
 * Wraps activity.startListening() as a Runnable so it can be posted or scheduled.
 */
class ActivityUpdateTask implements Runnable{

    final MainActivity activity;

    ActivityUpdateTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startListening();
    }
}
