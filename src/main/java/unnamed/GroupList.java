package unnamed;

import java.util.Vector;

/** The touching body pairs of a board. */
public class GroupList {
    Vector items = new Vector();

    public int size() {
        return items.size();
    }

    public Group get(int i) {
        return (Group) items.elementAt(i);
    }
}
