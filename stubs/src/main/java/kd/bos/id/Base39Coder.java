// Stand-in for the platform's Base39Coder: writes a number in base 39 (digits, upper-case letters and "=", "/", "+"), a short text id.
package kd.bos.id;

public class Base39Coder {

	private static final char[] DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ=/+".toCharArray();

	private Base39Coder() {
	}

	public static String toString(long value) {
		if (value == 0) {
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		long v = Math.abs(value);
		while (v > 0) {
			sb.append(DIGITS[(int) (v % DIGITS.length)]);
			v /= DIGITS.length;
		}
		if (value < 0) {
			sb.append('-');
		}
		return sb.reverse().toString();
	}
}
