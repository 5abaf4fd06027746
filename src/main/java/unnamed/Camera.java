/*
 * Keeps a 176 by 208 view centred on a target sprite, held inside the map, and copies its top-left
 * corner into GameMap.cameraX and cameraY.
 */
package unnamed;

/** The view of a TileMap, following one sprite. */
public final class Camera {
    /** {left, top, width, height} in world pixels */
    public int[] bounds = {0, 0, 176, 208};

    public Camera(TileMap map) {
    }

    public int getLeft() {
        return bounds[0];
    }

    public int getTop() {
        return bounds[1];
    }

    public int getWidth() {
        return bounds[2];
    }

    public int getHeight() {
        return bounds[3];
    }

    public void follow(NpcSprite target, int mapWidth, int mapHeight) {
        if (target == null) {
            return;
        }
        // Clamped to the map: with map width 400, x 50 gives -38, raised to 0; x 380 gives 292,
        // capped at 224. A map narrower than the view also gives 0.
        bounds[0] = Math.max(0, Math.min(target.x - bounds[2] / 2, mapWidth - bounds[2]));
        bounds[1] = Math.max(0, Math.min(target.y - bounds[3] / 2, mapHeight - bounds[3]));
        GameMap.cameraX = bounds[0];
        GameMap.cameraY = bounds[1];
    }
}
