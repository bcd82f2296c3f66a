import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

    private static RecordStore moneyStore;
    private static RecordStore carStore;

    private static int money;

    static private boolean moneyLoaded;
    static int carCount;

    static private boolean carsLoaded;
    static private boolean carStates[];

    private SaveStore() {
    }

    static {
        money = 0;
        carCount = 6;
        carStates = new boolean[carCount];
    }

    // Fills an empty store with default records.
    private static void saveData(int storeId) {

        ByteArrayOutputStream bais3 = new ByteArrayOutputStream();
        DataOutputStream dataout3 = new DataOutputStream(bais3);

        if (storeId == 0) {
            try {
                try {
                    dataout3.writeInt(0);
                    byte[] buffer3 = bais3.toByteArray();
                    dataout3.close();
                    moneyStore.addRecord(buffer3, 0, buffer3.length);
                } catch (IOException ex) {
                    throw new RecordStoreException();
                }

            } catch (RecordStoreException re) {
                closeMoneyStore();
            }
        } else if (storeId == 1) {
            try {
                try {
                    dataout3.writeBoolean(false);
                    byte[] buffer3 = bais3.toByteArray();
                    dataout3.close();
                    for (int i = 0; i < carCount; i++) {
                        carStore.addRecord(buffer3, 0, buffer3.length);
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
                    saveData(storeId);
                } else {
                    byte[] buffer3 = moneyStore.getRecord(1);

                    if (buffer3 != null) {
                        try {
                            ByteArrayInputStream bais3 = new ByteArrayInputStream(buffer3);
                            DataInputStream din = new DataInputStream(bais3);
                            money = din.readInt();
                            din.close();
                        } catch (IOException ex) {
                        }
                    }
                }
                moneyLoaded = true;
            } else if (storeId == 1) {
                carStore = RecordStore.openRecordStore("CarArray", true);
                if (carsLoaded) {
                    return;
                } else if (carStore.getNumRecords() == 0) {
                    saveData(storeId);
                } else {
                    for (int i = 0; i < carCount; i++) {
                        byte[] buffer3 = carStore.getRecord(i + 1);

                        if (buffer3 != null) {
                            try {
                                ByteArrayInputStream bais3 = new ByteArrayInputStream(buffer3);
                                DataInputStream din = new DataInputStream(bais3);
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
        getMoney();
        isCarOwned(0);
    }

    static int getMoney() {
        if (!moneyLoaded) {
            loadData(0);
            closeMoneyStore();
        }
        return money;
    }

    static boolean isCarOwned(int car_num) {
        if (!carsLoaded) {
            loadData(1);
            closeCarStore();
        }
        return carStates[car_num];
    }

}
