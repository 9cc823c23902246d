/*
 * Wraps a Vector with a public size field that add, remove and reset keep equal to its element
 * count; writing size directly breaks that.
 */
package unnamed;

import java.util.Vector;

/** Growable list of editor rows; size follows the contents. */
public class Counter {
    public int size;
    private Vector items = new Vector();

    public void add(Object o) {
        items.addElement(o);
        size++;
    }

    public Object get(int i) {
        return items.elementAt(i);
    }

    public void remove(int i) {
        items.removeElementAt(i);
        size--;
    }

    public void reset() {
        items.removeAllElements();
        size = 0;
    }
}
