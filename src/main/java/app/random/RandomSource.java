/*
 * Supplies the two base random values by delegating to the java.util.Random that each subclass
 * returns from getRandom.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource extends BaseRandom {
    public RandomSource() {
    }

    @Override
    public float nextFloat2() {
        return this.getRandom().nextFloat();
    }

    @Override
    public int nextInt2() {
        return this.getRandom().nextInt();
    }

    public abstract Random getRandom();
}
