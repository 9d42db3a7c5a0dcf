/*
 * Static helpers that collect device and network identifiers: a SHA-1 unique ID hashed from the
 * Android ID, the gservices ID, the carrier MCC/MNC and build fields; a user agent with the brand
 * patched in; the current Wi-Fi SSID; and a public host. The public host comes first from a scan
 * of local interfaces for a reachable address outside the loopback, site-local and link-local
 * ranges. If that finds nothing, a chain of HTTP IP-echo endpoints is asked in turn, and the
 * address is formatted as an IP, host name or canonical name. Most methods swallow exceptions and
 * return null on failure, printing stack traces only in debug mode. The network helpers read the
 * active NetworkInfo to choose shorter timeouts on Wi-Fi.
 */
package net.dorredex.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract so it is not instantiated; every member is static.
 */
public abstract class DeviceInfo {

    private static final String[] mediaColumns = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};

    /*
     * BUILD SHA FROM STRING
     */

    public static String sha1(String str) {
        // Returns null when SHA-1 or the charset is unavailable or str is null, since every
        // exception is swallowed here.
        String sha1 = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 turns each char into exactly one byte, so the hash is taken over that
            // single-byte form rather than over UTF-8.
            byte[] input = str.getBytes("iso-8859-1");
            crypt.update(input, 0, input.length);
            sha1 = HexUtils.toHex(crypt.digest());
        } catch (Exception e) {
        }
        return sha1;
    }

    /**
     * Returns null when input is null or SHA-256 is unavailable, because the resulting exception
     * is caught.
     */
    public static String sha256(byte[] input) {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.update(input, 0, input.length);
            return HexUtils.toHex(crypt.digest());
        } catch (Exception ignore) {
        }
        return null;
    }

    /*
     * CHECK STRING FOR CONTAINS IGNORING CASE
     */

    public static boolean containsIgnoreCase(String str, String searchStr) {
        // An empty searchStr gives false, unlike String.contains; a null argument throws.
        final int searchStrLen = searchStr.length();
        if (searchStrLen == 0) {
            return false;
        }
        final char lowerFirst = Character.toLowerCase(searchStr.charAt(0));
        final char upperFirst = Character.toUpperCase(searchStr.charAt(0));
        // Start positions run from the last one that still fits down to 0, and a searchStr longer
        // than str makes the start negative so the loop never runs. Example: str "abcDe" and
        // searchStr "cd" start at i=3, then match at i=2.
        for (int i = str.length() - searchStrLen; i >= 0; i--) {
            final char c = str.charAt(i);
            // The cheap first-character test against both cases skips the full regionMatches call
            // at most positions.
            if (
                    (c == lowerFirst || c == upperFirst) &&
                            str.regionMatches(true, i, searchStr, 0, searchStrLen)) {
                return true;
            }
        }
        return false;
    }

    /*
     * BUILD STANDARD DEFAULT USER AGENT
     */

    public static String buildUserAgent() {
        // Rebuilds a Dalvik-style default agent from the VM version and Build fields.
        String vmVersion = System.getProperty("java.vm.version");
        String androidRelease = Build.VERSION.RELEASE;
        String androidCodeName = Build.VERSION.CODENAME;
        String androidModel = Build.MODEL;
        String androidBuildID = Build.ID;

        boolean isVmVersionValid = (vmVersion != null && vmVersion.length() >= 5);
        boolean isAndroidReleaseValid = (androidRelease != null && !androidRelease.isEmpty());
        boolean isAndroidModelValid = (androidModel != null && !androidModel.isEmpty());
        boolean isReleasedAndroid = "REL".equals(androidCodeName);
        // Null is returned on a pre-release build (codename other than REL), a VM version shorter
        // than 5 chars, or a missing release or model.
        if (!isVmVersionValid || !isReleasedAndroid || !isAndroidReleaseValid || !isAndroidModelValid) {
            return null;
        }

        StringBuilder buffer = new StringBuilder(64);
        buffer.append("Dalvik/");
        buffer.append(vmVersion);
        buffer.append(" (Linux; U; Android ");
        buffer.append(androidRelease);
        buffer.append("; ");
        buffer.append(androidModel);
        // An empty build ID drops the Build/ part, giving for example "Dalvik/2.1.0 (Linux; U;
        // Android 13; ModelX)".
        if (androidBuildID.length() > 0) {
            buffer.append(" Build/");
            buffer.append(androidBuildID);
        }
        buffer.append(")");
        return buffer.toString();
    } // END OF buildUserAgent

    /*
     * READ THE GOOGLE-SERVICES-FRAMEWORK ANDROID_ID AS HEX STRING
     */

    public static String getGsfId(Context context, boolean isDebugMode) {
        Cursor cursor = null;
        String gsfID = null;
        try {
            // The gservices provider is queried with android_id as the only selection argument,
            // and the value is read from column 1, so a result with fewer than two columns yields
            // null.
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.google.android.gsf.gservices"),
                    null, null, new String[]{"android_id"}, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {

                try {
                    // The decimal ID becomes lowercase hex, so 255 becomes "ff"; a non-numeric
                    // value leaves gsfID null.
                    long lgsfId = Long.parseLong(cursor.getString(1));
                    gsfID = Long.toHexString(lgsfId);
                    // A zero ID is treated as absent.
                    if (gsfID == null || gsfID.isEmpty() || gsfID.equals("0")) gsfID = null;
                } catch (NumberFormatException e) {
                    // NOT A NUMERIC ID
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // Errors from the provider, such as a missing provider or denied access, give null.
            if (isDebugMode) {
                e.printStackTrace();
            }
        }
        return gsfID;
    }

    public static String getPublicHost(Context context, boolean isDebugMode) {
        // Resolves a host name, letting resolvePublicHost obtain the ConnectivityManager itself.
        return resolvePublicHost(context, null, isDebugMode, HOST_TYPE_NAME);
    }

    public static String resolvePublicHost(Context context, ConnectivityManager cm, boolean isDebugMode, int format) {
        ElapsedTimer totalTime = new ElapsedTimer(isDebugMode);
        if (cm == null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // The interface scan runs first because it needs no HTTP request; only when it yields null
        // is the address fetched remotely and formatted, and null comes back if both fail.
        String publicHost = getPublicHostViaInterfaces(context, cm, isDebugMode, format);
        if (publicHost == null) {
            InetAddress address = getPublicInetAddress(context, cm, isDebugMode);
            publicHost = formatHost(address, isDebugMode, format);
        }
        totalTime.logElapsed("BUILD HOST getPublicHostProperty");
        return publicHost;  // IF ERROR -> RETURN NULL
    }

    public static String getPublicHostViaInterfaces(Context context, ConnectivityManager cm, boolean isDebugMode, int format) {
        if (cm == null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Without a connected active network, null is returned before any interface is touched.
        if (!isNetworkConnected(cm)) return null;
        ElapsedTimer totalTime = new ElapsedTimer(isDebugMode);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = isWifiConnected(activeNetwork);
        // Reachability probes get 700 ms on Wi-Fi or WiMAX and 1200 ms on other networks.
        int timeout = isWiFi ? 700 : 1200;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Addresses that are loopback, site-local or link-local come back as null and
                    // are skipped.
                    InetAddress publicAddress = filterPublicAddress(inetAddress, isDebugMode);

                    if (publicAddress != null) {
                        // isReachable can block for the full timeout on each candidate address.
                        if (publicAddress.isReachable(timeout)) {
                            String publicHost = formatHost(publicAddress, isDebugMode, format);
                            // A reachable address that fails formatting, for example a host name
                            // without a dot, does not end the scan; the next address is tried.
                            if (publicHost != null) {
                                return publicHost;
                            }
                        } else {
                            DebugLogger.logLong(isDebugMode, "BUILD HOST address is not reachable!");
                        }
                    }
                }
            }
            // Interfaces are listed again only to log the case where there are none.
            if (isDebugMode && (NetworkInterface.getNetworkInterfaces() == null ||
                    !NetworkInterface.getNetworkInterfaces().hasMoreElements())) {
                DebugLogger.logLong(isDebugMode, "BUILD HOST has no network interfaces!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalTime.logElapsed("BUILD HOST getPublicInetAddressViaNetworkInterfaces");
        return null;
    }

    public static InetAddress fetchPublicInetAddress(Context context, ConnectivityManager cm, String requestUrl, boolean isDebugMode) {
        InetAddress inetAddress = null;
        try {
            // Only the first line of the response body is used, as an IP literal or name.
            String response = fetchIpFromUrl(context, cm, requestUrl, isDebugMode);
            DebugLogger.logLong(isDebugMode, "BUILD HOST response IP: " + response);
            // Create an InetAddress object from the received IP address string
            inetAddress = InetAddress.getByName(response);
            inetAddress = filterPublicAddress(inetAddress, isDebugMode);

        } catch (Exception e) {
            if (isDebugMode) e.printStackTrace();
        }
        return inetAddress;
    }

    public static InetAddress getPublicInetAddress(Context context, ConnectivityManager cm, boolean isDebugMode) {
        InetAddress inetAddress;
        String requestUrl = "https://ipinfo.io/ip";
        // Four IP-echo endpoints are tried in this order, moving on only when the previous one
        // produced no public address; each attempt does its own connectivity check and timeouts,
        // so a full failure costs four sequential requests.
        inetAddress = fetchPublicInetAddress(context, cm, requestUrl, isDebugMode);
        if (inetAddress == null) {
            requestUrl = "https://checkip.amazonaws.com/";
            inetAddress = fetchPublicInetAddress(context, cm, requestUrl, isDebugMode);
        }
        if (inetAddress == null) {
            requestUrl = "https://api64.ipify.org";
            inetAddress = fetchPublicInetAddress(context, cm, requestUrl, isDebugMode);
        }
        if (inetAddress == null) {
            requestUrl = "https://trackip.net/ip";
            inetAddress = fetchPublicInetAddress(context, cm, requestUrl, isDebugMode);
        }
        return inetAddress; // IF ERROR -> RETURN NULL
    }

    /**
     * Returns the first line of a 2xx body, or null when there is no network, the status is not
     * 2xx, or any I/O fails.
     */
    public static String fetchIpFromUrl(Context context, ConnectivityManager cm, String requestUrl, boolean isDebugMode) {
        String responseLine = null;
        if (cm == null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (!isNetworkConnected(cm)) return null;
        ElapsedTimer totalTime = new ElapsedTimer(isDebugMode);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = isWifiConnected(activeNetwork);
        // Connect and read timeouts are each 1400 ms on Wi-Fi or WiMAX and 2400 ms on other
        // networks.
        int timeout = isWiFi ? 1400 : 2400;

        InputStream is = null;
        HttpURLConnection urlConnection = null;
        BufferedReader responseBuffer = null;
        try {
            URL url = new URL(requestUrl);
            // Proxy.NO_PROXY makes the request go direct rather than through any proxy the device
            // has configured.
            urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            DebugLogger.logLong(isDebugMode, "BUILD HOST connecting to: " + requestUrl);
            // -1 marks a failed status read, so the request falls to the non-2xx branch and the
            // code is logged.
            int responseCode = -1;
            try {
                responseCode = urlConnection.getResponseCode();
            } catch (Exception e) {
                if (isDebugMode) {
                    e.printStackTrace();
                }
            }
            // Accepts statuses 200 through 299 inclusive.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                is = urlConnection.getInputStream();
                responseBuffer = new BufferedReader(new InputStreamReader(is));
                responseLine = responseBuffer.readLine();
                DebugLogger.logLong(isDebugMode, "BUILD HOST response line: " + responseLine);
            } else {
                DebugLogger.logLong(isDebugMode, "BUILD HOST responseCode: " + responseCode);
            }
        } catch (Exception e) {
            if (isDebugMode) {
                e.printStackTrace();
            }
        } finally {
            // Cleanup runs on every path, and each close has its own catch so one failure does not
            // skip the rest.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    if (isDebugMode) {
                        e.printStackTrace();
                    }
                }
            }
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (Exception e) {
                    if (isDebugMode) {
                        e.printStackTrace();
                    }
                }
            }
        }
        totalTime.logElapsed("BUILD HOST getPublicInetAddressViaURL");
        return responseLine;  // IF ERROR -> RETURN NULL
    }

    public static String getAndroidId(Context context, boolean isDebugMode) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty value, "0", or a setting that cannot be read all give null.
            if (androidId.isEmpty() || androidId.equals("0")) {
                androidId = null;
            }
        } catch (Exception e) {
            if (isDebugMode) {
                e.printStackTrace();
            }
        }
        return androidId;
    }

    /**
     * Hashes the concatenated identifiers with SHA-1; a missing Android ID or gservices ID is
     * replaced by a fixed constant so the hash still depends on the other fields.
     */
    public static String getUniqueId(Context context, boolean isDebugMode) {

        String androidId = getAndroidId(context, isDebugMode);
        if (androidId == null) androidId = "1234567890abcdef";
        DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  androidId = " + androidId);

        String gsfAndroidId = getGsfId(context, isDebugMode);
        if (gsfAndroidId == null) gsfAndroidId = "1234567890abcdef";
        DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  gsfAndroidId = " + gsfAndroidId);

        // MCC and MNC are joined without padding or separator, so 310 and 26 give "31026"; an
        // undefined code is 0.
        String hni = Integer.toString(context.getResources().getConfiguration().mcc) +
                Integer.toString(context.getResources().getConfiguration().mnc);
        DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  Device-information - hni = " + hni);

        String buildFingerprint = Build.FINGERPRINT;
        String deviceName = Build.DEVICE;
        String boardName = Build.BOARD;
        String deviceManufacturer = Build.MANUFACTURER;
        DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  Device-information - buildFingerprint = " + buildFingerprint
                + " - deviceName = " + deviceName + " - boardName = " + boardName + " - deviceManufacturer = " + deviceManufacturer);

        // The order of the fields is part of the result, and changing it changes every ID
        // produced.
        String rawUniqueID = androidId + gsfAndroidId + hni + buildFingerprint + deviceName + boardName + deviceManufacturer;
        DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  rawUniqueID = " + rawUniqueID);

        String uniqueID = null;
        try {
            // sha1 catches its own exceptions, so a failure shows up here as a null uniqueID on
            // the success branch rather than in the catch.
            uniqueID = sha1(rawUniqueID);
            DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  SHA1-Success - uniqueID = " + uniqueID);
        } catch (Exception e) {
            DebugLogger.logLong(isDebugMode, "uniqueID_Debug:  SHA1-Exception - uniqueID = " + uniqueID);
        }
        return uniqueID;
    }

    /*
     * RETURN THE DEVICE USER_AGENT; IF IT CONTAINS THE MODEL BUT NOT THE BRAND,
     * THE BRAND IS INSERTED BEFORE THE MODEL
     */
    public static String getUserAgent(Context context) {
        // Sources are tried in order: the http.agent system property, the rebuilt Dalvik agent,
        // then the WebView default agent.
        String userAgent = System.getProperty("http.agent");
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = buildUserAgent();
            if (userAgent == null || userAgent.isEmpty()) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        }
        if (userAgent != null && !userAgent.isEmpty()) {
            String deviceModel = Build.MODEL;
            if (deviceModel != null) {
                String deviceBrand = Build.BRAND;
                // The non-empty brand check keeps the substring calls below from failing.
                if (deviceBrand != null && !deviceBrand.isEmpty()) {
                    // The brand is matched case-insensitively, but the model match on the next
                    // line is case-sensitive.
                    boolean brandFind = containsIgnoreCase(userAgent, deviceBrand);
                    if (!brandFind && userAgent.contains(deviceModel)) {
                        // The brand's first letter is uppercased with English rules, so brand
                        // "xyz" and model "M1" turn "; M1 Build/" into "; Xyz M1 Build/"; every
                        // occurrence of the model is replaced.
                        String deviceID = deviceBrand.substring(0, 1).toUpperCase(Locale.ENGLISH)
                                + deviceBrand.substring(1) + " " + deviceModel;
                        userAgent = userAgent.replace(deviceModel, deviceID);
                    }
                }
            }
        }
        return userAgent;
    }

    /*
     * RETURN THE CONNECTED NETWORK SSID
     */

    public static String getWifiSsid(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Null is returned unless the active network is Wi-Fi or WiMAX and connected.
        if (!isWifiConnected(activeNetwork)) return null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID from the connection info is tried first; "<unknown ssid>" or a blank value
        // becomes null and leads to the configured-network lookup.
        String ssid = normalizeSsid(wifiManager.getConnectionInfo().getSSID());
        if (ssid == null) {
            // SOLO SE NON SIAMO A CONOSCENZA DEL SSID E SE POSSIAMO OTTENERLO
            boolean checkAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            // From Android Q on, the configured network list is read only when fine location
            // permission is granted. The entry matching the current network ID is taken.
            if (!checkAndroidQ || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                List<WifiConfiguration> lstNetworks = wifiManager.getConfiguredNetworks();
                int netId = wifiManager.getConnectionInfo().getNetworkId();
                // If several configurations share the network ID the last one wins, and one whose
                // SSID normalizes to null sets ssid back to null.
                for (WifiConfiguration config : lstNetworks) {
                    if (config.networkId == netId) ssid = normalizeSsid(config.SSID);
                }
            }
        }
        return ssid;
    }

    /**
     * Polynomial hash in the style of String.hashCode, but 64-bit and with a large odd seed;
     * overflow wraps. The empty string returns the seed, and "a" gives 1125899906842597 * 31 + 97
     * = 34902897112120604.
     */
    public static long hashLong(String string) {
        long h = 1125899906842597L;
        int len = string.length();
        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    /**
     * Any exception from getPackageInfo, including NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pckgName) {
        boolean is_installed = true;
        try {
            context.getPackageManager().getPackageInfo(pckgName, 0);
        } catch (Exception e) {
            is_installed = false;
        }
        return is_installed;
    }

    /**
     * False for a null manager, no active network, a network that is not connected, or any
     * exception raised while asking.
     */
    public static boolean isNetworkConnected(ConnectivityManager cm) {
        try {
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isMainThread() {
        // True only when called on the thread that owns the main looper.
        return Looper.getMainLooper().isCurrentThread();
    }

    /*
     * CHECK IF NETWORK TYPE IS CONNECTED AND IF THAT NETWORK IS WiFi
     */
    public static final boolean isWifiConnected(NetworkInfo activeNetwork) {
        if (activeNetwork == null) return false;
        // WiMAX counts as Wi-Fi, and a matching type is not enough on its own: the network must
        // also be connected.
        return (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX)
                && activeNetwork.isConnected();
    }

    /**
     * Formats the given InetAddress into a host string based on the specified format type.
     *
     * @param publicAddress The InetAddress to be formatted.
     * @param isDebugMode   A boolean value indicating whether debug mode is enabled.
     * @param format        An integer representing the desired format type.
     *                      Valid values are HOST_TYPE_IP, HOST_TYPE_NAME, and HOST_TYPE_CANONICAL.
     * @return The formatted host string based on the specified format type, or null if the input address
     * is null or the format type is not recognized.
     */
    public static String formatHost(InetAddress publicAddress, boolean isDebugMode, int format) {
        String publicHost = null;
        if (publicAddress != null) {
            if (format == HOST_TYPE_IP) {
                publicHost = validateIpAddress(publicAddress.getHostAddress(), isDebugMode);
            } else if (format == HOST_TYPE_NAME) {
                // getHostName and getCanonicalHostName may do a reverse DNS lookup and fall back
                // to the literal address; an IPv4 literal is then rejected because its last label
                // is all digits, and an IPv6 literal because it has no dot.
                publicHost = validateHostName(publicAddress.getHostName(), isDebugMode);
            } else if (format == HOST_TYPE_CANONICAL) {
                publicHost = validateHostName(publicAddress.getCanonicalHostName(), isDebugMode);
            }
        }
        return publicHost;
    }

    /*
     * CHECK IF INCOMING STRING IS A validate HOST NAME
     * 1) NOT NULL, AT LEAST 4 CHARS AND CONTAINS A "."
     * 2) LAST LABEL HAS AT LEAST 2 CHARS AND IS NOT ALL DIGITS
     */

    public static String validateHostName(String givenName, boolean isDebugMode) {
        DebugLogger.logLong(isDebugMode, "BUILD HOST name check: " + givenName);
        boolean isValid = false;
        if (givenName != null && givenName.length() >= 4 && givenName.contains(".") && givenName.contains(".")) {
            String[] dom = givenName.split("\\.");
            // split drops trailing empty strings, so "abc." keeps "abc" as its last label, while
            // "...." yields an empty array and is invalid.
            if (dom.length > 0 && dom[dom.length - 1] != null) {
                int tldLength = dom[dom.length - 1].length();
                if (tldLength >= 2) {
                    boolean allDigits = true;
                    // The label is walked by code point so a surrogate pair is tested as one
                    // character.
                    for (int offset = 0; offset < tldLength; ) {
                        int codepoint = Character.codePointAt(dom[dom.length - 1], offset);
                        allDigits = allDigits && Character.isDigit(codepoint);
                        offset += Character.charCount(codepoint);
                    }
                    isValid = !allDigits;
                }
            }
        }
        if (isValid) {
            DebugLogger.logLong(isDebugMode, "BUILD HOST name found: " + givenName);
            return givenName;
        } else {
            if(givenName != null) {
                DebugLogger.logLong(isDebugMode, "BUILD HOST name invalid: " + givenName);
            }
            return null;
        }
    }

    /*
     * CHECK IF INCOMING STRING IS A validate IP ADDRESS
     * NOT NULL AND NOT EMPTY
     */

    public static String validateIpAddress(String ipAddress, boolean isDebugMode) {
        // A whitespace-only string is also rejected, but an accepted address is returned untrimmed
        // and its format is not checked.
        if (ipAddress != null && !ipAddress.trim().isEmpty()) {
            DebugLogger.logLong(isDebugMode, "BUILD HOST IP address found: " + ipAddress);
            return ipAddress;
        } else {
            DebugLogger.logLong(isDebugMode, "BUILD HOST IP address invalid: " + ipAddress);
            return null;
        }
    }

    public static InetAddress filterPublicAddress(InetAddress address, boolean isDebugMode) {
        if (address != null) {
            if (isDebugMode) {
                DebugLogger.logLong(isDebugMode, "BUILD HOST class: " + address.getClass().getSimpleName() +
                        " isLoopbackAddress: " + address.isLoopbackAddress() +
                        " isSiteLocalAddress: " + address.isSiteLocalAddress() +
                        " isLinkLocalAddress: " + address.isLinkLocalAddress() +
                        " isMulticastAddress: " + address.isMulticastAddress() +
                        " isAnyLocalAddress: " + address.isAnyLocalAddress()
                );
            }
            // Rejects loopback (127/8, ::1), site-local (10/8, 172.16/12, 192.168/16, fec0::/10)
            // and link-local (169.254/16, fe80::/10) addresses; multicast and wildcard addresses
            // are only logged and still pass.
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
                DebugLogger.logLong(isDebugMode, "BUILD HOST address is not public!");
                address = null;
            }

        }
        return address;
    }

    // <unknown ssid> OR EMPTY SSID -> NULL
    public static String normalizeSsid(String ssid) {
        String verifiedSSID = null;
        if (ssid != null) {
            // A whitespace-only SSID counts as empty; any other value except the placeholder is
            // returned unchanged, without trimming.
            boolean testEmpty = ssid.trim().isEmpty();
            boolean testUnknow = ssid.equals("<unknown ssid>");
            if (!testUnknow && !testEmpty) {
                verifiedSSID = ssid;
            }
        }
        return verifiedSSID;
    }

    /**
     * Format codes for formatHost and resolvePublicHost; they are private, so outside callers must
     * pass the literal values 1, 2 or 3, and any other value gives null.
     */
    private static final int HOST_TYPE_IP = 1;
    private static final int HOST_TYPE_NAME = 2;
    private static final int HOST_TYPE_CANONICAL = 3;
}
