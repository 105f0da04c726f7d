package com.obnebex.v360.model.dolly;

import com.obnebex.common.analytics.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A camera animation path.
 */
public final class DollyShotModel implements Serializable {

    private static final LogManager log = LogManager
            .getLogger("RecordingModel");

    /**
     * The current key frame being edited, or null if in playback mode.
     */
    private DollyKeyFrame activeKeyFrame;

    /**
     * The key frames in the animation sequence, ordered by time.
     */
    private List<DollyKeyFrame> keyFrames;

    /**
     * The last key frame which was added to the animation sequence during recording.
     */
    private DollyKeyFrame lastKeyFrame;

    /**
     * A listener for receiving notifications when changes have been made to the animation path.
     */
    private transient DollyShotListener listener;

    public DollyShotModel() {
        keyFrames = new ArrayList<>();
    }

    /**
     * Must follow startDollyShot: with no last key frame, addKeyFrame throws NullPointerException.
     * The final frame is locked, so getAngleAt holds this angle until any later frame.
     */
    public final void endDollyShot(int frameTime, float angle) {

        log.debug("End dollyshot at: " + frameTime + "-" + angle);

        // Add an end angle
        addKeyFrame(frameTime, angle, true);

        // Clear the active frame
        activeKeyFrame = null;

        // Signal change
        if (listener != null) {
            listener.onDollyShotChanged(this);
        }
    }

    /**
     * Gets the camera angle at the given time.
     * @param time The time of the desired angle relative to the path starting point.
     * @return Returns the camera angle at the given time.
     */
    public final float getAngleAt(long time) {
        float angle;
        boolean hasPrevious = false;
        boolean hasNext = false;
        DollyKeyFrame previousFrame = null;
        DollyKeyFrame nextFrame = null;
        for (DollyKeyFrame keyFrame : keyFrames) {
            if (keyFrame.getTime() > time) {
                // We have found the first frame having a timestamp higher then the desired time
                hasNext = true;
                nextFrame = keyFrame;
                break;
            } else {
                // This is the best frame so far
                hasPrevious = true;
                previousFrame = keyFrame;
            }
        }

        // Interpolate (or just set value if we are between un-recorded edges/end of drawn frames.
        if (!hasPrevious && !hasNext) {
            angle = 0.0f;
        } else if (!hasPrevious) {
            angle = nextFrame.getAngle();
        } else if (!hasNext) {
            angle = previousFrame.getAngle();
        } else if(previousFrame.isLocked()) {
            angle = previousFrame.getAngle();
        } else {
            angle = interpolateAngle(previousFrame, nextFrame, time);

            // Normalize angle
            if (angle < 0) {
                angle += 360f;
            }
            if (angle > 360f) {
                angle -= 360f;
            }
        }
        return angle;
    }

    /**
     * Gets a copy of the animation frames.
     *
     * @return A copy of the animation frames.
     */
    public final List<DollyKeyFrame> getKeyFrames() {
        // A copy, so callers cannot reorder the stored list, but the frame objects are shared.
        return new Vector<DollyKeyFrame>(keyFrames);
    }

    /**
     * Takes the shorter way round: spans beyond 180 degrees are wrapped, so 350 to 10 moves +20
     * instead of -340. The result is not normalised here.
     */
    private static float interpolateAngle(DollyKeyFrame previousFrame,
                                          DollyKeyFrame nextFrame,
                                          long time) {

        // Calculate interpolated value
        long timeSpan = nextFrame.getTime() - previousFrame.getTime();
        float timeDelta = (time - previousFrame.getTime()) / (float) timeSpan;
        float angleSpan = nextFrame.getAngle() - previousFrame.getAngle();
        if (angleSpan > 180f) {
            angleSpan -= 360f;
        } else if (angleSpan < -180f) {
            angleSpan += 360f;
        }
        return (angleSpan * timeDelta) + previousFrame.getAngle();
    }

    /**
     * Sets the listener for listening to changes made to this recording during its editing phase.
     *
     * @param listener The listener for listening to changes made to this recording during its
     *                 editing phase.
     */
    public final void setListener(DollyShotListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a recording.
     *
     * @param frameTime The time offset into the animation we are currently at.
     * @param angle The camera angle at which the recording starts.
     */
    public final void startDollyShot(int frameTime, float angle) {

        log.debug("Start dollyshot at: " + frameTime + "-" + angle);

        // If there already exists a keyframe at this time, delete it
        DollyKeyFrame newKeyFrame = new DollyKeyFrame(frameTime, angle);
        // Equality is by time only, so this drops whichever frame sits at frameTime.
        if (keyFrames.contains(newKeyFrame)) {
            log.debug("Removed existing dollyshot at: " + frameTime);
            keyFrames.remove(newKeyFrame);
        }

        // Set new keyframe
        activeKeyFrame = newKeyFrame;

        // Add into the corret frame position
        boolean newKeyFrameInserted = false;
        DollyKeyFrame nextKeyFrame = null;
        // Inserts before the first frame at or after frameTime, which keeps the list time-ordered.
        for (int i = 0; i < keyFrames.size(); i++) {
            nextKeyFrame = keyFrames.get(i);
            if (nextKeyFrame.getTime() >= frameTime) {
                keyFrames.add(i, newKeyFrame);
                newKeyFrameInserted = true;
                break;
            }
        }

        // Append last in case we did not add
        if (!newKeyFrameInserted) {
            keyFrames.add(newKeyFrame);
        }

        // Anchor next segment to one frame previous recording
        int index = keyFrames.indexOf(activeKeyFrame);

        // Insert a lead frame one step before the new key frame, unless it is the first frame
        // or follows a locked frame.
        if(index != -1 && index > 0) {
            DollyKeyFrame previousKeyFrame = keyFrames.get(index - 1);

            if(!previousKeyFrame.isLocked()) {

                DollyKeyFrame leadCutFrame = new DollyKeyFrame();
                leadCutFrame.setTime(frameTime - 1);
                if (newKeyFrameInserted) {
                    // If we are inserting the new frame in the middle somewhere, anchor onto
                    // the frame after
                    float value = interpolateAngle(previousKeyFrame, nextKeyFrame, frameTime);
                    leadCutFrame.setAngle(value);
                } else {
                    // Otherwise keep looking at the spot where you stopped the last time
                    leadCutFrame.setAngle(previousKeyFrame.getAngle());
                }
                keyFrames.add(index, leadCutFrame);
            }
        }

        // Set the last keyframe
        lastKeyFrame = activeKeyFrame;

        // Signal change
        if (listener != null) {
            listener.onDollyShotChanged(this);
        }
    }

    /**
     * Adds a keyframe while recording the recording session.
     *
     * @param frameTime The time offset into the animation we are currently at.
     * @param angle The current camera angle.
     */
    public final void updateDollyShot(int frameTime, float angle) {

        // Add keyframe to path
        if (lastKeyFrame != null) {
            addKeyFrame(frameTime, angle, false);

            // Notify listeners
            if (listener != null) {
                listener.onDollyShotChanged(this);
            }
        }
    }

    /**
     * Overwrites the recorded span: frames after the last recorded frame up to frameTime are
     * removed before the new frame is added, and the new frame becomes the last one.
     */
    private void addKeyFrame(int frameTime, float angle, boolean lock) {

        // Delete old time-span
        DollyKeyFrame theLastKeyFrame = this.lastKeyFrame;
        List<DollyKeyFrame> deletedRecordFrames = new ArrayList<>();
        for (int i = 0; i < keyFrames.size(); i++) {
            DollyKeyFrame keyFrame = keyFrames.get(i);
            if (keyFrame.getTime() > theLastKeyFrame.getTime()
                    && keyFrame.getTime() <= frameTime) {
                deletedRecordFrames.add(keyFrame);
            }
        }
        keyFrames.removeAll(deletedRecordFrames);

        // Set keyframe
        DollyKeyFrame newKeyFrame = new DollyKeyFrame(frameTime, angle);
        newKeyFrame.setLocked(lock);

        // Add into the corret frame position
        boolean newKeyFrameInserted = false;
        for (int i = 0; i < keyFrames.size(); i++) {
            DollyKeyFrame nextKeyFrame = keyFrames.get(i);
            // Strictly greater, so a frame left at the same time stays ahead of the new one.
            if (nextKeyFrame.getTime() > frameTime) {
                keyFrames.add(i, newKeyFrame);
                newKeyFrameInserted = true;
                break;
            }
        }

        // Append last in case we did not add
        if (!newKeyFrameInserted) {
            keyFrames.add(newKeyFrame);
        }

        // Set the last keyframe
        this.lastKeyFrame = newKeyFrame;
    }

}
