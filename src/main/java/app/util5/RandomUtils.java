package app.util5;

import java.util.Random;

public class RandomUtils {

    static Random random = new Random();


    /**
     * @return 0 if bound is less than or equal to 0
     */
    public static int nextInt(final int bound) {
        // Result is in [0, bound). For example, bound 3 gives 0, 1 or 2.
        int ret = 0;
        if (bound > 0) {
            ret = random.nextInt(bound);
        }
        return ret;
    }


}
