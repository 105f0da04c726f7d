package com.obnebex.v360.util.geometry;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GeometryUtilsTest {

    @Test
    public void pointLiesAtTheDistanceOnTheWayToTheTarget() {
        // 3-4-5 triangle: 10 along the hypotenuse from (1, 2) towards (7, 10)
        assertArrayEquals(new float[]{7f, 10f}, GeometryUtils.pointTowards(1f, 2f, 7f, 10f, 10f), 1e-4f);
        assertArrayEquals(new float[]{4f, 6f}, GeometryUtils.pointTowards(1f, 2f, 7f, 10f, 5f), 1e-4f);
        // towards a point on the left
        assertArrayEquals(new float[]{-2f, 0f}, GeometryUtils.pointTowards(0f, 0f, -8f, 0f, 2f), 1e-4f);
    }
}
