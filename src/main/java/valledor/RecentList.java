package valledor;

import java.util.Vector;

public final class RecentList {
    public Vector items = new Vector(10);
    private int capacity = 10;
    private int mode;

    /**
     * The capacity argument is ignored; it is always 10.
     */
    public RecentList(int capacity, int mode) {
        this.mode = mode;
        items.removeAllElements();
    }

    /**
     * Mode 0 appends until full and then refuses. Mode 1 moves the entry to the front, replaces
     * any entry whose path matches ignoring case, and drops the last when full.
     */
    public final boolean add(BookEntry item) {
        if (mode == 0) {
            if (items.size() < capacity) {
                items.addElement(item);
                return true;
            }
        } else if (mode == 1) {
            for(int i = 0; i < items.size(); ++i) {
                BookEntry existing = (BookEntry)items.elementAt(i);
                if (existing.path.toLowerCase().equals(item.path.toLowerCase())) {
                    items.removeElementAt(i);
                    break;
                }
            }

            if (items.size() == capacity) {
                items.removeElementAt(capacity - 1);
            }

            items.insertElementAt(item, 0);
            return true;
        }

        return false;
    }

    public final BookEntry get(int index) {
        if (index >= 0 && index < items.size()) {
            return (BookEntry)items.elementAt(index);
        } else {
            return null;
        }
    }
}
