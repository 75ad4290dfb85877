import javax.microedition.rms.RecordStore;

/**
 * Keeps the unlocked level's text in a record store of its own, apart from the high-score
 * record that saveRecord and loadRecord keep in "ChickenLethal_M2".
 */
public class LevelStore {
    private static final String STORE_NAME = "ChickenLethal_M2_level";

    // Writes the text as record 1, adding it on the first save
    public static void save(String text) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] bytes = text.getBytes("UTF-8");
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    // Gives the saved text, or null when nothing is saved yet
    public static String load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            String text = null;
            if (store.getNumRecords() != 0) {
                text = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
            return text;
        } catch (Exception ex) {
            return null;
        }
    }
}
