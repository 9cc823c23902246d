package unnamed;

/** One contact point of a Group. */
public class HudItem {
    public Vec2 point = new Vec2();
    /** Unit normal from the group's first body to its second. */
    public Vec2 normal = new Vec2();
    /** Distance along the normal: negative when the bodies overlap. */
    float sep;
    /** Feature id: the same id in the next step means the same contact. */
    int id;
    /** Accumulated normal impulse and position fix. */
    final float[] p = new float[2];
    /** Accumulated tangent impulse, offsets from both centres, masses, bias. */
    float pt, r1x, r1y, r2x, r2y, mn, mt, bias;
}
