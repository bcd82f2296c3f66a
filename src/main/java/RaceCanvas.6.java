import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {

    private static String[] MENU_ITEM_NAMES2 = {
        "旅行模式", "快速游戏", "设置", "帮助", "关于", "退出"
    };
    private static int[] defaultCounts = {30, 30, 30, 30, 30, 30, 30};
    private static int[][] gridCells;
    private static int[][] gridFlags;
    static Graphics screenGraphics;
    static byte[] keyStates;
    static int frameCount;
    private static long blinkTimer;
    private static boolean introLoaded;
    static int currentState;
    private static byte loadStep;
    private static boolean menuFirstFrame;
    private static int frameDelta;
    private static int unitSetting;
    private static int sliderX;
    private static int[] menuSelection;
    private static int scrollDirection;
    private static boolean menuActive;
    private static boolean[] selectionChanged;
    private static int[] menuStack;
    private static int menuDepth;
    private static int currentMenu;
    private static byte[] config;
    private static int menuTotalW;
    private static int menuSpacing;
    private static int menuStartX;
    private static int highlightX;
    private static int highlightW;
    private static int animTimer;
    private static int animFrame;
    private static int cursorRow;
    private static int cursorCol;
    static int selectionMode;
    static int raceTick;
    static boolean stateFlag;
    private static int gameTimer;
    private static int[] itemSlots;
    static int auxIndex;
    private static int goldThreshold;
    static int levelIndex;
    static boolean soundEnabled;
    static boolean vibrationEnabled;
    static boolean isReady;
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    private static boolean isWinner;
    static boolean raceFinished;
    private static int[] resourceCounts;
    private static short[][] carStats;
    private static int panelX;
    private static int panelY;
    private static int panelTargetX;
    private static int panelTargetY;
    private static byte[][][] trackMapPoints;
    private static int scrollOffset;
    private static int scrollFrames;
    private static int[] spriteSlots;
    private static boolean useMetric;
    private static int collisionTimer;
    private static int spinTimer;
    private static int boostTimerMs;
    private static int effectEnd;
    private static long elapsedTimeMs;
    static int eventFlags;
    private static int lastRank;
    static boolean needsReload;
    static Sprite[] sprites;
    static int[] spriteParams;
    private static int[] counters;
    private static int[] itemCounts;
    private static int energy;
    private static int bonusTimerMs;
    private static int bonusCounter;
    static int viewMode;
    private static Sprite[] panelList;
    private static int countdownMs;
    private static boolean fadeActive;
    static int horizonY;
    private static int cameraDistance;
    static int playerHeight;
    private static int hitPoints;
    static int raceScore;
    static int coinCount;
    static int comboCount;
    static int menuDelay;
    private static byte laneOffset;
    private static int laneShift;
    private static int scrollSpeed;
    private static int cameraSegment;
    private static int cameraOffset;
    private static int laneTargetX;
    private static int cameraShake;
    private static int flashCount;
    static int cameraX;
    static int cameraY;
    static int rankScore;
    static int skyOffset;
    private static int hitTimer;
    private static int spinFrame;
    private static int initialBoostCount;
    private static int boostCount;
    private static int skidFrame;
    private static int initialLifeCount;
    private static int lifeCount;
    static int trackLength;
    private static int racerCount;
    private static int defaultRacerCount;
    private static int difficultyScale;
    static byte[] heldItems;
    static int animCount;
    static byte[] animIds;
    static byte[] animIdsCopy;
    static short[] animParams;
    static short[] animParamsCopy;
    static short[] carrierIds;
    private static short[] carrierIdsCopy;
    static short[] segmentHits;
    static short[] segmentTimers;
    static short[] segmentStates;
    static boolean[] collected;
    static int[] viewSegment;
    private static short[] frontCount;
    private static Kart[][] segmentKarts;
    private static short[] backCount;
    private static Kart[][] backSprites;
    static Kart player;
    static Kart[] cars;
    static int carCount;
    private static Kart camera;
    private static Kart[] auxCars;
    static int racerTotal;
    private static int itemTimer;
    private static int itemPhase;
    static boolean boostActive;
    static int countdown;
    static int raceFrame;
    static int timeRemaining;
    static int[] lapTimes;
    static int[] distanceHistory;
    static int[][] itemStates;
    static int fadeSpeed;
    static int fadeTimer;
    static int fadeCount;
    private static Font menuFont;
    private static int countdownTicks;
    private static boolean partDirty;
    private static int[][] rankTable;
    private static int[][] rankScores;

    // Adds a visible kart to its segment's draw list, kept sorted by track offset.
    private static void insertSorted(Kart k) {
        if (!k.active) {
            return;
        }
        k.alive = false;
        int i = k.trackIndex - viewSegment[0];
        if (i < 0) {
            i += trackLength;
        }
        if ((i < 9 || i == 9 && k.trackOffset < cameraOffset) && k.computeScreenPosition(i)) {
            short count = frontCount[i];
            Kart[] row = segmentKarts[i];
            int j = 0;
            if (count < row.length) {
                for (; j < count && row[j].trackOffset >= k.trackOffset; j++);
                for (int i1 = count; i1 > j; i1--) {
                    row[i1] = row[i1 - 1];
                }
                row[j] = k;
                if (k.kind == 1) {
                    k.alive = true;
                }
                frontCount[i]++;
            }
            if (k.kind == 0 || k.kind == 4) {
                backSprites[i][backCount[i]] = k;
                backCount[i]++;
            }
        }
    }

    private static void resetRace() {
        raceScore = 0;
        coinCount = 0;
        comboCount = 0;
        for (int i = 0; i < 10; i++) {
            distanceHistory[i] = 0;
        }
        raceTick = 0;
        horizonY = 191;
        laneOffset = (byte) (DataReader.randomInt(0, 3) - 1);
        cameraDistance = 2800;
        laneShift = laneOffset << 9;
        laneTargetX = player.posX - laneOffset * 800 * 6;
        skyOffset = 129;
        isWinner = false;
        raceFinished = false;
        for (int i = 0; i < 2; i++) {
            auxCars[i].active = false;
        }
        for (int i = 0; i < carCount; i++) {
            cars[i].active = false;
        }
        player.place(0, trackLength - 1, 1023, 0);
        player.yawRate = 0;
        player.steerDir = 0;
        player.grounded = 0;
        Kart.bonusCount = 1;
        Kart.cameraIndex = 1;
        playerHeight = player.height;

        hitPoints = 100;
        player.active = true;

        camera.recoveryTime = 0;
        scrollSpeed = 0;
        cameraSegment = player.trackIndex;
        cameraOffset = player.trackOffset - 710;
        cameraShake = 0;
        cameraX = 0;
        cameraY = 0;
        if (cameraOffset < 0) {
            cameraOffset += 1024;
            cameraSegment--;
            if (cameraSegment < 0) {
                cameraSegment += trackLength;
            }
        }
        hitTimer = 0;
        skidFrame = 0;
        spinFrame = 0;
        collisionTimer = 0;
        Kart.bubbleTimer = 4096;
        Kart.sparkTimer = 4096;
        spinTimer = 0;
        itemTimer = 0;
        itemPhase = 0;
        boostActive = false;
        effectEnd = -1;
        boostTimerMs = 0;
        racerCount = defaultRacerCount;
        for (int i = 0; i < 14; i++) {
            if (i < 3) {
                Kart.animationTable[i][1] = 30 * difficultyScale >> 7;
            } else {
                Kart.animationTable[i][1] = 20 * difficultyScale >> 7;
            }
            Kart.animationTable[i][0] = Kart.animationTable[i][1];
        }
        for (int i = 0; i < carCount; i++) {
            Kart.spawn(i);
        }
        racerTotal = racerCount;
        initSpokes();
        elapsedTimeMs = 0;
        countdown = 3;
        for (int i = 0; i < resourceCounts.length; i++) {
            resourceCounts[i] = 0;
        }
        needsReload = false;
        for (int i = 0; i < 2; i++) {
            counters[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            itemCounts[i] = 0;
        }
        energy = 0;
        bonusTimerMs = 0;
        bonusCounter = 0;
        boostCount = initialBoostCount;
        lifeCount = initialLifeCount;
        hitTimer = 0;
        skidFrame = 0;
        spinFrame = 0;
        Kart.resetActionState();
        countdownMs = 0;
        fadeActive = false;
        eventFlags = 0;
        lastRank = racerTotal;
        countdownTicks = 0;
        translateView(0, 0);
        raceFrame = 0;
        for (int i = 0; i < rankTable.length; i++) {
            rankTable[i][0] = 0;
            rankTable[i][1] = 0;
        }
        for (int i = 0; i < rankScores.length; i++) {
            rankScores[i][0] = 0;
            rankScores[i][1] = 0;
            rankScores[i][2] = 0;
            rankScores[i][3] = 0;
            rankScores[i][4] = 0;
            rankScores[i][5] = 0;
        }
        rankScore = 0;
        flashCount = 0;
        player.boostTime = 0;
        timeRemaining = lapTimes[0];
        if (selectionMode == 1) {
            timeRemaining = goldThreshold * 1000;
        }
        for (int i = 0; i < animCount + 100; i++) {
            animIds[i] = animIdsCopy[i];
            animParams[i] = animParamsCopy[i];
        }

        for (int i = 0; i < trackLength << 1; i++) {
            carrierIds[i] = carrierIdsCopy[i];
        }

        for (int i = (trackLength << 1) - 1; i >= 0; i--) {
            segmentHits[i] = 0;
            segmentTimers[i] = 0;
            segmentStates[i] = 0;
            collected[i] = false;
        }
        partDirty = false;
        camera.active = true;
        fadeSpeed = 0;
        fadeTimer = 0;
        fadeCount = 0;
        for (int i = 0; i < 5; i++) {
            heldItems[i] = -1;
        }
        for (int i = 0; i < itemStates.length; i++) {
            itemStates[i][1] = 0;
        }
    }

    private static void enterSublevel(int operation) {
        int opTarget;
        opTarget = gridFlags[currentMenu][operation + 3];
        if (opTarget == -1) {
            leaveSublevel();
            return;
        } else if (opTarget == 11) {
            menuDelay = 10;
        }
        int targetLevel = gridFlags[opTarget][0];
        menuStack[menuDepth] = currentMenu;
        setState(targetLevel);
        currentMenu = opTarget;
        menuDepth++;
    }

    private static void leaveSublevel() {
        if (menuDepth > 0) {
            menuDepth--;
            currentMenu = menuStack[menuDepth];
            animTimer = 0;
            animFrame = 0;
            cursorRow = gridCells[0][0];
            cursorCol = gridCells[0][1];
            if (currentMenu == 11) {
                menuDelay = 10;
            }
            menuActive = true;
            setState(gridFlags[currentMenu][0]);
        }
    }

    private static boolean handleMenuInput(int selectionIdx, int optionCount, int keySelectionIndex, int keySelectionIndex2, boolean isThere) {
        scrollDirection = 0;
        if (menuActive) {
            if (keyStates[5] < 0 || keyStates[13] < 0) {
                return true;
            }
        }
        if (keyStates[keySelectionIndex] < 0) {
            scrollDirection = -1;
            if (menuSelection[selectionIdx] == 0) {
                menuSelection[selectionIdx] = optionCount - 1;
            } else {
                menuSelection[selectionIdx]--;
            }
            selectionChanged[selectionIdx] = true;
        }
        if (keyStates[keySelectionIndex2] < 0) {
            scrollDirection = 1;
            if (menuSelection[selectionIdx] == optionCount - 1) {
                menuSelection[selectionIdx] = 0;
            } else {
                menuSelection[selectionIdx]++;
            }
            selectionChanged[selectionIdx] = true;
        }

        return false;
    }

    private static void drawSplash() {
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
        if (sprites[22] == null) {
            try {
                DataReader.loadResource("/5");
                loadSpriteSlot(22, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                System.out.println("load SPRITE_LOADING error,in Menu_drawSplash method.");
            }
        }
        sprites[22].setFrame(currentState == 14 && introLoaded ? 1 : 0);
        sprites[22].draw(screenGraphics, 0, 120, 160 - 68, 0);
    }

    private static void placePanel(int x, int y) {
        panelTargetX = x;
        panelX = x;
        panelTargetY = y;
        panelY = y;
    }

    private static void slidePanel(int x, int y) {
        panelTargetX = x;
        panelTargetY = y;
    }

    // Eases the panel toward its target; returns true while it is still moving.
    private static boolean updatePanel() {
        boolean moved = false;
        if (panelX != panelTargetX) {
            if ((panelX += Math.min(Math.max(frameDelta * 7, 0), 4096) * (panelTargetX - panelX) >> 12) > panelTargetX) {
                panelX--;
            } else if (panelX < panelTargetX) {
                panelX++;
            }
            moved = true;
        }
        if (panelY != panelTargetY) {
            if ((panelY += Math.min(Math.max(frameDelta * 7, 0), 4096) * (panelTargetY - panelY) >> 12) > panelTargetY) {
                panelY--;
            } else if (panelY < panelTargetY) {
                panelY++;
            }
            moved = true;
        }
        return moved;
    }

    private static void drawCarStats(int carIndex) {
        short[] stats = carStats[carIndex];
        screenGraphics.setColor(0x9c825d);
        panelList[1].mode = 2;
        int speed = stats[0];
        short acceleration = stats[1];
        short handling = stats[2];
        if (!useMetric) {
            // km/h to mph
            speed = speed * 1000 / 1609;
        }
        screenGraphics.setColor(0xff000c);
        int speedBar = speed * 124 / 10;
        screenGraphics.drawLine(88, 169, speedBar + 87 - 1, 169);
        screenGraphics.drawLine(87, 170, speedBar + 87, 170);
        screenGraphics.drawLine(88, 171, speedBar + 87 - 1, 171);
        int accelerationBar = acceleration * 124 / 10;
        screenGraphics.drawLine(88, 181, accelerationBar + 87 - 1, 181);
        screenGraphics.drawLine(87, 182, accelerationBar + 87, 182);
        screenGraphics.drawLine(88, 183, accelerationBar + 87 - 1, 183);
        int handlingBar = handling * 124 / 10;
        screenGraphics.drawLine(88, 193, handlingBar + 87 - 1, 193);
        screenGraphics.drawLine(87, 194, handlingBar + 87, 194);
        screenGraphics.drawLine(88, 195, handlingBar + 87 - 1, 195);
    }

    // Draws a time in milliseconds as minutes, seconds and hundredths.
    private static void drawTime(int timeMs, int x, int y, int unused) {
        drawNumber(timeMs / 1000 / 60, -1, 0, 0, 2, x - 1, y, 24);
        int secondsX = x + (Sprite.frameWidth + 1);
        drawNumber(timeMs / 1000 % 60, -1, 0, 0, 2, secondsX, y, 20);
        int hundredthsX = secondsX + (Sprite.frameWidth + 1) + (Sprite.frameWidth + 1);
        drawNumber(timeMs % 1000 / 10, -1, 0, 0, 2, hundredthsX, y, 20);
    }

    private static void clearSpriteCache(int slot) {
        Sprite sprite = sprites[spriteSlots[slot]];
        if (sprite.frameCache == null) {
            return;
        }
        for (int i = 0; i < sprite.frameCache.length; i++) {
            if (sprite.frameCache[i] != null) {
                sprite.frameCache[i][0] = null;
            }
        }
    }

    private static boolean handleConfirmMenu(int selectionIdx) {
        if (menuFirstFrame) {
            menuSelection[selectionIdx] = 0;
            menuFirstFrame = false;
            setClipRect(0, 0, 240, 320);
            placePanel(87, 140 + menuSelection[selectionIdx] * 29);
            drawSplash();
            setClipRect(0, 0, 240, 320);
        }
        slidePanel(87, 140 + menuSelection[selectionIdx] * 29);
        updatePanel();
        if (keyStates[14] < 0) {
            menuSelection[selectionIdx] = 0;
            return true;
        }
        return handleMenuInput(selectionIdx, 2, 1, 2, true);
    }

    private static void clearMenuScreen() {
        setClipRect(0, 0, 240, 320);
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
    }

    private static void clearGameScreen() {
        setClipRect(0, 0, 240, 320);
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
    }

    private static void drawLoadingBar(int unusedX, int unusedY, int progress, int total) {
        if (sprites[18] == null) {
            try {
                DataReader.loadResource("/5");
                loadSpriteSlot(18, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                System.out.println("load SPRITE_LOADING error,in Menu_drawLoadingBar method.");
            }
        }
        if (sprites[18].image == null) {
            System.out.println("this is null");
        }
        if (progress > 0) {
            int barWidth = progress * 240 / total;
            screenGraphics.setColor(0x003300);
            fillClippedRect(0, 247, barWidth, 26);
            screenGraphics.setColor(0x99ad99);
            fillClippedRect(barWidth + 0, 247, 240 - barWidth, 26);
            sprites[18].drawFrame(screenGraphics, 0, frameCount % 3, barWidth, 247, 0);
            Font font = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_SMALL);
            screenGraphics.setFont(font);
            screenGraphics.drawString("载入中...", 240, 320, 40);
        }
    }

    // Shows a message over the splash while resources load, then enters the intro state.
    private static void showLoadingMessage(int textId) {
        if (menuFirstFrame) {
            setClipRect(0, 0, 240, 320);
            drawSplash();
            panelList[1].mode = 0;
            drawText(wrapText(DataReader.readBytes(textId), 1, 198), 1, 99, 122, 3);
            menuFirstFrame = false;
        }
        setClipRect(0, 0, 240, 320);
        if (loadStep == 0 && (blinkTimer & 0x1ffL) <= 255L) {
            panelList[1].mode = 0;
        }
        if (loadStep == 0) {
            if (loadResources()) {
                loadStep = 1;
                return;
            }
        } else {
            if (loadStep == 1) {
                loadStep = 2;
                return;
            }
            setState(14);
        }
    }

    private static void initUnits() {
        useMetric = unitSetting != 0;
        useMetric = true;
    }

    private static void layoutMenuItems(int[] keys, int unusedA, int unusedB) {
        int[] menuKeys = keys;
        menuTotalW = 0;
        for (int i = 0; i < menuKeys.length; i++) {
            byte[] buffer = DataReader.readBytes(menuKeys[i]);
            panelList[0].loadData(buffer, 0, buffer.length);
            menuTotalW += Sprite.frameWidth + 5;
        }
        menuTotalW -= 5;
        menuSpacing = 0;
        menuStartX = (240 - menuTotalW) / 2;
        if (menuTotalW > 240 - 34) {
            menuSpacing = (menuTotalW - 240 + 34) / (keys.length - 1);
            menuStartX = 17 - menuSelection[0] * menuSpacing;
        }
    }

    private static void layoutMenu(int optionCount) {
        menuTotalW = 0;
        for (int i = 0; i < 5; i++) {
            menuTotalW += 64 + 5;
        }
        menuTotalW -= 5;
        menuSpacing = 0;
        menuStartX = (240 - menuTotalW) / 2;
        if (menuTotalW > 240 - 34) {
            menuSpacing = (menuTotalW - 240 + 34) / (5 - 1);
            menuStartX = 17 - menuSelection[0] * menuSpacing;
        }
    }

    private static void drawMenuItems(int selectionIdx) {
        sliderX = (sliderX << 1) / 3;
        int length = MENU_ITEM_NAMES2.length;
        int s = selectionIdx >= 7 ? selectionIdx - 7 + 1 : 0;
        String name = null;
        for (int i = 0; i < length; i++) {
            if (selectionIdx == (s + i)) {
                slidePanel(defaultCounts[i] - 3, 107 + (i * 29));
                Font font = Font.getFont(
                        Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN,
                        Font.SIZE_LARGE);
                screenGraphics.setFont(font);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawRect(0, 116 + 29 * i - 11, 240,
                        font.getHeight());
                screenGraphics.setColor(0);
                screenGraphics.drawRect(0, 116 + 29 * i - 10, 240,
                        font.getHeight() - 2);
                screenGraphics.setColor(0xfe9900);
                screenGraphics.fillRect(0, 116 + 29 * i - 9, 240,
                        font.getHeight() - 3);
                int[] textColors = new int[3];
                textColors[0] = 0x003300;
                textColors[2] = 0xfe361f;
                try {
                    name = MENU_ITEM_NAMES2[s + i];
                } catch (Exception e) {
                }
                screenGraphics.setFont(menuFont);
                drawOutlinedText(name, textColors,
                        defaultCounts[i] - 3, 107 + (i * 29), 20);
            } else {
                int[] textColors = new int[3];
                textColors[0] = 0x003300;
                textColors[2] = 0xf3de2b;
                try {
                    name = MENU_ITEM_NAMES2[s + i];
                } catch (Exception e) {
                }
                screenGraphics.setFont(menuFont);
                drawOutlinedText(name, textColors,
                        defaultCounts[i] + sliderX + sliderX * i / 2,
                        116 + 29 * i - 5, 20);
            }
        }
    }

    // Reads the image's pixels and spreads its rows to the wider target stride.
    private static void shiftImagePixels(Image image, int[] pixels, int unusedA, int targetWidth,
            int unusedB, int unusedC, int width, int height) {
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int padding;
        int offset;
        if ((offset = (padding = targetWidth - width) * height) == 0) {
            return;
        }
        for (int row = height - 1; row >= 0; row--) {
            offset -= padding;
            int rowStart = row * width;
            for (int col = 0; col < width; col++) {
                pixels[rowStart + offset + col] = pixels[rowStart + col];
                pixels[rowStart + col] = 0;
            }
        }
    }

    private static int drawSelectMenu(int[] menuNameKeys, boolean isSelected) {
        int count = 0;
        layoutMenuItems(menuNameKeys, 0, 0);
        if (selectionChanged[0] && scrollOffset == 0 && scrollDirection != 0) {
            scrollOffset = menuSpacing / 10 * 10 * scrollDirection;
            if (menuSpacing == 0) {
                scrollFrames = 2;
            }
        }
        setClipRect(12, 0, 216, 320);
        int targetX = 0;
        int targetW = 0;
        for (int i = 0; i < menuNameKeys.length; i++) {
            byte[] buffer = DataReader.readBytes(menuNameKeys[i]);
            panelList[0].loadData(buffer, 0, buffer.length);
            if (i == menuSelection[0]) {
                targetX = menuStartX - 1;
                targetW = Sprite.frameWidth + 2;
                break;
            }
            menuStartX += Sprite.frameWidth + 5;
        }
        screenGraphics.setColor(0xffffff);

        if (scrollOffset == 0 && scrollFrames == 0) {
            highlightX = targetX;
            highlightW = targetW;
        } else {
            count = scrollOffset == 0 ? scrollFrames : Math.abs(scrollOffset) / 10;
            highlightX += (targetX - highlightX) / count;
            highlightW += (targetW - highlightW) / count;
        }
        fillClippedRect(highlightX, 270 - (Sprite.frameHeight >> 1) - 1, highlightW, Sprite.frameHeight + 2);

        layoutMenuItems(menuNameKeys, 0, 0);
        for (int i = 0; i < menuNameKeys.length; i++) {
            panelList[0].mode = i == menuSelection[0] && scrollOffset == 0 && scrollFrames == 0 ? 2 : 0;
            menuStartX += Sprite.frameWidth + 5;
        }
        setClipRect(0, 0, 240, 320);
        if (scrollOffset == 0 && scrollFrames == 0) {
            selectionChanged[0] = false;
        } else {
            if (scrollOffset != 0) {
                scrollOffset += (scrollOffset > 0 ? -10 : 10);
            }
            if (scrollFrames != 0) {
                scrollFrames--;
            }
        }

        return count;
    }

    // Spreads item positions around the base value, nearer together on harder tracks.
    private static void initItemSlots() {
        if (itemSlots != null) {
            return;
        }
        int itemDiffY;
        if (config[1] == 2) {
            itemDiffY = 500;
        } else if (config[1] == 1) {
            itemDiffY = 750;
        } else if (config[2] == 0) {
            itemDiffY = 1000;
        } else {
            itemDiffY = 1250;
        }
        itemSlots = new int[15];
        itemSlots[auxIndex] = gameTimer;
        for (int i = auxIndex - 1; i >= 0; i--) {
            itemSlots[i] = itemSlots[i + 1] - (i + 1) * itemDiffY
                    + DataReader.randomInt(0, (i + 1) * itemDiffY);
        }

        for (int i = auxIndex + 1; i < 15; i++) {
            itemSlots[i] = itemSlots[i - 1] + (i + 1) * itemDiffY
                    - DataReader.randomInt(0, (i + 1) * itemDiffY);
        }
    }

    private static void drawMap() {
        screenGraphics.setColor(0x334455);
        fillClippedRect(8, 70, 112, 128);
        screenGraphics.setColor(0x5e8296);
        for (int i = 0; i < 18; i++) {
            int y = 70 + (i + 1) * 7;
            screenGraphics.drawLine(8, y, 119, y);
        }

        for (int i = 0; i < 16; i++) {
            int x = 8 + (i + 1) * 7;
            screenGraphics.drawLine(x, 70, x, 197);
        }

        for (int i = 0; i < 62; i += 2) {
            int startX = 8 + Math.abs(trackMapPoints[config[1]][config[2]][i]) * 240 / 176;
            int startY = 70 + trackMapPoints[config[1]][config[2]][i + 1] * 320 / 220;
            int endX = 8 + Math.abs(trackMapPoints[config[1]][config[2]][i + 2]) * 240 / 176;
            int endY = 70 + trackMapPoints[config[1]][config[2]][i + 3] * 320 / 220;
            screenGraphics.setColor(0xc0e2cd);
            screenGraphics.drawLine(startX - 1, startY, endX - 1, endY);
            screenGraphics.drawLine(startX + 2, startY, endX + 2, endY);
            screenGraphics.setColor(0xa9f9c2);
            screenGraphics.drawLine(startX, startY, endX, endY);
            screenGraphics.drawLine(startX + 1, startY, endX + 1, endY);
            boolean special = false;
            if (i == 0) {
                special = true;
                screenGraphics.setColor(0x0000ff);
            } else if (trackMapPoints[config[1]][config[2]][i] < 0) {
                special = true;
                screenGraphics.setColor(0);
            }
            if (special) {
                screenGraphics.drawLine(startX - 1, startY - 1, startX + 3,
                        startY - 1);
                screenGraphics.drawLine(startX - 1, startY, startX + 3, startY);
                screenGraphics.drawLine(startX - 1, startY + 1, startX + 3,
                        startY + 1);
                screenGraphics.drawLine(startX - 1, startY + 2, startX + 3,
                        startY + 2);
            }
            if (i == 60) {
                screenGraphics.setColor(0xff0000);
                screenGraphics.drawLine(endX - 1, endY - 1, endX + 3, endY - 1);
                screenGraphics.drawLine(endX - 1, endY, endX + 3, endY);
                screenGraphics.drawLine(endX - 1, endY + 1, endX + 3, endY + 1);
                screenGraphics.drawLine(endX - 1, endY + 2, endX + 3, endY + 2);
            }
        }
    }

}
