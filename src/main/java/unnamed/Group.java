package unnamed;

/** The contacts between two bodies of a board (at most two points). */
public class Group {
    public HudItem[] items = { new HudItem(), new HudItem() };
    public int count;

    final PageCell a, b;
    private final float friction;
    private HudItem[] next = { new HudItem(), new HudItem() };
    private int found;
    /** Whether the two points are solved together, and their mass matrix. */
    private boolean block;
    private float k11, k12, k22;
    /** The largest change of a normal impulse in the last pass. */
    private float err;
    /** Allowed overlap in pixels, and how much of the rest is pushed apart per step. */
    private static final float SLOP = 0.5F, BIAS = 0.2F;
    /** Scratch of polyPoly. */
    private static int edge;
    private static final float[] cx = new float[2], cy = new float[2];

    Group(PageCell a, PageCell b) {
        this.a = a;
        this.b = b;
        friction = (float) Math.sqrt(a.friction * b.friction);
    }

    /** Finds the contacts of this step; keeps the impulses of the ones that were there before. */
    int collide() {
        found = 0;
        if (a.wx != null && b.wx != null) {
            polyPoly();
        } else if (a.wx != null) {
            polyCircle(a, b, 1);
        } else if (b.wx != null) {
            polyCircle(b, a, -1);
        } else {
            float dx = b.position.x - a.position.x, dy = b.position.y - a.position.y;
            float ra = ((Spark) a.shape).radius, d = (float) Math.sqrt(dx * dx + dy * dy);
            float s = d - ra - ((Spark) b.shape).radius;
            if (s <= 0) {
                dx = d == 0 ? 0 : dx / d;
                dy = d == 0 ? 1 : dy / d;
                put(a.position.x + dx * ra, a.position.y + dy * ra, dx, dy, s, 0);
            }
        }
        for (int i = 0; i < found; i++) {
            HudItem c = next[i];
            c.p[0] = c.pt = 0;
            for (int j = 0; j < count; j++) {
                if (items[j].id == c.id) {
                    c.p[0] = items[j].p[0];
                    c.pt = items[j].pt;
                }
            }
        }
        HudItem[] t = items;
        items = next;
        next = t;
        return count = found;
    }

    private void put(float x, float y, float nx, float ny, float sep, int id) {
        HudItem c = next[found++];
        c.point.x = x;
        c.point.y = y;
        c.normal.x = nx;
        c.normal.y = ny;
        c.sep = sep;
        c.id = id;
    }

    /** The largest distance of q's vertices out of an edge of p; its edge goes to edge. */
    private static float maxSep(PageCell p, PageCell q) {
        float best = -Float.MAX_VALUE;
        for (int i = 0; i < p.wx.length; i++) {
            float m = Float.MAX_VALUE;
            for (int j = 0; j < q.wx.length; j++) {
                m = Math.min(m, p.nx[i] * (q.wx[j] - p.wx[i]) + p.ny[i] * (q.wy[j] - p.wy[i]));
            }
            if (m > best) {
                best = m;
                edge = i;
            }
        }
        return best;
    }

    /** Separating axes, then the incident edge clipped to the reference edge. */
    private void polyPoly() {
        float sa = maxSep(a, b);
        int ea = edge;
        if (sa > 0) {
            return;
        }
        float sb = maxSep(b, a);
        PageCell r = a, in = b;
        int e = ea, flip = 1;
        if (sb > 0) {
            return;
        }
        if (sb > 0.98F * sa + 0.01F) {
            r = b;
            in = a;
            e = edge;
            flip = -1;
        }
        float nx = r.nx[e], ny = r.ny[e], min = Float.MAX_VALUE;
        int n = in.wx.length, ie = 0;
        for (int i = 0; i < n; i++) {
            float d = nx * in.nx[i] + ny * in.ny[i];
            if (d < min) {
                min = d;
                ie = i;
            }
        }
        cx[0] = in.wx[ie];
        cy[0] = in.wy[ie];
        cx[1] = in.wx[(ie + 1) % n];
        cy[1] = in.wy[(ie + 1) % n];
        int e2 = (e + 1) % r.wx.length;
        float x1 = r.wx[e], y1 = r.wy[e], tx = -ny, ty = nx;
        if (!clip(-tx, -ty, -(tx * x1 + ty * y1)) || !clip(tx, ty, tx * r.wx[e2] + ty * r.wy[e2])) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            float s = nx * (cx[i] - x1) + ny * (cy[i] - y1);
            if (s <= 0) {
                put(cx[i], cy[i], nx * flip, ny * flip, s, ((flip + 1) * 16 + e * 4 + ie) * 2 + i);
            }
        }
    }

    /** Keeps the part of the segment cx, cy where nx * x + ny * y <= off; false if none. */
    private static boolean clip(float nx, float ny, float off) {
        float d0 = nx * cx[0] + ny * cy[0] - off, d1 = nx * cx[1] + ny * cy[1] - off;
        if (d0 > 0 && d1 > 0) {
            return false;
        }
        int o = d0 > 0 ? 0 : d1 > 0 ? 1 : -1;
        if (o >= 0) {
            float t = d0 / (d0 - d1);
            cx[o] = cx[0] + t * (cx[1] - cx[0]);
            cy[o] = cy[0] + t * (cy[1] - cy[0]);
        }
        return true;
    }

    /** Polygon p against circle q; sign is 1 when p is the first body. */
    private void polyCircle(PageCell p, PageCell q, int sign) {
        float r = ((Spark) q.shape).radius, x = q.position.x, y = q.position.y, s = -Float.MAX_VALUE;
        int c = p.wx.length, e = 0;
        for (int i = 0; i < c; i++) {
            float d = p.nx[i] * (x - p.wx[i]) + p.ny[i] * (y - p.wy[i]);
            if (d > s) {
                s = d;
                e = i;
            }
        }
        if (s > r) {
            return;
        }
        int e2 = (e + 1) % c;
        float nx = p.nx[e], ny = p.ny[e], px = x - nx * s, py = y - ny * s;
        float ex = p.wx[e2] - p.wx[e], ey = p.wy[e2] - p.wy[e];
        int k = (x - p.wx[e]) * ex + (y - p.wy[e]) * ey < 0 ? e
                : (x - p.wx[e2]) * ex + (y - p.wy[e2]) * ey > 0 ? e2 : -1;
        if (s > 0 && k >= 0) {
            px = p.wx[k];
            py = p.wy[k];
            nx = x - px;
            ny = y - py;
            s = (float) Math.sqrt(nx * nx + ny * ny);
            if (s > r) {
                return;
            }
            nx /= s;
            ny /= s;
        }
        put(px, py, nx * sign, ny * sign, s - r, 0);
    }

    /** Masses and bias of each contact; applies last step's impulses again. */
    void preStep(float invDt) {
        for (int i = 0; i < count; i++) {
            HudItem c = items[i];
            float nx = c.normal.x, ny = c.normal.y;
            c.r1x = c.point.x - a.position.x;
            c.r1y = c.point.y - a.position.y;
            c.r2x = c.point.x - b.position.x;
            c.r2y = c.point.y - b.position.y;
            c.mn = 1 / mass(c, c, nx, ny);
            c.mt = 1 / mass(c, c, ny, -nx);
            c.bias = -BIAS * invDt * Math.min(0, c.sep + SLOP);
            c.p[1] = 0;
            apply(0, c, c.p[0] * nx + c.pt * ny, c.p[0] * ny - c.pt * nx);
        }
        block = count == 2;
        if (block) {
            HudItem c = items[0], d = items[1];
            k11 = 1 / c.mn;
            k22 = 1 / d.mn;
            k12 = mass(c, d, c.normal.x, c.normal.y);
            block = k11 * k11 < 1000 * (k11 * k22 - k12 * k12);
        }
    }

    /** Entry of the mass matrix of contacts c and d along (nx, ny). */
    private float mass(HudItem c, HudItem d, float nx, float ny) {
        return a.im + b.im + a.ii * (c.r1x * ny - c.r1y * nx) * (d.r1x * ny - d.r1y * nx)
                + b.ii * (c.r2x * ny - c.r2y * nx) * (d.r2x * ny - d.r2y * nx);
    }

    private void apply(int o, HudItem c, float px, float py) {
        a.push(o, c.r1x, c.r1y, -px, -py);
        b.push(o, c.r2x, c.r2y, px, py);
    }

    /**
     * One pass of sequential impulses: friction, normal (never pulling; two points are solved
     * together), then the position fix, which moves the bodies apart without giving them speed.
     */
    float solve() {
        err = 0;
        for (int i = 0; i < count; i++) {
            HudItem c = items[i];
            float nx = c.normal.x, ny = c.normal.y, max = friction * c.p[0];
            float d = Math.max(-max, Math.min(max, c.pt - c.mt * relative(0, c, ny, -nx))) - c.pt;
            c.pt += d;
            apply(0, c, d * ny, -d * nx);
        }
        solveNormal(0);
        solveNormal(3);
        return err;
    }

    /**
     * The normal impulses (o 0) or the position fix (o 3): never pulling. Two points are solved
     * together: the first of "both push", "only the first", "only the second", "none" that leaves
     * no point approaching.
     */
    private void solveNormal(int o) {
        int k = o / 3;
        if (!block) {
            for (int i = 0; i < count; i++) {
                HudItem c = items[i];
                float p = c.p[k], d = Math.max(p + c.mn * (k * c.bias - relative(o, c, c.normal.x, c.normal.y)), 0) - p;
                c.p[k] += d;
                err = Math.max(err, Math.abs(d));
                apply(o, c, d * c.normal.x, d * c.normal.y);
            }
            return;
        }
        HudItem c = items[0], d = items[1];
        float nx = c.normal.x, ny = c.normal.y, p1 = c.p[k], p2 = d.p[k];
        float b1 = relative(o, c, nx, ny) - k * c.bias - k11 * p1 - k12 * p2;
        float b2 = relative(o, d, nx, ny) - k * d.bias - k12 * p1 - k22 * p2;
        float det = k11 * k22 - k12 * k12, x1 = (k12 * b2 - k22 * b1) / det, x2 = (k12 * b1 - k11 * b2) / det;
        if (x1 < 0 || x2 < 0) {
            x1 = -b1 / k11;
            x2 = 0;
            if (x1 < 0 || k12 * x1 + b2 < 0) {
                x1 = 0;
                x2 = -b2 / k22;
                if (x2 < 0 || k12 * x2 + b1 < 0) {
                    x2 = 0;
                    if (b1 < 0 || b2 < 0) {
                        return;
                    }
                }
            }
        }
        err = Math.max(err, Math.max(Math.abs(x1 - p1), Math.abs(x2 - p2)));
        apply(o, c, (x1 - p1) * nx, (x1 - p1) * ny);
        apply(o, d, (x2 - p2) * nx, (x2 - p2) * ny);
        c.p[k] = x1;
        d.p[k] = x2;
    }

    /** Relative velocity (o 0) or position fix speed (o 3) of b against a at c along (nx, ny). */
    private float relative(int o, HudItem c, float nx, float ny) {
        float[] u = a.vel, v = b.vel;
        return (v[o] - v[o + 2] * c.r2y - u[o] + u[o + 2] * c.r1y) * nx
                + (v[o + 1] + v[o + 2] * c.r2x - u[o + 1] - u[o + 2] * c.r1x) * ny;
    }
}
