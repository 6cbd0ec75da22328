package valledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the bookmark list (mode 0) and the history (mode 1). */
public class RecentListTest {
    private static BookEntry entry(String title, int position, int size) {
        return new BookEntry(title, "", position, 0, 0, size);
    }

    @Test
    public void bookmarksKeepTheirOrderAndRefuseAnEleventh() {
        RecentList bookmarks = new RecentList(10, 0);
        for (int i = 0; i < 10; i++) assertTrue(bookmarks.add(entry("file:///c/" + i + ".txt", 0, 1)));
        assertFalse(bookmarks.add(entry("file:///c/10.txt", 0, 1)));
        assertEquals(10, bookmarks.items.size());
        assertEquals("file:///c/0.txt", bookmarks.get(0).title);
    }

    @Test
    public void historyPutsTheNewestFirstReplacesTheSameTitleInAnyCaseAndDropsTheOldest() {
        RecentList history = new RecentList(10, 1);
        for (int i = 0; i < 10; i++) history.add(entry("file:///c/" + i + ".txt", 0, 1));
        history.add(entry("FILE:///C/5.TXT", 7, 10));
        assertEquals(10, history.items.size());
        assertEquals(70, history.get(0).getPercent());
        assertEquals("file:///c/9.txt", history.get(1).title);

        history.add(entry("file:///c/new.txt", 0, 0));
        assertEquals(10, history.items.size());
        assertEquals("file:///c/1.txt", history.get(9).title);
        assertEquals(0, history.get(0).getPercent());
    }
}
