/*
 * Works the Settings list, row 3 of the start menu, and Exit. The first test checks that each
 * picker opens on the current value and stores the choice, that the UI language relabels lists at
 * once, and that some rows change a value in place. The second sets every saved value by hand,
 * exits, and starts again on the same in-memory record store with the defaults put back. It then
 * expects each value and both lists restored.
 */
package valledor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Test;

import app.text.LayoutSpacing;
import valledor.BookEntry;
import valledor.ValleDor;

/** Jobs 9 and 11: the settings, and what Exit saves for the next start. */
public class SettingsTest {
    private Emulator emulator;

    @After
    public void stop() {
        emulator.stop();
    }

    /** Opens a picker of the Settings list, checks that it starts on the current value, and picks. */
    private void choose(int setting, String title, int current, int choice) throws InterruptedException {
        emulator.pick(setting);
        assertEquals(title, emulator.list().title);
        assertEquals(current, emulator.list().getSelectedIndex());
        emulator.pick(choice);
        // Each picker closes back to Settings once a choice is made.
        emulator.waitForTitle("Settings");
    }

    @Test
    public void eachSettingOpensOnItsValueAndSetsIt() throws Exception {
        emulator = Emulator.fresh().setUp();
        emulator.pick(3);
        emulator.waitForTitle("Settings");

        // Rows 0, 2 and 6 are Encoding, Text language and Touch mode, each 0 after Emulator.fresh.
        choose(0, "Encoding", 0, 5);
        assertEquals(5, ValleDor.encoding);
        choose(2, "Text language", 0, 1);
        assertEquals(1, ValleDor.textLanguage);
        choose(6, "Touch mode", 0, 1);
        assertEquals(1, ValleDor.touchScrollMode);

        // The UI language changes the labels at once
        emulator.pick(1);
        assertEquals("UI language", emulator.list().title);
        emulator.pick(1);
        // Picking Chinese retitles the Settings list at once.
        emulator.waitForTitle("设置");
        assertEquals(1, ValleDor.language);
        assertEquals("界面语言", emulator.list().items[1]);
        // Reopened, the picker starts on Chinese, and row 0 sets English back.
        emulator.pick(1);
        assertEquals(1, emulator.list().getSelectedIndex());
        emulator.pick(0);
        emulator.waitForTitle("Settings");
        assertEquals(0, ValleDor.language);

        // Rows 3 and 4 change values in place with no picker: page style from 0 to 1, and zoom
        // from 1 to 2 with a large monospace font in slot 1.
        emulator.pick(3);
        assertEquals(1, ValleDor.pageStyle);
        emulator.pick(4);
        assertEquals(2, ValleDor.zoomLevel);
        assertSame(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE), FontConfig.getFontSlot(1));
        assertEquals(4, emulator.list().getSelectedIndex());

        // Row 5 reruns the soft key setup of the first start: left, right, then right for Next.
        emulator.pick(5);
        assertTrue(emulator.screen() instanceof HintScreen);
        emulator.key(Emulator.SOFT_LEFT);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForTitle("Settings");
    }

    @Test
    public void exitSavesAndTheNextStartRestoresEverything() throws Exception {
        emulator = Emulator.fresh().setUp();
        // Every value differs from what Emulator.fresh sets, so each restore is visible.
        ValleDor.encoding = 3;
        ValleDor.language = 1;
        ValleDor.textLanguage = 1;
        ValleDor.pageStyle = 2;
        ValleDor.zoomLevel = 0;
        ValleDor.touchScrollMode = 1;
        ValleDor.homeLocation = "file:///c/books/";
        FontConfig.setPalette(2);
        FontConfig.setFontSizes(0);
        FontConfig.setFontSlot(3, 2);
        ValleDor.bookmarkList.add(new BookEntry("file:///c/a.txt", "top a", 10, 3, 1, 100));
        ValleDor.bookmarkList.add(new BookEntry("file:///c/b.txt", "top b", 20, 0, 0, 200));
        ValleDor.recentList.add(new BookEntry("file:///c/c.txt", "top c", 30, 0, 0, 300));
        ValleDor.recentList.add(new BookEntry("file:///c/d.txt", "top d", 40, 5, 1, 400));
        // Start menu row 5 is Exit.
        emulator.pick(5);
        // Saving is taken as done once no ShutdownThread runs and recentList has been cleared to
        // null.
        emulator.waitFor("the shutdown", new Emulator.Check() {
            public boolean ok() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getClass().getName().equals("valledor.ShutdownThread")) return false;
                }
                return ValleDor.recentList == null;
            }
        });

        // Another start on the same record store, with the defaults first
        ValleDor.encoding = ValleDor.language = ValleDor.textLanguage = ValleDor.pageStyle = ValleDor.touchScrollMode = 0;
        ValleDor.zoomLevel = 1;
        ValleDor.homeLocation = null;
        LayoutSpacing.leftSoftKey = LayoutSpacing.rightSoftKey = 0;
        FontConfig.setPalette(0);
        FontConfig.setFontSizes(1);
        emulator.start();
        emulator.waitForTitle("ValleDor");
        // The first start menu label in Chinese shows that the UI language came back.
        assertEquals("浏览", emulator.list().items[0]);

        assertEquals(3, ValleDor.encoding);
        assertEquals(1, ValleDor.language);
        assertEquals(1, ValleDor.textLanguage);
        assertEquals(2, ValleDor.pageStyle);
        assertEquals(0, ValleDor.zoomLevel);
        assertEquals(1, ValleDor.touchScrollMode);
        // The soft key codes come from the key presses in setUp and were saved too.
        assertEquals(Emulator.SOFT_LEFT, LayoutSpacing.leftSoftKey);
        assertEquals(Emulator.SOFT_RIGHT, LayoutSpacing.rightSoftKey);
        assertEquals(SoftKeys.COLOR_TABLE[2][0], FontConfig.getPaletteColor(0));
        assertEquals(SoftKeys.COLOR_TABLE[2][2], FontConfig.getPaletteColor(2));
        // Font sizes 0 put the small font in slot 0, and setFontSlot(3, 2) should come back as the
        // large monospace font.
        assertSame(FontConfig.smallFont, FontConfig.getFontSlot(0));
        assertSame(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE), FontConfig.getFontSlot(3));
        assertEquals("file:///c/books/", ValleDor.homeLocation);

        assertEquals(2, ValleDor.bookmarkList.items.size());
        assertEquals("file:///c/a.txt", ValleDor.bookmarkList.get(0).path);
        BookEntry b = ValleDor.bookmarkList.get(1);
        // Percent is offset over size: 20 of 200 and 40 of 400 are both 10.
        assertEquals("file:///c/b.txt top b 20 0 0 10", b.path + " " + b.lineText + " " + b.offset + " " + b.encoding + " " + b.textLanguage + " " + b.getPercent());
        assertEquals(2, ValleDor.recentList.items.size());
        BookEntry d = ValleDor.recentList.get(0);
        assertEquals("file:///c/d.txt top d 40 5 1 10", d.path + " " + d.lineText + " " + d.offset + " " + d.encoding + " " + d.textLanguage + " " + d.getPercent());
        assertEquals("file:///c/c.txt", ValleDor.recentList.get(1).path);
    }
}
