/*
 * Enum of two constants: DARK has ordinal 0, LIGHT ordinal 1.
 */
package app.ui4;

public enum ThemeMode {
    DARK,
    LIGHT;
}
