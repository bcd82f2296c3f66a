/**
 * The sine table: 2048 steps a turn, 4096 = 1.0.
 */
final class Trig {
    static final short[] sineTable = new short[2048];

    static {
        for (int i = 0; i < 2048; i++) {
            sineTable[i] = (short) Math.round(Math.sin(i * Math.PI / 1024) * 4096);
        }
    }
}
