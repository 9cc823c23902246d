package unnamed;

/** One editor row; see Config's level tables for the column each field goes to. */
public class RowData {
    public int id, number, start, end, low, high, total, limit;

    /** Rack or hidden rack. */
    public RowData(int id, int number, int start, int end, int low, int high, int total) {
        this.id = id;
        this.number = number;
        this.start = start;
        this.end = end;
        this.low = low;
        this.high = high;
        this.total = total;
    }

    /** Totem. */
    public RowData(int id, int number, int start, int end, int limit) {
        this.id = id;
        this.number = number;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /** God. */
    public RowData(int id, int low, int high, int total) {
        this.id = id;
        this.low = low;
        this.high = high;
        this.total = total;
    }
}
