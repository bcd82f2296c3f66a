/*
 * Reads a test pack through DataReader's static reader, which later calls depend on: selecting an
 * entry restarts reading at its first byte, and loading texts with a language index changes what
 * getText returns for the same text number.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataReaderTest {
    @Test
    public void readsBytesAndShortsSignedAndUnsigned() {
        DataReader.openResource("/reader-pack");
        DataReader.selectEntry(0);
        assertEquals(-1, DataReader.readByte());
        assertEquals(128, DataReader.readUByte());
        DataReader.skip(1);
        assertEquals(-2, DataReader.readShort());
        assertEquals(0x1234, DataReader.readUShort());
        // Selecting entry 0 again restarts at its first byte, so the byte read as -1 now reads as
        // 255 unsigned; bytes 0x80 then 0x01 give -32767, so shorts are read high byte first.
        DataReader.selectEntry(0);
        assertEquals(255, DataReader.readUByte());
        assertEquals(-32767, DataReader.readShort());
        DataReader.close();
    }

    @Test
    public void readsATextInTheChosenLanguage() throws Exception {
        DataReader.openResource("/reader-pack");
        // The second argument picks the language, so text number 1 yields different bytes for
        // index 0 and index 1.
        DataReader.loadStrings(1, 0);
        assertEquals("再见", new String(DataReader.getText(1), "UTF-8"));
        DataReader.loadStrings(1, 1);
        assertEquals("bye", new String(DataReader.getText(1), "UTF-8"));
        DataReader.close();
    }
}
