/*
 * Checks ClipView's draggable time range and ClipControl's drawing under Robolectric.
 * measuredClip() builds a ClipView from an attribute set that carries leftOffset, gives it a
 * 120000 ms recording and measures it. touch() feeds single-finger events straight to
 * onTouchEvent, and time positions become x coordinates through the view's own durationToPixels.
 * The drawing test passes as long as every draw() call returns within the timeout.
 */
package com.obnebex.v360.views.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obnebex.v360.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clip range picked on the timeline stays inside the recording and keeps its length when
 * dragged; the editor treats its end as outside the clip. The editor's clip control draws the
 * spans around any angle it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipViewTest {

    private ClipView clip;

    @Before
    public void setUp() {
        // Rebuilt before every test with no left offset; the offset test replaces it with its own
        // view.
        clip = measuredClip("0dp");
    }

    /** A two-minute timeline with the given empty space before it, measured as a layout would. */
    private static ClipView measuredClip(String leftOffset) {
        ClipView view = new ClipView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.leftOffset, leftOffset).build());
        view.setMaxDuration(120000);
        // The width is left to the view (UNSPECIFIED) and the height is fixed at 200 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        return view;
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every touch uses y = 10 and the same time for down and event, so only x differs between
        // calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        clip.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedRangeKeepsItsLengthWithinTheRecording() {
        assertEquals(0, clip.getMinValue());
        // The expected starting range is 0 to 60000 ms, half of the two-minute recording.
        assertEquals(60000, clip.getMaxValue());

        // Touching at 30000 ms puts the finger in the middle of the range.
        float inside = clip.durationToPixels(30000);
        touch(MotionEvent.ACTION_DOWN, inside);
        // A drag worth 500000 ms overshoots the 120000 ms end, so the expected range is pinned
        // there with its 60000 ms length, from 60000 to 120000.
        touch(MotionEvent.ACTION_MOVE, inside + clip.durationToPixels(500000));
        assertEquals(120000, clip.getMaxValue());
        assertEquals(60000, clip.getMinValue());

        // The move is measured from the down point, not from the last move, so the same distance
        // leftward pins the range at the start, 0 to 60000.
        touch(MotionEvent.ACTION_MOVE, inside - clip.durationToPixels(500000));
        touch(MotionEvent.ACTION_UP, inside - clip.durationToPixels(500000));
        assertEquals(0, clip.getMinValue());
        assertEquals(60000, clip.getMaxValue());
    }

    @Test
    public void theRangeEndIsOutsideTheClip() {
        assertTrue(clip.containsValue(0));
        assertTrue(clip.containsValue(59999));
        // The range is half-open, [min, max): 59999 is inside and 60000 is not.
        assertFalse(clip.containsValue(60000));
        // Shortening the recording below the range end of 60000 is expected to pull the end back
        // to 30000, which is then also outside the clip.
        clip.setMaxDuration(30000);
        assertEquals(30000, clip.getMaxValue());
        assertFalse(clip.containsValue(30000));
    }

    @Test
    public void rangeOnAnOffsetTimelineMovesByTheDragOnly() {
        clip = measuredClip("100dp");
        // Adding 100 px for 100dp assumes one pixel per dp.
        float inside = 100 + clip.durationToPixels(30000);
        touch(MotionEvent.ACTION_DOWN, inside);
        touch(MotionEvent.ACTION_MOVE, inside + clip.durationToPixels(10000));
        // Dragging by 10000 ms shifts 0..60000 to 10000..70000; the test allows 2 ms either way.
        assertEquals(10000, clip.getMinValue(), 2);
        assertEquals(70000, clip.getMaxValue(), 2);
    }

    /**
     * The test fails if the twelve draws, at angles 0, 30 and so on up to 330, take over 10 s, and
     * it also fails on any exception; it makes no other assertion.
     */
    @Test(timeout = 10000)
    public void clipControlDrawsItsSpansAtEveryAngle() {
        ClipControl control = new ClipControl(RuntimeEnvironment.getApplication());
        control.setActive(true);
        control.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 600, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        for (int angle = 0; angle < 360; angle += 30) {
            control.setAngle(angle);
            control.draw(canvas);
        }
    }
}
