package unnamed;

/** A body of a Board. Its position is its centre of mass. */
public class PageCell {
    public Vec2 position = new Vec2();
    /** Rotation in radians. */
    public float angle;
    public Shape shape;
    public float friction = 0.5F;
    public int effectId;
    public int hitType;
    /** Held (by the crane): the board neither moves it nor lets contacts push it. */
    public boolean selected;

    private final Vec2 velocity = new Vec2();
    private float spin;
    private float invMass, invI;
    /** Solver state of one step: velocity x, y, spin, then the same of the position fix. */
    final float[] vel = new float[6];
    /** The inverse mass and inertia of this step: zero when the body does not move. */
    float im, ii;
    /** World vertices and edge normals of one step (polygons only). */
    float[] wx, wy, nx, ny;

    public PageCell(String name, Shape shape, float mass) {
        this.shape = shape;
        if (mass > 0) {
            invMass = 1 / mass;
            invI = 1 / (mass * shape.inertia);
        }
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public void setVelocity(Vec2 v) {
        velocity.set(v);
    }

    public void applyImpulse(Vec2 p) {
        velocity.x += p.x * invMass;
        velocity.y += p.y * invMass;
    }

    /** Starts a step: applies gravity and places the world vertices. */
    void prepare(Vec2 g, float dt) {
        boolean moves = invMass > 0 && !selected;
        im = moves ? invMass : 0;
        ii = moves ? invI : 0;
        vel[0] = moves ? velocity.x + g.x * dt : 0;
        vel[1] = moves ? velocity.y + g.y * dt : 0;
        vel[2] = moves ? spin : 0;
        vel[3] = vel[4] = vel[5] = 0;
        Vec2[] v = shape.v;
        if (v != null) {
            int c = v.length;
            if (wx == null) {
                wx = new float[c];
                wy = new float[c];
                nx = new float[c];
                ny = new float[c];
            }
            float cs = (float) Math.cos(angle), sn = (float) Math.sin(angle);
            for (int i = 0; i < c; i++) {
                wx[i] = position.x + cs * v[i].x - sn * v[i].y;
                wy[i] = position.y + sn * v[i].x + cs * v[i].y;
                nx[i] = cs * shape.n[i].x - sn * shape.n[i].y;
                ny[i] = sn * shape.n[i].x + cs * shape.n[i].y;
            }
        }
    }

    /** Ends a step: keeps the solved velocities and moves by them. */
    void finish(float dt) {
        if (im == 0) {
            return;
        }
        velocity.x = vel[0];
        velocity.y = vel[1];
        spin = vel[2];
        position.x += (vel[0] + vel[3]) * dt;
        position.y += (vel[1] + vel[4]) * dt;
        angle += (vel[2] + vel[5]) * dt;
    }

    /** Adds the impulse (px, py) at the offset (rx, ry) from the centre; o 3 is the position fix. */
    void push(int o, float rx, float ry, float px, float py) {
        vel[o] += im * px;
        vel[o + 1] += im * py;
        vel[o + 2] += ii * (rx * py - ry * px);
    }
}
