/*
 * Checks that IndicatorStyle.fromCode and EdgePosition.fromCode find constants by their numeric
 * code, not by their position in the enum, and return null, without throwing, for a code that no
 * constant has.
 */
package com.obnebex.common.view.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IndicatorCodesTest {

    @Test
    public void stylesAndEdgesAreFoundByTheirCodeNotTheirOrder() {
        assertEquals(IndicatorStyle.Triangle, IndicatorStyle.fromCode(1));
        assertEquals(IndicatorStyle.Point, IndicatorStyle.fromCode(3));
        assertEquals(IndicatorStyle.TriangleTop, IndicatorStyle.fromCode(4));
        // No style has code 5, so the lookup returns null.
        assertNull(IndicatorStyle.fromCode(5));
        assertEquals(EdgePosition.Top, EdgePosition.fromCode(1));
        assertNull(EdgePosition.fromCode(2));
    }
}
