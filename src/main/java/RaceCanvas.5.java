import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas
  implements Runnable
{
  static Graphics screenGraphics;

  static int frameCounter4;

  static int currentState;

  private static int frameModulo;

  static boolean paused2;
  private static int itemMinimum;
  static boolean isRacing;
  static boolean ready2;
  static boolean finished;

  static boolean gameOver3;

  static int eventFlags;

  private static int lastRank;

  static Sprite[] sprites;

  private static byte[][] dataBlocks;

  private static int[][] dataTables;

  private static int[] counters;

  private static int[] dataLengths;

  private static boolean fadeActive;

  static int cameraX2;

  static boolean carReady;

  private static int curveAngle; private static int cameraAngle;
  private static int baseSegment;
  private static int angleDelta;
  private static int flashTimer; private static int flashColor;

  static int menuCursor; static int menuScroll; static int heightLevel;

  private static int[] header;

  private static Image logoImage;

  private static Image backImage;

  private static int fontWidth; private static int fontSpacing;
  private static int drawX; private static int lineHeight;
  private static int lineSpacing; private static int lineCount;
  private static int lineOffset; private static int heightDivisor;
  private static Image[][] decorImages;

  static int currentTime;

  static int[] angleX;

  static int[] angleY;

  static byte[] bytesA;

  static byte[] bytesB;
  private static int carCount2;
  private static byte[] bytesJ;
  private static short[][][] groupShapes;
  static short[][] groupPoints;
  private static int[] intsM;
  private static int[][] intGrid;
  private static byte[] bytesO;
  private static short[][] dataGrid;
  static short[][] altRefs;
  private static int[] blendTable;
  static int[] dataRow2;
  static byte[] bytesP;
  private static int[] dataPairs;
  static byte[] animIds;
  static byte[] animIdsCopy;
  static short[] animParams;
  static short[] animParamsCopy;
  static short[] carrierIds;
  private static short[] dataShortsD;
  private static byte[] bytesY;
  private static byte[] bytesZ;
  static byte[] bytesA2;
  private static byte[] dataBytes12;
  static int[] dataInts3;
  static int[] dataInts4;
  static int[] dataInts5;
  static int[] dataInts6;
  static int[] dataInts7;
  static int[] dataInts8;
  static int[] dataInts9;
  static int[] dataInts10;
  private static int[] intsD;
  private static int[] clipBottom;
  private static int[] clipLeft;
  private static int[] clipWidth;
  private static short[] frontCount;
  private static Kart[][] carGridA;
  private static short[] backCount;
  private static Kart[][] backSprites;
  private static int[] buttonIds;
  private static int[] buttonStates;
  private static int[] buttonFlags;
  private static int[] buttonColors;
  private static short[] buttonShortsA;
  private static short[] buttonShortsB;
  static Kart player;
  static Kart[] cars;
  static int carCount;
  private static Kart camera;
  private static Kart[] auxCars;
  static int nextScene;
  static int prevScene;

  private static int countdownTicks;

  private static int shakeStep;

  private static int shakeX;

  private static int shakeY;

  static int bankMoney;

  static int bankDebt;

  static boolean boostActive;

  static int difficulty;

  static int[] distanceHistory;
  static boolean introDone;

  static boolean outroDone;

  private static int bestScore2;

  private static void clearResources() {
    header = null;

    dataInts4 = null;
    dataInts5 = null;
    dataInts6 = null;
    dataInts7 = null;
    dataInts8 = null;
    dataInts3 = null;
    dataInts9 = null;
    dataInts10 = null;
    intsD = null;

    clipBottom = null;
    clipLeft = null;
    clipWidth = null;

    frontCount = null;
    backCount = null;

    if (carGridA != null) {
      for (int i = 0; i < carGridA.length; i++)
        carGridA[i] = null;
      carGridA = null;
    }
    if (backSprites != null) {
      for (int i = 0; i < backSprites.length; i++)
        backSprites[i] = null;
      backSprites = null;
    }

    buttonIds = null;
    buttonStates = null;
    buttonFlags = null;

    logoImage = null;
    backImage = null;

    angleX = null;
    angleY = null;

    bytesA = null;
    bytesB = null;

    buttonColors = null;

    buttonShortsA = null;
    buttonShortsB = null;

    blendTable = null;
    dataRow2 = null;
    dataPairs = null;

    bytesP = null;
    if (dataGrid != null) {
      for (int i = 0; i < dataGrid.length; i++)
        dataGrid[i] = null;
      dataGrid = null;
    }

    if (altRefs != null) {
      for (int i = 0; i < altRefs.length; i++)
        altRefs[i] = null;
      altRefs = null;
    }

    animIds = null;
    animIdsCopy = null;
    animParams = null;
    animParamsCopy = null;
    carrierIds = null;

    dataShortsD = null;

    bytesY = null;
    bytesZ = null;
    bytesA2 = null;

    int j;
    if (decorImages != null) {
      for (int i = 0; i < decorImages.length; i++) {
        if (decorImages[i] != null) {
          for (j = 0; j < decorImages[i].length; j++) {
            decorImages[i][j] = null;
          }
        }
        decorImages[i] = null;
      }
      decorImages = null;
    }

    bytesJ = null;
    groupPoints = null;

    if (groupShapes != null) {
      for (int i = 0; i < groupShapes.length; i++) {
        if (groupShapes[i] != null) {
          for (j = 0; j < groupShapes[i].length; j++) {
            groupShapes[i][j] = null;
          }
          groupShapes[i] = null;
        }
      }
      groupShapes = null;
    }

    Kart.shapeData = null; Kart.paletteData = null; Kart.offsetData = null; Kart.scaleData = null;

    if (player != null) {
      player.release();
      player = null;
    }
    for (int i = 0; i < carCount2; i++) {
      if (cars[i] != null) {
        cars[i].release();
        cars[i] = null;
      }
    }

    if (auxCars != null) {
      for (int i = 0; i < auxCars.length; i++) {
        if (auxCars[i] != null) {
          auxCars[i].release();
          auxCars[i] = null;
        }
      }
      auxCars = null;
    }
    if (Kart.sharedParts != null) {
      for (int i = 0; i < Kart.sharedParts.length; i++)
        Kart.sharedParts[i] = null;
      Kart.sharedParts = null;
    }
    counters = null;
    dataLengths = null;
    if (dataBlocks != null) {
      for (int i = 0; i < dataBlocks.length; i++)
        dataBlocks[i] = null;
      dataBlocks = null;
    }
    if (dataTables != null) {
      for (int i = 0; i < dataTables.length; i++)
        dataTables[i] = null;
      dataTables = null;
    }
    camera = null;
    DataReader.releaseAll();

    for (int i = 0; i < 23; i++) {
      sprites[i] = null;
    }

    intsM = null;
    bytesO = null;
    intGrid = null;

    System.gc();
  }

  private static void translateView(int newX, int newY)
  {
    screenGraphics.translate(newX - shakeX, newY - shakeY);
    shakeX = newX;
    shakeY = newY;
  }

  private static void resetClip()
  {
    setClipRect(0, 37, 240, 283);
  }

  private static void setClipRect(int clipX, int clipY, int clipW, int clipH) {
    screenGraphics.setClip(clipX - shakeX, clipY - shakeY, clipW, clipH);
  }

  private static void drawRaceHud()
  {
    int kottoCount = 0;
    translateView(0, 0);
    setClipRect(0, 0, 240, 320);
    screenGraphics.setColor(4097432);
    fillClippedRect(0, 0, 240, 53);
    screenGraphics.setColor(5877438);
    for (int i = 0; i < 9; i++) {
      screenGraphics.drawLine(0, (i + 1) * 3, 240, (i + 1) * 3);
    }
    screenGraphics.setColor(0);
    screenGraphics.drawLine(0, 52, 240, 52);

    // item roulette: spin for 20 frames, then pick a weighted random item
    if ((player.itemRolling) && (!player.itemReady))
    {
      if (itemMinimum < 20) {
        sprites[17].drawAnimFrame(screenGraphics, 0, frameCounter4 % frameModulo, 107, 98, 0);
        itemMinimum += 1;
      } else {
        player.itemRolling = false;
        player.itemReady = true;
        itemMinimum = 0;
      }
    }
    else if (player.itemReady) {
      if (player.itemType == -1) {
        int random;
        if ((random = randomRange(0, 100)) < 20) {
          player.itemType = 0;
        } else if (random < 36) {
          player.itemType = 5;
        } else if (random < 50) {
          player.itemType = 2;
        } else if (random < 66) {
          player.itemType = 3;
        } else if (random < 74) {
          player.itemType = 1;
        } else if (random < 80) {
          player.itemType = 4;
        }
        else if (random < 90) {
          player.itemType = 7;
        } else if (random < 100)
          player.itemType = 6;
      }
      else
      {
        sprites[17].drawFrame(screenGraphics, player.itemType, 107, 98, 0);
      }
    }

    screenGraphics.setColor(0);
    screenGraphics.drawString(new StringBuffer(String.valueOf(player.lap < 1 ? 1 : player.lap)).append(" / ").append(difficulty + 1)
      .toString(), 5, 33, 20);

    screenGraphics.setColor(255, 255, 255);
    // lap times as mm : ss : mmm, newest first
    for (int i = difficulty; (i > 0); i--) {
        if ((distanceHistory[i] != 0) || (i == 1))
        {
        	int record = distanceHistory[i];
        	screenGraphics.setColor((i != player.lap) && (distanceHistory[i] != 0) ? 592137 : 
        	          16777215);
        	screenGraphics.drawString(new StringBuffer(String.valueOf(record / 1000 / 60 < 10 ? "0" : "")).append(record / 1000 / 60).append(" : ").append(record / 1000 % 60 < 10 ? "0" : "").append(record / 1000 % 60).append(" : ").append(record % 1000 < 100 ? "0" : "").append(record % 1000 < 10 ? "0" : "").append(record % 1000).toString(),
        			  238, (kottoCount++ << 4) + 1, 24);
        }
    }

    sprites[17].drawFrame(screenGraphics, 27, 8, 2, 0);
    screenGraphics.setColor(14737632);
    screenGraphics.drawString(String.valueOf(bestScore2), 35, 5, 20);

    prevScene = nextScene;
    if (nextScene < 4) {
      screenGraphics.setColor(65280);
      screenGraphics.drawString(new StringBuffer("第 ").append(nextScene + 1).append(" 名").toString(), 10, 310, 36);
    }

    if (currentState != 45)
    {
      sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);

      sprites[15].drawFrame(screenGraphics, 10, 216, 243, 0);

      bankMoney = 0;
      bankDebt = 0;
    } else {
      if (bankMoney < 90) {
        sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);
        sprites[15].drawFrame(screenGraphics, 1 + bankMoney / 10, 188, 243, 0);

        bankMoney += 1;
      } else {
        sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);

        sprites[15].drawFrame(screenGraphics, 9, 188, 243, 0);

        outroDone = true;
      }

      if (bankDebt < 160) {
        sprites[15].drawFrame(screenGraphics, 10, 216, 243, 0);
        sprites[15].drawFrame(screenGraphics, 11 + bankDebt / 10, 216, 243, 0);

        bankDebt += 1;
      } else {
        sprites[15].drawAnimFrame(screenGraphics, 27, frameCounter4 % 2, 216, 243, 0);

        introDone = true;
      }
    }
  }

  private static int drawDialogBox(int rows, int fillColor, int textIndex, int extra) {
    int height = 17 * (rows + 1);
    int top = (320 - height) / 2;

    screenGraphics.setColor(fillColor);
    fillClippedRect(5, top, 230, height);
    screenGraphics.setColor(16777215);
    screenGraphics.drawRect(5, top, 229, height - 1);

    if (textIndex >= 0) {
      drawText(DataReader.text(textIndex), "UTF-8", 8, 220, top + height - 8, 33);
    }

    drawText(DataReader.text(18), "UTF-8", 8, 20, top + height - 8, 33);

    return top;
  }

  private static void drawListItem(int baseY, int row, int color) {
    screenGraphics.setColor(color);
    screenGraphics.fillRect(40, baseY + 17 * row + 9, 160, 17);
    screenGraphics.setColor(0);
    screenGraphics.drawRect(40, baseY + 17 * row + 9, 159, 16);
  }

  private static void updateCars(int step)
  {
    carReady = (dataBytes12[player.segment] & 4) == 4;
    player.steer(step);
    player.move(step);
    for (int idx = 0; idx < carCount; idx++) {
      cars[idx].drive(step, idx);
      cars[idx].move(step);
    }

    for (int idx = 0; idx < auxCars.length; idx++) {
      auxCars[idx].update(step);
    }

    if (camera.collided) {
      camera.resolveOverlap();
    }
    player.checkCollisions();
    for (int idx = 0; idx < auxCars.length; idx++) {
      if (auxCars[idx].collided) {
        auxCars[idx].resolveCollision();
      }
    }
    for (int idx = 0; idx < carCount; idx++) {
      cars[idx].checkCollisions();
      if (cars[idx].blocked) {
        cars[idx].resolveCollision();
      }
    }

    // rank = number of cars ahead by lap, then segment, then position in segment
    if (!gameOver3) {
      nextScene = 0;
      for (int idx = 0; idx < carCount; idx++) {
        if (cars[idx] != null)
        {
          if ((cars[idx].lap > player.lap) || 
            ((cars[idx].lap == player.lap) && 
            (cars[idx].segment > player.segment)) || 
            ((cars[idx].lap == player.lap) && 
            (cars[idx].segment == player.segment) && 
            (cars[idx].segmentPos > player.segmentPos)))
            nextScene += 1;
        }
      }
    }

    if (lastRank != nextScene) {
      eventFlags |= 16;
      lastRank = nextScene;
    }

    heightLevel = 169;
    flashColor = 0;

    baseSegment = player.segment;
    if ((angleDelta = player.segmentPos - 710) < 0) {
      angleDelta += 1024;

      if (--baseSegment < 0) {
        baseSegment += currentTime;
      }

      curveAngle = (-(angleX[player.segment] * player.segmentPos) >> 10) + cameraX2;

      // table lookups wrap the angle into 0..2047
      flashTimer = player.lateralPos; flashTimer -= (DataReader.trigTable[(512 - curveAngle < 0 ? 512 - curveAngle + 2048 : 512 - curveAngle) & 0x7ff] << 10 >> 12);

      flashTimer -= (DataReader.trigTable[(512 - (curveAngle + angleX[player.segment]) < 0 ? 512 - (curveAngle + angleX[player.segment]) + 2048 : 512 - (curveAngle + angleX[player.segment])) & 0x7ff] * player.segmentPos >> 12);
    }
    else
    {
      curveAngle = (angleX[player.segment] * (1024 - player.segmentPos) >> 10) + cameraX2;

      flashTimer = player.lateralPos - (DataReader.trigTable[(512 - curveAngle < 0 ? 512 - curveAngle + 2048 : 512 - curveAngle) & 0x7ff] * player.segmentPos >> 12);
    }

    flashTimer = flashTimer;

    cameraAngle += 
      Math.min(Math.max(step * 3, 0), 4096) * (angleY[baseSegment] - cameraAngle) >> 12;

    int sx = menuCursor + (angleX[player.segment] * player.segmentPos >> 10);
    fontWidth = (240 * ((sx << 7) / lineOffset & 0x7FF)) >> 11;
    lineHeight = (240 * ((sx << 7) / heightDivisor & 0x7FF)) >> 11;

    int sy = menuScroll + (angleY[player.segment] * player.segmentPos >> 10);
    int offX = (DataReader.trigTable[(512 - cameraAngle < 0 ? 512 - cameraAngle + 2048 : 512 - cameraAngle) & 0x7ff] << 13) / lineOffset >> 12;
    int offY = (DataReader.trigTable[(512 - cameraAngle < 0 ? 512 - cameraAngle + 2048 : 512 - cameraAngle) & 0x7ff] << 13) / heightDivisor >> 12;

    drawX = (fontSpacing + (sy << 2) / lineOffset + offX);
    lineCount = (lineSpacing + (sy << 2) / heightDivisor + offY);
    int dt = step;
    if ((!fadeActive) && (!boostActive) && (countdownTicks > 0))
    {
      int savedHold = countdownTicks;
      int ratio = (0 << 12) / 0;

      translateView((ratio * 0 >> 12) * shakeStep, (ratio * 0 >> 12) * shakeStep);

      shakeStep = -shakeStep;
      if ((countdownTicks -= dt) <= 0)
        translateView(0, 0);
    }
  }

}
