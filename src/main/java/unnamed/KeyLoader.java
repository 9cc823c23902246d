package unnamed;

import javax.microedition.rms.RecordStore;

/** Reads the progress bytes saved by RmsStore.save(). */
public class KeyLoader {
    public byte[] loadKey() {
        byte[] b = null;
        try {
            // Not closed: an emulator may share one open store per name, which the canvas keeps.
            b = RecordStore.openRecordStore("gameRms", true).getRecord(1);
        } catch (Exception e) {
        }
        return b == null ? new byte[32] : b;
    }
}
