/*
 * Loads a code table resource: an int record count, then for each record an int first code and a
 * UTF string of characters. lookupChar binary-searches these entries, so the records must be in
 * ascending code order.
 */
package app.text;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Gb2312Table {
    GbRange[] entries;

    public Gb2312Table() throws IOException {
        InputStream stream = this.getClass().getResourceAsStream("/codetbl/gb2312.table");
        DataInputStream dis = new DataInputStream(stream);
        int count = dis.readInt();
        entries = new GbRange[count];

        for (int i = 0; i < count; i++) {
            entries[i] = new GbRange(this);
            entries[i].rangeStart = dis.readInt();
            entries[i].glyphs = dis.readUTF().toCharArray();
        }

        dis.close();
        stream.close();
    }
}
