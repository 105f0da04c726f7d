package com.obnebex.v360.views.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * dragged; the editor treats its end as outside the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipViewTest {

    private ClipView clip;

    @Before
    public void setUp() {
        clip = new ClipView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.leftOffset, "0dp").build());
        clip.setMaxDuration(120000);
        clip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        clip.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedRangeKeepsItsLengthWithinTheRecording() {
        assertEquals(0, clip.getMinValue());
        assertEquals(60000, clip.getMaxValue());

        float inside = clip.durationToPixels(30000);
        touch(MotionEvent.ACTION_DOWN, inside);
        touch(MotionEvent.ACTION_MOVE, inside + clip.durationToPixels(500000));
        assertEquals(120000, clip.getMaxValue());
        assertEquals(60000, clip.getMinValue());

        touch(MotionEvent.ACTION_MOVE, inside - clip.durationToPixels(500000));
        touch(MotionEvent.ACTION_UP, inside - clip.durationToPixels(500000));
        assertEquals(0, clip.getMinValue());
        assertEquals(60000, clip.getMaxValue());
    }

    @Test
    public void theRangeEndIsOutsideTheClip() {
        assertTrue(clip.containsValue(0));
        assertTrue(clip.containsValue(59999));
        assertFalse(clip.containsValue(60000));
        clip.setMaxDuration(30000);
        assertEquals(30000, clip.getMaxValue());
        assertFalse(clip.containsValue(30000));
    }
}
