/*
 * Drives the app through an Emulator: a fresh first start asks for the language, then shows a hint
 * screen where soft-key presses are recorded in LayoutSpacing, and ends on the start menu; a
 * set-up start opens About and returns to the menu.
 */
package valledor.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.text.LayoutSpacing;
import valledor.ValleDor;

/** Jobs 1, 2 and 10: first start, the start menu and About. */
public class StartTest {
    private Emulator emulator;

    @After
    public void stop() {
        emulator.stop();
    }

    @Test
    public void firstStartAsksLanguageAndSoftKeysThenOpensStartMenu() throws Exception {
        emulator = Emulator.fresh().start();
        assertEquals("Ngôn ngữ", emulator.list().title);
        assertArrayEquals(new String[] {"Tiếng Anh", "Tiếng Trung Quốc"}, emulator.list().items);

        // FIRE picks the highlighted first entry, Tiếng Anh, so language becomes 0 and translate
        // gives English for the Vietnamese word.
        emulator.key(Emulator.FIRE);
        assertTrue(emulator.screen() instanceof HintScreen);
        assertEquals(0, ValleDor.language);
        assertEquals("Next", ValleDor.translate("Ti\u1ebfp"));

        // Pressing left and then right teaches the app which key codes are the soft keys, and the
        // hint screen stays open.
        emulator.key(Emulator.SOFT_LEFT);
        emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(Emulator.SOFT_LEFT, LayoutSpacing.leftSoftKey);
        assertEquals(Emulator.SOFT_RIGHT, LayoutSpacing.rightSoftKey);
        assertTrue(emulator.screen() instanceof HintScreen);

        // A tap goes on as Next does
        emulator.tap(10, 10);
        emulator.waitForTitle("ValleDor");
        assertArrayEquals(new String[] {"Browser", "History", "Bookmarks", "Settings", "About", "Exit"}, emulator.list().items);
    }

    @Test
    public void aboutShowsTheAboutTextAndOkGoesBack() throws Exception {
        emulator = Emulator.fresh().setUp();
        // Index 4 is About in the menu order checked by the first test.
        emulator.pick(4);
        assertTrue(emulator.screen() instanceof TextViewer);
        assertTrue(emulator.viewerText().startsWith("ValleDor - a reader for .txt books."));

        // The left soft key acts as OK on the viewer and returns to the start menu.
        emulator.key(Emulator.SOFT_LEFT);
        emulator.waitForTitle("ValleDor");
    }
}
