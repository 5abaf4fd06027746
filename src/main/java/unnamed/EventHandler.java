/*
 * Callback contract: refresh, pointer input at x and y, disposal, and string command arrays with a
 * mode byte.
 */
package unnamed;

public abstract interface EventHandler {
	public abstract void refresh();

	public abstract void handlePointer(int x, int y);

	public abstract void dispose();

	public abstract void handleCommand(String[] command, byte mode);
}
