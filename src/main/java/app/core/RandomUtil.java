/*
 * Returns a random int in [0, max) from one shared Random, or 0 when max is zero or negative.
 */
package app.core;

import java.util.Random;

public class RandomUtil
{
    static Random random = new Random();

    public static int randomInt(int max)
    {
        if (max <= 0) return 0;

        return random.nextInt(max);
    }
}
