/*
 * Growable int array that gathers line lengths and offsets. append grows it by 512 slots when
 * full, and toArray trims it to the used length.
 */
package app.text;

public final class IntBuffer {
    int[] buffer;
    int length;

    public IntBuffer(int capacity) {
        // A capacity of zero or less falls back to 1024 slots.
        if (capacity > 0) {
            this.buffer = new int[capacity];
        } else {
            this.buffer = new int[1024];
        }

        length = 0;
    }

    public final void append(int value) {
        if (length < buffer.length) {
            buffer[length++] = value;
        } else {
            buffer = copyArray(buffer, buffer.length + 512);
            append(value);
        }
    }

    public final int[] toArray() {
        // No copy is made when the array is exactly full, so the returned array may be the buffer
        // itself.
        if (length < buffer.length) {
            buffer = copyArray(buffer, length);
        }
        return buffer;
    }

    private static int[] copyArray(int[] source, int newLength) {
        int[] newArray = new int[newLength];
        System.arraycopy(source, 0, newArray, 0, source.length < newLength ? source.length : newLength);
        return newArray;
    }
}
