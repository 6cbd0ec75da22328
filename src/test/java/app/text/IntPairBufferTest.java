/*
 * Checks that a full ring of 32 slots, fed 33 pairs, drops the first pair and shifts the rest
 * down, with each key still beside its value.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ring of screens and list positions that Back walks. */
public class IntPairBufferTest {
    @Test
    public void aFullRingDropsTheOldestPairAndKeepsEachKeyWithItsValue() {
        IntPairBuffer history = new IntPairBuffer(32);
        for (int i = 0; i <= 32; i++) history.push(i, 100 + i);
        assertEquals(31, history.lastIndex);
        assertEquals(1, history.keys[0]);
        assertEquals(101, history.values[0]);
        assertEquals(32, history.keys[31]);
        assertEquals(132, history.values[31]);
    }
}
