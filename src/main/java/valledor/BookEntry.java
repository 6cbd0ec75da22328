package valledor;

public final class BookEntry {
    public String path;
    public String lineText;
    public int offset;
    public int encoding;
    public int textLanguage;
    int totalSize;

    public BookEntry(String path, String lineText, int offset, int encoding, int textLanguage, int totalSize) {
        this.path = path;
        this.lineText = lineText;
        this.offset = offset;
        this.encoding = encoding;
        this.textLanguage = textLanguage;
        this.totalSize = totalSize;
    }

    /**
     * Progress as a whole percent; a size of zero or less gives 0. 100 times offset can overflow
     * for offsets above about 21 million.
     */
    public final int getPercent() {
        if (totalSize <= 0) {
            return 0;
        } else {
            return 100 * offset / totalSize;
        }
    }
}
