import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the game's sprite sheets: modules coloured by palette, frames made of modules, animations,
 * and the bitmap font drawn from them.
 */
final class Sprite {
    static int textStart;
    static int textEnd;
    static int textWidth;
    static int width;
    static int height;
    static int frameWidth;
    static int frameHeight;
    static int[] pixelBuffer;

    int moduleCount;
    byte[] moduleWidths;
    byte[] moduleHeights;
    Image[][] moduleImages;
    int[][][] modulePixels;
    int[][] pixels;
    int palette;
    byte[] frameModuleCounts;
    int[] frameModuleOffsets;
    byte[] frameModuleData;
    Image[][] frameCache;
    int frame;
    int mode;
    Image image;

    Sprite load(byte[] data, int offset, int paletteA, int paletteB) {
        return this;
    }

    void buildImages(int paletteA, int paletteB) {
    }

    void buildModuleImage(int module, int paletteA, int paletteB, int flags) {
    }

    void freeModuleData() {
    }

    void copyModulePixels(int module, int offset) {
    }

    void getFrameBounds(int[] bounds, int frame, int x, int y, int flags) {
    }

    int getFrameCount(int animation) {
        return 0;
    }

    int measure(int frame) {
        return 0;
    }

    void prepare(int a, int b, int c, int d) {
    }

    void finish() {
    }

    void setFrame(int frame) {
        this.frame = frame;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setText(byte[] text, int start, int end) {
    }

    static void loadData(byte[] text, int start, int end) {
    }

    int measureText(byte[] text, int start, int end) {
        return 0;
    }

    void drawString(Graphics g, byte[] text, int x, int y, int anchor) {
    }

    void draw(Graphics g, int frame, int x, int y, int flags) {
    }

    void draw(Graphics g, int frame, int x, int y, int flags, int scale) {
    }

    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
    }

    void drawFrame(Graphics g, int frame, int x, int y, int flags, int scale) {
    }

    void drawAnimation(Graphics g, int animation, int step, int x, int y, int flags, int scale) {
    }

    void drawAnimated(Graphics g, int animation, int step, int x, int y, int flags) {
    }

    void drawAnimFrame(Graphics g, int animation, int step, int x, int y, int flags) {
    }
}
