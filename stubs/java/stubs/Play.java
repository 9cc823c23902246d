/*
 * Runs the game in MicroEmulator's window against StoreServer, which stands in for the online level
 * store that cannot be had. The store's port is the system property store.port (default 8765); the
 * game's HTTP requests reach it through http.proxyHost/http.proxyPort unless these are already set.
 * The arguments go to org.microemu.app.Main.
 */
package stubs;

public final class Play {
    public static void main(String[] args) throws Exception {
        StoreServer store = StoreServer.start(Integer.getInteger("store.port", 8765));
        if (System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(store.port()));
        }
        org.microemu.app.Main.main(args);
    }
}
