package com.obnebex.v360.data.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.util.storage.FileSaver;
import com.obnebex.v360.model.dolly.DollyShotModel;

import java.io.File;

/**
 * Base class for video editing jobs.
 */
abstract public class AbstractVideoEditingJob {

    private static final LogManager log = LogManager.getLogger("AbstractVideoEditingJob");
    /**
     * enabled, clipStart and clipEnd are only set here, and subclasses give them meaning in
     * execute(). Width and height stay -1 until setDimensions is called. The clip range is in ms
     * of the source file.
     */
    protected boolean enabled;
    protected int width = -1;
    protected int height = -1;
    protected DollyShotModel clip;
    protected String sourcePath;
    protected String outputName;
    protected String outputPath;
    protected Context context;
    protected int clipStart;
    protected int clipEnd = Integer.MAX_VALUE;

    protected RenderListener listener;

    public AbstractVideoEditingJob(Context context, DollyShotModel clip, RenderListener listener) {
        this.context = context;
        this.clip = clip;
        this.listener = listener;
    }

    abstract public void execute();

    /**
     * sourcePath must be set first. The caller owns the returned retriever and should release it.
     */
    protected final MediaMetadataRetriever createRetriever() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);
        return retriever;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public final void setClipStart(int clipStart) {
        this.clipStart = clipStart;
    }

    /**
     * Adds ".mp4" and resolves the file inside V360/V360 Clips. Calling this again replaces
     * outputPath.
     */
    public final void setOutputName(final String outputName) {
        this.outputName = outputName;
        String fileName = outputName + ".mp4";
        this.outputPath = FileSaver.resolveOutputPath(fileName, File.separator + "V360" +
                File.separator + "V360 Clips", false);
    }

    public final void setDimensions(int w, int h) {

        // This only warns, and the width and height are stored whatever their values.
        if ((w % 16) != 0 || (h % 16) != 0) {
            log.warn("WARNING: width or height not multiple of 16");
        }
        this.width = w;
        this.height = h;
    }

    public final void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

}
