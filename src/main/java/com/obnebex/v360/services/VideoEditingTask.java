/*
 * Runs one video edit on a thread started by VideoEditorService. It picks an editing job by API
 * level and configures it from the constructor arguments: output size, source path, clip range,
 * output name and render mode. It then runs the job through CodecTestRunner; on any failure it
 * notifies listeners and removes the progress notification.
 */
package com.obnebex.v360.services;

import android.content.Context;
import android.os.Build;

import com.obnebex.v360.data.video.AbstractVideoEditingJob;
import com.obnebex.v360.data.video.CodecTestRunner;
import com.obnebex.v360.data.video.LegacyEditingJob;
import com.obnebex.v360.data.video.MediaCodecEditingJob;
import com.obnebex.v360.model.dolly.DollyShotModel;

final class VideoEditingTask implements Runnable {
    private VideoEditorService service;
    private DollyShotModel model;
    private boolean renderMode;
    private String clipUrl;
    private String clipName;
    private int clipStart;
    private int clipEnd;

    VideoEditingTask(VideoEditorService service, DollyShotModel model, boolean renderMode, String clipUrl, String clipName, int clipStart, int clipEnd) {
        this.service = service;
        this.model = model;
        this.renderMode = renderMode;
        this.clipUrl = clipUrl;
        this.clipName = clipName;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
    }

    @Override
    public final void run() {
        // The local named service holds the editing job, while this.service stays the
        // VideoEditorService that is handed to the job's constructor.
        AbstractVideoEditingJob service;
        VideoEditorService videoEditorService = this.service;
        Context applicationContext = this.service.getApplicationContext();
        DollyShotModel dollyShotModel = this.model;
        // MediaCodec based editing from API 21 on, the legacy job below
        if (Build.VERSION.SDK_INT >= 21) {
            service = new MediaCodecEditingJob(videoEditorService, applicationContext, dollyShotModel);
        } else {
            service = new LegacyEditingJob(videoEditorService, applicationContext, dollyShotModel);
        }

        // Render mode gets a 1280 by 960 frame; otherwise the frame is 1280 by 720.
        if (this.renderMode) {
            service.setDimensions(1280, 960);
        } else {
            service.setDimensions(1280, 720);
        }

        service.setSourcePath(this.clipUrl);
        service.setClipStart(this.clipStart);
        service.setClipEnd(this.clipEnd);
        service.setOutputName(this.clipName);
        // The same render-mode flag also goes to setEnabled.
        service.setEnabled(this.renderMode);
        try {
            // Throwable is caught, so errors as well as exceptions end in the failure path instead
            // of propagating out of run on this plain thread.
            CodecTestRunner.runTest(service);
        } catch (Throwable e) {
            // A broadcast with current, total and result all 0 marks the failure, whereas ordinary
            // progress broadcasts carry result -1. Notification 0 is the service's progress
            // notification.
            this.service.sendProgressBroadcast(0, 0, 0);
            this.service.notificationManager.cancel(0);
        }
    }
}
