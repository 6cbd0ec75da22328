package app.text;

/**
 * Fixed ring of 32 pairs; once full, push drops the oldest pair. The argument is ignored.
 */
public final class IntPairBuffer {
    public int[] keys;
    public int[] values;
    private int capacity = 32;
    public int lastIndex;

    public IntPairBuffer(int initialSize) {
        keys = new int[capacity];
        values = new int[capacity];
        lastIndex = -1;
    }

    public final void push(int key, int value) {
        if (lastIndex < capacity - 1) {
            lastIndex++;
        } else {
            for (int i = 0; i < lastIndex; i++) {
                keys[i] = keys[i + 1];
                values[i] = values[i + 1];
            }
        }

        keys[lastIndex] = key;
        values[lastIndex] = value;
    }
}
