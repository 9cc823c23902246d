/*
 * Opens a named record store, creating it if absent, and writes to it. Every exception is
 * swallowed: a failed open leaves rs null, and each later call then ends in a caught exception and
 * does nothing.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** RecordStore wrapper: "gameRms" keeps the 32 progress bytes, "stageStore" the downloaded levels. */
public class RmsStore {
    RecordStore rs;

    public RmsStore(String name, int n) {
        try {
            rs = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        }
    }

    public void addRecord(byte[] b) {
        try {
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
        }
    }

    public void close() {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Writes GameCanvas.keyBytes to record 1. */
    public void save() {
        byte[] b = GameCanvas.keyBytes;
        try {
            // On an empty store the first add creates the record; later saves overwrite record 1,
            // the one KeyLoader reads.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
        } catch (Exception e) {
        }
    }
}
