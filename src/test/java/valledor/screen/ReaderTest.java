/*
 * Writes generated books into root c and opens them in the reader through the emulator, with a
 * fresh start and first-run setup before each test. The tests check moving by line, page, tap and
 * drag, auto-scroll, the full-screen toggle, the jump list, rewrapping at a larger text size,
 * colour scheme cycling, decoding under each encoding setting, clamping of the opening offset, and
 * empty or missing files.
 */
package valledor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import valledor.ValleDor;

/** Jobs 5 and 6 and the Encoding setting: the reader, its menu, and the books' encodings. */
public class ReaderTest {
    private Emulator emulator;
    private File root;
    private ProgressScreen reader;

    @Before
    public void start() throws Exception {
        root = Emulator.fileSystem();
        emulator = Emulator.fresh().setUp();
        reader = emulator.reader();
    }

    @After
    public void stop() {
        emulator.stop();
    }

    private static String lines(int count) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++) text.append("Line ").append(i).append(" of a book that is long enough to wrap.\n");
        return text.toString();
    }

    /** Writes a book into the root c/ and opens it. */
    private void open(String name, byte[] content, int offset) throws Exception {
        Emulator.write(root, "c/" + name, content);
        emulator.open(name, offset);
    }

    /**
     * Auto-scroll moves the top line on its own over time, so the test polls for it rather than
     * checking at once.
     */
    private void waitForLine(final int line) throws InterruptedException {
        emulator.waitFor("top line " + line, new Emulator.Check() {
            public boolean ok() { return reader.lineIndex == line; }
        });
    }

    @Test
    public void readsWithKeysAutoScrollBarAndTaps() throws Exception {
        open("book.txt", lines(100).getBytes("UTF-8"), 0);
        // The number of lines the screen holds, which is the step for Right and Left.
        int page = reader.linesPerPage;
        emulator.key(Emulator.DOWN);
        assertEquals(1, reader.lineIndex);
        emulator.key(Emulator.RIGHT);
        assertEquals(1 + page, reader.lineIndex);
        emulator.key(Emulator.LEFT);
        assertEquals(1, reader.lineIndex);
        emulator.key(Emulator.UP);
        assertEquals(0, reader.lineIndex);

        // Fire starts and stops auto-scroll.
        emulator.key(Emulator.FIRE);
        assertTrue(reader.autoScrolling);
        waitForLine(1);
        emulator.key(Emulator.FIRE);
        assertFalse(reader.autoScrolling);
        int stopped = reader.lineIndex;
        // Two seconds with no movement shows that scrolling really stopped.
        Thread.sleep(2000);
        assertEquals(stopped, reader.lineIndex);

        int height = reader.getHeight2();
        // The right soft key toggles full screen: the reader takes the canvas height, then its own
        // height again.
        emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(emulator.canvas.getHeight(), reader.getHeight2());
        emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(height, reader.getHeight2());

        int width = reader.getWidth();
        // A tap near the right edge at mid height turns a page on, and one near the left edge
        // turns it back.
        emulator.tap(width - 3, height / 2);
        assertEquals(stopped + page, reader.lineIndex);
        emulator.tap(3, height / 2);
        assertEquals(stopped, reader.lineIndex);

        // Drag mode: a drag to the right over a third of the width turns a page on
        assertTrue(ValleDor.touchMode);
        ValleDor.touchScrollMode = 1;
        emulator.drag(10, height / 2, 10 + width / 2, height / 2);
        assertEquals(stopped + page, reader.lineIndex);

        // Close book while it scrolls: the next book does not scroll
        emulator.key(Emulator.FIRE);
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(4);
        open("next.txt", lines(100).getBytes("UTF-8"), 0);
        assertFalse(reader.autoScrolling);
    }

    @Test
    public void jumpsThenCancelsOrKeepsTheNewPlace() throws Exception {
        String book = lines(200);
        open("book.txt", book.getBytes("UTF-8"), 0);
        emulator.key(Emulator.SOFT_LEFT);
        // Menu item 0 opens the jump list, titled with the current percent.
        emulator.menu(0);
        assertEquals("Now at 0%", emulator.list().title);
        // Row 4 should land on the line holding the character at a tenth of the text.
        emulator.pick(4);
        assertTrue(reader.getCurrentOffset() <= book.length() / 10);
        assertTrue(book.length() / 10 < reader.getCurrentOffset() + reader.getCurrentLineText().length());
        emulator.key(Emulator.SOFT_RIGHT);
        assertSame(reader, emulator.screen());
        assertEquals(0, reader.lineIndex);

        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(0);
        emulator.pick(4);
        int jumped = reader.lineIndex;
        assertTrue(jumped > 0);
        // The left soft key keeps the place jumped to.
        emulator.key(Emulator.SOFT_LEFT);
        assertSame(reader, emulator.screen());
        assertEquals(jumped, reader.lineIndex);

        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(0);
        // Row 5 goes to the end, clamped so that a full last page shows, and row 0 goes back to
        // the top.
        emulator.pick(5);
        assertEquals(reader.getLineCount() - reader.linesPerPage, reader.lineIndex);
        emulator.pick(0);
        assertEquals(0, reader.lineIndex);
        emulator.key(Emulator.SOFT_LEFT);
    }

    @Test
    public void textSizeRewrapsAndKeepsTheTopText() throws Exception {
        open("book.txt", lines(100).getBytes("UTF-8"), 0);
        // Moving five lines down gives a top line whose offset is tracked across the rewrap.
        emulator.keys(Emulator.DOWN, 5);
        int offset = reader.getCurrentOffset();
        int lines = reader.getLineCount();
        emulator.key(Emulator.SOFT_LEFT);
        // Item 2 raises the zoom from 1 to 2; the bigger monospace font gives more lines, and the
        // new top line must still hold the old offset.
        emulator.menu(2);
        emulator.waitForReader();
        assertEquals(2, ValleDor.zoomLevel);
        assertSame(FontConfig.getFontSlot(0), javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_MONOSPACE, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_LARGE));
        assertTrue(reader.getLineCount() > lines);
        assertTrue(reader.getCurrentOffset() <= offset);
        assertTrue(offset < reader.getCurrentOffset() + reader.getCurrentLineText().length());
    }

    @Test
    public void colourSchemeStepsThroughTheTableAndWraps() throws Exception {
        open("book.txt", lines(10).getBytes("UTF-8"), 0);
        emulator.key(Emulator.SOFT_LEFT);
        // A tap below the menu's last row, once it has risen, picks nothing
        Thread.sleep(500);
        emulator.tap(reader.getWidth() / 2, emulator.canvas.getHeight() - 1);
        assertEquals(0, ((PopupList) emulator.screen()).getSelectedIndex());
        // Item 1 steps the colour scheme to row 1 of the table.
        emulator.menu(1);
        assertEquals(1, ValleDor.pageStyle);
        assertEquals(SoftKeys.COLOR_TABLE[1][0], FontConfig.getPaletteColor(0));
        // The test expects the menu to stay on item 1, so length - 1 more presses wrap the scheme
        // back to 0.
        emulator.keys(Emulator.FIRE, SoftKeys.COLOR_TABLE.length - 1);
        assertEquals(0, ValleDor.pageStyle);
        assertEquals(SoftKeys.COLOR_TABLE[0][2], FontConfig.getPaletteColor(2));
    }

    @Test
    public void decodesEachEncoding() throws Exception {
        String text = "Reader 阅读 ValleDor\n";
        // Indexed by the encoding setting; null entries are skipped.
        String[] charsets = {null, "UTF-16LE", "UTF-16BE", "UTF-8", null, "GB2312"};
        for (int encoding = 1; encoding < charsets.length; encoding++) {
            if (charsets[encoding] == null) continue;
            ValleDor.encoding = encoding;
            open("book" + encoding + ".txt", text.getBytes(charsets[encoding]), 0);
            // The charset name serves as the failure message.
            assertEquals(charsets[encoding], text, new String(reader.text));
            emulator.key(Emulator.SOFT_LEFT);
            // Each book is closed before the next is opened.
            emulator.menu(4);
        }
    }

    @Test
    public void opensAtAnOffsetNoLaterThanTheLastFullPage() throws Exception {
        String book = lines(100);
        // An offset 3 characters before the end is pulled back to the start of the last full page.
        open("book.txt", book.getBytes("UTF-8"), book.length() - 3);
        assertEquals(reader.getLineCount() - reader.linesPerPage, reader.lineIndex);
    }

    @Test
    public void anEmptyBookOpensEmptyAndAMissingOneShowsItsMessage() throws Exception {
        open("empty.txt", new byte[0], 0);
        // A zero-byte file still opens, with no text and an empty top line.
        assertEquals(0, reader.getTextLength());
        assertEquals("", reader.getCurrentLineText());
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(4);
        emulator.waitForTitle("ValleDor");

        // Opened directly, as this file is never written; the viewer shows the message, and the
        // left soft key returns to the start menu.
        emulator.canvas.openFile("file:///c/missing.txt", 0);
        emulator.waitFor("the message", new Emulator.Check() {
            public boolean ok() { return "File does not exist".equals(emulator.viewerText()); }
        });
        emulator.key(Emulator.SOFT_LEFT);
        emulator.waitForTitle("ValleDor");
    }
}
