/*
 * Mutable holder of one count; it is 0 until setHeaderCount is called, meaning no header rows.
 */
package helper;

/**
 * Options of an IndexController: how many header rows come before the first item of the list.
 */
public class IndexOptions {

    private int headerCount;

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }
}
