/*
 * Builds a compact flag string from signs of an emulator, a debug or test build, developer
 * settings, proxies, VPNs, certain installed packages and storage-encryption support. buildFlags
 * chooses the collector by thread: on the main thread only collectDeviceFlags runs, while
 * elsewhere collectEmulatorFlags runs it first and then adds network, settings, getprop and
 * encryption checks. Each positive check appends a numeric code through appendCode, which threads
 * one lazily created builder through every step. Most checks sit in their own try blocks, so a
 * failure drops only the codes that check would have added.
 */
package net.dorredex.lib;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import checks.EnvChecks;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Locale;

public abstract class EnvironmentChecker {
    /**
     * Starts the builder with the prefix FD on the first code and puts an underscore before each
     * later one, so codes 2 then 9 give FD2_9. Callers must reassign sb from the return value,
     * because a null builder is replaced by a new one.
     */
    private static StringBuilder appendCode(StringBuilder sb, int code)
    {
        if (null == sb)
            sb = new StringBuilder("FD");
        else
            sb.append("_");
        sb.append(code);
        return sb;
    }

    /**
     * Returns null when no check fires, otherwise the joined code string. The timer exists only
     * when debug is set, and its logged time covers whichever collector ran.
     */
    public static final String buildFlags(Context context, String userAgent, boolean checkNetwork, boolean processPropCheck, boolean debug)
    {
        ElapsedTimer measurer = debug ? new ElapsedTimer(debug) : null;
        StringBuilder sb;
        // On the main thread the proxy, VPN, settings, getprop and encryption checks are skipped
        // and checkNetwork is ignored.
        if (DeviceInfo.isMainThread())
            sb = collectDeviceFlags(context.getApplicationContext(), userAgent, processPropCheck, debug);
        else
            sb = collectEmulatorFlags(context.getApplicationContext(), userAgent, checkNetwork, processPropCheck, debug);
        if (measurer != null)
            measurer.logElapsed(EnvironmentChecker.class.getSimpleName());
        return sb != null ? sb.toString() : null;
    }

    private static final StringBuilder collectEmulatorFlags(Context context, String userAgent, boolean checkNetwork, boolean processPropCheck, boolean debug)
    {
        // Starts from the device flags and extends the same builder; found records that proxy code
        // 30 was added, after which the other proxy sources, the country comparison and the
        // package scan are skipped, so 30 appears at most once.
        StringBuilder sb = collectDeviceFlags(context, userAgent, processPropCheck, debug);
        // An exception in this block abandons the remaining network and package checks but keeps
        // codes already appended, since sb is reassigned after each append.
        try {
            boolean found = false;
            if (checkNetwork) {
                final String host = DeviceInfo.getPublicHost(context, debug);
                if (null != host) {
                    // A host name mentioning proxy sets found, while the suffix tests below add
                    // codes on their own; at most one of 35, 36 or 37 can match.
                    if (DeviceInfo.containsIgnoreCase(host, "proxy")) {
                        found = true;
                        sb = appendCode(sb, 30);
                    }
                    if (host.endsWith(".googleusercontent.com"))
                        sb = appendCode(sb, 34);
                    if (host.endsWith(".cn")) {
                        sb = appendCode(sb, 35);
                    } else if (host.endsWith(".ru"))
                        sb = appendCode(sb, 36);
                    else if (host.endsWith(".kp"))
                        sb = appendCode(sb, 37);
                }
            }

            if (!found) {
                ProxySelector defaultProxySelector = ProxySelector.getDefault();
                // Asks the default selector which route it would use for an HTTPS request; only a
                // first entry that is neither NO_PROXY nor DIRECT counts.
                List<Proxy> proxies = defaultProxySelector.select(URI.create("https://google.com"));
                if (proxies.size()>0 && proxies.get(0)!=Proxy.NO_PROXY && proxies.get(0).type()!=Proxy.Type.DIRECT) {
                    found = true;
                    sb = appendCode(sb, 30);
                }
            }

            if (!found) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = connMgr.getAllNetworks();
                // The scan runs only when the first array element is non-null and stops at the
                // first network with a VPN transport, so code 30 is added once.
                if (null != networks && networks.length>0 && networks[0]!=null)
                    for (int i=0; i<networks.length; i++) {
                        NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(networks[i]);
                        if (null!=networkCapabilities && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            found = true;
                            sb = appendCode(sb, 30);
                            break;
                        }
                    }
            }

            if (!found)
                try {
                    final String httpProxy = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
                    // Any global HTTP proxy setting of at least six characters counts as
                    // configured; shorter values are ignored, and a failure here is caught so the
                    // later checks still run.
                    if (httpProxy != null && httpProxy.length() >= 6) {
                        found = true;
                        sb = appendCode(sb, 30);
                    }
                } catch (Exception e) {
                    if (debug)
                        e.printStackTrace();
                }

            if (!found && checkNetwork) {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The network country code is upper-cased for comparison with the two-letter
                // lookup result; for example a network ISO of US and a lookup result of DE add
                // code 31.
                String iso = telephonyManager.getNetworkCountryIso();
                if (null != iso)
                    iso = iso.toUpperCase(Locale.US);
                // The remote lookup runs only with a two-letter network country and either a CDMA
                // radio or one of the listed mobile country codes.
                if (iso != null && iso.length() == 2)
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA       // CDMA radio
                            || context.getResources().getConfiguration().mcc == 310               // US
                            || context.getResources().getConfiguration().mcc == 250               // RU
                            || context.getResources().getConfiguration().mcc == 454               // HK
                            || context.getResources().getConfiguration().mcc == 455               // MO
                            || context.getResources().getConfiguration().mcc == 460               // CN
                            || context.getResources().getConfiguration().mcc == 467) {            // KP
                        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        String ipIsoCode = DeviceInfo.fetchIpFromUrl(context, connectMgr, "https://ipinfo.io/country", debug);
                        if (ipIsoCode != null && ipIsoCode.length()==2 && !ipIsoCode.toUpperCase(Locale.US).equals(iso))
                            sb = appendCode(sb, 31);
                    }
            }

            // Adds code 32 once if any listed package is installed; the || chain stops at the
            // first match.
            if (!found)
                if (DeviceInfo.isPackageInstalled(context, "org.adaway")
                        || DeviceInfo.isPackageInstalled(context, "org.blokada.alarm")
                        || DeviceInfo.isPackageInstalled(context, "org.blokada.alarm.dnschanger")
                        || DeviceInfo.isPackageInstalled(context, "org.blokada.origin.alarm")
                        || DeviceInfo.isPackageInstalled(context, "org.blokada.origin.alarm.dnschanger")
                        || DeviceInfo.isPackageInstalled(context, "org.jak_linux.dns66")
                        || DeviceInfo.isPackageInstalled(context, "com.frostnerd.smokescreen")
                        || DeviceInfo.isPackageInstalled(context, "com.frostnerd.dnschanger")
                        || DeviceInfo.isPackageInstalled(context, "com.simplexsolutionsinc.vpn_unlimited")
                        || DeviceInfo.isPackageInstalled(context, "com.burakgon.dnschanger")
                        || DeviceInfo.isPackageInstalled(context, "com.frostnerd.dnschanger")
                )
                    sb = appendCode(sb, 32);
        } catch (Exception e) {
            if (debug)
                e.printStackTrace();
        }

        if (processPropCheck)
            try {
                // Code 45 marks Play services reported as SERVICE_INVALID; any failure of the
                // availability call is silently ignored.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SERVICE_INVALID)
                    sb = appendCode(sb, 45);
            } catch (Exception ignore) {
            }

        try
        {
            // The default of -1 separates a missing setting (46) from an enabled one (47); a value
            // of 0 adds nothing.
            final int dev = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
            if (dev == 1)
                sb = appendCode(sb, 47);
            else if (dev == -1)
                sb = appendCode(sb, 46);
        }
        catch (Throwable t)
        {
            if (debug)
                t.printStackTrace();
        }
        try
        {
            // Reads the same key through Settings.Secure; a value of 1 adds 77 regardless of
            // whether 46 or 47 was added.
            final int dev = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
            if (dev==1)
                sb = appendCode(sb, 77);
        } catch (Throwable t) { if (debug) t.printStackTrace(); }

        boolean adbEnabled = false;
        Process process = null;
        BufferedReader reader = null;
        try
        {
            // Runs the getprop shell command and scans its output one line at a time, expecting
            // each line to start with the bracketed property name that the prefix tests match.
            process = Runtime.getRuntime().exec("getprop");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int n = 1;
            // When samsung is true the build-characteristics emulator test is skipped; it is set
            // from the hardware, manufacturer or brand names or a model starting with SM-.
            boolean samsung = Build.HARDWARE.toLowerCase(Locale.US).contains("samsung") || Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") || Build.BRAND.toLowerCase(Locale.US).contains("samsung") || Build.MODEL.startsWith("SM-");
            while (true)
            {
                String oneLine = reader.readLine();
                if (null==oneLine)
                    break;

                // The else-if chain lets each line add at most one code, while USB state and
                // config lines only set adbEnabled and add nothing themselves.
                if (!samsung && oneLine.startsWith("[ro.build.characteristics]") && DeviceInfo.containsIgnoreCase(oneLine, "emulator"))
                    sb = appendCode(sb, 50);
                else if (oneLine.startsWith("[ro.kernel.qemu]") && oneLine.endsWith("[1]"))
                    sb = appendCode(sb, 51);
                else if (oneLine.startsWith("[ro.secure]") && oneLine.endsWith("[0]"))
                    sb = appendCode(sb, 52);
                else if (oneLine.startsWith("[ro.kernel.androidboot.serialno]") && DeviceInfo.containsIgnoreCase(oneLine, "EMULATOR"))
                    sb = appendCode(sb, 60);
                else if (oneLine.startsWith("[ro.boot.serialno]") && DeviceInfo.containsIgnoreCase(oneLine, "EMULATOR"))
                    sb = appendCode(sb, 61);
                else if (oneLine.startsWith("[ro.serialno]") && DeviceInfo.containsIgnoreCase(oneLine, "EMULATOR"))
                    sb = appendCode(sb, 62);
                else if (oneLine.startsWith("[qemu.sf.fake_camera]") && (DeviceInfo.containsIgnoreCase(oneLine, "front") || DeviceInfo.containsIgnoreCase(oneLine, "back")))
                    sb = appendCode(sb, 63);
                else if (oneLine.startsWith("[sys.usb.state]") || oneLine.startsWith("[sys.usb.config]")) {
                    if (oneLine.contains("adb"))
                        adbEnabled = true;
                }

                // n numbers the lines only for the debug log and advances only when debug is on.
                if (debug)
                    DebugLogger.logLong(debug, EnvironmentChecker.class.getSimpleName() + " getprop " + (n++) + ": " + oneLine);
            }

            reader.close();
        }
        catch (Exception e) {
            if (debug)
                e.printStackTrace();
        }
        finally {
            // Closes the reader and destroys the process even when reading throws.
            if (reader != null)
                try { reader.close(); } catch (IOException ignore) { }
            if (process != null)
                process.destroy();
        }

        if (!adbEnabled) {     // If adb was enabled a previous check then do not recheck!
            try {
                // Falls back to the ADB_ENABLED global setting only when no USB property mentioned
                // adb; either source leads to a single code 79.
                adbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED) == 1;
            } catch (Exception e) {
                if (debug)
                    e.printStackTrace();
            }
        }
        if (adbEnabled)
            sb = appendCode(sb, 79);

        // encryption
		if (false == canUseEncryptedPrefs(context)) {
			// Code 85 means the encrypted preferences round trip failed; only after it succeeds is
			// the device policy encryption status read, adding 86 when unsupported.
			sb = appendCode(sb, 85);
		} else  {
			DevicePolicyManager pm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (null != pm && DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED == pm.getStorageEncryptionStatus())
				sb = appendCode(sb, 86);
		}

        return sb;
    }

    /**
     * Runs the checks that need no network lookup or shell process: build fields, user agent, VM
     * version, store package, telephony values, Wi-Fi name and an external-storage folder. Returns
     * null when none fires; the outer try keeps codes gathered so far and skips the rest on any
     * exception.
     */
    private static final StringBuilder collectDeviceFlags(Context context, String userAgent, boolean processPropCheck, boolean debug)
    {
        StringBuilder sb = null;
        try
        {
            int devQty = 0;

            // When EnvChecks.isSuspicious reports true, code 1 replaces the generic-build count;
            // otherwise code 10 needs at least two of six fields containing generic or equal to
            // unknown, so PRODUCT generic_x86 plus DEVICE unknown give devQty 2.
            if (EnvChecks.isSuspicious(context))
                sb = appendCode(sb, 1);
            else
            {
                // a failure while reading the build fields returns no flags at all
                String exclude = Build.PRODUCT;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;
                exclude = Build.DEVICE;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;
                exclude = Build.BRAND;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;
                exclude = Build.MODEL;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;
                exclude = Build.MANUFACTURER;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;
                exclude = Build.HARDWARE;
                if (exclude.contains("generic") || exclude.equals("unknown"))
                    devQty++;

                if (devQty > 1)
                    sb = appendCode(sb, 10);
            }

            final String sdk = "Android SDK built for ";
            // Code 2 is added at most once: an SDK model name takes the first branch, and the long
            // else-if otherwise matches build names, debug or test signing keys, x86 builds or an
            // emulator serial. Build.getSerial is only called from API 26 with READ_PHONE_STATE
            // granted, because the && chain stops earlier.
            if (Build.MODEL.startsWith(sdk) || Build.MODEL.contains("TiantianVM"))
                sb = appendCode(sb, 2);
            else if (Build.MODEL.toLowerCase(Locale.US).equals("andy") ||
                    Build.DEVICE.toLowerCase(Locale.US).equals("andy") ||
                    Build.DEVICE.contains("ttVM_Hdragon") ||
                    Build.DEVICE.contains("Droid4X") ||
                    Build.DEVICE.contains("nox") ||
                    Build.DEVICE.endsWith("x86") ||
                    Build.BRAND.equals("TTVM") ||
                    Build.BRAND.toLowerCase(Locale.US).equals("andy") ||
                    Build.BRAND.startsWith("cutf_cvm") ||
                    Build.BRAND.endsWith("x86") ||
                    Build.PRODUCT.contains("sdk") ||
                    Build.PRODUCT.contains("vbox") ||
                    Build.PRODUCT.toLowerCase(Locale.US).equals("andy") ||
                    Build.PRODUCT.contains("ttVM_Hdragon") ||
                    Build.PRODUCT.contains("Droid4X") ||
                    Build.PRODUCT.contains("nox") ||
                    Build.PRODUCT.endsWith("x86") ||
                    Build.MANUFACTURER.toLowerCase(Locale.US).equals("andy") ||
                    Build.MANUFACTURER.contains("MIT") ||
                    Build.MANUFACTURER.contains("nox") ||
                    Build.MANUFACTURER.contains("TiantianVM") ||
                    Build.TYPE.equals("userdebug") ||
                    Build.FINGERPRINT.contains("sdk_g") ||
                    Build.FINGERPRINT.contains("Andy") ||
                    Build.FINGERPRINT.contains("ttVM_Hdragon") ||
                    Build.FINGERPRINT.contains("x86") ||
                    DeviceInfo.containsIgnoreCase(Build.FINGERPRINT, "debug-keys") ||
                    DeviceInfo.containsIgnoreCase(Build.FINGERPRINT, "test-keys") ||
                    Build.DISPLAY.startsWith("sdk_google_phone_") ||
                    DeviceInfo.containsIgnoreCase(Build.DISPLAY, "debug-keys") ||
                    DeviceInfo.containsIgnoreCase(Build.DISPLAY, "test-keys") ||
                    Build.HARDWARE.contains("x86") ||
                    DeviceInfo.containsIgnoreCase(Build.SERIAL, "EMULATOR") ||
                    (
                            Build.VERSION.SDK_INT>=26 &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            DeviceInfo.containsIgnoreCase(Build.getSerial(), "EMULATOR")
                    )
            )
                sb = appendCode(sb, 2);

            // A caller-supplied user agent is used as given; only null triggers the lookup.
            if (null==userAgent)
                userAgent = DeviceInfo.getUserAgent(context);
            // Since && binds tighter than ||, the last test fires when the agent names an Android
            // version other than Build.VERSION.RELEASE, for example Android 9 on a device
            // reporting 11. Devices with the excluded value in product, manufacturer or brand
            // never get code 3 from the agent.
            if (null != userAgent && !userAgent.isEmpty() && (userAgent.contains("; wv)") || userAgent.startsWith("Mozilla") || userAgent.contains("Dalvik/1.6.0 ") ||  userAgent.contains("; Android ") && !userAgent.contains("; Android "+Build.VERSION.RELEASE)))
                if (!"TCL".equals(Build.PRODUCT) && !"TCL".equals(Build.MANUFACTURER) && !"TCL".equals(Build.BRAND) )
                    sb = appendCode(sb, 3);

            String value = System.getProperty("java.vm.version");
            // A VM version of exactly 1.6.0 also adds 3, so code 3 can appear twice in the result.
            if (null!=value && value.equals("1.6.0"))
                sb = appendCode(sb, 3);

            // no Play Store installed
            if (processPropCheck && DeviceInfo.isPackageInstalled(context, "com.android.vending") == false)
                sb = appendCode(sb, 4);

            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getNetworkOperatorName();
            String simOperator = telephonyManager.getSimOperatorName();
            // Code 5 needs a non-empty network operator name; then either operator name equal to
            // Android or containing Android Virtual triggers it.
            if (null != operatorName && operatorName.isEmpty() == false) {
                if ("Android".equals(operatorName) || "Android".equals(simOperator) ||
                        operatorName.contains("Android Virtual") || simOperator.contains("Android Virtual"))
                    sb = appendCode(sb, 5);
            }

            // Subscriber, line, voicemail and device identifiers are read only with
            // READ_PHONE_STATE granted; codes 6, 7 and 8 compare them with fixed patterns, such as
            // a subscriber ID ending in ten zeros.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                value = telephonyManager.getSubscriberId();
                if (null != value && (value.endsWith("0000000000") || value.equals("310260262913483")))
                    sb = appendCode(sb, 6);

                String lineNumber = telephonyManager.getLine1Number();
                String voiceMailNumber = telephonyManager.getVoiceMailNumber();
                if ((null != lineNumber && DeviceInfo.containsIgnoreCase(lineNumber, "1555521")) ||
                        (null != voiceMailNumber && (DeviceInfo.containsIgnoreCase(voiceMailNumber, "1555521") || voiceMailNumber.startsWith("15552") || voiceMailNumber.startsWith("+15552"))))
                    sb = appendCode(sb, 7);

                value = telephonyManager.getDeviceId();
                // The pattern ^0+$ needs at least one digit, so an empty device ID is not treated
                // as all zeros.
                if (null != value && (value.matches("^0+$") || DeviceInfo.containsIgnoreCase(value, "e21833235b6eef10") ||
                        DeviceInfo.containsIgnoreCase(value, "123456789"))) {
                    sb = appendCode(sb, 8);
                }
            }

            // The constant-first equals means a null Wi-Fi name simply does not match.
            if ("AndroidWifi".equals(DeviceInfo.getWifiSsid(context)))
                sb = appendCode(sb, 9);

            try {
                // Code 11 is added when a windows/BstSharedFolder directory exists under external
                // storage; a failure here is only printed in debug and ends no other check.
                final File file = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
                if (file.exists() && file.isDirectory())
                    sb = appendCode(sb, 11);
            }
            catch (Exception e) { if (debug) e.printStackTrace(); }

        }
        catch (Exception e)
        {
            if (debug) e.printStackTrace();
        }

        return sb;
    }

	/**
	 * Returns true only when a value written to an AES-256 encrypted preferences file named
	 * test_keystore reads back unchanged. Security, I/O and state failures are logged and yield
	 * false; other exception types propagate to the caller.
	 */
	public static boolean canUseEncryptedPrefs(Context context) {

		try {
			MasterKey mainKey = new MasterKey.Builder(context)
									.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
									.build();

			SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
							context,
							"test_keystore",
							mainKey,
							EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
							EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

			// Test write
			SharedPreferences.Editor sharedPreferencesEditor = encryptedSharedPreferences.edit();
			sharedPreferencesEditor.putString("TestKeyStore", "Testing");
			// commit blocks until the write finishes rather than queuing it; the default Failed is
			// read back if the key is absent.
			sharedPreferencesEditor.commit();

			String readBackTestWrite = encryptedSharedPreferences.getString("TestKeyStore","Failed");
			if (readBackTestWrite.equals("Testing")) {
				return true;
			}
		} catch (java.security.GeneralSecurityException ex) {
			Log.e(EnvironmentChecker.class.getSimpleName(), "SecurityException: Could be a keystore issue, check the error for more details message: "+ex.getMessage()+".\n Stacktrace:\n"+Log.getStackTraceString(ex));
		} catch (IOException ex) {
			Log.e(EnvironmentChecker.class.getSimpleName(), "IOException: Check to make sure you have enough disk space and that the file doesn't exist."+ex.getMessage());
		} catch (SecurityException ex) {
			Log.e(EnvironmentChecker.class.getSimpleName(), "SecurityException: "+ex.getMessage());
		} catch (IllegalStateException ex) {
			Log.e(EnvironmentChecker.class.getSimpleName(), "IllegalStateException: "+ex.getMessage());
		}

		return false;
	}

}
