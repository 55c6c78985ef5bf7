/*
 * Checks that mathRound2Int rounds .5 away from zero for both signs and maps NaN to 0.
 */
package com.alnoro.wrenda.commonlibrary.tools.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {
    @Test
    public void roundsHalvesAwayFromZeroAndNaNToZero() {
        assertEquals(3, MathUtils.mathRound2Int(2.5f));
        assertEquals(-3, MathUtils.mathRound2Int(-2.5f));
        assertEquals(2, MathUtils.mathRound2Int(2.49f));
        assertEquals(0, MathUtils.mathRound2Int(Float.NaN));
    }
}
