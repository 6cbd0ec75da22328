/*
 * Growable char array filled one char at a time. toArray trims the array to the used length and
 * hands it out, and callers then reset to detach it.
 */
package app.text;

public final class CharBuffer {
    private char[] buffer;
    private int length;

    public CharBuffer(int capacity) {
        reset(0);
    }

    public final void append(char value) {
        if (length < buffer.length) {
            buffer[length++] = value;
        } else {
            // Grows by 8192 chars, so the retry always fits.
            buffer = resizeArray(buffer, buffer.length + 8192);
            append(value);
        }
    }

    public final void reset(int capacity) {
        if (capacity > 0) {
            buffer = new char[capacity];
        } else {
            buffer = new char[16384];
        }

        length = 0;
    }

    public final char[] toArray() {
        // When the array is exactly full it is returned as is, without a copy.
        if (length < buffer.length) {
            buffer = resizeArray(buffer, length);
        }
        return buffer;
    }

    private static char[] resizeArray(char[] source, int newSize) {
        char[] newArray = new char[newSize];
        System.arraycopy(source, 0, newArray, 0, source.length < newSize ? source.length : newSize);
        return newArray;
    }
}
