/*
 * Saves the player's money and which cars are owned in two MIDP record stores, loading each one
 * the first time it is read. getMoney and isCarOwned each call loadData, which opens the store and
 * then either writes default records into an empty store or decodes existing records into static
 * fields. The getter closes the store straight afterwards. After a load succeeds, later calls
 * return the cached fields and do not touch storage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

    /**
     * Null except while a load or a default write is running; the close helpers set it back to
     * null.
     */
    private static RecordStore moneyStore;
    private static RecordStore carStore;

    private static int money;

    static private boolean moneyLoaded;
    /**
     * Also the number of records in the car store, one per car.
     */
    static int carCount;

    static private boolean carsLoaded;
    /**
     * Ownership by car index. All entries stay false until a load reads them, which is also the
     * result right after defaults are written.
     */
    static private boolean carStates[];

    private SaveStore() {
    }

    static {
        money = 0;
        carCount = 6;
        carStates = new boolean[carCount];
    }

    // Fills an empty store with default records.
    private static void writeDefaults(int storeId) {

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);

        // storeId 0 selects the money store and 1 the car store; any other value writes nothing.
        if (storeId == 0) {
            try {
                try {
                    dataOut.writeInt(0);
                    byte[] record = bytesOut.toByteArray();
                    dataOut.close();
                    moneyStore.addRecord(record, 0, record.length);
                } catch (IOException ex) {
                    // I/O failures are rethrown as RecordStoreException so that either kind of
                    // failure ends in closing the store.
                    throw new RecordStoreException();
                }

            } catch (RecordStoreException re) {
                closeMoneyStore();
            }
        } else if (storeId == 1) {
            try {
                try {
                    dataOut.writeBoolean(false);
                    byte[] record = bytesOut.toByteArray();
                    dataOut.close();
                    // The same false record is added carCount times, so car i later maps to record
                    // ID i + 1.
                    for (int i = 0; i < carCount; i++) {
                        carStore.addRecord(record, 0, record.length);
                    }
                } catch (IOException ex) {
                    throw new RecordStoreException();
                }

            } catch (RecordStoreException re) {
                closeCarStore();
            }
        }

    }

    private static void loadData(int storeId) {
        try {
            if (storeId == 0) {
                moneyStore = RecordStore.openRecordStore("Money", true);
                if (moneyLoaded) {
                    return;
                } else if (moneyStore.getNumRecords() == 0) {
                    writeDefaults(storeId);
                } else {
                    // Money is kept in record ID 1, the first record writeDefaults adds.
                    byte[] record = moneyStore.getRecord(1);

                    if (record != null) {
                        try {
                            ByteArrayInputStream bytesIn = new ByteArrayInputStream(record);
                            DataInputStream din = new DataInputStream(bytesIn);
                            // If decoding fails, money keeps its previous value, which is 0 by
                            // default.
                            money = din.readInt();
                            din.close();
                        } catch (IOException ex) {
                        }
                    }
                }
                // Safe to set after writing defaults because money already holds the 0 that was
                // written.
                moneyLoaded = true;
            } else if (storeId == 1) {
                carStore = RecordStore.openRecordStore("CarArray", true);
                if (carsLoaded) {
                    return;
                } else if (carStore.getNumRecords() == 0) {
                    writeDefaults(storeId);
                } else {
                    for (int i = 0; i < carCount; i++) {
                        // Record IDs start at 1, so car 0 reads record 1 and car 5 reads record 6.
                        byte[] record = carStore.getRecord(i + 1);

                        if (record != null) {
                            try {
                                ByteArrayInputStream bytesIn = new ByteArrayInputStream(record);
                                DataInputStream din = new DataInputStream(bytesIn);
                                carStates[i] = din.readBoolean();
                                din.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
                carsLoaded = true;
            }
        } catch (RecordStoreException re) {
        }
    }

    private static void closeMoneyStore() {
        if (moneyStore != null) {
            try {
                moneyStore.closeRecordStore();
            } catch (RecordStoreException re) {
            }
            // Cleared even when closing fails, so the next load opens the store again.
            moneyStore = null;
        }
    }

    private static void closeCarStore() {
        if (carStore != null) {
            try {
                carStore.closeRecordStore();
            } catch (RecordStoreException re) {
            }
            carStore = null;
        }
    }

    // Reads the saved money and cars.
    static void load() {
        // Car index 0 only triggers loading of the whole car store.
        getMoney();
        isCarOwned(0);
    }

    static int getMoney() {
        if (!moneyLoaded) {
            loadData(0);
            // The value is cached in a field, so the store is closed right after loading.
            closeMoneyStore();
        }
        return money;
    }

    /**
     * car must be between 0 and carCount - 1, otherwise the array access throws.
     */
    static boolean isCarOwned(int car) {
        if (!carsLoaded) {
            loadData(1);
            closeCarStore();
        }
        return carStates[car];
    }

}
