/*
 * Holds the colour themes: thirteen rows of three RGB values, and FontConfig.setPalette copies one
 * row, chosen by index, into the shared palette.
 */
package valledor.screen;

// [background, text, button]
public final class SoftKeys
{

    /**
     * Valid row indexes are 0 to 12; a larger index makes setPalette throw.
     */
    public static final int[][] COLOR_TABLE =
    {
        {0x315573, 0xFFFFFF, 0xFF6500},
        {0xFFCCCC, 0x333333, 0x99CC99},
        {0x669900, 0xFFFFFF, 0x656E75},
        {0xE3FFAD, 0x2A3F00, 0xC9C9C9},
        {0x121E31, 0xFFFFFF, 0x253E5A},
        {0x000000, 0x008000, 0x400140},
        {0x000000, 0xBEAF00, 0x404040},
        {0x2E3436, 0xD2D7CF, 0x555753},
        {0x000000, 0xFFFFFF, 0x2E3436},
        {0xFFFFFF, 0x000000, 0xD3FF39},
        {0x000000, 0xC0C0C0, 0x47636F},
        {0x184A7F, 0xFFFFFF, 0x5A7EA3},
        {0x94984C, 0xFFFFFF, 0x47636F},
    };
}
