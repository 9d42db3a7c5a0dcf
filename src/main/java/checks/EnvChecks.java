package checks;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Strong emulator signs. EnvironmentChecker reports code 1 when one of them holds and then skips
 * its weaker count of "generic"/"unknown" build fields.
 */
public final class EnvChecks {

    /**
     * Device files only the emulator's QEMU pipes create.
     */
    private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe"};

    private EnvChecks() {
    }

    /**
     * True for a goldfish/ranchu emulator board, an SDK or Genymotion build, or present QEMU pipe
     * files. The context is not needed by these checks; any build value may be null on odd
     * devices and then counts as no match.
     */
    public static boolean isSuspicious(Context context) {
        if (startsWith(Build.FINGERPRINT, "generic") || startsWith(Build.FINGERPRINT, "unknown"))
            return true;
        if (contains(Build.HARDWARE, "goldfish") || contains(Build.HARDWARE, "ranchu"))
            return true;
        if (contains(Build.MODEL, "google_sdk") || contains(Build.MODEL, "Emulator")
                || contains(Build.PRODUCT, "google_sdk") || contains(Build.PRODUCT, "sdk_gphone"))
            return true;
        if (contains(Build.MANUFACTURER, "Genymotion"))
            return true;
        if (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
            return true;
        for (String path : QEMU_FILES) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }
}
