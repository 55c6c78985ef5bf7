/*
 * Checks that createColorStateList gives its first colour to any state set that includes enabled,
 * even with pressed added, and its second colour to every other set, including pressed alone and
 * the empty set.
 */
package com.zalrolix.ui;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListsTest {
    @Test
    public void enabledStatesGetTheFirstColourAndAllOthersTheSecond() {
        ColorStateList colors = ColorStateLists.createColorStateList(Color.RED, Color.GRAY);
        int[] enabledPressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};
        assertEquals(Color.RED, colors.getColorForState(enabledPressed, 0));
        assertEquals(Color.GRAY, colors.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        assertEquals(Color.GRAY, colors.getColorForState(new int[0], 0));
    }
}
