/**
 * A car on the track: the player's (kind 0), a rival (1), an extra car (4) or the camera car (6).
 *
 * A car stands in a segment of the track (trackIndex, 1024 units long) at segmentPos along it and
 * posX across it (0 the middle of the road, halfRoadWidth its edge), on its lap (lapIndex). Its
 * velocity is in 1/4096 m/s; a unit of the track is a centimetre; elevation is its height above the
 * road, which the road's projection adds.
 */
final class Kart {
    static int[][] speedTable = new int[14][2];
    static int nitroCount;
    static int bubbleTimer;
    static int cameraIndex;
    static int[][] curveTable;
    static Sprite effectSheet;
    static Sprite shadowSheet;
    static Sprite playerCarSheet;
    static Sprite sprites;
    static short[][] offsetData;
    static short[][] paletteData;
    static short[][] scaleData;
    static short[][] shapeData;
    static Kart[] sharedParts;
    static int sparkTimer;
    static int stunTimer;
    static short[][] stats;

    // how near across the road a car takes an item box, in track units; a knock pushes a car aside
    // by a quarter of it
    private static final int WIDTH = 300;
    // how near across the road two cars touch: a fifth of the road, less than the cars as drawn,
    // so that a car fits between or beside two rivals abreast
    private static final int CAR_WIDTH = 120;
    // how much larger than the road's scale the car sprites are drawn
    private static final int SIZE = 4;
    // the prop reference that an item box is drawn with
    private static final int ITEM_BOX = 0;

    int kind;
    boolean active;
    boolean inView;
    boolean blocked;
    boolean collided;
    boolean itemReady;
    boolean itemRolling;
    boolean slipping;
    boolean spinning;
    int itemType;
    int lapIndex;
    int trackIndex;
    int prevTrackIndex;
    int segmentPos;
    int posX;
    int elevation;
    int velocity;
    int baseSpeed;
    int topSpeed;
    int power;
    private int cruiseSpeed;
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
    private int lane;
    private int screenX;
    private int screenY;
    private int scale;

    Kart(int kind) {
        this.kind = kind;
        dimensions = new short[14];
        steps = new int[1];
    }

    // Puts rival n on the grid, ahead of the player in two rows.
    static void spawn(int n) {
        Kart car = RaceCanvas.cars[n];
        // Rivals start in rows of two. Rivals 0 and 1 are at segment 0, offset 300; rivals 2 and 3
        // are at segment 1, offset 700. Even rivals go left of the middle and odd ones right, a
        // quarter of the road from it.
        car.place(1, n / 2, 300 + 400 * (n / 2), (n % 2 == 0 ? -1 : 1) * RaceCanvas.halfRoadWidth / 2);
        // Runs after place, so the lane the rival keeps is its side of the grid.
        car.keepLane();
        car.active = true;
    }

    // Runs the shared timers of the start, while the engines rev.
    static void tickStartTimers(int step) {
        bubbleTimer = Math.max(0, bubbleTimer - step);
        sparkTimer = Math.max(0, sparkTimer - step);
    }

    static void resetActionState() {
        stunTimer = 0;
        nitroCount = 1;
        stats = new short[1][2];
    }

    void reset(int lap, int segment, int offset, int side) {
        place(lap, segment, offset, side);
        velocity = 0;
        elevation = 0;
        spinning = false;
        slipping = false;
        spinTime = 0;
        boostTime = 0;
        itemType = 0;
        itemReady = false;
        itemRolling = false;
    }

    void place(int lap, int segment, int offset, int side) {
        lapIndex = lap;
        trackIndex = segment;
        // Set equal to the segment, so a placed car has not crossed a segment.
        prevTrackIndex = segment;
        segmentPos = offset;
        posX = side;
    }

    // Moves the car along the track, counting a lap each time it passes the last segment.
    void moveAlongTrack(int distance) {
        prevTrackIndex = trackIndex;
        segmentPos += distance;
        // These loop, so one call may cross several segments either way. Going back over segment 0
        // takes a lap off.
        while (segmentPos >= 1024) {
            segmentPos -= 1024;
            if (++trackIndex >= RaceCanvas.segmentCount) {
                trackIndex = 0;
                lapIndex++;
            }
        }
        while (segmentPos < 0) {
            segmentPos += 1024;
            if (--trackIndex < 0) {
                trackIndex = RaceCanvas.segmentCount - 1;
                lapIndex--;
            }
        }
    }

    // The player's keys: 4/6 turn, 1/3 drift, 8 brakes, * nitro.
    void steer(int step) {
        byte[] keys = RaceCanvas.keyStates;
        steerDir = 0;
        if (spinning) {
            return;
        }
        if (keys[3] > 0 || keys[7] > 0) {
            steerDir = -1;
        } else if (keys[4] > 0 || keys[8] > 0) {
            steerDir = 1;
        }
        slipping = keys[7] > 0 || keys[8] > 0;
        // across the road at a fifth of the steering angle a second at top speed, faster drifting
        yawRate = steerDir * (slipping ? 3 : 2) * steerAngle / 10 * step >> 12;
        // Scaled by the share of top speed driven, capped at full. The >> 8 keeps the product
        // inside an int, and the floor of 1 avoids a division by zero below a top speed of 256.
        posX += yawRate * (Math.min(velocity, topSpeed) >> 8) / Math.max(topSpeed >> 8, 1);
        if (keys[2] > 0) {
            // Braking takes off three times power per second, on top of what move() does.
            velocity -= 3 * power * step >> 12;
        }
        if (keys[11] < 0 && boostTime <= 0 && nitroCount > 0) {
            nitroCount--;
            // Gives three seconds of boost. A nitro starts only when no boost is running and one
            // is left.
            boostTime = 3 << 12;
            RaceCanvas.startBoost(0);
        }
        // A pickup sets itemType to -1 while the roulette rolls, so an item is used only once it
        // has a type.
        if (keys[5] < 0 && itemReady && itemType >= 0) {
            useItem();
        }
    }

    // The item hits the nearest rival ahead, within three segments; without one it boosts.
    private void useItem() {
        Kart target = null;
        for (int i = 0; i < RaceCanvas.carCount; i++) {
            Kart car = RaceCanvas.cars[i];
            // Positive when that car is ahead of this one; 3 * 1024 is three segments.
            int ahead = car.distanceTo(this);
            if (car.active && !car.spinning && ahead > 0 && ahead < 3 * 1024 && (target == null || ahead < target.distanceTo(this))) {
                target = car;
            }
        }
        if (target != null) {
            target.applyHit(itemType);
        } else {
            boostTime = 2 << 12;
        }
        itemReady = false;
        // Setting -1 keeps the key idle until the next box.
        itemType = -1;
    }

    // Driving through an item box on the track (a prop of the item sheet) takes it, counts it for
    // the collecting rule and starts the roulette in the HUD.
    private void pickUpItems() {
        int side = posX < 0 ? 0 : 1;
        // There are two prop words per segment, the left side's first. A posX of 0 counts as the
        // right side.
        int word = RaceCanvas.propWords[(trackIndex << 1) + side];
        // A top nibble of 1 marks a prop. Its low 11 bits index the prop, and bit 0x800 mirrors
        // its x to the other side.
        if ((word & 0xf000) == 0x1000 && !itemRolling && !itemReady) {
            int prop = word & 0x7ff;
            int x = RaceCanvas.propPosX[prop];
            if (x != -9999 && RaceCanvas.propRefs[prop] == ITEM_BOX && Math.abs(posX - ((word & 0x800) != 0 ? -x : x)) < WIDTH) {
                // -9999 marks the box as taken, so no car takes it again.
                RaceCanvas.propPosX[prop] = -9999;
                RaceCanvas.itemBoxPoints += 10;
                itemRolling = true;
                itemType = -1;
            }
        }
    }

    // A rival drives along its lane; its row of the speed table gives the speed that move() takes
    // it to.
    void drive(int step, int n) {
        // 90 per cent of top speed plus a quarter of the table value in per cent. A table value of
        // 40 gives the full top speed.
        cruiseSpeed = topSpeed * (90 + speedTable[n % speedTable.length][1] / 4) / 100;
        // Closes half the gap to the lane per second, and at most half per call. For example, a
        // gap of 200 shrinks by 25 at step 1024.
        posX += (lane - posX) * Math.min(step, 4096) >> 13;
    }

    // Speeds up towards the top speed, slows off the road, drifts out of curves and moves on.
    void move(int step) {
        if (!active) {
            return;
        }
        int top = kind == 1 ? cruiseSpeed : topSpeed;
        int road = RaceCanvas.halfRoadWidth;
        if (posX < -road || posX > road) {
            // Off the road the target is a third. A boost then adds a third of that.
            top /= 3;
        }
        if (boostTime > 0) {
            boostTime -= step;
            top += top / 3;
        }
        if (spinning && (spinTime -= step) <= 0) {
            spinning = false;
            spinTime = 0;
        }
        if (kind == 0 && RaceCanvas.raceFinished) {
            top = 0;
        }
        if (spinning) {
            // A spinning car gets no drive. It loses velocity * step / 8192 per call, half its
            // speed over a one-second step.
            velocity -= velocity * step >> 13;
        } else if (velocity < top) {
            velocity = Math.min(top, velocity + (power * step >> 12));
        } else {
            // Above the target, as after a boost or on leaving the road, the car slows at twice
            // the rate it speeds up.
            velocity = Math.max(top, velocity - (power * 2 * step >> 12));
        }
        velocity = Math.max(0, velocity);
        if (kind == 0) {
            // a curve pushes the car outwards, the more the faster it goes
            posX += RaceCanvas.angleX[trackIndex] * 4 * (velocity >> 8) / Math.max(topSpeed >> 8, 1) * step >> 12;
        }
        // A car stays at most twice the half-width from the middle, so it can leave the road by
        // one half-width on either side.
        posX = Math.max(-2 * road, Math.min(2 * road, posX));
        // Whole m/s times 100 cm, scaled by the step. For example, 20 m/s over a one-second step
        // is 2000 units, almost two segments.
        int distance = (velocity >> 12) * 100 * step >> 12;
        moveAlongTrack(distance);
        if (kind == 0) {
            // the distance driven, in sixteenths of a unit, for the distance rule
            RaceCanvas.distanceDriven += distance >> 4;
            pickUpItems();
        }
    }

    // The camera car stands by the start line; pushed aside, it goes back to its place.
    void update() {
        if (active && recoveryTime > 0) {
            // 341 is about a twelfth of a second on the 1/4096 s scale. The 2 << 12 set in
            // resolveOverlap lasts 25 calls.
            recoveryTime -= 341;
            // Each call closes a quarter of the gap back to the lane.
            posX += (lane - posX) / 4;
        }
    }

    // An extra car drives on at its own speed.
    void update(int step) {
        if (active) {
            velocity = baseSpeed;
            moveAlongTrack((velocity >> 12) * 100 * step >> 12);
        }
    }

    // Distance along the track from the other car to this one, in track units.
    private int distanceTo(Kart other) {
        // Whole laps are counted, so a lapped car is far behind. With 50 segments, lap 1 segment 0
        // at 100 against lap 0 segment 49 at 1000 gives 124.
        return ((lapIndex * RaceCanvas.segmentCount + trackIndex) - (other.lapIndex * RaceCanvas.segmentCount + other.trackIndex)) * 1024
                + segmentPos - other.segmentPos;
    }

    private boolean touches(Kart other) {
        // Cars touch within 200 units along and CAR_WIDTH across. A car never touches itself or an
        // inactive car.
        return other != this && other.active && Math.abs(distanceTo(other)) < 200 && Math.abs(posX - other.posX) < CAR_WIDTH;
    }

    // Marks the cars that this car runs into: the player meets the rivals and the camera car, a
    // rival is blocked by the player ahead of it.
    void checkCollisions() {
        collided = false;
        blocked = false;
        if (kind == 0) {
            for (int i = 0; i < RaceCanvas.carCount; i++) {
                Kart car = RaceCanvas.cars[i];
                if (touches(car)) {
                    collided = true;
                    car.collided = true;
                    RaceCanvas.onPlayerEvent(car, 3);
                    // Runs once for each rival touched. Each call pushes away from the first rival
                    // still touching.
                    resolveCollision();
                }
            }
            if (touches(RaceCanvas.camera)) {
                RaceCanvas.camera.collided = true;
            }
        } else if (touches(RaceCanvas.player) && distanceTo(RaceCanvas.player) < 0) {
            blocked = true;
        }
    }

    // Pushes the car back and aside from the car it ran into.
    void resolveCollision() {
        // A rival gives way to the player; the player gives way to the first rival it touches.
        Kart other = kind == 0 ? null : RaceCanvas.player;
        for (int i = 0; other == null && i < RaceCanvas.carCount; i++) {
            if (touches(RaceCanvas.cars[i])) {
                other = RaceCanvas.cars[i];
            }
        }
        if (other != null) {
            // Moves a quarter of WIDTH, 75 units, away from the other car. At the same posX the
            // car goes right.
            posX += posX < other.posX ? -WIDTH / 4 : WIDTH / 4;
            // Only the car behind is slowed, to 7/8 of the other car's speed.
            if (distanceTo(other) < 0) {
                velocity = Math.min(velocity, other.velocity * 7 / 8);
            }
        }
        collided = false;
        blocked = false;
    }

    // The camera car moves out of the player's way, for a while.
    void resolveOverlap() {
        // The lane is kept only at the first push, so repeated pushes still bring the car back to
        // its first place.
        if (recoveryTime <= 0) {
            keepLane();
        }
        posX += posX < RaceCanvas.player.posX ? -WIDTH / 4 : WIDTH / 4;
        // Two seconds, counted down by update().
        recoveryTime = 2 << 12;
        collided = false;
    }

    // A hit spins the car and halves its speed; a rival hit by the player counts for the player.
    void applyHit(int type) {
        spinning = true;
        // Two seconds of spin.
        spinTime = 2 << 12;
        velocity /= 2;
        if (kind == 1) {
            RaceCanvas.onPlayerEvent(this, 0);
        }
    }

    // Projects the car from its place in the row of the road ahead onto the screen; false where it
    // is behind the camera.
    boolean computeScreenPosition(int row) {
        int depth = RaceCanvas.rowDepth[row] + (RaceCanvas.rowStepDepth[row] * segmentPos >> 12);
        // Below a depth of 500 the car is not drawn, which also keeps the scale bounded.
        if (depth < 500) {
            return false;
        }
        int across = RaceCanvas.rowX[row] + (RaceCanvas.rowStepX[row] * segmentPos >> 12) + posX;
        int up = RaceCanvas.rowElevation[row] + (RaceCanvas.rowStepElevation[row] * segmentPos >> 12) + elevation;
        // 4096 is full size, reached where the depth equals the camera height.
        scale = (RaceCanvas.cameraHeight << 12) / depth;
        // An across position of 0 lands on column 120.
        screenX = 120 + (across * scale >> 12);
        screenY = RaceCanvas.horizonY - (up * scale >> 12);
        return true;
    }

    // Draws the car where the road puts it, from the frames of the player's car that the loading
    // put in the sprite slots (0 straight, 20 and 21 turning, 1 for the other cars); a boost
    // shows the speed lines.
    void render() {
        int slot = kind == 0 ? (steerDir < 0 ? 20 : steerDir > 0 ? 21 : 0) : 1;
        // While spinning, frames 0 and 1 alternate every two draws.
        RaceCanvas.drawSprite(slot, scale * SIZE, screenX, screenY, spinning ? (frameTicks++ >> 1 & 1) : 0);
        if (kind == 0 && boostTime > 0) {
            RaceCanvas.drawSpokes();
        }
    }

    // Draws the shadow under the car.
    void renderShadow() {
        RaceCanvas.drawSprite(5, scale * SIZE, screenX, screenY, 0);
    }

    // Keeps the lane that the car stands in, for a rival to drive along.
    void keepLane() {
        lane = posX;
    }

    void copyFrom(Kart other) {
        dimensions = new short[other.dimensions.length];
        System.arraycopy(other.dimensions, 0, dimensions, 0, dimensions.length);
        // steps is shared with the other car, while dimensions is copied.
        steps = other.steps;
        baseSpeed = other.baseSpeed;
        topSpeed = other.topSpeed;
        power = other.power;
        height = other.height;
        steerAngle = other.steerAngle;
        place(other.lapIndex, other.trackIndex, other.segmentPos, other.posX);
    }

    void release() {
        dimensions = null;
        steps = null;
    }
}
