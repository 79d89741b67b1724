/*
 * A Runnable that calls the activity's startListening when run, so that call can be posted or
 * delayed.
 */
package com.cydalin.jerrybrothers;

class StartListeningTask implements Runnable{

    final MainActivity activity;

    StartListeningTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startListening();
    }
}
