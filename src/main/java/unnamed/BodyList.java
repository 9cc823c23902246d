package unnamed;

import java.util.Vector;

/** The bodies of a board in the order they were added. */
public class BodyList {
    final Vector items = new Vector();

    public int size() {
        return items.size();
    }

    public PageCell get(int i) {
        return (PageCell) items.elementAt(i);
    }
}
