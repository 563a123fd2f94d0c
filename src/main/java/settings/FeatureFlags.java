package settings;

public class FeatureFlags {

    /**
     * Global switch that stays false until some code sets it.
     */
    public static boolean enabled = false;

}
