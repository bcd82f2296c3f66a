/**
 * The game's sine table: 2048 steps a turn, 4096 = 1.0, starting a quarter turn on, so that step a
 * holds the cosine of a and step 512 - a its sine, as the road and the camera read it.
 */
final class Trig {
    static final short[] sineTable = new short[2048];

    static {
        for (int i = 0; i < 2048; i++) {
            sineTable[i] = (short) Math.round(Math.cos(i * Math.PI / 1024) * 4096);
        }
    }
}
