/*
 * Reports the Kotlin runtime version string, or null when the Kotlin standard library classes are
 * absent at run time.
 */
package app.libraryversion;

import kotlin.KotlinVersion;

public abstract class KotlinVersionInfo {
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
