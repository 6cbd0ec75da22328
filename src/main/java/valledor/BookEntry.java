package valledor;

public final class BookEntry {
    public String title;
    public String path;
    public int position;
    public int offset;
    public int lineCount;
    int totalSize;

    public BookEntry(String title, String path, int position, int offset, int lineCount, int totalSize) {
        this.title = title;
        this.path = path;
        this.position = position;
        this.offset = offset;
        this.lineCount = lineCount;
        this.totalSize = totalSize;
    }

    /**
     * Progress as a whole percent; a size of zero or less gives 0. 100 times position can overflow
     * for positions above about 21 million.
     */
    public final int getPercent() {
        if (totalSize <= 0) {
            return 0;
        } else {
            return 100 * position / totalSize;
        }
    }
}
