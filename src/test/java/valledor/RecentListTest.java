/*
 * Checks history mode: the newest entry goes first, a path matching a listed one in any case
 * replaces it, and an eleventh entry drops the oldest.
 */
package valledor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the history (RecentList mode 1). */
public class RecentListTest {
    private static BookEntry entry(String path, int offset, int size) {
        return new BookEntry(path, "", offset, 0, 0, size);
    }

    @Test
    public void historyPutsTheNewestFirstReplacesTheSamePathInAnyCaseAndDropsTheOldest() {
        RecentList history = new RecentList(10, 1);
        for (int i = 0; i < 10; i++) history.add(entry("file:///c/" + i + ".txt", 0, 1));
        history.add(entry("FILE:///C/5.TXT", 7, 10));
        assertEquals(10, history.items.size());
        // Offset 7 of size 10 gives 70 percent, and 9.txt, added last before, now comes second.
        assertEquals(70, history.get(0).getPercent());
        assertEquals("file:///c/9.txt", history.get(1).path);

        history.add(entry("file:///c/new.txt", 0, 0));
        assertEquals(10, history.items.size());
        // Of 5, 9, 8, 7, 6, 4, 3, 2, 1, 0 the new entry pushes out 0, so 1 is last.
        assertEquals("file:///c/1.txt", history.get(9).path);
        assertEquals(0, history.get(0).getPercent());
    }
}
