package unnamed;

/** One editor row; see Config's level tables for the column each field goes to. */
public class RowData {
    public int type, angle, width, height, x, y, effect, mass;

    /** Rack or hidden rack. */
    public RowData(int type, int angle, int width, int height, int x, int y, int effect) {
        this.type = type;
        this.angle = angle;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.effect = effect;
    }

    /** Totem. */
    public RowData(int type, int angle, int width, int height, int mass) {
        this.type = type;
        this.angle = angle;
        this.width = width;
        this.height = height;
        this.mass = mass;
    }

    /** God. */
    public RowData(int type, int x, int y, int effect) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.effect = effect;
    }
}
