/*
 * Builds a new KotlinVersion from fixed numbers on each call; the singleton instance holds no
 * state.
 */
package app.lazy;

final class VersionProvider {
   public static final VersionProvider instance = new VersionProvider();

   private VersionProvider() {}

   public static final kotlin.KotlinVersion defaultVersion() {
        return new kotlin.KotlinVersion(1, 7, 21);
   }
}
