package unnamed;

/** Level loader: reads a /dat/N.btb resource into the four level tables of Config. */
public class Midi {
    public static void load(String path) {
        Config.readLevel(Midi.class.getResourceAsStream(path));
    }
}
