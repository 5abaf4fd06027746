/*
 * Map character that picks frames from a per-direction animation table and steps across its
 * GameMap by moveStep pixels, undoing a step that isBlocked reports as colliding. It can walk
 * toward a target one axis at a time and show a face sprite above its head. setState drives both
 * the animation and the face. startSpeech enters state 8 and disables map input, and render counts
 * faceTimer down on each paint until it ends the speech. Subclasses supply turn, onStep, isBlocked
 * and paintBody.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NpcSprite extends MapSprite implements Commandable, MapObject {

    /**
     * State code read by setState: 4, 6 and 7 play column 1 of the current row, 5 plays column 2,
     * 8 leaves the face as it is, and any other value hides the face.
     */
    public byte state = 4;
    /**
     * Pixels per step used by every move helper; constructors set 12 and setFrozen swaps it with
     * savedMoveStep.
     */
    public int moveStep = 0;
    // one row per direction: mode flag (0 = single frame, 1 = sequence) followed by indices
    private int[][] animTable;
    /**
     * Row of animTable in use, which is also a direction: 0 down, 1 up, 2 left, 3 right, matching
     * tryMove and moveToward.
     */
    public int currentAnim;
    /**
     * When true, a move that makes isBlocked return true is rolled back; setFrozen sets it equal
     * to the frozen flag.
     */
    private boolean autoCollide = true;
    private boolean frozen;
    private int savedMoveStep;
    public int waitTimer;
    public GameMap map;
    public int speedScale;
    public boolean hasFocus;
    private AnimatedSprite faceImage;
    public boolean useScreenCoords;
    /**
     * Shared by all NPCs with one slot per face index 0..7; initFaceCache must run before setFace
     * or startSpeech, or indexing the null array throws.
     */
    private static AnimatedSprite[] faceCache;
    /**
     * Paints remaining before a speech in state 8 ends; render decrements it.
     */
    public int faceTimer;
    /**
     * Offset added to y by getPriority.
     */
    public int priority;
    public boolean inView;
    public boolean showFace;

    public NpcSprite(GameMap stage, String str, String str2) {
        super(str, str2);
        this.collidable = true;
        this.map = stage;
        // Every row is in mode 0, so column 1 or 2 is a frame number; for example applyAnim(3, 2)
        // shows frame 7.
        this.animTable = new int[][]{new int[]{0, 0, 1}, new int[]{0, 2, 3}, new int[]{0, 4, 5}, new int[]{0, 6, 7}};
        this.moveStep = 12;
    }

    public NpcSprite(GameMap stage, String str, Image image) {
        super(str, image);
        this.collidable = true;
        this.map = stage;
        this.animTable = new int[][]{new int[]{0, 0, 1}, new int[]{0, 2, 3}, new int[]{0, 4, 5}, new int[]{0, 6, 7}};
        this.moveStep = 12;
    }

    public NpcSprite(GameMap stage, Image image, int width, int height) {
        super(image, width, height);
        this.collidable = true;
        // Every row is flagged for sequence mode and has no indices.
        this.animTable = new int[][]{new int[]{1, -1, -1}, new int[]{1, -1, -1}, new int[]{1, -1, -1}, new int[]{1, -1, -1}};
        this.map = stage;
        this.moveStep = 12;
    }

    public NpcSprite(NpcSprite obj) {
        super(obj);
        this.collidable = true;
        // The source's table array is shared rather than copied.
        this.animTable = obj.animTable;
        this.map = obj.map;
        this.moveStep = 12;
    }




    public final void playAnim(int i) {
        applyAnim(i, (byte) 1);
    }

    /**
     * dir selects column 1 or 2 of the row; mode 0 rows set a single frame and mode 1 rows set a
     * sequence.
     */
    public final void applyAnim(int newAnim, byte dir) {
        this.currentAnim = newAnim;
        if (animTable[newAnim][0] == 0) {
            setFrame(animTable[newAnim][dir]);
        } else if (animTable[newAnim][1] == 1 && animTable[newAnim][1] != -1) {
            setSequence(animTable[newAnim][dir]);
        }
    }

    public final void startMoving() {
        active = true;
        setMoving(true);
    }

    public final void stopMoving() {
        setMoving(false);
    }

    public final void setState(byte newState) {
        state = newState;
        switch (newState) {
            case 4:
                playAnim(currentAnim);
                setFace(false, -1);
                return;
            case 5:
                applyAnim(currentAnim, (byte) 2);
                setFace(false, -1);
                return;
            case 6:
                playAnim(currentAnim);
                setFace(true, 0);
                return;
            case 7:
                playAnim(currentAnim);
                setFace(true, 0);
                return;
            case 8:
                return;
            default:
                setFace(false, -1);
                return;
        }
    }

    // target is {x, y, tolerance}
    public final boolean moveToward(int[] target) {
        if (frozen) {
            return true;
        }
        if (Math.abs(x - target[0]) > target[2]) {
            if (x < target[0]) {
                applyAnim(3, (byte) 2);
                turn(3);
            } else {
                applyAnim(2, (byte) 2);
                turn(2);
            }
            return false;
        }
        if (Math.abs(y - target[1]) > target[2]) {
            if (y < target[1]) {
                applyAnim(0, (byte) 2);
                turn(0);
            } else {
                applyAnim(1, (byte) 2);
                turn(1);
            }
            return false;
        }
        if (Math.abs(x - target[0]) <= target[2] && Math.abs(y - target[1]) <= target[2]) {
            setFrozen(true, 0);
            setState((byte) 4);
            return true;
        }
        return false;
    }

    public final int getX() {
        return useScreenCoords ? screenX() : x;
    }

    public final int getY() {
        // In map coordinates y is the baseline, so the top is y minus the height.
        return useScreenCoords ? screenY() : y - baseHeight();
    }

    public final int getWidth() {
        return useScreenCoords ? screenWidth() : baseWidth();
    }

    public final int getHeight() {
        return useScreenCoords ? screenHeight() : baseHeight();
    }




    public abstract void turn(int i);
    public abstract void onStep();

    /**
     * Unfreezing stores the current step and moves at step pixels; freezing restores the stored
     * step. Callers should alternate the two, or the saved value is overwritten.
     */
    public final void setFrozen(boolean frozen, int step) {
        this.frozen = frozen;
        if (frozen) {
            moveStep = savedMoveStep;
        } else {
            savedMoveStep = moveStep;
            moveStep = step;
        }
        autoCollide = frozen;
    }

    public final void tickIfActive() {
        if (!active) return;
        onStep();
    }

    /**
     * b is the edge coordinate to test; returns true when at the map edge or blocked, with the
     * position unchanged.
     */
    private final boolean moveDown(int b) {
        if (b < map.getHeight()) {
            moveBy(0, moveStep);
            if (autoCollide && isBlocked()) {
                moveBy(0, -moveStep);
                return true;
            }
            return false;
        }
        return true;
    }

    private final boolean moveUp(int b) {
        if (b > 0) {
            moveBy(0,  -moveStep);
            if (autoCollide && isBlocked()) {
                moveBy(0, moveStep);
                return true;
            }
            return false;
        }
        return true;
    }

    private final boolean moveLeft(int b) {
        if (b > 0) {
            moveBy( -moveStep, 0);
            if (autoCollide && isBlocked()) {
                moveBy(moveStep, 0);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * At or past the map width, the sprite is placed so its right edge sits on the width rather
     * than refused. For example, x=200 with the right edge at 216 on a width of 208 moves to
     * x=192. A blocked result restores the old x.
     */
    private final boolean moveRight(int b) {
        int rightEdge = getLeft(0) + getSpanX(0);
        int right = rightEdge - x;
        int oldX = x;
        if (b >= map.getWidth()) {
            setPosition(map.getWidth() - right, y);
        } else {
            moveBy(moveStep, 0);
        }
        if (autoCollide && isBlocked()) {
            setPosition(oldX, y);
            return true;
        }
        return false;
    }

    /**
     * Down tests the baseline y and up tests ten pixels above the top, so upward moves stop ten
     * pixels short of the edge.
     */
    public final boolean tryMove(int dir) {
        switch (dir) {
            case 0:
                return moveDown(y);
            case 1:
                return moveUp(getTop(0) - 10);
            case 2:
                return moveLeft(getLeft(0));
            case 3:
                return moveRight(getLeft(0) + getSpanX(0));
            default:
                return false;
        }
    }

    /**
     * Same as tryMove, but up and down test the exact top and bottom of the bounding box.
     */
    public final boolean tryMoveSide(int dir) {
        switch (dir) {
            case 0:
                return moveDown(getTop(0) + getSpanY(0));
            case 1:
                return moveUp(getTop(0));
            case 2:
                return moveLeft(getLeft(0));
            case 3:
                return moveRight(getLeft(0) + getSpanX(0));
            default:
                return false;
        }
    }

    public static final void initFaceCache() {
        if (faceCache != null) {
            return;
        }
        faceCache = new AnimatedSprite[8];
    }

    public abstract boolean isBlocked();

    /**
     * Indexes above 7 fall back to 0, and a negative index hides the face. Speaking with an index
     * above 0 goes to startSpeech, so face 0 is never spoken.
     */
    public final void setFace(boolean speak, int faceIdx) {
        showFace = faceIdx >= 0;
        if (faceIdx > 7) {
            faceIdx = 0;
        }
        if(speak && faceIdx > 0){
            startSpeech(faceIdx);
        }
        else if (showFace) {
            if (faceCache[faceIdx] == null) {
                faceCache[faceIdx] = new AnimatedSprite(GraphicsUtil.loadImage("/res/npc/face/" + faceIdx + ".png"), 3, 0, -1);
            }
            faceImage = faceCache[faceIdx];
            faceImage.frameDelay = 50;
            faceImage.start();
        }
    }

    /**
     * State 8 keeps setState from replacing this face, and map input stays disabled until render
     * runs the timer out.
     */
    public final void startSpeech(int faceIdx){
        setState((byte) 8);
        faceTimer = 6;
        if (faceCache[faceIdx] == null) {
            faceCache[faceIdx] = new AnimatedSprite(GraphicsUtil.loadImage("/res/npc/face/" + faceIdx + ".png"), 3, 0, -1);
        }
        faceImage = faceCache[faceIdx];
        faceImage.frameDelay = 50;
        faceImage.start();
        map.setInputEnabled(false);
    }

    /**
     * Screen mode gives three quarters of the way down, for example 40 >> 2 = 10, times 3 = 30.
     * Map mode gives the middle of the bounding box.
     */
    public final int getCenterY() {
        if (useScreenCoords) {
            return screenY() + (screenHeight() >> 2) * 3;
        }
        return getTop(0) + (getSpanY(0) >> 1);
    }

    public final void updateVisibility(Camera camera) {
        if (!visible) {
            inView = false;
            return;
        }
        int sx = boundsX();
        int sy = boundsY();
        int sw = baseWidth();
        int sh = baseHeight();
        inView = GraphicsUtil.intersects(camera.bounds, sx, sy, sw, sh);
    }

    public abstract void paintBody(Graphics g);

    /**
     * The face is centred on getX and drawn just above getY, shifted by the camera. With faceTimer
     * at 6, the seventh paint in state 8 takes it to -1. That switches to state 7, which shows
     * face 0, and re-enables input.
     */
    public final void render(Graphics g) {
        if (!visible) {
            return;
        }
        prepare();
        super.drawBase(g);
        if (faceImage != null && showFace) {
            faceImage.setPosition(getX() - GameMap.cameraX - faceImage.getWidth() / 2, getY() - GameMap.cameraY - faceImage.getHeight());
            faceImage.paint(g);
            if (state == 8) {
                faceTimer--;
                if (faceTimer < 0) {
                    setState((byte) 7);
                    map.setInputEnabled(true);
                }
            }
        }
        paintBody(g);
    }

    public final MapSprite asSprite() {
        return this;
    }

    public int getKind() {
        return 1;
    }

    public boolean isInView() {
        return inView;
    }

    public int getPriority() {
        return y + priority;
    }

    public void update() {
        tickIfActive();
    }

    public void reset() {
    }
}
