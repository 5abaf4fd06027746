/*
 * Holds a mutable int as a Value, parsed from text or given directly, and prints it back in
 * decimal.
 */
package unnamed;

public final class IntValue extends Value {
	public int value;

	public IntValue(String text)  {
		value = 0;
		value = Integer.parseInt(text);
	}

	public IntValue(int number) {
		value = 0;
		value = number;
	}

	public final String getText() {

		return Integer.toString(value);
	}
}
