/*
 * Growable byte array. append copies chunks in at length and enlarges the array when a chunk does
 * not fit. TextDecoder gets the filled bytes by trimming buffer to length with copyArray.
 */
package app.text;

public final class ByteBuffer {
    byte[] buffer;
    int length;

    public ByteBuffer(int capacity) {
        reset(0);
    }

    public final void append(byte[] source, int offset, int count) {
        // The test is strict, so a chunk that would exactly fill the array also grows it first.
        if (length + count < buffer.length) {
            System.arraycopy(source, offset, buffer, length, count);
            length += count;
        } else {
            // The new size exceeds length plus count, so the recursive call always takes the copy
            // branch.
            buffer = copyArray(buffer, buffer.length + count + 8192);
            append(source, offset, count);
        }
    }

    public final void reset(int capacity) {
        if (capacity > 0) {
            buffer = new byte[capacity];
        } else {
            buffer = new byte[16384];
        }

        length = 0;
    }

    static byte[] copyArray(byte[] source, int newLength) {
        byte[] newArray = new byte[newLength];
        System.arraycopy(source, 0, newArray, 0, source.length < newLength ? source.length : newLength);
        return newArray;
    }
}
