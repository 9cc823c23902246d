package unnamed;

/** A static body: it never moves. */
public class NetSprite extends PageCell {
    public NetSprite(String name, Shape shape) {
        super(name, shape, 0);
    }
}
