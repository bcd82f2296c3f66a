import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {
    private static Image splashImage;
    private static int[] mainMenuItems = {2, 3, 6, 8, 10, 10};
    private static String[] mainMenuNames = {"旅行模式", "快速游戏", "设置", "帮助", "关于", "退出"};
    private static String[] keyHelpLines = HelpText.helpLines;
    private static int[] menuRowXs = {30, 30, 30, 30, 30, 30, 30};
    private static int[] pauseMenuTextIds;
    private static int[] boostTable;
    private static int[] optionTextIds;
    private static int[] modeTextIds;
    private static int[] unitTextIds;
    private static int[][] mapPoints;
    private static int[][] menuGraph;
    private static int[] enemyTypes;
    private static int[] bonusScores;
    private static int[][] rewardTable;
    private static int currentLevel;
    private static int[][] levelTable;
    private static int[][] carList;
    private static int[] keyCodeSequence;
    static Graphics screenGraphics;
    private static long frameStartMs;
    static byte[] keyStates;
    private static byte[] rawKeyStates;
    private static boolean paused;
    private static long lastTickTime;
    private static boolean runStarted;
    private static boolean loaded;
    static int frameCount;
    private static int frameDeltaMs;
    private static long lastFrameMs;
    private static long elapsedBase;
    private static boolean showDebugInfo;
    private static boolean anyKeyPressed;
    static int currentState;
    private static int previousState;
    private static int pendingState;
    private static int pausedState;
    private static byte subStep;
    private static boolean stateEntered;
    private static boolean wasHidden;
    private static boolean justResumed;
    private static boolean selectionReset;
    private static boolean menuFirstFrame;
    private static int frameStep;
    private static int languageIndex;
    private static int timerMs;
    private static int sliderX;
    private static int[] menuSelection;
    private static int scrollDirection;
    private static boolean menuActive;
    private static boolean[] needsRedraw;
    private static int[] menuStack;
    private static int menuDepth;
    private static int currentMenu;
    private static byte[] config;
    private static int menuTotalW;
    private static int menuSpacing;
    private static int menuStartX;
    private static int highlightX;
    private static int highlightW;
    private static int frameModulo;
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapOffX;
    private static int mapOffY;
    static int raceMode;
    static int totalRaceTime;
    static boolean paused2;
    private static int totalDistance;
    private static int gameTimerB;
    private static int[] rankingValues;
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
    private static int itemSpinFrames;
    static int cursorIndex;
    private static boolean redrawFlag;
    static boolean isRacing;
    static boolean ready2;
    static boolean finished;
    static int difficulty3;
    static int viewY;
    static int nextLevel;
    static int comboCount;
    private static boolean isWinner;
    static boolean raceFinished;
    private static int[] resourceCounts;
    private static byte[] introFrames;
    private static int[] introTimes;
    private static int[][] palettes;
    private static short[][] carStats;
    private static int panelX;
    private static int panelY;
    private static int panelTargetX;
    private static int panelTargetY;
    private static byte[][][] trackMapPoints;
    private static int[][][] trackRecords;
    private static int scrollVelocity;
    private static boolean scrolling;
    private static int scrollOffset;
    private static int scrollFrames;
    private static int[] carSpriteIds;
    private static int[] carUnlockPoints;
    private static boolean useMetric;
    private static boolean nightMode;
    private static int totalPoints;
    private static int[] bestScores;
    private static byte[] bestRanks;
    private static int unlockedCars;
    private static int dropIndex;
    private static byte[] racedTracks;
    private static int crashFlag;
    private static int racePoints;
    private static int boostTimerMs;
    private static int effectEnd;
    private static int speedScale;
    private static long elapsedTimeMs;
    static int eventFlags;
    private static int lastRank;
    private static int fadeLevel2;
    static boolean needsReload;
    static Sprite[] sprites;
    static int[] pixelBuffer;
    private static byte[][] slotBounds;
    private static int[][] dataTables;
    private static int[] counters;
    private static int[] dataLengths;
    private static int energy;
    private static int bonusTimerMs;
    private static int bonusCounter;
    static int respawnDelay;
    private static Sprite[] panels;
    private static int slowMotionMs;
    private static boolean slowMotion;
    private static byte[][] lookupTable;
    private static short[][] lookupShorts;
    private static int loadStep;
    private static int loadIndex;
    static int cameraHeight;
    private static int cameraDistance;
    static int cameraX2;
    static int frameTick;
    private static int nearestIndex;
    static int offTrackTimer;
    static int offsetX;
    static int frameCounter;
    static int knockbackX;
    private static int fadeLevel3;
    static boolean carReady;
    static int raceScore;
    static int knockbackTime;
    static int blinkCount;
    static int menuDelay;
    static int cameraY;
    static int cameraZoom;
    static int cameraTarget;
    static int hitCount;
    static int boostTimer;
    static int bonusLeft;
    private static boolean explosionOn;
    private static byte swingDirection;
    static boolean alternateControls;
    private static int curveAngle;
    private static int cameraAngle;
    private static int baseSegment;
    private static int cameraSegmentPos;
    private static int cameraX;
    private static int flashColor;
    private static int flashCount;
    static int menuCursor;
    static int menuScroll;
    static int cameraEaseTimer;
    static int horizonY;
    private static int[] header;
    private static int[] roadsidePixels;
    private static Image[] roadsideTextures;
    private static Image farBackground;
    private static Image nearBackground;
    private static int farScrollX;
    private static int lastFarScrollX;
    private static int farBaseY;
    private static int farBackgroundY;
    private static int nearScrollX;
    private static int nearBaseY;
    private static int nearBackgroundY;
    private static int farScrollDivisor;
    private static int nearScrollDivisor;
    private static int skyColor;
    private static int groundColor;
    private static int bannerColor;
    private static int farBandColor;
    private static int fogColor;
    private static int fogStartDepth;
    private static int groundHeight;
    private static Image[][] decorImages;
    static int halfRoadWidth;
    static int cellHeight;
    private static int leftSpokeColor;
    private static int rightSpokeColor;
    private static int colorDark;
    static byte laneCount;
    private static short[] decorOffsets;
    static int laneWidth;
    private static int activeLaneCount;
    static int laneMask;
    static int segmentCount;
    static int[] angleX;
    static int[] angleY;
    static byte[] laneFlags;
    static byte[] bytesB;
    private static int cameraCarFlag;
    private static int racerCount;
    private static int defaultRacerCount;
    private static boolean ready;
    private static int difficultyScale;
    private static int groupCount;
    private static byte[] groupShapeCounts;
    private static short[][][] groupShapes;
    static short[][] groupPoints;
    private static int stripeCount;
    private static int[] stripeWidths;
    private static int[][] stripeColors;
    private static byte[] stripeSides;
    private static int moverCount;
    private static int[] moverData;
    private static int ribbonCount;
    static int[] colorTable;
    static int[] colorIndex;
    private static int trailCount;
    static byte[] dataBytes;
    static byte[] backdropSheets;
    static byte[] backdropFrames;
    static int[] backdropX;
    static int[] backdropY;
    static byte[] backdropSpeedX;
    static byte[] backdropSpeedY;
    private static short[][] propSprites;
    static short[][] altRefs;
    private static int[] propHeights;
    static int[] dataRow2;
    static byte[] bytesP;
    private static int[] dataPairs;
    static int propCount;
    static byte[] propRefs;
    static byte[] initialPropRefs;
    static short[] propPosX;
    private static short[] propDepthOffsets;
    static short[] initialPropPosX;
    static short[] propWords;
    private static short[] initialPropWords;
    static short[] shapeOffsetX;
    static short[] shapeOffsetDepth;
    static short[] shapeOffsetHeight;
    static boolean[] shapeMoving;
    private static byte[] segmentStripeFlags;
    private static byte[] segmentWallFlags;
    static byte[] segmentTunnelFlags;
    static int dataSize;
    private static byte[] dataBytes12;
    private static byte[] segmentBytesB;
    static int[] rowHeading;
    private static byte[] decorIndex;
    static byte[] dataBytes13;
    static byte[] dataBytes16;
    static byte[] dataBytes15;
    static int[] rowSegment;
    static int[] rowX;
    static int[] rowDepth;
    static int[] rowElevation;
    static int[] rowStepX;
    static int[] rowStepDepth;
    static int[] rowStepElevation;
    private static int[] rowScale;
    private static int[] clipBottom;
    private static int[] clipLeft;
    private static int[] clipWidth;
    private static short[] frontCount;
    private static Kart[][] frontKarts;
    private static short[] backCount;
    private static Kart[][] backSprites;
    private static int roadTopY;
    private static int[] rowScreenX;
    private static int[] rowScreenY;
    private static int[] rowScreenWidth;
    private static int blockGap;
    private static int blockFrontShade;
    private static int blockDarkSideShade;
    private static int blockLightSideShade;
    private static int blockCount;
    private static int[] blockColors;
    private static short[] blockWidths;
    private static short[] blockHeights;
    private static int evenTunnelWallColor;
    private static int evenTunnelRoofColor;
    private static int oddTunnelWallColor;
    private static int oddTunnelRoofColor;
    private static int tunnelFrameColor;
    private static int tunnelFrameWidth;
    private static int tunnelFrameHeight;
    private static int tunnelHeight;
    private static int tunnelMargin;
    private static int evenWallColor;
    private static int oddWallColor;
    private static int playerSlot;
    static Kart player;
    static Kart[] cars;
    static int carCount;
    static Kart camera;
    private static Kart[] auxCars;
    static int finishPosition;
    static int shownPosition;
    static int stepCount;
    static boolean playing;
    static boolean raceStarted;
    static boolean raceStopped;
    static int raceTick;
    private static int introTimer;
    private static int introPhase;
    static boolean boostActive;
    private static int effectTimer;
    static int lapCount;
    static int resultMessageFlag;
    private static int[][] speedLines;
    private static int speedLineShift;
    private static int cheatIndex;
    private static boolean cheatsEnabled;
    static int animFrame;
    static int timeRemaining;
    static int[] checkpointTimes;
    static int[] lapDurations;
    private static int trackWidth;
    private static int weatherType;
    private static int minParticles;
    private static int maxParticles;
    private static int particleChangeFrames;
    static int colorRed;
    static int colorGreen;
    static int colorBlue;
    static int colorAlpha;
    static short[] checkpointSegments;
    static int checkpointCount;
    static int[][] checkpointMarks;
    private static int unlockedLevelCount;
    private static int colorTimer;
    private static int topSpeed;
    static int kartStartOffset;
    static int kartEndOffset;
    static int distanceDriven;
    static int itemBoxPoints;
    static int fadeCount;
    private static int finishProgress;
    private static byte[] numberDigits;
    private static int numberStart;
    private static int numberEnd;
    private static Font menuFont;
    private static int[] pointSteps;
    private static boolean[] spriteNeeded;
    private static int shakeTime;
    private static int shakeStep;
    private static int shakeX;
    private static int shakeY;
    private static int previousLap;
    private static int currentLap;
    private static long lapDeltaMs;
    private static boolean resetLap;
    static int leftMeterTicks;
    static int rightMeterTicks;
    static boolean rightMeterDone;
    static boolean leftMeterDone;
    private static int menuTicks;
    private static int introTicks;
    private static boolean musicOn;
    private static int particleTrend;
    private static int[] partXs;
    private static int[] partYs;
    private static int[] particleStepsY;
    private static int[] particleStepsX;
    private static int[] particleSizes;
    private static int targetParticles;
    private static int liveParticles;
    private static boolean particlesReady;
    private static int centerX;
    private static int centerY;
    private static short[] burstX;
    private static short[] burstY;
    private static byte[] burstTimer;
    private static int burstColor;
    private static int rankSize;
    private static int rankCount;
    private static int[][] rankTable;
    private static int[][] rankScores;
    private static Random randomSource;
    public static int levelCursor;
    private static String[] modeNames;
    private static int modeCursor;
    private static String[] optionsMenuItems;
    private static int optionsMenuCursor;
    private static boolean flashActive;
    private static int upgradeFlashTicks;
    private static Sprite menuSheet;
    private static Sprite levelSheet;
    private static Sprite levelCarSheet;
    private static int scrollTop;
    private static String[] statNames;
    private static String[] upgradeNames;
    private static int visibleRows;
    private static int upgradeCursor;
    private static int[] upgradeIcons;
    private static int bgX1;
    private static int bgY1;
    private static int bgX2;
    private static int bgY2;
    private static int bgX3;
    private static int bgY3;
    private static int[] bgWraps;
    private static byte[] upgradeLevels;
    private static String[] helpTexts;
    private static int scrollTextTick;
    private static int credits;
    private static int savedCredits;
    private static String[] carNames;
    private static int[] carPrices;
    private static short[] statMaxima;
    private static short[] carStatTable;
    private static boolean shopNoticeShown;
    private static Sprite moneyIconSheet;
    private static int requestedCar;
    private static int savedCarSlot;
    private static int carSlot;
    private static boolean[] carsOwned;

    public final void run() {
        try {
            setFullScreenMode(true);
            runStarted = true;
            while (currentState >= 0) {
                if (!paused) {
                    frameStartMs = System.currentTimeMillis();
                    Graphics graphics = getGraphics();
                    if (runStarted && !paused) {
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
                                            screenGraphics.drawImage(splashImage, 0, 0, 0);
                                            break;
                                        }
                                        if (subStep == 1) {
                                            Kart.stats = null;
                                            alternateControls = false;
                                            blinkCount = 0;
                                            menuDelay = 0;
                                            slowMotionMs = 0;
                                            slowMotion = false;
                                            knockbackTime = 0;
                                            isWinner = false;
                                            raceFinished = true;
                                            sprites = new Sprite[23];
                                            panels = new Sprite[3];
                                            Sprite.pixelBuffer = pixelBuffer = new int[90000];
                                            racedTracks = new byte[6];
                                            config = new byte[6];
                                            bestRanks = new byte[24];
                                            bestScores = new int[24];
                                            resourceCounts = new int[21];
                                            menuSelection = new int[10];
                                            needsRedraw = new boolean[10];
                                            menuStack = new int[10];
                                            menuActive = true;
                                            mapScrollX = 0;
                                            mapScrollY = 0;
                                            mapOffX = mapPoints[0][0];
                                            mapOffY = mapPoints[0][1];
                                            languageIndex = -1;
                                            useMetric = false;
                                            loadLookupTables();
                                            System.gc();
                                            setState(2);
                                            subStep = 3;
                                            anyKeyPressed = false;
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
                                                resetProgress();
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
                                                    initUnits();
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
                                        drawLoadingBar(120, 260, subStep, 4);
                                        break;
                                    case 9:
                                        {
                                            if (stateEntered) {
                                                placePanel(80, 80 + 24 * languageIndex);
                                                setClipRect(0, 0, 240, 320);
                                                screenGraphics.setColor(13056);
                                                fillClippedRect(0, 0, 240, 320);
                                                stateEntered = false;
                                                menuActive = false;
                                                if (selectionReset) {
                                                    currentMenu = languageIndex;
                                                }
                                            }
                                            movePanel();
                                            if (keyStates[1] < 0) {
                                                if (--languageIndex < 0) {
                                                    languageIndex += 6;
                                                }
                                                slidePanel(panelX, 80 + 24 * languageIndex);
                                            }
                                            if (keyStates[2] < 0) {
                                                if (++languageIndex >= 6) {
                                                    languageIndex -= 6;
                                                }
                                                slidePanel(panelX, 80 + 24 * languageIndex);
                                            }
                                            if (previousState != 2 && keyStates[14] < 0) {
                                                languageIndex = currentMenu;
                                                menuActive = true;
                                            }
                                            if (keyStates[5] < 0 || keyStates[13] < 0) {
                                                menuActive = true;
                                            }
                                            if (menuActive) {
                                                if (previousState == 2) {
                                                    initUnits();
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
                                            drawLoadingBar(120, 260, loadStep, 28);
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
                                                        carStats = new short[5][7];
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
                                                        DataReader.selectEntry(carList[panelIdx][0]);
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
                                                        carStats[panelIdx][0] = (short) DataReader.readShort();
                                                        carStats[panelIdx][1] = (short) DataReader.readByte();
                                                        carStats[panelIdx][2] = (short) DataReader.readByte();
                                                        carStats[panelIdx][3] = (short) (DataReader.readByte() * 10);
                                                        carStats[panelIdx][4] = (short) DataReader.readShort();
                                                        carStats[panelIdx][5] = (short) DataReader.readShort();
                                                        carStats[panelIdx][6] = (short) DataReader.readShort();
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
                                                        trackMapPoints = new byte[6][][];
                                                        trackRecords = new int[6][][];
                                                        DataReader.openResource("/2");
                                                        for (int a = 0; a < 6; a++) {
                                                            DataReader.selectEntry(levelTable[a][0]);
                                                            int length = DataReader.readByte();
                                                            trackMapPoints[a] = new byte[length][64];
                                                            trackRecords[a] = new int[length][49];
                                                            for (int b = 0; b < length; b++) {
                                                                trackRecords[a][b][0] = DataReader.readByte();
                                                                trackRecords[a][b][9] = DataReader.readShort();
                                                                trackRecords[a][b][10] = DataReader.readShort();
                                                                trackRecords[a][b][11] = DataReader.readShort();
                                                                trackRecords[a][b][1] = DataReader.readByte();
                                                                trackRecords[a][b][12] = DataReader.readByte();
                                                                trackRecords[a][b][13] = DataReader.readByte();
                                                                trackRecords[a][b][14] = DataReader.readByte() - 1;
                                                                trackRecords[a][b][15] = DataReader.readByte();
                                                                trackRecords[a][b][16] = (trackRecords[a][b][15] & 0xf) * 10;
                                                                trackRecords[a][b][15] = (trackRecords[a][b][15] & 0xf0) >> 4;
                                                                trackRecords[a][b][17] = DataReader.readByte();
                                                                trackRecords[a][b][18] = DataReader.readByte();
                                                                trackRecords[a][b][19] = DataReader.readByte();
                                                                trackRecords[a][b][20] = DataReader.readByte();
                                                                for (int c = 0; c < 10; c++) {
                                                                    trackRecords[a][b][c + 21] = DataReader.readByte() * 1000;
                                                                }
                                                                trackRecords[a][b][31] = DataReader.readByte();
                                                                trackRecords[a][b][32] = DataReader.readByte();
                                                                trackRecords[a][b][33] = DataReader.readByte();
                                                                trackRecords[a][b][34] = DataReader.readByte();
                                                                trackRecords[a][b][2] = DataReader.readByte();
                                                                trackRecords[a][b][3] = DataReader.readShort();
                                                                trackRecords[a][b][4] = DataReader.readShort();
                                                                trackRecords[a][b][5] = DataReader.readShort();
                                                                trackRecords[a][b][6] = DataReader.readShort();
                                                                trackRecords[a][b][7] = DataReader.readShort();
                                                                trackRecords[a][b][8] = DataReader.readByte();
                                                                for (int c = 0; c < 6; c++) {
                                                                    trackRecords[a][b][c + 37] = DataReader.readByte();
                                                                }
                                                                for (int c = 0; c < 6; c++) {
                                                                    trackRecords[a][b][c + 43] = DataReader.readByte();
                                                                }
                                                                trackRecords[a][b][35] = DataReader.readByte();
                                                                trackRecords[a][b][36] = DataReader.readByte();
                                                                DataReader.read(trackMapPoints[a][b], 0, 64);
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
                                            trackMapPoints = null;
                                            trackRecords = null;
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
                                            if (!anyKeyPressed) {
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
                                            if (keyStates[keyCodeSequence[cheatIndex]] < 0) {
                                                cheatIndex++;
                                            } else if (keyConfirmed()) {
                                                cheatIndex = 0;
                                            }
                                            if (cheatIndex == keyCodeSequence.length) {
                                                cheatIndex = 0;
                                                cheatsEnabled = !cheatsEnabled;
                                            }
                                            if (cheatsEnabled && keyStates[8] < 0) {
                                                totalPoints = 99999999;
                                                stateEntered = true;
                                            }
                                            if (stateEntered || needsRedraw[0]) {
                                                if (selectionReset) {
                                                    for (int k = 0; k < 10; k++) {
                                                        menuSelection[k] = 0;
                                                        needsRedraw[k] = false;
                                                    }
                                                    menuDepth = 0;
                                                    currentMenu = 0;
                                                    menuActive = true;
                                                    sliderX = 240;
                                                    placePanel(menuRowXs[0] - 3, 107);
                                                }
                                                sliderX = 0;
                                                setClipRect(0, 0, 240, 320);
                                                drawBackdrop();
                                                drawMenuItems(menuSelection[0]);
                                                if (sliderX <= 0) {
                                                    stateEntered = false;
                                                    needsRedraw[0] = false;
                                                }
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            movePanel();
                                            if (selectItem(0, mainMenuItems.length, 1, 2, true)) {
                                                selectOption(menuSelection[0]);
                                                paused2 = false;
                                            }
                                            break;
                                        }
                                    case 15:
                                        if (runConfirmMenu(1)) {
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
                                        drawScrollingBackground();
                                        screenGraphics.setColor(0);
                                        screenGraphics.drawString(new StringBuffer("\u97f3\u4e50\uff1a ")
                                                .append(musicOn ? "\u5f00" : "\u5173").toString(), 120, 160, 17);
                                        screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
                                        break;
                                    case 17:
                                        drawScrollingBackground();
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
                                        drawScrollingBackground();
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
                                                layoutCarRow(0);
                                                if (needsRedraw[0] && scrollOffset == 0 && scrollVelocity == 0) {
                                                    scrolling = true;
                                                    scrollOffset -= 600 * scrollDirection;
                                                    if (scrollDirection != 0) {
                                                        scrollVelocity = menuSpacing / 10 * 10 * scrollDirection;
                                                    }
                                                }
                                                setClipRect(0, 0, 240, 320);
                                                drawBackdrop();
                                                setClipRect(6, 0, 228, 320);
                                                int targetX = 0;
                                                for (int k = 0; k < 5; k++) {
                                                    if (k == menuSelection[0]) {
                                                        targetX = menuStartX - 1;
                                                        break;
                                                    }
                                                    menuStartX += 69;
                                                }
                                                screenGraphics.setColor(16777215);
                                                if (scrollVelocity == 0) {
                                                    highlightX = targetX;
                                                } else {
                                                    int steps = Math.abs(scrollVelocity) / 10;
                                                    highlightX += (targetX - highlightX) / steps;
                                                }
                                                fillClippedRect(highlightX, 254, 66, 36);
                                                layoutCarRow(0);
                                                for (int k = 0; k < 5; k++) {
                                                    menuStartX += 69;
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
                                                clearCarCache(next);
                                            } else if (scrollOffset < 0) {
                                                int next;
                                                if ((next = shown - 1) < 0) {
                                                    next += 5;
                                                }
                                                clearCarCache(next);
                                            }
                                            drawCarStats(menuSelection[0]);
                                            if (!scrolling) {
                                                setClipRect(0, 0, 240, 320);
                                                if (selectItem(0, 5, 3, 4, true)
                                                        && ((unlockedCars >> menuSelection[0] & 1) == 1
                                                                || totalPoints >= carUnlockPoints[menuSelection[0]])) {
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
                                                setState(23);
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
                                            raceMode = trackRecords[row2][column][0];
                                            goldThreshold = trackRecords[row2][column][9];
                                            silverThreshold = trackRecords[row2][column][10];
                                            bronzeThreshold = trackRecords[row2][column][11];
                                            defaultRacerCount = trackRecords[row2][column][12];
                                            checkpointMarks = new int[(lapCount = trackRecords[row2][column][13]) * 10][2];
                                            resultMessageFlag = trackRecords[row2][column][14];
                                            for (int k = 0; k < 10; k++) {
                                                checkpointTimes[k] = trackRecords[row2][column][k + 21];
                                            }
                                            trackWidth = trackRecords[row2][column][15];
                                            weatherType = trackRecords[row2][column][17];
                                            minParticles = trackRecords[row2][column][18];
                                            maxParticles = trackRecords[row2][column][19];
                                            particleChangeFrames = trackRecords[row2][column][20];
                                            targetParticles = maxParticles;
                                            liveParticles = maxParticles;
                                            colorRed = trackRecords[row2][column][31];
                                            colorGreen = trackRecords[row2][column][32];
                                            colorBlue = trackRecords[row2][column][33];
                                            colorAlpha = trackRecords[row2][column][34];
                                            kartStartOffset = 1024 * trackRecords[row2][column][35];
                                            kartEndOffset = -1024 * trackRecords[row2][column][36];
                                            timeRemaining = checkpointTimes[0];
                                            difficultyScale = trackRecords[row2][column][8];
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
                                        drawLoadingBar(120, 260, loadStep, 28);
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
                                            if (menuFirstFrame || selectionReset) {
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
                                            int lineHeight = drawDialogBox(6, fogColor, 17, 18);
                                            lineHeight += 8;
                                            for (int k = 0; k < 6; k++) {
                                                if (k == menuSelection[0]) {
                                                    drawListItem(lineHeight - 8, k, farBandColor);
                                                }
                                                int[] colors = new int[3];
                                                colors[0] = 13056;
                                                colors[2] = 16777215;
                                                screenGraphics.setColor(16777215);
                                                drawText(DataReader.getText(pauseMenuTextIds[k]), "UTF-8", 8, 120,
                                                        lineHeight + 17 * k + 2, 17);
                                                screenGraphics.drawString(musicOn ? "\u5f00" : "\u5173", 150, lineHeight + 34 + 2, 17);
                                            }
                                            needsRedraw[0] = false;
                                        }
                                        if (selectItem(0, pauseMenuTextIds.length, 1, 2, true)) {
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
                                            int lineHeight = drawDialogBox(3, fogColor, 17, 18);
                                            lineHeight += 8;
                                            drawText(DataReader.getText(13), "UTF-8", 8, 120, lineHeight + 18, 33);
                                            lineHeight += 17;
                                            for (int k = 0; k < 2; k++) {
                                                if (k == menuSelection[1]) {
                                                    drawListItem(lineHeight - 8, k, farBandColor);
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
                                                resetRace();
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
                                            int lineHeight = drawDialogBox(3, fogColor, -1, 18);
                                            lineHeight += 8;
                                            screenGraphics.setColor(16777215);
                                            drawText(DataReader.getText(5), "UTF-8", 8, 120, lineHeight, 17);
                                            lineHeight += 17;
                                            for (int k = 0; k < 2; k++) {
                                                if (k == menuSelection[1]) {
                                                    drawListItem(lineHeight - 8, k, farBandColor);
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
                                            resetRace();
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
                                            screenGraphics.setColor(fogColor);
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
                                            drawCarStats(config[0]);
                                            layoutMenuItems(modeTextIds, 0, 0);
                                            if (needsRedraw[0] && scrollVelocity == 0 && scrollDirection != 0) {
                                                scrollVelocity = menuSpacing / 10 * 10 * scrollDirection;
                                                if (menuSpacing == 0) {
                                                    scrollFrames = 2;
                                                }
                                            }
                                            int targetX = 0;
                                            int targetWidth = 0;
                                            for (int k = 0; k < modeTextIds.length; k++) {
                                                byte[] label = DataReader.getText(modeTextIds[k]);
                                                panels[0].measureSize(label, 0, label.length);
                                                if (k == menuSelection[0]) {
                                                    targetX = menuStartX - 1;
                                                    targetWidth = Sprite.width + 2;
                                                    break;
                                                }
                                                menuStartX += Sprite.width + 5;
                                            }
                                            screenGraphics.setColor(16777215);
                                            if (scrollVelocity == 0 && scrollFrames == 0) {
                                                highlightX = targetX;
                                                highlightW = targetWidth;
                                            } else {
                                                int step = scrollVelocity == 0 ? scrollFrames : Math.abs(scrollVelocity) / 10;
                                                highlightX += (targetX - highlightX) / step;
                                                highlightW += (targetWidth - highlightW) / step;
                                            }
                                            fillClippedRect(highlightX, 271 - (Sprite.height >> 1) - 1, highlightW, Sprite.height + 2);
                                            layoutMenuItems(modeTextIds, 0, 0);
                                            for (int k = 0; k < modeTextIds.length; k++) {
                                                panels[0].frame = k == menuSelection[0] && scrollVelocity == 0 && scrollFrames == 0 ? 2 : 0;
                                                menuStartX += Sprite.width + 5;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            menuActive = true;
                                            stateEntered = false;
                                            if (scrollVelocity == 0 && scrollFrames == 0) {
                                                needsRedraw[0] = false;
                                            } else {
                                                if (scrollVelocity != 0) {
                                                    scrollVelocity += scrollVelocity > 0 ? -10 : 10;
                                                }
                                                if (scrollFrames != 0) {
                                                    scrollFrames--;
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
                                            initSpokes();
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
                                        rankingValues = null;
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 36:
                                        buildLeaderboard();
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
                                                drawTime(rankingValues[k], 180, 81 + k * Sprite.height, 0);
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
                                                drawTime(rankingValues[playerRank], 180, 81 + 8 * Sprite.height, 0);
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
                                            int avgSpeed = (segmentCount * lapCount * 10 << 12)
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
                                            totalDistance += segmentCount * lapCount;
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
                                                drawTime(sectorTimes[k], 180, rowY, 0);
                                            }
                                            int timeY = rowY + (Sprite.height + 8);
                                            drawTime(totalRaceTime, 180, timeY, 0);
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
                                                menuSelection[0] = useMetric ? 0 : 1;
                                            }
                                            setClipRect(0, 0, 240, 320);
                                            drawBackdrop();
                                            panels[0].frame = 1;
                                            panels[0].frame = 0;
                                            drawOptionRow(unitTextIds, true);
                                            stateEntered = false;
                                        }
                                        if (selectItem(0, unitTextIds.length, 3, 4, true)) {
                                            useMetric = menuSelection[0] == 0;
                                            returnToMenu();
                                        }
                                        if (keyStates[14] < 0) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 41:
                                        if (runConfirmMenu(2)) {
                                            if (menuSelection[2] == 1) {
                                                loadLookupTables();
                                                initUnits();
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
                                                lapDeltaMs = lapDurations[previousLap];
                                            }
                                            if (lapDeltaMs > 1000L && lapDeltaMs < 120000L) {
                                                credits = -((int) lapDeltaMs / 120) + 1000 + credits;
                                            }
                                            if (raceFinished) {
                                                if (finishPosition + 1 == 1) {
                                                    credits += 500;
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
                                                if (raceMode == 0) {
                                                    finishPosition = (byte) DataReader.randomInt(0, 3);
                                                }
                                            }
                                            if (keyStates[7] < 0) {
                                                player.lapIndex = lapCount + 1;
                                                if (raceMode == 0) {
                                                    finishPosition = 4;
                                                }
                                            }
                                            if (keyStates[10] < 0) {
                                                player.applyHit(0);
                                            }
                                        }
                                        raceFinished = raceFinished || player.lapIndex > lapCount;
                                        if ((raceMode == 1 || raceMode == 0) && !raceFinished) {
                                            if (timeRemaining > 0) {
                                                if ((timeRemaining -= frameDeltaMs) < 0) {
                                                    timeRemaining = 0;
                                                }
                                            } else if (raceMode != 0) {
                                                raceFinished = true;
                                            }
                                        }
                                        if (raceFinished) {
                                            finishProgress += (player.lapIndex - 1) * segmentCount + player.trackIndex;
                                        }
                                        if (slowMotionMs > 0) {
                                            if ((slowMotionMs -= frameStep) > 0 && !raceFinished) {
                                                frameStep /= 3;
                                                slowMotion = true;
                                            } else {
                                                slowMotionMs = 0;
                                                stateEntered = true;
                                                slowMotion = false;
                                            }
                                        }
                                        if (!raceFinished) {
                                            if (Kart.stunTimer > 0 && (Kart.stunTimer -= frameDeltaMs) < 0) {
                                                Kart.stunTimer = 0;
                                            }
                                            lapDurations[player.lapIndex] += frameDeltaMs;
                                        }
                                        if ((effectTimer -= frameStep) <= 0) {
                                            boostActive = false;
                                            effectTimer = 0;
                                        }
                                        if (bonusTimerMs > 0 && (bonusTimerMs -= frameStep) <= 0) {
                                            int grade;
                                            for (grade = 0; energy > pointSteps[grade] && grade < pointSteps.length - 1; grade++) {}
                                            racePoints += pointSteps[grade];
                                            resourceCounts[13] += pointSteps[grade] - energy;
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
                                            cameraHeight = 191 + (cameraHeight - 191) * cameraEaseTimer / 6144;
                                        }
                                        if (weatherType == 1) {
                                            drawStarfield(screenGraphics);
                                        } else if (weatherType == 2) {
                                            drawRain(screenGraphics);
                                        }
                                        if (raceFinished) {
                                            isWinner = false;
                                            if (raceMode == 0) {
                                                isWinner = finishPosition < 3;
                                            } else if (raceMode == 4) {
                                                isWinner = finishPosition == 0;
                                            } else if (raceMode == 1) {
                                                isWinner = true;
                                            } else if (raceMode == 2) {
                                                int distance;
                                                if ((distance = distanceDriven * 40 >> 12) >= goldThreshold) {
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
                                            } else if (raceMode == 3) {
                                                int collected;
                                                if ((collected = itemBoxPoints / 10) >= goldThreshold) {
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
                                            if (frameCounter < 0) {
                                                isWinner = false;
                                            }
                                            if (resultMessageFlag >= 0) {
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
                                                        if (raceMode == 0) {
                                                            if (finishPosition < 3) {
                                                                racePoints += bonusScores[finishPosition];
                                                                resourceCounts[0] += bonusScores[finishPosition];
                                                            }
                                                            rank = finishPosition;
                                                        } else if (raceMode == 4) {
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
                                            crashFlag = 0;
                                            boostActive = false;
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
                                            Kart.tickStartTimers(frameStep);
                                            int digit = -1;
                                            int starterMode = -1;
                                            phaseDone: {
                                                phaseEight: {
                                                    phaseSeven: {
                                                        switch (introPhase) {
                                                            case 0:
                                                                introPhase++;
                                                                lastRank = 256;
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
                                                                    if ((curveAngle += swingDirection * (ease * 800 >> 12)) > 512) {
                                                                        curveAngle = 512;
                                                                    } else if (curveAngle < -512) {
                                                                        curveAngle = -512;
                                                                    }
                                                                    cameraDistance += 3 * (ease * 800 >> 12);
                                                                    cameraX -= swingDirection * 6 * (ease * 800 >> 12);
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
                                                drawRain(screenGraphics);
                                            }
                                            if (digit != -1) {
                                                Kart.sprites.draw(screenGraphics, introTimer <= 2457 ? digit : 4, 120, 160, 0);
                                            }
                                            if (starterMode != -1) {
                                                camera.frameTicks = introTimer % 3276;
                                            }
                                            if (keyStates[5] <= 0 && keyStates[1] <= 0) {
                                                lastRank += Math.min(Math.max(frameStep * 3, 0), 4096) * (256 - lastRank) >> 12;
                                            } else {
                                                lastRank += Math.min(Math.max(frameStep * 3, 0), 4096) * (1792 - lastRank) >> 12;
                                            }
                                            if (introPhase < 8 && lastRank >= 1536) {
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
                                            player.place(player.lapIndex, player.trackIndex, player.segmentPos, 0);
                                            while ((propWords[player.trackIndex << 1] & 0xf000) == 32768
                                                    || (propWords[(player.trackIndex << 1) + 1] & 0xf000) == 32768) {
                                                player.moveAlongTrack(1024);
                                            }
                                            knockbackX = 0;
                                            raceScore = 0;
                                            knockbackTime = 0;
                                            cameraX = player.posX;
                                            player.spinning = false;
                                            player.slipping = false;
                                            player.spinTime = 0;
                                            Kart.resetActionState();
                                            for (int k = 0; k < racerCount; k++) {
                                                if (cars[k].active) {
                                                    cars[k].place(player.lapIndex, player.trackIndex, player.segmentPos, kartStartOffset);
                                                    cars[k].velocity = 0;
                                                    cars[k].posX = 0;
                                                    cars[k].keepLane();
                                                }
                                            }
                                            clearKeys();
                                            setState(pendingState);
                                        }
                                        break;
                                    case 50:
                                        if (keyStates[13] < 0) {
                                            shopNoticeShown = false;
                                            for (int k = 0; k < 7; k++) {
                                                carStatTable[carSlot * 3 * 7 + k * 3 + 2] = upgradeLevels[k];
                                            }
                                            changeState(54, 53);
                                        } else if (keyStates[14] < 0) {
                                            shopNoticeShown = false;
                                            changeState(54, 53);
                                            credits = savedCredits;
                                        }
                                        if (!shopNoticeShown) {
                                            if ((keyStates[1] < 0 || keyStates[1] < 0) && --upgradeCursor < scrollTop) {
                                                if (upgradeCursor < 0) {
                                                    upgradeCursor++;
                                                } else {
                                                    scrollTop--;
                                                }
                                            }
                                            if ((keyStates[2] < 0 || keyStates[2] < 0) && ++upgradeCursor > scrollTop + visibleRows - 1) {
                                                if (upgradeCursor > upgradeNames.length - 1) {
                                                    upgradeCursor--;
                                                } else {
                                                    scrollTop++;
                                                }
                                            }
                                            if ((keyStates[3] < 0 || keyStates[3] < 0) && upgradeLevels[upgradeCursor] > 0
                                                    && upgradeLevels[upgradeCursor] > carStatTable[carSlot * 3 * 7 + upgradeCursor * 3 + 2]) {
                                                credits += upgradeLevels[upgradeCursor] * 500;
                                                upgradeLevels[upgradeCursor]--;
                                                flashActive = true;
                                                upgradeFlashTicks = -2;
                                            }
                                            if ((keyStates[4] < 0 || keyStates[4] < 0) && upgradeLevels[upgradeCursor] < 5
                                                    && credits > (upgradeLevels[upgradeCursor] + 1) * 500) {
                                                credits -= (upgradeLevels[upgradeCursor] + 1) * 500;
                                                upgradeLevels[upgradeCursor]++;
                                                flashActive = true;
                                                upgradeFlashTicks = -2;
                                            }
                                        }
                                        if (currentState == 50) {
                                            drawUpgradeScreen();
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
                                            } else if (++levelCursor >= unlockedLevelCount) {
                                                levelCursor = 0;
                                            }
                                        } else if (--levelCursor <= -1) {
                                            levelCursor = unlockedLevelCount - 1;
                                        }
                                        drawLevelList();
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
                                            } else if (++modeCursor >= modeNames.length) {
                                                modeCursor = 0;
                                            }
                                        } else if (--modeCursor <= -1) {
                                            modeCursor = modeNames.length - 1;
                                        }
                                        drawLevelList();
                                        screenGraphics.setColor(10131317);
                                        screenGraphics.fillRoundRect(76, 124, 100, 59, 7, 7);
                                        screenGraphics.setColor(13816504);
                                        screenGraphics.fillRoundRect(81, 129, 90, 49, 7, 7);
                                        for (int k = 0; k < modeNames.length; k++) {
                                            if (modeCursor == k) {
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
                                            screenGraphics.drawString(modeNames[k], 90, 134 + k * 26, 0);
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
                                                    switch (optionsMenuCursor) {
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
                                                                upgradeLevels[k] = (byte) carStatTable[carSlot * 3 * 7 + k * 3 + 2];
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            } else if (++optionsMenuCursor >= optionsMenuItems.length) {
                                                optionsMenuCursor = 0;
                                            }
                                        } else if (--optionsMenuCursor <= -1) {
                                            optionsMenuCursor = optionsMenuItems.length - 1;
                                        }
                                        drawOptionsMenu();
                                        break;
                                    case 55:
                                        if (keyStates[13] <= 0 && keyStates[5] <= 0) {
                                            if (keyStates[14] > 0) {
                                                if (shopNoticeShown) {
                                                    shopNoticeShown = false;
                                                } else {
                                                    changeState(54, 53);
                                                }
                                                carSlot = savedCarSlot;
                                            }
                                        } else if (!carsOwned[carSlot]) {
                                            if (!shopNoticeShown) {
                                                if (credits > carPrices[carSlot]) {
                                                    credits -= carPrices[carSlot];
                                                    carsOwned[carSlot] = true;
                                                    shopNoticeShown = false;
                                                } else {
                                                    requestedCar = carSlot;
                                                    carSlot = savedCarSlot;
                                                }
                                                shopNoticeShown = true;
                                            } else {
                                                shopNoticeShown = false;
                                            }
                                        } else {
                                            if (carSlot == 5) {
                                                do {
                                                    carSlot = randomRange(0, 4);
                                                } while (!carsOwned[carSlot]);
                                            } else {
                                                requestedCar = carSlot;
                                            }
                                            changeState(54, 53);
                                        }
                                        if (!shopNoticeShown) {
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
                                        drawScrollingBackground();
                                        drawShopScreen();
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
                        updateKeys();
                        selectionReset = menuFirstFrame;
                        menuFirstFrame = false;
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

   @Override
   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   @Override
   protected final void keyPressed(int keyCode) {
      byte key = mapKey(keyCode);
      if (rawKeyStates[key] <= 0) {
         // Any other key still held is marked as released
         for (int i = 0; i < 15; i++) {
            if (rawKeyStates[i] > 0 && key != i) {
               rawKeyStates[i] = (byte)(-rawKeyStates[i]);
            }
         }

         rawKeyStates[key] = 1;
         anyKeyPressed = true;
      }
   }

   @Override
   protected final void keyRepeated(int keyCode) {
   }

   @Override
   protected final void keyReleased(int keyCode) {
      byte key = mapKey(keyCode);
      if (rawKeyStates[key] > 0) {
         rawKeyStates[key] = (byte)(-rawKeyStates[key]);
      }
   }

   private static byte mapKey(int keyCode) {
      gameActions: {
         int action;
         try {
            if ((action = RACE.game.getGameAction(keyCode)) == Canvas.UP) {
               return 1;
            }
         } catch (Exception e) {
            break gameActions;
         }

         if (action == Canvas.LEFT) {
            return 3;
         } else if (action == Canvas.RIGHT) {
            return 4;
         } else if (action == Canvas.DOWN) {
            return 2;
         } else if (action == Canvas.FIRE) {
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
      } else if (keyCode == Canvas.KEY_POUND) {
         return 0;
      } else if (keyCode == Canvas.KEY_STAR) {
         return 11;
      } else if (keyCode == Canvas.KEY_NUM0) {
         return 6;
      } else if (keyCode == Canvas.KEY_NUM1) {
         return 7;
      } else if (keyCode == Canvas.KEY_NUM2) {
         return 1;
      } else if (keyCode == Canvas.KEY_NUM3) {
         return 8;
      } else if (keyCode == Canvas.KEY_NUM4) {
         return 3;
      } else if (keyCode == Canvas.KEY_NUM5) {
         return 5;
      } else if (keyCode == Canvas.KEY_NUM6) {
         return 4;
      } else if (keyCode == Canvas.KEY_NUM7) {
         return 9;
      } else if (keyCode == Canvas.KEY_NUM8) {
         return 2;
      } else if (keyCode == Canvas.KEY_NUM9) {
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
         keyStates[i] = rawKeyStates[i];
         if (rawKeyStates[i] != 0) {
            if (rawKeyStates[i] < 0) {
               rawKeyStates[i] = 0;
            } else if (rawKeyStates[i] < 126) {
               rawKeyStates[i]++;
               // Soft keys only count as pressed for a single frame
               if (i >= 13) {
                  rawKeyStates[i] = (byte)(-rawKeyStates[i]);
               }
            }
         }
      }
   }

   private static void clearKeys() {
      for (int i = 0; i < 15; i++) {
         rawKeyStates[i] = keyStates[i] = 0;
      }
   }

   private static boolean keyConfirmed() {
      for (int i = 1; i < 15; i++) {
         if (keyStates[i] < 0) {
            return true;
         }
      }

      return false;
   }

   private static void setState(int state) {
      if (state == 24) {
         menuSheet = null;
         levelSheet = null;
         levelCarSheet = null;
         moneyIconSheet = null;
      } else if (state == 2) {
         splashImage = null;
      } else if (state != 0 && state != -1) {
         if (state == 50) {
            savedCredits = credits;
         } else if (state == 55) {
            savedCarSlot = carSlot;
         }
      }

      if (state != 1 || state != 2) {
         if (musicOn) {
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

      shopNoticeShown = false;
      previousState = currentState;
      currentState = state;
      subStep = 0;
      stateEntered = true;
      menuFirstFrame = true;
   }

   static void changeState(int state, int value) {
      scrollTextTick = 0;
      shopNoticeShown = false;
      setState(state);
      pendingState = value;
   }

   private static void resetProgress() {
      unlockedCars = 1;
      dropIndex = 0;
      totalPoints = 100000;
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
         racedTracks[i] = 0;
      }

      useMetric = false;
      cheatIndex = 0;
      cheatsEnabled = false;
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
         slotBounds[slot] = new byte[4];
         slotBounds[slot][0] = (byte)width;
         slotBounds[slot][1] = (byte)height;
         slotBounds[slot][2] = (byte)left;
         slotBounds[slot][3] = (byte)top;
      }
   }

   static void drawSprite(int slot, int scale, int x, int y, int flags) {
      if (x <= 240 && y <= 320) {
         if (slot >= 28) {
            if (slot == 32) {
               sprites[10].drawAnimation(screenGraphics, 0, frameCount % 6, scale, x, y, 0);
            } else {
               sprites[dataTables[slot][0]].drawFrame(screenGraphics, dataTables[slot][1], scale, x, y, flags);
            }
         } else {
            int[] source = dataTables[slot];
            byte srcWidth = slotBounds[slot][0];
            byte srcHeight = slotBounds[slot][1];
            byte srcLeft = slotBounds[slot][2];
            byte srcTop = slotBounds[slot][3];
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

            Sprite.blit(screenGraphics, pixelBuffer, scaledWidth, scaledHeight, x + scaledLeft, y + scaledTop);
         }
      }
   }

   private static void fillClippedRect(int x, int y, int width, int height) {
      int clipX = screenGraphics.getClipX();
      int clipRight = clipX + screenGraphics.getClipWidth();
      int clipY = screenGraphics.getClipY();
      int clipBottom = clipY + screenGraphics.getClipHeight();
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

         screenGraphics.fillRect(x, y, width, height);
      }
   }

   static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      screenGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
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
      int pos = numberDigits.length - 1;
      if (suffixId >= 0) {
         byte[] suffix = DataReader.getText(suffixId);
         int length = suffix.length;
         pos -= length;
         System.arraycopy(suffix, 0, numberDigits, pos + 1, length);
         numberDigits[pos--] = 32;
      }

      do {
         digitCount++;
         numberDigits[pos--] = (byte)(remaining % 10 + 48);
         remaining /= 10;
         if (decimalPos == digitCount) {
            byte separator = 46;
            if (languageIndex == 3) {
               separator = 44;
            }

            if (languageIndex == 1) {
               separator = 44;
            }

            numberDigits[pos--] = separator;
         }

         if (remaining > 0 && (suffixId == 112 || suffixId == 91) && digitCount % 3 == 0) {
            numberDigits[pos--] = 32;
         }
      } while (pos >= 0 && remaining > 0);

      if (negative && pos >= 0) {
         numberDigits[pos--] = 45;
      }

      while (numberDigits.length - pos <= minDigits && minDigits >= 0) {
         numberDigits[pos--] = 48;
      }

      numberStart = pos + 1;
      numberEnd = numberDigits.length;
      Sprite.textStart = numberStart;
      Sprite.textEnd = numberEnd;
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
                  panels[fontIndex].measureText(text, wordStart, pos);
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
               panels[fontIndex].measureText(text, wordStart, pos);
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
      screenGraphics.setFont(font);

      try {
         screenGraphics.drawString(new String(text, encoding), x, y, anchor);
      } catch (Exception e) {
         screenGraphics.drawString(e.toString(), 100, 100, 0);
      }
   }

   private static void drawOutlinedText(String text, int[] colors, int x, int y, int anchor) {
      screenGraphics.setColor(colors[0]);
      screenGraphics.drawString(text, x + 2, y + 1, 20);
      screenGraphics.setColor(colors[1]);
      screenGraphics.drawString(text, x, y - 1, 20);
      screenGraphics.drawString(text, x + 1, y, 20);
      screenGraphics.drawString(text, x - 1, y, 20);
      screenGraphics.drawString(text, x, y + 1, 20);
      screenGraphics.setColor(colors[2]);
      screenGraphics.drawString(text, x, y, 20);
   }

   private static void drawTextLayer(byte[] text, int fontIndex, int x, int y, int anchor) {
      panels[fontIndex].drawString(screenGraphics, text, x, y, 3);
   }

   // Copies a module's pixels into a buffer of scanLength pixels a row, at x, y.
   private static void unpackModule(int[] src, int[] dest, int offset, int scanLength, int x, int y, int width, int height) {
      for (int row = 0; row < height; row++) {
         System.arraycopy(src, row * width, dest, offset + (y + row) * scanLength + x, width);
      }
   }

   static void startBoost(int value) {
      if (!boostActive) {
         boostActive = true;
         effectTimer = 14336;
      }
   }

   private static void adjustResource(boolean lose, int gapIndex, int crashAmount, int countIndex, int extraIndex, boolean flag) {
      int amount = pointSteps[gapIndex];
      crashFlag += crashAmount;
      eventFlags |= 4;
      if (lose) {
         if (amount > racePoints) {
            amount = racePoints;
         }

         racePoints -= amount;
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

            speedScale = (segmentCount - player.trackIndex << 10) / 100;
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

   static void startSlowMotion() {
      slowMotionMs = 8192;
      slowMotion = true;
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

   private static int loadCarRecord(int trackId, Kart kart) {
      int result = -1;

      try {
         DataReader.openResource("/7");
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
      for (int i = 0; i < propSprites.length; i++) {
         if (propSprites[i] != null) {
            short spriteIndex = propSprites[i][0];
            short frame = propSprites[i][1];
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

    // Runs one step of the loading sequence; returns true once the last step is reached.
    private static boolean advance() {
        System.gc();

        switch (loadStep) {
            case 1: {
                racedTracks[config[1]] = (byte) (racedTracks[config[1]] | 1 << config[2]);
                unlockedCars |= 1 << config[0];
                if (config[4] >= 0) {
                    dropIndex |= 1 << config[4];
                }
                spriteNeeded = new boolean[23];
                DataReader.openResource("/3");
                DataReader.loadStrings(1, languageIndex);
                System.gc();
                break;
            }
            case 2: {
                rowSegment = new int[10];
                rowX = new int[11];
                rowDepth = new int[11];
                rowElevation = new int[11];
                rowStepX = new int[10];
                rowHeading = new int[10];
                rowStepDepth = new int[10];
                rowStepElevation = new int[10];
                rowScale = new int[11];
                clipBottom = new int[10];
                clipLeft = new int[11];
                clipWidth = new int[11];
                frontCount = new short[10];
                frontKarts = new Kart[10][10];
                backCount = new short[10];
                backSprites = new Kart[10][10];
                rowScreenX = new int[11];
                rowScreenY = new int[11];
                rowScreenWidth = new int[11];
                System.gc();
                break;
            }
            case 3: {
                int trackEntry = levelTable[config[1]][0];
                byte slot = config[2];
                try {
                    DataReader.openResource("/2");
                    DataReader.selectEntry(trackEntry);
                    int entryCount = DataReader.readUByte();
                    DataReader.skip(slot * 120 + 7);
                    int skipCount = DataReader.readUByte();
                    DataReader.skip(120 * (entryCount - slot - 1) + 112);
                    header = new int[8];
                    // Colors are stored as three bytes: red, green, blue.
                    skyColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    groundColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    bannerColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    farBandColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    fogColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    fogStartDepth = DataReader.readUShort();
                    groundHeight = DataReader.readUByte();
                    header[2] = DataReader.readUByte();
                    header[3] = DataReader.readUByte();
                    header[4] = DataReader.readUByte();
                    header[5] = DataReader.readUShort();
                    header[6] = DataReader.readUShort();
                    header[7] = DataReader.readUShort();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    halfRoadWidth = DataReader.readUShort();
                    cellHeight = DataReader.readUShort();
                    leftSpokeColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    rightSpokeColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    byte packed = (byte) DataReader.readUByte();
                    laneCount = (byte) ((packed & 0x70) >> 4);
                    laneMask = (byte) (packed & 0xF);
                    laneWidth = (halfRoadWidth << 1) / laneCount;
                    activeLaneCount = 0;
                    for (int i = 0; i < laneCount; i++) {
                        if ((laneMask >> i & 0x1) == 1) {
                            activeLaneCount++;
                        }
                    }
                    colorDark = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    if ((cameraCarFlag = DataReader.readUByte()) == 255) {
                        cameraCarFlag = -1;
                    }
                    evenTunnelWallColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    evenTunnelRoofColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    oddTunnelWallColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    oddTunnelRoofColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    tunnelFrameColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    tunnelHeight = DataReader.readUShort();
                    tunnelMargin = DataReader.readUShort();
                    tunnelFrameHeight = DataReader.readUShort();
                    tunnelFrameWidth = DataReader.readUShort();
                    evenWallColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    oddWallColor = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    DataReader.readUByte();
                    blockGap = DataReader.readUShort();
                    blockFrontShade = DataReader.readUByte();
                    blockDarkSideShade = DataReader.readUByte();
                    blockLightSideShade = DataReader.readUByte();
                    if ((blockCount = DataReader.readUByte()) != 0) {
                        blockColors = new int[blockCount];
                        blockWidths = new short[blockCount];
                        blockHeights = new short[blockCount];
                        for (int i = 0; i < blockCount; i++) {
                            blockColors[i] = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                            blockWidths[i] = (short) DataReader.readUShort();
                            blockHeights[i] = (short) DataReader.readUShort();
                        }
                    } else {
                        blockColors = null;
                        blockWidths = null;
                        blockHeights = null;
                    }
                    int refCount;
                    if ((refCount = DataReader.readUShort()) > 0) {
                        propHeights = new int[refCount];
                        dataRow2 = new int[refCount];
                        dataPairs = new int[refCount];
                        bytesP = new byte[refCount];
                        propSprites = new short[refCount][];
                        altRefs = new short[refCount][];
                        for (int i = 0; i < refCount; i++) {
                            int gridFirst;
                            int gridSecond;
                            int altFirst;
                            int altSecond;
                            if ((gridFirst = DataReader.readUByte()) == 255) {
                                gridFirst = -1;
                            }
                            if ((gridSecond = DataReader.readUByte()) == 255) {
                                gridSecond = -1;
                            }
                            if ((altFirst = DataReader.readUByte()) == 255) {
                                altFirst = -1;
                            }
                            if ((altSecond = DataReader.readUByte()) == 255) {
                                altSecond = -1;
                            }
                            if (gridFirst >= 0 && gridSecond >= 0) {
                                propSprites[i] = new short[2];
                                propSprites[i][0] = (short) gridFirst;
                                propSprites[i][1] = (short) gridSecond;
                            }
                            if (altFirst >= 0 && altSecond >= 0) {
                                altRefs[i] = new short[3];
                                altRefs[i][0] = (short) altFirst;
                                altRefs[i][1] = (short) altSecond;
                                altRefs[i][2] = 0;
                            }
                            propHeights[i] = DataReader.readUShort();
                            dataRow2[i] = DataReader.readUShort();
                            dataPairs[i] = DataReader.readByte();
                            bytesP[i] = (byte) DataReader.readUByte();
                        }
                    }
                    if ((groupCount = DataReader.readUShort()) > 0) {
                        groupShapeCounts = new byte[groupCount];
                        groupShapes = new short[groupCount][][];
                        groupPoints = new short[groupCount][];
                        for (int i = 0; i < groupCount; i++) {
                            int pointCount;
                            if ((pointCount = DataReader.readUByte()) > 0) {
                                groupPoints[i] = new short[pointCount << 1];
                                for (int j = 0; j < groupPoints[i].length; j++) {
                                    groupPoints[i][j] = (short) DataReader.readUShort();
                                }
                            }
                            groupShapeCounts[i] = (byte) DataReader.readUByte();
                            groupShapes[i] = new short[groupShapeCounts[i]][];
                            for (int j = 0; j < groupShapeCounts[i]; j++) {
                                byte shapeType;
                                if ((shapeType = (byte) DataReader.readUByte()) == 0) {
                                    groupShapes[i][j] = new short[4];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) DataReader.readUByte();
                                    groupShapes[i][j][2] = (short) DataReader.readUByte();
                                    groupShapes[i][j][3] = (short) DataReader.readUByte();
                                } else if (shapeType == 1) {
                                    groupShapes[i][j] = new short[5];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) DataReader.readUShort();
                                    groupShapes[i][j][2] = (short) DataReader.readUShort();
                                    groupShapes[i][j][3] = (short) DataReader.readUShort();
                                    groupShapes[i][j][4] = (short) DataReader.readUShort();
                                } else if (shapeType == 2) {
                                    groupShapes[i][j] = new short[7];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) DataReader.readUShort();
                                    groupShapes[i][j][2] = (short) DataReader.readUShort();
                                    groupShapes[i][j][3] = (short) DataReader.readUShort();
                                    groupShapes[i][j][4] = (short) DataReader.readUShort();
                                    groupShapes[i][j][5] = (short) DataReader.readUShort();
                                    groupShapes[i][j][6] = (short) DataReader.readUShort();
                                } else if (shapeType == 3) {
                                    groupShapes[i][j] = new short[5];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) DataReader.readUShort();
                                    groupShapes[i][j][2] = (short) DataReader.readUShort();
                                    groupShapes[i][j][3] = (short) DataReader.readUShort();
                                    groupShapes[i][j][4] = (short) DataReader.readUShort();
                                }
                            }
                        }
                    }
                    if ((stripeCount = DataReader.readUShort()) > 0) {
                        stripeWidths = new int[stripeCount];
                        stripeSides = new byte[stripeCount];
                        stripeColors = new int[stripeCount][2];
                        for (int i = 0; i < stripeCount; i++) {
                            stripeWidths[i] = DataReader.readUShort();
                            stripeSides[i] = (byte) DataReader.readUByte();
                            for (int j = 0; j < 2; j++) {
                                stripeColors[i][j] = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                            }
                        }
                    }
                    if ((moverCount = DataReader.readUByte()) >= 0) {
                        moverData = new int[moverCount * 5];
                        for (int i = 0; i < moverCount; i++) {
                            moverData[i * 5] = DataReader.readUShort();
                            moverData[i * 5 + 1] = ((byte) DataReader.readByte()) * 10;
                            moverData[i * 5 + 2] = ((byte) DataReader.readByte()) * 10;
                            moverData[i * 5 + 3] = ((byte) DataReader.readByte()) * 10;
                            moverData[i * 5 + 4] = DataReader.readUByte();
                        }
                    }
                    if ((ribbonCount = DataReader.readUByte()) > 0) {
                        colorTable = new int[ribbonCount << 2];
                        for (int i = 0; i < ribbonCount; i++) {
                            colorTable[i << 2] = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                            colorTable[(i << 2) + 1] = 0xFF000000 | DataReader.readUByte() << 16 | (DataReader.readUByte() & 0xFF) << 8 | DataReader.readUByte() & 0xFF;
                            colorTable[(i << 2) + 2] = DataReader.readUByte();
                            colorTable[(i << 2) + 3] = DataReader.readUByte();
                        }
                    }
                    if ((trailCount = DataReader.readUByte()) > 0) {
                        dataBytes = new byte[trailCount * 5];
                        for (int i = 0; i < trailCount * 5; i++) {
                            dataBytes[i] = (byte) DataReader.readByte();
                        }
                    }
                    backdropSheets = new byte[5];
                    backdropFrames = new byte[5];
                    backdropX = new int[5];
                    backdropY = new int[5];
                    backdropSpeedX = new byte[5];
                    backdropSpeedY = new byte[5];
                    for (int i = 0; i < 5; i++) {
                        backdropSheets[i] = -1;
                    }
                    if ((propCount = DataReader.readUShort()) > 0) {
                        propRefs = new byte[propCount + 100];
                        initialPropRefs = new byte[propCount + 100];
                        propPosX = new short[propCount + 100];
                        propDepthOffsets = new short[propCount + 100];
                        initialPropPosX = new short[propCount + 100];
                        for (int i = 0; i < propCount; i++) {
                            propRefs[i] = (byte) DataReader.readUByte();
                            propPosX[i] = (short) DataReader.readUShort();
                        }
                        for (int i = propCount; i < propCount + 100; i++) {
                            propRefs[i] = 0;
                            propPosX[i] = -1;
                        }
                        for (int i = 0; i < propCount + 100; i++) {
                            initialPropRefs[i] = propRefs[i];
                            initialPropPosX[i] = propPosX[i];
                        }
                    }
                    Kart.curveTable = new int[15][];
                    for (int i = 0; i < 15; i++) {
                        Kart.curveTable[i] = new int[2];
                    }
                    DataReader.readUByte();
                    for (int i = 0; i < skipCount; i++) {
                        DataReader.skip((segmentCount = DataReader.readUShort()) * 14 + 6 + 20);
                    }
                    segmentCount = DataReader.readUShort();
                    header[0] = DataReader.readUByte();
                    header[1] = DataReader.readUByte();
                    farBaseY = DataReader.readUByte() * 320 / 220 + 16 - 40;
                    nearBaseY = DataReader.readUByte() * 320 / 220 + 16 - 40;
                    farScrollDivisor = DataReader.readUByte() * 240 / 176;
                    nearScrollDivisor = DataReader.readUByte() * 240 / 176;
                    checkpointCount = 0;
                    for (int i = 0; i < 10; i++) {
                        checkpointSegments[i] = (short) DataReader.readUShort();
                        if (checkpointSegments[i] >= 0) {
                            checkpointCount++;
                        }
                    }
                    if (lapCount == 0) {
                        lapCount = 3;
                    }
                    int columnStep = 237 / lapCount;
                    for (int i = 0; i < lapCount; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (checkpointSegments[j] >= 0) {
                                checkpointMarks[i * 10 + j][0] = columnStep * i + columnStep * checkpointSegments[j] / (segmentCount - 1);
                            } else {
                                checkpointMarks[i * 10 + j][0] = -1;
                            }
                        }
                    }
                    angleX = new int[segmentCount];
                    angleY = new int[segmentCount];
                    laneFlags = new byte[segmentCount];
                    bytesB = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        // Packed word: bit 15 flag, bits 10-14 and 5-9 signed 5-bit angles, bits 0-4 value.
                        int packedSegment = DataReader.readUShort();
                        int turn;
                        if ((turn = packedSegment >> 10 & 31) > 15) {
                            turn -= 32;
                        }
                        angleX[i] = (turn * 3 << 11) / 360;
                        int slope;
                        if ((slope = packedSegment >> 5 & 31) > 15) {
                            slope -= 32;
                        }
                        angleY[i] = (slope << 11) / 360;
                        laneFlags[i] = (byte) (packedSegment & 31);
                        bytesB[i] = (byte) (packedSegment >> 15 & 1);
                    }
                    colorIndex = new int[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        colorIndex[i] = DataReader.readUByte();
                    }
                    decorIndex = new byte[segmentCount];
                    dataBytes13 = new byte[segmentCount];
                    dataBytes16 = new byte[segmentCount];
                    dataBytes15 = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        int nibbles = DataReader.readUShort();
                        decorIndex[i] = (byte) (nibbles >> 12 & 15);
                        dataBytes13[i] = (byte) (nibbles >> 8 & 15);
                        dataBytes16[i] = (byte) (nibbles >> 4 & 15);
                        dataBytes15[i] = (byte) (nibbles & 15);
                    }
                    propWords = new short[segmentCount << 2];
                    initialPropWords = new short[segmentCount << 1];
                    shapeOffsetX = new short[segmentCount << 1];
                    shapeOffsetDepth = new short[segmentCount << 1];
                    shapeOffsetHeight = new short[segmentCount << 1];
                    shapeMoving = new boolean[segmentCount << 1];
                    for (int i = 0; i < segmentCount << 1; i++) {
                        short value = (short) DataReader.readUShort();
                        propWords[i] = value;
                        initialPropWords[i] = value;
                    }
                    segmentStripeFlags = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentStripeFlags[i] = (byte) DataReader.readUByte();
                    }
                    segmentWallFlags = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentWallFlags[i] = (byte) DataReader.readUByte();
                    }
                    segmentTunnelFlags = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentTunnelFlags[i] = (byte) DataReader.readUByte();
                    }
                    segmentBytesB = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentBytesB[i] = (byte) DataReader.readUByte();
                    }
                    dataBytes12 = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        dataBytes12[i] = (byte) DataReader.readUByte();
                    }
                    dataTables = new int[refCount + 28][];
                    slotBounds = new byte[refCount + 28][];
                    ready = true;
                    DataReader.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                System.gc();
                break;
            }
            case 5: {
                DataReader.openResource("/4");
                farBackground = DataReader.loadImage(header[0]);
                nearBackground = DataReader.loadImage(header[1]);
                roadsidePixels = new int[1024];
                roadsideTextures = new Image[1];
                decorImages = new Image[1][154];
                loadIndex = 0;
                System.gc();
                break;
            }
            case 6: {
                roadsideTextures[loadIndex] = DataReader.loadImage(header[2 + loadIndex]);
                break;
            }
            case 7: {
                int index = loadIndex++;
                getPixels(roadsideTextures[index], roadsidePixels, 0, 64, 0, 0, 64, 16);
                roadsideTextures[index] = null;
                System.gc();
                // Pre-renders one scanline image per width, fading towards the edge colors.
                Image[] rows = decorImages[index];
                int[] source = roadsidePixels;
                int divisor = header[5];
                int nearLimit = header[6];
                int farLimit = header[7];
                int farColor = bannerColor;
                int nearColor = farBandColor;
                int rowIndex = 0;
                for (int width = 20; width <= 632; width += 4) {
                    int fade = 0;
                    int fadeColor = 0;
                    if (width >= farLimit) {
                        fade = (width - farLimit << 8) / (632 - farLimit);
                        fadeColor = farColor;
                    } else if (width <= nearLimit) {
                        fade = (width - nearLimit << 8) / (20 - nearLimit);
                        fadeColor = nearColor;
                    }
                    int tile = (256000 / width * 15 / divisor) % 16;
                    int[] target = pixelBuffer;
                    int step = 32768 / width;
                    for (int line = 0; line < 1; line++) {
                        int column = tile + line;
                        while (column >= 16) {
                            column -= 16;
                        }
                        int position = column * 64 << 8;
                        int base = line * width;
                        for (int x = 0; x < width >> 1; x++) {
                            int pixel = source[position >> 8];
                            if (((position >> 8) + 1) % 64 != 0) {
                                pixel = blendColor(source[(position >> 8) + 1], pixel, position & 0xFF);
                            }
                            int color = blendColor(fadeColor, pixel, fade);
                            target[base + x] = color;
                            target[base + (width - x - 1)] = color;
                            position += step;
                        }
                    }
                    rows[rowIndex++] = Image.createRGBImage(pixelBuffer, width, 1, false);
                }
                break;
            }
            case 8: {
                decorOffsets = new short[154];
                for (int i = 0; i < 154; i++) {
                    if (decorImages[0][i] != null) {
                        decorOffsets[i] = (short) (decorImages[0][i].getWidth() / laneCount);
                    }
                }
                roadsidePixels = null;
                System.gc();
                System.gc();
                break;
            }
            case 9: {
                DataReader.close();
                break;
            }
            case 10: {
                refreshSprites(false);
                break;
            }
            case 11: {
                spriteNeeded[3] = true;
                spriteNeeded[4] = true;
                break;
            }
            case 12: {
                spriteNeeded[19] = true;
                spriteNeeded[16] = true;
                spriteNeeded[17] = true;
                spriteNeeded[15] = true;
                System.gc();
                break;
            }
            case 13: {
                player = new Kart(0);
                playerSlot = loadCarRecord(carList[config[0]][0], player);
                spriteNeeded[playerSlot = 5 + carSlot] = true;
                auxCars = new Kart[2];
                for (int i = 0; i < 2; i++) {
                    auxCars[i] = new Kart(4);
                }
                if (modeCursor == 1) {
                    carCount = 0;
                }
                cars = new Kart[carCount];
                for (int i = 0; i < carCount; i++) {
                    cars[i] = new Kart(1);
                    cars[i].copyFrom(player);
                    cars[i].dimensions[13] /= 2;
                    cars[i].velocity = 0;
                    cars[i].trackIndex = 0;
                    cars[i].prevTrackIndex = cars[i].trackIndex;
                }
                camera = new Kart(6);
                if (cameraCarFlag > 0) {
                    camera.active = true;
                    camera.lapIndex = 1;
                    camera.trackIndex = player.trackIndex;
                    camera.segmentPos = player.segmentPos + 95;
                    camera.posX = player.posX + 250;
                } else {
                    camera.active = false;
                }
                System.gc();
                loadIndex = 0;
                DataReader.openResource("/5");
                break;
            }
            case 14: {
                for (; loadIndex < 23 && !spriteNeeded[loadIndex]; loadIndex++) {
                }
                if (loadIndex < 23) {
                    loadSpriteSlot(loadIndex++, false);
                    loadStep--;
                } else {
                    loadIndex = 0;
                    DataReader.close();
                }
                System.gc();
                break;
            }
            case 15: {
                for (int i = 0; i < sprites[4].paletteColors[0].length; i++) {
                    if ((sprites[4].paletteColors[0][i] & 0xFF000000) != 0) {
                        sprites[4].paletteColors[0][i] = 1711276032;
                    }
                }
                sprites[3].prepare(0, 0, -1, -1);
                sprites[4].prepare(0, 0, -1, -1);
                sprites[4].finish();
                sprites[15].prepare(0, 0, -1, -1);
                sprites[15].finish();
                System.gc();
                break;
            }
            case 16: {
                sprites[17].prepare(0, 0, -1, -1);
                sprites[17].finish();
                sprites[16].prepare(0, config[1], config[1], -1);
                sprites[16].finish();
                frameModulo = sprites[17].getFrameCount(0);
                sprites[15].prepare(0, 0, -1, -1);
                sprites[15].finish();
                System.gc();
                break;
            }
            case 17: {
                Kart.sprites = sprites[19];
                Kart.playerCarSheet = sprites[playerSlot];
                Kart.effectSheet = sprites[3];
                Kart.shadowSheet = sprites[4];
                break;
            }
            case 18: {
                sprites[playerSlot].setMode(1);
                loadSprite(0, playerSlot, 6);
                dataTables[1] = null;
                slotBounds[1] = null;
                System.gc();
                loadSprite(1, playerSlot, 5);
                for (int i = 0; i <= 7; i++) {
                    loadSprite(i + 20, playerSlot, i + 18);
                }
                System.gc();
                loadIndex = 0;
                System.gc();
                break;
            }
            case 20: {
                Sprite sprite;
                (sprite = sprites[playerSlot]).frame = 0;
                sprite.prepare(0, 1, -1, -1);
                sprite.finish();
                System.gc();
                break;
            }
            case 23: {
                loadSprite(5, 4, 0);
                System.gc();
                break;
            }
            case 24: {
                refreshSprites(true);
                break;
            }
            case 25: {
                System.gc();
                break;
            }
            case 26: {
                counters = new int[2];
                dataLengths = new int[4];
                resetRace();
                System.gc();
                break;
            }
            case 27: {
                spriteNeeded = null;
                break;
            }
            case 28: {
                return true;
            }
            default:
                break;
        }
        loadStep++;
        return false;
    }

  private static void clearResources() {
    header = null;

    rowSegment = null;
    rowX = null;
    rowDepth = null;
    rowElevation = null;
    rowStepX = null;
    rowHeading = null;
    rowStepDepth = null;
    rowStepElevation = null;
    rowScale = null;

    clipBottom = null;
    clipLeft = null;
    clipWidth = null;

    frontCount = null;
    backCount = null;

    if (frontKarts != null) {
      for (int i = 0; i < frontKarts.length; i++)
        frontKarts[i] = null;
      frontKarts = null;
    }
    if (backSprites != null) {
      for (int i = 0; i < backSprites.length; i++)
        backSprites[i] = null;
      backSprites = null;
    }

    rowScreenX = null;
    rowScreenY = null;
    rowScreenWidth = null;

    farBackground = null;
    nearBackground = null;

    angleX = null;
    angleY = null;

    laneFlags = null;
    bytesB = null;

    blockColors = null;

    blockWidths = null;
    blockHeights = null;

    propHeights = null;
    dataRow2 = null;
    dataPairs = null;

    bytesP = null;
    if (propSprites != null) {
      for (int i = 0; i < propSprites.length; i++)
        propSprites[i] = null;
      propSprites = null;
    }

    if (altRefs != null) {
      for (int i = 0; i < altRefs.length; i++)
        altRefs[i] = null;
      altRefs = null;
    }

    propRefs = null;
    initialPropRefs = null;
    propPosX = null;
    initialPropPosX = null;
    propWords = null;

    initialPropWords = null;

    segmentStripeFlags = null;
    segmentWallFlags = null;
    segmentTunnelFlags = null;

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

    groupShapeCounts = null;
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
    for (int i = 0; i < racerCount; i++) {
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
    if (slotBounds != null) {
      for (int i = 0; i < slotBounds.length; i++)
        slotBounds[i] = null;
      slotBounds = null;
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

    stripeWidths = null;
    stripeSides = null;
    stripeColors = null;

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
      if (itemSpinFrames < 20) {
        sprites[17].drawAnimFrame(screenGraphics, 0, frameCount % frameModulo, 107, 98, 0);
        itemSpinFrames += 1;
      } else {
        player.itemRolling = false;
        player.itemReady = true;
        itemSpinFrames = 0;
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
    screenGraphics.drawString(new StringBuffer(String.valueOf(player.lapIndex < 1 ? 1 : player.lapIndex)).append(" / ").append(lapCount + 1)
      .toString(), 5, 33, 20);

    screenGraphics.setColor(255, 255, 255);
    // lap times as mm : ss : mmm, newest first
    for (int i = lapCount; (i > 0); i--) {
        if ((lapDurations[i] != 0) || (i == 1))
        {
        	int record = lapDurations[i];
        	screenGraphics.setColor((i != player.lapIndex) && (lapDurations[i] != 0) ? 592137 : 
        	          16777215);
        	screenGraphics.drawString(new StringBuffer(String.valueOf(record / 1000 / 60 < 10 ? "0" : "")).append(record / 1000 / 60).append(" : ").append(record / 1000 % 60 < 10 ? "0" : "").append(record / 1000 % 60).append(" : ").append(record % 1000 < 100 ? "0" : "").append(record % 1000 < 10 ? "0" : "").append(record % 1000).toString(),
        			  238, (kottoCount++ << 4) + 1, 24);
        }
    }

    sprites[17].drawFrame(screenGraphics, 27, 8, 2, 0);
    screenGraphics.setColor(14737632);
    screenGraphics.drawString(String.valueOf(credits), 35, 5, 20);

    shownPosition = finishPosition;
    if (finishPosition < 4) {
      screenGraphics.setColor(65280);
      screenGraphics.drawString(new StringBuffer("第 ").append(finishPosition + 1).append(" 名").toString(), 10, 310, 36);
    }

    if (currentState != 45)
    {
      sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);

      sprites[15].drawFrame(screenGraphics, 10, 216, 243, 0);

      leftMeterTicks = 0;
      rightMeterTicks = 0;
    } else {
      if (leftMeterTicks < 90) {
        sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);
        sprites[15].drawFrame(screenGraphics, 1 + leftMeterTicks / 10, 188, 243, 0);

        leftMeterTicks += 1;
      } else {
        sprites[15].drawFrame(screenGraphics, 0, 188, 243, 0);

        sprites[15].drawFrame(screenGraphics, 9, 188, 243, 0);

        leftMeterDone = true;
      }

      if (rightMeterTicks < 160) {
        sprites[15].drawFrame(screenGraphics, 10, 216, 243, 0);
        sprites[15].drawFrame(screenGraphics, 11 + rightMeterTicks / 10, 216, 243, 0);

        rightMeterTicks += 1;
      } else {
        sprites[15].drawAnimFrame(screenGraphics, 27, frameCount % 2, 216, 243, 0);

        rightMeterDone = true;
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
      drawText(DataReader.getText(textIndex), "UTF-8", 8, 220, top + height - 8, 33);
    }

    drawText(DataReader.getText(18), "UTF-8", 8, 20, top + height - 8, 33);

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
    carReady = (dataBytes12[player.trackIndex] & 4) == 4;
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
    if (!raceFinished) {
      finishPosition = 0;
      for (int idx = 0; idx < carCount; idx++) {
        if (cars[idx] != null)
        {
          if ((cars[idx].lapIndex > player.lapIndex) || 
            ((cars[idx].lapIndex == player.lapIndex) && 
            (cars[idx].trackIndex > player.trackIndex)) || 
            ((cars[idx].lapIndex == player.lapIndex) && 
            (cars[idx].trackIndex == player.trackIndex) && 
            (cars[idx].segmentPos > player.segmentPos)))
            finishPosition += 1;
        }
      }
    }

    if (lastRank != finishPosition) {
      eventFlags |= 16;
      lastRank = finishPosition;
    }

    horizonY = 169;
    flashColor = 0;

    baseSegment = player.trackIndex;
    if ((cameraSegmentPos = player.segmentPos - 710) < 0) {
      cameraSegmentPos += 1024;

      if (--baseSegment < 0) {
        baseSegment += segmentCount;
      }

      curveAngle = (-(angleX[player.trackIndex] * player.segmentPos) >> 10) + cameraX2;

      // table lookups wrap the angle into 0..2047
      cameraX = player.posX; cameraX -= (Trig.sineTable[(512 - curveAngle < 0 ? 512 - curveAngle + 2048 : 512 - curveAngle) & 0x7ff] << 10 >> 12);

      cameraX -= (Trig.sineTable[(512 - (curveAngle + angleX[player.trackIndex]) < 0 ? 512 - (curveAngle + angleX[player.trackIndex]) + 2048 : 512 - (curveAngle + angleX[player.trackIndex])) & 0x7ff] * player.segmentPos >> 12);
    }
    else
    {
      curveAngle = (angleX[player.trackIndex] * (1024 - player.segmentPos) >> 10) + cameraX2;

      cameraX = player.posX - (Trig.sineTable[(512 - curveAngle < 0 ? 512 - curveAngle + 2048 : 512 - curveAngle) & 0x7ff] * player.segmentPos >> 12);
    }

    cameraX = cameraX;

    cameraAngle += 
      Math.min(Math.max(step * 3, 0), 4096) * (angleY[baseSegment] - cameraAngle) >> 12;

    int sx = menuCursor + (angleX[player.trackIndex] * player.segmentPos >> 10);
    farScrollX = (240 * ((sx << 7) / farScrollDivisor & 0x7FF)) >> 11;
    nearScrollX = (240 * ((sx << 7) / nearScrollDivisor & 0x7FF)) >> 11;

    int sy = menuScroll + (angleY[player.trackIndex] * player.segmentPos >> 10);
    int offX = (Trig.sineTable[(512 - cameraAngle < 0 ? 512 - cameraAngle + 2048 : 512 - cameraAngle) & 0x7ff] << 13) / farScrollDivisor >> 12;
    int offY = (Trig.sineTable[(512 - cameraAngle < 0 ? 512 - cameraAngle + 2048 : 512 - cameraAngle) & 0x7ff] << 13) / nearScrollDivisor >> 12;

    farBackgroundY = (farBaseY + (sy << 2) / farScrollDivisor + offX);
    nearBackgroundY = (nearBaseY + (sy << 2) / nearScrollDivisor + offY);
    int dt = step;
    if ((!slowMotion) && (!boostActive) && (shakeTime > 0))
    {
      int savedHold = shakeTime;
      int ratio = (0 << 12) / 0;

      translateView((ratio * 0 >> 12) * shakeStep, (ratio * 0 >> 12) * shakeStep);

      shakeStep = -shakeStep;
      if ((shakeTime -= dt) <= 0)
        translateView(0, 0);
    }
  }

    // Adds a visible kart to its segment's draw list, kept sorted by track offset.
    private static void addToDrawList(Kart k) {
        if (!k.active) {
            return;
        }
        k.inView = false;
        int i = k.trackIndex - rowSegment[0];
        if (i < 0) {
            i += segmentCount;
        }
        if ((i < 9 || i == 9 && k.segmentPos < cameraSegmentPos) && k.computeScreenPosition(i)) {
            short count = frontCount[i];
            Kart[] row = frontKarts[i];
            int j = 0;
            if (count < row.length) {
                for (; j < count && row[j].segmentPos >= k.segmentPos; j++);
                for (int i1 = count; i1 > j; i1--) {
                    row[i1] = row[i1 - 1];
                }
                row[j] = k;
                if (k.kind == 1) {
                    k.inView = true;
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
        knockbackTime = 0;
        blinkCount = 0;
        for (int i = 0; i < 10; i++) {
            lapDurations[i] = 0;
        }
        totalRaceTime = 0;
        cameraHeight = 191;
        swingDirection = (byte) (DataReader.randomInt(0, 3) - 1);
        cameraDistance = 2800;
        curveAngle = swingDirection << 9;
        cameraX = player.posX - swingDirection * 800 * 6;
        horizonY = 129;
        isWinner = false;
        raceFinished = false;
        for (int i = 0; i < 2; i++) {
            auxCars[i].active = false;
        }
        for (int i = 0; i < carCount; i++) {
            cars[i].active = false;
        }
        player.place(0, segmentCount - 1, 1023, 0);
        player.yawRate = 0;
        player.steerDir = 0;
        player.grounded = 0;
        Kart.nitroCount = 1;
        Kart.cameraIndex = 1;
        cameraX2 = player.height;

        fadeLevel3 = 100;
        player.active = true;

        camera.recoveryTime = 0;
        cameraAngle = 0;
        baseSegment = player.trackIndex;
        cameraSegmentPos = player.segmentPos - 710;
        flashColor = 0;
        menuCursor = 0;
        menuScroll = 0;
        if (cameraSegmentPos < 0) {
            cameraSegmentPos += 1024;
            baseSegment--;
            if (baseSegment < 0) {
                baseSegment += segmentCount;
            }
        }
        farScrollX = 0;
        nearScrollX = 0;
        lastFarScrollX = 0;
        crashFlag = 0;
        Kart.bubbleTimer = 4096;
        Kart.sparkTimer = 4096;
        racePoints = 0;
        introTimer = 0;
        introPhase = 0;
        boostActive = false;
        effectEnd = -1;
        boostTimerMs = 0;
        racerCount = defaultRacerCount;
        for (int i = 0; i < 14; i++) {
            if (i < 3) {
                Kart.speedTable[i][1] = 30 * difficultyScale >> 7;
            } else {
                Kart.speedTable[i][1] = 20 * difficultyScale >> 7;
            }
            Kart.speedTable[i][0] = Kart.speedTable[i][1];
        }
        for (int i = 0; i < carCount; i++) {
            Kart.spawn(i);
        }
        finishPosition = racerCount;
        initSpokes();
        elapsedTimeMs = 0;
        lapCount = 3;
        for (int i = 0; i < resourceCounts.length; i++) {
            resourceCounts[i] = 0;
        }
        needsReload = false;
        for (int i = 0; i < 2; i++) {
            counters[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            dataLengths[i] = 0;
        }
        energy = 0;
        bonusTimerMs = 0;
        bonusCounter = 0;
        farBackgroundY = farBaseY;
        nearBackgroundY = nearBaseY;
        farScrollX = 0;
        nearScrollX = 0;
        lastFarScrollX = 0;
        Kart.resetActionState();
        slowMotionMs = 0;
        slowMotion = false;
        eventFlags = 0;
        lastRank = finishPosition;
        shakeTime = 0;
        translateView(0, 0);
        animFrame = 0;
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
        cameraEaseTimer = 0;
        flashCount = 0;
        player.boostTime = 0;
        timeRemaining = checkpointTimes[0];
        if (raceMode == 1) {
            timeRemaining = goldThreshold * 1000;
        }
        for (int i = 0; i < propCount + 100; i++) {
            propRefs[i] = initialPropRefs[i];
            propPosX[i] = initialPropPosX[i];
        }

        for (int i = 0; i < segmentCount << 1; i++) {
            propWords[i] = initialPropWords[i];
        }

        for (int i = (segmentCount << 1) - 1; i >= 0; i--) {
            shapeOffsetX[i] = 0;
            shapeOffsetDepth[i] = 0;
            shapeOffsetHeight[i] = 0;
            shapeMoving[i] = false;
        }
        particlesReady = false;
        camera.active = true;
        distanceDriven = 0;
        itemBoxPoints = 0;
        fadeCount = 0;
        for (int i = 0; i < 5; i++) {
            backdropSheets[i] = -1;
        }
        for (int i = 0; i < checkpointMarks.length; i++) {
            checkpointMarks[i][1] = 0;
        }
    }

    private static void selectOption(int operation) {
        int opTarget;
        opTarget = menuGraph[currentMenu][operation + 3];
        if (opTarget == -1) {
            returnToMenu();
            return;
        } else if (opTarget == 11) {
            menuDelay = 10;
        }
        int targetLevel = menuGraph[opTarget][0];
        menuStack[menuDepth] = currentMenu;
        setState(targetLevel);
        currentMenu = opTarget;
        menuDepth++;
    }

    private static void returnToMenu() {
        if (menuDepth > 0) {
            menuDepth--;
            currentMenu = menuStack[menuDepth];
            mapScrollX = 0;
            mapScrollY = 0;
            mapOffX = mapPoints[0][0];
            mapOffY = mapPoints[0][1];
            if (currentMenu == 11) {
                menuDelay = 10;
            }
            menuActive = true;
            setState(menuGraph[currentMenu][0]);
        }
    }

    private static boolean selectItem(int selectionIdx, int optionCount, int keySelectionIndex, int keySelectionIndex2, boolean isThere) {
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
            needsRedraw[selectionIdx] = true;
        }
        if (keyStates[keySelectionIndex2] < 0) {
            scrollDirection = 1;
            if (menuSelection[selectionIdx] == optionCount - 1) {
                menuSelection[selectionIdx] = 0;
            } else {
                menuSelection[selectionIdx]++;
            }
            needsRedraw[selectionIdx] = true;
        }

        return false;
    }

    private static void drawBackdrop() {
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
        if (sprites[22] == null) {
            try {
                DataReader.openResource("/5");
                loadSpriteSlot(22, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                System.out.println("load SPRITE_LOADING error,in Menu_drawSplash method.");
            }
        }
        sprites[22].setFrame(currentState == 14 && anyKeyPressed ? 1 : 0);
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
    private static boolean movePanel() {
        boolean moved = false;
        if (panelX != panelTargetX) {
            if ((panelX += Math.min(Math.max(frameStep * 7, 0), 4096) * (panelTargetX - panelX) >> 12) > panelTargetX) {
                panelX--;
            } else if (panelX < panelTargetX) {
                panelX++;
            }
            moved = true;
        }
        if (panelY != panelTargetY) {
            if ((panelY += Math.min(Math.max(frameStep * 7, 0), 4096) * (panelTargetY - panelY) >> 12) > panelTargetY) {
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
        panels[1].mode = 2;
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
        formatNumber(timeMs / 1000 / 60, -1, 0, 0, 2, x - 1, y, 24);
        int secondsX = x + (Sprite.labelWidth + 1);
        formatNumber(timeMs / 1000 % 60, -1, 0, 0, 2, secondsX, y, 20);
        int hundredthsX = secondsX + (Sprite.labelWidth + 1) + (Sprite.labelWidth + 1);
        formatNumber(timeMs % 1000 / 10, -1, 0, 0, 2, hundredthsX, y, 20);
    }

    private static void clearCarCache(int slot) {
        Sprite sprite = sprites[carSpriteIds[slot]];
        if (sprite.frameCache == null) {
            return;
        }
        for (int i = 0; i < sprite.frameCache.length; i++) {
            if (sprite.frameCache[i] != null) {
                sprite.frameCache[i][0] = null;
            }
        }
    }

    private static boolean runConfirmMenu(int selectionIdx) {
        if (menuFirstFrame) {
            menuSelection[selectionIdx] = 0;
            menuFirstFrame = false;
            setClipRect(0, 0, 240, 320);
            placePanel(87, 140 + menuSelection[selectionIdx] * 29);
            drawBackdrop();
            setClipRect(0, 0, 240, 320);
        }
        slidePanel(87, 140 + menuSelection[selectionIdx] * 29);
        movePanel();
        if (keyStates[14] < 0) {
            menuSelection[selectionIdx] = 0;
            return true;
        }
        return selectItem(selectionIdx, 2, 1, 2, true);
    }

    private static void prepareFrame() {
        setClipRect(0, 0, 240, 320);
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
    }

    private static void drawLoading() {
        setClipRect(0, 0, 240, 320);
        screenGraphics.setColor(0x003300);
        fillClippedRect(0, 0, 240, 320);
    }

    private static void drawLoadingBar(int unusedX, int unusedY, int progress, int total) {
        if (sprites[18] == null) {
            try {
                DataReader.openResource("/5");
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
            sprites[18].drawAnimFrame(screenGraphics, 0, frameCount % 3, barWidth, 247, 0);
            Font font = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_SMALL);
            screenGraphics.setFont(font);
            screenGraphics.drawString("载入中...", 240, 320, 40);
        }
    }

    // Shows a message over the splash while resources load, then enters the intro state.
    private static void showTextPage(int textId) {
        if (menuFirstFrame) {
            setClipRect(0, 0, 240, 320);
            drawBackdrop();
            panels[1].mode = 0;
            drawTextLayer(wrapText(DataReader.getText(textId), 1, 198), 1, 99, 122, 3);
            menuFirstFrame = false;
        }
        setClipRect(0, 0, 240, 320);
        if (subStep == 0 && (lastFrameMs & 0x1ffL) <= 255L) {
            panels[1].mode = 0;
        }
        if (subStep == 0) {
            if (advance()) {
                subStep = 1;
                return;
            }
        } else {
            if (subStep == 1) {
                subStep = 2;
                return;
            }
            setState(14);
        }
    }

    private static void initUnits() {
        useMetric = languageIndex != 0;
        useMetric = true;
    }

    private static void layoutMenuItems(int[] keys, int unusedA, int unusedB) {
        menuTotalW = 0;
        for (int i = 0; i < keys.length; i++) {
            byte[] buffer = DataReader.getText(keys[i]);
            panels[0].measureLabel(buffer, 0, buffer.length);
            menuTotalW += Sprite.labelWidth + 5;
        }
        menuTotalW -= 5;
        menuSpacing = 0;
        menuStartX = (240 - menuTotalW) / 2;
        if (menuTotalW > 240 - 34) {
            menuSpacing = (menuTotalW - 240 + 34) / (keys.length - 1);
            menuStartX = 17 - menuSelection[0] * menuSpacing;
        }
    }

    private static void layoutCarRow(int optionCount) {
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
        int length = mainMenuNames.length;
        int s = selectionIdx >= 7 ? selectionIdx - 7 + 1 : 0;
        String name = null;
        for (int i = 0; i < length; i++) {
            if (selectionIdx == (s + i)) {
                slidePanel(menuRowXs[i] - 3, 107 + (i * 29));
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
                    name = mainMenuNames[s + i];
                } catch (Exception e) {
                }
                screenGraphics.setFont(menuFont);
                drawOutlinedText(name, textColors,
                        menuRowXs[i] - 3, 107 + (i * 29), 20);
            } else {
                int[] textColors = new int[3];
                textColors[0] = 0x003300;
                textColors[2] = 0xf3de2b;
                try {
                    name = mainMenuNames[s + i];
                } catch (Exception e) {
                }
                screenGraphics.setFont(menuFont);
                drawOutlinedText(name, textColors,
                        menuRowXs[i] + sliderX + sliderX * i / 2,
                        116 + 29 * i - 5, 20);
            }
        }
    }

    // Reads the image's pixels and spreads its rows to the wider target stride.
    private static void getPixels(Image image, int[] pixels, int unusedA, int targetWidth,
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

    private static int drawOptionRow(int[] menuNameKeys, boolean isSelected) {
        int count = 0;
        layoutMenuItems(menuNameKeys, 0, 0);
        if (needsRedraw[0] && scrollVelocity == 0 && scrollDirection != 0) {
            scrollVelocity = menuSpacing / 10 * 10 * scrollDirection;
            if (menuSpacing == 0) {
                scrollFrames = 2;
            }
        }
        setClipRect(12, 0, 216, 320);
        int targetX = 0;
        int targetW = 0;
        for (int i = 0; i < menuNameKeys.length; i++) {
            byte[] buffer = DataReader.getText(menuNameKeys[i]);
            panels[0].measureLabel(buffer, 0, buffer.length);
            if (i == menuSelection[0]) {
                targetX = menuStartX - 1;
                targetW = Sprite.labelWidth + 2;
                break;
            }
            menuStartX += Sprite.labelWidth + 5;
        }
        screenGraphics.setColor(0xffffff);

        if (scrollVelocity == 0 && scrollFrames == 0) {
            highlightX = targetX;
            highlightW = targetW;
        } else {
            count = scrollVelocity == 0 ? scrollFrames : Math.abs(scrollVelocity) / 10;
            highlightX += (targetX - highlightX) / count;
            highlightW += (targetW - highlightW) / count;
        }
        fillClippedRect(highlightX, 270 - (Sprite.labelHeight >> 1) - 1, highlightW, Sprite.labelHeight + 2);

        layoutMenuItems(menuNameKeys, 0, 0);
        for (int i = 0; i < menuNameKeys.length; i++) {
            panels[0].mode = i == menuSelection[0] && scrollVelocity == 0 && scrollFrames == 0 ? 2 : 0;
            menuStartX += Sprite.labelWidth + 5;
        }
        setClipRect(0, 0, 240, 320);
        if (scrollVelocity == 0 && scrollFrames == 0) {
            needsRedraw[0] = false;
        } else {
            if (scrollVelocity != 0) {
                scrollVelocity += (scrollVelocity > 0 ? -10 : 10);
            }
            if (scrollFrames != 0) {
                scrollFrames--;
            }
        }

        return count;
    }

    // Spreads item positions around the base value, nearer together on harder tracks.
    private static void buildLeaderboard() {
        if (rankingValues != null) {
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
        rankingValues = new int[15];
        rankingValues[playerRank] = totalDistance;
        for (int i = playerRank - 1; i >= 0; i--) {
            rankingValues[i] = rankingValues[i + 1] - (i + 1) * itemDiffY
                    + DataReader.randomInt(0, (i + 1) * itemDiffY);
        }

        for (int i = playerRank + 1; i < 15; i++) {
            rankingValues[i] = rankingValues[i - 1] + (i + 1) * itemDiffY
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

    private static void drawStarfield(Graphics graphics) {
        if ((segmentTunnelFlags[player.trackIndex] & 0xFF) == 192) {
            return;
        } else {
            int speed = toDisplaySpeed(player.velocity) + 10;
            if (slowMotionMs > 0) {
                speed = speed / 3;
            }
            
            graphics.setClip(0, 37, 240, 283);
            centerX = (240 - angleX[baseSegment]) >> 1;
            centerY = speed / 4;
            
            if (centerY > 70) {
                centerY = 70;
            }
            
            if (!particlesReady) {
                liveParticles = targetParticles;
                centerY = 70;
                for (int i = 0; i < targetParticles; ++i) {
                    particleStepsX[i] = DataReader.randomInt(-8192, 8192);
                    while (particleStepsX[i] == 0) {
                        particleStepsX[i] = DataReader.randomInt(-8192, 8192);
                    }
                    particleStepsY[i] = 4096;
                    partXs[i] = DataReader.randomInt(0, 240);
                    partYs[i] = DataReader.randomInt(37, 320);
                    partXs[i] = partXs[i] << 12;
                    partYs[i] = partYs[i] << 12;
                    particleSizes[i] = DataReader.randomInt(1, 3);
                }
                particlesReady = true;
                return;
            } else {
                graphics.setColor(16777215);
                
                if (frameCount % particleChangeFrames == 0) {
                    targetParticles += particleTrend;
                }
                
                if (targetParticles < minParticles) {
                    particleTrend = 1;
                }
                
                if (targetParticles > maxParticles) {
                    particleTrend = -1;
                }
                
                for (int i = 0; i < maxParticles; ++i) {
                    particleStepsX[i] = speed << 6 << 1;
                    if ((partXs[i] >> 12) - centerX < 0) {
                        particleStepsX[i] = -particleStepsX[i];
                    }
                    if ((partXs[i] >> 12) == centerX) {
                        partXs[i] += particleStepsX[i];
                    }
                    if ((partXs[i] >> 12) - centerX == 0) {
                        particleStepsY[i] = 4096;
                    } else {
                        particleStepsY[i] = particleStepsX[i] * ((partYs[i] >> 12) - centerY)
                                / ((partXs[i] >> 12) - centerX);
                    }
                    partXs[i] += particleStepsX[i];
                    partYs[i] += particleStepsY[i];
                    if ((partXs[i] >> 12) < 0 || (partXs[i] >> 12) > 240
                            || (partYs[i] >> 12) < 37 || (partYs[i] >> 12) > 320) {
                        if (particleSizes[i] > 0) {
                            if (liveParticles > targetParticles) {
                                particleSizes[i] = -1;
                                liveParticles--;
                                continue;
                            }
                        } else if (liveParticles < targetParticles) {
                            particleSizes[i] = DataReader.randomInt(1, 3);
                            liveParticles++;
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
                            particleSizes[i], particleSizes[i]);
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
            int cosIndex = 512 - speedLines[spoke][0];
            if (cosIndex < 0) {
                cosIndex += 2048;
            }
            int sinIndex = speedLines[spoke][0] >= 0 ? speedLines[spoke][0] : (speedLines[spoke][0] + 2048);

            int cos = Trig.sineTable[cosIndex & 2047] << 4;
            int sin = Trig.sineTable[sinIndex & 2047] << 4;
            int length = (60 + speedLines[spoke][1]) / 10;

            if ((speedLines[spoke][0] < 624) || (speedLines[spoke][0] > 1416)) {
                screenGraphics.setColor(rightSpokeColor);
            } else {
                screenGraphics.setColor(leftSpokeColor);
            }

            int startX = 120 + (cos * 20 >> 12);
            int startY = 170 + (sin * 20 >> 12);

            screenGraphics.drawLine(startX, startY, 120 + speedLineShift + (cos * length >> 12),
                    170 + (sin * length >> 12));
        }
    }

    private static void drawRain(Graphics graphics) {
        if ((segmentTunnelFlags[player.trackIndex] & 0xFF) == 192) {
            return;
        } else {
            int spread = 128;
            if (slowMotionMs > 0) {
                spread = 42;
            }
            int radius = (spread << 6) << 3;
            
            graphics.setClip(0, 37, 240, 283);
            centerX = (240 - angleX[baseSegment]) >> 1;
            
            if (!particlesReady) {
                centerY = -80;
                burstColor = (minParticles & 255) << 16 | (maxParticles & 255) << 8 | particleChangeFrames & 255;
                liveParticles = 60;
                targetParticles = 60;
                particleTrend = -1;
                int i = 0;
                
                while (i < targetParticles) {
                    partXs[i] = DataReader.randomInt(0, 240);
                    partYs[i] = DataReader.randomInt(37, 320);
                    partXs[i] = partXs[i] << 12;
                    partYs[i] = partYs[i] << 12;
                    
                    int length = approxDistance((partXs[i] >> 12) - centerX,
                            (partYs[i] >> 12) - centerY);
                    particleStepsX[i] = radius * ((partXs[i] >> 12) - centerX) / length;
                    particleStepsY[i] = radius * ((partYs[i] >> 12) - centerY) / length;
                    particleSizes[i] = DataReader.randomInt(5, 15);
                    ++i;
                }
                particlesReady = true;
                return;
            } else {
                graphics.setColor(burstColor);
                if (frameCount % 10 == 0) {
                    targetParticles += particleTrend;
                }
                
                if (targetParticles < -10) {
                    particleTrend = 1;
                }
                
                if (targetParticles > 60) {
                    particleTrend = -1;
                }
                
                int distance = 0;
                while (distance < 60) {
                    int length = approxDistance((partXs[distance] >> 12) - centerX,
                            (partYs[distance] >> 12) - centerY);
                    particleStepsX[distance] = radius * ((partXs[distance] >> 12) - centerX) / length;
                    particleStepsY[distance] = radius * ((partYs[distance] >> 12) - centerY) / length;
                    partXs[distance] += particleStepsX[distance];
                    partYs[distance] += particleStepsY[distance];
                    int tailLength;
                    if (burstTimer[distance] > 0) {
                        Kart.effectSheet.drawFrame(graphics, 0, burstX[distance],
                                burstY[distance], 20);
                        --burstTimer[distance];
                    }
                    
                    if ((partXs[distance] >> 12) < 0 || (partXs[distance] >> 12) > 240
                            || (partYs[distance] >> 12) < 37 || (partYs[distance] >> 12) > 320) {
                        if (particleSizes[distance] > 0) {
                            if (liveParticles > targetParticles) {
                                particleSizes[distance] = -1;
                                liveParticles--;
                                distance++;
                                continue;
                            }
                        } else if (liveParticles < targetParticles) {
                            particleSizes[distance] = DataReader.randomInt(5, 15);
                            liveParticles++;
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
                        particleSizes[distance] * ((partXs[distance] >> 12) - centerX) / tailLength,
                        (partYs[distance] >> 12) + 
                        particleSizes[distance] * ((partYs[distance] >> 12) - centerY) / tailLength);
                    
                    if (burstTimer[distance] == 0 && 
                        frameCount % 10 == 0 && DataReader.randomInt(0, 25) == 0) {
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
            speedLines[i][0] = DataReader.randomInt(0, 2048);
            speedLines[i][1] = DataReader.randomInt(0, 50);
        }
    }

    static final int toDisplaySpeed(int distance) {
        if (distance == 0) {
            return 0;
        } else {
            int result;
            if (useMetric) {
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

    private static void drawLevelList() {
        drawScrollingBackground();
        
        screenGraphics.setColor(2465057);
        screenGraphics.fillRect(0, 0, 240, 24);
        screenGraphics.fillRect(0, 296, 240, 24);
        
        menuSheet.draw(screenGraphics, 18, 8, 29, 0);
        
        for (int i = 0; i < levelTable.length; i++) {
            if (levelCursor == i) {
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
                
                levelSheet.draw(screenGraphics, i, 123, 100, 0);
                levelCarSheet.draw(screenGraphics, i, 145 + Layout.carOffsets[i << 1], 
                    195 + Layout.carOffsets[(i << 1) + 1], 0);
                menuSheet.drawAnimFrame(screenGraphics, 3, frameCount % 5, 60, 81 + i * 30, 0);
                screenGraphics.setColor(0);
            } else if (i >= unlockedLevelCount) {
                screenGraphics.setColor(7960953);
            } else {
                screenGraphics.setColor(16711680);
            }
            
            if (i == 2) { 
                screenGraphics.drawString("杭州", 8, 81 + i * 30, 0);
            } else {
                drawText(DataReader.getText(levelTable[i][1]), "UTF-8", 0, 8, 81 + i * 30, 0);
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
            screenGraphics.drawString(new String(DataReader.getText(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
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
        menuSheet.draw(screenGraphics, 37, 3, 29, 0);

        for (int i = 0; i < optionsMenuItems.length; i++) {
            if (optionsMenuCursor == i) {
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
            screenGraphics.drawString(optionsMenuItems[i], 65, 132 + i * 34, 0);
        }

        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        drawScrollingText(helpTexts[2], 240, 1, 120);
        screenGraphics.setColor(0);
        
        try {
            screenGraphics.drawString(new String(DataReader.getText(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
        } catch (UnsupportedEncodingException ex) {
        }
    }

    private static void drawScrollingBackground() {
        try {
            if (menuSheet == null) {
                DataReader.openResource("/5");
                menuSheet = new Sprite();
                menuSheet = createSprite(20, false, 0, -1);
            }
            if (levelSheet == null) {
                DataReader.openResource("/5");
                levelSheet = new Sprite();
                levelSheet = createSprite(21, false, 0, -1);
            }
            if (levelCarSheet == null) {
                DataReader.openResource("/5");
                levelCarSheet = new Sprite();
                levelCarSheet = createSprite(16, false, 0, -1);
            }
        } catch (Exception ex) {
        }
        
        screenGraphics.setColor(10209882);
        screenGraphics.fillRect(0, 0, 240, 320);
        
        for (int i = 0; i < 5; i++) {
            menuSheet.draw(screenGraphics, 3, bgX1 + i * 240 / 3, bgY1, 0);
            menuSheet.draw(screenGraphics, 3, bgX2 + i * 240 / 3, bgY2, 0);
            menuSheet.draw(screenGraphics, 3, bgX3 + i * 240 / 3, bgY3, 0);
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

    private static void drawUpgradeScreen() {
        if (moneyIconSheet == null) {
            try {
                DataReader.openResource("/5");
                moneyIconSheet = new Sprite();
                moneyIconSheet = createSprite(17, false, 40, 40);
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
        
        moneyIconSheet.draw(screenGraphics, 27, 111, 29, 0);
        screenGraphics.setColor(0);
        screenGraphics.drawString(new StringBuffer("X ").append(credits).toString(), 141, 32, 0);
        menuSheet.draw(screenGraphics, 0, 0, 29, 0);
        
        screenGraphics.setColor(0);
        try {
            screenGraphics.drawString(new String(DataReader.getText(430), "UTF-8"), 0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
        } catch (UnsupportedEncodingException ex) {
        }
        
        menuSheet.draw(screenGraphics, 0, 3, 29, 0);
        menuSheet.draw(screenGraphics, carSlot + 31, 10, 62, 0);
        
        final int rowGap = 133 / statNames.length;
        
        for (int i = 0; i < statNames.length; i++) {
            screenGraphics.setColor(0);
            screenGraphics.drawString(statNames[i], 3, 117 + rowGap * i, 20);
            screenGraphics.fillRect(40, 117 + rowGap * i + 4, 46, 10);
            screenGraphics.setColor(16686080);
            screenGraphics.fillRect(41, 117 + rowGap * i + 5, 
                (carStatTable[carSlot * 3 * 7 + i * 3] + 
                 carStatTable[carSlot * 3 * 7 + i * 3 + 1] * upgradeLevels[i]) * 44 / 
                 statMaxima[i], 8);
        }
        
        int rowHeight = 176 / visibleRows;
        menuSheet.drawAnimFrame(screenGraphics, 0, frameCount % menuSheet.getFrameCount(0), 101, 
            64 + (rowHeight + 3) * (upgradeCursor - scrollTop), 0);
        
        int endIndex = upgradeNames.length - scrollTop >= visibleRows ? 
                       scrollTop + visibleRows : upgradeNames.length;
        
        for (int i = scrollTop; i < endIndex; i++) {
            if (i == upgradeCursor) {
                screenGraphics.setColor(16711680);
            } else {
                screenGraphics.setColor(3557183);
            }
            
            menuSheet.draw(screenGraphics, upgradeIcons[i], 121, 64 + (rowHeight + 3) * (i - scrollTop), 0);
            screenGraphics.drawString(upgradeNames[i], 161, 64 + (rowHeight + 3) * (i - scrollTop), 0);
            screenGraphics.setColor(0);
        }
        
        for (int i = 0; i < 5; i++) {
            if (i < upgradeLevels[upgradeCursor]) {
                if (flashActive && i + 1 == upgradeLevels[upgradeCursor]) {
                    menuSheet.drawAnimFrame(screenGraphics, 2, frameCount % menuSheet.getFrameCount(2), 
                        41 + i * 240 / 7, 281, 0);
                    upgradeFlashTicks++;
                    if (upgradeFlashTicks == 0) {
                        flashActive = false;
                    }
                } else {
                    menuSheet.draw(screenGraphics, 12, 41 + i * 240 / 7, 281, 0);
                }
            } else {
                menuSheet.draw(screenGraphics, 15, 41 + i * 240 / 7, 281, 0);
            }
        }
        
        if (shopNoticeShown) {
            screenGraphics.setColor(16686080);
            screenGraphics.fillRect(10, 140, 220, 40);
            screenGraphics.setColor(0);
            screenGraphics.drawString("改造成功！", 120, 150, 17);
        }
    }

    private static void drawScrollingText(String text, int x, int y, int duration) {
        if (scrollTextTick++ < duration) {
            Font font = Font.getFont(0, 0, 8);
            screenGraphics.setFont(font);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(text, 240 - (scrollTextTick << 2), 1, 20);
        } else {
            scrollTextTick = 0;
        }
    }

    private static void drawShopScreen() {
        Font font = Font.getFont(0, 0, 8);
        screenGraphics.setFont(font);
        
        try {
            if (moneyIconSheet == null) {
                DataReader.openResource("/5");
                moneyIconSheet = new Sprite();
                moneyIconSheet = createSprite(17, false, 40, 40);
            }
            
            screenGraphics.setColor(2465057);
            screenGraphics.fillRect(0, 0, 240, 24);
            screenGraphics.fillRect(137, 0, 5, 320);
            screenGraphics.fillRect(0, 296, 240, 24);
            menuSheet.draw(screenGraphics, 19, 3, 29, 0);
            
            menuSheet.draw(screenGraphics, carSlot + 31, 170, 70, 0);
            
            for (int i = 0; i < 6; i++) {
                if (i == carSlot) {
                    screenGraphics.setColor(6618671);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 10, 78 + i / 2 * 69 - 10, 66, 78);
                    screenGraphics.setColor(16686080);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 5, 78 + i / 2 * 69 - 5, 56, 46);
                    screenGraphics.fillRect(16 + i % 2 * 61 - 5, 78 + i / 2 * 69 + 38 + 8, 56, 17);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString(carNames[i], 16 + i % 2 * 61 + 23, 
                        78 + i / 2 * 69 + 38 + 8, 17);
                }
                
                menuSheet.draw(screenGraphics, i + 31, 16 + i % 2 * 61, 78 + i / 2 * 69, 0);
            }
            
            moneyIconSheet.draw(screenGraphics, 27, 157, 29, 0);
            screenGraphics.setColor(0);
            screenGraphics.drawString(new StringBuffer("x ").append(credits).toString(), 181, 32, 0);
            screenGraphics.setColor(13882297);
            screenGraphics.fillRoundRect(145, 126, 88, 150, 7, 7);
            
            if (carSlot < 5) {
                for (int i = 0; i < statNames.length; i++) {
                    screenGraphics.setColor(0);
                    screenGraphics.drawString(statNames[i], 144, 130 + i * 18, 20);
                    screenGraphics.fillRect(181, 130 + i * 18 + 3, 46, 10);
                    screenGraphics.setColor(16686080);
                    screenGraphics.fillRect(182, 130 + i * 18 + 4, 
                        carStatTable[carSlot * 3 * 7 + i * 3] * 44 / statMaxima[i], 8);
                }
            }
            
            screenGraphics.setColor(0);
            screenGraphics.drawString(
                carsOwned[carSlot] ? new String(DataReader.getText(430), "UTF-8") : "购买", 
                0, 320, 36);
            screenGraphics.drawString(new String(DataReader.getText(431), "UTF-8"), 240, 320, 40);
            
            if (shopNoticeShown) {
                screenGraphics.setColor(16686080);
                screenGraphics.fillRect(10, 140, 220, 40);
                screenGraphics.setColor(0);
                if (carsOwned[carSlot] && carSlot != savedCarSlot) {
                    screenGraphics.drawString("购买完成！", 120, 150, 17);
                } else {
                    screenGraphics.drawString(
                        new StringBuffer("对不起！您还缺 ")
                            .append(carPrices[requestedCar] - credits)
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

    // Shows a text over the race, in the box that the race's dialogs use.
    private static void showMessage(int textId) {
        drawDialogBox(1, 0, textId, 0);
    }

    // Moves the camera car after the cars have moved.
    private static void updateCamera() {
        camera.update();
    }

    private static void loadOwnedItems() {
        credits = SaveStore.getMoney();
        
        if (SaveStore.isCarOwned(0)) {
            for (int i = 0; i < SaveStore.carCount; i++) {
                carsOwned[i] = SaveStore.isCarOwned(i);
            }
        }
    }

    static {
        int[] ids132 = { 132, 133, 134, 135, 136, 137, 138 };
        int[] ids4 = { 4, 15, 16, 17 };
        int[] ids69 = { 69, 71 };
        pauseMenuTextIds = new int[] { 1, 5, 3, 2, 6, 7 };
        int[] ids144 = { 144, 145, 146, 147, 148, 149, 150, 151, 152, 153,
                154 };
        int[] ids79 = { 79, 80, 81, 82 };
        int[] boostValues = new int[20];
        boostValues[2] = 20;
        boostValues[4] = 25;
        boostValues[6] = 30;
        boostValues[8] = 20;
        boostValues[10] = -20;
        boostValues[13] = 20;
        boostValues[14] = 10;
        boostValues[15] = 10;
        boostValues[16] = 20;
        boostValues[19] = -10;
        boostTable = boostValues;
        optionTextIds = new int[] { 84, 85 };
        (new int[1])[0] = 11;
        modeTextIds = new int[] { 247, 248, 249, 250, 251, 252, 253 };
        unitTextIds = new int[] { 77, 78 };
        mapPoints = new int[][] { { 35, 75 }, { 153, 26 }, { 312, 151 },
                { 35, 52 }, { 153, 49 }, { 286, 55 }, { 143, 37 } };
        int[][] gridMap = new int[24][];
        int[] gridRow0 = new int[10];
        gridRow0[0] = 14;
        gridRow0[2] = 1;
        gridRow0[3] = 19;
        gridRow0[4] = 1;
        gridRow0[5] = 3;
        gridRow0[6] = 17;
        gridRow0[7] = 18;
        gridRow0[8] = 2;
        gridRow0[9] = 5;
        gridMap[0] = gridRow0;
        gridMap[1] = new int[] { 23 };
        gridMap[2] = new int[1];
        gridMap[3] = new int[] { 16, 2, 1, 13 };
        gridMap[4] = new int[] { 19, 2, 1, 9 };
        int[] row5 = new int[5];
        row5[0] = 15;
        row5[2] = 1;
        row5[3] = -1;
        row5[4] = 2;
        gridMap[5] = row5;
        gridMap[6] = new int[] { 31, 2, 1, 10, 10, 10, 10 };
        gridMap[7] = new int[] { 32, 2, 1, 6, 6, 6, 6, 6, 6, 6 };
        gridMap[8] = new int[] { 33, 2, 1, 4, 4, 4, 4 };
        gridMap[9] = new int[] { 34, 2, 1, 10, 10 };
        gridMap[10] = new int[] { 35, 2, 1, 1 };
        int[] row11 = new int[5];
        row11[0] = 36;
        row11[2] = 1;
        row11[3] = 10;
        row11[4] = 12;
        gridMap[11] = row11;
        int[] row12 = new int[4];
        row12[0] = 37;
        row12[2] = 1;
        gridMap[12] = row12;
        int[] row13 = new int[3];
        row13[0] = 38;
        row13[2] = 1;
        gridMap[13] = row13;
        gridMap[14] = new int[] { 39, 2, 1, 15 };
        gridMap[15] = new int[] { 40, 2, 1, 7, 7 };
        gridMap[16] = new int[] { 44, 2, 1 };
        int[] row17 = new int[3];
        row17[0] = 17;
        row17[1] = 2;
        gridMap[17] = row17;
        int[] row18 = new int[3];
        row18[0] = 18;
        row18[1] = 2;
        gridMap[18] = row18;
        gridMap[19] = new int[] { 52, 2, 1, 20 };
        gridMap[20] = new int[] { 53, 2, 1, 21 };
        gridMap[21] = new int[] { 54, 2, 1, 23, 24, 1 };
        gridMap[22] = new int[] { 50, 2, 1 };
        gridMap[23] = new int[] { 55, 2, 1 };
        menuGraph = gridMap;
        int[] levelScores = new int[31];
        levelScores[1] = 8000;
        levelScores[2] = 20000;
        levelScores[3] = 40000;
        levelScores[4] = 60000;
        levelScores[5] = 80000;
        levelScores[6] = 100000;
        levelScores[7] = 120000;
        levelScores[8] = 140000;
        levelScores[9] = 160000;
        levelScores[10] = 180000;
        levelScores[11] = 200000;
        levelScores[12] = 220000;
        levelScores[13] = 240000;
        levelScores[14] = 260000;
        levelScores[15] = 280000;
        levelScores[16] = 300000;
        levelScores[17] = 350000;
        levelScores[18] = 400000;
        levelScores[19] = 450000;
        levelScores[20] = 500000;
        levelScores[21] = 550000;
        levelScores[22] = 600000;
        levelScores[23] = 650000;
        levelScores[24] = 700000;
        levelScores[25] = 750000;
        levelScores[26] = 800000;
        levelScores[27] = 850000;
        levelScores[28] = 900000;
        levelScores[29] = 950000;
        levelScores[30] = 1000000;
        enemyTypes = levelScores;
        bonusScores = new int[] { 8000, 4000, 2000 };
        int[] rankScoreList = { 5000, 10000, 25000 };
        int[][] rewardRows = new int[5][];
        int[] rewardRow0 = new int[4];
        rewardRow0[0] = 92;
        rewardRow0[1] = 55;
        rewardRow0[3] = 153;
        rewardRows[0] = rewardRow0;
        int[] rewardRow1 = new int[4];
        rewardRow1[0] = 94;
        rewardRow1[1] = 61;
        rewardRow1[3] = 159;
        rewardRows[1] = rewardRow1;
        int[] rewardRow2 = new int[4];
        rewardRow2[0] = 95;
        rewardRow2[1] = 62;
        rewardRow2[3] = 160;
        rewardRows[2] = rewardRow2;
        int[] rewardRow3 = new int[4];
        rewardRow3[0] = 96;
        rewardRow3[1] = 63;
        rewardRow3[3] = 161;
        rewardRows[3] = rewardRow3;
        int[] rewardRow4 = new int[4];
        rewardRow4[0] = 93;
        rewardRow4[1] = 58;
        rewardRow4[3] = 155;
        rewardRows[4] = rewardRow4;
        rewardTable = rewardRows;
        currentLevel = 0;
        int[][] carRows = new int[6][];
        int[] carRow0 = new int[3];
        carRow0[1] = 247;
        carRow0[2] = 260;
        carRows[0] = carRow0;
        carRows[1] = new int[] { 4, 248, 260 };
        carRows[2] = new int[] { 3, 249, 260 };
        carRows[3] = new int[] { 1, 250, 260 };
        carRows[4] = new int[] { 2, 251, 260 };
        carRows[5] = new int[] { 5, 252, 260 };
        levelTable = carRows;
        int[][] itemRows = new int[5][];
        int[] itemRow0 = new int[5];
        itemRow0[2] = 196;
        itemRow0[3] = 207;
        itemRows[0] = itemRow0;
        int[] itemRow1 = new int[5];
        itemRow1[0] = 1;
        itemRow1[2] = 197;
        itemRow1[3] = 208;
        itemRows[1] = itemRow1;
        int[] itemRow2 = new int[5];
        itemRow2[0] = 2;
        itemRow2[2] = 198;
        itemRow2[3] = 209;
        itemRows[2] = itemRow2;
        int[] itemRow3 = new int[5];
        itemRow3[0] = 3;
        itemRow3[2] = 199;
        itemRow3[3] = 210;
        itemRows[3] = itemRow3;
        int[] itemRow4 = new int[5];
        itemRow4[0] = 4;
        itemRow4[2] = 201;
        itemRow4[3] = 212;
        itemRows[4] = itemRow4;
        carList = itemRows;
        keyCodeSequence = new int[] { 1, 7, 4, 2 };
        final int[][] colorPairs = {
                { 10649185, 12226669, 6 }, { 3685657, 5330215, 12 },
                { 5058074, 6438182, 8 }, { 12961221, 13159887, 10 },
                { 5263440, 4210752, 6 }, { 5263440, 4210752, 14 } };
        screenGraphics = null;
        paused = false;
        runStarted = false;
        loaded = false;
        frameCount = 0;
        frameDeltaMs = 0;
        lastFrameMs = 0L;
        elapsedBase = 0L;
        showDebugInfo = false;
        anyKeyPressed = false;
        sectorTimes = new int[5];
        recordSectorTimes = new int[4][5];
        recordTotalTimes = new int[4];
        recordCars = new byte[4];
        recordAvgSpeeds = new int[4];
        recordTopSpeeds = new int[4];
        recordRanks = new byte[4];
        redrawFlag = false;
        isRacing = false;
        ready2 = false;
        finished = false;
        difficulty3 = 0;
        viewY = 0;
        nextLevel = 0;
        comboCount = 0;
        carSpriteIds = new int[] { 5, 6, 7, 8, 9 };
        carUnlockPoints = new int[] { 1000, 1000, 1000, 1000, 1000 };
        fadeLevel3 = 100;
        carReady = false;
        carCount = 3;
        resultMessageFlag = -1;
        speedLines = new int[8][2];
        speedLineShift = 0;
        checkpointTimes = new int[10];
        lapDurations = new int[10];
        checkpointSegments = new short[10];
        unlockedLevelCount = 6;
        numberDigits = new byte[30];
        numberStart = 0;
        numberEnd = 0;
        menuFont = Font.getFont(0, 0, 0);
        pointSteps = new int[] { 5, 10, 25, 50, 100, 250, 500, 1000, 2000, 3000,
                5000, 10000, 15000, 20000, 30000, 50000 };
        shakeX = 0;
        shakeY = 0;
        previousLap = 0;
        currentLap = 0;
        lapDeltaMs = 0L;
        resetLap = false;
        leftMeterTicks = 0;
        rightMeterTicks = 0;
        rightMeterDone = false;
        leftMeterDone = false;
        menuTicks = 0;
        introTicks = 0;
        musicOn = false;
        particleTrend = -1;
        partXs = new int[100];
        partYs = new int[100];
        particleStepsY = new int[100];
        particleStepsX = new int[100];
        particleSizes = new int[100];
        targetParticles = 100;
        liveParticles = 100;
        particlesReady = false;
        centerX = 120;
        burstX = new short[100];
        burstY = new short[100];
        burstTimer = new byte[100];
        burstColor = 0;
        rankSize = 20;
        rankCount = 2;
        rankTable = new int[rankSize][2];
        rankScores = new int[2][6];
        randomSource = new Random();
        String[] stepNames = { "Step1", "Step2", "Step3", "Step4", "Step5",
                "Step6" };
        levelCursor = 0;
        modeNames = new String[] { "竞赛模式", "时间挑战" };
        modeCursor = 0;
        optionsMenuItems = new String[] { "开始游戏", "选择车辆", "改造车辆" };
        optionsMenuCursor = 0;
        flashActive = false;
        upgradeFlashTicks = 0;
        menuSheet = null;
        levelSheet = null;
        levelCarSheet = null;
        scrollTop = 0;
        statNames = new String[] { "速度", "加速", "操作", "幸运", "质量", "耐久",
                "躲避" };
        upgradeNames = new String[] { "汽缸", "排气管", "轮胎", "挂件", "底盘",
                "加强杆", "制动器" };
        visibleRows = statNames.length;
        upgradeCursor = 0;
        upgradeIcons = new int[] { 1, 4, 16, 6, 5, 17, 2 };
        bgX1 = 20;
        bgY1 = 40;
        bgX2 = bgX1 + 24;
        bgY2 = bgY1 + 106;
        bgX3 = bgX1;
        bgY3 = bgY2 + 106;
        bgWraps = new int[] { bgX1, bgY1, bgX2, bgY2, bgX3, bgY3 };
        upgradeLevels = new byte[7];
        int[] levelFlags = { 1, 1, 1, 1, 1, 8, 1 };
        helpTexts = new String[] {
                "使用2、8键进行关卡的选择，5键或左软键确认所选关卡",
                "使用2、8键进行模式的选择，5键或左软键确认所选模式",
                "使用2、8键进行选择，5键或左软键确认",
                "使用2、4、6、8键进行车辆的选择，5键或左软键确认所选车辆",
                "使用2、8键进行配件的选择，4、6键进行改造等级的选择，5键或左软键确认" };
        credits = 0;
        savedCredits = 0;
        carNames = new String[] { "奥拓", "QQ", "吉普", "甲壳虫", "奥迪", "随机" };
        carPrices = new int[] { 5000, 10000, 20000, 30000, 50000 };
        statMaxima = new short[] { 256, 40, 80, 10, 2300, 13, 30 };
        short[] shorts2Values = new short[105];
        shorts2Values[0] = 120;
        shorts2Values[1] = 15;
        shorts2Values[3] = 37;
        shorts2Values[4] = -5;
        shorts2Values[6] = 49;
        shorts2Values[7] = 5;
        shorts2Values[10] = 2;
        shorts2Values[12] = 670;
        shorts2Values[13] = 200;
        shorts2Values[15] = 3;
        shorts2Values[16] = 1;
        shorts2Values[18] = 20;
        shorts2Values[19] = 2;
        shorts2Values[21] = 130;
        shorts2Values[22] = 15;
        shorts2Values[24] = 21;
        shorts2Values[25] = -2;
        shorts2Values[27] = 50;
        shorts2Values[28] = 5;
        shorts2Values[31] = 2;
        shorts2Values[33] = 880;
        shorts2Values[34] = 200;
        shorts2Values[36] = 4;
        shorts2Values[37] = 1;
        shorts2Values[39] = 20;
        shorts2Values[40] = 2;
        shorts2Values[42] = 190;
        shorts2Values[43] = 8;
        shorts2Values[45] = 7;
        shorts2Values[46] = -1;
        shorts2Values[48] = 8;
        shorts2Values[49] = 10;
        shorts2Values[52] = 2;
        shorts2Values[54] = 1828;
        shorts2Values[55] = 100;
        shorts2Values[57] = 8;
        shorts2Values[58] = 1;
        shorts2Values[60] = 5;
        shorts2Values[61] = 2;
        shorts2Values[63] = 182;
        shorts2Values[64] = 10;
        shorts2Values[66] = 12;
        shorts2Values[67] = -1;
        shorts2Values[69] = 18;
        shorts2Values[70] = 8;
        shorts2Values[73] = 2;
        shorts2Values[75] = 1222;
        shorts2Values[76] = 100;
        shorts2Values[78] = 6;
        shorts2Values[79] = 1;
        shorts2Values[81] = 10;
        shorts2Values[82] = 2;
        shorts2Values[84] = 215;
        shorts2Values[85] = 8;
        shorts2Values[87] = 9;
        shorts2Values[88] = -1;
        shorts2Values[90] = 13;
        shorts2Values[91] = 10;
        shorts2Values[94] = 2;
        shorts2Values[96] = 1765;
        shorts2Values[97] = 100;
        shorts2Values[99] = 8;
        shorts2Values[100] = 1;
        shorts2Values[102] = 5;
        shorts2Values[103] = 2;
        carStatTable = shorts2Values;
        savedCarSlot = 0;
        boolean[] flags = new boolean[6];
        flags[0] = true;
        flags[5] = true;
        carsOwned = flags;
        String[] instructionNames = { "Instruction1", "Instruction2",
                "Instruction3", "Instruction4", "Instruction5",
                "Instruction6" };
        int[][] emptyRows = { { 100, 100, 100, 100, 100, 100, 100 },
                new int[0], new int[0] };
    }

    RaceCanvas() {
        super(false);
        keyStates = new byte[15];
        rawKeyStates = new byte[15];
        setState(1);
        previousState = -1;
        pendingState = -1;
        pausedState = -1;
        subStep = 0;
        stateEntered = true;
        splashImage = loadImage("/logo.png");
        loadOwnedItems();
        try {
            SaveStore.load();
        } catch (Exception e) {
            // a failed load leaves the defaults in place
        }
    }

    @Override
    public final void hideNotify() {
        Audio.stop(0);
        Audio.stop(1);
        paused = true;
        clearKeys();
    }

    @Override
    public final void showNotify() {
        if (musicOn) {
            if (currentState != 45 && currentState != 48) {
                Audio.play(0, -1);
            } else {
                Audio.play(1, -1);
            }
        }
        stateEntered = true;
        wasHidden = true;
        clearKeys();
        frameStartMs = System.currentTimeMillis();
        lastFrameMs = frameStartMs;
        paused = false;
    }

    static void endSession() {
        Audio.stopAll();
        currentState = -1;
    }

    private static void renderFrame() {
        int acX = 0;
        int acY = 0;
        int acZ = 0;
        nearestIndex = 10;
        int segIndex = baseSegment;
        int curveAcc = curveAngle;
        int angleCur = angleY[segIndex] - cameraAngle;
        int posX = -cameraX;
        int posY = -cameraSegmentPos;
        int startZ = -cameraDistance;
        int offsetX = player.elevation * Trig.sineTable[(512 - (angleY[player.trackIndex] - cameraAngle) < 0 ? 512 - (angleY[player.trackIndex] - cameraAngle) + 2048 : 512 - (angleY[player.trackIndex] - cameraAngle)) & 0x7ff]
                >> 12;
        if (player.trackIndex != baseSegment) {
            offsetX += Trig.sineTable[(512 - (angleY[baseSegment] - cameraAngle) < 0 ? 512 - (angleY[baseSegment] - cameraAngle) + 2048 : 512 - (angleY[baseSegment] - cameraAngle)) & 0x7ff] << 10 >> 12;
        }
        int posZ = startZ - offsetX;
        int roadWidth = halfRoadWidth << 1;
        short slopeSin = 0;
        int i;
        // project the next ten track segments onto the screen
        for (i = 0; i < 10; i++) {
            frontCount[i] = 0;
            backCount[i] = 0;
            int pitch = -Trig.sineTable[(512 - curveAcc < 0 ? 512 - curveAcc + 2048 : 512 - curveAcc) & 0x7ff];
            rowHeading[i] = curveAcc;
            slopeSin = Trig.sineTable[(angleCur < 0 ? angleCur + 2048 : angleCur) & 0x7ff];
            short slopeCos = Trig.sineTable[(512 - angleCur < 0 ? 512 - angleCur + 2048 : 512 - angleCur) & 0x7ff];
            rowSegment[i] = segIndex;
            rowX[i] = posX;
            rowDepth[i] = posY;
            rowElevation[i] = posZ;
            rowStepX[i] = pitch;
            rowStepDepth[i] = slopeSin;
            rowStepElevation[i] = slopeCos;
            int prevX = posX - halfRoadWidth;
            int prevY = posY;
            int prevZ = posZ;
            posX += pitch >> 2;
            posY += slopeSin >> 2;
            posZ += slopeCos >> 2;
            acX = posX - halfRoadWidth;
            acY = posY;
            acZ = posZ;
            rowScreenWidth[i] = 0;
            rowScale[i] = 0;
            if (acY >= 500) {
                // clip the segment start against the near plane
                if (prevY < 500) {
                    prevX = (acX - prevX) * (500 - prevY) / (acY - prevY) + prevX;
                    prevZ = (acZ - prevZ) * (500 - prevY) / (acY - prevY) + prevZ;
                    prevY = 500;
                }
                int scale = (cameraHeight << 12) / prevY;
                int screenY = horizonY - (prevZ * scale >> 12);
                int screenX = 120 + (prevX * scale >> 12);
                int spriteW;
                if ((spriteW = roadWidth * scale >> 12) < 20) {
                    screenX += spriteW - 20 >> 1;
                    spriteW = 20;
                } else if (spriteW > 632) {
                    int over = spriteW - 632;
                    screenX += (over >> 1) + over * cameraX / (halfRoadWidth << 1);
                    spriteW = 632;
                }
                rowScreenX[i] = screenX;
                rowScreenY[i] = screenY;
                rowScreenWidth[i] = spriteW;
                rowScale[i] = scale;
            }
            segIndex++;
            if (segIndex >= segmentCount) {
                segIndex = 0;
            }
            curveAcc += angleX[segIndex];
            angleCur = angleY[segIndex] - cameraAngle;
            int nextSeg;
            if ((nextSeg = segIndex + 1) >= segmentCount) {
                nextSeg = 0;
            }
            if (angleX[nextSeg] >= 170) {
                nearestIndex = i;
            }
        }
        if (angleX[player.trackIndex] >= 170) {
            offTrackTimer = 0;
        } else if (offTrackTimer == 0 && angleX[player.trackIndex] < 170) {
            offTrackTimer = 1;
        }
        if (offTrackTimer > 0) {
            offTrackTimer++;
        }
        rowScreenWidth[i] = 0;
        rowScale[i] = 0;
        if (acY >= 500 && slopeSin > 0) {
            int scale = (cameraHeight << 12) / acY;
            int screenY = horizonY - (acZ * scale >> 12);
            int screenX = 120 + (acX * scale >> 12);
            int spriteW = roadWidth * scale >> 12;
            rowX[i] = posX;
            rowDepth[i] = posY;
            rowElevation[i] = posZ;
            if (spriteW < 20) {
                screenX += spriteW - 20 >> 1;
                spriteW = 20;
            }
            rowScreenX[i] = screenX;
            rowScreenY[i] = screenY;
            rowScreenWidth[i] = spriteW;
            rowScale[i] = scale;
        }
        resetClip();
        int bannerH = nearBackground.getHeight();
        int bottomY = nearBackgroundY + bannerH;
        if (!explosionOn && bottomY > roadTopY) {
            bannerH = roadTopY - nearBackgroundY;
            bottomY = roadTopY;
        }
        if (explosionOn) {
            screenGraphics.setColor(bannerColor);
            screenGraphics.fillRect(0, bottomY, 240, 283 - bottomY + 37);
        }
        // background layers
        if (clipWidth[10] > 0) {
            resetClip();
            if (shakeY > 0) {
                screenGraphics.setColor(skyColor);
                screenGraphics.fillRect(0 - shakeX, 37 - shakeY, 240, shakeY);
            } else if (shakeY < 0) {
                screenGraphics.setColor(colorDark);
                screenGraphics.fillRect(0 - shakeX, 320, 240, -shakeY);
            }
            screenGraphics.clipRect(clipLeft[10], 37, clipWidth[10], 283);
            int logoH = farBackground.getHeight();
            int logoBottom;
            if ((logoBottom = farBackgroundY + logoH) > roadTopY) {
                logoH = roadTopY - farBackgroundY;
                logoBottom = roadTopY;
            }
            if (farBackgroundY > 37) {
                screenGraphics.setColor(skyColor);
                screenGraphics.fillRect(0 - shakeX, 37, 240, Math.min(farBackgroundY, roadTopY) - 37);
            }
            if (logoH > nearBackgroundY + groundHeight - farBackgroundY) {
                logoH = nearBackgroundY + groundHeight - farBackgroundY;
                logoBottom = farBackgroundY + logoH;
            }
            if (logoBottom < nearBackgroundY + groundHeight) {
                screenGraphics.setColor(groundColor);
                if (explosionOn) {
                    fillClippedRect(0 - shakeX, logoBottom, 240, nearBackgroundY + groundHeight - logoBottom);
                } else if (logoBottom < roadTopY) {
                    fillClippedRect(0 - shakeX, logoBottom, 240, Math.min(roadTopY, nearBackgroundY + groundHeight) - logoBottom);
                }
            }
            if (logoH > 0) {
                screenGraphics.drawRegion(farBackground, 0, 0, 240 - farScrollX, farBackground.getHeight(), 0, farScrollX - shakeX, farBackgroundY, 0);
                screenGraphics.drawRegion(farBackground, 240 - farScrollX, 0, farScrollX, farBackground.getHeight(), 0, -shakeX, farBackgroundY, 0);
            }
            if (bannerH > 0) {
                screenGraphics.drawRegion(nearBackground, 0, 0, 240 - nearScrollX, bannerH, 0, nearScrollX - shakeX, nearBackgroundY, 0);
                screenGraphics.drawRegion(nearBackground, 240 - nearScrollX, 0, nearScrollX, bannerH, 0, -shakeX, nearBackgroundY, 0);
            }
            if (bottomY < roadTopY) {
                screenGraphics.setColor(farBandColor);
                screenGraphics.fillRect(0 - shakeX, bottomY, 240, roadTopY - bottomY);
            }
            for (int n = 0; n < 5; n++) {
                if (backdropSheets[n] >= 0) {
                    int step = farScrollX - lastFarScrollX;
                    if (angleX[player.trackIndex] > 0 && step < 0 || angleX[player.trackIndex] < 0 && step > 0) {
                        step = 240 - Math.abs(farScrollX - lastFarScrollX);
                    }
                    sprites[backdropSheets[n]].draw(screenGraphics, backdropFrames[n], 0, (backdropX[n] >> 4) - shakeX, backdropY[n] >> 4, 0);
                    backdropX[n] += backdropSpeedX[n] + (step << 4);
                    backdropY[n] += backdropSpeedY[n];
                    if (backdropX[n] >> 4 > 480) {
                        backdropSheets[n] = -1;
                    }
                }
            }
            lastFarScrollX = farScrollX;
        }
        resetClip();
        int prevShadeA = 0;
        int prevShadeB = 0;
        int stripeLeftX = 0;
        int stripeRightX = 0;
        int wallActive = 0;
        int wallLeft = 0;
        int wallRight = 0;
        int stripeActive = 0;
        int stripeLeftOn = 0;
        int stripeRightOn = 0;
        int rowWidth = 0;
        int seg = baseSegment;
        roadTopY = 320;
        int horizonBot = 320;
        int visibleLeft = 0 - shakeX;
        int visibleWidth = 240;
        int visibleRight = visibleLeft + 240;
        screenGraphics.setColor(0xFF0000);
        resetClip();
        explosionOn = false;
        // road surface, walls and roadside stripes, near to far
        for (int row = 0; row < 10; row++) {
            if ((fadeLevel3 = 20 + (10 - row) * 80 / 10) > 100) {
                fadeLevel3 = 100;
            }
            int leftCovered = 0;
            int rightCovered = 0;
            if ((segmentTunnelFlags[seg] & 0xc0) == 128) {
                explosionOn = true;
                if ((segmentTunnelFlags[seg] & 1) != 0) {
                    leftCovered = 1;
                }
                if ((segmentTunnelFlags[seg] & 2) != 0) {
                    rightCovered = 1;
                }
            }
            if (rowScreenWidth[row] != 0 && rowScreenWidth[row + 1] != 0) {
                clipBottom[row] = horizonBot;
                clipLeft[row] = visibleLeft;
                clipWidth[row] = visibleWidth;
                int nearX = rowScreenX[row];
                int nearY = rowScreenY[row];
                int nearW = rowScreenWidth[row];
                int farX = rowScreenX[row + 1];
                int farY = rowScreenY[row + 1];
                int farW = rowScreenWidth[row + 1];
                int shadeA = laneFlags[seg] >> 2 & 3;
                int shadeB = laneFlags[seg] >> 4 & 3;
                int roadNearX;
                int roadFarX;
                int roadNearW;
                int roadFarW;
                if (shadeA <= 0 && shadeB <= 0) {
                    roadNearX = nearX;
                    roadFarX = farX;
                    roadNearW = nearW;
                    roadFarW = farW;
                } else if (shadeA + shadeB >= laneCount) {
                    roadNearX = nearX + (nearW >> 1);
                    roadFarX = farX + (farW >> 1);
                    roadNearW = 0;
                    roadFarW = 0;
                } else {
                    int unitA = nearW / laneCount;
                    int unitB = farW / laneCount;
                    int stepA = unitA * shadeA;
                    int stepB = unitB * shadeA;
                    roadNearX = nearX + stepA;
                    roadNearW = nearW - (stepA + unitA * shadeB);
                    roadFarX = farX + stepB;
                    roadFarW = farW - (stepB + unitB * shadeB);
                }
                if (shadeA != prevShadeA || shadeB != prevShadeB) {
                    wallActive = 0;
                }
                prevShadeA = shadeA;
                prevShadeB = shadeB;
                if (nearY >= 37 && farY <= 320) {
                    int depth;
                    int shadeS;
                    if ((depth = rowDepth[row]) > fogStartDepth) {
                        shadeS = (depth - fogStartDepth << 8) / (10240 - fogStartDepth);
                    } else {
                        shadeS = 0;
                    }
                    if ((segmentWallFlags[seg] & 0xc0) == 128) {
                        if (wallActive == 0) {
                            wallLeft = (segmentWallFlags[seg] & 1) != 0 ? 1 : 0;
                            wallRight = (segmentWallFlags[seg] & 2) != 0 ? 1 : 0;
                        }
                        int rowColor = (seg & 1) == 0 ? evenWallColor : oddWallColor;
                        int wallColor = blendColor(fogColor, rowColor, shadeS);
                        screenGraphics.setColor(wallColor);
                        int savedBottom = roadTopY;
                        if (wallLeft != 0) {
                            int spanA;
                            int spanB;
                            if (roadNearX < roadFarX) {
                                spanA = roadNearX;
                                spanB = roadFarX;
                            } else {
                                spanA = roadFarX;
                                spanB = roadNearX;
                                if (roadNearX > visibleLeft) {
                                    clipWidth[row] += clipLeft[row] - spanB;
                                    clipLeft[row] = spanB;
                                }
                            }
                            if (spanB > visibleRight) {
                                spanB = visibleRight;
                            }
                            if (spanB > visibleLeft) {
                                if (wallActive == 0 || row == 0) {
                                    spanA = 0 - shakeX;
                                }
                                if (spanA < visibleLeft) {
                                    spanA = visibleLeft;
                                }
                                screenGraphics.fillRect(spanA, 37, spanB - spanA, savedBottom - 37);
                                visibleWidth += visibleLeft - spanB;
                                visibleLeft = spanB;
                            }
                            leftCovered = 1;
                        }
                        if (wallRight != 0) {
                            int spanC = roadNearX + roadNearW;
                            int spanD;
                            if ((spanD = roadFarX + roadFarW) > spanC) {
                                int swapTmp = spanC;
                                spanC = spanD;
                                spanD = swapTmp;
                                if (swapTmp < visibleRight) {
                                    clipWidth[row] = spanD - clipLeft[row];
                                }
                            }
                            if (spanD < visibleLeft) {
                                spanD = visibleLeft;
                            }
                            if (spanD < visibleRight) {
                                if (wallActive == 0 || row == 0) {
                                    spanC = 240 - shakeX;
                                }
                                if (spanC > visibleRight) {
                                    spanC = visibleRight;
                                }
                                screenGraphics.fillRect(spanD, 37, spanC - spanD, savedBottom - 37);
                                visibleWidth = spanD - visibleLeft;
                            }
                            rightCovered = 1;
                        }
                        wallActive = 1;
                    }
                    visibleRight = visibleLeft + visibleWidth;
                    if (nearY < farY) {
                        if (nearY < horizonBot) {
                            horizonBot = nearY + 1;
                        }
                        clipBottom[row] = horizonBot;
                    } else if (nearY >= farY) {
                        int rowEnd = nearY;
                        if (nearY >= roadTopY) {
                            rowEnd = roadTopY - 1;
                        } else if (rowEnd >= 320) {
                            rowEnd = 319;
                        }
                        if (farY < 37) {
                            farY = 37;
                        }
                        if (rowEnd >= farY && clipWidth[row] > 0) {
                            int bandColor = (seg & 1) == 0 ? colorTable[colorIndex[seg] << 2] : colorTable[(colorIndex[seg] << 2) + 1];
                            int blendB = blendColor(farBandColor, bandColor, shadeS);
                            if ((segmentStripeFlags[seg] & 0xc0) == 64) {
                                int stripe = segmentStripeFlags[seg] & 0xf;
                                int stripeColor;
                                if (((stripeColor = stripeColors[stripe][seg & 1]) & 0xffffff) != 16711935) {
                                    stripeColor = blendColor(fogColor, stripeColor, shadeS);
                                }
                                int stripeW = stripeWidths[stripe];
                                int farScale = rowScale[row + 1];
                                if (stripeActive == 0) {
                                    stripeLeftOn = 0;
                                    stripeRightOn = 0;
                                    byte stripeFlags = stripeSides[stripe];
                                    int stripeOff = stripeW * rowScale[row] >> 12;
                                    if ((stripeFlags & 1) != 0) {
                                        stripeLeftX = roadNearX - stripeOff;
                                        stripeLeftOn = 1;
                                    }
                                    if ((stripeFlags & 2) != 0) {
                                        stripeRightX = roadNearX + roadNearW + stripeOff;
                                        stripeRightOn = 1;
                                    }
                                    stripeActive = 1;
                                }
                                int stripeOffB = stripeW * farScale >> 12;
                                int stripeEnd = 0;
                                if (stripeLeftOn != 0) {
                                    int oldEdge = stripeLeftX;
                                    int farEdge;
                                    stripeLeftX = farEdge = roadFarX - stripeOffB - 1;
                                    int nearEdge = oldEdge;
                                    if (oldEdge <= visibleRight && farEdge <= visibleRight) {
                                        int cutY = nearY;
                                        int fillX;
                                        int cornerY;
                                        int innerX;
                                        if (farEdge > nearEdge) {
                                            if (nearEdge < visibleLeft) {
                                                cutY = farY + (nearY - farY) * (visibleLeft - farEdge) / (nearEdge - farEdge) + 1;
                                                nearEdge = visibleLeft;
                                            }
                                            cutY--;
                                            fillX = nearEdge;
                                            cornerY = cutY;
                                            innerX = farEdge;
                                        } else {
                                            if (farEdge < visibleLeft) {
                                                farEdge = visibleLeft;
                                            }
                                            fillX = farEdge;
                                            cornerY = farY;
                                            innerX = nearEdge;
                                        }
                                        int max;
                                        if ((max = Math.max(roadNearX + 2, roadFarX + 2)) > visibleLeft) {
                                            if ((stripeColor & 0xffffff) != 16711935) {
                                                screenGraphics.setColor(stripeColor);
                                                if (innerX > visibleLeft) {
                                                    screenGraphics.fillRect(visibleLeft, farY, innerX - visibleLeft, nearY - farY);
                                                }
                                            }
                                            screenGraphics.setColor(blendB);
                                            if (innerX > visibleLeft) {
                                                screenGraphics.fillTriangle(innerX, cutY, farEdge, farY, nearEdge, cornerY);
                                                if (cutY != nearY) {
                                                    screenGraphics.fillRect(fillX, cutY, innerX - fillX, nearY - cutY);
                                                }
                                            }
                                            if (max > innerX) {
                                                screenGraphics.fillRect(innerX, farY, max - innerX, nearY - farY);
                                            }
                                        }
                                    }
                                    leftCovered = 1;
                                    stripeEnd = Math.max(roadNearX, roadFarX);
                                }
                                if (stripeRightOn != 0) {
                                    int oldEdge = stripeRightX;
                                    int farEdge;
                                    stripeRightX = farEdge = roadFarX + roadFarW + stripeOffB;
                                    int nearEdge = oldEdge;
                                    if (oldEdge >= visibleLeft && farEdge >= visibleLeft) {
                                        int cutY = nearY;
                                        int fillEnd;
                                        int innerX;
                                        int cornerY;
                                        if (farEdge < nearEdge) {
                                            if (nearEdge > visibleRight) {
                                                cutY = farY + (nearY - farY) * (visibleRight - farEdge) / (nearEdge - farEdge) + 1;
                                                nearEdge = visibleRight;
                                            }
                                            cutY--;
                                            fillEnd = nearEdge;
                                            innerX = farEdge;
                                            cornerY = cutY;
                                        } else {
                                            if (farEdge > visibleRight) {
                                                farEdge = visibleRight;
                                            }
                                            fillEnd = farEdge;
                                            innerX = nearEdge;
                                            cornerY = farY;
                                        }
                                        int min;
                                        if ((min = Math.min(roadNearX + roadNearW - 2, roadFarX + roadFarW - 2)) < visibleRight) {
                                            if ((stripeColor & 0xffffff) != 16711935) {
                                                screenGraphics.setColor(stripeColor);
                                                if (innerX < visibleRight) {
                                                    screenGraphics.fillRect(innerX, farY, visibleRight - innerX, nearY - farY);
                                                }
                                            }
                                            screenGraphics.setColor(blendB);
                                            if (innerX < visibleRight) {
                                                screenGraphics.fillTriangle(innerX, cutY, farEdge, farY, nearEdge, cornerY);
                                                if (cutY != nearY) {
                                                    screenGraphics.fillRect(farEdge, cutY, fillEnd - innerX, nearY - cutY);
                                                }
                                            }
                                            if (min < innerX) {
                                                if (min < stripeEnd) {
                                                    min = stripeEnd;
                                                }
                                                screenGraphics.fillRect(min, farY, innerX - min, nearY - farY);
                                            }
                                        }
                                    }
                                    rightCovered = 1;
                                }
                            }
                            if (leftCovered == 0) {
                                int min = Math.min(Math.max(roadNearX, roadFarX) + 2, visibleRight);
                                if (visibleLeft < min) {
                                    screenGraphics.setColor(blendB);
                                    screenGraphics.fillRect(visibleLeft, farY, min - visibleLeft, nearY - farY);
                                }
                            }
                            if (rightCovered == 0) {
                                int max = Math.max(Math.min(roadNearX + roadNearW, roadFarX + roadFarW) - 2, visibleLeft);
                                if (visibleRight > max) {
                                    screenGraphics.setColor(blendB);
                                    screenGraphics.fillRect(max, farY, visibleRight - max, nearY - farY);
                                }
                            }
                            int stepX = (farX - nearX << 16) / (farY - nearY - 1);
                            int stepW = (farW - nearW << 16) / (farY - nearY - 1);
                            int scanX = (nearX << 16) + (rowEnd - nearY) * stepX;
                            int scanW = (nearW << 16) + (rowEnd - nearY) * stepW;
                            if (shadeA + shadeB < laneCount) {
                                Image[] images;
                                if (decorIndex[seg] >= 1) {
                                    images = null;
                                } else {
                                    images = decorImages[decorIndex[seg]];
                                }
                                // draw the road texture one screen line at a time
                                while (rowEnd >= farY) {
                                    int rowW;
                                    int fullW = rowW = scanW >> 16;
                                    rowW -= 20;
                                    int frameIdx = rowW >> 2;
                                    if (decorIndex[seg] < 1) {
                                        rowWidth = images[frameIdx].getWidth();
                                    }
                                    int drawLeft = (scanX >> 16) - (rowWidth - fullW >> 1);
                                    int srcOff = decorOffsets[frameIdx] * shadeA;
                                    int destLeft = drawLeft + srcOff;
                                    rowWidth -= srcOff + decorOffsets[frameIdx] * shadeB;
                                    int clipDelta;
                                    if ((clipDelta = destLeft - clipLeft[row]) < 0) {
                                        rowWidth += clipDelta;
                                        srcOff -= clipDelta;
                                        destLeft = clipLeft[row];
                                    }
                                    int clipOver;
                                    if ((clipOver = clipLeft[row] + clipWidth[row] - (destLeft + rowWidth)) < 0) {
                                        rowWidth += clipOver;
                                    }
                                    if (rowWidth > 0) {
                                        if (decorIndex[seg] >= 1) {
                                            screenGraphics.drawRGB(pixelBuffer, srcOff, rowWidth, destLeft, rowEnd, rowWidth, 1, false);
                                        } else {
                                            screenGraphics.drawRegion(images[frameIdx], srcOff, 0, rowWidth, 1, 0, destLeft, rowEnd, 20);
                                        }
                                    }
                                    rowEnd--;
                                    scanX -= stepX;
                                    scanW -= stepW;
                                }
                                roadTopY = rowEnd + 1;
                            } else {
                                roadTopY = farY;
                            }
                        }
                    }
                }
                seg++;
                if (seg >= segmentCount) {
                    seg = 0;
                }
                if (((segmentWallFlags[seg] | segmentTunnelFlags[seg]) & 0x20) != 0) {
                    wallActive = 0;
                }
                if ((segmentStripeFlags[seg] & 0x20) != 0) {
                    stripeActive = 0;
                }
            } else {
                seg++;
                if (seg >= segmentCount) {
                    seg = 0;
                }
            }
        }
        fadeLevel3 = 100;
        clipLeft[10] = visibleLeft;
        clipWidth[10] = visibleWidth;
        if (!boostActive) {
            for (int n = 0; n < auxCars.length; n++) {
                addToDrawList(auxCars[n]);
            }
        }
        for (int n = 0; n < carCount; n++) {
            addToDrawList(cars[n]);
        }
        addToDrawList(player);
        addToDrawList(camera);
        if (angleX[player.trackIndex] != 0 && angleX[player.lapIndex] == 0) {
            viewY = 0;
        }
        int tailLeft = 0;
        int tailRight = 0;
        int tailTop = 0;
        int tailActive = 0;
        speedLineShift = (rowX[3] - rowX[0]) / 10;
        // scenery and cars, far to near
        for (int row = 9; row >= 0; row--) {
            if ((fadeLevel3 = 20 + (10 - row) * 80 / 10) > 100) {
                fadeLevel3 = 100;
            }
            if (row < nearestIndex) {
                resetClip();
                screenGraphics.clipRect(clipLeft[row], 37, clipWidth[row], clipBottom[row] - 37);
                int segA = rowSegment[row];
                int xA = rowX[row];
                int yA = rowDepth[row];
                int zA = rowElevation[row];
                int scaleA = rowScale[row];
                int shadeO;
                if (yA > fogStartDepth) {
                    shadeO = (yA - fogStartDepth << 8) / (10240 - fogStartDepth);
                } else {
                    shadeO = 0;
                }
                if (segA == 0 && yA > 500) {
                    int markZ = zA + 800;
                    int markLeft;
                    int markRight = (markLeft = rowScreenX[row]) + rowScreenWidth[row];
                    int markY = horizonY - (markZ * scaleA >> 12);
                    screenGraphics.setColor(0);
                    screenGraphics.drawLine(markLeft, markY, markLeft, rowScreenY[row]);
                    screenGraphics.drawLine(markRight, markY, markRight, rowScreenY[row]);
                }
                if ((segmentTunnelFlags[segA] & 0xc0) == 192) {
                    int hiLeft;
                    int hiRight;
                    int hiTop;
                    if (row == 0) {
                        hiLeft = 0 - shakeX;
                        hiRight = 240 - shakeX;
                        hiTop = 37;
                    } else {
                        int hiW = tunnelMargin * rowScreenWidth[row] / halfRoadWidth;
                        hiRight = (hiLeft = rowScreenX[row] - (hiW >> 1)) + rowScreenWidth[row] + hiW;
                        hiTop = horizonY - ((zA + tunnelHeight) * scaleA >> 12);
                    }
                    if (tailActive != 0) {
                        int sideColor;
                        int roofColor;
                        if ((segA & 1) == 0) {
                            sideColor = evenTunnelWallColor;
                            roofColor = evenTunnelRoofColor;
                        } else {
                            sideColor = oddTunnelWallColor;
                            roofColor = oddTunnelRoofColor;
                        }
                        if (shadeO > 0) {
                            sideColor = blendColor(fogColor, sideColor, shadeO);
                            roofColor = blendColor(fogColor, roofColor, shadeO);
                        }
                        int nextBottom = rowScreenY[row + 1];
                        screenGraphics.setColor(roofColor);
                        fillClippedRect(hiLeft, hiTop, hiRight - hiLeft, tailTop - hiTop);
                        screenGraphics.setColor(sideColor);
                        int bottom = rowScreenY[row];
                        fillTriangle(hiLeft, hiTop, hiLeft, bottom, tailLeft, tailTop);
                        fillTriangle(tailLeft, tailTop, hiLeft, bottom, tailLeft, nextBottom);
                        fillTriangle(hiRight, hiTop, hiRight, bottom, tailRight, tailTop);
                        fillTriangle(tailRight, tailTop, hiRight, bottom, tailRight, nextBottom);
                    }
                    tailLeft = hiLeft;
                    tailRight = hiRight;
                    tailTop = hiTop;
                    tailActive = 1;
                    if ((segmentTunnelFlags[segA] & 0x10) != 0) {
                        int bandW = (hiRight - hiLeft) * tunnelFrameWidth >> 10;
                        int bandBot = rowScreenY[row];
                        int bandTopY = hiTop - (bandBot - hiTop) * tunnelFrameHeight / tunnelHeight;
                        int frameColor = tunnelFrameColor;
                        if (shadeO > 0) {
                            frameColor = blendColor(fogColor, frameColor, shadeO);
                        }
                        screenGraphics.setColor(frameColor);
                        fillClippedRect(hiLeft - bandW, bandTopY, bandW, bandBot - bandTopY);
                        fillClippedRect(hiRight, bandTopY, bandW, bandBot - bandTopY);
                        fillClippedRect(hiLeft, bandTopY, hiRight - hiLeft, hiTop - bandTopY);
                        tailActive = 0;
                    }
                }
                for (int side = 0; side < 2; side++) {
                    short flags;
                    if ((flags = propWords[(segA << 1) + side]) != 0 && (yA > 500 || (flags & 0xf000) == 4096)) {
                        if ((flags & 0xf000) == 8192) {
                            if (row >= 9) {
                                continue;
                            }
                            int flip = (flags & 0x800) != 0 ? 1 : 0;
                            int idx = flags & 0x7ff;
                            int spanX = halfRoadWidth + blockGap;
                            short spanW = blockWidths[idx];
                            if (flip != 0) {
                                spanX = -spanX - spanW;
                            }
                            int spanX2 = spanX + spanW;
                            int qa = 120 + ((xA + spanX) * scaleA >> 12);
                            int qb = 120 + ((xA + spanX2) * scaleA >> 12);
                            int qc = horizonY - ((zA + blockHeights[idx]) * scaleA >> 12);
                            int qd = horizonY - (zA * scaleA >> 12);
                            int scaleN = rowScale[row + 1];
                            int zN = rowElevation[row + 1];
                            int qe = horizonY - ((zN + blockHeights[idx]) * scaleN >> 12);
                            int qf = horizonY - (zN * scaleN >> 12);
                            int tint = blendColor(blockColors[idx], 0, blockFrontShade);
                            if (shadeO != 0) {
                                tint = blendColor(fogColor, tint, shadeO);
                            }
                            screenGraphics.setColor(tint);
                            fillClippedRect(qa, qc, qb - qa, qd - qc);
                            int qg = 120 + ((rowX[row + 1] + spanX2) * scaleN >> 12);
                            int qh = 120 + ((rowX[row + 1] + spanX) * scaleN >> 12);
                            if (qg > qb) {
                                int tint2 = blendColor(blockColors[idx], 16777215, blockLightSideShade);
                                if (shadeO != 0) {
                                    tint2 = blendColor(fogColor, tint2, shadeO);
                                }
                                screenGraphics.setColor(tint2);
                                fillTriangle(qb, qc, qg, qe, qb, qd);
                                fillTriangle(qg, qe, qb, qd, qg, qf);
                            } else {
                                int tint2 = blendColor(blockColors[idx], 0, blockDarkSideShade);
                                if (shadeO != 0) {
                                    tint2 = blendColor(fogColor, tint2, shadeO);
                                }
                                screenGraphics.setColor(tint2);
                                fillTriangle(qh, qe, qa, qc, qh, qf);
                                fillTriangle(qa, qc, qh, qf, qa, qd);
                            }
                        }
                        if ((flags & 0xf000) == 12288 && row != 0 && row < 15) {
                            int flipB = (flags & 0x800) != 0 ? 1 : 0;
                            int shapeIdx = flags & 0xff;
                            int moverIdx;
                            if ((moverIdx = ((flags & 0x700) >> 8) - 1) >= 0 && !shapeMoving[(segA << 1) + side] && moverData[moverIdx * 5] == player.trackIndex) {
                                shapeMoving[(segA << 1) + side] = true;
                            }
                            if (shapeMoving[(segA << 1) + side]) {
                                shapeOffsetX[(segA << 1) + side] += moverData[moverIdx * 5 + 1];
                                shapeOffsetDepth[(segA << 1) + side] += moverData[moverIdx * 5 + 2];
                                shapeOffsetHeight[(segA << 1) + side] += moverData[moverIdx * 5 + 3];
                            }
                            int polyColor = 0;
                            for (int part = 0; part < groupShapeCounts[shapeIdx]; part++) {
                                short[] shape;
                                if ((shape = groupShapes[shapeIdx][part])[0] == 0) {
                                    polyColor = shape[3] + (shape[2] << 8) + (shape[1] << 16);
                                    if (shadeO != 0) {
                                        polyColor = blendColor(fogColor, polyColor, shadeO);
                                    }
                                } else if (shape[0] == 1) {
                                    int lx;
                                    int rx;
                                    if (flipB != 0) {
                                        rx = (lx = -shape[1] + xA + shapeOffsetX[(segA << 1) + side]) - shape[3];
                                    } else {
                                        lx = (rx = shape[1] + xA + shapeOffsetX[(segA << 1) + side]) + shape[3];
                                    }
                                    int ty;
                                    int by = (ty = shape[2] + zA + shapeOffsetHeight[(segA << 1) + side]) + shape[4];
                                    int sxL = 120 + (rx * scaleA >> 12);
                                    int sxR = 120 + (lx * scaleA >> 12);
                                    int syB = horizonY - (by * scaleA >> 12);
                                    int syT = horizonY - (ty * scaleA >> 12);
                                    screenGraphics.setColor(polyColor);
                                    fillClippedRect(sxL, syB, sxR - sxL, syT - syB);
                                } else if (shape[0] == 2) {
                                    int pA = row + (shape[2] >> 14);
                                    int pB = row + (shape[4] >> 14);
                                    int pC = row + (shape[6] >> 14);
                                    if (pA < 10 && pB < 10 && pC < 10) {
                                        int sA = rowScale[pA];
                                        int sB = rowScale[pB];
                                        int sC = rowScale[pC];
                                        if (sA != 0 && sB != 0 && sC != 0) {
                                            int zA2 = (shape[2] & 0x1fff) + rowElevation[pA] + shapeOffsetHeight[(segA << 1) + side];
                                            int zB2 = (shape[4] & 0x1fff) + rowElevation[pB] + shapeOffsetHeight[(segA << 1) + side];
                                            int zC2 = (shape[6] & 0x1fff) + rowElevation[pC] + shapeOffsetHeight[(segA << 1) + side];
                                            int xa;
                                            int xb;
                                            int xc;
                                            if (flipB != 0) {
                                                xa = -shape[1] + rowX[pA] + shapeOffsetX[(segA << 1) + side];
                                                xb = -shape[3] + rowX[pB] + shapeOffsetX[(segA << 1) + side];
                                                xc = -shape[5] + rowX[pC] + shapeOffsetX[(segA << 1) + side];
                                            } else {
                                                xa = shape[1] + rowX[pA] + shapeOffsetX[(segA << 1) + side];
                                                xb = shape[3] + rowX[pB] + shapeOffsetX[(segA << 1) + side];
                                                xc = shape[5] + rowX[pC] + shapeOffsetX[(segA << 1) + side];
                                            }
                                            int px1 = 120 + (xa * sA >> 12);
                                            int px2 = 120 + (xb * sB >> 12);
                                            int px3 = 120 + (xc * sC >> 12);
                                            int py1 = horizonY - (zA2 * sA >> 12);
                                            int py2 = horizonY - (zB2 * sB >> 12);
                                            int py3 = horizonY - (zC2 * sC >> 12);
                                            screenGraphics.setColor(polyColor);
                                            fillTriangle(px1, py1, px2, py2, px3, py3);
                                        }
                                    }
                                } else if (shape[0] == 3) {
                                    int pD = row + (shape[2] >> 14);
                                    int pE = row + (shape[4] >> 14);
                                    if (pD <= 10 && pE <= 10) {
                                        int sD = rowScale[pD];
                                        int sE = rowScale[pE];
                                        if (sD != 0 && sE != 0) {
                                            int zD = (shape[2] & 0x1fff) + rowElevation[pD] + shapeOffsetHeight[(segA << 1) + side];
                                            int zE = (shape[4] & 0x1fff) + rowElevation[pE] + shapeOffsetHeight[(segA << 1) + side];
                                            int xD;
                                            int xE;
                                            if (flipB != 0) {
                                                xD = -shape[1] + rowX[pD] + shapeOffsetX[(segA << 1) + side];
                                                xE = -shape[3] + rowX[pE] + shapeOffsetX[(segA << 1) + side];
                                            } else {
                                                xD = shape[1] + rowX[pD] + shapeOffsetX[(segA << 1) + side];
                                                xE = shape[3] + rowX[pE] + shapeOffsetX[(segA << 1) + side];
                                            }
                                            int lx1 = 120 + (xD * sD >> 12);
                                            int lx2 = 120 + (xE * sE >> 12);
                                            int ly1 = horizonY - (zD * sD >> 12);
                                            int ly2 = horizonY - (zE * sE >> 12);
                                            screenGraphics.setColor(polyColor);
                                            screenGraphics.drawLine(lx1, ly1, lx2, ly2);
                                        }
                                    }
                                }
                            }
                        }
                        if ((flags & 0xf000) == 4096) {
                            int mirrored = (flags & 0x800) == 0 ? 1 : 0;
                            int propIdx = flags & 0x7ff;
                            short propX;
                            if ((propX = propPosX[propIdx]) == -9999) {
                                if (propIdx >= propCount) {
                                    propWords[(segA << 1) + side] = 0;
                                }
                            } else if ((yA += propDepthOffsets[propIdx]) > 500 || propIdx == 11 && levelCursor == 0 || propIdx == 8) {
                                if (propDepthOffsets[propIdx] != 0) {
                                    int propDepth = rowDepth[row] + propDepthOffsets[propIdx];
                                    if (rowDepth[row] + (rowStepDepth[row] >> 2) >= 500) {
                                        if (rowDepth[row] < 500) {
                                            propDepth = 500;
                                        }
                                        scaleA = (cameraHeight << 12) / propDepth;
                                    }
                                }
                                int spriteId = propRefs[propIdx] & 0xff;
                                int spriteX = propX + xA;
                                int spriteY = propHeights[spriteId] + zA;
                                int spriteScale;
                                if (yA > 710) {
                                    spriteScale = Math.min(4096, (710 << 12) / (yA - 710));
                                } else {
                                    spriteScale = 4096;
                                }
                                if (spriteId == 11 && levelCursor == 0 || spriteId == 8) {
                                    if (yA == 710) {
                                        return;
                                    }
                                    spriteScale = (710 << 12) / (yA - 710);
                                }
                                int spriteSX = 120 + (spriteX * scaleA >> 12);
                                int spriteSY = horizonY - (spriteY * scaleA >> 12);
                                try {
                                    drawSprite(spriteId + 28, spriteScale, spriteSX, spriteSY, mirrored != 0 ? 1 : 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            if (row <= 12) {
                Kart[] backRow = backSprites[row];
                short backN = backCount[row];
                for (int n = 0; n < backN; n++) {
                    backRow[n].renderShadow();
                }
                Kart[] frontRow = frontKarts[row];
                short frontN = frontCount[row];
                for (int n = 0; n < frontN; n++) {
                    frontRow[n].render();
                }
            }
        }
        fadeLevel3 = 100;
        if (boostTimer > 0 && !raceFinished && animFrame % 4 < 2) {
            boostTimer--;
        }
    }
}
