/*
 * Exercises bookmarks and history over two identical 100-line books. Each test opens a book at a
 * character offset and then uses the reader menu, where item 3 adds a bookmark and item 4 closes
 * the book. Start menu rows 1 and 2 list History and Bookmarks. Rows show the file name, percent
 * and top line, and reading one back reopens that place.
 */
package valledor.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import valledor.BookEntry;
import valledor.ValleDor;

/** Jobs 7 and 8: bookmarks and history. */
public class ListsTest {
    private Emulator emulator;
    private File root;
    private ProgressScreen reader;
    private String book;

    @Before
    public void start() throws Exception {
        root = Emulator.fileSystem();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 100; i++) text.append("Line ").append(i).append(" of the book\n");
        book = text.toString();
        Emulator.write(root, "c/one.txt", book.getBytes("UTF-8"));
        Emulator.write(root, "c/two.txt", book.getBytes("UTF-8"));
        emulator = Emulator.fresh().setUp();
        reader = emulator.reader();
    }

    @After
    public void stop() {
        emulator.stop();
    }

    private int percent(String line) {
        return 100 * book.indexOf(line) / book.length();
    }

    private void readMenu(int item) throws InterruptedException {
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(item);
    }

    @Test
    public void bookmarksAreListedReadBackAndDeleted() throws Exception {
        // Set before opening so the bookmark stores them, and reset at the start menu so the
        // read-back must restore them.
        ValleDor.encoding = 3;
        ValleDor.textLanguage = 1;
        emulator.open("one.txt", book.indexOf("Line 50 "));
        readMenu(3);
        assertEquals("Bookmark added", emulator.viewerText());
        emulator.key(Emulator.SOFT_LEFT);
        assertSame(reader, emulator.screen());
        readMenu(4);
        emulator.open("two.txt", 0);
        readMenu(3);
        emulator.key(Emulator.SOFT_LEFT);
        readMenu(4);
        // A book opened this way closes back to the start menu.
        emulator.waitForTitle("ValleDor");

        ValleDor.encoding = 0;
        ValleDor.textLanguage = 0;
        // Start menu row 2 opens Bookmarks, expected in the order they were added here.
        emulator.pick(2);
        assertEquals("Bookmarks", emulator.list().title);
        assertTrue(emulator.list().items[0].startsWith("one.txt " + percent("Line 50 ") + "% Line 50 "));
        assertTrue(emulator.list().items[1].startsWith("two.txt 0% Line 0 "));

        // Read: the saved place, encoding and wrap mode
        emulator.key(Emulator.FIRE);
        // Item 0 of an entry's menu reads it.
        emulator.menu(0);
        emulator.waitForReader();
        assertEquals(3, ValleDor.encoding);
        assertEquals(1, ValleDor.textLanguage);
        assertTrue(reader.getCurrentLineText().startsWith("Line 50 "));
        // Closing a book read from Bookmarks returns to that list.
        readMenu(4);
        assertEquals("Bookmarks", emulator.list().title);

        // Delete the first, then all
        emulator.key(Emulator.FIRE);
        emulator.menu(1);
        assertEquals(1, emulator.list().items.length);
        assertTrue(emulator.list().items[0].startsWith("two.txt "));
        emulator.key(Emulator.FIRE);
        // Item 1 deleted one entry; item 2 deletes the rest and leaves a placeholder row.
        emulator.menu(2);
        assertArrayEquals(new String[] {"No bookmarks"}, emulator.list().items);
        assertEquals(0, ValleDor.bookmarkList.items.size());
        // Fire on the placeholder keeps the empty list on screen.
        emulator.key(Emulator.FIRE);
        assertEquals("Bookmarks", emulator.list().title);
    }

    @Test
    public void anEleventhBookmarkIsRefused() throws Exception {
        // Fills the list to its limit of 10 directly.
        for (int i = 0; i < 10; i++) ValleDor.bookmarkList.add(new BookEntry("file:///c/one.txt", "", 0, 0, 0, 1));
        emulator.open("one.txt", 0);
        readMenu(3);
        assertEquals("Bookmark not added (at most 10)", emulator.viewerText());
        assertEquals(10, ValleDor.bookmarkList.items.size());
    }

    @Test
    public void closedBooksAreListedNewestFirstReadBackAndCleared() throws Exception {
        // one.txt is closed twice, so History should hold it once, first, at its later place.
        emulator.open("one.txt", book.indexOf("Line 30 "));
        readMenu(4);
        emulator.open("two.txt", 0);
        readMenu(4);
        emulator.open("one.txt", book.indexOf("Line 40 "));
        readMenu(4);
        emulator.waitForTitle("ValleDor");

        emulator.pick(1);
        assertEquals("History", emulator.list().title);
        assertArrayEquals(new String[] {"one.txt " + percent("Line 40 ") + "% Line 40 of the book\n", "two.txt 0% Line 0 of the book\n"}, emulator.list().items);

        emulator.key(Emulator.FIRE);
        emulator.menu(0);
        emulator.waitForReader();
        assertEquals("Line 40 of the book\n", reader.getCurrentLineText());
        readMenu(4);

        emulator.key(Emulator.FIRE);
        // Item 1 clears the whole history.
        emulator.menu(1);
        assertArrayEquals(new String[] {"No history"}, emulator.list().items);
        assertTrue(ValleDor.recentList.items.isEmpty());
    }
}
