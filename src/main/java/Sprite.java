/*
 * Parses a sprite sheet's bytes into modules, palettes, frames and animations, then draws frames
 * as ARGB arrays, plain or scaled, and draws text in the system font, coloured from the sheet's
 * palette. load must run before anything else. It colours the modules of one palette into
 * modulePixels, which compose reads until freeModuleData drops them; after that, pixels are
 * coloured again from moduleData on each draw. buildImages makes one Image per module and palette,
 * which copyModulePixels prefers. Both drawFrame variants compose a frame into one box, and blit
 * cuts that box to the clip before drawRGB.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the game's sprite sheets: modules coloured by palette, frames made of modules, animations
 * made of frames, and the text drawn with a sheet as its font.
 *
 * A sheet's bytes: the module count, each module's width and height; the palette count, each
 * palette's colour count and colours (red, green, blue; colour 0 is transparent); each module's
 * colour indices, row by row; the frame count, each frame's module count and modules (module, x, y
 * as signed bytes, flags: 1 flips across, 2 flips up and down); the animation count, each
 * animation's step count and the frame of each step.
 */
final class Sprite {
    static int textStart;
    static int textEnd;
    /**
     * Width of the text that measureText last measured.
     */
    static int textWidth;
    /**
     * Set by measureSize, while labelWidth and labelHeight are set by measureLabel; each height is
     * the font's line height.
     */
    static int width;
    static int height;
    static int labelWidth;
    static int labelHeight;
    /**
     * ARGB buffer that copyModulePixels writes into; it must hold the offset plus the module's
     * width times its height.
     */
    static int[] pixelBuffer;

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int moduleCount;
    byte[] moduleWidths;
    byte[] moduleHeights;
    Image[][] moduleImages;
    /**
     * Indexed by palette, then module; load fills only the chosen palette's row and leaves the
     * other rows null.
     */
    int[][][] modulePixels;
    int[][] paletteColors;
    int palette;
    byte[] frameModuleCounts;
    /**
     * frameModuleOffsets[f] counts modules, not bytes, before frame f, so a byte position in
     * frameModuleData is this value shifted left by 2.
     */
    int[] frameModuleOffsets;
    /**
     * Four bytes per module of each frame: module, x, y, flags.
     */
    byte[] frameModuleData;
    Image[][] frameCache;
    int frame;
    /**
     * Picks the text colour: drawString uses palette colour mode + 1, capped at the palette's last
     * colour.
     */
    int mode;
    Image image;
    private byte[][] moduleData;
    private byte[][] animations;

    /**
     * Reads a sheet from data, starting at offset, and returns this. paletteA selects the palette
     * coloured now and falls back to 0 when it is out of range.
     */
    Sprite load(byte[] data, int offset, int paletteA, int paletteB) {
        int pos = offset;
        moduleCount = data[pos++] & 0xff;
        moduleWidths = new byte[moduleCount];
        moduleHeights = new byte[moduleCount];
        for (int i = 0; i < moduleCount; i++) {
            moduleWidths[i] = data[pos++];
            moduleHeights[i] = data[pos++];
        }
        paletteColors = new int[data[pos++] & 0xff][];
        for (int p = 0; p < paletteColors.length; p++) {
            paletteColors[p] = new int[data[pos++] & 0xff];
            for (int c = 0; c < paletteColors[p].length; c++, pos += 3) {
                // Colour 0 becomes a fully transparent 0, while the other colours get alpha 0xff,
                // so the bytes 255, 128, 0 give 0xffff8000.
                paletteColors[p][c] = c == 0 ? 0 : 0xff000000 | (data[pos] & 0xff) << 16 | (data[pos + 1] & 0xff) << 8 | data[pos + 2] & 0xff;
            }
        }
        moduleData = new byte[moduleCount][];
        for (int i = 0; i < moduleCount; i++) {
            // Widths and heights are read unsigned, so a module can be up to 255 by 255.
            moduleData[i] = new byte[(moduleWidths[i] & 0xff) * (moduleHeights[i] & 0xff)];
            System.arraycopy(data, pos, moduleData[i], 0, moduleData[i].length);
            pos += moduleData[i].length;
        }
        int frames = data[pos++] & 0xff;
        frameModuleCounts = new byte[frames];
        frameModuleOffsets = new int[frames];
        int total = 0;
        // A first pass walks the frame headers with its own cursor p to sum module counts and set
        // the offsets, so frameModuleData can be sized once; pos stays at the first frame for the
        // copying pass. Module counts 2 and 3, for example, give offsets 0 and 2 and a total of 5
        // modules, which is 20 bytes.
        for (int f = 0, p = pos; f < frames; f++) {
            frameModuleCounts[f] = data[p];
            frameModuleOffsets[f] = total;
            total += data[p] & 0xff;
            // Skips the count byte and the four bytes of each module.
            p += 1 + ((data[p] & 0xff) << 2);
        }
        frameModuleData = new byte[total << 2];
        for (int f = 0; f < frames; f++) {
            int count = data[pos++] & 0xff;
            System.arraycopy(data, pos, frameModuleData, frameModuleOffsets[f] << 2, count << 2);
            pos += count << 2;
        }
        animations = new byte[data[pos++] & 0xff][];
        for (int a = 0; a < animations.length; a++) {
            animations[a] = new byte[data[pos++] & 0xff];
            System.arraycopy(data, pos, animations[a], 0, animations[a].length);
            pos += animations[a].length;
        }
        frameCache = new Image[frames][1];
        palette = paletteA >= 0 && paletteA < paletteColors.length ? paletteA : 0;
        modulePixels = new int[paletteColors.length][][];
        // Only the selected palette is coloured ahead of time; compose colours any other palette
        // on demand.
        modulePixels[palette] = new int[moduleCount][];
        for (int i = 0; i < moduleCount; i++) {
            modulePixels[palette][i] = colour(i, palette);
        }
        return this;
    }

    // The module's pixels in the palette's colours.
    private int[] colour(int module, int pal) {
        byte[] indices = moduleData[module];
        int[] argb = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            // An index past the palette's end wraps by modulo, so index 7 in a 5-colour palette
            // gives colour 2.
            argb[i] = paletteColors[pal][(indices[i] & 0xff) % paletteColors[pal].length];
        }
        return argb;
    }

    // Makes the images of the modules in the palettes from first to last (-1: first alone).
    void buildImages(int first, int last) {
        for (int i = 0; i < moduleCount; i++) {
            buildModuleImage(i, first, last, -1);
        }
    }

    /**
     * Clamps first to a valid palette, or 0, and last to the range first to the last palette. So
     * (-1, -1) builds palette 0 alone, and (1, 0) builds palette 1 alone.
     */
    void buildModuleImage(int module, int first, int last, int flags) {
        if (moduleImages == null) {
            // Created on first use and sized by the palette count, so later calls reuse the images
            // of other modules and palettes.
            moduleImages = new Image[paletteColors.length][moduleCount];
        }
        first = first >= 0 && first < paletteColors.length ? first : 0;
        last = last < first || last >= paletteColors.length ? first : last;
        for (int p = first; p <= last; p++) {
            // Alpha is processed, so colour 0 stays transparent in the image.
            moduleImages[p][module] = Image.createRGBImage(colour(module, p), moduleWidths[module] & 0xff,
                    moduleHeights[module] & 0xff, true);
        }
        // The first palette built becomes the palette that later draws use.
        palette = first;
    }

    void prepare(int flags, int first, int last, int colour) {
        buildImages(first, last);
    }

    void freeModuleData() {
        // After this, compose colours each module from moduleData at every draw.
        modulePixels = null;
    }

    void finish() {
        freeModuleData();
    }

    // Puts the module's pixels into the shared pixel buffer from the offset on.
    void copyModulePixels(int module, int offset) {
        // Uses the module's image in the current palette when one was built, and otherwise colours
        // the module's pixels directly. With a scan length of w, the rows land one after another
        // from the offset.
        if (moduleImages != null && moduleImages[palette][module] != null) {
            int w = moduleWidths[module] & 0xff;
            moduleImages[palette][module].getRGB(pixelBuffer, offset, w, 0, 0, w, moduleHeights[module] & 0xff);
        } else {
            int[] argb = colour(module, palette);
            System.arraycopy(argb, 0, pixelBuffer, offset, argb.length);
        }
    }

    // Left, top, right and bottom of a frame drawn at x, y with the flags.
    void getFrameBounds(int[] bounds, int frame, int x, int y, int flags) {
        // Starting from the extremes lets the first module set all four sides.
        bounds[0] = bounds[1] = Integer.MAX_VALUE;
        bounds[2] = bounds[3] = Integer.MIN_VALUE;
        int pos = frameModuleOffsets[frame] << 2;
        for (int i = 0; i < (frameModuleCounts[frame] & 0xff); i++, pos += 4) {
            int module = frameModuleData[pos] & 0xff;
            int left = frameModuleData[pos + 1];
            int top = frameModuleData[pos + 2];
            int right = left + (moduleWidths[module] & 0xff);
            int bottom = top + (moduleHeights[module] & 0xff);
            // Flipping mirrors the box around the origin: a module with left 3 and width 10 spans
            // 3 to 13 and becomes -13 to -3.
            if ((flags & 1) != 0) {
                int t = -right;
                right = -left;
                left = t;
            }
            if ((flags & 2) != 0) {
                int t = -bottom;
                bottom = -top;
                top = t;
            }
            bounds[0] = Math.min(bounds[0], x + left);
            bounds[1] = Math.min(bounds[1], y + top);
            bounds[2] = Math.max(bounds[2], x + right);
            bounds[3] = Math.max(bounds[3], y + bottom);
        }
        // A frame with no modules leaves left above right, so its bounds collapse to the point x,
        // y.
        if (bounds[0] > bounds[2]) {
            bounds[0] = bounds[2] = x;
            bounds[1] = bounds[3] = y;
        }
    }

    int getFrameCount(int animation) {
        return animations[animation].length;
    }

    void setFrame(int frame) {
        this.frame = frame;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    // The frame's pixels in a box of bounds[0..3] (left, top, right, bottom) around its origin.
    private int[] compose(int frame, int flags, int[] bounds) {
        // Bounds are taken around the origin, so the box's top left lies at bounds[0], bounds[1].
        getFrameBounds(bounds, frame, 0, 0, flags);
        int w = bounds[2] - bounds[0];
        int[] argb = new int[w * (bounds[3] - bounds[1])];
        int pos = frameModuleOffsets[frame] << 2;
        for (int i = 0; i < (frameModuleCounts[frame] & 0xff); i++, pos += 4) {
            int module = frameModuleData[pos] & 0xff;
            int mw = moduleWidths[module] & 0xff;
            int mh = moduleHeights[module] & 0xff;
            int mx = frameModuleData[pos + 1];
            int my = frameModuleData[pos + 2];
            // A module's own flip bits are XORed with the frame's flags, so flipping a frame whose
            // module is already flipped draws that module's pixels unflipped while its place is
            // still mirrored below.
            int flipBits = (frameModuleData[pos + 3] ^ flags) & 3;
            if ((flags & 1) != 0) {
                // Mirrors the module's place: a module at x 2 with width 5 moves to -7, and so
                // covers -7 to -2.
                mx = -mx - mw;
            }
            if ((flags & 2) != 0) {
                my = -my - mh;
            }
            // Uses the pre-coloured pixels when the current palette has them, and otherwise
            // colours the module now.
            int[] src = modulePixels != null && modulePixels[palette] != null ? modulePixels[palette][module] : colour(module, palette);
            for (int row = 0; row < mh; row++) {
                for (int col = 0; col < mw; col++) {
                    int c = src[((flipBits & 2) != 0 ? mh - 1 - row : row) * mw + ((flipBits & 1) != 0 ? mw - 1 - col : col)];
                    // Only pixels with nonzero alpha are written. The rest stay 0, which is
                    // transparent, and a later module covers an earlier one where both are opaque.
                    if ((c & 0xff000000) != 0) {
                        argb[(my + row - bounds[1]) * w + mx + col - bounds[0]] = c;
                    }
                }
            }
        }
        return argb;
    }

    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        int[] bounds = new int[4];
        int[] argb = compose(frame, flags, bounds);
        int w = bounds[2] - bounds[0];
        int h = bounds[3] - bounds[1];
        blit(g, argb, w, h, x + bounds[0], y + bounds[1]);
    }

    // Draws the pixels cut to the clip, as MicroEmulator's drawRGB fails outside the screen.
    static void blit(Graphics g, int[] argb, int w, int h, int x, int y) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (left < right && top < bottom) {
            // The offset skips the rows above the clip and the columns left of it while keeping
            // the scan length w; for example, x -5 and y 0 with a clip starting at 0 start reading
            // at offset 5.
            g.drawRGB(argb, (top - y) * w + left - x, w, left, top, right - left, bottom - top, true);
        }
    }

    // Draws a frame scaled by scale / 4096 around x, y.
    void drawFrame(Graphics g, int frame, int scale, int x, int y, int flags) {
        int[] bounds = new int[4];
        int[] src = compose(frame, flags, bounds);
        int w = bounds[2] - bounds[0];
        int h = bounds[3] - bounds[1];
        // A scale of 4096 draws at full size, and 2048 turns a 40 by 20 box into 20 by 10.
        int sw = w * scale >> 12;
        int sh = h * scale >> 12;
        // A frame scaled below one pixel in either direction draws nothing.
        if (sw <= 0 || sh <= 0) {
            return;
        }
        int[] dst = new int[sw * sh];
        for (int row = 0; row < sh; row++) {
            for (int col = 0; col < sw; col++) {
                // Nearest-pixel sampling: each target pixel takes the source pixel at the same
                // fraction of the box.
                dst[row * sw + col] = src[(row * h / sh) * w + col * w / sw];
            }
        }
        // The box's offset from the origin is scaled too, so the frame stays anchored at x, y.
        blit(g, dst, sw, sh, x + (bounds[0] * scale >> 12), y + (bounds[1] * scale >> 12));
    }

    void draw(Graphics g, int animation, int x, int y, int flags) {
        // Uses the sprite's current frame field as the animation step.
        drawAnimFrame(g, animation, frame, x, y, flags);
    }

    void draw(Graphics g, int animation, int x, int y, int flags, int scale) {
        drawAnimation(g, animation, frame, scale, x, y, flags);
    }

    void drawAnimation(Graphics g, int animation, int step, int scale, int x, int y, int flags) {
        // The step wraps around the animation's length, so step 7 of a 3-step animation plays step
        // 1; the frame number is read unsigned.
        drawFrame(g, animations[animation][step % animations[animation].length] & 0xff, scale, x, y, flags);
    }

    void drawAnimFrame(Graphics g, int animation, int step, int x, int y, int flags) {
        drawFrame(g, animations[animation][step % animations[animation].length] & 0xff, x, y, flags);
    }

    // The sheet as a font: the text is UTF-8, drawn in the palette's colour for the mode.
    private static String decode(byte[] text, int start, int end) {
        try {
            return new String(text, start, end - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If decoding as UTF-8 fails, the platform's default encoding is used instead.
            return new String(text, start, end - start);
        }
    }

    int measureText(byte[] text, int start, int end) {
        // Also stores the width in textWidth.
        return textWidth = font.stringWidth(decode(text, start, end));
    }

    void measureSize(byte[] text, int start, int end) {
        width = measureText(text, start, end);
        height = font.getHeight();
    }

    void measureLabel(byte[] text, int start, int end) {
        labelWidth = measureText(text, start, end);
        labelHeight = font.getHeight();
    }

    // Draws the lines of the text; anchor 1 centres them across, 2 up and down.
    void drawString(Graphics g, byte[] text, int x, int y, int anchor) {
        String[] lines = split(decode(text, 0, text.length));
        g.setFont(font);
        // Mode 0 takes colour 1, which skips transparent colour 0; a mode past the palette's end
        // takes the last colour.
        g.setColor(paletteColors[palette][Math.min(mode + 1, paletteColors[palette].length - 1)]);
        // Centring up and down moves the top up by half the block: three lines of height 12 at y
        // 100 start at 82.
        int top = (anchor & 2) != 0 ? y - lines.length * font.getHeight() / 2 : y;
        for (int i = 0; i < lines.length; i++) {
            // Each line is centred across on its own width.
            int left = (anchor & 1) != 0 ? x - font.stringWidth(lines[i]) / 2 : x;
            g.drawString(lines[i], left, top + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    private static String[] split(String s) {
        // There is one line more than the number of newlines, so an empty string gives one empty
        // line and a trailing newline gives an empty last line.
        int count = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                count++;
            }
        }
        String[] lines = new String[count];
        for (int i = 0, start = 0; i < count; i++) {
            int end = s.indexOf('\n', start);
            // When no newline follows, the last line runs to the end of the string.
            lines[i] = s.substring(start, end < 0 ? s.length() : end);
            start = end + 1;
        }
        return lines;
    }
}
