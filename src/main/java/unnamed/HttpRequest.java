package unnamed;

import java.io.DataInputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a level store URL on its own thread and fills the canvas statics. Mode 0 query
 * (int n; n x {int pointNo; UTF name; UTF author}), 2 vote (reply ignored), 3 getPoint
 * (UTF description; int len; len bytes of level). A failure leaves the lists null and sets
 * GameCanvas.offlineMode.
 */
public class HttpRequest extends Thread {
    private String url;
    private int mode;

    public HttpRequest(String url, int mode) {
        this.url = url;
        this.mode = mode;
        if (mode == 3) {
            GameCanvas.levelDescription = null;
            GameCanvas.saveSuffix = new byte[0];
        }
        start();
    }

    public void run() {
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            DataInputStream in = c.openDataInputStream();
            if (mode == 0) {
                int n = in.readInt();
                int[] ids = new int[n];
                String[] names = new String[n], authors = new String[n];
                for (int i = 0; i < n; i++) {
                    ids[i] = in.readInt();
                    names[i] = in.readUTF();
                    authors[i] = in.readUTF();
                }
                GameCanvas.pointTotal = n;
                GameCanvas.pointIds = ids;
                GameCanvas.levelAuthors = authors;
                // Set last: the list is drawn once the names are there.
                GameCanvas.levelNames = names;
            } else if (mode == 3) {
                String d = in.readUTF();
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                GameCanvas.saveSuffix = b;
                GameCanvas.levelDescription = d;
            }
            in.close();
        } catch (Exception e) {
            GameCanvas.offlineMode = true;
        }
        try {
            c.close();
        } catch (Exception e) {
        }
    }
}
