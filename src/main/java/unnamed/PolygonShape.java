/*
 * A public convex polygon; its vertex copy, normals and centroid come from Trail's constructor.
 */
package unnamed;

public class PolygonShape extends Trail {
    public PolygonShape(Vec2[] verts) {
        super(verts);
    }
}
