/*
 * Runs a scripted tutorial read from teach<id>.bin. start loads the steps, and each step is a list
 * of "&"-separated command lines that run when the step loads: show a tip, set the break key, set
 * the expected key, or press a key. handleKey filters the player's input. In type 1 tutorials only
 * the expected key moves to the next step, and the break key ends the tutorial at any point. The
 * listener is notified when the tutorial ends by either route.
 */
package unnamed;

public final class TutorialController implements Handler {
	private Callback listener;

	private int type;

	private String[][] steps;

	private int stepIndex;

	private int keyCode;

	private int breakKeyCode = -1;

	private String[][] stepLines;

	public boolean active;

	private Settings game;

	private int tipX;

	private int tipY;

	private String tipText;

	/**
	 * Registers itself as the handler of the shared tip box.
	 */
	public TutorialController(Settings game) {
		super();
		this.game = game;
		Settings.tipBox.handler = this;
	}

	/**
	 * Commands run as soon as they are parsed, in line order, so a later line in the same step can
	 * override an earlier key setting or tip.
	 */
	private final void loadStepLines(int step) {
		this.stepLines = new String[steps[step].length][];
		for (int i = 0; i < this.stepLines.length; i++) {
			this.stepLines[i] = Draw.split(steps[step][i], "&");
			this.parseCommand(this.stepLines[i]);
		}
	}

	/**
	 * Past the last step, stop clears the steps before the listener is called.
	 */
	private final void nextStep() {
		this.stepIndex++;
		if (this.stepIndex >= steps.length) {
			this.stop();
			if (this.listener != null) {
				this.listener.onFinished();
			}
		} else {
			this.loadStepLines(this.stepIndex);
		}
	}

	/**
	 * Unknown names give 0.
	 */
	private final int keyNameToCode(String name) {
		int code = 0;
		if (name.equals("key0")) {
			code = 1;
		} else if (name.equals("key1")) {
			code = 2;
		} else if (name.equals("key3")) {
			code = 4;
		} else if (name.equals("key7")) {
			code = 8;
		} else if (name.equals("key9")) {
			code = 10;
		} else if (name.equals("keyC")) {
			code = 19;
		} else if (name.equals("keyA")) {
			code = 17;
		} else if (name.equals("keyB")) {
			code = 18;
		} else if (name.equals("keyDown")) {
			code = 14;
		} else if (name.equals("keyLeft")) {
			code = 15;
		} else if (name.equals("keyRight")) {
			code = 16;
		} else if (name.equals("keyUp")) {
			code = 13;
		}
		return code;
	}

	/**
	 * A tip line is tip&text&x&y. Both "UIX+n" and "FX+n" give Layout.uiX + n, while "UIY+n" and
	 * "FY+n" give 50 + n, so "UIY+12" becomes 62. Plain numbers are absolute, and a value that is
	 * not an integer makes parseInt throw.
	 */
	private final void parseCommand(String[] parts) {
		if (parts[0].equals("tip")) {
			int x = 0, y = 0;
			if (parts[2].startsWith("UIX+")) {
				x = Layout.uiX + Integer.parseInt(parts[2].substring(4));
			} else if (parts[2].startsWith("FX+")) {
				x = Layout.uiX + Integer.parseInt(parts[2].substring(3));
			} else {
				x = Integer.parseInt(parts[2]);
			}

			if (parts[3].startsWith("UIY+")) {
				y = 50 + Integer.parseInt(parts[3].substring(4));
			} else if (parts[3].startsWith("FY+")) {
				y = 50 + Integer.parseInt(parts[3].substring(3));
			} else {
				y = Integer.parseInt(parts[3]);
			}
			this.tipX = x;
			this.tipY = y;
			this.tipText = parts[1];
			Settings.tipBox.showTip(tipText, this.tipX, this.tipY);
		} else if (parts[0].equals("breakKey")) {
			this.breakKeyCode = this.keyNameToCode(parts[1]);
		} else if (parts[0].equals("setKey")) {
			this.keyCode = this.keyNameToCode(parts[1]);
		} else {
			// pressKey also sets the expected key and then sends that key to the game right away.
			if (parts[0].equals("pressKey")) {
				this.keyCode = this.keyNameToCode(parts[1]);
				this.game.pressKey(this.keyCode);
			}
		}
	}

	/**
	 * The step count comes from the "step" key, and the lines come from keys step0 up to
	 * step(count-1).
	 */
	public final void start(int id) {
		ConfigFile config = ConfigFile.load("/res/data/teach" + id + ".bin");
		this.type = config.getInt("type");
		config.getStrings("init");
		steps = new String[config.getInt("step")][];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = config.getStrings("step" + i);
		}
		this.active = true;
		this.stepIndex = 0;
		// Cleared so that a break key from an earlier run does not carry over.
		this.breakKeyCode = -1;
		this.loadStepLines(this.stepIndex);
	}

	public final void stop() {
		steps = (String[][]) null;
		this.active = false;
	}

	/**
	 * Returns false when inactive, and also when the expected key advances the step, so that key
	 * reaches the game. Every other key is reported as handled.
	 */
	public final boolean handleKey(int key) {
		if (!this.active) {
			return false;
		}
		// The break key is checked before the type logic, so it ends any tutorial type.
		if (this.breakKeyCode != -1 && key == this.breakKeyCode) {
			this.stop();
			if (this.listener != null) {
				this.listener.onFinished();
			}
			return true;
		}
		if (this.type == 1) {
			if (key != this.keyCode) {
				// A wrong key goes to the tip box, and then the current tip is shown again.
				Settings.tipBox.keyPressed(key);
				Settings.tipBox.showTip(tipText, tipX, tipY);
				return true;
			} else {
				nextStep();
				return false;
			}
		}
		return true;
	}
}
