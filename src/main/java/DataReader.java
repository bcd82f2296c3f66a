import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resource packs /1 … /7. A pack is a count of entries (unsigned short), one
 * offset per entry and one past the last (int, counted from the end of this table), then the
 * entries' bytes. The reader keeps one pack open at a time and reads it from a position.
 */
class DataReader {
    private static byte[] pack;
    private static int[] entryStarts;
    private static int base;
    private static int pos;
    private static byte[][] texts;
    private static byte[] sprites;
    private static final Random random = new Random();

    static void openResource(String name) {
        try {
            InputStream in = DataReader.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            pack = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + name);
        }
        pos = 0;
        int count = readUShort();
        // There is one more offset than entries, so entry i spans from entryStarts[i] to
        // entryStarts[i + 1].
        entryStarts = new int[count + 1];
        for (int i = 0; i <= count; i++) {
            // The offsets are big-endian. The sign-extended first byte is shifted by 24, so bytes
            // 0, 0, 1, 0 give 256.
            entryStarts[i] = readByte() << 24 | readUByte() << 16 | readUByte() << 8 | readUByte();
        }
        // The offsets count from here, the first byte after the table.
        base = pos;
    }

    static void close() {
        pack = null;
        entryStarts = null;
    }

    // Moves to the start of an entry.
    static void selectEntry(int entry) {
        pos = base + entryStarts[entry];
    }

    static void skip(int count) {
        pos += count;
    }

    static void read(byte[] buffer, int offset, int length) {
        System.arraycopy(pack, pos, buffer, offset, length);
        pos += length;
    }

    static int readByte() {
        return pack[pos++];
    }

    static int readUByte() {
        return pack[pos++] & 0xff;
    }

    static int readShort() {
        // Two's complement, so bytes 0xff, 0xfe give -2.
        return (short) (readUByte() << 8 | readUByte());
    }

    static int readUShort() {
        return readUByte() << 8 | readUByte();
    }

    private static byte[] entryBytes(int entry) {
        byte[] bytes = new byte[entryStarts[entry + 1] - entryStarts[entry]];
        System.arraycopy(pack, base + entryStarts[entry], bytes, 0, bytes.length);
        return bytes;
    }

    static void loadTable(int entry, int from, int to) {
        selectEntry(entry);
    }

    static void loadBlock(int entry) {
        sprites = entryBytes(entry);
    }

    // Reads the texts of one language from an entry of /3: the language count, then for each
    // language the text count and each text as an unsigned short length and its UTF-8 bytes.
    static void loadStrings(int entry, int language) {
        selectEntry(entry);
        int languages = readUByte();
        // A language past the count wraps round. The languages before it are read and overwritten,
        // so texts ends up holding the chosen one. A language count of 0 throws
        // ArithmeticException.
        for (int l = 0; l <= language % languages; l++) {
            texts = new byte[readUShort()][];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = new byte[readUShort()];
                read(texts[i], 0, texts[i].length);
            }
        }
    }

    static byte[] getText(int id) {
        return texts[id];
    }

    static Image loadImage(int entry) {
        byte[] bytes = entryBytes(entry);
        return Image.createImage(bytes, 0, bytes.length);
    }

    static byte[] getSpriteData(int entry) {
        return entryBytes(entry);
    }

    static void release() {
        sprites = null;
    }

    static void releaseAll() {
        sprites = null;
        texts = null;
        close();
    }

    static String getLocale() {
        String locale = System.getProperty("microedition.locale");
        // Falls back to "zh" where the platform gives no locale, or one shorter than two
        // characters.
        return locale == null || locale.length() < 2 ? "zh" : locale;
    }

    // A random number from min to max, both included.
    static int randomInt(int min, int max) {
        // The shift drops the sign, so the remainder runs from 0 to max - min. For example,
        // randomInt(2, 5) gives 2 to 5.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    static int scale(int value, int shift) {
        // For example, scale(3, 4) is 48.
        return value << shift;
    }
}
