package unnamed;

/**
 * A sweep along one direction: the edges of two sides (A and B) are projected on it as
 * intervals, and overlaps() lists the pairs of edges whose intervals overlap. Edges apart on
 * this axis cannot touch, so the pairs left over are the only ones worth an exact test.
 */
public class Clipper {
    private final Vec2 dir;
    private final float[][] lo = new float[2][0], hi = new float[2][0];

    public Clipper(Vec2 dir) {
        this.dir = dir;
    }

    /** Inserts every vertex of verts; edge i runs from vertex i to vertex i + 1. */
    public void addVertices(boolean isA, Vec2[] verts) {
        int n = verts.length;
        for (int i = 0; i < n; i++) {
            float d = verts[i].project(dir);
            insert(i, isA, d);
            insert((i + n - 1) % n, isA, d);
        }
    }

    /** Inserts one projected point of edge edgeId. */
    public void insert(int edgeId, boolean isA, float dist) {
        int s = isA ? 0 : 1;
        if (edgeId >= lo[s].length) {
            float[] l = new float[edgeId + 1], h = new float[edgeId + 1];
            for (int i = 0; i <= edgeId; i++) {
                l[i] = Float.MAX_VALUE;
                h[i] = -Float.MAX_VALUE;
            }
            System.arraycopy(lo[s], 0, l, 0, lo[s].length);
            System.arraycopy(hi[s], 0, h, 0, hi[s].length);
            lo[s] = l;
            hi[s] = h;
        }
        lo[s][edgeId] = Math.min(lo[s][edgeId], dist);
        hi[s][edgeId] = Math.max(hi[s][edgeId], dist);
    }

    /** Rows {edge of A, edge of B} whose intervals overlap. */
    public int[][] overlaps() {
        int[][] r = new int[lo[0].length * lo[1].length][];
        int k = 0;
        for (int i = 0; i < lo[0].length; i++) {
            for (int j = 0; j < lo[1].length; j++) {
                if (lo[0][i] <= hi[1][j] && lo[1][j] <= hi[0][i]) {
                    r[k++] = new int[] { i, j };
                }
            }
        }
        int[][] out = new int[k][];
        System.arraycopy(r, 0, out, 0, k);
        return out;
    }
}
