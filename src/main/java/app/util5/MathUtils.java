/*
 * Small numeric helpers: a tolerance check, and a pair of conversions between a value inside a
 * range and a whole percentage of that range.
 */
package app.util5;

public class MathUtils
{
    public static boolean withinTolerance(long thisTerm, long thatTerm, long maxVariance)
    {
        return Math.abs(thisTerm - thatTerm) <= maxVariance;
    }

    public static int percentOf(float upper, float lower, float target)
    {
        if(!(lower < upper))
        {
            float temp = lower;
            lower = upper;
            upper = temp;
        }

        float trueRange = upper - lower;
        if(trueRange == 0)
            return 100;

        // The target is clamped into the range and the percent is truncated: range 0..10 with
        // target 2.5 gives 25, and with target 15 gives 100.
        float mainTerm = Math.min(upper, Math.max(lower, target));
        float normalized = mainTerm - lower;
        return (int)(normalized  / trueRange * 100);
    }

    public static float interpolate(int percent, float lower, float upper)
    {
        float trueRange = upper - lower;
        // The percent is not clamped: 150 over 0..10 gives 15.
        return lower + (trueRange * percent / 100);
    }
}
