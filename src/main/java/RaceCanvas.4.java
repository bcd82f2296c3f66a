import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {
    private static int[][] carTable;
    private static int[][] mapTable;
    private static int languageIndex;
    private static byte[] config;
    private static int frameModulo;
    static boolean hasData;
    static int lapCount;
    static int cursorIndex;
    private static int dropCount;
    private static int dropIndex;
    private static byte[] dropData;
    static Sprite[] sprites;
    static int[] pixelBuffer;
    private static byte[][] dataBlocks;
    private static int[][] dataTables;
    private static int[] counters;
    private static int[] dataLengths;
    private static int panelRows;
    private static int panelCols;
    private static int[] header;
    private static int[] iconFlags;
    private static Image[] frameImages;
    private static Image logoImage;
    private static Image backImage;
    private static int fontSpacing;
    private static int lineCount;
    private static int lineOffset;
    private static int heightDivisor;
    private static int colorBase0;
    private static int colorBase1;
    private static int colorBase2;
    private static int colorBase3;
    private static int colorBase4;
    private static int cursorBlink;
    private static int cursorColor;
    private static Image[][] decorImages;
    static int cellWidth;
    static int cellHeight;
    private static int colorAccent;
    private static int colorFar;
    private static int colorDark;
    static byte frameCols;
    private static short[] decorOffsets;
    static int frameStride;
    private static int activeLayers;
    static int layerMask;
    static int segmentCount;
    static int[] angleX;
    static int[] angleY;
    static byte[] bytesA;
    static byte[] bytesB;
    private static int defaultSlot;
    private static boolean ready;
    private static int groupCount;
    private static byte[] bytesJ;
    private static short[][][] groupShapes;
    static short[][] groupPoints;
    private static int markerCount;
    private static int[] intsM;
    private static int[][] intGrid;
    private static byte[] bytesO;
    private static int effectCount;
    private static int[] carData;
    private static int ribbonCount;
    static int[] colorTable;
    static int[] colorIndex;
    private static int trailCount;
    static byte[] dataBytes;
    static byte[] dataBytes2;
    static byte[] frameIndexByte;
    static int[] dataInts;
    static int[] dataInts2;
    static byte[] dataBytes16;
    static byte[] dataBytes17;
    private static short[][] dataGrid;
    static short[][] altRefs;
    private static int[] dataPairs;
    static int[] dataRow2;
    static byte[] bytesP;
    private static int[] blendTable;
    static int animCount;
    static byte[] animIds;
    static byte[] animIdsCopy;
    static short[] animParams;
    private static short[] animParamsBackup;
    static short[] animParamsCopy;
    static short[] carrierIds2;
    private static short[] dataShortsD;
    static short[] dataShortsE;
    static short[] dataShortsF;
    static short[] dataShortsG;
    static boolean[] collected;
    private static byte[] bytesA2;
    private static byte[] bytesZ;
    static byte[] bytesY;
    private static byte[] segmentBytesA;
    private static byte[] segmentBytesB;
    static int[] dataInts3;
    private static byte[] dataBytes12;
    static byte[] dataBytes13;
    static byte[] dataBytes14;
    static byte[] dataBytes15;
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
    private static int bonusCount;
    private static int bonusTimer;
    private static int bonusSpeed;
    private static int bonusLimit;
    private static int buttonY;
    private static int[] buttonColors;
    private static short[] buttonShortsA;
    private static short[] buttonShortsB;
    private static int buttonOffset;
    private static int buttonTimer;
    private static int buttonRepeat;
    private static int buttonHeld;
    private static int buttonPressed;
    private static int buttonReleased;
    private static int heightScale;
    private static int heightOffset;
    private static int metricF;
    private static int colorEven;
    private static int colorFooter;
    private static int playerSlot;
    static Kart player;
    static Kart[] cars;
    static int carCount;
    private static Kart camera;
    private static Kart[] auxCars;
    static int difficulty;
    static short[] colorShorts;
    static int activeColumns;
    static int[][] colorGrid;
    private static boolean[] spriteNeeded;
    private static int gameMode2;
    private static int baseSlot;

    // Runs one step of the loading sequence; returns true once the last step is reached.
    private static boolean advance() {
        System.gc();

        switch (panelRows) {
            case 1: {
                dropData[config[1]] = (byte) (dropData[config[1]] | 1 << config[2]);
                dropCount |= 1 << config[0];
                if (config[4] >= 0) {
                    dropIndex |= 1 << config[4];
                }
                spriteNeeded = new boolean[23];
                ResourceReader.open("/3");
                ResourceReader.loadText(1, languageIndex);
                System.gc();
                break;
            }
            case 2: {
                dataInts4 = new int[10];
                dataInts5 = new int[11];
                dataInts6 = new int[11];
                dataInts7 = new int[11];
                dataInts8 = new int[10];
                dataInts3 = new int[10];
                dataInts9 = new int[10];
                dataInts10 = new int[10];
                intsD = new int[11];
                clipBottom = new int[10];
                clipLeft = new int[11];
                clipWidth = new int[11];
                frontCount = new short[10];
                carGridA = new Kart[10][10];
                backCount = new short[10];
                backSprites = new Kart[10][10];
                buttonIds = new int[11];
                buttonStates = new int[11];
                buttonFlags = new int[11];
                System.gc();
                break;
            }
            case 3: {
                int trackEntry = carTable[config[1]][0];
                byte slot = config[2];
                try {
                    ResourceReader.open("/2");
                    ResourceReader.select(trackEntry);
                    int entryCount = ResourceReader.readUByte();
                    ResourceReader.skip(slot * 120 + 7);
                    int skipCount = ResourceReader.readUByte();
                    ResourceReader.skip(120 * (entryCount - slot - 1) + 112);
                    header = new int[8];
                    // Colors are stored as three bytes: red, green, blue.
                    colorBase0 = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorBase1 = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorBase2 = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorBase3 = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorBase4 = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    cursorBlink = ResourceReader.readUShort();
                    cursorColor = ResourceReader.readUByte();
                    header[2] = ResourceReader.readUByte();
                    header[3] = ResourceReader.readUByte();
                    header[4] = ResourceReader.readUByte();
                    header[5] = ResourceReader.readUShort();
                    header[6] = ResourceReader.readUShort();
                    header[7] = ResourceReader.readUShort();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    cellWidth = ResourceReader.readUShort();
                    cellHeight = ResourceReader.readUShort();
                    colorAccent = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorFar = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    byte packed = (byte) ResourceReader.readUByte();
                    frameCols = (byte) ((packed & 0x70) >> 4);
                    layerMask = (byte) (packed & 0xF);
                    frameStride = (cellWidth << 1) / frameCols;
                    activeLayers = 0;
                    for (int i = 0; i < frameCols; i++) {
                        if ((layerMask >> i & 0x1) == 1) {
                            activeLayers++;
                        }
                    }
                    colorDark = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    if ((defaultSlot = ResourceReader.readUByte()) == 255) {
                        defaultSlot = -1;
                    }
                    buttonOffset = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    buttonTimer = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    buttonRepeat = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    buttonHeld = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    buttonPressed = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    heightOffset = ResourceReader.readUShort();
                    metricF = ResourceReader.readUShort();
                    heightScale = ResourceReader.readUShort();
                    buttonReleased = ResourceReader.readUShort();
                    colorEven = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    colorFooter = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    ResourceReader.readUByte();
                    bonusCount = ResourceReader.readUShort();
                    bonusTimer = ResourceReader.readUByte();
                    bonusSpeed = ResourceReader.readUByte();
                    bonusLimit = ResourceReader.readUByte();
                    if ((buttonY = ResourceReader.readUByte()) != 0) {
                        buttonColors = new int[buttonY];
                        buttonShortsA = new short[buttonY];
                        buttonShortsB = new short[buttonY];
                        for (int i = 0; i < buttonY; i++) {
                            buttonColors[i] = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                            buttonShortsA[i] = (short) ResourceReader.readUShort();
                            buttonShortsB[i] = (short) ResourceReader.readUShort();
                        }
                    } else {
                        buttonColors = null;
                        buttonShortsA = null;
                        buttonShortsB = null;
                    }
                    int refCount;
                    if ((refCount = ResourceReader.readUShort()) > 0) {
                        dataPairs = new int[refCount];
                        dataRow2 = new int[refCount];
                        blendTable = new int[refCount];
                        bytesP = new byte[refCount];
                        dataGrid = new short[refCount][];
                        altRefs = new short[refCount][];
                        for (int i = 0; i < refCount; i++) {
                            int gridFirst;
                            int gridSecond;
                            int altFirst;
                            int altSecond;
                            if ((gridFirst = ResourceReader.readUByte()) == 255) {
                                gridFirst = -1;
                            }
                            if ((gridSecond = ResourceReader.readUByte()) == 255) {
                                gridSecond = -1;
                            }
                            if ((altFirst = ResourceReader.readUByte()) == 255) {
                                altFirst = -1;
                            }
                            if ((altSecond = ResourceReader.readUByte()) == 255) {
                                altSecond = -1;
                            }
                            if (gridFirst >= 0 && gridSecond >= 0) {
                                dataGrid[i] = new short[2];
                                dataGrid[i][0] = (short) gridFirst;
                                dataGrid[i][1] = (short) gridSecond;
                            }
                            if (altFirst >= 0 && altSecond >= 0) {
                                altRefs[i] = new short[3];
                                altRefs[i][0] = (short) altFirst;
                                altRefs[i][1] = (short) altSecond;
                                altRefs[i][2] = 0;
                            }
                            dataPairs[i] = ResourceReader.readUShort();
                            dataRow2[i] = ResourceReader.readUShort();
                            blendTable[i] = ResourceReader.readByte();
                            bytesP[i] = (byte) ResourceReader.readUByte();
                        }
                    }
                    if ((groupCount = ResourceReader.readUShort()) > 0) {
                        bytesJ = new byte[groupCount];
                        groupShapes = new short[groupCount][][];
                        groupPoints = new short[groupCount][];
                        for (int i = 0; i < groupCount; i++) {
                            int pointCount;
                            if ((pointCount = ResourceReader.readUByte()) > 0) {
                                groupPoints[i] = new short[pointCount << 1];
                                for (int j = 0; j < groupPoints[i].length; j++) {
                                    groupPoints[i][j] = (short) ResourceReader.readUShort();
                                }
                            }
                            bytesJ[i] = (byte) ResourceReader.readUByte();
                            groupShapes[i] = new short[bytesJ[i]][];
                            for (int j = 0; j < bytesJ[i]; j++) {
                                byte shapeType;
                                if ((shapeType = (byte) ResourceReader.readUByte()) == 0) {
                                    groupShapes[i][j] = new short[4];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) ResourceReader.readUByte();
                                    groupShapes[i][j][2] = (short) ResourceReader.readUByte();
                                    groupShapes[i][j][3] = (short) ResourceReader.readUByte();
                                } else if (shapeType == 1) {
                                    groupShapes[i][j] = new short[5];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][2] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][3] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][4] = (short) ResourceReader.readUShort();
                                } else if (shapeType == 2) {
                                    groupShapes[i][j] = new short[7];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][2] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][3] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][4] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][5] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][6] = (short) ResourceReader.readUShort();
                                } else if (shapeType == 3) {
                                    groupShapes[i][j] = new short[5];
                                    groupShapes[i][j][0] = (short) shapeType;
                                    groupShapes[i][j][1] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][2] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][3] = (short) ResourceReader.readUShort();
                                    groupShapes[i][j][4] = (short) ResourceReader.readUShort();
                                }
                            }
                        }
                    }
                    if ((markerCount = ResourceReader.readUShort()) > 0) {
                        intsM = new int[markerCount];
                        bytesO = new byte[markerCount];
                        intGrid = new int[markerCount][2];
                        for (int i = 0; i < markerCount; i++) {
                            intsM[i] = ResourceReader.readUShort();
                            bytesO[i] = (byte) ResourceReader.readUByte();
                            for (int j = 0; j < 2; j++) {
                                intGrid[i][j] = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                            }
                        }
                    }
                    if ((effectCount = ResourceReader.readUByte()) >= 0) {
                        carData = new int[effectCount * 5];
                        for (int i = 0; i < effectCount; i++) {
                            carData[i * 5] = ResourceReader.readUShort();
                            carData[i * 5 + 1] = ((byte) ResourceReader.readByte()) * 10;
                            carData[i * 5 + 2] = ((byte) ResourceReader.readByte()) * 10;
                            carData[i * 5 + 3] = ((byte) ResourceReader.readByte()) * 10;
                            carData[i * 5 + 4] = ResourceReader.readUByte();
                        }
                    }
                    if ((ribbonCount = ResourceReader.readUByte()) > 0) {
                        colorTable = new int[ribbonCount << 2];
                        for (int i = 0; i < ribbonCount; i++) {
                            colorTable[i << 2] = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                            colorTable[(i << 2) + 1] = 0xFF000000 | ResourceReader.readUByte() << 16 | (ResourceReader.readUByte() & 0xFF) << 8 | ResourceReader.readUByte() & 0xFF;
                            colorTable[(i << 2) + 2] = ResourceReader.readUByte();
                            colorTable[(i << 2) + 3] = ResourceReader.readUByte();
                        }
                    }
                    if ((trailCount = ResourceReader.readUByte()) > 0) {
                        dataBytes = new byte[trailCount * 5];
                        for (int i = 0; i < trailCount * 5; i++) {
                            dataBytes[i] = (byte) ResourceReader.readByte();
                        }
                    }
                    dataBytes2 = new byte[5];
                    frameIndexByte = new byte[5];
                    dataInts = new int[5];
                    dataInts2 = new int[5];
                    dataBytes16 = new byte[5];
                    dataBytes17 = new byte[5];
                    for (int i = 0; i < 5; i++) {
                        dataBytes2[i] = -1;
                    }
                    if ((animCount = ResourceReader.readUShort()) > 0) {
                        animIds = new byte[animCount + 100];
                        animIdsCopy = new byte[animCount + 100];
                        animParams = new short[animCount + 100];
                        animParamsBackup = new short[animCount + 100];
                        animParamsCopy = new short[animCount + 100];
                        for (int i = 0; i < animCount; i++) {
                            animIds[i] = (byte) ResourceReader.readUByte();
                            animParams[i] = (short) ResourceReader.readUShort();
                        }
                        for (int i = animCount; i < animCount + 100; i++) {
                            animIds[i] = 0;
                            animParams[i] = -1;
                        }
                        for (int i = 0; i < animCount + 100; i++) {
                            animIdsCopy[i] = animIds[i];
                            animParamsCopy[i] = animParams[i];
                        }
                    }
                    Kart.curveTable = new int[15][];
                    for (int i = 0; i < 15; i++) {
                        Kart.curveTable[i] = new int[2];
                    }
                    ResourceReader.readUByte();
                    for (int i = 0; i < skipCount; i++) {
                        ResourceReader.skip((segmentCount = ResourceReader.readUShort()) * 14 + 6 + 20);
                    }
                    segmentCount = ResourceReader.readUShort();
                    header[0] = ResourceReader.readUByte();
                    header[1] = ResourceReader.readUByte();
                    fontSpacing = ResourceReader.readUByte() * 320 / 220 + 16 - 40;
                    lineCount = ResourceReader.readUByte() * 320 / 220 + 16 - 40;
                    lineOffset = ResourceReader.readUByte() * 240 / 176;
                    heightDivisor = ResourceReader.readUByte() * 240 / 176;
                    activeColumns = 0;
                    for (int i = 0; i < 10; i++) {
                        colorShorts[i] = (short) ResourceReader.readUShort();
                        if (colorShorts[i] >= 0) {
                            activeColumns++;
                        }
                    }
                    if (difficulty == 0) {
                        difficulty = 3;
                    }
                    int columnStep = 237 / difficulty;
                    for (int i = 0; i < difficulty; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (colorShorts[j] >= 0) {
                                colorGrid[i * 10 + j][0] = columnStep * i + columnStep * colorShorts[j] / (segmentCount - 1);
                            } else {
                                colorGrid[i * 10 + j][0] = -1;
                            }
                        }
                    }
                    angleX = new int[segmentCount];
                    angleY = new int[segmentCount];
                    bytesA = new byte[segmentCount];
                    bytesB = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        // Packed word: bit 15 flag, bits 10-14 and 5-9 signed 5-bit angles, bits 0-4 value.
                        int packedSegment = ResourceReader.readUShort();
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
                        bytesA[i] = (byte) (packedSegment & 31);
                        bytesB[i] = (byte) (packedSegment >> 15 & 1);
                    }
                    colorIndex = new int[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        colorIndex[i] = ResourceReader.readUByte();
                    }
                    dataBytes12 = new byte[segmentCount];
                    dataBytes13 = new byte[segmentCount];
                    dataBytes14 = new byte[segmentCount];
                    dataBytes15 = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        int nibbles = ResourceReader.readUShort();
                        dataBytes12[i] = (byte) (nibbles >> 12 & 15);
                        dataBytes13[i] = (byte) (nibbles >> 8 & 15);
                        dataBytes14[i] = (byte) (nibbles >> 4 & 15);
                        dataBytes15[i] = (byte) (nibbles & 15);
                    }
                    carrierIds2 = new short[segmentCount << 2];
                    dataShortsD = new short[segmentCount << 1];
                    dataShortsE = new short[segmentCount << 1];
                    dataShortsF = new short[segmentCount << 1];
                    dataShortsG = new short[segmentCount << 1];
                    collected = new boolean[segmentCount << 1];
                    for (int i = 0; i < segmentCount << 1; i++) {
                        short value = (short) ResourceReader.readUShort();
                        carrierIds2[i] = value;
                        dataShortsD[i] = value;
                    }
                    bytesA2 = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        bytesA2[i] = (byte) ResourceReader.readUByte();
                    }
                    bytesZ = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        bytesZ[i] = (byte) ResourceReader.readUByte();
                    }
                    bytesY = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        bytesY[i] = (byte) ResourceReader.readUByte();
                    }
                    segmentBytesB = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentBytesB[i] = (byte) ResourceReader.readUByte();
                    }
                    segmentBytesA = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                        segmentBytesA[i] = (byte) ResourceReader.readUByte();
                    }
                    dataTables = new int[refCount + 28][];
                    dataBlocks = new byte[refCount + 28][];
                    ready = true;
                    ResourceReader.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                System.gc();
                break;
            }
            case 5: {
                ResourceReader.open("/4");
                logoImage = ResourceReader.loadImage(header[0]);
                backImage = ResourceReader.loadImage(header[1]);
                iconFlags = new int[1024];
                frameImages = new Image[1];
                decorImages = new Image[1][154];
                panelCols = 0;
                System.gc();
                break;
            }
            case 6: {
                frameImages[panelCols] = ResourceReader.loadImage(header[2 + panelCols]);
                break;
            }
            case 7: {
                int index = panelCols++;
                getPixels(frameImages[index], iconFlags, 0, 64, 0, 0, 64, 16);
                frameImages[index] = null;
                System.gc();
                // Pre-renders one scanline image per width, fading towards the edge colors.
                Image[] rows = decorImages[index];
                int[] source = iconFlags;
                int divisor = header[5];
                int nearLimit = header[6];
                int farLimit = header[7];
                int farColor = colorBase2;
                int nearColor = colorBase3;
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
                        decorOffsets[i] = (short) (decorImages[0][i].getWidth() / frameCols);
                    }
                }
                iconFlags = null;
                System.gc();
                System.gc();
                break;
            }
            case 9: {
                ResourceReader.close();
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
                playerSlot = loadTrack(mapTable[config[0]][0], player);
                spriteNeeded[playerSlot = 5 + baseSlot] = true;
                auxCars = new Kart[2];
                for (int i = 0; i < 2; i++) {
                    auxCars[i] = new Kart(4);
                }
                if (gameMode2 == 1) {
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
                if (defaultSlot > 0) {
                    camera.active = true;
                    camera.lapIndex = 1;
                    camera.trackIndex = player.trackIndex;
                    camera.trackOffset = player.trackOffset + 95;
                    camera.posX = player.posX + 250;
                } else {
                    camera.active = false;
                }
                System.gc();
                panelCols = 0;
                ResourceReader.open("/5");
                break;
            }
            case 14: {
                for (; panelCols < 23 && !spriteNeeded[panelCols]; panelCols++) {
                }
                if (panelCols < 23) {
                    loadSpriteSlot(panelCols++, false);
                    panelRows--;
                } else {
                    panelCols = 0;
                    ResourceReader.close();
                }
                System.gc();
                break;
            }
            case 15: {
                for (int i = 0; i < sprites[4].pixels[0].length; i++) {
                    if ((sprites[4].pixels[0][i] & 0xFF000000) != 0) {
                        sprites[4].pixels[0][i] = 1711276032;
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
                frameModulo = sprites[17].measure(0);
                sprites[15].prepare(0, 0, -1, -1);
                sprites[15].finish();
                System.gc();
                break;
            }
            case 17: {
                Kart.sprites = sprites[19];
                Kart.sheetLarge = sprites[playerSlot];
                Kart.effectSheet = sprites[3];
                Kart.iconSheet = sprites[4];
                break;
            }
            case 18: {
                sprites[playerSlot].setMode(1);
                loadSprite(0, playerSlot, 6);
                dataTables[1] = null;
                dataBlocks[1] = null;
                System.gc();
                loadSprite(1, playerSlot, 5);
                for (int i = 0; i <= 7; i++) {
                    loadSprite(i + 20, playerSlot, i + 18);
                }
                System.gc();
                panelCols = 0;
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
                initRace();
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
        panelRows++;
        return false;
    }
}
