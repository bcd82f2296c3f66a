/**
 * Screen places: the x, y offset of each car drawn in the level list.
 */
final class Layout {
    static final int[] carOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
