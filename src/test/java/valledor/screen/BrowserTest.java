/*
 * Drives the file browser in the emulator over a temporary tree with the roots c and e. The first
 * test walks from the roots into c/books, opens story.txt in the reader, closes it back to that
 * folder, and climbs out with .. and the right soft key. The second sets c/books as home, checks
 * that the Browser entry reopens it, and checks that the roots show once the folder is deleted.
 */
package valledor.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import valledor.ValleDor;

/** Jobs 3 and 4: browse and open, and the browser's options. */
public class BrowserTest {
    private Emulator emulator;
    private File root;

    @Before
    public void files() throws Exception {
        root = Emulator.fileSystem();
        Emulator.write(root, "c/books/story.txt", "First line of the story\nSecond line\n".getBytes("UTF-8"));
        Emulator.write(root, "c/books/cover.jpg", new byte[] {1, 2, 3});
        new File(root, "c/books/sub").mkdirs();
        new File(root, "e").mkdirs();
        // setUp leaves the start menu on screen, and its first row opens the browser.
        emulator = Emulator.fresh().setUp();
        emulator.pick(0);
    }

    @After
    public void stop() {
        emulator.stop();
    }

    private void open(String item) throws InterruptedException {
        emulator.pick(Arrays.asList(emulator.list().items).indexOf(item));
    }

    @Test
    public void browsesFoldersOpensABookAndGoesBackUp() throws Exception {
        assertTrue(emulator.screen() instanceof FileBrowser);
        assertEquals("Roots", emulator.list().title);
        String[] roots = emulator.list().items.clone();
        // The roots are sorted first, so the check does not depend on the order they come in.
        Arrays.sort(roots);
        assertArrayEquals(new String[] {"c/", "e/"}, roots);

        open("c/");
        assertEquals("/c/", emulator.list().title);
        assertArrayEquals(new String[] {"..", "books/"}, emulator.list().items);
        open("books/");
        assertEquals("/c/books/", emulator.list().title);
        // Expects the parent entry first, the folder before the text file, and cover.jpg left out.
        assertArrayEquals(new String[] {"..", "sub/", "story.txt"}, emulator.list().items);

        open("story.txt");
        emulator.waitFor("the book in the reader", new Emulator.Check() {
            public boolean ok() { return emulator.screen() instanceof ProgressScreen; }
        });
        assertEquals("First line of the story\n", emulator.reader().getCurrentLineText());

        // Close book returns to the folder
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(4);
        assertEquals("/c/books/", emulator.list().title);
        open("..");
        assertEquals("/c/", emulator.list().title);
        open("books/");
        // With no menu open, the right soft key climbs one folder, and from a top folder it goes
        // to the roots.
        emulator.key(Emulator.SOFT_RIGHT);
        assertEquals("/c/", emulator.list().title);
        emulator.key(Emulator.SOFT_RIGHT);
        assertEquals("Roots", emulator.list().title);
    }

    @Test
    public void setAsHomeReopensThatFolderAndAMissingHomeShowsTheRoots() throws Exception {
        open("c/");
        open("books/");
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(0);
        // Menu item 0 stores the folder as a file URL and reports Done in the text viewer.
        assertEquals("file:///c/books/", ValleDor.homeLocation);
        assertEquals("Done", emulator.viewerText());
        emulator.key(Emulator.SOFT_LEFT);
        assertEquals("/c/books/", emulator.list().title);

        // Root, then Main menu and Browser: the home folder again
        emulator.key(Emulator.SOFT_LEFT);
        emulator.menu(2);
        assertEquals("Roots", emulator.list().title);
        emulator.key(Emulator.SOFT_LEFT);
        // Item 6 leads to the start menu, whose first row now opens the home folder instead of the
        // roots.
        emulator.menu(6);
        emulator.waitForTitle("ValleDor");
        emulator.pick(0);
        assertEquals("/c/books/", emulator.list().title);

        // The contents go first, as File.delete removes only an empty folder.
        new File(root, "c/books/sub").delete();
        new File(root, "c/books/story.txt").delete();
        new File(root, "c/books/cover.jpg").delete();
        new File(root, "c/books").delete();
        emulator.key(Emulator.SOFT_LEFT);
        // With the home folder gone, item 1 falls back to the roots list.
        emulator.menu(1);
        assertEquals("Roots", emulator.list().title);
    }
}
