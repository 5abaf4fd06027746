/*
 * A mutable integer x/y pair; setPos writes both coordinates at once.
 */
package unnamed;

public class Pos {
    public int x;
    public int y;

    public final void setPos(int px, int py) {
        this.x = px;
        this.y = py;
    }
}
