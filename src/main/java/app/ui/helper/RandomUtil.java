/*
 * Maps a seed to a repeatable int in [min, max]: for min 2 and max 5, nextInt(5) % 4 + 2 lies in
 * 2..5.
 */
package app.ui.helper;

import java.util.Random;

public class RandomUtil {
    public static int seededRandomInRange(long seed, int min, int max) {
        Random rand = new Random();
        rand.setSeed(seed);
        int value = rand.nextInt(max);
        value = (value % (max - min + 1)) + min;
        return value;
    }
}
