package unnamed;

/** Broad-phase settings; the board tests every pair's bounds, which is enough for a screen of bodies. */
public class Grid {
    public Grid(int size, int depth) {
    }
}
