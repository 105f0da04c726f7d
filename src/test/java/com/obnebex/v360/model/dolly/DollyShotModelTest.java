package com.obnebex.v360.model.dolly;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pan path of a dolly shot: key frames recorded while the clip plays, and the angle the export
 * reads for each frame time.
 */
@RunWith(RobolectricTestRunner.class)
public class DollyShotModelTest {

    private static final float EPS = 0.001f;

    @Test
    public void interpolatesBetweenKeyFramesAndHoldsOutsideThem() {
        DollyShotModel shot = new DollyShotModel();
        shot.startDollyShot(1000, 10);
        shot.updateDollyShot(2000, 50);
        shot.endDollyShot(3000, 90);

        assertEquals(30, shot.getAngleAt(1500), EPS);
        assertEquals(70, shot.getAngleAt(2500), EPS);
        // Before the first key frame its angle applies, after the last the locked end angle.
        assertEquals(10, shot.getAngleAt(0), EPS);
        assertEquals(90, shot.getAngleAt(9000), EPS);
        assertEquals(0, new DollyShotModel().getAngleAt(500), EPS);
    }

    @Test
    public void panTakesTheShorterWayRoundAndStaysWithinATurn() {
        DollyShotModel shot = new DollyShotModel();
        shot.startDollyShot(0, 350);
        shot.endDollyShot(1000, 10);

        assertEquals(355, shot.getAngleAt(250), EPS);
        assertEquals(5, shot.getAngleAt(750), EPS);

        DollyShotModel back = new DollyShotModel();
        back.startDollyShot(0, 10);
        back.endDollyShot(1000, 350);
        assertEquals(5, back.getAngleAt(250), EPS);
        assertEquals(355, back.getAngleAt(750), EPS);
    }

    @Test
    public void aLockedEndHoldsUntilTheNextShot() {
        DollyShotModel shot = new DollyShotModel();
        shot.startDollyShot(0, 0);
        shot.endDollyShot(1000, 90);
        shot.startDollyShot(2000, 180);
        shot.endDollyShot(3000, 270);

        assertEquals(90, shot.getAngleAt(1500), EPS);
        assertEquals(225, shot.getAngleAt(2500), EPS);
    }

    @Test
    public void recordingAgainOverwritesTheSpanItCovers() {
        DollyShotModel shot = new DollyShotModel();
        shot.startDollyShot(0, 0);
        shot.updateDollyShot(500, 10);
        shot.updateDollyShot(1000, 20);
        shot.endDollyShot(1500, 30);

        shot.startDollyShot(0, 100);
        shot.updateDollyShot(1000, 200);

        assertEquals(150, shot.getAngleAt(500), EPS);
        assertEquals(200, shot.getAngleAt(1000), EPS);
        // The old locked end after the new span is kept.
        assertEquals(30, shot.getAngleAt(2000), EPS);
    }

    @Test
    public void aShotStartedInsideAnotherLeadsInFromThePathAngle() {
        DollyShotModel shot = new DollyShotModel();
        shot.startDollyShot(0, 0);
        shot.updateDollyShot(1000, 100);
        shot.updateDollyShot(2000, 100);
        shot.endDollyShot(3000, 100);

        shot.startDollyShot(500, 300);

        // One ms before the new start the old path still applies; the jump is only at the start.
        assertEquals(50, shot.getAngleAt(499), 0.2f);
        assertEquals(300, shot.getAngleAt(500), EPS);
    }
}
