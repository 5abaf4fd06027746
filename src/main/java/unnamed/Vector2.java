/*
 * Computes a per-axis steering step: setTarget stores a point, and setOrigin then stores the
 * offset from the given origin to it, so setTarget must come first. magnitude gives the offset's
 * integer length, and clamp scales the offset down by the stored limits.
 */
package unnamed;

/** Steering step from an origin towards a target, limited per axis. */
public final class Vector2 {
    private int dx;
    private int dy;
    private int targetX;
    private int targetY;
    private int limitX;
    private int limitY;

    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public void setOrigin(int x, int y) {
        dx = targetX - x;
        dy = targetY - y;
    }

    public void setLimit(int maxX, int maxY) {
        limitX = maxX;
        limitY = maxY;
    }

    /**
     * Integer square root by counting up from 0, rounded down: dx 3, dy 4 gives sq 25 and returns
     * 5; dx 1, dy 1 gives sq 2 and returns 1.
     */
    public int magnitude() {
        int sq = dx * dx + dy * dy;
        int r = 0;
        while ((r + 1) * (r + 1) <= sq) {
            r++;
        }
        return r;
    }

    /**
     * Scales only when len passes either limit; with dx 6, limitX 3 and len 6, dx becomes 3.
     */
    public void clamp(int len) {
        if (len > limitX || len > limitY) {
            dx = dx * limitX / len;
            dy = dy * limitY / len;
        }
    }

    public int getX() {
        return dx;
    }

    public int getY() {
        return dy;
    }

    public static int manhattan(int a, int b) {
        return Math.abs(a) + Math.abs(b);
    }
}
