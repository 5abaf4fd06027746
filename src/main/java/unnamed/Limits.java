/*
 * Holds two static short limits that are set to 998 and 999 when the class loads, so limitB is
 * always one above limitA.
 */
package unnamed;

public final class Limits {
	public static short limitA;
	public static short limitB;

	static {
		(new short[1])[0] = -1;
		(new short[1])[0] = -2;
		(new short[1])[0] = -3;
		(new short[1])[0] = -4;
		(new short[1])[0] = -5;
		(new short[1])[0] = -6;
		(new short[1])[0] = -7;
		short[][] digitKeys = { { 48 }, { 49 }, { 50 }, { 51 }, { 52 }, { 53 }, { 54 }, { 55 }, { 56 }, { 57 } };
		(new short[1])[0] = 42;
		(new short[1])[0] = 35;
		limitA = 998;
		limitB = 999;
	}
}
