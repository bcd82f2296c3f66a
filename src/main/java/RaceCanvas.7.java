import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {
    private static int[][] carTable;
    static Graphics screenGraphics;
    static int frameCounter4;
    static int currentState;
    static boolean paused2;
    static boolean ready2;
    private static boolean raceEnded;
    private static int countdownMs;
    static int cameraHeight;
    static int cameraX2;
    static int frameTick;
    static int offTrackTimer;
    static int animFrame;
    static int offsetX;
    static int frameCounter;
    private static int baseSegment;
    private static int colorAccent;
    private static int colorFar;
    static int[] angleX;
    static byte[] bytesA2;
    static Kart player;
    private static int[][] partSlots;
    private static int horizonStep;
    private static int fogStart;
    private static int gearRatio;
    private static int maxTopSpeed;
    private static int colorIndex2;
    private static int shakeX;
    private static int shakeY;
    private static int lastMenuIndex;
    private static int[] partXs;
    private static int[] partYs;
    private static int[] partWidths;
    private static int[] partHeights;
    private static int[] partColors;
    private static int crashTicks;
    private static int partLimit;
    private static boolean partDirty;
    private static int centerX;
    private static int centerY;
    private static short[] burstX;
    private static short[] burstY;
    private static byte[] burstTimer;
    private static int burstColor;
    private static Random randomSource;
    public static int gameMode;
    private static String[] hintTexts;
    private static int hintIndex;
    private static boolean flashActive;
    private static int flashCount2;
    private static Sprite cachedSpriteA;
    private static Sprite cachedSpriteB;
    private static Sprite cachedSpriteC;
    private static int scrollTop;
    private static String[] statNames;
    private static String[] commandTexts;
    private static int visibleRows;
    private static int commandCount;
    private static int[] commandIds;
    private static int bgX1;
    private static int bgY1;
    private static int bgX2;
    private static int bgY2;
    private static int bgX3;
    private static int bgY3;
    private static int[] bgWraps;
    private static byte[] upgradeLevels;
    private static String[] helpTexts;
    private static int commandPending;
    private static int bestScore2;
    private static String[] commandNames;
    private static int[] commandValues;
    private static short[] commandShorts;
    private static short[] commandShorts2;
    private static boolean commandActive;
    private static Sprite cachedSpriteD;
    private static int commandDelay;
    private static int baseSlot;
    private static boolean[] commandFlagsArr;

    private static void drawStarfield(Graphics graphics) {
        if ((bytesA2[player.trackIndex] & 0xFF) == 192) {
            return;
        } else {
            int speed = scaleToScreen(player.velocity) + 10;
            if (countdownMs > 0) {
                speed = speed / 3;
            }
            
            graphics.setClip(0, 37, 240, 283);
            centerX = (240 - angleX[baseSegment]) >> 1;
            centerY = speed / 4;
            
            if (centerY > 70) {
                centerY = 70;
            }
            
            if (!partDirty) {
                partLimit = crashTicks;
                centerY = 70;
                for (int i = 0; i < crashTicks; ++i) {
                    partHeights[i] = DataReader.randomInt(-8192, 8192);
                    while (partHeights[i] == 0) {
                        partHeights[i] = DataReader.randomInt(-8192, 8192);
                    }
                    partWidths[i] = 4096;
                    partXs[i] = DataReader.randomInt(0, 240);
                    partYs[i] = DataReader.randomInt(37, 320);
                    partXs[i] = partXs[i] << 12;
                    partYs[i] = partYs[i] << 12;
                    partColors[i] = DataReader.randomInt(1, 3);
                }
                partDirty = true;
                return;
            } else {
                graphics.setColor(16777215);
                
                if (frameCounter4 % maxTopSpeed == 0) {
                    crashTicks += lastMenuIndex;
                }
                
                if (crashTicks < fogStart) {
                    lastMenuIndex = 1;
                }
                
                if (crashTicks > gearRatio) {
                    lastMenuIndex = -1;
                }
                
                for (int i = 0; i < gearRatio; ++i) {
                    partHeights[i] = speed << 6 << 1;
                    if ((partXs[i] >> 12) - centerX < 0) {
                        partHeights[i] = -partHeights[i];
                    }
                    if ((partXs[i] >> 12) == centerX) {
                        partXs[i] += partHeights[i];
                    }
                    if ((partXs[i] >> 12) - centerX == 0) {
                        partWidths[i] = 4096;
                    } else {
                        partWidths[i] = partHeights[i] * ((partYs[i] >> 12) - centerY)
                                / ((partXs[i] >> 12) - centerX);
                    }
                    partXs[i] += partHeights[i];
                    partYs[i] += partWidths[i];
                    if ((partXs[i] >> 12) < 0 || (partXs[i] >> 12) > 240
                            || (partYs[i] >> 12) < 37 || (partYs[i] >> 12) > 320) {
                        if (partColors[i] > 0) {
                            if (partLimit > crashTicks) {
                                partColors[i] = -1;
                                partLimit--;
                                continue;
                            }
                        } else if (partLimit < crashTicks) {
                            partColors[i] = DataReader.randomInt(1, 3);
                            partLimit++;
                        } else {
                            continue;
                        }
                        do {
                            partXs[i] = (120 - angleX[baseSegment] / 3) + DataReader.randomInt(-50, 50);
                            partYs[i] = centerY + DataReader.randomInt(-35, 65);
                        } while (partXs[i] == centerX || partYs[i] == centerY);
                        partXs[i] = partXs[i] << 12;
                        partYs[i] = partYs[i] << 12;
                    }
                    graphics.fillRect(partXs[i] >> 12, partYs[i] >> 12,
                            partColors[i], partColors[i]);
                }
                return;
            }
        }
    }

    static void drawSpokes() {
        resetClip();
        int clipHeight = 281;
        int clipWidth = 238;
        int clipTop = 38;
        int clipLeft = 1;

        screenGraphics.clipRect(clipLeft - shakeX, clipTop - shakeY, clipWidth, clipHeight);

        for (int spoke = 0; spoke < 8; spoke++) {
            // cosine is read from the sine table a quarter turn (512 of 2048) back
            int cosIndex = 512 - partSlots[spoke][0];
            if (cosIndex < 0) {
                cosIndex += 2048;
            }
            int sinIndex = partSlots[spoke][0] >= 0 ? partSlots[spoke][0] : (partSlots[spoke][0] + 2048);

            int cos = DataReader.sinTable[cosIndex & 2047] << 4;
            int sin = DataReader.sinTable[sinIndex & 2047] << 4;
            int length = (60 + partSlots[spoke][1]) / 10;

            if ((partSlots[spoke][0] < 624) || (partSlots[spoke][0] > 1416)) {
                screenGraphics.setColor(colorFar);
            } else {
                screenGraphics.setColor(colorAccent);
            }

            int startX = 120 + (cos * 20 >> 12);
            int startY = 170 + (sin * 20 >> 12);

            screenGraphics.drawLine(startX, startY, 120 + horizonStep + (cos * length >> 12),
                    170 + (sin * length >> 12));
        }
    }

    private static void drawBurst(Graphics graphics) {
        if ((bytesA2[player.trackIndex] & 0xFF) == 192) {
            return;
        } else {
            int spread = 128;
            if (countdownMs > 0) {
                spread = 42;
            }
            int radius = (spread << 6) << 3;
            
            graphics.setClip(0, 37, 240, 283);
            centerX = (240 - angleX[baseSegment]) >> 1;
            
            if (!partDirty) {
                centerY = -80;
                burstColor = (fogStart & 255) << 16 | (gearRatio & 255) << 8 | maxTopSpeed & 255;
                partLimit = 60;
                crashTicks = 60;
                lastMenuIndex = -1;
                int i = 0;
                
                while (i < crashTicks) {
                    partXs[i] = DataReader.randomInt(0, 240);
                    partYs[i] = DataReader.randomInt(37, 320);
                    partXs[i] = partXs[i] << 12;
                    partYs[i] = partYs[i] << 12;
                    
                    int length = approxDistance((partXs[i] >> 12) - centerX,
                            (partYs[i] >> 12) - centerY);
                    partHeights[i] = radius * ((partXs[i] >> 12) - centerX) / length;
                    partWidths[i] = radius * ((partYs[i] >> 12) - centerY) / length;
                    partColors[i] = DataReader.randomInt(5, 15);
                    ++i;
                }
                partDirty = true;
                return;
            } else {
                graphics.setColor(burstColor);
                if (frameCounter4 % 10 == 0) {
                    crashTicks += lastMenuIndex;
                }
                
                if (crashTicks < -10) {
                    lastMenuIndex = 1;
                }
                
                if (crashTicks > 60) {
                    lastMenuIndex = -1;
                }
                
                int distance = 0;
                while (distance < 60) {
                    int length = approxDistance((partXs[distance] >> 12) - centerX,
                            (partYs[distance] >> 12) - centerY);
                    partHeights[distance] = radius * ((partXs[distance] >> 12) - centerX) / length;
                    partWidths[distance] = radius * ((partYs[distance] >> 12) - centerY) / length;
                    partXs[distance] += partHeights[distance];
                    partYs[distance] += partWidths[distance];
                    int tailLength;
                    if (burstTimer[distance] > 0) {
                        graphics.drawImage(null, burstX[distance],
                                burstY[distance], 20);
                        --burstTimer[distance];
                    }
                    
                    if ((partXs[distance] >> 12) < 0 || (partXs[distance] >> 12) > 240
                            || (partYs[distance] >> 12) < 37 || (partYs[distance] >> 12) > 320) {
                        if (partColors[distance] > 0) {
                            if (partLimit > crashTicks) {
                                partColors[distance] = -1;
                                partLimit--;
                                distance++;
                                continue;
                            }
                        } else if (partLimit < crashTicks) {
                            partColors[distance] = DataReader.randomInt(5, 15);
                            partLimit++;
                        } else {
                            distance++;
                            continue;
                        }
                        
                        do {
                            partXs[distance] = (120 - angleX[baseSegment] / 3) + 
                                DataReader.randomInt(-80, 80);
                            partYs[distance] = centerY + DataReader.randomInt(140, 190);
                        } while (partXs[distance] == centerX || partYs[distance] == centerY);
                        
                        partXs[distance] = partXs[distance] << 12;
                        partYs[distance] = partYs[distance] << 12;
                    }
                    
                    tailLength = approxDistance((partXs[distance] >> 12) - centerX,
                        (partYs[distance] >> 12) - centerY);
                    graphics.drawLine(partXs[distance] >> 12, partYs[distance] >> 12,
                        (partXs[distance] >> 12) + 
                        partColors[distance] * ((partXs[distance] >> 12) - centerX) / tailLength,
                        (partYs[distance] >> 12) + 
                        partColors[distance] * ((partYs[distance] >> 12) - centerY) / tailLength);
                    
                    if (burstTimer[distance] == 0 && 
                        frameCounter4 % 10 == 0 && DataReader.randomInt(0, 25) == 0) {
                        burstX[distance] = (short)DataReader.randomInt(0, 240);
                        burstY[distance] = (short)DataReader.randomInt(37, 320);
                        burstTimer[distance] = 30;
                    }
                    ++distance;
                }
                return;
            }
        }
    }

    private static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        
        if (dy < 0) {
            dy = -dy;
        }
        
        int minVal = dx < dy ? dx : dy;
        return dx + dy - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
    }

    private static void initSpokes() {
        for (int i = 0; i < 8; ++i) {
            partSlots[i][0] = DataReader.randomInt(0, 2048);
            partSlots[i][1] = DataReader.randomInt(0, 50);
        }
    }

    static final int scaleToScreen(int distance) {
        if (distance == 0) {
            return 0;
        } else {
            int result;
            if (raceEnded) {
                result = (distance * 36 / 10) >> 12;
            } else {
                result = (distance * 2237 / 1000) >> 12;
            }
            return result;
        }
    }

    public static int randomRange(int min, int max) {
        return (Math.abs(randomSource.nextInt()) % (max - min + 1)) + min;
    }

    private static void drawMainMenu() {
        drawScrollingBackground();
        
        screenGraphics.setColor(2465057);
        screenGraphics.fillRect(0, 0, 240, 24);
        screenGraphics.fillRect(0, 296, 240, 24);
        
        cachedSpriteA.draw(screenGraphics, 18, 8, 29, 0);
        
        for (int i = 0; i < carTable.length; i++) {
            if (gameMode == i) {
                screenGraphics.setColor(16777215);
                screenGraphics.drawRect(0, 80 + i * 30 - 2, 220, 27);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(0, 80 + i * 30 - 1, 220, 25);
                screenGraphics.setColor(16685312);
                screenGraphics.fillRect(0, 80 + i * 30, 220, 24);
                screenGraphics.setColor(10131317);
                screenGraphics.fillRoundRect(106, 60, 128, 220, 7, 7);
                screenGraphics.setColor(13816504);
                screenGraphics.fillRoundRect(111, 65, 118, 210, 7, 7);
                
                cachedSpriteB.draw(screenGraphics, i, 123, 100, 0);
                cachedSpriteC.draw(screenGraphics, i, 145 + Layout.carOffsets[i << 1], 
                    195 + Layout.carOffsets[(i << 1) + 1], 0);
                cachedSpriteA.drawAnimated(screenGraphics, 3, frameCounter4 % 5, 60, 81 + i * 30, 0);
                screenGraphics.setColor(0);
            } else if (i >= colorIndex2) {
                screenGraphics.setColor(7960953);
            } else {
                screenGraphics.setColor(16711680);
            }
            
            if (i == 2) { 
                screenGraphics.drawString("杭州", 8, 81 + i * 30, 0);
            } else {
                drawText(DataReader.getTextBytes(carTable[i][1]), "UTF-8", 0, 8, 81 + i * 30, 0);
            }
        }
        
        screenGraphics.setColor(0);
        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        if (currentState == 52) {
            drawScrollingText(helpTexts[0], 240, 1, 140);
        }
        
        try {
            screenGraphics.setColor(0);
            screenGraphics.drawString(new String(DataReader.getTextBytes(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getTextBytes(431), "UTF-8"), 240, 320, 40);
        } catch (UnsupportedEncodingException ex) {
        }
    }

    private static void drawOptionsMenu() {
        drawScrollingBackground();
        
        screenGraphics.setColor(2465057);
        screenGraphics.fillRect(0, 0, 240, 24);
        screenGraphics.fillRect(0, 296, 240, 24);
        
        screenGraphics.setColor(10131317);
        screenGraphics.fillRoundRect(58, 100, 115, 136, 7, 7);
        screenGraphics.setColor(13816504);
        screenGraphics.fillRoundRect(63, 105, 105, 126, 7, 7);
        cachedSpriteA.draw(screenGraphics, 37, 3, 29, 0);

        for (int i = 0; i < hintTexts.length; i++) {
            if (hintIndex == i) {
                screenGraphics.setColor(16777215);
                screenGraphics.drawRect(64, 132 + i * 34 - 2, 102, 27);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(64, 132 + i * 34 - 1, 102, 25);
                screenGraphics.setColor(16685312);
                screenGraphics.fillRect(64, 132 + i * 34, 103, 24);
                screenGraphics.setColor(0);
            } else {
                screenGraphics.setColor(16711680);
            }
            
            Font font = Font.getFont(0, 0, 0);
            screenGraphics.setFont(font);
            screenGraphics.drawString(hintTexts[i], 65, 132 + i * 34, 0);
        }

        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        drawScrollingText(helpTexts[2], 240, 1, 120);
        screenGraphics.setColor(0);
        
        try {
            screenGraphics.drawString(new String(DataReader.getTextBytes(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getTextBytes(431), "UTF-8"), 240, 320, 40);
        } catch (UnsupportedEncodingException ex) {
        }
    }

    private static void drawScrollingBackground() {
        try {
            if (cachedSpriteA == null) {
                DataReader.open("/5");
                cachedSpriteA = new Sprite();
                cachedSpriteA = createSprite(20, false, 0, -1);
            }
            if (cachedSpriteB == null) {
                DataReader.open("/5");
                cachedSpriteB = new Sprite();
                cachedSpriteB = createSprite(21, false, 0, -1);
            }
            if (cachedSpriteC == null) {
                DataReader.open("/5");
                cachedSpriteC = new Sprite();
                cachedSpriteC = createSprite(16, false, 0, -1);
            }
        } catch (Exception ex) {
        }
        
        screenGraphics.setColor(10209882);
        screenGraphics.fillRect(0, 0, 240, 320);
        
        for (int i = 0; i < 5; i++) {
            cachedSpriteA.draw(screenGraphics, 3, bgX1 + i * 240 / 3, bgY1, 0);
            cachedSpriteA.draw(screenGraphics, 3, bgX2 + i * 240 / 3, bgY2, 0);
            cachedSpriteA.draw(screenGraphics, 3, bgX3 + i * 240 / 3, bgY3, 0);
        }
        
        bgX1--;
        bgY1 = bgY1 + 2;
        bgX2--;
        bgY2 = bgY2 + 2;
        bgX3--;
        bgY3 = bgY3 + 2;
        
        if (bgY1 > 320) {
            bgY1 = 0;
            bgX1 = bgWraps[0];
        }
        
        if (bgY2 > 320) {
            bgY2 = 0;
            bgX2 = bgWraps[2];
        }
        
        if (bgY3 > 320) {
            bgY3 = 0;
            bgX3 = bgWraps[4];
        }
    }

    private static void drawStatusScreen() {
        if (cachedSpriteD == null) {
            try {
                DataReader.open("/5");
                cachedSpriteD = new Sprite();
                cachedSpriteD = createSprite(17, false, 40, 40);
            } catch (Exception ex) {
            }
        }
        
        drawScrollingBackground();
        
        screenGraphics.setColor(2465057);
        screenGraphics.fillRect(0, 0, 240, 24);
        screenGraphics.fillRect(96, 0, 5, 320);
        
        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        screenGraphics.setColor(13819854);
        screenGraphics.fillRoundRect(37, 270, 166, 50, 7, 7);
        screenGraphics.setColor(13882297);
        screenGraphics.fillRoundRect(111, 59, 116, 196, 7, 7);
        
        cachedSpriteD.draw(screenGraphics, 27, 111, 29, 0);
        screenGraphics.setColor(0);
        screenGraphics.drawString(new StringBuffer("X ").append(bestScore2).toString(), 141, 32, 0);
        cachedSpriteA.draw(screenGraphics, 0, 0, 29, 0);
        
        screenGraphics.setColor(0);
        try {
            screenGraphics.drawString(new String(DataReader.getTextBytes(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getTextBytes(431), "UTF-8"), 240, 320, 40);
        } catch (UnsupportedEncodingException ex) {
        }
        
        cachedSpriteA.draw(screenGraphics, 0, 3, 29, 0);
        cachedSpriteA.draw(screenGraphics, baseSlot + 31, 10, 62, 0);
        
        final int rowGap = 133 / statNames.length;
        
        for (int i = 0; i < statNames.length; i++) {
            screenGraphics.setColor(0);
            screenGraphics.drawString(statNames[i], 3, 117 + rowGap * i, 20);
            screenGraphics.fillRect(40, 117 + rowGap * i + 4, 46, 10);
            screenGraphics.setColor(16686080);
            screenGraphics.fillRect(41, 117 + rowGap * i + 5, 
                (commandShorts2[baseSlot * 3 * 7 + i * 3] + 
                 commandShorts2[baseSlot * 3 * 7 + i * 3 + 1] * upgradeLevels[i]) * 44 / 
                 commandShorts[i], 8);
        }
        
        int rowHeight = 176 / visibleRows;
        cachedSpriteA.drawAnimated(screenGraphics, 0, frameCounter4 % cachedSpriteA.getFrameCount(0), 101, 
            64 + (rowHeight + 3) * (commandCount - scrollTop), 0);
        
        int endIndex = commandTexts.length - scrollTop >= visibleRows ? 
                       scrollTop + visibleRows : commandTexts.length;
        
        for (int i = scrollTop; i < endIndex; i++) {
            if (i == commandCount) {
                screenGraphics.setColor(16711680);
            } else {
                screenGraphics.setColor(3557183);
            }
            
            cachedSpriteA.draw(screenGraphics, commandIds[i], 121, 64 + (rowHeight + 3) * (i - scrollTop), 0);
            screenGraphics.drawString(commandTexts[i], 161, 64 + (rowHeight + 3) * (i - scrollTop), 0);
            screenGraphics.setColor(0);
        }
        
        for (int i = 0; i < 5; i++) {
            if (i < upgradeLevels[commandCount]) {
                if (flashActive && i + 1 == upgradeLevels[commandCount]) {
                    cachedSpriteA.drawAnimated(screenGraphics, 2, frameCounter4 % cachedSpriteA.getFrameCount(2), 
                        41 + i * 240 / 7, 281, 0);
                    flashCount2++;
                    if (flashCount2 == 0) {
                        flashActive = false;
                    }
                } else {
                    cachedSpriteA.draw(screenGraphics, 12, 41 + i * 240 / 7, 281, 0);
                }
            } else {
                cachedSpriteA.draw(screenGraphics, 15, 41 + i * 240 / 7, 281, 0);
            }
        }
        
        if (commandActive) {
            screenGraphics.setColor(16686080);
            screenGraphics.fillRect(10, 140, 220, 40);
            screenGraphics.setColor(0);
            screenGraphics.drawString("改造成功！", 120, 150, 17);
        }
    }

    private static void drawScrollingText(String text, int x, int y, int duration) {
        if (commandPending++ < duration) {
            Font font = Font.getFont(0, 0, 8);
            screenGraphics.setFont(font);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(text, 240 - (commandPending << 2), 1, 20);
        } else {
            commandPending = 0;
        }
    }

    private static void drawShopScreen() {
        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        try {
            if (cachedSpriteD == null) {
                DataReader.open("/5");
                cachedSpriteD = new Sprite();
                cachedSpriteD = createSprite(17, false, 40, 40);
            }
            
            screenGraphics.setColor(2465057);
            screenGraphics.fillRect(0, 0, 240, 24);
            screenGraphics.fillRect(137, 0, 5, 320);
            screenGraphics.fillRect(0, 296, 240, 24);
            cachedSpriteA.draw(screenGraphics, 19, 3, 29, 0);
            
            cachedSpriteA.draw(screenGraphics, baseSlot + 31, 170, 70, 0);
            
            for (int i = 0; i < 6; i++) {
                if (i == baseSlot) {
                    screenGraphics.setColor(6618671);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 10, 78 + i / 2 * 69 - 10, 66, 78);
                    screenGraphics.setColor(16686080);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 5, 78 + i / 2 * 69 - 5, 56, 46);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 5, 78 + i / 2 * 69 + 38 + 8, 56, 17);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString(commandNames[i], 16 + i % 2 * 61 + 23, 
                        78 + i / 2 * 69 + 38 + 8, 17);
                }
                
                cachedSpriteA.draw(screenGraphics, i + 31, 16 + i % 2 * 61, 78 + i / 2 * 69, 0);
            }
            
            cachedSpriteD.draw(screenGraphics, 27, 157, 29, 0);
            screenGraphics.setColor(0);
            screenGraphics.drawString(new StringBuffer("x ").append(bestScore2).toString(), 181, 32, 0);
            screenGraphics.setColor(13882297);
            screenGraphics.fillRoundRect(145, 126, 88, 150, 7, 7);
            
            if (baseSlot < 5) {
                for (int i = 0; i < statNames.length; i++) {
                    screenGraphics.setColor(0);
                    screenGraphics.drawString(statNames[i], 144, 130 + i * 18, 20);
                    screenGraphics.fillRect(181, 130 + i * 18 + 3, 46, 10);
                    screenGraphics.setColor(16686080);
                    screenGraphics.fillRect(182, 130 + i * 18 + 4, 
                        commandShorts2[baseSlot * 3 * 7 + i * 3] * 44 / commandShorts[i], 8);
                }
            }
            
            screenGraphics.setColor(0);
            screenGraphics.drawString(
                commandFlagsArr[baseSlot] ? new String(DataReader.getTextBytes(430), "UTF-8") : "购买", 
                0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getTextBytes(431), "UTF-8"), 240, 320, 40);
            
            if (commandActive) {
                screenGraphics.setColor(16686080);
                screenGraphics.fillRect(10, 140, 220, 40);
                screenGraphics.setColor(0);
                if (bestScore2 > commandValues[baseSlot]) {
                    screenGraphics.drawString("购买完成！", 120, 150, 17);
                } else {
                    screenGraphics.drawString(
                        new StringBuffer("对不起！您还缺 ")
                            .append(commandValues[commandDelay] - bestScore2)
                            .append("元。")
                            .toString(), 
                        120, 150, 17);
                }
            }
        } catch (Exception ex) {
        }
        
        drawScrollingText(helpTexts[3], 240, 1, 140);
    }

    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }

    private static void loadOwnedItems() {
        bestScore2 = SaveStore.getMoney();
        
        if (SaveStore.isCarOwned(0)) {
            for (int i = 0; i < SaveStore.carCount; i++) {
                commandFlagsArr[i] = SaveStore.isCarOwned(i);
            }
        }
    }
}
