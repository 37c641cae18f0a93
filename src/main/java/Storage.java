/*
 * Saves and loads one byte array per name through the MIDP RecordStore. write opens or creates the
 * store, adds the first record or overwrites the first one the enumeration returns, and closes the
 * store in finally. read opens without creating, returns the first enumerated record, and turns
 * any failure, a missing store included, into null.
 */
import javax.microedition.rms.RecordStore;

/**
 * Named byte records in the MIDP record store: one record store per name, holding one record.
 */
public final class Storage {

    // Stores data under name, replacing what was there; false when the store fails.
    public static final boolean write(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    // The store holds a single record, so the first enumerated ID is the one that
                    // gets replaced.
                    store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // The bytes stored under name, or null when nothing is stored there.
    public static final byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.enumerateRecords(null, null, false).nextRecord();
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            return null;
        }
    }
}
