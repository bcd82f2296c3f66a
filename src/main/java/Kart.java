import javax.microedition.lcdui.Graphics;

/**
 * A car on the track: the player's (kind 0), a rival (1), an extra car (4) or the camera car (6).
 */
final class Kart {
    static int[][] animationTable;
    static int bonusCount;
    static int bubbleTimer;
    static int cameraIndex;
    static int[][] curveTable;
    static Sprite effectSheet;
    static Sprite iconSheet;
    static Sprite sheetLarge;
    static Sprite sprites;
    static short[][] offsetData;
    static short[][] paletteData;
    static short[][] scaleData;
    static short[][] shapeData;
    static Kart[] sharedParts;
    static int sparkTimer;
    static int stunTimer;
    static short[][] stats;

    int kind;
    boolean active;
    boolean alive;
    boolean blocked;
    boolean collided;
    boolean itemReady;
    boolean itemRolling;
    boolean slipping;
    boolean spinning;
    int itemType;
    int lap;
    int lapIndex;
    int segment;
    int trackIndex;
    int prevTrackIndex;
    int segmentPos;
    int trackOffset;
    int lateralPos;
    int posX;
    int speed;
    int velocity;
    int baseSpeed;
    int topSpeed;
    int power;
    int height;
    int steerAngle;
    int steerDir;
    int yawRate;
    int grounded;
    int boostTime;
    int spinTime;
    int recoveryTime;
    int frameTicks;
    short[] dimensions;
    int[] steps;

    Kart(int kind) {
        this.kind = kind;
    }

    static void spawn(int index) {
    }

    static void accumulateCombo(int step) {
    }

    static void resetActionState() {
    }

    void reset(int lap, int segment, int offset, int side) {
    }

    void place(int lap, int segment, int offset, int side) {
    }

    void moveAlongTrack(int distance) {
    }

    void steer(int step) {
    }

    void drive(int step, int index) {
    }

    void move(int step) {
    }

    void update() {
    }

    void update(int step) {
    }

    void checkCollisions() {
    }

    void resolveCollision() {
    }

    void resolveOverlap() {
    }

    void applyHit(int type) {
    }

    boolean computeScreenPosition(int row) {
        return false;
    }

    void saveCurve() {
    }

    void copyFrom(Kart other) {
    }

    void render() {
    }

    void renderMarker() {
    }

    void release() {
    }
}
