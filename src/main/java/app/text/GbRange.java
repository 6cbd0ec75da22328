/*
 * One table record: a first code and its characters, in order.
 */
package app.text;

final class GbRange {
    int rangeStart;
    char[] glyphs;

    GbRange(Gb2312Table table) {
    }
}
