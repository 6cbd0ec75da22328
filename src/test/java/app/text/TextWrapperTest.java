/*
 * Tests line breaking with the emulator's first font slot: wrapping by pixel width, wrapping by a
 * count of wide characters, and rewriting carriage returns as line ends.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import valledor.screen.Emulator;
import valledor.screen.FontConfig;

/** The line breaking that the reader rests on. */
public class TextWrapperTest {
    private static Font font;

    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.fresh();
        font = FontConfig.getFontSlot(0);
    }

    @Test
    public void pixelWidthBreaksAfterTheLastSpaceThatFitsAndAfterEachLineFeed() {
        char[] text = "aaa bbb ccc\nd".toCharArray();
        // The width fits "aaa bbb c", so lines break after the space: "aaa bbb " is 8, "ccc\n" is
        // 4 and "d" is 1.
        assertArrayEquals(new int[] {8, 4, 1}, TextWrapper.wrapText(text, 0, font, font.stringWidth("aaa bbb c")));
    }

    @Test
    public void fixedCountTakesAsManyCharsAsWideCharsFit() {
        char[] text = "abcdefg\nhi".toCharArray();
        int width = 3 * font.charWidth(TextWrapper.indentChar);
        // Mode 1 gives "abc" and "def", then "g\n" and "hi", split at the line feed.
        assertArrayEquals(new int[] {3, 3, 2, 2}, TextWrapper.wrapText(text, 1, font, width));
    }

    @Test
    public void carriageReturnsBecomeLineEnds() {
        char[] text = "a\r\nb\rc".toCharArray();
        int[] lengths = TextWrapper.wrapText(text, 0, font, 1000);
        // The array is changed in place: "\r\n" becomes a space and a line feed and a lone "\r" a
        // line feed, so the offsets come out 0, 3, 5.
        assertEquals("a \nb\nc", new String(text));
        assertArrayEquals(new int[] {3, 2, 1}, lengths);
        assertArrayEquals(new int[] {0, 3, 5}, TextWrapper.cumulativeOffsets(lengths));
    }
}
