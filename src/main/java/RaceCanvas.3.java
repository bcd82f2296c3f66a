import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {
   private static Image splashImage;
   static Graphics graphics;
   static byte[] byteBuffer2;
   static int tickCount;
   private static byte[] byteBuffer;
   private static boolean defaultAutoAccel;
   static int currentState;
   private static int lastKeyA;
   private static int lastKeyB;
   private static byte startKeyCode;
   private static boolean firstFrame;
   private static boolean dirtyNext;
   private static int languageIndex;
   private static byte[] config;
   static boolean statusFlag;
   private static int[] resourceCounts;
   private static boolean raceEnded;
   private static int maxDistance;
   private static int[] bestScores;
   private static byte[] bestRanks;
   private static int dropCount;
   private static int dropIndex;
   private static byte[] dropData;
   private static int crashFlag;
   private static int dropY;
   private static int boostTimerMs;
   private static int effectEnd;
   private static int speedScale;
   static int eventFlags;
   static Sprite[] sprites;
   static int[] pixelBuffer;
   private static byte[][] dataBlocks;
   private static int[][] dataTables;
   private static int energy;
   private static int bonusTimerMs;
   private static int bonusCounter;
   private static Sprite[] panelList;
   private static int countdownMs;
   private static boolean fadeActive;
   private static byte[][] lookupTable;
   private static short[][] lookupShorts;
   static int cameraY;
   static int cameraTarget;
   static int currentTime;
   private static short[][] dataGrid;
   static short[][] altRefs;
   static Kart player;
   static boolean boostActive;
   private static int maxStep;
   private static int frameTicks;
   private static boolean keyToggle;
   private static byte[] byteBuffer3;
   private static int lastLevel;
   private static int menuSelected;
   private static int[] gapTimes;
   private static boolean[] spriteNeeded;
   private static boolean inMenu;
   private static Sprite cachedSpriteA;
   private static Sprite cachedSpriteB;
   private static Sprite cachedSpriteC;
   private static int commandPending;
   private static int bestScore2;
   private static int commandResult;
   private static boolean commandActive;
   private static Sprite cachedSpriteD;
   private static int commandRepeat;
   private static int baseSlot;

   @Override
   public final void paint(Graphics graphics) {
   }

   @Override
   protected final void keyPressed(int keyCode) {
      byte key = mapKey(keyCode);
      if (byteBuffer[key] <= 0) {
         // Any other key still held is marked as released
         for (int i = 0; i < 15; i++) {
            if (byteBuffer[i] > 0 && key != i) {
               byte[] keys = byteBuffer;
               keys[i] = (byte)(-keys[i]);
            }
         }

         byteBuffer[key] = 1;
         defaultAutoAccel = true;
      }
   }

   @Override
   protected final void keyRepeated(int keyCode) {
   }

   @Override
   protected final void keyReleased(int keyCode) {
      byte key = mapKey(keyCode);
      if (byteBuffer[key] > 0) {
         byte[] keys = byteBuffer;
         keys[key] = (byte)(-keys[key]);
      }
   }

   private static byte mapKey(int keyCode) {
      gameActions: {
         int action;
         try {
            if ((action = ((Canvas) RACE.canvas).getGameAction(keyCode)) == 1) {
               return 1;
            }
         } catch (Exception e) {
            break gameActions;
         }

         if (action == 2) {
            return 3;
         } else if (action == 5) {
            return 4;
         } else if (action == 6) {
            return 2;
         } else if (action == 8) {
            return 5;
         }
      }

      if (keyCode == 1) {
         return 1;
      } else if (keyCode == 2) {
         return 3;
      } else if (keyCode == 5) {
         return 4;
      } else if (keyCode == 6) {
         return 2;
      } else if (keyCode == 35) {
         return 0;
      } else if (keyCode == 42) {
         return 11;
      } else if (keyCode == 48) {
         return 6;
      } else if (keyCode == 49) {
         return 7;
      } else if (keyCode == 50) {
         return 1;
      } else if (keyCode == 51) {
         return 8;
      } else if (keyCode == 52) {
         return 3;
      } else if (keyCode == 53) {
         return 5;
      } else if (keyCode == 54) {
         return 4;
      } else if (keyCode == 55) {
         return 9;
      } else if (keyCode == 56) {
         return 2;
      } else if (keyCode == 57) {
         return 10;
      } else if (keyCode == -6) {
         return 13;
      } else {
         return (byte)(keyCode == -7 ? 14 : 0);
      }
   }

   @Override
   protected final void pointerPressed(int x, int y) {
   }

   @Override
   protected final void pointerReleased(int x, int y) {
      clearKeys();
   }

   @Override
   protected final void pointerDragged(int x, int y) {
   }

   private static void updateKeys() {
      for (int i = 0; i < 15; i++) {
         byteBuffer2[i] = byteBuffer[i];
         if (byteBuffer[i] != 0) {
            if (byteBuffer[i] < 0) {
               byteBuffer[i] = 0;
            } else if (byteBuffer[i] < 126) {
               byte[] keys = byteBuffer;
               keys[i]++;
               // Soft keys only count as pressed for a single frame
               if (i >= 13) {
                  keys = byteBuffer;
                  keys[i] = (byte)(-keys[i]);
               }
            }
         }
      }
   }

   private static void clearKeys() {
      for (int i = 0; i < 15; i++) {
         byteBuffer[i] = byteBuffer2[i] = 0;
      }
   }

   private static boolean hasReleasedKey() {
      for (int i = 1; i < 15; i++) {
         if (byteBuffer2[i] < 0) {
            return true;
         }
      }

      return false;
   }

   private static void setState(int state) {
      if (state == 24) {
         cachedSpriteA = null;
         cachedSpriteB = null;
         cachedSpriteC = null;
         cachedSpriteD = null;
      } else if (state == 2) {
         splashImage = null;
      } else if (state != 0 && state != -1) {
         if (state == 50) {
            commandResult = bestScore2;
         } else if (state == 55) {
            commandRepeat = baseSlot;
         }
      }

      if (state != 1 || state != 2) {
         if (inMenu) {
            if (state != 45 && state != 48) {
               Audio.play(0, -1);
            } else {
               Audio.play(1, -1);
            }
         } else {
            Audio.stop(1);
            Audio.stop(0);
         }
      }

      commandActive = false;
      lastKeyA = currentState;
      currentState = state;
      startKeyCode = 0;
      firstFrame = true;
      dirtyNext = true;
   }

   static void changeState(int state, int value) {
      commandPending = 0;
      commandActive = false;
      setState(state);
      lastKeyB = value;
   }

   private static void resetGame() {
      dropCount = 1;
      dropIndex = 0;
      maxDistance = 100000;
      config[4] = -1;
      config[1] = 0;
      config[2] = 0;
      config[0] = 0;
      config[3] = 0;
      config[5] = 0;

      for (int i = 0; i < bestRanks.length; i++) {
         bestRanks[i] = 0;
      }

      for (int i = 0; i < bestScores.length; i++) {
         bestScores[i] = 0;
      }

      for (int i = 0; i < 6; i++) {
         dropData[i] = 0;
      }

      raceEnded = false;
      frameTicks = 0;
      keyToggle = false;
   }

   private static void loadSprite(int slot, int spriteIndex, int frame) {
      // Slots from 28 on only remember which sprite frame to draw
      if (slot >= 28) {
         dataTables[slot] = new int[2];
         dataTables[slot][0] = spriteIndex;
         dataTables[slot][1] = frame;
      } else {
         Sprite sprite = sprites[spriteIndex];
         int[] bounds = new int[4];
         sprite.getFrameBounds(bounds, frame, 0, 0, 0);
         int left = bounds[0];
         int top = bounds[1];
         int width = bounds[2] - bounds[0];
         int height = bounds[3] - bounds[1];
         System.gc();
         int[] pixels = new int[width * height];
         byte moduleTotal = sprite.frameModuleCounts[frame];
         int dataPos = sprite.frameModuleOffsets[frame] << 2;

         for (int i = 0; i < moduleTotal; i++) {
            byte module = sprite.frameModuleData[dataPos++];
            int offsetX = sprite.frameModuleData[dataPos++] - left;
            int offsetY = sprite.frameModuleData[dataPos++] - top;
            byte flags = sprite.frameModuleData[dataPos++];
            byte moduleWidth = sprite.moduleWidths[module];
            byte moduleHeight = sprite.moduleHeights[module];
            boolean flipX = (flags & 1) != 0;
            boolean flipY = (flags & 2) != 0;
            if (sprite.moduleImages != null) {
               sprite.copyModulePixels(module, 0);
            } else if (sprite.modulePixels != null && sprite.modulePixels[sprite.palette] != null && sprite.modulePixels[sprite.palette][module] != null) {
               unpackModule(sprite.modulePixels[sprite.palette][module], pixelBuffer, 0, moduleWidth, 0, 0, moduleWidth, moduleHeight);
            }

            int src = 0;
            int row;
            int rowEnd;
            int rowStep;
            if (flipY) {
               row = moduleHeight - 1;
               rowEnd = -1;
               rowStep = -1;
            } else {
               row = 0;
               rowEnd = moduleHeight;
               rowStep = 1;
            }

            for (; row != rowEnd; row += rowStep) {
               int dst = (offsetY + row) * width + offsetX;
               if (flipX) {
                  src += moduleWidth - 1;

                  for (int col = 0; col < moduleWidth; col++) {
                     if ((pixelBuffer[src - col] & -16777216) != 0) {
                        pixels[dst] = pixelBuffer[src - col];
                     }

                     dst++;
                  }

                  src++;
               } else {
                  for (int col = moduleWidth; col-- > 0; src++) {
                     if ((pixelBuffer[src] & -16777216) != 0) {
                        pixels[dst] = pixelBuffer[src];
                     }

                     dst++;
                  }
               }
            }
         }

         dataTables[slot] = pixels;
         dataBlocks[slot] = new byte[4];
         dataBlocks[slot][0] = (byte)width;
         dataBlocks[slot][1] = (byte)height;
         dataBlocks[slot][2] = (byte)left;
         dataBlocks[slot][3] = (byte)top;
      }
   }

   static void drawSprite(int slot, int scale, int x, int y, int flags) {
      if (x <= 240 && y <= 320) {
         if (slot >= 28) {
            if (slot == 32) {
               sprites[10].drawAnimation(graphics, 0, tickCount % 6, scale, x, y, 0);
            } else {
               sprites[dataTables[slot][0]].drawFrame(graphics, dataTables[slot][1], scale, x, y, flags);
            }
         } else {
            int[] source = dataTables[slot];
            byte srcWidth = dataBlocks[slot][0];
            byte srcHeight = dataBlocks[slot][1];
            byte srcLeft = dataBlocks[slot][2];
            byte srcTop = dataBlocks[slot][3];
            if (scale > 8192) {
               scale = 8192;
            }

            // Scale is a 12-bit fixed point factor
            int scaledWidth = srcWidth * scale >> 12;
            int scaledHeight = srcHeight * scale >> 12;
            int scaledLeft = srcLeft * scale >> 12;
            int scaledTop = srcTop * scale >> 12;
            int startX;
            int stepX;
            if ((flags & 1) == 0) {
               startX = 0;
               stepX = 1;
            } else {
               startX = scaledWidth - 1;
               stepX = -1;
            }

            int startY;
            int stepY;
            if ((flags & 2) == 0) {
               startY = 0;
               stepY = 1;
            } else {
               startY = scaledHeight - 1;
               stepY = -1;
            }

            int destY = startY;

            for (int row = 0; row < scaledHeight; row++) {
               int destX = startX;

               for (int col = 0; col < scaledWidth; col++) {
                  int srcX = (col - (scaledWidth >> 1) << 12) / scale + (srcWidth >> 1);
                  int srcY = (row - (scaledHeight >> 1) << 12) / scale + (srcHeight >> 1);
                  if (srcX < 0) {
                     srcX = 0;
                  }

                  if (srcX >= srcWidth) {
                     srcX = srcWidth - 1;
                  }

                  if (srcY < 0) {
                     srcY = 0;
                  }

                  if (srcY >= srcHeight) {
                     srcY = srcHeight - 1;
                  }

                  pixelBuffer[destX + destY * scaledWidth] = source[srcX + srcY * srcWidth];
                  destX += stepX;
               }

               destY += stepY;
            }

            graphics.drawRGB(pixelBuffer, 0, scaledWidth, x + scaledLeft, y + scaledTop, scaledWidth, scaledHeight, true);
         }
      }
   }

   private static void fillClippedRect(int x, int y, int width, int height) {
      int clipX = graphics.getClipX();
      int clipRight = clipX + graphics.getClipWidth();
      int clipY = graphics.getClipY();
      int clipBottom = clipY + graphics.getClipHeight();
      if (x < clipRight && x + width >= clipX && y < clipBottom && y + height >= clipY) {
         if (x < clipX) {
            int cut = clipX - x;
            x += cut;
            width -= cut;
         }

         if (x + width >= clipRight) {
            width -= x + width - clipRight;
         }

         if (y < clipY) {
            int cut = clipY - y;
            y += cut;
            height -= cut;
         }

         if (y + height >= clipBottom) {
            height -= y + height - clipBottom;
         }

         graphics.fillRect(x, y, width, height);
      }
   }

   static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   private static int formatNumber(int value, int x, int y, int anchor, int minDigits, int fontIndex, int color, int flags) {
      int decimalPos = 0;
      int suffixId = -1;
      int remaining = value;
      int digitCount = 0;
      boolean negative = false;
      if (remaining < 0) {
         remaining = -remaining;
         negative = true;
      }

      // Digits are written backwards from the end of the buffer
      int pos = byteBuffer3.length - 1;
      if (suffixId >= 0) {
         byte[] suffix = DataReader.getText(suffixId);
         int length = suffix.length;
         pos -= length;
         System.arraycopy(suffix, 0, byteBuffer3, pos + 1, length);
         byteBuffer3[pos--] = 32;
      }

      do {
         digitCount++;
         byteBuffer3[pos--] = (byte)(remaining % 10 + 48);
         remaining /= 10;
         if (decimalPos == digitCount) {
            byte separator = 46;
            if (languageIndex == 3) {
               separator = 44;
            }

            if (languageIndex == 1) {
               separator = 44;
            }

            byteBuffer3[pos--] = separator;
         }

         if (remaining > 0 && (suffixId == 112 || suffixId == 91) && digitCount % 3 == 0) {
            byteBuffer3[pos--] = 32;
         }
      } while (pos >= 0 && remaining > 0);

      if (negative && pos >= 0) {
         byteBuffer3[pos--] = 45;
      }

      while (byteBuffer3.length - pos <= minDigits && minDigits >= 0) {
         byteBuffer3[pos--] = 48;
      }

      lastLevel = pos + 1;
      menuSelected = byteBuffer3.length;
      Sprite.textStart = lastLevel;
      Sprite.textEnd = menuSelected;
      Sprite.textStart = -1;
      Sprite.textEnd = -1;
      return Sprite.textWidth;
   }

   private static byte[] wrapText(byte[] text, int fontIndex, int maxWidth) {
      int lineStart = 0;
      int length;
      byte[] wrapped = new byte[length = text.length];
      System.arraycopy(text, 0, wrapped, 0, length);

      int lineEnd;
      for (; lineStart < length; lineStart = lineEnd + 1) {
         int pos = lineStart;
         boolean inWord = true;
         int width = 0;
         int lastBreak = pos;
         int wordStart = pos;
         int breakPos;

         while (true) {
            if (width >= maxWidth) {
               breakPos = lastBreak;
               break;
            }

            if (pos == length || text[pos] == 10) {
               if (inWord) {
                  panelList[fontIndex].measureText(text, wordStart, pos);
                  width += Sprite.textWidth;
               }

               breakPos = width < maxWidth ? pos : lastBreak;
               break;
            }

            if (!inWord) {
               if (text[pos] == 32) {
                  width += ((short[])null)[3];
                  pos++;
               } else {
                  wordStart = pos;
                  inWord = true;
               }
            } else if (text[pos] == 32) {
               panelList[fontIndex].measureText(text, wordStart, pos);
               if ((width += Sprite.textWidth) >= maxWidth) {
                  breakPos = lastBreak;
                  break;
               }

               lastBreak = pos;
               inWord = false;
            } else {
               pos++;
            }
         }

         lineEnd = breakPos;
         if (breakPos == lineStart) {
            lineEnd = length;
         }

         if (lineEnd < length) {
            wrapped[lineEnd] = 10;
         }
      }

      return wrapped;
   }

   private static void drawText(byte[] text, String encoding, int size, int x, int y, int anchor) {
      Font font = Font.getFont(0, 0, size);
      graphics.setFont(font);

      try {
         graphics.drawString(new String(text, encoding), x, y, anchor);
      } catch (Exception e) {
         graphics.drawString(e.toString(), 100, 100, 0);
      }
   }

   private static void drawOutlinedText(String text, int[] colors, int x, int y, int anchor) {
      graphics.setColor(colors[0]);
      graphics.drawString(text, x + 2, y + 1, 20);
      graphics.setColor(colors[1]);
      graphics.drawString(text, x, y - 1, 20);
      graphics.drawString(text, x + 1, y, 20);
      graphics.drawString(text, x - 1, y, 20);
      graphics.drawString(text, x, y + 1, 20);
      graphics.setColor(colors[2]);
      graphics.drawString(text, x, y, 20);
   }

   private static void drawTextLayer(byte[] text, int fontIndex, int x, int y, int anchor) {
      panelList[fontIndex].drawString(graphics, text, x, y, 3);
   }

   static void initialize(int value) {
      if (!boostActive) {
         boostActive = true;
         maxStep = 14336;
      }
   }

   private static void adjustResource(boolean lose, int gapIndex, int crashAmount, int countIndex, int extraIndex, boolean flag) {
      int amount = gapTimes[gapIndex];
      crashFlag += crashAmount;
      eventFlags |= 4;
      if (lose) {
         if (amount > dropY) {
            amount = dropY;
         }

         dropY -= amount;
         eventFlags |= 64;
         resourceCounts[countIndex] -= amount;
         if (extraIndex >= 0) {
            resourceCounts[extraIndex]++;
         }
      } else {
         energy += amount;
         bonusCounter++;
         bonusTimerMs = 8192;
         resourceCounts[countIndex] += amount;
         if (extraIndex >= 0) {
            resourceCounts[extraIndex]++;
         }
      }
   }

   static void handleEvent(int eventId) {
      switch (eventId) {
         case 3:
            break;
         case 14:
            adjustResource(eventId != 14, 5, 5, 3, 4, true);
            break;
         case 15:
            if (player.lapIndex >= 2) {
               return;
            }

            speedScale = (currentTime - player.trackIndex << 10) / 100;
            break;
         case 16:
         case 20:
            adjustResource(false, 8, 15, 1, 2, true);
            break;
         default:
            break;
      }

      if (crashFlag > 250) {
         crashFlag = 250;
      }

      if (boostTimerMs <= 0 || eventId + 20 >= effectEnd) {
         if (boostTimerMs > 0) {
            eventFlags |= 128;
         }

         eventFlags |= 1;
         effectEnd = eventId + 20;
         boostTimerMs = 16384;
      }
   }

   static void startFade() {
      countdownMs = 8192;
      fadeActive = true;
   }

   static void onPlayerEvent(Kart kart, int type) {
      if (type == 0) {
         if (kart.kind == 1) {
            handleEvent(16);
         }
      } else if (kart.kind == 2) {
         handleEvent(7);
      } else if (kart.kind == 1) {
         if (type == 3) {
            if (player.grounded > 1) {
               handleEvent(9);
            } else {
               handleEvent(8);
            }
         } else {
            handleEvent(10);
         }
      }
   }

   private static int loadTrack(int trackId, Kart kart) {
      int result = -1;

      try {
         DataReader.open("/7");
         DataReader.selectEntry(trackId);
         kart.reset(0, 0, 0, 0);
         result = DataReader.readShort();
         DataReader.readByte();
         kart.height = DataReader.readByte();
         kart.baseSpeed = DataReader.readByte() << 12;
         kart.power = DataReader.scale(DataReader.readByte(), 8);
         cameraY = DataReader.readShort();
         cameraTarget = DataReader.readShort();
         kart.topSpeed = (DataReader.readByte() << 12) * 10 / 36;
         int stepCount = DataReader.readShort();
         kart.steps = new int[stepCount + 1];
         kart.steps[0] = 0;

         for (int i = 0; i < stepCount; i++) {
            int step = DataReader.readByte();
            kart.steps[i + 1] = (step << 12) * 10 / 36;
         }

         kart.dimensions = new short[14];
         kart.dimensions[0] = (short)((DataReader.readShort() * 10 << 12) / 1000);
         kart.dimensions[1] = (short)((DataReader.readShort() * 10 << 12) / 1000);
         kart.dimensions[2] = (short)(DataReader.readShort() * 100);
         kart.steerAngle = kart.dimensions[2];
         kart.dimensions[4] = (short)DataReader.readShort();
         kart.dimensions[5] = (short)DataReader.readShort();
         kart.dimensions[6] = (short)DataReader.readShort();
         kart.dimensions[7] = (short)DataReader.readShort();
         kart.dimensions[8] = (short)DataReader.readShort();
         kart.dimensions[9] = (short)DataReader.readShort();
         kart.dimensions[10] = (short)DataReader.readShort();
         kart.dimensions[11] = (short)DataReader.readShort();
         kart.dimensions[12] = (short)DataReader.readShort();
         int lastValue = DataReader.readShort();
         kart.dimensions[13] = (short)(lastValue * 10);
         return result;
      } catch (Exception e) {
         return result;
      }
   }

   private static void loadLookupTables() {
      lookupTable = new byte[3][];
      lookupShorts = new short[3][4];
      int table = 0;

      try {
         while (table < 3) {
            DataReader.selectEntry(table + 1);
            int entryCount = DataReader.readByte();
            lookupTable[table] = new byte[DataReader.readByte() + 1];

            for (int i = 0; i < 4; i++) {
               lookupShorts[table][i] = (short)DataReader.readByte();
            }

            for (int i = 0; i < lookupTable[table].length; i++) {
               lookupTable[table][i] = 0;
            }

            for (int i = 0; i < entryCount; i++) {
               lookupTable[table][DataReader.readByte()] = (byte)i;
            }

            table++;
         }
      } catch (Exception e) {
      }
   }

   private static void refreshSprites(boolean build) {
      for (int i = 0; i < dataGrid.length; i++) {
         if (dataGrid[i] != null) {
            short spriteIndex = dataGrid[i][0];
            short frame = dataGrid[i][1];
            if (build) {
               sprites[spriteIndex].buildImages(0, -1);
               loadSprite(i + 28, spriteIndex, frame);
            } else {
               spriteNeeded[spriteIndex] = true;
            }

            short altIndex;
            if (altRefs[i] != null && (altIndex = altRefs[i][0]) >= 0 && !build) {
               spriteNeeded[altIndex] = true;
            }
         }
      }

      System.gc();
   }

   private static int blendColor(int colorA, int colorB, int alpha) {
      int mask = 16711680;
      int result = -16777216;
      if (alpha <= 0) {
         return colorB;
      } else if (alpha >= 256) {
         return colorA;
      } else {
         while (mask > 0) {
            int channelA = colorA & mask;
            int channelB = colorB & mask;
            result |= ((channelA * alpha + channelB * (256 - alpha) >> 8) & mask);
            mask >>= 8;
         }

         return result;
      }
   }

   private static Sprite createSprite(int spriteId, boolean buildImages, int paletteA, int paletteB) {
      Sprite sprite;
      (sprite = new Sprite()).load(DataReader.getSpriteData(spriteId), 0, paletteA, paletteB);
      if (buildImages) {
         for (int i = 0; i < sprite.moduleCount; i++) {
            sprite.buildModuleImage(i, paletteA, paletteB, -1);
         }

         sprite.freeModuleData();
      }

      return sprite;
   }

   private static void loadSpriteSlot(int slot, boolean buildImages) {
      sprites[slot] = createSprite(slot, false, 0, -1);
   }
}
