package valledor.screen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.microedition.ImplementationInitialization;

import app.text.LayoutSpacing;
import valledor.RecentList;
import valledor.ValleDor;

/**
 * Test helper: MicroEmulator without a window (as its Headless app sets it up, with an in-memory
 * record store), one ValleDor at a time, and the device's keys and pointer.
 */
public final class Emulator {
    /**
     * Key codes of the emulated device's arrows, fire and soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * MicroEmulator's static setup runs once per JVM, and later tests reuse it.
     */
    private static boolean ready;
    public ValleDor app;
    public MainCanvas canvas;

    /** Sets the emulator up once, then forgets any saved settings and the static state they fill. */
    public static Emulator fresh() throws Exception {
        if (!ready) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                // Resources come from the current MIDlet's class, so they resolve only once a
                // MIDlet is running.
                public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            List params = new ArrayList();
            // An in-memory record store, so saved settings never outlive the test JVM.
            params.add("--rms");
            params.add("memory");
            new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ready = true;
        }
        try {
            // Deleting the store makes each test a first start, which setUp relies on to find the
            // language list.
            RecordStore.deleteRecordStore("mtr_settings");
        } catch (Exception e) {
            // no saved settings yet
        }
        // The settings live in static fields that outlast a test, so they are set back to
        // first-start values.
        ValleDor.homeLocation = null;
        ValleDor.language = ValleDor.textLanguage = ValleDor.encoding = ValleDor.pageStyle = ValleDor.touchScrollMode = 0;
        ValleDor.zoomLevel = 1;
        ValleDor.bookmarkList = new RecentList(10, 0);
        ValleDor.recentList = new RecentList(10, 1);
        LayoutSpacing.leftSoftKey = LayoutSpacing.rightSoftKey = 0;
        FontConfig.setPalette(0);
        FontConfig.setFontSizes(1);
        return new Emulator();
    }

    /** Makes a new file system root folder and serves it as the start command does (--impl). */
    public static File fileSystem() throws Exception {
        File root = Files.createTempDirectory("valledor-fs").toFile();
        Map parameters = new HashMap();
        parameters.put("fsRoot", root.getPath());
        ((ImplementationInitialization) Class.forName("host.MovableFileSystem").newInstance()).registerImplementation(parameters);
        return root;
    }

    public static void write(File root, String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Starts ValleDor as the emulator starts a MIDlet. */
    public Emulator start() throws Exception {
        app = new ValleDor();
        MIDletBridge.getMIDletAccess(app).startApp();
        // The canvas is private, so reflection reads it; renaming the field breaks every test.
        Field readerCanvas = ValleDor.class.getDeclaredField("readerCanvas");
        readerCanvas.setAccessible(true);
        canvas = (MainCanvas) readerCanvas.get(app);
        return this;
    }

    /** First start: English, the left and right soft keys, then Next, which opens the start menu. */
    public Emulator setUp() throws Exception {
        start();
        waitFor("language list", new Check() { public boolean ok() { return screen() instanceof ListMenu; } });
        // Fire picks English, the two soft keys teach the app their codes, and a second right soft
        // key is Next.
        key(FIRE);
        key(SOFT_LEFT);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        waitForTitle("ValleDor");
        return this;
    }

    public void stop() {
        // Stops the canvas's loop so it does not run on into the next test.
        if (canvas != null) canvas.stopCanvas();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** Presses and releases a key, then gives the canvas's loop a few frames to act on it. */
    public void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // 350 ms lets the canvas's loop act on the key before the next check.
        Thread.sleep(350);
    }

    public void keys(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) key(keyCode);
    }

    public void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(350);
    }

    public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        display().pointerPressed(x1, y1);
        display().pointerDragged(x2, y2);
        display().pointerReleased(x2, y2);
        Thread.sleep(350);
    }

    /** The part on screen now. */
    public FontConfig screen() {
        try {
            Field screens = MainCanvas.class.getDeclaredField("screens");
            Field current = MainCanvas.class.getDeclaredField("currentScreen");
            screens.setAccessible(true);
            current.setAccessible(true);
            // The part on screen is screens[currentScreen], both private fields of the canvas.
            return ((FontConfig[]) screens.get(canvas))[current.getInt(canvas)];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ListMenu list() {
        return (ListMenu) screen();
    }

    /** A part of the canvas, by its field name. */
    public Object part(String name) {
        try {
            Field field = MainCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ProgressScreen reader() {
        return (ProgressScreen) part("progress");
    }

    /** The text that the text viewer shows. */
    public String viewerText() {
        ScrollState text = ((TextViewer) part("viewer")).textView;
        return text.text == null ? null : new String(text.text);
    }

    public interface Check {
        boolean ok();
    }

    public void waitFor(String what, Check check) throws InterruptedException {
        // 100 tries 50 ms apart give five seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            if (check.ok()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public void waitForTitle(final String title) throws InterruptedException {
        waitFor("list titled " + title, new Check() {
            public boolean ok() { return screen() instanceof ListMenu && title.equals(list().title); }
        });
    }

    /** Picks a row of the list on screen with the keys, as a user does. */
    public void pick(int row) throws InterruptedException {
        // Moves from the current selection, one key press per row.
        choose(list().getSelectedIndex(), row);
    }

    /** Picks an item of the popup menu on screen. */
    public void menu(int item) throws InterruptedException {
        choose(((PopupList) screen()).getSelectedIndex(), item);
    }

    private void choose(int selected, int wanted) throws InterruptedException {
        // Up or down by the distance between the rows, then Fire; no wrap-around is used.
        keys(wanted < selected ? UP : DOWN, Math.abs(wanted - selected));
        key(FIRE);
    }

    /** Opens a book of the root c/ the way the browser and the lists do, and waits for the reader. */
    public void open(String name, int offset) throws InterruptedException {
        canvas.openFile("file:///c/" + name, offset);
        waitForReader();
    }

    public void waitForReader() throws InterruptedException {
        waitFor("the reader", new Check() {
            // The reader being on screen is not enough: its text must be loaded too.
            public boolean ok() { return screen() == reader() && reader().text != null; }
        });
    }
}
