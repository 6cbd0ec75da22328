/*
 * Splits text into display lines and returns each line's length in chars, in order.
 * cumulativeOffsets turns those lengths into the start offset of each line. wrapText first
 * rewrites carriage returns in the caller's array. It then either fills lines by pixel width,
 * breaking after the last space when there is one, or fills a fixed number of chars per line. Each
 * line keeps the newline or space it ends on.
 */
package app.text;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    /**
     * Its width sets the number of chars per line in fixed layout.
     */
    public static char indentChar = '空';

    public static int[] wrapText(char[] chars, int mode, Font font, int width) {
        IntBuffer lengths = new IntBuffer(0);
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                // A CR before an LF becomes a space so that the LF alone ends the line. A lone CR
                // becomes a newline.
                if (chars[i] == '\r') {
                    if (i < chars.length - 1 && chars[i + 1] == '\n') {
                        chars[i] = ' ';
                    } else {
                        chars[i] = '\n';
                    }
                }
            }

            int pos = 0;
            if (mode == 0) {
                // Proportional layout: break by pixel width, preferring the last space
                int lineLen;
                do {
                    Font f = font;
                    char[] buf = chars;
                    int start = pos;
                    int maxW = width;
                    int currentW = 0;
                    int temp = 0;
                    int actualLen = 0;

                    if (start < buf.length) {
                        int idx = start;
                        scan: while (true) {
                            if (idx < buf.length) {
                                // The newline is counted as part of the line.
                                if (buf[idx] == '\n') {
                                    actualLen = idx - start + 1;
                                    break;
                                }
                                temp = f.charWidth(buf[idx]);
                                if (currentW + temp <= maxW) {
                                    currentW += temp;
                                    idx++;
                                    continue;
                                }
                            }

                            int wrapPos = idx;
                            // The text ran out before the width did, so the rest is the last line.
                            if (idx >= buf.length) {
                                actualLen = idx - start;
                                break;
                            }

                            // The char that did not fit is a space, so the line ends with it and
                            // the next line does not start with it.
                            if (buf[idx] == ' ') {
                                actualLen = wrapPos - start + 1;
                                break;
                            }

                            // Walks back to the last space after start, and the line ends just
                            // after it.
                            for (idx--; idx > start; idx--) {
                                if (buf[idx] == ' ') {
                                    actualLen = idx - start + 1;
                                    break scan;
                                }
                            }

                            // With no space, the line also takes the char at wrapPos. Even a char
                            // wider than the whole width therefore makes a one-char line, and the
                            // loop moves on.
                            actualLen = wrapPos - start + 1;
                            break;
                        }
                    } else {
                        actualLen = 0;
                    }

                    lineLen = actualLen;
                    pos += actualLen;
                    lengths.append(actualLen);
                } while (pos < chars.length && lineLen != 0);
            } else {
                // Fixed layout: a constant number of characters per line
                int charsPerLine = width / font.charWidth(indentChar);
                int lineLen;
                do {
                    int start = pos;
                    char[] buf = chars;
                    int maxChars = charsPerLine;
                    lineLen = 0;
                    int idx = 0;

                    while (true) {
                        if (idx < maxChars && start + idx < buf.length) {
                            if (buf[start + idx] == '\n') {
                                lineLen = idx + 1;
                                break;
                            } else {
                                idx++;
                                continue;
                            }
                        }
                        // The line is full at maxChars, or the text ended.
                        lineLen = idx;
                        break;
                    }

                    pos += lineLen;
                    lengths.append(lineLen);
                } while (pos < chars.length && lineLen != 0);
            }

            int[] result = lengths.toArray();
            lengths.buffer = null;
            lengths.length = -1;
            return result;
        }
        return null;
    }

    /**
     * Offsets are running sums taken before each line, so lengths {5, 3, 4} give {0, 5, 8}. An
     * empty input gives an empty array.
     */
    public static int[] cumulativeOffsets(int[] lengths) {
        IntBuffer offsets = new IntBuffer(lengths.length);
        int cumulative = 0;
        for (int i = 0; i < lengths.length; i++) {
            offsets.append(cumulative);
            cumulative += lengths[i];
        }
        return offsets.toArray();
    }
}
