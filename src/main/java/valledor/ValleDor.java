/*
 * MIDlet entry point that holds the app-wide static state: settings, the string table, the
 * bookmark and recent lists, and the code table loaded on demand. loadSettings reads record 1 of
 * the "mtr_settings" store field by field. destroyApp writes the same fields in the same order, so
 * a change to one must be mirrored in the other. destroyApp then hands final teardown to
 * ShutdownThread, which uses the static accessors at the end of the class.
 */
package valledor;

import app.text.Gb2312Table;
import app.text.LayoutSpacing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import valledor.screen.FontConfig;
import valledor.screen.MainCanvas;

public class ValleDor extends MIDlet {
    public static String homeLocation;
    /**
     * Set when loading fails, so the next save adds a record instead of overwriting record 1.
     */
    public static boolean needsNewRecord;
    public static int language;
    public static int textLanguage;
    public static int encoding;
    public static int pageStyle;
    public static int zoomLevel = 1;
    public static Hashtable strings;
    /**
     * Bookmarks append until there are 10 and then refuse more. Recent books keep the newest
     * first, with one entry per path.
     */
    public static RecentList bookmarkList = new RecentList(10, 0);
    public static RecentList recentList = new RecentList(10, 1);
    /**
     * Loaded by loadCharTable and dropped by releaseCharTable around table-based decodes.
     */
    public static Gb2312Table charTable;
    public static int touchScrollMode;
    public static boolean pendingSave;
    public static boolean touchMode;
    private MainCanvas readerCanvas;
    private Thread workerThread;

    public ValleDor() {
        strings = new Hashtable();
        readerCanvas = new MainCanvas(this);
        // The worker thread comes from the canvas, and ShutdownThread joins it on exit.
        workerThread = readerCanvas.getThread();
        charTable = null;
    }

    public static void loadCharTable() {
        // Loads only once. On failure the error is printed and charTable stays null.
        if (charTable == null) {
            try {
                charTable = new Gb2312Table();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseCharTable() {
        charTable = null;
        System.gc();
    }

    public final void loadStrings() {
        try {
            // The file holds an int count and then that many key and value UTF string pairs. A
            // repeated key replaces the earlier value.
            InputStream stream = this.getClass().getResourceAsStream(language == 0 ? "/lang/en.lang" : "/lang/cn.lang");
            DataInputStream in = new DataInputStream(stream);
            int count = in.readInt();

            for(int i = 0; i < count; ++i) {
                strings.put(in.readUTF(), in.readUTF());
            }

            in.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void loadSettings() {
        RecordStore store = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            // Opening with false throws when the store does not exist, and the catch turns that
            // into needsNewRecord = true.
            store = RecordStore.openRecordStore("mtr_settings", false);
            bais = new ByteArrayInputStream(store.getRecord(1));
            dis = new DataInputStream(bais);
            // The field order here must match the writes in destroyApp.
            encoding = dis.readInt();
            language = dis.readInt();
            textLanguage = dis.readInt();
            pageStyle = dis.readInt();
            zoomLevel = dis.readInt();
            touchScrollMode = dis.readInt();
            LayoutSpacing.leftSoftKey = dis.readInt();
            LayoutSpacing.rightSoftKey = dis.readInt();
            FontConfig.setPaletteColor(0, dis.readInt());
            FontConfig.setPaletteColor(1, dis.readInt());
            FontConfig.setPaletteColor(2, dis.readInt());
            FontConfig.setPaletteColor(3, dis.readInt());
            // Font slots come back as the codes destroyApp writes: 0 for small, 1 for medium, 2
            // for any other font.
            FontConfig.setFontSlot(0, dis.readInt());
            FontConfig.setFontSlot(1, dis.readInt());
            FontConfig.setFontSlot(2, dis.readInt());
            FontConfig.setFontSlot(3, dis.readInt());
            // Bookmark entries are written in list order and added back in that same order.
            int count = dis.readInt();
            // A fresh list replaces the one built at class load, so no earlier entries are kept.
            bookmarkList = new RecentList(10, 0);

            int i;
            String path;
            String lineText;
            int offset;
            int bookEncoding;
            int bookLanguage;
            int total;
            for(i = 0; i < count; ++i) {
                path = dis.readUTF();
                lineText = dis.readUTF();
                offset = dis.readInt();
                bookEncoding = dis.readInt();
                bookLanguage = dis.readInt();
                total = dis.readInt();
                bookmarkList.add(new BookEntry(path, lineText, offset, bookEncoding, bookLanguage, total));
            }

            count = dis.readInt();
            // destroyApp writes recent entries from last to first, and each add puts its entry at
            // the front, so the saved order comes back. For example, [A, B, C] is written as C, B,
            // A and rebuilt as [A, B, C].
            recentList = new RecentList(10, 1);

            for(i = 0; i < count; ++i) {
                path = dis.readUTF();
                lineText = dis.readUTF();
                offset = dis.readInt();
                bookEncoding = dis.readInt();
                bookLanguage = dis.readInt();
                total = dis.readInt();
                recentList.add(new BookEntry(path, lineText, offset, bookEncoding, bookLanguage, total));
            }

            homeLocation = dis.readUTF();
            dis.close();
            // Nulling each closed resource stops the finally block from closing it again.
            dis = null;
            bais.close();
            bais = null;
            store.closeRecordStore();
            store = null;
            // Strings load after language is read, because language picks the file.
            this.loadStrings();
            // Cleared only after every field has been read.
            needsNewRecord = false;
        } catch (Exception e) {
            e.printStackTrace();
            needsNewRecord = true;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public static String translate(String key) {
        // A missing key comes back unchanged as its own text.
        return strings.containsKey(key) ? (String)strings.get(key) : key;
    }

    public static String baseName(String path) {
        // "a/b.txt" gives "b.txt", and a path with no slash is kept whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void startApp() {
        Display display = Display.getDisplay(this);
        // Runs on each start or resume and shows the reader canvas.
        display.setCurrent(readerCanvas);
    }

    public void pauseApp() {
    }

    /**
     * Saves all settings and lists to the store, clears the display and starts ShutdownThread,
     * which finishes teardown and calls notifyDestroyed. The display reset and the thread start
     * happen even when saving fails.
     */
    public void destroyApp(boolean unconditional) {
        RecordStore store = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            // Opening with true creates the store when it is absent.
            store = RecordStore.openRecordStore("mtr_settings", true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(encoding);
            dos.writeInt(language);
            dos.writeInt(textLanguage);
            dos.writeInt(pageStyle);
            dos.writeInt(zoomLevel);
            dos.writeInt(touchScrollMode);
            dos.writeInt(LayoutSpacing.leftSoftKey);
            dos.writeInt(LayoutSpacing.rightSoftKey);
            dos.writeInt(FontConfig.getPaletteColor(0));
            dos.writeInt(FontConfig.getPaletteColor(1));
            dos.writeInt(FontConfig.getPaletteColor(2));
            dos.writeInt(FontConfig.getPaletteColor(3));
            Font font = FontConfig.getFontSlot(0);
            // Fonts are stored by identity: the small font as 0, the medium font as 1 and any
            // other font as 2.
            dos.writeInt(font == FontConfig.smallFont ? 0 : (font == FontConfig.mediumFont ? 1 : 2));
            font = FontConfig.getFontSlot(1);
            dos.writeInt(font == FontConfig.smallFont ? 0 : (font == FontConfig.mediumFont ? 1 : 2));
            font = FontConfig.getFontSlot(2);
            dos.writeInt(font == FontConfig.smallFont ? 0 : (font == FontConfig.mediumFont ? 1 : 2));
            font = FontConfig.getFontSlot(3);
            dos.writeInt(font == FontConfig.smallFont ? 0 : (font == FontConfig.mediumFont ? 1 : 2));
            int count = bookmarkList.items.size();
            dos.writeInt(count);

            BookEntry entry;
            for(int i = 0; i < count; ++i) {
                entry = bookmarkList.get(i);
                dos.writeUTF(entry.path);
                dos.writeUTF(entry.lineText);
                dos.writeInt(entry.offset);
                dos.writeInt(entry.encoding);
                dos.writeInt(entry.textLanguage);
                dos.writeInt(entry.totalSize);
            }

            count = recentList.items.size();
            dos.writeInt(count);

            // Written from last to first, so that loadSettings, which inserts each entry at the
            // front, rebuilds the same order.
            for(int i = count - 1; i >= 0; --i) {
                entry = recentList.get(i);
                dos.writeUTF(entry.path);
                dos.writeUTF(entry.lineText);
                dos.writeInt(entry.offset);
                dos.writeInt(entry.encoding);
                dos.writeInt(entry.textLanguage);
                dos.writeInt(entry.totalSize);
            }

            // A null home location is saved as "roots", so the field is always written.
            dos.writeUTF(homeLocation == null ? "roots" : homeLocation);
            byte[] data = baos.toByteArray();
            // After a failed load the data is added as a new record. Otherwise record 1 is
            // overwritten.
            if (needsNewRecord) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            dos.close();
            dos = null;
            baos.close();
            baos = null;
            store.closeRecordStore();
        } catch (Exception e) {
            // Closes whatever was opened before the failure.
            e.printStackTrace();
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        Display display = Display.getDisplay(this);
        display.setCurrent(null);
        ShutdownThread shutdownThread = new ShutdownThread(this);
        shutdownThread.start();
    }

    /**
     * These accessors let ShutdownThread read and clear the private canvas and worker fields.
     */
    static MainCanvas getReaderCanvas(ValleDor reader) {
        return reader.readerCanvas;
    }

    static Thread getWorkerThread(ValleDor reader) {
        return reader.workerThread;
    }

    static Thread clearWorkerThread(ValleDor reader, Thread thread) {
        return reader.workerThread = null;
    }

    static MainCanvas clearReaderCanvas(ValleDor reader, MainCanvas canvas) {
        return reader.readerCanvas = null;
    }
}
