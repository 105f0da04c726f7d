package com.obnebex.v360.model;

import android.os.Message;

// CountdownTask is a runnable objects that executes desired countdown, and fires timer update events
final class CountdownTask implements Runnable {

    private CameraModel camera;
    private int countdown;
    private int timeLeft;

    CountdownTask(CameraModel camera) {
        this.camera = camera;
        countdown = camera.photoTimer;

        // Set the time left to be a second longer then actual. This is because the camera will
        // fire the actual the picture on the count of 0, and the total countdown until 0 may be
        // less then the given number of seconds.
        timeLeft = (countdown + 1) * 1000;
    }

    @Override
    public final void run() {
        // Each run takes 250 ms off, so runs must be 250 ms apart to follow real time. From 4000
        // it reaches -250 on the 17th run.
        timeLeft -= 250;

        // Check if countdown is finished
        if (timeLeft < 0 && countdown > 0) {
            Message msg = Message.obtain();
            msg.arg2 = 1;
            camera.statusPoller.sendMessage(msg);
            camera.pollTask.cancel(true);
        } else {
            Message msg = Message.obtain();
            msg.arg1 = timeLeft;
            camera.statusPoller.sendMessage(msg);
        }
    }

}
