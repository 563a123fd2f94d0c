/*
 * Declares nothing beyond BaseHolder; only its distinct type separates it from the parent.
 */
package app.holder;

public class MenuHolder extends BaseHolder {

}
