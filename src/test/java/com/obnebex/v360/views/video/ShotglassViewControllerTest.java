/*
 * Drives a ShotglassViewController with hand-built MotionEvents under Robolectric and checks the
 * offset it reports, its zoom and the tilt left in default shared preferences. Each test seeds the
 * tilt and builds a controller through controller(), then feeds it whole gestures. drag() sends
 * one finger's down, moves and up, and pinch() sends a two-finger sequence whose pointer events
 * come from twoFingers(). All events of one gesture share downTime and step the shared time field
 * forward, and send() hands each event to handleTouch and then recycles it. Offsets reach the test
 * only through the listener set in controller(), and the drag test reads them after calling
 * updateFrame.
 */
package com.obnebex.v360.views.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 360-degree view's own touch handling: dragging turns the view, pinching zooms between 1 and
 * 3 only at full tilt, and lifting the finger snaps a half-tilted view to the nearer end, which is
 * kept in preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotglassViewControllerTest {
    /**
     * Preference key the tests write before each controller is built and read back after a lift,
     * so the tilt assertions expect the controller to use this same key.
     */
    private static final String TILT = "persistent-tilt-angle";

    private Context context;
    /**
     * Gesture clock shared with twoFingers(), which has no time parameters of its own; drag() and
     * pinch() reset it at each gesture start and advance it per event.
     */
    private long downTime;
    private long time;
    /**
     * Starts as NaN, so an assertion made before the listener has ever been called fails:
     * assertEquals(0f, NaN, 0.01f) does not pass, while a 0 default would.
     */
    private float lastOffset = Float.NaN;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call overwrites the stored tilt, so a second controller made in the same test starts
     * from its own value, as tilted and other do.
     */
    private ShotglassViewController controller(float storedTilt) {
        // commit() writes synchronously and runs before the constructor, so any tilt the
        // controller reads on construction is this one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(TILT, storedTilt).commit();
        ShotglassViewController controller = new ShotglassViewController(context, false);
        // 1920 is the height that the existing turn arithmetic in the drag test divides by.
        controller.setScreenSize(1080, 1920);
        // What BaseMediaFragment does for a pannable view.
        controller.setAllowScroll(true);
        controller.setListener(new ViewTouchListener() {
            @Override
            public void onOffsetChanged(float offset) {
                lastOffset = offset;
            }

            @Override
            public void onTap() {
            }
        });
        return controller;
    }

    /**
     * The default of -1 is neither end of the tilt range, so a key that was never written fails
     * both the 0 and the 1 assertion.
     */
    private float storedTilt() {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(TILT, -1f);
    }

    /**
     * Moves are spread evenly over three 20 ms steps at a fixed y of 900, so only x changes; for
     * 600 to 576 they land at 592, 584 and 576.
     */
    private void drag(ShotglassViewController controller, float fromX, float toX) {
        downTime = time = SystemClock.uptimeMillis();
        send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, fromX, 900, 0));
        for (int i = 1; i <= 3; i++) {
            time += 20;
            send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 3, 900, 0));
        }
        // Held still before lifting: no fling.
        for (int i = 0; i < 5; i++) {
            time += 100;
            send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, toX, 900, 0));
        }
        // The lift reuses the last move's time and position, so the finger does not move between
        // the final move and ACTION_UP.
        send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_UP, toX, 900, 0));
    }

    /**
     * Both fingers sit symmetrically about x = 540, so each span is the distance between them; a
     * span of 1600 puts them at -260 and 1340, beyond the 1080 px width, and those events are
     * still sent.
     */
    private void pinch(ShotglassViewController controller, float... spans) {
        downTime = time = SystemClock.uptimeMillis();
        send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, 540 - spans[0] / 2, 900, 0));
        time += 10;
        // The index shifted into the action bits marks pointer 1 as the finger that goes down or
        // up, while pointer 0 stays down from the first event.
        send(controller, twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0]));
        for (int i = 1; i < spans.length; i++) {
            time += 20;
            send(controller, twoFingers(MotionEvent.ACTION_MOVE, spans[i]));
        }
        time += 20;
        // The lift events reuse the last span, so neither finger moves between the final move and
        // the release.
        float last = spans[spans.length - 1];
        send(controller, twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
        send(controller, MotionEvent.obtain(downTime, time, MotionEvent.ACTION_UP, 540 - last / 2, 900, 0));
    }

    private MotionEvent twoFingers(int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 900;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Event from the current downTime and time, two pointers, no meta or button state,
        // precision 1, device 0, no edge flags, touchscreen source.
        return MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The event is recycled right after handleTouch returns, so each event serves a single call.
     */
    private static void send(ShotglassViewController controller, MotionEvent event) {
        controller.handleTouch(event);
        event.recycle();
    }

    @Test
    public void draggingTurnsTheViewBothWays() {
        ShotglassViewController controller = controller(0f);

        // 48 px to the left on a 1920 px high screen is a turn of 40 * 48 / 1920 = 1.0 ...
        // 24 px is half of that.
        drag(controller, 600, 576);
        controller.updateFrame(16);
        assertEquals(0.5f, lastOffset, 0.01f);

        // This drag reverses the first by the same 24 px, so the expected offset goes back from
        // 0.5 to 0.
        drag(controller, 576, 600);
        controller.updateFrame(16);
        assertEquals(0f, lastOffset, 0.01f);
    }

    @Test
    public void pinchZoomsBetweenOneAndThreeOnlyAtFullTilt() {
        ShotglassViewController upright = controller(0f);
        // The span grows eightfold, from 200 to 1600, yet at tilt 0 the expected zoom stays at 1.
        pinch(upright, 200, 400, 800, 1600);
        assertEquals(1f, upright.getZoom(), 0f);

        ShotglassViewController tilted = controller(1f);
        // The span grows twelvefold, from 200 to 2400, and the expected zoom stops at the upper
        // limit of 3.
        pinch(tilted, 200, 400, 800, 1600, 2400);
        assertEquals(3f, tilted.getZoom(), 0f);

        // Same controller, now at zoom 3: the span shrinks to 180 / 1200 = 0.15 of its start, and
        // the expected zoom stops at the lower limit of 1.
        pinch(tilted, 1200, 1100, 550, 275, 180);
        assertEquals(1f, tilted.getZoom(), 0f);
    }

    @Test
    public void liftingSnapsTheTiltToTheNearerEndAndKeepsIt() {
        // 0.6 is nearer 1 than 0, so lifting after a drag with no movement (500 to 500) is
        // expected to store 1.
        ShotglassViewController controller = controller(0.6f);
        drag(controller, 500, 500);
        assertEquals(1f, storedTilt(), 0f);
        // At full tilt a pinch zooms, so the snapped tilt is the one in force.
        pinch(controller, 200, 400, 800);
        // The span grows from 200 to 800, a factor of 4, and at full tilt the expected zoom is 2.
        assertEquals(2f, controller.getZoom(), 0.01f);

        ShotglassViewController other = controller(0.4f);
        // 0.4 is nearer 0, so the same still drag is expected to store 0.
        drag(other, 500, 500);
        assertEquals(0f, storedTilt(), 0f);
    }
}
