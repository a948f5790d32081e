/*
 * Static helpers over one shared Random.
 */
package sk.minotra.doubledriver.util;

import java.util.Random;

public class RandomNum {
	private static Random random = new Random();

	/** @return 0 .. n - 1 */
	public static int getRandomUInt(int n) {
		return random.nextInt(n);
	}

	/** @return -(n - 1) .. n - 1 */
	public static int getRandomInt(int n) {
		// For n = 3, nextInt(5) gives 0..4, and subtracting 2 gives -2..2.
		return random.nextInt((n << 1) - 1) - (n - 1);
	}
}
