import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: runs the frame loop and the state machine for menus, loading and racing.
 */
public final class RaceCanvas extends GameCanvas implements Runnable {
    private static Image bgImage;
    private static int[] mainMenuItems = {2, 3, 6, 8, 10, 10};
    private static int[] menuIconOffsets = {30, 30, 30, 30, 30, 30, 30};
    private static int[] optionTextIds;
    private static int[] modeTextIds;
    private static int[] codeIds;
    private static int[][] mapPoints;
    private static int[] rankBonuses;
    private static int currentLevel;
    private static int[][] levelDataOffsets;
    private static int[][] paletteDataOffsets;
    private static int[] cheatKeys;
    static Graphics screenGraphics;
    private static long frameStartMs;
    static byte[] keyStates;
    private static boolean paused;
    private static long lastTickTime;
    private static boolean running;
    static int frameCount;
    private static int frameDeltaMs;
    private static long lastFrameMs;
    private static long elapsedBase;
    private static boolean showDebugInfo;
    private static boolean introLoaded;
    static int currentState;
    private static int languageMenuMode;
    private static int pendingState;
    private static int pausedState;
    private static byte subStep;
    private static boolean stateEntered;
    private static boolean wasHidden;
    private static boolean justResumed;
    private static boolean selectionReset;
    private static boolean selectionResetNext;
    private static int frameStep;
    private static int languageIndex;
    private static int timerMs;
    private static int slideOffset;
    private static int[] menuSelection;
    private static int scrollDir;
    private static boolean menuActive;
    private static boolean[] needsRedraw;
    private static int[] countArray;
    private static int menuScroll;
    private static int savedLanguage;
    private static byte[] config;
    private static int scrollDistance;
    private static int itemX;
    private static int highlightX;
    private static int highlightWidth;
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapOffX;
    private static int mapOffY;
    static int selectionMode;
    static int totalRaceTime;
    static boolean menuPending;
    private static int totalDistance;
    private static int[] finishTimes;
    static int playerRank;
    private static int bestTopSpeed;
    private static int[] sectorTimes;
    private static int[][] recordSectorTimes;
    private static int[] recordTotalTimes;
    private static byte[] recordCars;
    private static int[] recordAvgSpeeds;
    private static int[] recordTopSpeeds;
    private static byte[] recordRanks;
    private static int goldThreshold;
    private static int silverThreshold;
    private static int bronzeThreshold;
    static int sharedCounter;
    static boolean sharedFlag;
    static boolean auxFlag;
    static boolean extraFlag;
    static int sharedValue;
    static int auxValue;
    static int extraValue;
    static int spareValue;
    private static boolean isWinner;
    static boolean raceFinished;
    private static int[] resourceCounts;
    private static byte[] introFrames;
    private static int[] introTimes;
    private static int[][] palettes;
    private static short[][] paletteMeta;
    private static int menuX;
    private static byte[][][] brickLayers;
    private static int[][][] brickGrid;
    private static int scrollVelocity;
    private static boolean scrolling;
    private static int scrollOffset;
    private static int highlightSteps;
    private static int[] carSpriteIds;
    private static int[] carPrices;
    private static boolean optionOn;
    private static int totalPoints;
    private static int[] bestScores;
    private static byte[] bestRanks;
    private static int unlockedCars;
    private static byte[] dropData;
    private static int pendingBonus;
    private static int racePoints;
    private static int boostTimerMs;
    private static long elapsedTimeMs;
    static int eventFlags;
    private static int engineRevs;
    static boolean raceFlag;
    static Sprite[] sprites;
    static int[] pixelBuffer;
    private static int energy;
    private static int bonusTimerMs;
    private static int bonusCounter;
    static int respawnDelay;
    private static Sprite[] panels;
    private static int countdownMs;
    private static boolean slowMotion;
    private static int loadStep;
    private static int loadIndex;
    static int heightLevel;
    private static int cameraDistance;
    static int screenX;
    static int screenY;
    static int depth;
    static int heading;
    static int penalty;
    static int knockbackX;
    static int knockbackY;
    static int knockbackTime;
    static int blinkCount;
    static int blinkDelay;
    private static byte startDirection;
    static boolean alternateControls;
    private static int curveAngle;
    private static int cameraX;
    static int cameraEaseTimer;
    static int horizonY;
    private static int highlightColor;
    private static int panelColor;
    static int segmentsPerLap;
    private static int kartCount;
    private static int trackStyle;
    private static int trackTheme;
    static short[] trackTiles;
    static Kart player;
    static Kart[] cars;
    private static Kart camera;
    static int finishPosition;
    private static int introTimer;
    private static int introPhase;
    static boolean effectActive;
    private static int effectTimer;
    static int lapCount;
    static int currentCar;
    private static int cheatIndex;
    private static boolean cheatsEnabled;
    static int animFrame;
    static int timeRemaining;
    static int[] checkpointTimes;
    static int[] lapTimes;
    private static int trackWidth;
    private static int weatherType;
    private static int fogStart;
    private static int gearRatio;
    private static int maxTopSpeed;
    static int colorRed;
    static int colorGreen;
    static int colorBlue;
    static int colorAlpha;
    static int[][] gridCells;
    private static int levelCount;
    private static int colorTimer;
    private static int topSpeed;
    static int kartStartOffset;
    static int kartEndOffset;
    static int distanceScore;
    static int collectedCount;
    private static int finishProgress;
    private static int crashTicks;
    private static int[] comboThresholds;
    private static int previousLap;
    private static int currentLap;
    private static long lapDeltaMs;
    private static boolean resetLap;
    private static int menuTicks;
    private static int introTicks;
    private static boolean musicOn;
    private static int currentGear;
    private static int targetGear;
    public static int levelCursor;
    private static String[] hintLabels;
    private static int hintCursor;
    private static String[] hintTexts;
    private static int hintIndex;
    private static boolean upgradeChanged;
    private static int upgradeFlashTimer;
    private static int scrollTop;
    private static String[] commandTexts;
    private static int visibleRows;
    private static int commandCount;
    private static byte[] upgradeLevels;
    private static String[] helpTexts;
    private static int credits;
    private static int savedCredits;
    private static int[] commandValues;
    private static short[] upgradeBase;
    private static boolean commandActive;
    private static int previewCar;
    private static int selectedCarBackup;
    private static int carSlot;
    private static boolean[] carsOwned;

    public final void run() {
        try {
            setFullScreenMode(true);
            running = true;
            while (currentState >= 0) {
                if (!paused) {
                    frameStartMs = System.currentTimeMillis();
                    Graphics graphics = getGraphics();
                    if (running && !paused) {
                        justResumed = wasHidden;
                        wasHidden = false;
                        frameDeltaMs = (int) ((lastTickTime = System.currentTimeMillis()) - lastFrameMs);
                        lastFrameMs = lastTickTime;
                        if (frameDeltaMs > 819) {
                            frameDeltaMs = 819;
                        }
                        elapsedBase += (long) frameDeltaMs;
                        frameCount++;
                        frame: {
                            try {
                                screenGraphics = graphics;
                                int spare1 = 0;
                                int rowY = 0;
                                int spare3 = 0;
                                int spare4 = 0;
                                int spare5 = 0;
                                // frame step in 1/4096 second units
                                if (justResumed) {
                                    frameStep = 341;
                                } else {
                                    frameStep = (frameDeltaMs << 12) / 1000;
                                }
                                // open the pause menu from racing states
                                if ((currentState > 55 || currentState >= 45 && currentState <= 49)
                                        && (justResumed || keyStates[13] < 0)) {
                                    pausedState = currentState;
                                    setState(27);
                                    clearKeys();
                                }
                                switch (currentState) {
                                    case 0:
                                        RACE.instance.destroyApp(true);
                                        break;
                                    case 1:
                                        screenGraphics.setColor(0);
                                        screenGraphics.fillRect(0, 0, 240, 320);
                                        if (introTicks++ < 30) {
                                            screenGraphics.drawImage(bgImage, 0, 0, 0);
                                            break;
                                        }
                                        if (subStep == 1) {
                                            Kart.stats = null;
                                            alternateControls = false;
                                            blinkCount = 0;
                                            blinkDelay = 0;
                                            countdownMs = 0;
                                            slowMotion = false;
                                            knockbackTime = 0;
                                            isWinner = false;
                                            raceFinished = true;
                                            sprites = new Sprite[23];
                                            panels = new Sprite[3];
                                            Sprite.pixels = pixelBuffer = new int[90000];
                                            dropData = new byte[6];
                                            config = new byte[6];
                                            bestRanks = new byte[24];
                                            bestScores = new int[24];
                                            resourceCounts = new int[21];
                                            menuSelection = new int[10];
                                            needsRedraw = new boolean[10];
                                            countArray = new int[10];
                                            menuActive = true;
                                            mapScrollX = 0;
                                            mapScrollY = 0;
                                            mapOffX = mapPoints[0][0];
                                            mapOffY = mapPoints[0][1];
                                            languageIndex = -1;
                                            optionOn = false;
                                            loadLookupTables();
                                            System.gc();
                                            setState(2);
                                            subStep = 3;
                                            introLoaded = false;
                                        }
                                        subStep++;
                                        break;
                                    case 2:
                                        if (justResumed) {
                                            screenGraphics.setColor(0);
                                            fillClippedRect(0, 0, 240, 320);
                                        }
                                        if (subStep == 0) {
                                            screenGraphics.setColor(0);
                                            fillClippedRect(0, 0, 240, 320);
                                            timerMs = 0;
                                            subStep++;
                                        }
                                        timerMs += frameStep;
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.setColor(0);
                                        fillClippedRect(0, 0, 240, 320);
                                        switch (loadStep) {
                                            case 2:
                                                DataReader.openResource("/1");
                                                break;
                                            case 3:
                                                DataReader.loadTable(0, -1, -1);
                                                break;
                                            case 4:
                                                prepareResources();
                                                DataReader.close();
                                                break;
                                            case 5:
                                                DataReader.openResource("/3");
                                                break;
                                            case 6:
                                                DataReader.loadBlock(2);
                                                DataReader.close();
                                                break;
                                            case 8:
                                                DataReader.openResource("/5");
                                                break;
                                            default:
                                                break;
                                        }
                                        if (loadStep <= 13) {
                                            loadStep++;
                                            break;
                                        }
                                        if (timerMs > 0) {
                                            if (languageIndex >= 6) {
                                                languageIndex = -1;
                                            }
                                            if (languageIndex == -1) {
                                                DataReader.getLocale().substring(0, 2).toUpperCase();
                                                String code = "";
                                                languageIndex = 0;
                                                if (code.compareTo("EN") == 0) {
                                                    languageIndex = 0;
                                                }
                                                if (code.compareTo("FR") == 0) {
                                                    languageIndex = 3;
                                                }
                                                if (code.compareTo("IT") == 0) {
                                                    languageIndex = 4;
                                                }
                                                if (code.compareTo("DE") == 0) {
                                                    languageIndex = 1;
                                                }
                                                if (code.compareTo("ES") == 0) {
                                                    languageIndex = 2;
                                                }
                                                if (code.compareTo("BR") == 0 || code.compareTo("PT") == 0) {
                                                    languageIndex = 5;
                                                }
                                                if (languageIndex != -1) {
                                                    setLanguage();
                                                }
                                            }
                                            changeState(10, 12);
                                        }
                                        break;
                                    case 8:
                                        if (justResumed) {
                                            DataReader.release();
                                            System.gc();
                                            subStep = 0;
                                        }
                                        if (subStep == 0) {
                                            prepareFrame();
                                            subStep++;
                                        } else if (subStep == 1) {
                                            System.gc();
                                            subStep++;
                                        } else if (subStep == 2) {
                                            DataReader.openResource("/3");
                                            DataReader.loadBlock(2);
                                            DataReader.close();
                                            subStep++;
                                        } else if (subStep == 3) {
                                            changeState(9, 16);
                                        }
                                        drawMenuTimer(120, 260, subStep, 4);
                                        break;
                                    case 9:
                                        {
                                            if (stateEntered) {
                                                drawMenuCursor(80, 80 + 24 * languageIndex);
                                                setClipRect(0, 0, 240, 320);
                                                screenGraphics.setColor(13056);
                                                fillClippedRect(0, 0, 240, 320);
                                                stateEntered = false;
                                                menuActive = false;
                                                if (selectionReset) {
                                                    savedLanguage = languageIndex;
                                                }
                                            }
                                            drawCursor();
                                            if (keyStates[1] < 0) {
                                                if (--languageIndex < 0) {
                                                    languageIndex += 6;
                                                }
                                                drawMenuRow(menuX, 80 + 24 * languageIndex);
                                            }
                                            if (keyStates[2] < 0) {
                                                if (++languageIndex >= 6) {
                                                    languageIndex -= 6;
                                                }
                                                drawMenuRow(menuX, 80 + 24 * languageIndex);
                                            }
                                            if (languageMenuMode != 2 && keyStates[14] < 0) {
                                                languageIndex = savedLanguage;
                                                menuActive = true;
                                            }
                                            if (keyStates[5] < 0 || keyStates[13] < 0) {
                                                menuActive = true;
                                            }
                                            if (menuActive) {
                                                if (languageMenuMode == 2) {
                                                    setLanguage();
                                                }
                                                DataReader.release();
                                                System.gc();
                                                changeState(10, pendingState);
                                            }
                                            break;
                                        }
                                    case 10:
                                        {
                                            setClipRect(0, 0, 240, 320);
                                            screenGraphics.setColor(13056);
                                            fillClippedRect(0, 0, 240, 320);
                                            prepareFrame();
                                            if (selectionReset) {
                                                loadStep = 0;
                                                loadIndex = 0;
                                                stateEntered = false;
                                            }
                                            drawMenuTimer(120, 260, loadStep, 28);
                                            System.gc();
                                            boolean loadFinished;
                                            switch (loadStep) {
                                                case 1:
                                                    {
                                                        DataReader.openResource("/3");
                                                        DataReader.loadStrings(0, languageIndex);
                                                        DataReader.close();
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 3:
                                                    {
                                                        palettes = new int[5][];
                                                        paletteMeta = new short[5][7];
                                                        introTimes = new int[5];
                                                        DataReader.openResource("/7");
                                                        loadIndex = 0;
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 4:
                                                    if (loadIndex < 5) {
                                                        int panelIdx = loadIndex;
                                                        DataReader.seek(paletteDataOffsets[panelIdx][0]);
                                                        DataReader.readByte();
                                                        DataReader.readShort();
                                                        DataReader.skip(10);
                                                        DataReader.skip(DataReader.readByte() * 2 + 13);
                                                        for (int k = 0; k < 11; k++) {
                                                            int count;
                                                            DataReader.skip((count = DataReader.readByte()) * 3);
                                                        }
                                                        int colorCount = DataReader.readByte();
                                                        palettes[panelIdx] = new int[colorCount];
                                                        for (int k = 0; k < colorCount; k++) {
                                                            palettes[panelIdx][k] = 0xff000000 | DataReader.readByte() << 16
                                                                    | (DataReader.readByte() & 0xff) << 8
                                                                    | DataReader.readByte() & 0xff;
                                                        }
                                                        paletteMeta[panelIdx][0] = (short) DataReader.readShort();
                                                        paletteMeta[panelIdx][1] = (short) DataReader.readByte();
                                                        paletteMeta[panelIdx][2] = (short) DataReader.readByte();
                                                        paletteMeta[panelIdx][3] = (short) (DataReader.readByte() * 10);
                                                        paletteMeta[panelIdx][4] = (short) DataReader.readShort();
                                                        paletteMeta[panelIdx][5] = (short) DataReader.readShort();
                                                        paletteMeta[panelIdx][6] = (short) DataReader.readShort();
                                                        loadStep--;
                                                        loadIndex++;
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                    DataReader.close();
                                                    loadStep++;
                                                    loadFinished = false;
                                                    break;
                                                case 5:
                                                    {
                                                        DataReader.openResource("/4");
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 9:
                                                    {
                                                        DataReader.openResource("/5");
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 13:
                                                    loadIndex = 0;
                                                    loadStep++;
                                                    loadFinished = false;
                                                    break;
                                                case 20:
                                                    DataReader.close();
                                                    loadStep++;
                                                    loadFinished = false;
                                                    break;
                                                case 21:
                                                    {
                                                        DataReader.openResource("/1");
                                                        (introFrames = new byte[5])[0] = 25;
                                                        introFrames[1] = 38;
                                                        introFrames[2] = 67;
                                                        introFrames[3] = 72;
                                                        introFrames[4] = 72;
                                                        Math.max(Math.max(0, 5), 6);
                                                        DataReader.close();
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 22:
                                                    {
                                                        brickLayers = new byte[6][][];
                                                        brickGrid = new int[6][][];
                                                        DataReader.openResource("/2");
                                                        for (int a = 0; a < 6; a++) {
                                                            DataReader.seek(levelDataOffsets[a][0]);
                                                            int length = DataReader.readByte();
                                                            brickLayers[a] = new byte[length][64];
                                                            brickGrid[a] = new int[length][49];
                                                            for (int b = 0; b < length; b++) {
                                                                brickGrid[a][b][0] = DataReader.readByte();
                                                                brickGrid[a][b][9] = DataReader.readShort();
                                                                brickGrid[a][b][10] = DataReader.readShort();
                                                                brickGrid[a][b][11] = DataReader.readShort();
                                                                brickGrid[a][b][1] = DataReader.readByte();
                                                                brickGrid[a][b][12] = DataReader.readByte();
                                                                brickGrid[a][b][13] = DataReader.readByte();
                                                                brickGrid[a][b][14] = DataReader.readByte() - 1;
                                                                brickGrid[a][b][15] = DataReader.readByte();
                                                                brickGrid[a][b][16] = (brickGrid[a][b][15] & 0xf) * 10;
                                                                brickGrid[a][b][15] = (brickGrid[a][b][15] & 0xf0) >> 4;
                                                                brickGrid[a][b][17] = DataReader.readByte();
                                                                brickGrid[a][b][18] = DataReader.readByte();
                                                                brickGrid[a][b][19] = DataReader.readByte();
                                                                brickGrid[a][b][20] = DataReader.readByte();
                                                                for (int c = 0; c < 10; c++) {
                                                                    brickGrid[a][b][c + 21] = DataReader.readByte() * 1000;
                                                                }
                                                                brickGrid[a][b][31] = DataReader.readByte();
                                                                brickGrid[a][b][32] = DataReader.readByte();
                                                                brickGrid[a][b][33] = DataReader.readByte();
                                                                brickGrid[a][b][34] = DataReader.readByte();
                                                                brickGrid[a][b][2] = DataReader.readByte();
                                                                brickGrid[a][b][3] = DataReader.readShort();
                                                                brickGrid[a][b][4] = DataReader.readShort();
                                                                brickGrid[a][b][5] = DataReader.readShort();
                                                                brickGrid[a][b][6] = DataReader.readShort();
                                                                brickGrid[a][b][7] = DataReader.readShort();
                                                                brickGrid[a][b][8] = DataReader.readByte();
                                                                for (int c = 0; c < 6; c++) {
                                                                    brickGrid[a][b][c + 37] = DataReader.readByte();
                                                                }
                                                                for (int c = 0; c < 6; c++) {
                                                                    brickGrid[a][b][c + 43] = DataReader.readByte();
                                                                }
                                                                brickGrid[a][b][35] = DataReader.readByte();
                                                                brickGrid[a][b][36] = DataReader.readByte();
                                                                DataReader.read(brickLayers[a][b], 0, 64);
                                                            }
                                                        }
                                                        DataReader.close();
                                                        loadStep++;
                                                        loadFinished = false;
                                                        break;
                                                    }
                                                case 29:
                                                    loadFinished = true;
                                                    break;
                                                default:
                                                    loadStep++;
                                                    loadFinished = false;
                                                    break;
                                            }
                                            if (loadFinished) {
                                                clearKeys();
                                                setState(pendingState);
                                            }
                                            break;
                                        }
                                    case 11:
                                        if (pendingState == 24) {
                                            drawLoading();
                                        } else {
                                            prepareFrame();
                                        }
                                        if (subStep == 1) {
                                            for (int k = 0; k < 23; k++) {
                                                sprites[k] = null;
                                            }
                                            introFrames = null;
                                            introTimes = null;
                                            brickLayers = null;
                                            brickGrid = null;
                                            DataReader.release();
                                            setState(pendingState);
                                            break;
                                        }
                                        subStep++;
                                        break;
                                    case 12:
                                        if (keyStates[1] >= 0 && keyStates[1] >= 0 && keyStates[2] >= 0 && keyStates[2] >= 0) {
                                            if (keyStates[5] < 0 || keyStates[5] < 0 || keyStates[13] < 0) {
                                                if (musicOn) {
                                                    Audio.play(0, -1);
                                                } else {
                                                    Audio.stop(0);
                                                }
                                                setState(14);
                                            }
                                        } else if (musicOn) {
                                            musicOn = false;
                                        } else {
                                            musicOn = true;
                                        }
                                        screenGraphics.setColor(13056);
                                        fillClippedRect(0, 0, 240, 320);
                                        screenGraphics.setColor(65280);
                                        screenGraphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 120, 128, 17);
                                        screenGraphics.setColor(musicOn ? 65280 : 16711680);
                                        screenGraphics.drawString("\u5426", 120, 160, 17);
                                        screenGraphics.setColor(musicOn ? 16711680 : 65280);
                                        screenGraphics.drawString("\u662f", 120, 184, 17);
                                        screenGraphics.setColor(16776960);
                                        if (!musicOn) {
                                            screenGraphics.fillTriangle(100, 165, 100, 172, 104, 168);
                                            break;
                                        }
                                        screenGraphics.fillTriangle(100, 189, 100, 197, 104, 192);
                                        break;
                                    case 13:
                                        changeState(42, 42);
                                        break;
                                    case 14:
                                        {
                                            if (!introLoaded) {
                                                drawBackdrop();
                                                screenGraphics.setColor(16777215);
                                                drawText(DataReader.getText(432), "UTF-8", 0, 120,
                                                        320 - screenGraphics.getFont().getHeight() + 5, 33);
                                                menuTicks = 0;
                                                break;
                                            }
                                            if (menuTicks == 0) {
                                                clearKeys();
                                            }
                                            menuTicks++;
                                            // cheat code: the key sequence toggles cheats
                                            if (keyStates[cheatKeys[cheatIndex]] < 0) {
                                                cheatIndex++;
                                            } else if (keyConfirmed()) {
                                                cheatIndex = 0;
                                            }
                                            if (cheatIndex == cheatKeys.length) {
                                                cheatIndex = 0;
                                                cheatsEnabled = !cheatsEnabled;
                                            }
                                            if (cheatsEnabled && keyStates[8] < 0) {
                                                totalPoints = 99999999;
                                                stateEntered = true;
                                            }
                                            int[] items = mainMenuItems;
                                            if (stateEntered || needsRedraw[0]) {
                                                if (selectionReset) {
                                                    for (int k = 0; k < 10; k++) {
                                                        menuSelection[k] = 0;
                                                        needsRedraw[k] = false;
                                                    }
                                                    menuScroll = 0;
                                                    savedLanguage = 0;
                                                    menuActive = true;
                                                    slideOffset = 240;
                                                    drawMenuCursor(menuIconOffsets[0] - 3, 107);
                                                }
                                                slideOffset = 0;
                                                setClipRect(0, 0, 240, 320);
                                                drawBackdrop();
                                                drawMainMenu(menuSelection[0]);
                                                if (slideOffset <= 0) {
                                                    stateEntered = false;
                                                    needsRedraw[0] = false;
                                                }
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            drawCursor();
                                            if (selectItem(0, items.length, 1, 2, true)) {
                                                selectOption(menuSelection[0]);
                                                menuPending = false;
                                            }
                                            break;
                                        }
                                    case 15:
                                        if (wasPressed(1)) {
                                            selectOption(menuSelection[1]);
                                        }
                                        break;
                                    case 16:
                                        if (keyStates[3] >= 0 && keyStates[3] >= 0 && keyStates[4] >= 0 && keyStates[4] >= 0) {
                                            if (keyStates[14] < 0) {
                                                setState(14);
                                            }
                                        } else if (musicOn) {
                                            musicOn = false;
                                            Audio.stop(0);
                                        } else {
                                            musicOn = true;
                                            Audio.play(0, -1);
                                        }
                                        updateHudScreen();
                                        screenGraphics.setColor(0);
                                        screenGraphics.drawString(new StringBuffer("\u97f3\u4e50\uff1a ")
                                                .append(musicOn ? "\u5f00" : "\u5173").toString(), 120, 160, 17);
                                        screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
                                        break;
                                    case 17:
                                        updateHudScreen();
                                        screenGraphics.setColor(0);
                                        for (int k = 0; k < HelpText.helpLines.length; k++) {
                                            screenGraphics.drawString(HelpText.helpLines[k], 12, 32 + k * 15, 36);
                                        }
                                        screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 18:
                                        updateHudScreen();
                                        screenGraphics.setColor(0);
                                        for (int k = 0; k < HelpText.aboutLines.length; k++) {
                                            screenGraphics.drawString(HelpText.aboutLines[k], 12, 32 + k * 15, 36);
                                        }
                                        screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 19:
                                    case 39:
                                        {
                                            if (stateEntered || needsRedraw[0]) {
                                                if (stateEntered) {
                                                    if (selectionReset) {
                                                        menuSelection[0] = config[0];
                                                    }
                                                    needsRedraw[0] = true;
                                                }
                                                beginRow(0);
                                                if (needsRedraw[0] && scrollOffset == 0 && scrollVelocity == 0) {
                                                    scrolling = true;
                                                    scrollOffset -= 600 * scrollDir;
                                                    if (scrollDir != 0) {
                                                        scrollVelocity = scrollDistance / 10 * 10 * scrollDir;
                                                    }
                                                }
                                                setClipRect(0, 0, 240, 320);
                                                drawBackdrop();
                                                setClipRect(6, 0, 228, 320);
                                                int targetX = 0;
                                                for (int k = 0; k < 5; k++) {
                                                    if (k == menuSelection[0]) {
                                                        targetX = itemX - 1;
                                                        break;
                                                    }
                                                    itemX += 69;
                                                }
                                                screenGraphics.setColor(16777215);
                                                if (scrollVelocity == 0) {
                                                    highlightX = targetX;
                                                } else {
                                                    int steps = Math.abs(scrollVelocity) / 10;
                                                    highlightX += (targetX - highlightX) / steps;
                                                }
                                                fillClippedRect(highlightX, 254, 66, 36);
                                                beginRow(0);
                                                for (int k = 0; k < 5; k++) {
                                                    itemX += 69;
                                                }
                                                setClipRect(0, 0, 240, 320);
                                                setClipRect(0, 0, 240, 320);
                                                menuActive = true;
                                                if (scrollOffset == 0 && scrollVelocity == 0) {
                                                    needsRedraw[0] = false;
                                                }
                                                stateEntered = false;
                                                if (scrollVelocity != 0) {
                                                    scrollVelocity += scrollVelocity > 0 ? -10 : 10;
                                                }
                                            }
                                            int shift = 0;
                                            if (scrollOffset > 0) {
                                                shift = (scrollOffset + 300) / 600;
                                            } else if (scrollOffset < 0) {
                                                shift = (scrollOffset - 300) / 600;
                                            }
                                            int shown;
                                            if ((shown = menuSelection[0] + shift) < 0) {
                                                shown += 5;
                                            }
                                            if (shown >= 5) {
                                                shown -= 5;
                                            }
                                            if (scrollOffset > 0) {
                                                int next;
                                                if ((next = shown + 1) >= 5) {
                                                    next -= 5;
                                                }
                                                preloadCar(next);
                                            } else if (scrollOffset < 0) {
                                                int next;
                                                if ((next = shown - 1) < 0) {
                                                    next += 5;
                                                }
                                                preloadCar(next);
                                            }
                                            prepareCar(menuSelection[0]);
                                            if (!scrolling) {
                                                setClipRect(0, 0, 240, 320);
                                                if (selectItem(0, 5, 3, 4, true)
                                                        && ((unlockedCars >> menuSelection[0] & 1) == 1
                                                                || totalPoints >= carPrices[menuSelection[0]])) {
                                                    config[0] = (byte) menuSelection[0];
                                                    selectOption(0);
                                                }
                                                setClipRect(0, 0, 240, 320);
                                                screenGraphics.setColor(13056);
                                                fillClippedRect(0, 0, 240, 320);
                                                config[0] = (byte) menuSelection[0];
                                                config[2] = 0;
                                                selectOption(0);
                                                if (keyStates[14] < 0) {
                                                    returnToMenu();
                                                }
                                            }
                                            break;
                                        }
                                    case 20:
                                        drawText(DataReader.getText(432), "UTF-8", 0, 120,
                                                320 - screenGraphics.getFont().getHeight() + 5, 33);
                                        if (keyConfirmed()) {
                                            if (isWinner) {
                                                if (++currentLevel > 5) {
                                                    currentLevel = 0;
                                                    setState(14);
                                                    break frame;
                                                }
                                                config[1] = (byte) currentLevel;
                                                setState(24);
                                                break;
                                            }
                                            setState(14);
                                        }
                                        break;
                                    case 21:
                                        showTextPage(181);
                                        break;
                                    case 22:
                                        showTextPage(182);
                                        break;
                                    case 23:
                                        {
                                            byte row2 = config[1];
                                            byte column = config[2];
                                            config[5] = (byte) ((config[5] + 1) % 3);
                                            selectionMode = brickGrid[row2][column][0];
                                            goldThreshold = brickGrid[row2][column][9];
                                            silverThreshold = brickGrid[row2][column][10];
                                            bronzeThreshold = brickGrid[row2][column][11];
                                            trackStyle = brickGrid[row2][column][12];
                                            gridCells = new int[(lapCount = brickGrid[row2][column][13]) * 10][2];
                                            currentCar = brickGrid[row2][column][14];
                                            for (int k = 0; k < 10; k++) {
                                                checkpointTimes[k] = brickGrid[row2][column][k + 21];
                                            }
                                            trackWidth = brickGrid[row2][column][15];
                                            weatherType = brickGrid[row2][column][17];
                                            fogStart = brickGrid[row2][column][18];
                                            gearRatio = brickGrid[row2][column][19];
                                            maxTopSpeed = brickGrid[row2][column][20];
                                            currentGear = gearRatio;
                                            targetGear = gearRatio;
                                            colorRed = brickGrid[row2][column][31];
                                            colorGreen = brickGrid[row2][column][32];
                                            colorBlue = brickGrid[row2][column][33];
                                            colorAlpha = brickGrid[row2][column][34];
                                            kartStartOffset = 1024 * brickGrid[row2][column][35];
                                            kartEndOffset = -1024 * brickGrid[row2][column][36];
                                            timeRemaining = checkpointTimes[0];
                                            trackTheme = brickGrid[row2][column][8];
                                            drawLoading();
                                            loadIndex = 0;
                                            changeState(11, 24);
                                            break;
                                        }
                                    case 24:
                                        if (justResumed) {
                                            subStep = 0;
                                            loadIndex = 0;
                                            DataReader.close();
                                            clearResources();
                                            System.gc();
                                        }
                                        if (subStep == 0) {
                                            if (loadIndex == 0) {
                                                loadIndex = 3;
                                            }
                                            screenGraphics.setColor(13056);
                                            fillClippedRect(0, 0, 240, 320);
                                            if (loadIndex == 0) {
                                                DataReader.openResource("/4");
                                                loadIndex++;
                                            } else if (loadIndex == 1) {
                                                DataReader.close();
                                                System.gc();
                                                loadIndex++;
                                            } else if (loadIndex == 2) {
                                                loadIndex++;
                                            } else if (loadIndex == 3) {
                                                subStep++;
                                                loadIndex = 0;
                                            }
                                            drawLoading();
                                            break;
                                        }
                                        if (stateEntered) {
                                            System.gc();
                                            loadIndex = 0;
                                            loadStep = 0;
                                            stateEntered = false;
                                        }
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.setColor(13056);
                                        fillClippedRect(0, 0, 240, 320);
                                        drawMenuTimer(120, 260, loadStep, 28);
                                        if (advance()) {
                                            setState(48);
                                        }
                                        break;
                                    case 25:
                                        prepareFrame();
                                        if (subStep == 1) {
                                            clearResources();
                                            changeState(10, 20);
                                            break;
                                        }
                                        subStep++;
                                        break;
                                    case 26:
                                        if (justResumed) {
                                            setState(27);
                                            clearKeys();
                                            break;
                                        }
                                        setState(pausedState);
                                        clearKeys();
                                        break;
                                    case 27:
                                        if (stateEntered) {
                                            if (selectionResetNext || selectionReset) {
                                                menuSelection[0] = 0;
                                            }
                                            needsRedraw[0] = true;
                                            stateEntered = false;
                                        }
                                        if (needsRedraw[0]) {
                                            renderFrame();
                                            stateEntered = true;
                                            drawRaceHud();
                                            stateEntered = false;
                                            setClipRect(0, 0, 240, 320);
                                            int lineHeight = drawDialogBox(6, panelColor, 17, 18);
                                            lineHeight += 8;
                                            for (int k = 0; k < 6; k++) {
                                                if (k == menuSelection[0]) {
                                                    drawListItem(lineHeight - 8, k, highlightColor);
                                                }
                                                int[] colors = new int[3];
                                                colors[0] = 13056;
                                                colors[2] = 16777215;
                                                screenGraphics.setColor(16777215);
                                                drawText(DataReader.getText(optionTextIds[k]), "UTF-8", 8, 120,
                                                        lineHeight + 17 * k + 2, 17);
                                                screenGraphics.drawString(musicOn ? "\u5f00" : "\u5173", 150, lineHeight + 34 + 2, 17);
                                            }
                                            needsRedraw[0] = false;
                                        }
                                        if (selectItem(0, optionTextIds.length, 1, 2, true)) {
                                            switch (menuSelection[0]) {
                                                case 0:
                                                    setState(26);
                                                    break;
                                                case 1:
                                                    setState(28);
                                                    break;
                                                case 2:
                                                    if (musicOn) {
                                                        musicOn = false;
                                                        Audio.stop(1);
                                                        Audio.stop(0);
                                                        needsRedraw[0] = true;
                                                        break;
                                                    }
                                                    musicOn = true;
                                                    Audio.play(0, -1);
                                                    needsRedraw[0] = true;
                                                    break;
                                                case 3:
                                                    setState(30);
                                                    break;
                                                case 4:
                                                    setState(28);
                                                    break;
                                                case 5:
                                                    setState(28);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (keyStates[14] < 0) {
                                            setState(26);
                                        }
                                        break;
                                    case 28:
                                        if (stateEntered) {
                                            renderFrame();
                                            drawRaceHud();
                                            menuSelection[1] = 0;
                                            needsRedraw[1] = true;
                                            stateEntered = false;
                                        }
                                        if (needsRedraw[1]) {
                                            setClipRect(0, 0, 240, 320);
                                            int lineHeight = drawDialogBox(3, panelColor, 17, 18);
                                            lineHeight += 8;
                                            drawText(DataReader.getText(13), "UTF-8", 8, 120, lineHeight + 18, 33);
                                            lineHeight += 17;
                                            for (int k = 0; k < 2; k++) {
                                                if (k == menuSelection[1]) {
                                                    drawListItem(lineHeight - 8, k, highlightColor);
                                                }
                                                drawText(DataReader.getText(k == 0 ? 14 : 15), "UTF-8", 8, 120,
                                                        lineHeight + 17 * k + 20, 33);
                                            }
                                            needsRedraw[1] = false;
                                        }
                                        if (keyStates[14] < 0) {
                                            setState(27);
                                            break;
                                        }
                                        if (selectItem(1, 2, 1, 2, true)) {
                                            if (menuSelection[1] == 0) {
                                                setState(27);
                                                break;
                                            }
                                            isWinner = false;
                                            raceFinished = false;
                                            if (menuSelection[0] == 4) {
                                                setState(25);
                                                break;
                                            }
                                            if (menuSelection[0] == 5) {
                                                setState(0);
                                                break;
                                            }
                                            if (menuSelection[0] == 1) {
                                                commitChoice();
                                                setState(48);
                                            }
                                        }
                                        break;
                                    case 29:
                                        if (stateEntered) {
                                            renderFrame();
                                            drawRaceHud();
                                            menuSelection[1] = 0;
                                            needsRedraw[1] = true;
                                            stateEntered = false;
                                        }
                                        if (needsRedraw[1]) {
                                            setClipRect(0, 0, 240, 320);
                                            int lineHeight = drawDialogBox(3, panelColor, -1, 18);
                                            lineHeight += 8;
                                            screenGraphics.setColor(16777215);
                                            drawText(DataReader.getText(5), "UTF-8", 8, 120, lineHeight, 17);
                                            lineHeight += 17;
                                            for (int k = 0; k < 2; k++) {
                                                if (k == menuSelection[1]) {
                                                    drawListItem(lineHeight - 8, k, highlightColor);
                                                }
                                                screenGraphics.setColor(16777215);
                                                drawText(DataReader.getText(k == 0 ? 14 : 15), "UTF-8", 8, 120,
                                                        lineHeight + 17 * k, 17);
                                            }
                                            needsRedraw[1] = false;
                                        }
                                        if (selectItem(1, 2, 1, 2, true)) {
                                            if (menuSelection[1] == 0) {
                                                currentLevel = 0;
                                                setState(25);
                                                break;
                                            }
                                            if (isWinner) {
                                                currentLevel++;
                                                config[1] = (byte) currentLevel;
                                            }
                                            commitChoice();
                                            setState(48);
                                        }
                                        break;
                                    case 30:
                                        {
                                            if (stateEntered) {
                                                renderFrame();
                                                drawRaceHud();
                                                menuSelection[1] = 0;
                                                needsRedraw[1] = true;
                                                stateEntered = false;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            int boxHeight = 17 * (keyHelpLines.length + 1);
                                            int boxTop = (320 - boxHeight) / 2;
                                            screenGraphics.setColor(panelColor);
                                            fillClippedRect(5, boxTop, 230, boxHeight);
                                            screenGraphics.setColor(16777215);
                                            screenGraphics.drawRect(5, boxTop, 229, boxHeight - 1);
                                            screenGraphics.setFont(Font.getFont(0, 0, 8));
                                            for (int k = 0; k < keyHelpLines.length; k++) {
                                                screenGraphics.drawString(keyHelpLines[k], 120, k * 17 + boxTop + 5, 17);
                                            }
                                            if (keyStates[14] < 0) {
                                                setState(27);
                                            }
                                            break;
                                        }
                                    case 31:
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered) {
                                                if (selectionReset) {
                                                    menuSelection[0] = 0;
                                                }
                                                needsRedraw[0] = true;
                                            }
                                            stateEntered = false;
                                            setClipRect(0, 0, 240, 320);
                                            drawBackdrop();
                                            sprites[0].frame = 0;
                                            drawTextLayer(wrapText(DataReader.getText(158 + menuSelection[0]), 0, 180), 0, 120, 130, 3);
                                        }
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.setColor(13056);
                                        fillClippedRect(0, 0, 240, 320);
                                        selectOption(menuSelection[0]);
                                        config[2] = (byte) menuSelection[0];
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 32:
                                        {
                                            if (stateEntered || needsRedraw[0]) {
                                                if (stateEntered) {
                                                    if (selectionReset) {
                                                        menuSelection[0] = 0;
                                                    }
                                                    needsRedraw[0] = true;
                                                }
                                                stateEntered = false;
                                                setClipRect(0, 0, 240, 320);
                                                drawBackdrop();
                                                panels[0].frame = 0;
                                                int steps;
                                                if ((steps = Math.abs(0)) != 0) {
                                                    int stepX = (mapPoints[menuSelection[0]][0] - mapOffX) / steps;
                                                    int stepY = (mapPoints[menuSelection[0]][1] - mapOffY) / steps;
                                                    int scrollStepX = stepX / 2;
                                                    int scrollStepY = stepY / 2;
                                                    int newScrollX = mapScrollX - scrollStepX * steps;
                                                    int newScrollY = mapScrollY - scrollStepY * steps;
                                                    int pointX = newScrollX + mapPoints[menuSelection[0]][0];
                                                    int pointY = newScrollY + mapPoints[menuSelection[0]][1];
                                                    if (pointX > 240 && newScrollX > 0) {
                                                        pointX -= 10;
                                                    }
                                                    if (pointX < 0 && newScrollX + 10 < 240) {
                                                        pointX += 10;
                                                    }
                                                    if (pointX < 20) {
                                                        scrollStepX -= (scrollStepX > 0 ? -1 : 1) * (20 - pointX) / steps;
                                                    } else if (pointX > 220) {
                                                        scrollStepX += (scrollStepX > 0 ? -1 : 1) * (220 - pointX) / steps;
                                                    }
                                                    if (pointY < 20) {
                                                        scrollStepY -= (scrollStepY > 0 ? -1 : 1) * (20 - pointY) / steps;
                                                    } else if (pointY > 162) {
                                                        scrollStepY += (scrollStepY > 0 ? -1 : 1) * (162 - pointY) / steps;
                                                    }
                                                    if (mapScrollY + 10 - scrollStepY < 182) {
                                                        scrollStepY = mapScrollY + 10 - 182;
                                                    }
                                                    if (mapScrollY - scrollStepY > 0) {
                                                        scrollStepY = mapScrollY;
                                                    }
                                                    mapOffX += stepX;
                                                    mapOffY += stepY;
                                                    mapScrollX -= scrollStepX;
                                                    mapScrollY -= scrollStepY;
                                                } else {
                                                    mapOffX = mapPoints[menuSelection[0]][0];
                                                    mapOffY = mapPoints[menuSelection[0]][1];
                                                }
                                                setClipRect(0, 55, 240, 182);
                                                setClipRect(0, 0, 240, 320);
                                            }
                                            int crossX = mapScrollX + mapOffX;
                                            int crossY = mapScrollY + mapOffY + 55;
                                            if (crossX > 240 && mapScrollX > 0) {
                                                crossX -= 10;
                                            }
                                            if (crossX < 0 && mapScrollX + 10 < 240) {
                                                crossX += 10;
                                            }
                                            screenGraphics.setColor(12579574);
                                            screenGraphics.drawLine(0, crossY, crossX - 7, crossY);
                                            screenGraphics.drawLine(crossX + 7, crossY, 240, crossY);
                                            screenGraphics.drawLine(crossX, 55, crossX, crossY - 7);
                                            screenGraphics.drawLine(crossX, crossY + 7, crossX, 236);
                                            setClipRect(0, 0, 240, 320);
                                            screenGraphics.setColor(13056);
                                            fillClippedRect(0, 0, 240, 320);
                                            selectOption(menuSelection[0]);
                                            config[1] = (byte) currentLevel;
                                            if (keyStates[14] < 0) {
                                                returnToMenu();
                                            }
                                            break;
                                        }
                                    case 33:
                                        returnToMenu();
                                        break;
                                    case 34:
                                    case 40:
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered) {
                                                if (selectionReset) {
                                                    menuSelection[0] = 0;
                                                }
                                                needsRedraw[0] = true;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            drawBackdrop();
                                            prepareCar(config[0]);
                                            layoutLabels(modeTextIds, 0, 0);
                                            if (needsRedraw[0] && scrollVelocity == 0 && scrollDir != 0) {
                                                scrollVelocity = scrollDistance / 10 * 10 * scrollDir;
                                                if (scrollDistance == 0) {
                                                    highlightSteps = 2;
                                                }
                                            }
                                            int targetX = 0;
                                            int targetWidth = 0;
                                            for (int k = 0; k < modeTextIds.length; k++) {
                                                byte[] label = DataReader.getText(modeTextIds[k]);
                                                panels[0].setText(label, 0, label.length);
                                                if (k == menuSelection[0]) {
                                                    targetX = itemX - 1;
                                                    targetWidth = Sprite.width + 2;
                                                    break;
                                                }
                                                itemX += Sprite.width + 5;
                                            }
                                            screenGraphics.setColor(16777215);
                                            if (scrollVelocity == 0 && highlightSteps == 0) {
                                                highlightX = targetX;
                                                highlightWidth = targetWidth;
                                            } else {
                                                int step = scrollVelocity == 0 ? highlightSteps : Math.abs(scrollVelocity) / 10;
                                                highlightX += (targetX - highlightX) / step;
                                                highlightWidth += (targetWidth - highlightWidth) / step;
                                            }
                                            fillClippedRect(highlightX, 271 - (Sprite.height >> 1) - 1, highlightWidth, Sprite.height + 2);
                                            layoutLabels(modeTextIds, 0, 0);
                                            for (int k = 0; k < modeTextIds.length; k++) {
                                                panels[0].frame = k == menuSelection[0] && scrollVelocity == 0 && highlightSteps == 0 ? 2 : 0;
                                                itemX += Sprite.width + 5;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            menuActive = true;
                                            stateEntered = false;
                                            if (scrollVelocity == 0 && highlightSteps == 0) {
                                                needsRedraw[0] = false;
                                            } else {
                                                if (scrollVelocity != 0) {
                                                    scrollVelocity += scrollVelocity > 0 ? -10 : 10;
                                                }
                                                if (highlightSteps != 0) {
                                                    highlightSteps--;
                                                }
                                            }
                                        }
                                        if (menuSelection[0] == 0) {
                                            alternateControls = false;
                                        } else {
                                            alternateControls = true;
                                        }
                                        selectOption(menuSelection[0]);
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 35:
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered) {
                                                if (selectionReset) {
                                                    menuSelection[0] = 0;
                                                }
                                                needsRedraw[0] = true;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            drawBackdrop();
                                            panels[1].frame = 2;
                                            resetBoost();
                                            panels[2].frame = 0;
                                            setClipRect(0, 0, 240, 320);
                                            menuActive = true;
                                            needsRedraw[0] = false;
                                            stateEntered = false;
                                        }
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.setColor(13056);
                                        fillClippedRect(0, 0, 240, 320);
                                        selectOption(menuSelection[0]);
                                        finishTimes = null;
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 36:
                                        updateSelection();
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered) {
                                                needsRedraw[0] = true;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            screenGraphics.setColor(13056);
                                            fillClippedRect(0, 0, 240, 320);
                                            panels[0].frame = 0;
                                            int numItems = 9;
                                            if (playerRank >= 9) {
                                                numItems = 5;
                                            }
                                            for (int k = 0; k < numItems; k++) {
                                                panels[0].frame = k == playerRank && animFrame % 8 > 3 ? 1 : 0;
                                                if (blinkCount > 0 && panels[0].frame == 1) {
                                                    blinkCount--;
                                                }
                                                formatNumber(k + 1, -1, 0, 0, 2, 30, 81 + k * Sprite.height, 17);
                                                drawNumberAt(finishTimes[k], 180, 81 + k * Sprite.height, 0);
                                            }
                                            if (playerRank >= 9) {
                                                for (int k = 5; k < 8; k++) {
                                                    panels[0].frame = 0;
                                                }
                                                panels[0].frame = animFrame % 8 > 3 ? 1 : 0;
                                                if (blinkCount > 0 && panels[0].frame == 1) {
                                                    blinkCount--;
                                                }
                                                formatNumber(playerRank + 1, -1, 0, 0, 2, 30, 81 + 8 * Sprite.height, 17);
                                                drawNumberAt(finishTimes[playerRank], 180, 81 + 8 * Sprite.height, 0);
                                            }
                                            panels[0].frame = 0;
                                            int carIdx = 0;
                                            if (config[1] == 2) {
                                                carIdx = 0;
                                            } else if (config[1] == 1) {
                                                carIdx = 1;
                                            } else if (config[1] == 3) {
                                                carIdx = 2;
                                            } else if (config[2] == 0 && config[1] == 0) {
                                                carIdx = 3;
                                            } else if (config[2] == 1 && config[1] == 0) {
                                                carIdx = 4;
                                            }
                                            int avgSpeed = (segmentsPerLap * lapCount * 10 << 12)
                                                    / ((sectorTimes[carIdx] << 12) / 1000) << 12;
                                            panels[0].frame = 1;
                                            int lineY = 212 + (Sprite.height + 2);
                                            panels[0].frame = 0;
                                            panels[0].frame = 1;
                                            formatNumber(toDisplaySpeed(avgSpeed), -1, 0, 0, 0, 98, lineY, 20);
                                            panels[0].frame = 0;
                                            int nextLineY = lineY + (Sprite.height + 2);
                                            panels[0].frame = 1;
                                            formatNumber(toDisplaySpeed(topSpeed), -1, 0, 0, 0, 98, nextLineY, 20);
                                            sprites[carSpriteIds[config[0]]].draw(screenGraphics, 1, 203, 239, 0);
                                            setClipRect(0, 0, 240, 320);
                                            menuActive = true;
                                            if (blinkCount == 0) {
                                                needsRedraw[0] = false;
                                            }
                                            stateEntered = false;
                                        }
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.setColor(13056);
                                        fillClippedRect(0, 0, 240, 320);
                                        if (keyConfirmed()) {
                                            totalDistance += segmentsPerLap * lapCount;
                                            if (topSpeed > bestTopSpeed) {
                                                bestTopSpeed = topSpeed;
                                            }
                                            if (config[2] == 1 && config[1] == 0) {
                                                selectOption(1);
                                                if (recordTotalTimes[0] != 0 && recordTotalTimes[0] <= totalRaceTime) {
                                                    break;
                                                }
                                                for (int k = 0; k < 5; k++) {
                                                    recordSectorTimes[0][k] = sectorTimes[k];
                                                }
                                                recordTotalTimes[0] = totalRaceTime;
                                                recordCars[0] = config[0];
                                                recordRanks[0] = (byte) (playerRank + 1);
                                                recordAvgSpeeds[0] = (totalDistance * 10 << 12) / ((totalRaceTime << 12) / 1000) << 12;
                                                recordTopSpeeds[0] = bestTopSpeed;
                                                break;
                                            }
                                            selectOption(0);
                                        }
                                        break;
                                    case 37:
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered) {
                                                needsRedraw[0] = true;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            screenGraphics.setColor(13056);
                                            fillClippedRect(0, 0, 240, 320);
                                            panels[0].frame = 0;
                                            for (int k = 0; k < 5; k++) {
                                                rowY = 48 + k * (Sprite.height + 4);
                                                formatNumber(1, -1, 0, 0, 0, 6 + Sprite.width + 1, rowY, 20);
                                                drawNumberAt(sectorTimes[k], 180, rowY, 0);
                                            }
                                            int timeY = rowY + (Sprite.height + 8);
                                            drawNumberAt(totalRaceTime, 180, timeY, 0);
                                            int positionY = timeY + (Sprite.height + 8);
                                            formatNumber(finishPosition + 1, -1, 0, 0, 0, 180, positionY, 24);
                                            int avgSpeed = (totalDistance * 10 << 12) / ((totalRaceTime << 12) / 1000) << 12;
                                            panels[0].frame = 1;
                                            int lineY = 212 + (Sprite.height + 2);
                                            panels[0].frame = 0;
                                            panels[0].frame = 1;
                                            formatNumber(toDisplaySpeed(avgSpeed), -1, 0, 0, 0, 98, lineY, 20);
                                            panels[0].frame = 0;
                                            int nextLineY = lineY + (Sprite.height + 2);
                                            panels[0].frame = 1;
                                            formatNumber(toDisplaySpeed(bestTopSpeed), -1, 0, 0, 0, 98, nextLineY, 20);
                                            sprites[carSpriteIds[config[0]]].draw(screenGraphics, 1, 203, 239, 0);
                                            setClipRect(0, 0, 240, 320);
                                            menuActive = true;
                                            needsRedraw[0] = false;
                                            stateEntered = false;
                                        }
                                        if (keyConfirmed()) {
                                            selectOption(0);
                                        }
                                        break;
                                    case 38:
                                        if (stateEntered || needsRedraw[0]) {
                                            if (stateEntered && selectionReset) {
                                                menuSelection[0] = optionOn ? 0 : 1;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            drawBackdrop();
                                            panels[0].frame = 1;
                                            panels[0].frame = 0;
                                            drawCodeList(codeIds, true);
                                            stateEntered = false;
                                        }
                                        if (selectItem(0, codeIds.length, 3, 4, true)) {
                                            optionOn = menuSelection[0] == 0;
                                            returnToMenu();
                                        }
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 41:
                                        if (wasPressed(2)) {
                                            if (menuSelection[2] == 1) {
                                                loadLookupTables();
                                                setLanguage();
                                            }
                                            setState(16);
                                        }
                                        break;
                                    case 42:
                                        changeState(14, 0);
                                        break;
                                    case 44:
                                        returnToMenu();
                                        break;
                                    case 45:
                                        previousLap = currentLap;
                                        if ((currentLap = player.lapIndex) != previousLap) {
                                            if (resetLap) {
                                                lapDeltaMs = 0L;
                                                resetLap = false;
                                            } else {
                                                lapDeltaMs = lapTimes[previousLap];
                                            }
                                            if (lapDeltaMs > 1000L && lapDeltaMs < 120000L) {
                                                credits = -((int) lapDeltaMs / 120) + 1000 + credits;
                                            }
                                            if (raceFinished) {
                                                if (finishPosition + 1 == 1) {
                                                    credits = 500;
                                                } else if (finishPosition + 1 == 2) {
                                                    credits += 300;
                                                } else if (finishPosition + 1 == 3) {
                                                    credits += 100;
                                                } else if (finishPosition + 1 == 4) {
                                                    credits = credits;
                                                }
                                            }
                                        }
                                        if (cheatsEnabled) {
                                            if (keyStates[8] < 0) {
                                                player.lapIndex = lapCount + 1;
                                                if (selectionMode == 0) {
                                                    finishPosition = (byte) DataReader.randomInt(0, 3);
                                                }
                                            }
                                            if (keyStates[7] < 0) {
                                                player.lapIndex = lapCount + 1;
                                                if (selectionMode == 0) {
                                                    finishPosition = 4;
                                                }
                                            }
                                            if (keyStates[10] < 0) {
                                                player.applyHit(0);
                                            }
                                        }
                                        raceFinished = raceFinished || player.lapIndex > lapCount;
                                        if ((selectionMode == 1 || selectionMode == 0) && !raceFinished) {
                                            if (timeRemaining > 0) {
                                                if ((timeRemaining -= frameDeltaMs) < 0) {
                                                    timeRemaining = 0;
                                                }
                                            } else if (selectionMode != 0) {
                                                raceFinished = true;
                                            }
                                        }
                                        if (raceFinished) {
                                            finishProgress += (player.lapIndex - 1) * segmentsPerLap + player.trackIndex;
                                        }
                                        if (countdownMs > 0) {
                                            if ((countdownMs -= frameStep) > 0 && !raceFinished) {
                                                frameStep /= 3;
                                                slowMotion = true;
                                            } else {
                                                countdownMs = 0;
                                                stateEntered = true;
                                                slowMotion = false;
                                            }
                                        }
                                        if (!raceFinished) {
                                            if (Kart.stunTimer > 0 && (Kart.stunTimer -= frameDeltaMs) < 0) {
                                                Kart.stunTimer = 0;
                                            }
                                            lapTimes[player.lapIndex] += frameDeltaMs;
                                        }
                                        if ((effectTimer -= frameStep) <= 0) {
                                            effectActive = false;
                                            effectTimer = 0;
                                        }
                                        if (bonusTimerMs > 0 && (bonusTimerMs -= frameStep) <= 0) {
                                            int grade;
                                            for (grade = 0; energy > comboThresholds[grade] && grade < comboThresholds.length - 1; grade++) {}
                                            racePoints += comboThresholds[grade];
                                            resourceCounts[13] += comboThresholds[grade] - energy;
                                            eventFlags |= 0x40;
                                            bonusCounter = 0;
                                            energy = 0;
                                        }
                                        if (!slowMotion && boostTimerMs > 0 && (boostTimerMs -= frameStep) <= 0) {
                                            eventFlags |= 0x80;
                                        }
                                        updateCars(frameStep);
                                        updateCamera();
                                        colorTimer -= frameStep;
                                        if (topSpeed < player.velocity) {
                                            topSpeed = player.velocity;
                                        }
                                        if (colorTimer < 0) {
                                            colorTimer += 122880;
                                        }
                                        renderFrame();
                                        drawRaceHud();
                                        if (cameraEaseTimer > 0) {
                                            if ((cameraEaseTimer -= frameStep) < 0) {
                                                cameraEaseTimer = 0;
                                            }
                                            cameraDistance = 400 + (cameraDistance - 400) * cameraEaseTimer / 6144;
                                            heightLevel = 191 + (heightLevel - 191) * cameraEaseTimer / 6144;
                                        }
                                        if (weatherType == 1) {
                                            drawStarfield(screenGraphics);
                                        } else if (weatherType == 2) {
                                            drawBurst(screenGraphics);
                                        }
                                        if (raceFinished) {
                                            isWinner = false;
                                            if (selectionMode == 0) {
                                                isWinner = finishPosition < 3;
                                            } else if (selectionMode == 4) {
                                                isWinner = finishPosition == 0;
                                            } else if (selectionMode == 1) {
                                                isWinner = true;
                                            } else if (selectionMode == 2) {
                                                int distance;
                                                if ((distance = distanceScore * 40 >> 12) >= goldThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 0;
                                                } else if (distance >= silverThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 1;
                                                } else if (distance >= bronzeThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 2;
                                                } else {
                                                    isWinner = false;
                                                }
                                            } else if (selectionMode == 3) {
                                                int collected;
                                                if ((collected = collectedCount / 10) >= goldThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 0;
                                                } else if (collected >= silverThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 1;
                                                } else if (collected >= bronzeThreshold) {
                                                    isWinner = true;
                                                    finishPosition = 2;
                                                } else {
                                                    isWinner = false;
                                                }
                                            }
                                            if (penalty < 0) {
                                                isWinner = false;
                                            }
                                            if (currentCar >= 0) {
                                                showMessage(isWinner ? 97 : 96);
                                            }
                                            updateKeys();
                                            screenGraphics.setColor(0);
                                            for (int lineY = 148; lineY < 173; lineY += 2) {
                                                screenGraphics.drawLine(0, lineY, 240, lineY);
                                            }
                                            if (isWinner) {
                                                screenGraphics.setColor(16776960);
                                                screenGraphics.fillRect(90, 150, 60, 20);
                                                screenGraphics.setColor(16711680);
                                                if (currentLevel < 5) {
                                                    screenGraphics.drawString("\u8fc7\u5173\uff01", 120, 150, 17);
                                                } else {
                                                    screenGraphics.drawString("\u901a\u5173\uff01", 120, 150, 17);
                                                }
                                                if (musicOn) {
                                                    Audio.play(2, 1);
                                                }
                                            } else {
                                                screenGraphics.setColor(16776960);
                                                screenGraphics.fillRect(90, 150, 60, 20);
                                                screenGraphics.setColor(16711680);
                                                screenGraphics.drawString("\u5931\u8d25\uff01", 120, 150, 17);
                                                if (musicOn) {
                                                    Audio.play(3, 1);
                                                }
                                            }
                                            if (player.velocity == 0) {
                                                if (elapsedTimeMs > 20480L || elapsedTimeMs > 40960L) {
                                                    if (isWinner) {
                                                        int rank = 0;
                                                        if (selectionMode == 0) {
                                                            if (finishPosition < 3) {
                                                                racePoints += rankBonuses[finishPosition];
                                                                resourceCounts[0] += rankBonuses[finishPosition];
                                                            }
                                                            rank = finishPosition;
                                                        } else if (selectionMode == 4) {
                                                            if (isWinner) {
                                                                racePoints += 20000;
                                                                resourceCounts[0] += 20000;
                                                                rank = 0;
                                                            } else if (Kart.stats[0][0] <= Kart.stats[0][1]) {
                                                                rank = 1;
                                                            } else if (Kart.stats[0][0] < Kart.stats[0][1] / 2) {
                                                                rank = 2;
                                                            } else {
                                                                rank = 3;
                                                            }
                                                        }
                                                        totalPoints += racePoints;
                                                        resourceCounts[16] = racePoints;
                                                        if (totalPoints > 99999999) {
                                                            totalPoints = 99999999;
                                                        }
                                                        int scoreIndex = (config[1] << 2) + config[2];
                                                        if (bestScores[scoreIndex] < racePoints) {
                                                            bestScores[scoreIndex] = racePoints;
                                                        }
                                                        if (rank <= 2) {
                                                            int rankIndex = (config[1] << 2) + config[2];
                                                            if (bestRanks[rankIndex] == 0 || bestRanks[rankIndex] > rank + 1) {
                                                                bestRanks[rankIndex] = (byte) (rank + 1);
                                                            }
                                                        }
                                                        setState(25);
                                                        break;
                                                    }
                                                    setState(29);
                                                    break;
                                                }
                                                elapsedTimeMs += (long) frameStep;
                                            }
                                        }
                                        stateEntered = false;
                                        break;
                                    case 46:
                                        renderFrame();
                                        drawRaceHud();
                                        if ((effectTimer -= frameStep) <= 0) {
                                            keyStates[5] = 0;
                                            pendingBonus = 0;
                                            effectActive = false;
                                            respawnDelay = 819;
                                            changeState(49, 45);
                                            int lost = racePoints / 2;
                                            racePoints -= lost;
                                            resourceCounts[14] -= lost;
                                            resourceCounts[15]++;
                                        }
                                        break;
                                    case 48:
                                        {
                                            // start sequence: camera swing, countdown, then the race
                                            resetLap = true;
                                            if (introPhase >= 3) {
                                                introTimer += frameStep;
                                            }
                                            Kart.accumulateCombo(frameStep);
                                            int digit = -1;
                                            int starterMode = -1;
                                            phaseDone: {
                                                phaseEight: {
                                                    phaseSeven: {
                                                        switch (introPhase) {
                                                            case 0:
                                                                introPhase++;
                                                                engineRevs = 256;
                                                                break phaseDone;
                                                            case 1:
                                                                introPhase++;
                                                                break phaseDone;
                                                            case 2:
                                                                introPhase++;
                                                                introTimer = 0;
                                                                break phaseDone;
                                                            case 3:
                                                                {
                                                                    cameraDistance = 400;
                                                                    horizonY = 169;
                                                                    curveAngle = 0;
                                                                    cameraX = player.posX;
                                                                    int progress;
                                                                    if ((progress = (introTimer / 3 << 12) / 6144) > 4096) {
                                                                        progress = 4096;
                                                                    }
                                                                    int remaining;
                                                                    int ease = (remaining = 4096 - progress) * remaining >> 12;
                                                                    if ((curveAngle += startDirection * (ease * 800 >> 12)) > 512) {
                                                                        curveAngle = 512;
                                                                    } else if (curveAngle < -512) {
                                                                        curveAngle = -512;
                                                                    }
                                                                    cameraDistance += 3 * (ease * 800 >> 12);
                                                                    cameraX -= startDirection * 6 * (ease * 800 >> 12);
                                                                    horizonY -= (ease * 800 >> 12) / 20;
                                                                    if (cameraDistance < 400) {
                                                                        cameraDistance = 400;
                                                                    }
                                                                    starterMode = 2;
                                                                    player.steerDir = 0;
                                                                    if (introTimer / 3 > 6144) {
                                                                        introTimer = 0;
                                                                        introPhase++;
                                                                    }
                                                                    break phaseDone;
                                                                }
                                                            case 4:
                                                                cameraDistance = 400;
                                                                curveAngle = 0;
                                                                cameraX = player.posX;
                                                                horizonY = 169;
                                                                if (introTimer > 3276) {
                                                                    introTimer = 0;
                                                                    introPhase++;
                                                                }
                                                                break phaseDone;
                                                            case 5:
                                                                cameraDistance = 400;
                                                                digit = 0;
                                                                if (introTimer > 3276) {
                                                                    introTimer = 0;
                                                                    introPhase++;
                                                                    break;
                                                                }
                                                                break phaseDone;
                                                            case 6:
                                                                break;
                                                            case 7:
                                                                break phaseSeven;
                                                            case 8:
                                                                break phaseEight;
                                                            case 9:
                                                                digit = -1;
                                                                starterMode = 3;
                                                                player.velocity = 0;
                                                                topSpeed = 0;
                                                                colorTimer = 122880;
                                                                setState(45);
                                                                eventFlags |= 0x40000;
                                                                break phaseDone;
                                                            default:
                                                                break phaseDone;
                                                        }
                                                        cameraDistance = 400;
                                                        digit = 1;
                                                        if (introTimer <= 3276) {
                                                            break phaseDone;
                                                        }
                                                        introTimer = 0;
                                                        introPhase++;
                                                    }
                                                    cameraDistance = 400;
                                                    starterMode = 1;
                                                    digit = 2;
                                                    if (introTimer <= 3276) {
                                                        break phaseDone;
                                                    }
                                                    introTimer = 0;
                                                    introPhase++;
                                                }
                                                player.steerDir = 1;
                                                starterMode = 2;
                                                digit = 3;
                                                if (introTimer > 2457) {
                                                    introTimer = 0;
                                                    introPhase++;
                                                    digit = -1;
                                                }
                                            }
                                            if (camera.active) {
                                                camera.update();
                                            }
                                            renderFrame();
                                            drawRaceHud();
                                            updateKeys();
                                            if (weatherType == 1) {
                                                drawStarfield(screenGraphics);
                                            } else if (weatherType == 2) {
                                                drawBurst(screenGraphics);
                                            }
                                            if (digit != -1) {
                                                Kart.sprites.draw(screenGraphics, introTimer <= 2457 ? digit : 4, 120, 160, 0);
                                            }
                                            if (starterMode != -1) {
                                                camera.frameTicks = introTimer % 3276;
                                            }
                                            if (keyStates[5] <= 0 && keyStates[1] <= 0) {
                                                engineRevs += Math.min(Math.max(frameStep * 3, 0), 4096) * (256 - engineRevs) >> 12;
                                            } else {
                                                engineRevs += Math.min(Math.max(frameStep * 3, 0), 4096) * (1792 - engineRevs) >> 12;
                                            }
                                            if (introPhase < 8 && engineRevs >= 1536) {
                                                eventFlags |= 0x20000;
                                                break;
                                            }
                                            eventFlags |= 0x40000;
                                            break;
                                        }
                                    case 49:
                                        screenGraphics.setColor(0);
                                        setClipRect(0, 0, 240, 320);
                                        screenGraphics.fillRect(0, 0, 240, 320);
                                        if ((respawnDelay -= frameStep) < 0) {
                                            player.place(player.lapIndex, player.trackIndex, player.trackOffset, 0);
                                            while ((trackTiles[player.trackIndex << 1] & 0xf000) == 32768
                                                    || (trackTiles[(player.trackIndex << 1) + 1] & 0xf000) == 32768) {
                                                player.moveAlongTrack(1024);
                                            }
                                            knockbackX = 0;
                                            knockbackY = 0;
                                            knockbackTime = 0;
                                            cameraX = player.posX;
                                            player.spinning = false;
                                            player.slipping = false;
                                            player.spinTime = 0;
                                            Kart.resetActionState();
                                            for (int k = 0; k < kartCount; k++) {
                                                if (cars[k].active) {
                                                    cars[k].place(player.lapIndex, player.trackIndex, player.trackOffset, kartStartOffset);
                                                    cars[k].velocity = 0;
                                                    cars[k].posX = 0;
                                                    cars[k].saveCurve();
                                                }
                                            }
                                            clearKeys();
                                            setState(pendingState);
                                        }
                                        break;
                                    case 50:
                                        if (keyStates[13] < 0) {
                                            commandActive = false;
                                            for (int k = 0; k < 7; k++) {
                                                upgradeBase[carSlot * 3 * 7 + k * 3 + 2] = upgradeLevels[k];
                                            }
                                            changeState(54, 53);
                                        } else if (keyStates[14] < 0) {
                                            commandActive = false;
                                            changeState(54, 53);
                                            credits = savedCredits;
                                        }
                                        if (!commandActive) {
                                            if ((keyStates[1] < 0 || keyStates[1] < 0) && --commandCount < scrollTop) {
                                                if (commandCount < 0) {
                                                    commandCount++;
                                                } else {
                                                    scrollTop--;
                                                }
                                            }
                                            if ((keyStates[2] < 0 || keyStates[2] < 0) && ++commandCount > scrollTop + visibleRows - 1) {
                                                if (commandCount > commandTexts.length - 1) {
                                                    commandCount--;
                                                } else {
                                                    scrollTop++;
                                                }
                                            }
                                            if ((keyStates[3] < 0 || keyStates[3] < 0) && upgradeLevels[commandCount] > 0
                                                    && upgradeLevels[commandCount] > upgradeBase[carSlot * 3 * 7 + commandCount * 3 + 2]) {
                                                credits += upgradeLevels[commandCount] * 500;
                                                upgradeLevels[commandCount]--;
                                                upgradeChanged = true;
                                                upgradeFlashTimer = -2;
                                            }
                                            if ((keyStates[4] < 0 || keyStates[4] < 0) && upgradeLevels[commandCount] < 5
                                                    && credits > (upgradeLevels[commandCount] + 1) * 500) {
                                                credits -= (upgradeLevels[commandCount] + 1) * 500;
                                                upgradeLevels[commandCount]++;
                                                upgradeChanged = true;
                                                upgradeFlashTimer = -2;
                                            }
                                        }
                                        if (currentState == 50) {
                                            drawStatusScreen();
                                        }
                                        screenGraphics.setColor(16776960);
                                        screenGraphics.fillTriangle(22, 290, 30, 282, 30, 298);
                                        screenGraphics.fillTriangle(217, 290, 209, 282, 209, 298);
                                        break;
                                    case 52:
                                        if (keyStates[1] >= 0 && keyStates[1] >= 0) {
                                            if (keyStates[2] >= 0 && keyStates[2] >= 0) {
                                                if (keyStates[13] <= 0 && keyStates[5] <= 0) {
                                                    if (keyStates[14] > 0) {
                                                        changeState(14, 53);
                                                    }
                                                } else {
                                                    currentLevel = levelCursor;
                                                    config[1] = (byte) currentLevel;
                                                    changeState(54, 45);
                                                }
                                            } else if (++levelCursor >= levelCount) {
                                                levelCursor = 0;
                                            }
                                        } else if (--levelCursor <= -1) {
                                            levelCursor = levelCount - 1;
                                        }
                                        updateRaceHudScreen();
                                        break;
                                    case 53:
                                        if (keyStates[1] >= 0 && keyStates[1] >= 0) {
                                            if (keyStates[2] >= 0 && keyStates[2] >= 0) {
                                                if (keyStates[13] <= 0 && keyStates[5] <= 0) {
                                                    if (keyStates[14] > 0) {
                                                        changeState(52, 53);
                                                    }
                                                } else {
                                                    changeState(54, 11);
                                                }
                                            } else if (++hintCursor >= hintLabels.length) {
                                                hintCursor = 0;
                                            }
                                        } else if (--hintCursor <= -1) {
                                            hintCursor = hintLabels.length - 1;
                                        }
                                        updateRaceHudScreen();
                                        screenGraphics.setColor(10131317);
                                        screenGraphics.fillRoundRect(76, 124, 100, 59, 7, 7);
                                        screenGraphics.setColor(13816504);
                                        screenGraphics.fillRoundRect(81, 129, 90, 49, 7, 7);
                                        for (int k = 0; k < hintLabels.length; k++) {
                                            if (hintCursor == k) {
                                                screenGraphics.setColor(16777215);
                                                screenGraphics.drawRect(82, 132 + k * 25 - 2, 87, 21);
                                                screenGraphics.setColor(0);
                                                screenGraphics.drawRect(82, 132 + k * 25 - 1, 87, 19);
                                                screenGraphics.setColor(16685312);
                                                screenGraphics.fillRect(82, 132 + k * 25, 88, 18);
                                                screenGraphics.setColor(0);
                                            } else {
                                                screenGraphics.setColor(16711680);
                                            }
                                            Font font = Font.getFont(0, 0, 8);
                                            screenGraphics.setFont(font);
                                            screenGraphics.drawString(hintLabels[k], 90, 134 + k * 26, 0);
                                        }
                                        drawScrollingText(helpTexts[1], 240, 1, 140);
                                        break;
                                    case 54:
                                        if (keyStates[1] >= 0 && keyStates[1] >= 0) {
                                            if (keyStates[2] >= 0 && keyStates[2] >= 0) {
                                                if (keyStates[13] <= 0 && keyStates[5] <= 0) {
                                                    if (keyStates[14] > 0) {
                                                        changeState(52, 54);
                                                    }
                                                } else {
                                                    switch (hintIndex) {
                                                        case 0:
                                                            setState(23);
                                                            break;
                                                        case 1:
                                                            changeState(55, 11);
                                                            break;
                                                        case 2:
                                                            clearKeys();
                                                            changeState(50, 11);
                                                            for (int k = 0; k < 7; k++) {
                                                                upgradeLevels[k] = (byte) upgradeBase[carSlot * 3 * 7 + k * 3 + 2];
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            } else if (++hintIndex >= hintTexts.length) {
                                                hintIndex = 0;
                                            }
                                        } else if (--hintIndex <= -1) {
                                            hintIndex = hintTexts.length - 1;
                                        }
                                        updateOptionsScreen();
                                        break;
                                    case 55:
                                        if (keyStates[13] <= 0 && keyStates[5] <= 0) {
                                            if (keyStates[14] > 0) {
                                                if (commandActive) {
                                                    commandActive = false;
                                                } else {
                                                    changeState(54, 53);
                                                }
                                                carSlot = selectedCarBackup;
                                            }
                                        } else if (!carsOwned[carSlot]) {
                                            if (!commandActive) {
                                                if (credits > commandValues[carSlot]) {
                                                    credits -= commandValues[carSlot];
                                                    carsOwned[carSlot] = true;
                                                    commandActive = false;
                                                } else {
                                                    previewCar = carSlot;
                                                    carSlot = selectedCarBackup;
                                                }
                                                commandActive = true;
                                            } else {
                                                commandActive = false;
                                            }
                                        } else {
                                            if (carSlot == 5) {
                                                do {
                                                    carSlot = randomRange(0, 4);
                                                } while (!carsOwned[carSlot]);
                                            } else {
                                                previewCar = carSlot;
                                            }
                                            changeState(54, 53);
                                        }
                                        if (!commandActive) {
                                            if (keyStates[3] >= 0 && keyStates[3] >= 0) {
                                                if (keyStates[4] >= 0 && keyStates[4] >= 0) {
                                                    if (keyStates[1] >= 0 && keyStates[1] >= 0) {
                                                        if ((keyStates[2] < 0 || keyStates[2] < 0) && (carSlot += 2) >= 6) {
                                                            carSlot -= 2;
                                                        }
                                                    } else if ((carSlot -= 2) < 0) {
                                                        carSlot += 2;
                                                    }
                                                } else if (++carSlot >= 6) {
                                                    carSlot--;
                                                }
                                            } else if (--carSlot < 0) {
                                                carSlot++;
                                            }
                                        }
                                        updateHudScreen();
                                        drawMainMenuExtras();
                                        break;
                                    default:
                                        break;
                                }
                                animFrame++;
                            } catch (Exception e) {
                                currentState = -1;
                            }
                        }
                        System.currentTimeMillis();
                        if (keyStates[12] == 1) {
                            showDebugInfo = !showDebugInfo;
                        }
                        if (showDebugInfo) {
                            screenGraphics.setClip(0, 0, 240, 320);
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(0, 0, 240, screenGraphics.getFont().getHeight());
                            screenGraphics.setColor(255, 255, 255);
                            int delta;
                            if ((delta = frameDeltaMs) == 0) {
                                delta = 2;
                            }
                            System.gc();
                            screenGraphics.drawString(new StringBuffer("fps:").append(1000 / delta).append(" mem:")
                                    .append(Runtime.getRuntime().freeMemory() / 1024L).append(" step:").append(loadStep)
                                    .append("state:").append(currentState).toString(), 1, 0, 20);
                        }
                        if (Runtime.getRuntime().freeMemory() < 50000L) {
                            System.gc();
                        }
                        updateKeys2();
                        selectionReset = selectionResetNext;
                        selectionResetNext = false;
                    }
                    flushGraphics();
                    // cap the frame rate at about 12 fps
                    do {
                        Thread.yield();
                    } while (System.currentTimeMillis() - frameStartMs < 83L);
                    if (Runtime.getRuntime().freeMemory() / 1024L < 100L) {
                        System.gc();
                    }
                }
            }
            return;
        } catch (Exception e) {
            Exception exception;
            (exception = e).printStackTrace();
            currentState = -1;
            return;
        }
    }
}
