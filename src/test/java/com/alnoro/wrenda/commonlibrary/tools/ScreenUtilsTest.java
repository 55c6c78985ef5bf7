package com.alnoro.wrenda.commonlibrary.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenUtilsTest {
    @Test
    public void hexColoursRoundTripAndBadInputGivesBlack() {
        assertEquals(0xFF12ABEF, ScreenUtils.colorWithHexString("#12abef"));
        assertEquals(0x8012ABEF, ScreenUtils.colorWithHexString("8012ABEF"));
        assertEquals("#12ABEF", ScreenUtils.hexStringForColor(ScreenUtils.colorWithHexString("#12abef")));
        for (String bad : new String[] {null, "", "#12", "#GG0000"}) {
            assertEquals(0xFF000000, ScreenUtils.colorWithHexString(bad));
        }
    }

    @Test
    public void filtersDropEmojiIllegalAndUndrawableCharacters() {
        String smile = "\uD83D\uDE00";
        assertEquals("Hi !", ScreenUtils.removeEmoji("Hi " + smile + "\u2764\uFE0F!"));
        assertTrue(ScreenUtils.isEmojiString(smile));
        assertFalse(ScreenUtils.isEmojiString("a" + smile.charAt(0)));
        assertEquals("a\nb", ScreenUtils.removeIllegalCharactor("a\u0007\n\uE000b"));
        assertEquals("Crème 5€", ScreenUtils.removeIllegalCharactorEmoji("Crème 5€", false));
        assertEquals("aba ", ScreenUtils.removeIllegalCharactorEmoji("Żaba 日", false));
        assertEquals("Żaba ", ScreenUtils.removeIllegalCharactorEmoji("Żaba 日", true));
    }
}
