/*
 * Base for panels: stores position and size through setBounds and exposes a state value and flags
 * for visibility, enablement and focus.
 */
package unnamed;

public abstract class Panel {
   public int posX;
   public int posY;
   public int width;
   public int height;
   public int state = 0;
   public boolean visible = true;
   public boolean enabled = true;
   public boolean focused;

   public void setBounds(int x, int y, int w, int h) {
      this.posX = x;
      this.posY = y;
      this.width = w;
      this.height = h;
   }

   public int getHeight() {
      return this.height;
   }
}
