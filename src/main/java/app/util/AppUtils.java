/*
 * Static helpers for an Android app. They check network status and network quality, resolve
 * country, locale and EEA status from the store, SIM, network, MCC and geolocation, open legal
 * pages, support mail and other pages, and gate profile and gallery unlocks behind credits and a
 * confirmation dialog. They also build image-service URLs, look up translations, parse and format
 * dates and distances, and handle spans, view animations, bitmaps, files, downloads and product
 * lookups. Most methods read shared singletons such as MyApplication, DataService,
 * DataCachingManager, NavigationManager and NotificationManager2. Two lazily filled country tables
 * back the locale, EEA, MCC, unit and risk lookups, and the larger table starts as a copy of the
 * smaller one. Static fields cache executors, an image quality filter, a device check result and
 * the keys of downloads in flight.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.example.myapp.HandlerManager;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileSettings;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.R;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.RegistrationFlow;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.constants.Identifiers;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.libraries.places.api.Places;
import com.google.common.io.ByteStreams;
import com.lokalise.sdk.LokaliseResources;
import app.registration3.AnimationTiming;
import app.registration3.BasicRegistrationInformation;
import app.notifications.NotificationManager2;
import app.google.login.FacebookLoginManager;
import app.credits.CreditsOperationsFragment;
import app.text.StringUtils;
import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.EnvironmentChecker;
import net.dorredex.lib.ApiClient;
import net.dorredex.lib.StyledText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.io.ByteStreamsKt;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AppUtils
{
    /**
     * Base country table with rows for the United Kingdom, the United States (one row per MCC) and
     * Germany. getCountryList fills it once, on first use, while holding this list's own lock.
     */
    private static final ArrayList countryList = new ArrayList();
    /**
     * Extended table that getEuCountryList builds. It begins with a copy of every base row and
     * then appends further countries, so the lookups that scan it reach base rows first.
     */
    private static final ArrayList euCountryList = new ArrayList();
    /**
     * Maps url + cacheKeySuffix to the callback of a download in flight. It is created lazily and
     * read and changed only under the AppUtils class lock.
     */
    private static HashMap pendingCallbacks;
    /**
     * Lazily created single-thread scheduler. getPrimaryExecutor makes a new one when the field is
     * null or the old one was shut down.
     */
    private static ScheduledExecutorService primaryExecutor;
    private static ScheduledExecutorService secondaryExecutor;
    /**
     * Read by getColorOrDefault, where 0 means it falls back to a resource id instead of returning
     * this value.
     */
    private static int cachedColor;
    /**
     * Cached result of needsLegacyWorkAround: 0 means not computed yet, 1 means the method returns
     * true, and -1 means it returns false.
     */
    private static int deviceCheckState;
    /**
     * Quality filter fragment chosen at the first Thumbor URL built without blur and without a
     * positive quality. Later calls reuse it even if the chat-and-match setting changes.
     */
    private static String cachedQuality;

    /**
     * Delegates to hasInternetCapability. That method needs an active network whose NetworkInfo is
     * connected and whose capabilities include both INTERNET and VALIDATED, so a connected but
     * unvalidated network gives false.
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasInternetCapability(connectivityManager);
    }

    /**
     * Looks only at NetworkInfo.isConnected, so a network that is still connecting gives false
     * here, while isOnline treats it as online.
     */
    public static boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isConnectionAvailable()
    {
        return DeviceInfo.isNetworkConnected((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static boolean isHttpUrl(String serviceUrl)
    {
        return serviceUrl != null && serviceUrl.toLowerCase(Locale.US).startsWith("http");
    }

    /**
     * Asks getEeaStatus in its checkEeaOnly mode and returns true exactly when the result is 0. In
     * that mode 0 comes out when at least one of the app store, MCC, geolocation or SIM/network
     * codes maps to a table row whose EEA flag is false. A result of -2 (no listed SIM/network
     * code) or 1 gives false.
     */
    public static boolean isInEea()
    {

        int eeaResult = getEeaStatus(false, true);

        return eeaResult == 0;
    }

    /**
     * Combines app store country, MCC, geolocation and SIM/network codes into -2 (unknown), 0 or
     * 1, using the EEA flag of the matching row in getEuCountryList. getEeaFlagForCountry gives -2
     * for a null, empty or unlisted code.
     */
    private static int getEeaStatus(boolean checkNotEeaOnly, boolean checkEeaOnly)
    {
        // Each source code is looked up in the extended table, whose codes use GB. The MCC and
        // SIM/network lookups below therefore pass true to keep GB instead of UK.
        String appStoreCountryCodeEEA = DataService.getInstance().getAppStoreCountryCode();
        String mccCountryCodeEEA = AppUtils.getCountryCodeFromMcc(MyApplication.getInstance(), true);
        String geoCountryCodeEEA = null;

        // Geolocation counts only when registration data already holds a location; otherwise its
        // check stays at -2.
        if (BasicRegistrationInformation.getInstance().geoLocation != null)
        {
            geoCountryCodeEEA = BasicRegistrationInformation.getInstance().geoLocation.getCountryCode();
        }
        ArrayList simAndNetworkCountryCodes = AppUtils.getSimAndNetworkCountryCodes(true);
        boolean isAnySimAndNetworkCountryCodesNotEEA = false;
        boolean isAnySimAndNetworkCountryCodesInEEA = false;

        /*  return values for the checks
         *  -2 = unknown
         *   0 = not in the EEA
         *   1 = in the EEA
         */
        int appStoreCountryCodeEEACheck = AppUtils.getEeaFlagForCountry(appStoreCountryCodeEEA);
        int mccCountryCodeEEACheck = AppUtils.getEeaFlagForCountry(mccCountryCodeEEA);
        int geoCountryCodeEEACheck = -2; // -2 for not existent
        if (geoCountryCodeEEA != null)
        {
            geoCountryCodeEEACheck = AppUtils.getEeaFlagForCountry(geoCountryCodeEEA);
        }
        // Stays true when the SIM/network list is empty or none of its codes is in the table. In
        // that case the method returns -2 before the other sources are weighed, so a device with
        // no usable SIM or network code is unknown even when the store code is DE.
        boolean mccMcnmAllInvalid = true;
        for (int i = 0; i < simAndNetworkCountryCodes.size(); i++)
        {
            int mccMcnmEEACheck = AppUtils.getEeaFlagForCountry((String) simAndNetworkCountryCodes.get(i));

            if (mccMcnmEEACheck == 0)
            {
                isAnySimAndNetworkCountryCodesNotEEA = true;
                mccMcnmAllInvalid = false;
            }
            else if (mccMcnmEEACheck == 1)
            {
                isAnySimAndNetworkCountryCodesInEEA = true;
                mccMcnmAllInvalid = false;
            }

        }
        Logger.debug("Utils", "Adjust: isUserInEEA appStoreCountryCodeEEA: " + appStoreCountryCodeEEACheck
                   + " mccCountryCodeEEA: " + mccCountryCodeEEACheck
                   + " geoCountryCodeEEA: " + geoCountryCodeEEACheck
                   + " isAnySimAndNetworkCountryCodesNotEEA? " + isAnySimAndNetworkCountryCodesNotEEA
                   + " isAnySimAndNetworkCountryCodesInEEA? " + isAnySimAndNetworkCountryCodesInEEA
                   + " mcc: " + MyApplication.getInstance().getResources().getConfiguration().mcc);

        if (mccMcnmAllInvalid)
        {
            return -2; // in case its unknown
        }

        // Any single 0 among store, MCC, geolocation or SIM/network wins, and otherwise the result
        // is 1. For example, SIM DE with store, MCC and geolocation all unknown gives 1, while
        // adding a store code of US gives 0.
        if (checkEeaOnly)
        {
            if (appStoreCountryCodeEEACheck == 0
                    || isAnySimAndNetworkCountryCodesNotEEA
                    || mccCountryCodeEEACheck == 0
                    || geoCountryCodeEEACheck == 0)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        // Mirror of the branch above: any single 1 wins, otherwise 0. For example, SIM US and
        // store FR give 1.
        if (checkNotEeaOnly)
        {
            if (appStoreCountryCodeEEACheck == 1
                    || isAnySimAndNetworkCountryCodesInEEA
                    || mccCountryCodeEEACheck == 1
                    || geoCountryCodeEEACheck == 1)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        // With neither flag set the SIM/network results matter only for the -2 gate above. Any 0
        // among store, MCC and geolocation gives 0, otherwise any 1 gives 1, and three unknowns
        // give -2. For example, store -2, MCC 1 and geolocation -2 give 1.
        if (appStoreCountryCodeEEACheck != 0 && mccCountryCodeEEACheck != 0 && geoCountryCodeEEACheck != 0)
        {
            if (appStoreCountryCodeEEACheck == 1 || mccCountryCodeEEACheck == 1 || geoCountryCodeEEACheck == 1)
            {
                return 1;
            }
            else
            {
                return -2;
            } // in case its unknown
        }
        else
        {
            return 0;
        }

    }

    /**
     * Strips the decrypted suffix only when the URL ends with it, using replace on "/" + suffix.
     * Every occurrence of that text is removed, and a suffix without a leading slash before it
     * stays in place. Null or empty input and a failed decryption return the input unchanged.
     */
    public static String removeServiceUrlSuffix(String serviceUrl)
    {
        if (serviceUrl != null && !serviceUrl.isEmpty())
        {
            String toBeReplaced = StringCipher.decrypt("E37NQ9za73HQuxOwKaK3F6VPAfJZYuMg2W000PIxUHhGnKJ4/T7E8XjoPu45VzvC");

            if (toBeReplaced == null)
            {
                CrashReporter.logMessage("Failed to decrypt service_url suffix!");
                return serviceUrl;
            }

            if (serviceUrl.endsWith(toBeReplaced))
            {
                serviceUrl = serviceUrl.replace("/" + toBeReplaced, "");
            }
        }
        return serviceUrl;
    }

    /**
     * Appends the decrypted suffix so that exactly one slash separates the two parts. "a/" + "/s"
     * becomes "a/s", "a/" + "s" becomes "a/s", "a" + "/s" becomes "a/s" and "a" + "s" becomes
     * "a/s". A URL that already ends with the suffix, and null or empty input, come back
     * unchanged.
     */
    public static String appendServiceUrlSuffix(String serviceUrl)
    {
        if (serviceUrl != null && !serviceUrl.isEmpty())
        {
            String toBeAppended = StringCipher.decrypt("E37NQ9za73HQuxOwKaK3F6VPAfJZYuMg2W000PIxUHhGnKJ4/T7E8XjoPu45VzvC");
            if (toBeAppended == null)
            {
                CrashReporter.logMessage("Failed to decrypt service_url suffix!");
                return serviceUrl;
            }

            if (!serviceUrl.endsWith(toBeAppended))
            {
                if (serviceUrl.endsWith("/") || toBeAppended.startsWith("/"))
                {
                    if (serviceUrl.endsWith("/") && toBeAppended.startsWith("/"))
                    {
                        serviceUrl = serviceUrl + toBeAppended.replaceFirst("/", "");
                    }
                    else
                    {
                        serviceUrl = serviceUrl + toBeAppended;
                    }
                }
                else
                {
                    serviceUrl = serviceUrl + "/" + toBeAppended;
                }
            }
        }
        return serviceUrl;
    }

    public static String getImprintUrl()
    {
        return formatUrlForLocale("https://pcdn.example/app/%s/imprint_%s.html?os=android&version=%s");
    }

    public static String getTermsUrl()
    {
        return formatUrlForLocale("https://pcdn.example/app/%s/tandc_%s.html?os=android&version=%s");
    }

    public static String getPrivacyUrl()
    {
        return formatUrlForLocale("https://pcdn.example/app/%s/privacy_%s.html?os=android&version=%s");
    }

    /**
     * Fills the three %s slots with the language, the full locale code and the build version. For
     * example, a resolved locale "de_AT" yields ".../de/imprint_de_AT.html?...". Locale.ENGLISH
     * keeps the formatting independent of the device locale. The "_<locale>.htm" part is what
     * CountryInfo.matchUrl later recognises.
     */
    private static String formatUrlForLocale(String urlTemplate)
    {
        String locale = AppUtils.resolveUserLocale(true);
        return String.format(Locale.ENGLISH, urlTemplate, AppUtils.getLanguageFromLocale(locale), locale, "Y25.M8.D21.V14370761");
    }

    /**
     * Returns "" when the configuration is null or has no first locale. Otherwise it returns the
     * three-letter language code of the first locale.
     */
    public static String getIso3Language(Configuration configuration)
    {
        String iso3Language = "";

        if (configuration != null && configuration.getLocales().size() > 0 && configuration.getLocales().get(0) != null)
        {
            iso3Language = configuration.getLocales().get(0).getISO3Language();
        }

        return iso3Language;
    }

    /**
     * "de_AT" gives "de". A string without exactly one underscore falls back to its first two
     * characters, so "en" gives "en" and "a_b_c" gives "a_". Input shorter than two characters
     * with no underscore throws, and so does null.
     */
    public static String getLanguageFromLocale(String currentLocaleString)
    {
        String[] locales = currentLocaleString.split("_");
        if (locales.length == 2)
        {
            return locales[0];
        }

        return currentLocaleString.substring(0, 2);
    }

    public static String getMimeType(Uri uri)
    {
        String mimeType = null;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            ContentResolver cr = MyApplication.getInstance().getContentResolver();
            mimeType = cr.getType(uri);
        }
        else
        {
            String fileExtension = null;
            if (uri.getPath() != null)
            {
                fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
            if (fileExtension != null)
            {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension);
            }
        }

        if (mimeType != null)
        {
            mimeType = mimeType.toLowerCase(Locale.US);
        }

        return mimeType;

    }

    /**
     * Compares the name with the localized, locale-default and English names of each extended
     * table row, then with the display names of the system locales. The second loop runs even
     * after a table match, and a hit there overwrites the table's code. The method returns only
     * two-letter results. For example, "United Kingdom" with ukCode false gives "UK".
     */
    public static String getCountryCodeFromName(String countryName, boolean ukCode)
    {
        String countryCodeFromName = null;

        if (countryName != null && !countryName.isEmpty())
        {
            ArrayList countryList = getEuCountryList();

            for (int index = 0; index < countryList.size(); index++)
            {
                if (countryName.equals(((CountryInfo) countryList.get(index)).getLocalizedCountryName())
                        || countryName.equals(((CountryInfo) countryList.get(index)).getLocaleCountryName())
                        || countryName.equals(((CountryInfo) countryList.get(index)).getCountryName()))
                {
                    countryCodeFromName = ((CountryInfo) countryList.get(index)).getCountryCode();
                    break;
                }
            }

            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            for (int index = 0; index < localeList.size(); index++)
            {
                if (localeList.get(index) != null && (countryName.equals(localeList.get(index).getDisplayCountry(localeList.get(index)))
                        || countryName.equals(localeList.get(index).getDisplayCountry())))
                {
                    countryCodeFromName = getCountryCode(localeList.get(index));
                    break;
                }
            }
        }

        if (!ukCode && countryCodeFromName != null)
        {
            countryCodeFromName = countryCodeFromName.replace("GB", "UK");
        }

        if (countryCodeFromName != null && countryCodeFromName.length() == 2)
        {
            return countryCodeFromName;
        }
        return null;
    }

    /**
     * Resolves to a locale code from the base table through a chain of sources. The fast path
     * returns the row selected by selectCountryFromUrl. Otherwise the order is: exact locale from
     * the profile country or the device country, then country code alone, then the configured MCC,
     * then the network ISO, and finally "en_GB". Any exception is reported and also ends in
     * "en_GB".
     */
    public static String resolveUserLocale(boolean fast)
    {
        try
        {
            if (fast && MyApplication.getInstance().staticCountryInfo != null)
            {
                return MyApplication.getInstance().staticCountryInfo.getLocaleCode();
            }

            String userLocale;
            String userCountry = null;

            ArrayList countryList = getCountryList();

            UserProfile userProfile = DataCachingManager.getInstance().getCurrentUser();

            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            Locale deviceLocale = localeList.get(0);
            // localeList.get(0) can be null for an empty list. The resulting exception lands in
            // the catch below and yields the default locale code.
            String userLanguage = deviceLocale.getLanguage().toLowerCase(Locale.US);

            if (userProfile != null && userProfile.getCountry() != null)
            {
                // The profile stores UK while the table uses GB, so the profile country is
                // converted before matching.
                userCountry = userProfile.getCountry().replace("UK", "GB");
                userLocale = userLanguage + "_" + userCountry;
            }
            else
            {
                userCountry = deviceLocale.getCountry().toUpperCase(Locale.US);

                // Replaces a numeric region code inside the device country with the matching
                // two-letter code, for example "826" with "GB". Any other country text passes
                // through unchanged.
                for (int i = 0; i < countryList.size(); i++)
                {
                    userCountry = userCountry.replace(((CountryInfo) countryList.get(i)).numericCode, ((CountryInfo) countryList.get(i)).getCountryCode());
                }

                userLocale = userLanguage + "_" + userCountry;

            }

            Logger.debug("Utils", "Locale userCountry: " + userCountry + " userLocale: " + userLocale);


            // Only the three base countries can match here. For example, a device set to de_AT
            // with no profile misses the exact and country steps, then MCC 262 resolves to
            // "de_DE".
            for (int i = 0; i < countryList.size(); i++)
            {
                if (((CountryInfo) countryList.get(i)).getLocaleCode().equals(userLocale))
                {
                    return ((CountryInfo) countryList.get(i)).getLocaleCode();
                }
            }


            if (userCountry != null)
            {
                for (int i = 0; i < countryList.size(); i++)
                {
                    if (((CountryInfo) countryList.get(i)).getCountryCode().equals(userCountry))
                    {
                        return ((CountryInfo) countryList.get(i)).getLocaleCode();
                    }
                }
            }

            int mcc = MyApplication.getInstance().getResources().getConfiguration().mcc;
            if (mcc > 0)
            {
                for (int i = 0; i < countryList.size(); i++)
                {
                    if (((CountryInfo) countryList.get(i)).mcc == mcc)
                    {
                        return ((CountryInfo) countryList.get(i)).getLocaleCode();
                    }
                }
            }

            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            String currentCountry = tm.getNetworkCountryIso();

            if (currentCountry != null)
            {
                currentCountry = currentCountry.trim().toUpperCase(Locale.US);
                for (int i = 0; i < countryList.size(); i++)
                {
                    if (((CountryInfo) countryList.get(i)).getCountryCode().equals(currentCountry))
                    {
                        return ((CountryInfo) countryList.get(i)).getLocaleCode();
                    }
                }
            }
        }
        catch (Throwable th1)
        {
            CrashReporter.report(th1);
        }

        return CountryInfo.getDefaultLocaleCode();
    }

    /**
     * Returns android.R.color.transparent as a resource id when cachedColor is 0, so callers
     * receive either the cached value or a resource id.
     */
    public static int getColorOrDefault()
    {
        if (cachedColor == 0)
        {
            return getTransparentColorRes();
        }
        return cachedColor;
    }

    /**
     * Deletes depth-first. The children's own results are ignored, so the return value is only the
     * delete of the top entry, which fails if a child remained. listFiles gives null for a plain
     * file, so no recursion happens there. A null or missing entry returns false.
     */
    public static boolean deleteRecursively(File fileOrDirectory)
    {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
        {
            return false;
        }

        File[] children = fileOrDirectory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                AppUtils.deleteRecursively(child);
            }
        }

        return fileOrDirectory.delete();
    }

    public static void openMailApp()
    {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:");
        emailIntent.setData(data);

        PackageManager packageManager = MyApplication.getInstance().getPackageManager();
        // Lists every activity that can view a bare mailto: URI. These are the installed mail
        // apps, and the chooser below starts their launchers rather than a compose screen.
        List activities = packageManager.queryIntentActivities(emailIntent, 0);
        boolean isIntentSafe = !activities.isEmpty();

        if (isIntentSafe)
        {
            // The first app's launch intent becomes the chooser target. The remaining apps are
            // added below as initial intents, so that every mail app shows up in one chooser.
            Intent openInChooser = Intent.createChooser(packageManager.getLaunchIntentForPackage(((ResolveInfo) activities.get(0)).activityInfo.packageName), MyApplication.getInstance().getString(R.string.tinderWeb_openmailapp_choosertitle));

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            // Starts at 1 because index 0 is already the chooser target.
            for (int i = 1; i < activities.size(); i++)
            {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = (ResolveInfo) activities.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }

            // Convert intentList to array
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[0]);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            // NEW_TASK is needed because the chooser starts from the application context, not from
            // an activity.
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (openInChooser.resolveActivity(MyApplication.getInstance().getPackageManager()) != null)
            {
                MyApplication.getInstance().startActivity(openInChooser);
            }
        }
    }

    /**
     * The support link of the start page and settings: the support is reached by the feedback
     * mail.
     */
    public static void openSupport()
    {
        sendFeedbackEmail();
    }

    /**
     * Opens the legal pages on the general terms tab; withFaq keeps the third tab.
     */
    public static void openGeneralTerms(boolean withFaq)
    {
        Bundle args = new Bundle();
        args.putBoolean("HAS_FAQ_IDENTIFIER", withFaq);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Legal_GeneralTerms, args);
    }

    /**
     * Opens the legal pages on the data privacy tab; withFaq keeps the third tab.
     */
    public static void openPrivacyPolicy(boolean withFaq)
    {
        Bundle args = new Bundle();
        args.putBoolean("HAS_FAQ_IDENTIFIER", withFaq);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Legal_DataPrivacy, args);
    }

    /**
     * Builds a feedback mail through ACTION_SENDTO with mailto:, which limits handlers to mail
     * apps. The body template receives six arguments: username, build version, OS version, device,
     * an optional help-request line and an empty string. Nothing starts when no app resolves the
     * intent.
     */
    public static void sendFeedbackEmail()
    {
        String recipient = MyApplication.getInstance().getString(R.string.home_hamburger_feedback_emailrecipient);
        String subject = MyApplication.getInstance().getString(R.string.home_hamburger_feedback_emailsubject);
        String username = "";

        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getUsername() != null)
        {
            username = DataCachingManager.getInstance().getCurrentUser().getUsername();
        }
        else
        {
            // A missing user or username becomes a single space in the body.
            username = " ";
        }

        String androidVersion = "Android " + Build.VERSION.RELEASE + " (sdk=" + Build.VERSION.SDK_INT + ")";
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

        String slug = "";

        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSlug() != null && !DataCachingManager.getInstance().getCurrentUser().getSlug().isEmpty())
        {
            // The help-request id stands on its own line.
            slug = "\nHelp-request-ID: " + DataCachingManager.getInstance().getCurrentUser().getSlug() + "\n";
        }

        String motto = MyApplication.getInstance().getString(R.string.home_hamburger_feedback_emailmotto, username, "Y25.M8.D21.V14370761", androidVersion, deviceName, slug, "");

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, motto);

        if (intent.resolveActivity(MyApplication.getInstance().getPackageManager()) != null)
        {
            MyApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Divides by the system display density and truncates. For example, 1080 px at density 2.625
     * gives 411.
     */
    public static int pxToDp(int px)
    {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * mutate() gives this drawable its own state, so setting the square size × size bounds does
     * not change other users of the same resource. verticalAlignment takes
     * ImageSpan/DynamicDrawableSpan alignment constants.
     */
    public static ImageSpan createImageSpan(Context context, int drawableResId, int size, int verticalAlignment)
    {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        drawable.mutate();
        drawable.setBounds(0, 0, size, size);

        return new ImageSpan(drawable, verticalAlignment);
    }

    /**
     * Returns false for every argument.
     */
    public static boolean canShowOffer(DataService dataService)
    {
        return false;
    }

    /**
     * Converts the app's display height to dp with pxToDp, which uses the system density. For
     * example, 2400 px at density 2.75 is 872 dp, which is above 800, so the result is 40; 1280 px
     * at density 2 is 640 dp, so the result is 20.
     */
    public static int getHeightBasedLimit()
    {
        DisplayMetrics displayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        int pxContentHeight = displayMetrics.heightPixels;

        if (pxToDp(pxContentHeight) > 800)
        {
            return 40;
        }
        else
        {
            return 20;
        }
    }

    /**
     * The only effect is hiding the soft keyboard through NavigationManager, and only when it
     * exists.
     */
    public static void refreshCurrentPage()
    {
        NavigationManager viewManager = NavigationManager.getInstance();

        if (viewManager != null)
        {
            viewManager.hideKeyboard();
        }
    }

    /**
     * Makes the first occurrence of clickableText clickable. When it is absent and fillWhole is
     * set, the whole message gets the span. With neither, the view is left untouched.
     * LinkMovementMethod is required for spans to receive clicks, and the transparent highlight
     * removes the tap highlight.
     */
    public static void setClickableSpanOnText(final TextView textView, String message, String clickableText, final ClickableSpan clickableSpan, boolean fillWhole)
    {
        int clickableTextPosition = message.indexOf(clickableText);
        if (clickableTextPosition >= 0 || fillWhole)
        {
            StyledText styledString = new StyledText(message, textView.getTypeface(), true);
            styledString.applySpan(clickableText);
            if (clickableTextPosition >= 0)
            {

                int clickableTextStart = clickableTextPosition;
                int clickableTextEnd = clickableTextPosition + clickableText.length();

                styledString.setSpan(clickableSpan, clickableTextStart, clickableTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if (fillWhole)
            {
                styledString.setSpan(clickableSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(styledString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * The same as setClickableSpanOnText with two spans, each on the first occurrence of its text.
     * The whole-message fallback uses clickableSpan1 and applies only when both texts are missing.
     * Overlapping texts get both spans.
     */
    public static void setTwoClickableSpans(final TextView textView, String message, String clickableText1, String clickableText2, final ClickableSpan clickableSpan1, final ClickableSpan clickableSpan2, boolean fillWhole)
    {
        int clickableTextPosition1 = message.indexOf(clickableText1);
        int clickableTextPosition2 = message.indexOf(clickableText2);
        if (clickableTextPosition1 >= 0 || clickableTextPosition2 >= 0 || fillWhole)
        {
            SpannableString spannableString = new SpannableString(message);

            if (clickableTextPosition1 >= 0)
            {

                int clickableTextStart1 = clickableTextPosition1;
                int clickableTextEnd1 = clickableTextPosition1 + clickableText1.length();

                spannableString.setSpan(clickableSpan1, clickableTextStart1, clickableTextEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (clickableTextPosition2 >= 0)
            {

                int clickableTextStart2 = clickableTextPosition2;
                int clickableTextEnd2 = clickableTextPosition2 + clickableText2.length();

                spannableString.setSpan(clickableSpan2, clickableTextStart2, clickableTextEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (fillWhole && clickableTextPosition1 == -1 && clickableTextPosition2 == -1)
            {
                spannableString.setSpan(clickableSpan1, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);

        }
    }

    /**
     * Pre-opens the soft keyboard at most once per five minutes per process. The timestamp is
     * stored before anything is posted, so a run skipped later because MainActivity is in the
     * background still uses up the window.
     */
    public static void warmupKeyboard(Activity activity, View reason)
    {
        Logger.debug("Utils", "warmupKeyboard");

        long currentTime = System.currentTimeMillis();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || reason == null || currentTime <= (MyApplication.getInstance().lastWarmupTime + 300000L)) // every 5 minutes.
        {
            return;
        }

        // The timestamp lives on MyApplication, so the throttle is shared by every caller and
        // every activity.
        MyApplication.getInstance().lastWarmupTime = currentTime;

        long delay = AnimationTiming.getKeyboardWarmupDelay();
        final Runnable hideKeyboard = () ->
        {
            // This runs later on the view's queue, so the activity state is checked again when it
            // runs, not only when it was posted.
            if (activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }

            if (NavigationManager.getInstance().getInputMethodManager() != null)
            {
                Logger.debug("Utils", "warmupKeyboard hide");
                NavigationManager.getInstance().getInputMethodManager().hideSoftInputFromWindow(reason.getWindowToken(), 0);
            }
        };


        // Shows and immediately hides, then hides again after AnimationTiming.getKeyboardWarmupDelay(); skipped
        // while MainActivity is not in the foreground.
        reason.postDelayed(() ->
        {
            if (!MainActivity.getInstance().isInForeground())
            {
                return;
            }

            Logger.debug("Utils", "warmupKeyboard show");
            reason.requestFocus();
            if (NavigationManager.getInstance().getInputMethodManager() != null)
            {
                NavigationManager.getInstance().getInputMethodManager().showSoftInput(reason, 0);
                NavigationManager.getInstance().getInputMethodManager().hideSoftInputFromWindow(reason.getWindowToken(), 0);
            }
            // Together with the post below, two delayed hides are queued, both delay after their
            // own posting. The second catches a keyboard that the show above leaves open after its
            // immediate hide.
            reason.postDelayed(hideKeyboard, delay);


        }, 0);

        reason.postDelayed(hideKeyboard, delay);
    }

    /**
     * Fills the version URL template from MainActivity's resources. Without MainActivity, or with
     * a template error, the exception is reported and "" is returned.
     */
    public static String getFormattedVersionString()
    {
        try
        {
            return String.format(MainActivity.getInstance().getString(R.string.home_hamburger_versionurl_template), "Y25.M8.D21.V14370761");
        }
        catch (Exception exception)
        {
            CrashReporter.report(exception);
        }

        return "";
    }

    /**
     * True when any one of four conditions holds: credits at or above the sale threshold, a
     * purchase in progress, the unlock flag in preferences, or the sale flag on the product list.
     */
    public static boolean isPremiumOrOnSale()
    {
        return DataService.getInstance().getTotalCredits() >= DataService.getInstance().getSaleCreditThreshold()
                || CreditsOperationsFragment.isPurchaseInProgress
                || SharedPreferencesManager.getInstance().isMpUnlocked()
                || CatlopProductList.HAS_MP_IN_SALE;
    }

    /**
     * Avoids repeating the maker when the model string already starts with it; the check is
     * case-sensitive. For example, maker "acme" and model "acme X1" give "Acme X1", while model
     * "Z5" gives "Acme Z5".
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalizeWords(model);
        }
        else
        {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start or after whitespace. Non-letters do not reset
     * the flag, so "9lives x" becomes "9Lives X". Null or empty input comes back as it is.
     */
    private static String capitalizeWords(String input)
    {
        if (TextUtils.isEmpty(input))
        {
            return input;
        }

        char[] chars = input.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
            }
            else
            {
                if (Character.isWhitespace(c))
                {
                    capitalizeNext = true;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void showUserGallery(String slug, int hiddenGalleryPrice)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param1.name(), slug);
        pageParameters.putInt(Identifiers.ParameterKeysIdentifiers.param2.name(), hiddenGalleryPrice);

        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_UserGallery, pageParameters);
    }

    public static void showUserProfileDirect(String slug)
    {
        showUserProfileOrGate(slug, null, true);
    }

    public static void showUserProfile(String slug, String fromPageShort)
    {
        showUserProfileOrGate(slug, fromPageShort, false);
    }

    /**
     * openPageDirect always shows the profile. Otherwise the slug's visibility is checked only on
     * the like-me list and the visitors list, and every other page shows the profile.
     */
    public static void showUserProfileOrGate(String slug, String fromPageShort, boolean openPageDirect)
    {
        Logger.debug("Utils", "blockedDebug:     Utils - showUserProfile(slug = " + slug + ")");

        if (openPageDirect)
        {
            showUserProfileControlled(slug, fromPageShort, true);
        }
        else
        {
            boolean isPageElegibleForBlocking = false;

            Identifiers.PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();

            if (currentPage != null
                    && (currentPage.equals(Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST)
                    || currentPage.equals(Identifiers.PageIdentifier.PAGE_VISITORS_LIST)))
            {
                isPageElegibleForBlocking = true;
            }

            if (isPageElegibleForBlocking)
            {
                showUserProfileControlled(slug, fromPageShort, DataCachingManager.getInstance().isPageVisibleForSlug(slug, currentPage));
            }
            else
            {
                showUserProfileControlled(slug, fromPageShort, true);
            }
        }
    }

    /**
     * Opens the own profile page when the slug is the current user's and a user is cached, or when
     * displayUser is set. Otherwise it goes to the paid unlock path. That path does nothing while
     * notifications are pending or when the slug is hidden.
     */
    private static void showUserProfileControlled(String slug, String fromPageShort, boolean displayUser)
    {
        Logger.debug("Utils", "blockedDebug:     Utils - showUserProfileControlled(slug = " + slug + ", canAccessUserProfile = " + displayUser + ")");

        DataService dataService = DataService.getInstance();
        // The slug belongs to the current user so we have to open our private profile page
        boolean openCurrentPage = DataCachingManager.getInstance().isCurrentUserSlug(slug);

        if ((DataCachingManager.getInstance().getCurrentUser() != null && openCurrentPage) || displayUser)
        {
            Bundle pageParameters = new Bundle();
            pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param1.name(), slug);
            pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param2.name(), fromPageShort);

            Identifiers.PageIdentifier page = Identifiers.PageIdentifier.Page_Profile;
            if (openCurrentPage)
            {
                page = Identifiers.PageIdentifier.Page_Profile_Own;
            }
            NavigationManager.getInstance().goToPage(page, pageParameters);
        }
        else
        {
            if (!NotificationManager2.getInstance().hasPendingNotifications())
            {
                if (!DataCachingManager.getInstance().isHiddenSlug(slug))
                {
                    // The unlock costs 5 credits. For example, a balance of 3 gives
                    // newCreditAmount -2, which is insufficient and leads to the buy-credits
                    // promo.
                    int costs = 5;
                    int newCreditAmount = dataService.getCreditBalance() - costs;
                    boolean sufficientCredits = newCreditAmount >= 0;

                    // Missing settings count as automatic redemption, so the profile is unlocked
                    // without a dialog.
                    if (dataService.getSettingsResponse() == null || dataService.getSettingsResponse().redeemCreditsAutomatically())
                    {
                        if (sufficientCredits)
                        {
                            dataService.unlockProfile(slug);
                            NavigationManager.getInstance().showLoadingSymbol(false);
                        }
                        else
                        {
                            showBuyCreditsPromoC();
                        }
                    }
                    else
                    {
                        if (sufficientCredits)
                        {
                            // Confirm only unlocks. Checking the box also turns on automatic
                            // redemption locally and on the server. Unchecking only turns it off,
                            // without unlocking.
                            Runnable onConfirm = () ->
                            {
                                dataService.unlockProfile(slug);
                                NavigationManager.getInstance().showLoadingSymbol(false);
                            };
                            Runnable onCheckboxCheckedRunnable = () ->
                            {
                                Logger.debug("Utils", "blurredDebug:    Utils - showUserProfileControlled() - onCheckboxCheckedRunnable");
                                // sufficientCredits is the value captured when the dialog was
                                // built; the balance is not read again at tap time.
                                if (sufficientCredits)
                                {
                                    dataService.unlockProfile(slug);
                                    NavigationManager.getInstance().showLoadingSymbol(false);
                                    if (dataService.getSettingsResponse() != null && !dataService.getSettingsResponse().redeemCreditsAutomatically())
                                    {
                                        Logger.debug("Utils", "blurredDebug:    Utils - showUserProfileControlled() - onCheckboxCheckedRunnable - setting auto_unlock_images to true");
                                        dataService.getSettingsResponse().setRedeemCreditsAutomatically(true);
                                        // buildSettingsUpdateRequest copies the current settings,
                                        // so that only auto-unlock changes in the update.
                                        SettingsUpdateRequestDto updatedSettings = buildSettingsUpdateRequest();
                                        updatedSettings.setAutoUnlockImages(true);
                                        dataService.updateSettings(updatedSettings);
                                    }
                                }
                                else
                                {
                                    showBuyCreditsPromoC();
                                }
                            };
                            Runnable onCheckboxUncheckedRunnable = () ->
                            {
                                Logger.debug("Utils", "blurredDebug:    Utils - showUserProfileControlled() - onCheckboxUncheckedRunnable");
                                if (dataService.getSettingsResponse() != null && dataService.getSettingsResponse().redeemCreditsAutomatically())
                                {
                                    Logger.debug("Utils", "blurredDebug:    Utils - showUserProfileControlled() - onCheckboxUncheckedRunnable - setting auto_unlock_images to false");
                                    dataService.getSettingsResponse().setRedeemCreditsAutomatically(false);
                                    SettingsUpdateRequestDto updatedSettings = buildSettingsUpdateRequest();
                                    updatedSettings.setAutoUnlockImages(false);
                                    dataService.updateSettings(updatedSettings);
                                }
                            };

                            HashMap content = NotificationManager2.getInstance().getStore().buildUnlockProfileNotification(fromPageShort, costs, newCreditAmount, onCheckboxCheckedRunnable, onCheckboxUncheckedRunnable, onConfirm, null);
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_Unlock_Profile, content);

                            // Marks the dialog as seen once, both in memory and in preferences.
                            if (!DataService.getInstance().isPromoShown())
                            {
                                DataService.getInstance().setPromoShown(true);
                                SharedPreferencesManager.getInstance().storeAutoUnlockImagesDialogSeen();
                            }
                        }
                        else
                        {
                            showBuyCreditsPromoC();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the balance against the gallery price before anything else. Unlike the profile path,
     * missing settings lead to the dialog here. Each dialog callback checks the balance again at
     * tap time, because it may have changed while the dialog was open.
     */
    public static void unlockHiddenGallery(UserProfile userProfile, boolean userIsAFriend)
    {
        if (DataService.getInstance().getCreditBalance() < userProfile.getHiddenGalleryPrice())
        {
            AppUtils.showBuyCreditsPromoB();
            return;
        }

        if (DataService.getInstance().getSettingsResponse() == null || !DataService.getInstance().getSettingsResponse().redeemCreditsAutomatically())
        {
            Runnable onConfirm = () ->
            {
                if (DataService.getInstance().getCreditBalance() >= userProfile.getHiddenGalleryPrice())
                {
                    DataService.getInstance().unlockGallery(userProfile, userIsAFriend);
                }
                else
                {
                    AppUtils.showBuyCreditsPromoB();
                }
            };
            Runnable onCheckboxCheckedRunnable = () ->
            {
                if (DataService.getInstance().getCreditBalance() >= userProfile.getHiddenGalleryPrice())
                {
                    DataService.getInstance().unlockGallery(userProfile, userIsAFriend);

                    DataService dataService = DataService.getInstance();
                    if (dataService.getSettingsResponse() != null && !dataService.getSettingsResponse().redeemCreditsAutomatically())
                    {
                        dataService.getSettingsResponse().setRedeemCreditsAutomatically(true);
                        SettingsUpdateRequestDto updatedSettings = AppUtils.buildSettingsUpdateRequest();
                        updatedSettings.setAutoUnlockImages(true);
                        dataService.updateSettings(updatedSettings);
                    }
                }
                else
                {
                    AppUtils.showBuyCreditsPromoB();
                }
            };

            HashMap content = NotificationManager2.getInstance().getStore().buildUnlockGalleryNotification(userProfile, userProfile.getHiddenGalleryPrice(), null, onConfirm, onCheckboxCheckedRunnable);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, content);

            if (!DataService.getInstance().isPromoShown())
            {
                DataService.getInstance().setPromoShown(true);
                SharedPreferencesManager.getInstance().storeAutoUnlockImagesDialogSeen();
            }
        }
        else
        {
            // Automatic redemption is on, so the gallery is unlocked without asking.
            DataService.getInstance().unlockGallery(userProfile, userIsAFriend);
        }
    }

    public static void openChatPage(String username, String conversationSlug)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param1.name(), username);
        pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param2.name(), conversationSlug);

        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Chat, pageParameters);
    }

    /**
     * The flag is passed to the buy-credits page as param1.
     */
    public static void showBuyCreditsPage(boolean flag)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putBoolean(Identifiers.ParameterKeysIdentifiers.param1.name(), flag);

        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, pageParameters);
    }

    public static void showMarketingMessages()
    {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_MARKETING_MESSAGES, null);
    }

    /**
     * Opens the same page with the same bundle key as openPrivacyPolicy.
     */
    public static void showDataPrivacyPage(boolean showShortVersion)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putBoolean("HAS_FAQ_IDENTIFIER", showShortVersion);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Legal_DataPrivacy, pageParameters);
    }

    /**
     * Opens the same page with the same bundle key as openGeneralTerms.
     */
    public static void showGeneralTermsPage(boolean showShortVersion)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putBoolean("HAS_FAQ_IDENTIFIER", showShortVersion);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Legal_GeneralTerms, pageParameters);
    }

    /**
     * Adds an "ANCHOR" string to the general terms arguments for the page to use.
     */
    public static void showGeneralTerms(String anchor, boolean showShortVersion)
    {
        Bundle pageParameters = new Bundle();
        pageParameters.putBoolean("HAS_FAQ_IDENTIFIER", showShortVersion);
        pageParameters.putString("ANCHOR", anchor);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Legal_GeneralTerms, pageParameters);

        Logger.debug("Utils", "anchor: " + anchor);
    }

    public static void showRadarList()
    {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_RADAR_LIST, null);
    }

    /**
     * Home "nearby" button: opens the radar.
     */
    public static void handleNearbyButtonTap()
    {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR, null);
    }

    /**
     * Home credit card button (the card shows the balance): opens the buy-credits page.
     */
    public static void handleCardButtonTap()
    {
        showBuyCreditsPage(false);
    }

    public static void showSettingsPage()
    {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_Settings, null);
    }

    /**
     * Promo A, B and C build the same buy-credits notification, whose action opens the buy-credits
     * page without arguments.
     */
    public static void showBuyCreditsPromoA()
    {
        Runnable buyAction = () -> NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null);

        HashMap content = NotificationManager2.getInstance().getStore().buildBuyCreditsNotification(buyAction);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, content);
    }

    public static void showBuyCreditsPromoB()
    {
        Runnable buyAction = () -> NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null);

        HashMap content = NotificationManager2.getInstance().getStore().buildBuyCreditsNotification(buyAction);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, content);
    }

    public static void showBuyCreditsPromoC()
    {
        Runnable buyAction = () -> NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null);

        HashMap content = NotificationManager2.getInstance().getStore().buildBuyCreditsNotification(buyAction);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, content);
    }

    /**
     * Reads the premium flag from the profile passed in but the country from the cached current
     * user, which must be exactly "US".
     */
    public static boolean isPremiumUsUser(UserProfile currentUser)
    {
        return currentUser != null && currentUser.getIsPremium()
                && DataCachingManager.getInstance().getCurrentUser() != null
                && "US".equals(DataCachingManager.getInstance().getCurrentUser().getCountry());
    }

    /**
     * Records the login status first, then logs out any previous session so that the
     * read-permission login starts fresh.
     */
    public static void showFacebookLogin(Fragment fragment, boolean reAuthenticate)
    {
        BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Login_Empty_Data, "Utils - showFacebookLogin");

        FacebookLoginManager.getInstance(MainActivity.getInstance()).logOut();
        FacebookLoginManager.getInstance(MainActivity.getInstance()).loginWithReadPermissions(fragment, reAuthenticate);
    }

    /**
     * Records the same login status as the other login flow, then opens the web login page with
     * the username as param1 and the host under "url".
     */
    public static void showWebLogin(String username, String hostUrl)
    {
        BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Facebook_Login_Empty_Data, "Utils - showWebLogin");

        Bundle pageParameters = new Bundle();
        pageParameters.putString(Identifiers.ParameterKeysIdentifiers.param1.name(), username);
        pageParameters.putString("url", hostUrl);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_WEB_LOGIN, pageParameters);
    }

    /**
     * Exact, case-sensitive comparison with three types. getMimeType lowercases its result, so the
     * two methods work together.
     */
    public static boolean isImageMimeType(String mimeType)
    {
        if (mimeType != null)
        {
            return ("image/jpeg".equals(mimeType) || ("image/png".equals(mimeType) || ("image/gif".equals(mimeType))));
        }

        return false;
    }

    /**
     * The URL must start with http and end with one of six extensions after lowercasing. A query
     * string or fragment after the extension, as in ".../a.jpg?x=1", gives false.
     */
    public static boolean isImageUrl(String serviceUrl)
    {
        if (serviceUrl != null)
        {
            String extension = serviceUrl.toLowerCase(Locale.US);

            return extension.startsWith("http")
                    && (extension.endsWith(".jpg")
                    || extension.endsWith(".jpeg")
                    || extension.endsWith(".gif")
                    || extension.endsWith(".png")
                    || extension.endsWith(".bmp")
                    || extension.endsWith(".webp"));
        }

        return false;
    }

    /**
     * A comma selects German parsing, so "1,5" gives 1.5 and "1.234,5" gives 1234.5; otherwise UK
     * parsing turns "1.5" into 1.5. Parsing stops at the first invalid character, so "12abc" gives
     * 12. On failure the exception is reported and -1.0 is returned, which cannot be told apart
     * from an input of "-1". null throws.
     */
    public static double parseLocalizedDouble(String value)
    {
        // German uses , and English uses .
        NumberFormat nf = value.contains(",") ? NumberFormat.getInstance(Locale.GERMANY) : NumberFormat.getInstance(Locale.UK);
        Number n = null;
        try
        {
            n = nf.parse(value);
        }
        catch (Exception exception)
        {
            CrashReporter.report(exception);
        }

        if (n != null)
        {
            return n.doubleValue();
        }
        else
        {
            return -1.0;
        }
    }

    /**
     * No blur and no color filters. With a positive quality the URL keeps ":quality(65)"; with
     * zero or a negative quality it uses cachedQuality.
     */
    public static String getThumborUrl(int width, int height, int quality, String imageUrl)
    {
        return buildThumborUrl(width, height, 0, 0, quality, null, null, null, imageUrl, false);
    }

    /**
     * The Thumbor URL of the image at its original size: "0x0" asks Thumbor for no resizing, the
     * usual quality and format filters still apply.
     */
    public static String getOriginalUrl(String imageUrl)
    {
        // Width and height 0 produce "0x0" in the path.
        return getThumborUrl(0, 0, 0, imageUrl);
    }

    public static String getBlurredThumborUrl(String imageUrl)
    {
        // Square image an eighth of the display wide. The resulting filter chain is
        // ":blur(54,13):brightness(-5):contrast(-5):saturation(0.8):quality(65):format(jpeg):no_upscale()",
        // because a blur keeps the default quality.
        int imageWidthForIdentifier = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
        return buildThumborUrl(imageWidthForIdentifier, imageWidthForIdentifier, 54, 13, 0, "-5", "-5", "0.8", imageUrl, false);
    }

    /**
     * Builds base + "WxH/filters" + optional blur, brightness, contrast and saturation + quality +
     * ":format(jpeg):no_upscale()/" + imageUrl. For example, (300, 0) without filters gives
     * "300x0/filters:quality(65):format(jpeg):no_upscale()/<image>" while the cache holds 65.
     */
    private static String buildThumborUrl(int width, int height, int filterSize, int filterParamSize, int quality, String brightness, String contrast, String saturation, String imageUrl, boolean useCompat)
    {
        String THUMBOR_BASE_URL = "https://thumbor.example/unsafe/";

        String defaultQuality = ":quality(65)";

        String blur = "";
        // Only calls without blur and without a positive quality reach the cache. The first of
        // them picks 80 when chat-and-match is enabled and quality is exactly 0, and 65 otherwise.
        // That choice then holds for the rest of the process.
        if (filterSize <= 0 && quality <= 0)
        {
            if (cachedQuality == null)
            {
                if (AppConfigService.getInstance().isChatAndMatchEnabled() && quality == 0)
                {
                    cachedQuality = ":quality(80)";
                }
                else
                {
                    cachedQuality = defaultQuality;
                }
            }
            defaultQuality = cachedQuality;
        }
        else
        {
            // One blur parameter gives ":blur(n)" and two give ":blur(n,m)"; a filterParamSize of
            // 0 or less leaves out the second.
            if (filterSize > 0)
            {
                if (filterParamSize > 0)
                {
                    blur = ":blur(" + filterSize + "," + filterParamSize + ")";
                }
                else
                {
                    blur = ":blur(" + filterSize + ")";
                }
            }

        }

        String brightnessString = "";
        if (brightness != null)
        {
            brightnessString = ":brightness(" + brightness + ")";
        }

        String contrastString = "";
        if (contrast != null)
        {
            contrastString = ":contrast(" + contrast + ")";
        }

        String saturationString = "";
        if (saturation != null)
        {
            saturationString = ":saturation(" + saturation + ")";
        }

        String format = ":format(jpeg)";
        String upscale = ":no_upscale()";

        return THUMBOR_BASE_URL + width + "x" + height + "/"
                + "filters" + blur + brightnessString + contrastString + saturationString + defaultQuality + format + upscale + "/"
                + imageUrl;
    }

    public static String translateKey(String key)
    {
        return translateKeyWithFallback(key, true);
    }

    public static String translateKeyWithFallback(String key, boolean fallBackToEnglish)
    {
        return translateKeyWithArgs(key, fallBackToEnglish, null);
    }

    /**
     * Tries each system locale in order and returns the first non-empty translation. With
     * fallBackToEnglish false it stops there and returns null. Otherwise it tries en_GB and then
     * the app's own string resource named by the key. Null or empty keys give null, and any other
     * failure is reported and gives null.
     */
    public static String translateKeyWithArgs(String key, boolean fallBackToEnglish, Object[] args)
    {
        if (key == null || key.isEmpty())
        {
            return null;
        }

        try
        {
            MyApplication context = MyApplication.getInstance();

            LokaliseResources lokaliseR = new LokaliseResources(context);

            String translationString = null;

            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();

            // Remapping example: en_US becomes en_GB, and nn_NO becomes nb_NO. en_NO becomes
            // en_GB, because the English branch is checked first.
            for (int i = 0; i < localeList.size(); i++)
            {
                Locale tempDeviceLocale = localeList.get(i);

                Logger.debug("Utils", "lokaliseTranslationDebug:    getLokaliseTranslationByKey() - tempDeviceLocale = " + tempDeviceLocale.getLanguage() + "_"
                        + tempDeviceLocale.getCountry() + " key = " + key);

                // English is looked up as en_GB
                if (tempDeviceLocale.getLanguage().equals("en") && !tempDeviceLocale.getCountry().equals("GB"))
                {
                    tempDeviceLocale = new Locale("en", "GB");
                }
                // Norway is looked up as nb_NO
                else if (tempDeviceLocale.getCountry().equals("NO") && !tempDeviceLocale.getLanguage().equals("nb"))
                {
                    tempDeviceLocale = new Locale("nb", "NO");
                }

                if (args == null)
                {
                    translationString = lokaliseR.getString(key, tempDeviceLocale);
                }
                else
                {

                    // A format failure with arguments is reported, and the loop goes on to the
                    // next locale.
                    try
                    {
                        translationString = lokaliseR.getString(key, tempDeviceLocale, args);
                    }
                    catch (Throwable throwable2)
                    {
                        CrashReporter.report(throwable2);
                    }
                }

                if (translationString != null && !translationString.isEmpty())
                {
                    Logger.debug("Utils", "lokaliseTranslationDebug:    getLokaliseTranslationByKey() - translationString = " + translationString);

                    return translationString;
                }
            }

            if (fallBackToEnglish)
            {
                Logger.debug("Utils", "lokaliseTranslationDebug:    getLokaliseTranslationByKey() - fallback to english: translationString = " + translationString);

                if (args == null)
                {
                    translationString = lokaliseR.getString(key, new Locale("en", "GB"));
                }
                else
                {

                    try
                    {
                        translationString = lokaliseR.getString(key, new Locale("en", "GB"), args);
                    }
                    catch (Throwable throwable2)
                    {
                        CrashReporter.report(throwable2);
                    }
                }
            }
            else
            {
                return null;
            }

            // Runs only on the English fallback path. Exceptions here are swallowed, and the
            // result stays as it was.
            try
            {
                if (translationString == null || translationString.isEmpty())
                {
                    int id = lokaliseR.getIdentifier(key, "string", context.getPackageName());

                    if (id != 0)
                    {
                        if (args == null)
                        {
                            translationString = lokaliseR.getString(id);
                        }
                        else
                        {
                            translationString = lokaliseR.getString(id, args);
                        }
                    }
                }
            }
            catch (Throwable throwable2)
            {

            }

            return translationString;

        }
        catch (Throwable throwable)
        {
            CrashReporter.report(throwable);
        }

        return null;

    }

    public static void doNothing()
    {

    }

    /**
     * Trims and uppercases the code, accepts only two-letter codes, maps GB to UK unless
     * useTinderCode is set, and skips duplicates. For example, " gb " with false adds "UK", while
     * "" (no SIM) and null add nothing.
     */
    private static void addCountryCode(ArrayList countryCodeList, String countryCode, boolean useTinderCode)
    {
        if (countryCode != null)
        {
            countryCode = countryCode.trim().toUpperCase(Locale.US);
        }

        if (countryCode != null && countryCode.length() == 2) // only a 2-letter country code is accepted
        {
            if (!useTinderCode)
            {
                countryCode = countryCode.replace("GB", "UK");
            }

            if (!countryCodeList.contains(countryCode))
            {
                countryCodeList.add(countryCode);
            }

            Logger.debug("Utils", "MyFraudDetector: filterCountryCode. valid: " + countryCode);
        }
    }

    /**
     * Configuration.mcc is 0 when unknown, which returns null. The first extended table row with
     * that MCC wins, so 302 resolves through the en_CA row to "CA", and 234 gives "GB", or "UK"
     * with ukCode false.
     */
    public static String getCountryCodeFromMcc(Context context, boolean ukCode)
    {
        int mcc = context.getResources().getConfiguration().mcc;

        if (mcc > 0)
        {
            ArrayList countryList = getEuCountryList();

            for (int i = 0; i < countryList.size(); i++)
            {
                if (((CountryInfo) countryList.get(i)).mcc == mcc)
                {
                    if (ukCode)
                    {
                        return ((CountryInfo) countryList.get(i)).getCountryCode();
                    }
                    else
                    {
                        return ((CountryInfo) countryList.get(i)).getCountryCode().replace("GB", "UK");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries the network ISO, then the SIM ISO. replace removes every underscore once the code
     * starts with one. Only a two-letter code other than "XX" is returned; anything else falls
     * back to the MCC lookup.
     */
    public static String getNetworkCountryCode(boolean ukCode)
    {
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();

        if (countryCode == null || countryCode.isEmpty())
        {
            countryCode = tm.getSimCountryIso();
        }

        if (countryCode != null)
        {
            countryCode = countryCode.trim().toUpperCase(Locale.US);
        }

        if (countryCode != null && countryCode.startsWith("_"))
        {
            countryCode = countryCode.replace("_", "");
        }

        if (countryCode != null && countryCode.length() == 2 && !countryCode.equals("XX"))
        {
            if (!ukCode)
            {
                return countryCode.replace("GB", "UK");
            }
            return countryCode;
        }

        return getCountryCodeFromMcc(MyApplication.getInstance(), ukCode);
    }

    /**
     * Collects the SIM ISO and the default network ISO. On API 30 and up it also collects the
     * network ISO of slots 1 and 2 when that many modems are active. addCountryCode drops
     * duplicates and anything that is not two letters, and a failure in the slot queries keeps the
     * codes gathered so far.
     */
    public static ArrayList getSimAndNetworkCountryCodes(boolean useTinderCode)
    {
        ArrayList countryCodeList = new ArrayList();

        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        addCountryCode(countryCodeList, tm.getSimCountryIso(), useTinderCode);

        addCountryCode(countryCodeList, tm.getNetworkCountryIso(), useTinderCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {

            try
            {
                if (tm.getActiveModemCount() >= 2)
                {
                    addCountryCode(countryCodeList, tm.getNetworkCountryIso(1), useTinderCode);
                }
                if (tm.getActiveModemCount() >= 3)
                {
                    addCountryCode(countryCodeList, tm.getNetworkCountryIso(2), useTinderCode);
                }

                Logger.debug("Utils", "MyFraudDetector: getSimAndNetworkCountryCodes. getActiveModemCount: " + tm.getActiveModemCount());
            }
            catch (Throwable th3)
            {
                CrashReporter.report(th3);
            }
        }

        return countryCodeList;
    }

    /**
     * Payment locale, tried in order: SIM, network, MCC, profile country, device locale country.
     * The first non-null wins, is passed through normalizeCountryLocale and defaults to
     * Locale.GERMANY. A missing MainActivity throws at the TelephonyManager lookup, which is
     * caught and leads to Germany.
     */
    public static Locale getPreferredPaymentLocale()
    {
        Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale()");

        Locale locale = null;

        try
        {
            TelephonyManager tm = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - using simCountryIso.");
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && !simCountryIso.isEmpty())
            {
                locale = parseCountryLocale(simCountryIso);
            }

            if (locale == null)
            {
                Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - using networkCountryIso fallback.");
                String networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null && !networkCountryIso.isEmpty())
                {
                    locale = parseCountryLocale(networkCountryIso);
                }
            }

            if (locale == null)
            {
                Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - using MCC fallback.");
                String mccCountryCode = getCountryCodeFromMcc(MyApplication.getInstance(), true);
                if (mccCountryCode != null && !mccCountryCode.isEmpty())
                {
                    try
                    {
                        locale = new Locale("", mccCountryCode);
                    }
                    catch (Throwable th)
                    {
                        CrashReporter.report(th);
                    }
                }
            }

            if (locale == null && DataCachingManager.getInstance().getCurrentUser() != null
                    && StringUtils.hasText(DataCachingManager.getInstance().getCurrentUser().getCountry()))
            {
                Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - using profile country fallback.");
                try
                {
                    // The profile stores UK, so it is converted to GB before a Locale is built.
                    String profileCountryCode = DataCachingManager.getInstance().getCurrentUser().getCountry().toUpperCase(Locale.ENGLISH).replace("UK", "GB");
                    if (profileCountryCode != null && !profileCountryCode.isEmpty())
                    {
                        locale = new Locale("", profileCountryCode);
                    }
                }
                catch (Throwable th)
                {
                    CrashReporter.report(th);
                }
            }

            if (locale == null)
            {
                Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - using device language country fallback.");
                try
                {
                    Configuration configuration = MyApplication.getInstance().getResources().getConfiguration();
                    if (configuration != null && configuration.getLocales().size() > 0 && configuration.getLocales().get(0) != null)
                    {
                        String deviceCountryCode = getCountryCode(configuration.getLocales().get(0));
                        if (deviceCountryCode != null && !deviceCountryCode.isEmpty())
                        {
                            locale = new Locale("", deviceCountryCode);
                        }
                    }
                }
                catch (Throwable th)
                {
                    CrashReporter.report(th);
                }
            }
        }
        catch (Throwable th)
        {
            CrashReporter.report(th);
        }

        if (locale != null)
        {
            try
            {
                locale = normalizeCountryLocale(locale);
            }
            catch (Throwable th)
            {
                CrashReporter.logException(th, "invalid locale: " + locale);
            }
        }

        Logger.debug("Utils", "currencyDebug:    getPreferredPaymentLocale() - locale: " + locale);

        return locale == null ? Locale.GERMANY : locale;
    }

    /**
     * Maps the country first. It then maps again using the language of the result, so a code that
     * arrived in the language slot is also handled. For example, Locale("", "XK") gives Locale("",
     * "AT"), and Locale("nw", "") gives Locale("", "MP").
     */
    public static Locale normalizeCountryLocale(Locale locale)
    {
        String country = locale.getCountry();
        Locale countryLocale = mapSpecialCountryCode(locale, country.toUpperCase(Locale.US));
        return mapSpecialCountryCode(countryLocale, countryLocale.getLanguage().toUpperCase(Locale.US));
    }

    /**
     * Maps nonstandard or non-Latin codes, with or without a leading underscore, to locales with
     * only a country set: NW to MP, RP to PH, XK to AT, and two non-Latin strings to CN and TH.
     * Any other code returns the locale unchanged.
     */
    private static Locale mapSpecialCountryCode(Locale locale, String code)
    {
        switch (code)
        {
            case "NW":
            case "_NW":
                return new Locale("", "MP");
            case "RP":
            case "_RP":
                return new Locale("", "PH");
            case "XK":
            case "_XK":
                return new Locale("", "AT");
            case "\u4e2d\u56fd":
            case "_\u4e2d\u56fd":
                return new Locale("", "CN");
            case "\u0e44\u0e17\u0e22":
            case "_\u0e44\u0e17\u0e22":
                return new Locale("", "TH");
            default:
                return locale;
        }
    }

    /**
     * Returns null when the store currency is missing or equals the euro template, or when no rate
     * or no rate source is set. Otherwise it multiplies the price by the rate, rounds up to cents
     * and formats with the default locale's currency format in the store currency. For example,
     * 9.99 × 1.0853 = 10.842147, which becomes 10.85.
     */
    public static String getFormattedPrice(BigDecimal bigDecimal)
    {
        Logger.debug("Utils", "currencyDebug:    Utils - getPriceInUserCurrencyString() - priceInEuro = " + bigDecimal.toString() + " - userCurrency = " + DataService.getInstance().getPlayStoreCurrencyCode());

        if (DataService.getInstance().getPlayStoreCurrencyCode() == null || DataService.getInstance().getPlayStoreCurrencyCode().isEmpty()
                || DataService.getInstance().getPlayStoreCurrencyCode().equals(MyApplication.getInstance().getString(R.string.general_eurocurrencyformat_template))
                || DataService.getInstance().getExchangeRate() == null
                || DataService.getInstance().getExchangeRateSource() == null || DataService.getInstance().getExchangeRateSource().isEmpty())
        {
            return null;
        }

        BigDecimal priceInUserCurrency = bigDecimal.multiply(DataService.getInstance().getExchangeRate());

        priceInUserCurrency = priceInUserCurrency.setScale(2, RoundingMode.CEILING);

        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(DataService.getInstance().getPlayStoreCurrencyCode()));
        String priceInUserCurrencyText = format.format(priceInUserCurrency.doubleValue());

        Logger.debug("Utils", "currencyDebug:    Utils - getPriceInUserCurrencyString() - priceInUserCurrencyText = " + priceInUserCurrencyText);
        return priceInUserCurrencyText;
    }

    /**
     * Uses the context's densityDpi / 160. For example, 420 dpi gives 2.625, so 16 dp is 42 px.
     * dpToPixels instead uses the system density.
     */
    public static float dpToPx(float dp, Context context)
    {
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * density;
    }

    /**
     * Turns "#b#…#/b#" markup, matched case-insensitively, into bold spans and "#i#" into an
     * inline tinted icon sized to requestedFinalBitmapSize. Null input gives null. Needs
     * MainActivity for the context.
     */
    public static Spannable formatSpannableText(String message, float requestedFinalBitmapSize)
    {
        if (message != null)
        {
            Context context = MainActivity.getInstance().getApplicationContext();

            String messageLowerCase = message.toLowerCase();

            ArrayList<Integer> bStartTagIndices = new ArrayList<Integer>();
            ArrayList<Integer> bEndTagIndices = new ArrayList<Integer>();

            String boldStartTag = "#b#";
            String boldEndTag = "#/b#";

            Spannable spannable;
            if (messageLowerCase.contains(boldStartTag))
            {
                // find indices, corrected by the length of the tags removed before them
                int bStartTagIndex = -1;
                while ((bStartTagIndex = messageLowerCase.indexOf(boldStartTag, bStartTagIndex + 1)) != -1)
                {
                    int currentBStartTagIndicesCount = bStartTagIndices.size();
                    // Each earlier pair removed 3 + 4 characters. For example, in "a#b#bc#/b#d"
                    // the start at 1 stays 1 and the end at 6 becomes 6 - 3 = 3, which bolds "bc"
                    // in "abcd". The arithmetic assumes the start and end tags alternate.
                    int finalBStartIndex = bStartTagIndex - (currentBStartTagIndicesCount * 3) - (currentBStartTagIndicesCount * 4);
                    bStartTagIndices.add(finalBStartIndex);
                }

                int bEndTagIndex = -1;
                while ((bEndTagIndex = messageLowerCase.indexOf(boldEndTag, bEndTagIndex + 1)) != -1)
                {
                    int currentBEndTagIndicesCount = bEndTagIndices.size();
                    int finalBEndIndex = bEndTagIndex - ((currentBEndTagIndicesCount + 1) * 3) - (currentBEndTagIndicesCount * 4);
                    bEndTagIndices.add(finalBEndIndex);
                }

                // manipulate string
                String tempString;

                tempString = message.replace("#b#", "");
                tempString = tempString.replace("#B#", "");
                tempString = tempString.replace("#/b#", "");
                tempString = tempString.replace("#/B#", "");

                messageLowerCase = tempString.toLowerCase();

                spannable = new SpannableString(tempString);

                // Bold spans are set only when the start and end counts match; otherwise the tags
                // are removed and no text is bolded.
                if (bStartTagIndices.size() > 0 && bStartTagIndices.size() == bEndTagIndices.size())
                {
                    for (int i = 0; i < bStartTagIndices.size(); i++)
                    {
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), bStartTagIndices.get(i), bEndTagIndices.get(i), 0);
                    }
                }
            }
            else
            {
                spannable = new SpannableString(message);
            }

            ArrayList<Integer> iTagIndices = new ArrayList<Integer>();

            String iTag = "#i#";

            // These indices come from the text after the tags were removed, so they line up with
            // the spannable. The three tag characters stay in the text and the ImageSpan draws
            // over them.
            if (messageLowerCase.contains(iTag))
            {
                // find indices
                int iTagIndex = -1;
                while ((iTagIndex = messageLowerCase.indexOf(iTag, iTagIndex + 1)) != -1)
                {
                    iTagIndices.add(iTagIndex);
                }

                Bitmap iTagBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.inlineIcon);

                // One copied, scaled and tinted bitmap is shared by every icon span in the
                // message.
                Bitmap scalediTagBitmap = AppUtils.scaleBitmapToFit(iTagBitmap.copy(Bitmap.Config.ARGB_8888, true), requestedFinalBitmapSize, requestedFinalBitmapSize);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, ColorStringIds.iconTint), PorterDuff.Mode.SRC_IN);
                paint.setColorFilter(filter);
                Canvas canvas = new Canvas(scalediTagBitmap);
                // Drawing the bitmap onto itself through the SRC_IN filter recolours its opaque
                // pixels with the tint and keeps their alpha.
                canvas.drawBitmap(scalediTagBitmap, 0, 0, paint);

                if (iTagIndices.size() > 0)
                {
                    for (int i = 0; i < iTagIndices.size(); i++)
                    {
                        spannable.setSpan(new ImageSpan(context, scalediTagBitmap, DynamicDrawableSpan.ALIGN_BASELINE), iTagIndices.get(i), iTagIndices.get(i) + 3, 0);
                    }
                }
            }

            return spannable;
        }
        return null;
    }

    /**
     * Shrinks to fit inside the box, keeps the aspect ratio and never enlarges. For example,
     * 200×100 into 50×50 gives 50×25. 100×400 first becomes 50×200 and then 12×50, because width
     * 12.5 is truncated.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float wantedWidth, float wantedHeight)
    {
        float actualWidth = bitmap.getWidth();
        float actualHeight = bitmap.getHeight();

        float finalWidth = actualWidth;
        float finalHeight = actualHeight;

        if (actualWidth > wantedWidth)
        {
            // scale width to fit
            finalWidth = wantedWidth;

            float ratio = finalWidth / actualWidth;

            finalHeight = ratio * actualHeight;
        }

        if (finalHeight > wantedHeight)
        {
            // scale height to fit instead
            float ratio = wantedHeight / finalHeight;

            finalWidth = finalWidth * ratio;
            finalHeight = wantedHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, (int) finalWidth, (int) finalHeight, true);
    }

    /**
     * metric 1 reads a row's imperialUnit and 2 its metricUnit; other values return 0. The base
     * table is scanned first, then the extended one. Rows built with the six-argument constructor
     * hold 0 for both, and a profile country of "UK" matches no row, so both give 0.
     */
    public static int getCountryMetric(int metric)
    {
        UserProfile currentUser = DataCachingManager.getInstance().getCurrentUser();

        if (currentUser == null || currentUser.getCountry() == null || currentUser.getCountry().length() != 2)
        {
            return 0;
        }

        ArrayList countryList = getCountryList();

        for (int i = 0; i < countryList.size(); i++)
        {
            if (currentUser.getCountry().equals(((CountryInfo) countryList.get(i)).getCountryCode()))
            {
                if (metric == 1)
                {
                    return ((CountryInfo) countryList.get(i)).imperialUnit;
                }
                else if (metric == 2)
                {
                    return ((CountryInfo) countryList.get(i)).metricUnit;
                }
            }
        }

        countryList = getEuCountryList();

        for (int i = 0; i < countryList.size(); i++)
        {
            if (currentUser.getCountry().equals(((CountryInfo) countryList.get(i)).getCountryCode()))
            {
                if (metric == 1)
                {
                    return ((CountryInfo) countryList.get(i)).imperialUnit;
                }
                else if (metric == 2)
                {
                    return ((CountryInfo) countryList.get(i)).metricUnit;
                }
            }
        }

        return 0;
    }


    /**
     * The first call fills the table while holding its lock; every later call returns the same
     * filled list.
     */
    private static ArrayList getCountryList()
    {
        synchronized (countryList)
        {
            if (countryList.size() == 0)
            {
                //  locale code, numeric country code, mcc, country name, currency, [unit flags,] is EEA
                countryList.add(new CountryInfo("en_GB", "826", 234, "United Kingdom", "GBP", 1, 1, false));
                countryList.add(new CountryInfo("en_GB", "826", 235, "United Kingdom", "GBP", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 310, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 311, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 312, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 313, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 314, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 315, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("en_US", "840", 316, "United States", "USD", 1, 1, false));
                countryList.add(new CountryInfo("de_DE", "276", 262, "Germany", "EUR", true));
            }
        }

        return countryList;
    }


    private static ArrayList getEuCountryList()
    {
        synchronized (euCountryList)
        {
            if (euCountryList.size() == 0)
            {
                // Copies the base rows first, so MCC and code lookups over this table hit them
                // before any appended row. The countryList lock is taken while this lock is held.
                euCountryList.addAll(getCountryList());
                //  locale code, numeric country code, mcc, country name, currency, is EEA
                euCountryList.add(new CountryInfo("de_AT", "040", 232, "Austria", "EUR", true));
                euCountryList.add(new CountryInfo("de_CH", "756", 228, "Switzerland", "CHF", true));
                euCountryList.add(new CountryInfo("en_IE", "372", 272, "Ireland", "EUR", true));
                euCountryList.add(new CountryInfo("en_AU", "036", 505, "Australia", "AUD", false));
                euCountryList.add(new CountryInfo("en_CA", "124", 302, "Canada", "CAD", false));
                euCountryList.add(new CountryInfo("fr_CA", "124", 302, "Canada", "CAD", false));
                euCountryList.add(new CountryInfo("fr_FR", "250", 208, "France", "EUR", true));
                euCountryList.add(new CountryInfo("fr_LU", "442", 270, "Luxembourg", "EUR", true));
                euCountryList.add(new CountryInfo("es_ES", "724", 214, "Spain", "EUR", true));
                euCountryList.add(new CountryInfo("it_IT", "380", 222, "Italy", "EUR", true));
                euCountryList.add(new CountryInfo("nl_NL", "528", 204, "Netherlands", "EUR", true));
                euCountryList.add(new CountryInfo("nl_BE", "056", 206, "Belgium", "EUR", true));
                euCountryList.add(new CountryInfo("fr_BE", "056", 206, "Belgium", "EUR", true));
                euCountryList.add(new CountryInfo("en_NZ", "554", 530, "New Zealand", "NZD", false));
                euCountryList.add(new CountryInfo("da_DK", "208", 238, "Denmark", "DKK", true));
                euCountryList.add(new CountryInfo("sv_SE", "752", 240, "Sweden", "SEK", true));
                euCountryList.add(new CountryInfo("nb_NO", "578", 242, "Norway", "NOK", true));
                euCountryList.add(new CountryInfo("fi_FI", "246", 244, "Finland", "EUR", true));
                euCountryList.add(new CountryInfo("pl_PL", "616", 260, "Poland", "PLN", true));
                euCountryList.add(new CountryInfo("cs_CZ", "203", 230, "Czechia", "CZK", true));
                euCountryList.add(new CountryInfo("hu_HU", "348", 216, "Hungary", "HUF", true));
                euCountryList.add(new CountryInfo("pt_BR", "076", 724, "Brazil", "BRL", false));
                euCountryList.add(new CountryInfo("pt_PT", "620", 268, "Portugal", "EUR", true));
                euCountryList.add(new CountryInfo("en_IN", "356", 404, "India", "INR", false).markHighRisk());
                euCountryList.add(new CountryInfo("en_IN", "356", 405, "India", "INR", false).markHighRisk());
                euCountryList.add(new CountryInfo("en_TG", "768", 615, "Togo", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("en_GH", "288", 620, "Ghana", "GHS", false).markHighRisk());
                euCountryList.add(new CountryInfo("en_NG", "566", 621, "Nigeria", "NGN", false).markHighRisk());
                euCountryList.add(new CountryInfo("en_CM", "120", 624, "Cameroon", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("en_KE", "404", 639, "Kenya", "KES", false).markHighRisk());
                euCountryList.add(new CountryInfo("en_ZA", "710", 655, "South Africa", "ZAR", false));
                euCountryList.add(new CountryInfo("ar_PK", "586", 410, "Pakistan", "PKR", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_AE", "784", 424, "United Arab Emirates", "AED", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_AE", "784", 430, "United Arab Emirates", "AED", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_AE", "784", 431, "United Arab Emirates", "AED", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_EG", "818", 602, "Egypt", "EGP", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_DZ", "012", 603, "Algeria", "DZD", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_MA", "504", 604, "Marocco", "MAD", false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_TN", "788", 605, "Tunisia", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("ar_TD", "148", 622, "Chad", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fa_IR", "364", 432, "Iran", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("de_LI", "438", 295, "Liechtenstein", "CHF", true));
                euCountryList.add(new CountryInfo("de_LU", "442", 270, "Luxembourg", "EUR", true));
                euCountryList.add(new CountryInfo("de_BE", "056", 206, "Belgium", "EUR", true));
                euCountryList.add(new CountryInfo("fr_CH", "756", 228, "Switzerland", "CHF", true));
                euCountryList.add(new CountryInfo("fr_ML", "466", 610, "Mali", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_CI", "384", 612, "Ivory Coast", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_BF", "854", 613, "Burkina Faso", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_NE", "562", 614, "Niger", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_BJ", "204", 616, "Benin", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_TD", "148", 622, "Chad", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("fr_CM", "120", 624, "Cameroon", null, false).markHighRisk());
                euCountryList.add(new CountryInfo("hi_IN", "356", 404, "India", "INR", false).markHighRisk());
                euCountryList.add(new CountryInfo("hi_IN", "356", 405, "India", "INR", false).markHighRisk());
                euCountryList.add(new CountryInfo("bn_IN", "356", 404, "India", "INR", false).markHighRisk());
                euCountryList.add(new CountryInfo("bn_BD", "050", 470, "Bangladesh", "BDT", false).markHighRisk());
                euCountryList.add(new CountryInfo("it_CH", "756", 228, "Switzerland", "CHF", true));
                euCountryList.add(new CountryInfo("ro_RO", "642", 226, "Romania", "RON", true));
                euCountryList.add(new CountryInfo("sk_SK", "703", 231, "Slovakia", "EUR", true));
                euCountryList.add(new CountryInfo("tr_TR", "792", 286, "Turkey", "TRY", false));
                euCountryList.add(new CountryInfo("es_CO", "170", 732, "Colombia", "COP", false));
                euCountryList.add(new CountryInfo("es_MX", "484", 334, "Mexico", "MXN", false));
                euCountryList.add(new CountryInfo("sw_KE", "404", 639, "Kenya", "KES", false).markHighRisk());
                euCountryList.add(new CountryInfo("ru_RU", "643", 250, "Russia", "RUB", false).markHighRisk());
                euCountryList.add(new CountryInfo("ha_NE", "562", 614, "Niger", null, false).markHighRisk());

                euCountryList.add(new CountryInfo("bg_BG", "100", 284, "Bulgaria", "BGN", true));
                euCountryList.add(new CountryInfo("hr_HR", "191", 219, "Croatia", "EUR", true));
                euCountryList.add(new CountryInfo("el_CY", "196", 280, "Cyprus", "EUR", true));
                euCountryList.add(new CountryInfo("tr_CY", "196", 280, "Cyprus", "EUR", true));
                euCountryList.add(new CountryInfo("et_EE", "233", 248, "Estonia", "EUR", true));
                euCountryList.add(new CountryInfo("el_GR", "300", 202, "Greece", "EUR", true));
                euCountryList.add(new CountryInfo("lv_LV", "428", 247, "Latvia", "EUR", true));
                euCountryList.add(new CountryInfo("lt_LT", "440", 246, "Lithuania", "EUR", true));
                euCountryList.add(new CountryInfo("mt_MT", "470", 278, "Malta", "EUR", true));
                euCountryList.add(new CountryInfo("en_MT", "470", 278, "Malta", "EUR", true));
                euCountryList.add(new CountryInfo("sl_SI", "705", 293, "Slovenia", "EUR", true));

                euCountryList.add(new CountryInfo("is_IS", "352", 274, "Iceland", "EUR", true));
            }
        }
        return euCountryList;
    }

    /**
     * Returns two-letter country codes uppercased. A three-character region such as a numeric code
     * is reported and gives null, as do empty countries and a null locale.
     */
    public static String getCountryCode(Locale currentLocale)
    {
        if (currentLocale != null)
        {
            String displayCountry = currentLocale.getCountry();

            if (displayCountry.length() == 2)
            {
                return displayCountry.toUpperCase(Locale.US);
            }
            else if (displayCountry.length() == 3)
            {
                CrashReporter.report(new Exception()); // a 2-letter country code is expected here
            }
        }
        return null;
    }

    /**
     * One table row. The country and language codes are cut from localeCode on first use and
     * cached, and the Locale built from them is created at most once.
     */
    public static class CountryInfo
    {
        public final int imperialUnit;
        public final int metricUnit;
        public final String numericCode;
        public final int mcc;
        public final String countryName;
        /**
         * Must have the form "ll_CC", because getLanguageCode and getCountryCode take the
         * substrings 0..2 and 3..5.
         */
        private final String localeCode;
        private String currencyCode;
        private boolean eea;
        private boolean highRisk;
        private String languageCode;
        private String countryCode;
        /**
         * Holds the Locale built from the language and country codes; it is null until getLocale
         * runs.
         */
        private Locale localeCountryName;
        /**
         * Set after the first attempt, even if it failed, so a failing construction is not retried
         * on every call.
         */
        private boolean localeResolved;

        /**
         * Unit flags default to 0 here, so getCountryMetric returns 0 for these rows.
         */
        public CountryInfo(String localeCode, String numericCode, int mcc, String countryName, String currencyCode, boolean isEEC)
        {
            this(localeCode, numericCode, mcc, countryName, currencyCode, 0, 0, isEEC);
        }

        public CountryInfo(String localeCode, String numericCode, int mcc, String countryName, String currencyCode, int imperialUnit, int metricUnit, boolean isEEC)
        {
            this.localeCode = localeCode;
            this.numericCode = numericCode;
            this.mcc = mcc;
            this.countryName = countryName;
            this.currencyCode = currencyCode;
            this.imperialUnit = imperialUnit;
            this.metricUnit = metricUnit;
            this.eea = isEEC;
        }

        public static String getDefaultLocaleCode()
        {
            return "en_GB";
        }

        public boolean isHighRisk()
        {
            return highRisk;
        }

        /**
         * Returns this, so a constructor call can be chained inline when the table is filled.
         */
        public CountryInfo markHighRisk()
        {
            this.highRisk = true;
            return this;
        }

        public boolean isEea()
        {
            return eea;
        }

        /**
         * The display name in the JVM default locale; getLocalizedCountryName uses the system
         * configuration's first locale instead.
         */
        public String getLocaleCountryName()
        {
            if (getLocale() != null)
            {
                return localeCountryName.getDisplayCountry();
            }

            return null;
        }

        public Locale getLocale()
        {
            if (localeCountryName == null && !localeResolved)
            {
                try
                {
                    localeCountryName = new Locale(this.getLanguageCode(), this.getCountryCode());
                }
                catch (Throwable throwable)
                {
                    CrashReporter.report(throwable);
                }
                finally
                {
                    localeResolved = true;
                }
            }

            return localeCountryName;
        }

        public String getCountryCode()
        {
            if (countryCode == null)
            {
                // For example, "de_AT" gives "AT".
                countryCode = localeCode.substring(3, 5);
            }

            return countryCode;
        }

        public String getLocalizedCountryName()
        {
            if (getLocale() != null)
            {
                // Prefers the system configuration's first locale and falls back to the app's
                // configuration.
                Locale configurationLanguage = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                if (configurationLanguage == null)
                {
                    configurationLanguage = MyApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
                }

                if (configurationLanguage != null)
                {
                    return localeCountryName.getDisplayCountry(configurationLanguage);
                }
            }

            return null;
        }

        public String getCountryName()
        {
            return countryName;
        }

        public String getLanguageCode()
        {
            if (languageCode == null)
            {
                languageCode = localeCode.substring(0, 2);
            }

            return languageCode;
        }

        public String getLocaleCode()
        {
            return localeCode;
        }

        public String getCurrencyCode()
        {
            return currencyCode; // could be null for some locales
        }

        /**
         * Matches URLs produced by formatUrlForLocale. For example, ".../imprint_de_DE.html?..."
         * contains "_de_DE.htm", so it matches the de_DE row. Any non-matching URL gives null.
         */
        public CountryInfo matchUrl(String url)
        {
            if (url.contains("_" + getLocaleCode() + ".htm"))
            {
                return this;
            }

            return null;
        }
    }

    /**
     * Compares each element's asText(null) with value, so the number 5 matches "5". A node that is
     * not an array, a null node or a null value gives false.
     */
    public static boolean jsonArrayContains(JsonNode jsonArray, String value)
    {
        if (jsonArray == null || !jsonArray.isArray() || value == null)
        {
            return false;
        }

        for (JsonNode node : jsonArray)
        {
            if (value.equals(node.asText(null)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Multiplies by 0.62137 when getCountryMetric(2) is 1; for example, 10 becomes 6.2137.
     * Otherwise the value is returned unchanged.
     */
    public static double convertDistanceUnit(double distanceInMl)
    {
        if (AppUtils.getCountryMetric(2) == 1)
        {
            return distanceInMl *= 0.62137;
        }

        return distanceInMl;
    }

    public static String getDistanceString(int distance)
    {
        return AppUtils.getCountryMetric(2) == 1 ? MyApplication.getInstance().getString(R.string.tinderWeb_miless_template, distance) : MyApplication.getInstance().getString(R.string.tinderWeb_kilometerss_template, distance);
    }

    /**
     * Rounds the distance, in km or converted to miles, up to the next multiple of 5 strictly
     * above it: 12.3 gives 15, and exactly 10 also gives 15. Without showMoreKilometre, 5 or less
     * gives the fixed 5 km label. Negative input gives "".
     */
    public static String getStaggeredDistanceString(double distance, boolean chunk_300, boolean showMoreKilometre)
    {
        String staggeredDistanceString = "";

        if (distance >= 0)
        {
            int type = AppUtils.getCountryMetric(2);

            if (type == 1) // miles
            {
                Logger.debug("Utils", "getStaggeredUserDistanceString:     distanceType == Loc.UNIT_DISTANCE_IMPERIAL_ML");
                distance = distance * 0.62137;
            }

            int distanceFactor = (int) (distance / 5);

            Logger.debug("Utils", "getStaggeredUserDistanceString:     distanceFactor = " + distanceFactor);

            if (showMoreKilometre || distance > 5)
            {
                int distanceValueToPresent = 5 * (distanceFactor + 1);

                // For example, 297 gives 300. With chunk_300 that returns the "300 plus" string,
                // or caps the value at 300 when showMoreKilometre is set.
                if (chunk_300 && distanceValueToPresent >= 300)
                {
                    if (showMoreKilometre)
                    {
                        distanceValueToPresent = 300;

                    }
                    else
                    {
                        Logger.debug("Utils", "getStaggeredUserDistanceString:     staggeredDistanceString = " + MyApplication.getInstance().getString(R.string.user_info_distance_unit_300_plus_units_text_template));

                        return MyApplication.getInstance().getString(R.string.user_info_distance_unit_300_plus_units_text_template);
                    }
                }

                if (type == 1) // values are ml
                {
                    staggeredDistanceString = MyApplication.getInstance().getString(R.string.tinderWeb_miless_template, distanceValueToPresent);
                }
                else  // values are km
                {
                    staggeredDistanceString = MyApplication.getInstance().getString(R.string.tinderWeb_kilometerss_template, distanceValueToPresent);
                }
            }
            else
            {
                staggeredDistanceString = MyApplication.getInstance().getString(R.string.tinder_distance_5km_label);
            }

        }

        Logger.debug("Utils", "getStaggeredUserDistanceString:     staggeredDistanceString = " + staggeredDistanceString);

        return staggeredDistanceString;
    }

    /**
     * Uses the extended table's codes, so GB is found and UK gives -2. The first row with the code
     * decides: 1 for EEA, 0 for not. Null, empty or unlisted codes give -2.
     */
    public static int getEeaFlagForCountry(String countryCode)
    {
        if (countryCode != null && !countryCode.isEmpty())
        {
            ArrayList countryList = getEuCountryList();

            for (int index = 0; index < countryList.size(); index++)
            {
                if (countryList.get(index) != null && countryCode.equals(((CountryInfo) countryList.get(index)).getCountryCode()))
                {
                    return ((CountryInfo) countryList.get(index)).isEea() ? 1 : 0;
                }
            }
        }

        return -2; // -2 for not existent
    }

    /**
     * Scans only the base table. The first row whose locale appears in the URL becomes
     * MyApplication.staticCountryInfo, which resolveUserLocale(true) returns from then on.
     */
    public static void selectCountryFromUrl(String fullUrl)
    {
        if (!TextUtils.isEmpty(fullUrl))
        {
            ArrayList countryList = getCountryList();

            for (int index = 0; index < countryList.size(); index++)
            {
                if (countryList.get(index) != null && !TextUtils.isEmpty(((CountryInfo) countryList.get(index)).getLocaleCode()))
                {
                    CountryInfo installListener = ((CountryInfo) countryList.get(index)).matchUrl(fullUrl);

                    if (installListener != null)
                    {
                        MyApplication.getInstance().staticCountryInfo = installListener;

                        return; // since we have a match we can return here
                    }
                }
            }
        }
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Malformed input throws from
     * Base64.decode, and null gives null.
     */
    public static String base64Decode(String encodedData)
    {
        if (encodedData != null)
        {
            byte[] data = Base64.decode(encodedData, Base64.DEFAULT);

            return new String(data, StandardCharsets.UTF_8);
        }

        return null;
    }

    /**
     * Base64.DEFAULT wraps lines and ends the output with a newline, so callers that need a single
     * token must strip it. null input throws.
     */
    public static String base64Encode(String decodedData)
    {
        return Base64.encodeToString(decodedData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Uppercases the code, applies the replacements in order to every occurrence, and accepts
     * results of 2 or 3 characters that do not start with "_" and are not "XX". For example, "gbr"
     * gives Locale("", "GB") and "_nw" gives Locale("", "MP"). Anything else, including a thrown
     * exception, gives null.
     */
    public static Locale parseCountryLocale(String threeLetterIso3166Code)
    {
        try
        {
            String iso2 = threeLetterIso3166Code;

            if (iso2 != null)
            {
                iso2 = iso2.toUpperCase(Locale.US);
            }

            if (iso2 != null)
            {
                iso2 = iso2.replace("UK", "GB");
                iso2 = iso2.replace("GBR", "GB");
                iso2 = iso2.replace("XK", "AT"); // Kosovo -> Austria
                // The "_" forms are replaced before the bare ones, so no stray underscore remains.
                iso2 = iso2.replace("_RP", "PH"); // Philippines -> PH
                iso2 = iso2.replace("RP", "PH"); // Philippines -> PH
                iso2 = iso2.replace("_NW", "MP"); // Mariana Islands -> MP
                iso2 = iso2.replace("NW", "MP"); // Mariana Islands -> MP
                iso2 = iso2.replace("_\u4e2d\u56fd", "CN");
                iso2 = iso2.replace("\u4e2d\u56fd", "CN");
                iso2 = iso2.replace("_\u0e44\u0e17\u0e22", "TH");
                iso2 = iso2.replace("\u0e44\u0e17\u0e22", "TH");
            }

            if (iso2 != null && iso2.length() > 1 && iso2.length() < 4 && !iso2.startsWith("_") && !iso2.equals("XX"))
            {
                return new Locale("", iso2);
            }

            Logger.debug("Utils", "getLocaleForCountryCode invalid: " + iso2);
        }
        catch (Throwable th1)
        {

        }

        return null;
    }

    /**
     * Converts UK to GB, then tries the first available JVM locale with that country, named in the
     * default locale. Next it tries the extended table, then the system locales, named in their
     * own language. null or no match gives null.
     */
    public static String getCountryDisplayName(String countryCode)
    {
        if (countryCode != null)
        {
            String iso2 = countryCode.replace("UK", "GB");

            Locale[] availableLocalesList = Locale.getAvailableLocales();
            for (int i = 0; i < availableLocalesList.length; i++)
            {
                String currentAvailableLocaleCountry = availableLocalesList[i].getCountry();

                if (currentAvailableLocaleCountry.equals(iso2))
                {
                    return availableLocalesList[i].getDisplayCountry();
                }
            }

            // fallback if not found in the available locales
            ArrayList countryList = getEuCountryList();
            for (int i = 0; i < countryList.size(); i++)
            {
                if (((CountryInfo) countryList.get(i)).getCountryCode().equals(iso2))
                {
                    return ((CountryInfo) countryList.get(i)).getLocalizedCountryName();
                }
            }

            LocaleListCompat configurationLocales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

            for (int i = 0; i < configurationLocales.size(); i++)
            {
                if (iso2.equals(configurationLocales.get(i).getCountry()))
                {
                    String country = configurationLocales.get(i).getDisplayCountry(configurationLocales.get(i));

                    if (!country.isEmpty())
                    {
                        return country;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A new formatter is made per call, since SimpleDateFormat keeps parse state. On failure the
     * input goes through the chain parseLocalDateTime and then parseDateOnly, the last two read as
     * Berlin time.
     */
    public static Date parseUtcDateTime(String datetimeString)
    {
        if (datetimeString != null && datetimeString.isEmpty() == false)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.GERMANY); // "2017-06-24T15:29:21+00:00"
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                return dateFormat.parse(datetimeString);
            }
            catch (Throwable th)
            {
                return parseLocalDateTime(datetimeString);
            }
        }
        return null;
    }

    public static Date parseLocalDateTime(String datetimeString)
    {
        if (datetimeString != null && datetimeString.isEmpty() == false)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY); // "2017-06-24 15:29:21"
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

                return dateFormat.parse(datetimeString);
            }
            catch (Throwable th2)
            {
                return parseDateOnly(datetimeString);
            }
        }
        return null;
    }

    public static Date parseDateOnly(String datetimeString)
    {
        if (datetimeString != null && datetimeString.isEmpty() == false)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY); // "2017-06-24"
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

                return dateFormat.parse(datetimeString);
            }
            catch (Throwable th3)
            {
                CrashReporter.report(th3);
            }
        }

        return null;
    }

    /**
     * Berlin or UTC according to isUtc; a ParseException gives null.
     */
    public static Date parseDate(final String datetimeString, String format, boolean isUtc)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.GERMANY);
        if (isUtc)
        {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        else
        {
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        }

        Date date = null;

        try
        {
            date = dateFormat.parse(datetimeString);
        }
        catch (ParseException parseException)
        {

        }

        return date;
    }

    /**
     * No zone is set, so the device time zone applies. Parsing stops after the seconds, so an
     * offset suffix such as "+02:00" is ignored.
     */
    public static Date parseIsoDateTime(String isoDateTime)
    {
        if (isoDateTime != null && isoDateTime.isEmpty() == false)
        {
            try
            {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                return inputFormat.parse(isoDateTime);
            }
            catch (Exception ex)
            {
                CrashReporter.report(ex);
            }
        }
        return null;
    }

    public static Date parseDeviceDateTime(String dateTime)
    {
        if (dateTime != null && !dateTime.isEmpty())
        {
            try
            {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
            }
            catch (Throwable th)
            {
                CrashReporter.report(th);
            }
        }
        return null;
    }

    /**
     * Adds the device zone's offset at the current moment, not at the given date. For example, +2
     * h in summer adds 7,200,000 ms even to a winter date.
     */
    public static Date toLocalTime(Date date)
    {
        return new Date(date.getTime() + Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()));
    }

    public static String formatDateInBerlin(Date date, String format)
    {
        if (date != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.GERMANY);
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            return sdf.format(date);
        }

        return null;
    }

    public static String formatTime(Date date, int style)
    {
        if (date != null)
        {
            DateFormat df = DateFormat.getTimeInstance(style, Locale.getDefault());
            return df.format(date.getTime());
        }

        return null;
    }

    public static String formatDate(Date date, int style)
    {
        if (date != null)
        {
            DateFormat df = DateFormat.getDateInstance(style, Locale.getDefault());
            return df.format(date.getTime());
        }

        return null;
    }

    /**
     * Reads the UTC wall-clock time of the date as local wall-clock time: midnight UTC becomes
     * local midnight of the same calendar day.
     */
    public static Date shiftToLocalTime(Date utcDate)
    {
        return new Date(utcDate.getTime() - TimeZone.getDefault().getOffset(utcDate.getTime()));
    }

    /**
     * Formatting in UTC shows midnight-UTC dates on their own calendar day on any device.
     */
    public static String formatDateUtc(Date date, int style)
    {
        if (date != null)
        {
            DateFormat df = DateFormat.getDateInstance(style, Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            return df.format(date.getTime());
        }

        return null;
    }

    /**
     * Keeps at most four fraction digits with DecimalFormat's default half-even rounding. For
     * example, 1.23456 gives "1.2346", which gives 1.2346. The "0" pattern has no grouping, and
     * Locale.ENGLISH produces a dot.
     */
    public static double roundToFourDecimals(double x)
    {
        Logger.debug("Utils", "GooglePlacesDebug:    - Utils - roundToSixDecimals() - originValue = " + x);

        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setMaximumFractionDigits(4);

        String formatedNumberAsString = df.format(x);
        formatedNumberAsString = formatedNumberAsString.replace(",", ".");

        x = Double.parseDouble(formatedNumberAsString);

        return x;
    }

    /**
     * Picks the first unit that fits: seconds below 60 (always shown with quantity 1), minutes
     * below 60, hours below 24, days below 30. Then months as days / 30, where 45 days gives 1 and
     * 360 days gives 12, which shows as 1 year. From 365 days on it shows days / 365 years. Dates
     * in the future clamp to 1. Null gives "".
     */
    public static String getRelativeTimeString(Context context, Date date)
    {
        if (date != null)
        {
            int interval = 0;

            interval = getSecondsSince(date);

            if (interval <= 0) interval = 1;

            if (interval < 60)
            {
                return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_seconds_node_template, 1);
            }

            interval = getMinutesSince(date);

            if (interval <= 0) interval = 1;

            if (interval < 60)
            {
                return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_minutes_node_template, interval);
            }

            interval = getHoursSince(date);

            if (interval <= 0) interval = 1;

            if (interval < 24)
            {
                return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_hours_node_template, interval);
            }

            interval = getDaysSince(date);

            if (interval <= 0) interval = 1;

            if (interval < 30)
            {
                return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_days_node_template, interval);
            }

            if (interval < 365)
            {
                int day = (int) interval;
                int months = day / 30;

                if (months < 12)
                {
                    return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_months_node_template, months);
                }
                else
                {
                    return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_years_node_template, 1);
                }
            }

            int day = (int) interval;
            int years = day / 365;

            return AppUtils.getCachedQuantityString(R.plurals.tinderWeb_timeleftandsentmessage_years_node_template, years);
        }
        return "";
    }

    /**
     * Uses Locale.US with no grouping and drops trailing zeros. For example, (3.10, 2) gives "3.1"
     * and (2.0, 2) gives "2".
     */
    public static String formatDouble(double rawValue, int maxDecimalDigits)
    {
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMaximumFractionDigits(maxDecimalDigits);

        String formatedNumberAsString = df.format(rawValue);
        formatedNumberAsString = formatedNumberAsString.replace(",", ".");

        return formatedNumberAsString;
    }

    /**
     * Returns "ERROR" for every input.
     */
    public static String getErrorString(Context context, String errorCodeString, String errorString)
    {
        return "ERROR";

    }

    /**
     * Uses the synced server time. Inside the first hour after the timestamp it returns the
     * milliseconds left plus one second: 20 minutes elapsed gives 3,600,000 + 1,000 - 1,200,000 =
     * 2,401,000. Otherwise, or for null, it returns -1.
     */
    public static long getTimeLeftUntilHour(Date timeStamp)
    {
        if (timeStamp != null)
        {
            long compareTime = AppConfigService.getInstance().getSyncedTimeMillis(true) - timeStamp.getTime();

            if (compareTime < 60 * 60 * 1000)
            {
                return (60 * 60 * 1000) + 1000 - compareTime;
            }
        }
        return -1;
    }

    /**
     * 0 within one hour of the timestamp by synced time; 2 otherwise or for null.
     */
    public static int getHourWindowState(Date timeStamp)
    {
        if (timeStamp != null && AppConfigService.getInstance().getSyncedTimeMillis(true) - timeStamp.getTime() < 60 * 60 * 1000)
        {
            return 0;
        }
        return 2;
    }

    /**
     * Uses the device clock and truncates toward zero, so dates in the future give negative
     * values. The other ...Since helpers work the same way.
     */
    public static int getSecondsSince(Date timeStamp)
    {
        long difference = System.currentTimeMillis() - timeStamp.getTime();

        return (int) (difference / 1000L);
    }

    public static int getMinutesSince(Date timeStamp)
    {
        long difference = System.currentTimeMillis() - timeStamp.getTime();

        return (int) (difference / (60 * 1000L));
    }

    public static int getHoursSince(Date timeStamp)
    {
        long difference = System.currentTimeMillis() - timeStamp.getTime();

        return (int) (difference / (60 * 60 * 1000L));
    }

    public static int getDaysSince(Date timeStamp)
    {
        long difference = System.currentTimeMillis() - timeStamp.getTime();

        return (int) (difference / (24 * 60 * 60 * 1000L));
    }

    /**
     * Adds 10 minutes to the synced time before taking the difference. For example, 50 minutes
     * after registration counts as 1 hour. A non-positive difference, or no registration date,
     * gives 0.
     */
    public static int getHoursSinceRegistration()
    {
        UserProfile userProfile = DataCachingManager.getInstance().getCurrentUser();

        if (userProfile != null && userProfile.getRegistration_at() != null)
        {
            long timeNow = AppConfigService.getInstance().getSyncedTimeMillis(true);

            timeNow += 600000L; // 10 minutes

            long differenceMS = timeNow - userProfile.getRegistration_at().getTime();

            Logger.debug("Utils", "first_sale pastTimeSinceRegInHours reg date: " + userProfile.getRegistration_at().toString() + " now: " + new Date(timeNow).toString());


            if (differenceMS > 0 && differenceMS < Double.MAX_VALUE)
            {
                double pastTimeSinceRegInHours = differenceMS / 1000L / 60L / 60.0;

                Logger.debug("Utils", "first_sale pastTimeSinceRegInHours un-floored diffInHours: " + pastTimeSinceRegInHours);

                return (int) Math.floor(pastTimeSinceRegInHours);
            }
        }

        return 0;
    }

    /**
     * The year difference, minus one when this year's birthday is still ahead. For example, born
     * in December and now in June gives the year gap less one. The birthday is moved to the
     * current year only for that comparison.
     */
    public static int calculateAge(Date birthDate)
    {
        int years = 0;

        Calendar birthDay = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        birthDay.setTime(birthDate);

        years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        birthDay.set(Calendar.YEAR, now.get(Calendar.YEAR));

        if (now.getTime().before(birthDay.getTime()))
        {
            years = years - 1;
        }
        return years;
    }

    /**
     * The first eight characters of the current user's slug; shorter slugs come back whole, and no
     * user or slug gives null.
     */
    public static String getShortSlug()
    {
        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSlug() != null)
        {
            String slug = DataCachingManager.getInstance().getCurrentUser().getSlug();

            if (slug.length() < 8)
            {
                return slug;
            }

            return slug.substring(0, 8);
        }
        return null;
    }

    /**
     * A network that is still connecting counts as online. If the check throws, the result comes
     * from AppConfigService.isConnected instead.
     */
    public static boolean isOnline()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        catch (Throwable th)
        {
            CrashReporter.report(th);

            return AppConfigService.getInstance().isConnected();
        }

    }

    /**
     * Decides whether the active network is good enough. A missing network gives false, and each
     * transport type has its own checks. Networks that pass are then rejected if they lack
     * INTERNET or VALIDATED, if they are metered with Data Saver on, or if they report a
     * downstream bandwidth of 1 to 384 kbps. A bandwidth of 0, meaning unknown, passes.
     */
    public static boolean isNetworkGoodQuality(ConnectivityManager connectivityManager, Application application)
    {
        if (connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        }
        boolean qualityOK = true;
        if (connectivityManager != null)
        {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            if (capabilities == null)
            {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    qualityOK = true;
                }
                else
                {
                    qualityOK = false;
                }
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && MyApplication.getInstance().getApplicationInfo().targetSdkVersion <= android.os.Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(MyApplication.getInstance(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                TelephonyManager telephonyManager = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));

                int networkType = telephonyManager.getNetworkType();

                // slow mobile network types
                boolean somethingIsNotOk = (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                        || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                        || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || networkType == TelephonyManager.NETWORK_TYPE_IDEN
                        || networkType == 16);
                if (somethingIsNotOk)
                {
                    return false;
                }

                // With fine location granted on LTE or NR, every reported cell of the matching
                // type is checked. A single poor or unknown level rejects the network.
                if ((networkType == TelephonyManager.NETWORK_TYPE_LTE || networkType == 20 /* 20 == NETWORK_TYPE_NR */)
                        && ContextCompat.checkSelfPermission(application, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    final List<CellInfo> sourceList = telephonyManager.getAllCellInfo();
                    if (sourceList != null && !sourceList.isEmpty())
                    {
                        for (int i = 0; i < sourceList.size(); i++)
                        {
                            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && sourceList.get(i) instanceof CellInfoLte)
                            {
                                CellSignalStrengthLte signalStrength = ((CellInfoLte) sourceList.get(i)).getCellSignalStrength();
                                if (signalStrength != null && (signalStrength.getLevel() == CellSignalStrength.SIGNAL_STRENGTH_POOR || signalStrength.getLevel() == CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN))
                                {
                                    return false;
                                }
                            }
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && networkType == 20 && sourceList.get(i) instanceof CellInfoNr)
                            {
                                CellSignalStrength signalStrength = ((CellInfoNr) sourceList.get(i)).getCellSignalStrength();
                                if (signalStrength != null && (signalStrength.getLevel() == CellSignalStrength.SIGNAL_STRENGTH_POOR || signalStrength.getLevel() == CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN))
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // On Q and later a Wi-Fi signal from -100 to -80 inclusive is rejected.
                    // Stronger values such as -70, values below -100 and an unspecified strength
                    // pass.
                    if (capabilities.getSignalStrength() >= -100 && capabilities.getSignalStrength() <= -80)
                    {
                        return false;
                    }
                }
                else
                {
                    WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null && wifiManager.isWifiEnabled())
                    {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        if (wifiInfo != null)
                        {
                            // Buckets the RSSI into levels 0 to 4; level 0 or 1 rejects the
                            // network.
                            int wifiSignalStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                            if (wifiSignalStrength <= 1)
                            {
                                return false;
                            }
                        }
                    }
                }
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN))
            {
                qualityOK = true;
            }
            else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
            {
                return false; // bluetooth and wifi aware connections are not accepted
            }
            else
            {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    qualityOK = true;
                }
                else
                {
                    qualityOK = false;
                }
            }

            if (qualityOK && capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            {
                return false;
            }

            if (qualityOK && capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
            {
                return false;
            }

            if (qualityOK && connectivityManager.isActiveNetworkMetered() && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
            {
                qualityOK = false;
            }

            if (qualityOK && capabilities != null)
            {
                int downloadBandwidth = capabilities.getLinkDownstreamBandwidthKbps();

                if (downloadBandwidth > 0 && downloadBandwidth <= 384) // kbps
                {
                    return false;
                }
            }
        }

        return qualityOK;
    }

    /**
     * Both executor getters lazily create a single-thread scheduler and replace it once it has
     * been shut down.
     */
    public static ScheduledExecutorService getPrimaryExecutor()
    {
        if (primaryExecutor == null || primaryExecutor.isShutdown())
        {
            primaryExecutor = Executors.newSingleThreadScheduledExecutor();

        }
        return primaryExecutor;
    }

    public static ScheduledExecutorService getSecondaryExecutor()
    {
        if (secondaryExecutor == null || secondaryExecutor.isShutdown())
        {
            secondaryExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return secondaryExecutor;
    }

    /**
     * Runs only with Play services available and Places not yet initialized. The client is created
     * once and kept in RegistrationFlow.placesClient; a failed initialization is reported
     * only when reportFailure is set.
     */
    public static void initializePlaces(boolean reportFailure)
    {
        if (MyApplication.getInstance().isGmsAvailable() && !Places.isInitialized())
        {
            Places.initialize(MyApplication.getInstance(), StringCipher.decrypt("g3rIRTYUzxIj36FglXxkC456f8Jjk0CgRKdpNILIk4sin9AJCA2wvbGqTtCwpO3rGcrmhkm9ZgbKm1hDIcm2E6jzgKuRaBtG/gawBJeBEF4"));

            if (Places.isInitialized())
            {
                if (RegistrationFlow.placesClient == null)
                {
                    RegistrationFlow.placesClient = Places.createClient(MyApplication.getInstance());
                }
            }
            else if (reportFailure)
            {
                CrashReporter.reportGooglePlacesError();
            }
        }
    }

    /**
     * Resolves the name to an id with getIdentifier; an unknown name gives id 0 and then null.
     */
    public static Drawable getDrawableByName(Context context, String drawableName)
    {
        if (drawableName != null)
        {
            Drawable d = AppUtils.getDrawableOrNull(context, AppUtils.getDrawableResourceId(context, drawableName));

            return d;
        }

        return null;
    }

    public static int getDrawableResourceId(Context context, String drawableName)
    {
        if (drawableName != null)
        {
            try
            {
                return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            }
            catch (Exception exception)
            {
                CrashReporter.report(exception);
                return 0;
            }
        }

        return 0;
    }

    public static Drawable getDrawableOrNull(Context context, int drawableResourceId)
    {
        if (context != null && drawableResourceId != 0)
        {
            return ResourcesCompat.getDrawable(context.getResources(), drawableResourceId, context.getTheme());
        }

        return null;
    }

    /**
     * On API 30 and later the window bounds minus the system bar insets, even when the bars are
     * hidden. Earlier versions use the default display's metrics.
     */
    public static Point getScreenSize(Activity activity)
    {
        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Gets all excluding insets
            Insets inset = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int width = metrics.getBounds().width() - inset.left - inset.right;
            int height = metrics.getBounds().height() - inset.top - inset.bottom;
            point.set(width, height);
        }
        else
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            point.x = displayMetrics.widthPixels;
            point.y = displayMetrics.heightPixels;
        }

        return point;
    }

    /**
     * colorIds is passed to getQuantityString as the plurals resource id. Results are cached in
     * the profile cache under (id, quantity). The first attempt passes the quantity as a format
     * argument, and the retry without it covers strings that fail to format.
     */
    public static String getCachedQuantityString(int colorIds, int quantitiy)
    {
        Pair returnResourceKey = new Pair(colorIds, quantitiy);

        String returnString = (String) DataCachingManager.getInstance().getProfileCache().get(returnResourceKey);

        if (returnString == null)
        {
            try
            {
                returnString = MyApplication.getInstance().getResources().getQuantityString(colorIds, quantitiy, quantitiy);

            }
            catch (Throwable th)
            {
                returnString = MyApplication.getInstance().getResources().getQuantityString(colorIds, quantitiy);
            }
            DataCachingManager.getInstance().getProfileCache().put(returnResourceKey, returnString);
        }

        return returnString;
    }

    public static SettingsUpdateRequestDto buildSettingsUpdateRequest()
    {
        if (DataService.getInstance() != null)
        {
            return toSettingsUpdateRequest(DataService.getInstance().getSettingsResponse());
        }
        else
        {
            return new SettingsUpdateRequestDto();
        }
    }

    /**
     * Fills the update from the server response first, then fills gaps from the cached profile
     * settings. -1 marks a field not found yet. Ages count only within 18 to 99. For example, a
     * response age_from of 16 is rejected and a profile value of 25 is used. Fields not set keep
     * the DTO's defaults.
     */
    public static SettingsUpdateRequestDto toSettingsUpdateRequest(SettingsResponse settingsResponse)
    {
        SettingsUpdateRequestDto settingsUpdateRequestDto = new SettingsUpdateRequestDto();
        int userIntention = -1;
        int age_from = -1;
        int age_to = -1;
        int userSearchGender = -1;

        if (settingsResponse != null)
        {
            if (settingsResponse.getSearch_intention() != null && settingsResponse.getSearch_intention().ordinal() >= 0)
            {
                userIntention = settingsResponse.getSearch_intention().ordinal();
            }

            if (settingsResponse.getSearch_age_from() >= 18 && settingsResponse.getSearch_age_from() <= 99)
            {
                age_from = settingsResponse.getSearch_age_from();
            }

            if (settingsResponse.getSearch_age_to() >= 18 && settingsResponse.getSearch_age_to() <= 99)
            {
                age_to = settingsResponse.getSearch_age_to();
            }

            if (settingsResponse.getSearch_gender() != null && settingsResponse.getSearch_gender().ordinal() >= 0)
            {
                userSearchGender = settingsResponse.getSearch_gender().ordinal();
            }

            settingsUpdateRequestDto.setSearchRadar(settingsResponse.isSearch_radar());
            settingsUpdateRequestDto.setAutoUnlockImages(settingsResponse.redeemCreditsAutomatically());
            settingsUpdateRequestDto.setNotificationEmailDaily(settingsResponse.isNotification_email_daily());
            settingsUpdateRequestDto.setNotificationEmailMessage(settingsResponse.isNotification_email_message());
            settingsUpdateRequestDto.setNotificationEmailBookmark(settingsResponse.isNotification_email_bookmark());
            settingsUpdateRequestDto.setNotificationEmailVisit(settingsResponse.isNotification_email_visit());

        }

        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSettings() != null)
        {
            UserProfileSettings userProfileSettings = DataCachingManager.getInstance().getCurrentUser().getSettings();

            if (userIntention == -1 && userProfileSettings.getIntention() >= 0)
            {
                userIntention = userProfileSettings.getIntention();
            }

            if (age_from == -1 && userProfileSettings.getAge_from() >= 18 && userProfileSettings.getAge_from() <= 99)
            {
                age_from = userProfileSettings.getAge_from();
            }

            if (age_to == -1 && userProfileSettings.getAge_to() >= 18 && userProfileSettings.getAge_to() <= 99)
            {
                age_to = userProfileSettings.getAge_to();
            }

            if (userSearchGender == -1 && userProfileSettings.getSearchGender() >= 0)
            {
                userSearchGender = userProfileSettings.getSearchGender();
            }
        }

        if (userIntention >= 0)
        {
            settingsUpdateRequestDto.setSearchIntention(userIntention);
        }

        if (age_from >= 18 && age_from <= 99)
        {
            settingsUpdateRequestDto.setSearchAgeFrom(age_from);
        }

        if (age_to >= 18 && age_to <= 99)
        {
            settingsUpdateRequestDto.setSearchAgeTo(age_to);
        }

        if (userSearchGender >= 0)
        {
            settingsUpdateRequestDto.setSearchGender(userSearchGender);
        }

        return settingsUpdateRequestDto;

    }

    /**
     * Returns the country code of the first high-risk row that any signal matches. The signals are
     * the push country, the device locale country, the store country, the store currency, any
     * SIM/network code and the MCC. For example, store currency "INR" returns "IN". Rows with a
     * null currency never match on currency. No match gives null.
     */
    public static String findScammyCountry(String pushCountryCode)
    {
        ArrayList countryList = getEuCountryList();

        int mcc = MyApplication.getInstance().getResources().getConfiguration().mcc; // 0 if unknown

        ArrayList simAndNetworkCountryCodes = getSimAndNetworkCountryCodes(true);

        String deviceCountryCode = null;

        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Locale deviceLocale = localeList.get(0);

        if (deviceLocale != null)
        {
            deviceCountryCode = deviceLocale.getCountry().toUpperCase(Locale.US);
        }

        String deviceCurrencyCode = DataService.getInstance().getPlayStoreCurrencyCode();

        String appStoreCountryCode = DataService.getInstance().getAppStoreCountryCode();

        Logger.debug("Utils", "MyFraudDetector: isCurrentCountryScammy. mcc: " + mcc + " geoCountryCode: " + pushCountryCode + " deviceCountryCode: " + deviceCountryCode + " playStoreCurrencyCode: " + deviceCurrencyCode);

        for (int index = 0; index < countryList.size(); index++)
        {
            if (((CountryInfo) countryList.get(index)).isHighRisk()
                    && ((pushCountryCode != null && pushCountryCode.equals(((CountryInfo) countryList.get(index)).getCountryCode()))
                    || (deviceCountryCode != null && deviceCountryCode.equals(((CountryInfo) countryList.get(index)).getCountryCode()))
                    || (appStoreCountryCode != null && appStoreCountryCode.equals(((CountryInfo) countryList.get(index)).getCountryCode()))
                    || (deviceCurrencyCode != null && deviceCurrencyCode.equals(((CountryInfo) countryList.get(index)).getCurrencyCode()))
                    || simAndNetworkCountryCodes.contains(((CountryInfo) countryList.get(index)).getCountryCode())
                    || (mcc == ((CountryInfo) countryList.get(index)).mcc)))
            {
                Logger.debug("Utils", "MyFraudDetector: isCurrentCountryScammy. found match at index " + index);
                return ((CountryInfo) countryList.get(index)).getCountryCode();
            }
        }


        return null;
    }

    /**
     * True only with an active network, a connected NetworkInfo and capabilities that include both
     * INTERNET and VALIDATED; a false result is logged.
     */
    public static boolean hasInternetCapability(ConnectivityManager connectivityManager)
    {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;

        Network n = connectivityManager.getActiveNetwork();

        if (n != null)
        {
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                if (nc != null)
                {
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    {
                        isConnected = true;
                    }
                }
            }
        }

        if (!isConnected)
        {
            Logger.debug("connectionDebug", "No network available!");
        }
        return isConnected;
    }

    /**
     * Loads the font asynchronously on MyApplication's font handler and returns true only when
     * starting the request throws. Without a handler nothing loads, and the result is still false.
     */
    public static boolean loadFontIntoView(TextView textView, int fontId) // returns true when loading the font failed
    {
        if (textView != null && textView.getContext() != null)
        {
            try
            {
                ResourcesCompat.FontCallback fontCallback = new ResourcesCompat.FontCallback()
                {
                    @Override
                    public void onFontRetrievalFailed(int reason)
                    {
                        Logger.error("fontdebug", "onTypefaceRequestFailed with " + reason);
                    }

                    @Override
                    public void onFontRetrieved(Typeface typeface)
                    {
                        Logger.debug("fontdebug", "onTypefaceRetrieved. italic? " + typeface.isItalic() + " bold? " + typeface.isBold());

                        if (textView.getContext() != null)
                        {
                            textView.post(() ->
                            {
                                if (textView.getContext() != null)
                                {
                                    // Resets these exact values, line spacing multiplier 0.87 and
                                    // letter spacing -0.025, to the defaults when the new typeface
                                    // arrives. Any other value is kept.
                                    if (textView.getLineSpacingMultiplier() == 0.87F) // to default
                                    {
                                        textView.setLineSpacing(textView.getLineSpacingExtra(), 1.0F);
                                    }

                                    if (textView.getLetterSpacing() == -0.025F)
                                    {
                                        textView.setLetterSpacing(0.0F);
                                    }
                                    textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    textView.setTypeface(typeface);
                                }
                            });
                        }
                    }
                };


                Logger.debug("fontdebug", "retrieving font " + fontId + "...");

                Handler handler = MyApplication.getInstance().getFontHandler();
                if (handler != null)
                {
                    ResourcesCompat.getFont(textView.getContext(), fontId, fontCallback, handler);
                }
            }
            catch (Throwable ignore)
            {
                CrashReporter.report(ignore);
                return true;
            }
        }
        return false;
    }

    /**
     * Receives each animated height from animateViewHeight. AnimationEndListener forwards end and
     * cancel to it.
     */
    public interface HeightAnimationCallback
    {
        public void onHeightChanged(final int newHeight);

        public void onAnimationEnd();

        public void onAnimationCancel();
    }

    /**
     * Works only with RelativeLayout params. The animator runs from 0 to 1 and serves as a
     * fraction source: each frame sets a margin to its start value × (1 - fraction), truncated.
     * For example, a top margin of 40 at fraction 0.25 becomes 30.
     */
    public static void animateMarginsToZero(final View view, int animationDuration)
    {
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams))
        {
            return;
        }

        view.clearAnimation();

        final float startTopMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
        final float startBottomMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;

        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation ->
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = (int) (startTopMargin * (1 - animation.getAnimatedFraction()));
            layoutParams.bottomMargin = (int) (startBottomMargin * (1 - animation.getAnimatedFraction()));
            view.setLayoutParams(layoutParams);
        });
        animator.setDuration(animationDuration);
        animator.start();
    }

    /**
     * With overshoot the first animation goes to 103% of toHeight; for example, 200 becomes 206. A
     * second animator starts after delay + duration and settles back to 200 in half the duration.
     * Every frame writes layoutParams.height and reports the value to the callback.
     */
    public static void animateViewHeight(final View view, int fromHeight, final int toHeight, long duration, long delay, boolean overshoot, final AppUtils.HeightAnimationCallback callback, boolean hideParentOnEnd)
    {
        view.clearAnimation();

        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, overshoot == true ? (int) (toHeight * (1.03f)) : toHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The parent is set to GONE when the first animator ends, which comes before the overshoot
        // settle.
        if (hideParentOnEnd)
        {
            if (view.getParent() instanceof ViewGroup)
            {
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse)
                    {
                        ((ViewGroup) view.getParent()).setVisibility(View.GONE);
                    }

                });
            }

        }

        animator.addUpdateListener(animation ->
        {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = value;

            if (callback != null)
            {
                callback.onHeightChanged(value);
            }
            view.setLayoutParams(layoutParams);

        });

        animator.setDuration(duration);
        animator.setStartDelay(delay);

        animator.start();

        if (overshoot && toHeight != 0)
        {

            (HandlerManager.getInstance().animationHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().animationHandler)).postDelayed(() ->
            {
                // The settle step runs on HandlerManager's animationHandler, which resetHandler
                // replaces just before posting.
                final ValueAnimator settleAnimator = ValueAnimator.ofInt((int) (toHeight * (1.03f)), toHeight);
                settleAnimator.setInterpolator(new AccelerateInterpolator());
                settleAnimator.addUpdateListener(animation ->
                {
                    if (view != null)
                    {

                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = value;

                        if (callback != null)
                        {
                            callback.onHeightChanged(value);
                        }

                        view.setLayoutParams(layoutParams);
                    }
                });

                settleAnimator.setDuration(duration / 2); // half the original
                settleAnimator.start();

                if (callback != null)
                {
                    // With overshoot, onAnimationEnd fires twice: once for the first animator and
                    // once for the correction.
                    settleAnimator.addListener(new AppUtils.AnimationEndListener(callback));
                }
            }, delay + duration);
        }

        if (callback != null)
        {
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    callback.onAnimationEnd();
                }
            });
        }
    }

    /**
     * Uses the system density; dpToPx uses the given context's densityDpi.
     */
    public static float dpToPixels(float dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * Clamps alpha to 0..1, keeps the RGB of the current text color and sets alpha to (int)(alpha
     * × 255). For example, 0.5 gives 127.
     */
    public static void setTextAlpha(TextView textView, float alpha)
    {
        if (textView != null)
        {
            final int color = textView.getCurrentTextColor();
            if (alpha > 1f)
            {
                alpha = 1f;
            }
            else if (alpha < 0f)
            {
                alpha = 0f;
            }

            textView.setTextColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Ignores color and always returns the default drawable.
     */
    public static Drawable loadDrawable(Context context, String color)
    {
        return ContextCompat.getDrawable(context, DrawableIds.defaultDrawable);
    }

    /**
     * Maps total RAM in GiB (totalMem / 2^30) to a fixed bucket value; listed device codes get
     * 13.0. For example, 7.5 GiB is above 6, which gives 9.0, and 3.7 GiB is at most 4, which
     * gives 6.62. Without an ActivityManager the result is 7.12.
     */
    public static double getDeviceRamGb()
    {
        ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        double ramInGb = 7.12;

        if (activityManager != null)
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            double totalRamInGb = memoryInfo.totalMem / 1073741824.0; // gigabytes

            String deviceCode = Build.DEVICE.toUpperCase(Locale.ENGLISH);

            // fixed value for these devices
            if ("X1S".equals(deviceCode) || "HWVOG".equals(deviceCode) || "XQ-AT51".equals(deviceCode) || "J8110".equals(deviceCode))
            {
                ramInGb = 13.0;
            }
            else if (totalRamInGb > 20.0)
            {
                ramInGb = 16.0;
            }
            else if (totalRamInGb > 18.0)
            {
                ramInGb = 15.0;
            }
            else if (totalRamInGb > 16.0)
            {
                ramInGb = 14.0;
            }
            else if (totalRamInGb > 14.0)
            {
                ramInGb = 13.0;
            }
            else if (totalRamInGb > 12.0)
            {
                ramInGb = 12.0;
            }
            else if (totalRamInGb > 10.0)
            {
                ramInGb = 11.0;
            }
            else if (totalRamInGb > 8.0)
            {
                ramInGb = 10.0;
            }
            else if (totalRamInGb > 6.0)
            {
                ramInGb = 9.0;
            }
            else if (totalRamInGb > 4.0)
            {
                ramInGb = 8.06;
            }
            else if (totalRamInGb <= 4.0)
            {
                ramInGb = 6.62;
            }
            else if (totalRamInGb < 3.0)
            {
                ramInGb = 6.02;
            }
            else if (totalRamInGb < 2.0)
            {
                ramInGb = 5.24;
            }
            else if (totalRamInGb < 1.5)
            {
                ramInGb = 4.76;
            }

            Logger.debug("Utils", "newEventHandling - NEWEVENTTEST RAM size in GB: " + totalRamInGb);
        }

        return ramInGb;
    }

    public static void doNothingHook()
    {
    }

    /**
     * Reads the whole stream in 1 KB chunks. A missing stream or any failure gives null, and the
     * input stream is closed in every case.
     */
    public static byte[] readBytesFromUri(Uri imageUri)
    {
        InputStream instream = null;

        try
        {
            instream = MyApplication.getInstance().getContentResolver().openInputStream(imageUri);

            if (instream != null)
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                try
                {
                    int nRead;
                    byte[] data = new byte[1024];
                    while ((nRead = instream.read(data)) != -1)
                    {
                        buffer.write(data, 0, nRead);
                    }

                    return buffer.toByteArray();
                }
                finally
                {
                    buffer.close();
                }

            }
        }
        catch (Throwable thr2)
        {
            CrashReporter.report(thr2);
        }
        finally
        {
            if (instream != null)
            {
                try
                {
                    instream.close();
                }
                catch (Throwable thr)
                {
                    CrashReporter.report(thr);
                }
            }
        }

        return null;
    }

    public static int[] getImageDimensions(Uri uri)
    {
        int[] dimensions = new int[2];

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if ("file".equals(uri.getScheme()))
            {
                BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
            }
            else
            {
                InputStream inputStream = MyApplication.getInstance().getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, options);

                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (Throwable th)
                    {
                        CrashReporter.report(th);
                    }
                }
            }

            dimensions[0] = options.outWidth;
            dimensions[1] = options.outHeight;

            // fall back to the exif data when the bounds could not be decoded
            if (dimensions[0] <= 0 || dimensions[1] <= 0)
            {
                ExifInterface exifInterface = getExifInterface(uri);
                dimensions[0] = exifInterface.getAttributeInt("ImageWidth", 0);
                dimensions[1] = exifInterface.getAttributeInt("ImageLength", 0);
            }
        }
        catch (Throwable th)
        {
            CrashReporter.report(th);
        }

        return dimensions;
    }

    public static int[] getImageDimensions(File file)
    {
        return getImageDimensions(Uri.fromFile(file));
    }

    public static ExifInterface getExifInterface(Uri uri)
    {
        boolean isFile = "file".equals(uri.getScheme());
        InputStream inputStream = null;
        ExifInterface exifInterface = null;

        try
        {
            if (isFile)
            {
                exifInterface = new ExifInterface(new File(uri.getPath()));
            }
            else
            {
                inputStream = MyApplication.getInstance().getContentResolver().openInputStream(uri);
                exifInterface = new ExifInterface(inputStream);
            }
        }
        catch (Throwable th)
        {
            CrashReporter.report(th);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Throwable th)
                {
                    CrashReporter.report(th);
                }
            }
        }

        return exifInterface;
    }

    public static Bitmap decodeBitmap(Resources resources, int drawable)
    {
        return decodeBitmapSampled(resources, drawable, false);
    }

    /**
     * The starting sample size is 4 under low memory (with HARDWARE on P and later), otherwise 2
     * below Q and 1 on Q and later; without the flag it is always 1. Each OutOfMemoryError raises
     * the sample size by one, up to 32. With the flag set the retry also switches to HARDWARE or
     * RGB_565. Any other exception stops and returns null.
     */
    public static Bitmap decodeBitmapSampled(Resources resources, int drawable, boolean useSampleSizeTwo)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (useSampleSizeTwo)
        {
            if (MyApplication.getInstance().hasLowMemory())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    options.inPreferredConfig = Bitmap.Config.HARDWARE;
                }

                options.inSampleSize = 4;
            }
            else
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                {
                    options.inSampleSize = 2;
                }
                else
                {
                    options.inSampleSize = 1;
                }
            }
        }
        else
        {
            options.inSampleSize = 1;
        }

        Bitmap finalBitmap = null;

        while (options.inSampleSize <= 32)
        {
            try
            {
                finalBitmap = BitmapFactory.decodeResource(resources, drawable, options);
                break;
            }
            catch (OutOfMemoryError e)
            {
                if (useSampleSizeTwo)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        options.inPreferredConfig = Bitmap.Config.HARDWARE;
                    }
                    else
                    {
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                }

                Logger.warn("Utils", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
                options.inSampleSize++;
            }
            catch (Exception bomb)
            {
                Logger.warn("Utils", "Exception while devoding resource " + drawable);
                break;
            }
        }

        return finalBitmap;
    }

    /**
     * Compares with equals through Arrays.asList, so a null toBeFound matches a null element. A
     * null array gives false.
     */
    public static boolean arrayContains(String[] src, String toBeFound)
    {
        if (src != null)
        {
            List<String> sourceList = Arrays.asList(src);
            return sourceList.contains(toBeFound);
        }
        return false;
    }

    public static int getTransparentColorRes()
    {
        return android.R.color.transparent;
    }

    /**
     * Computed once and cached in deviceCheckState. The result is false only for the listed
     * devices (or Android N) below Q whose manufacturer or brand passes the string check, and true
     * for every other device.
     */
    public static boolean needsLegacyWorkAround()
    {
        if (deviceCheckState == 0)
        {
            boolean isListedDevice = Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                    || "J4PRIMELTE".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "P731F10".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "V2802AN".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "V2806".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "K52_A40".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "K52_A48".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "K52_E78".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith("SM-J700")
                    || "SM-J415FN".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH))
                    || "S20".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && isListedDevice
                    && ("HUAWEI".equals(Build.MANUFACTURER.toUpperCase(Locale.ENGLISH))
                    || "HUAWEI".equals(Build.BRAND.toUpperCase(Locale.ENGLISH))))
            {
                deviceCheckState = -1;
            }
            else
            {
                deviceCheckState = 1;
            }
        }

        return deviceCheckState == 1;
    }

    public static File copyToCacheFile(Uri uri, String fileName)
    {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file;

        try
        {
            if ("content".equals(uri.getScheme()))
            {
                inputStream = MyApplication.getInstance().getContentResolver().openInputStream(uri);
            }
            else
            {
                File sourceFile = new File(uri.getPath());
                inputStream = new FileInputStream(sourceFile);
            }

            file = new File(MyApplication.getInstance().getCacheDir(), fileName);
            outputStream = new FileOutputStream(file);

            int bufferSize = !MyApplication.getInstance().hasLowMemory() ? 32768 : 8192;
            ByteStreamsKt.copyTo(inputStream, outputStream, bufferSize);
        }
        catch (Throwable thr2)
        {
            CrashReporter.report(thr2);
            return null;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Throwable thr)
                {
                    CrashReporter.report(thr);
                }
            }

            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (Throwable thr)
                {
                    CrashReporter.report(thr);
                }
            }
        }

        return file;
    }


    /**
     * A null manager or no active network gives false; a network that is still connecting counts
     * as true.
     */
    public static boolean isConnectedOrConnecting(ConnectivityManager connectivityManager)
    {
        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Forwards only end and cancel to the callback. animateViewHeight attaches it to the overshoot
     * settle animator.
     */
    public static class AnimationEndListener implements Animator.AnimatorListener, Animator.AnimatorPauseListener
    {
        private HeightAnimationCallback heightAnimationCallback;

        public AnimationEndListener(HeightAnimationCallback heightAnimationCallback)
        {
            this.heightAnimationCallback = heightAnimationCallback;
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            this.heightAnimationCallback.onAnimationEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            this.heightAnimationCallback.onAnimationCancel();
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {

        }

        @Override
        public void onAnimationPause(Animator animation)
        {
        }

        @Override
        public void onAnimationResume(Animator animation)
        {
        }
    }

    /**
     * Starts a download unless one with the same url + cacheKeySuffix is already in flight. A
     * duplicate call is dropped, and its callback never runs. A null or empty url or a null file
     * is also ignored. Each download gets its own single-thread executor, which is shut down right
     * after scheduling, so its thread ends after the task.
     */
    public static synchronized void downloadImageToFile(final String url, String cacheKeySuffix, final File saveToFile, Runnable callback)
    {
        if (pendingCallbacks == null)
        {
            pendingCallbacks = new HashMap();
        }

        String key = url + cacheKeySuffix;

        if (url != null && !url.isEmpty() && saveToFile != null && pendingCallbacks.containsKey(key) == false)
        {
            pendingCallbacks.put(key, callback);

            ScheduledExecutorService downloadExecutor = Executors.newSingleThreadScheduledExecutor();
            downloadExecutor.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    FileOutputStream outputStream = null;
                    Response response = null;
                    try
                    {
                        Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();

                        // FORCE_NETWORK skips OkHttp's cache and always fetches from the server.
                        response = ApiClient.createHttpClient(2000).newCall(request).execute();

                        String size = response.header("Content-Length"); // might be null
                        String mimeType = response.header("Content-Type");
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        String fileExtension = mimeTypeMap.getExtensionFromMimeType(mimeType);

                        try
                        {
                            // Only checks the header; the parsed value is not kept, and a missing
                            // or non-numeric header is reported.
                            Long.parseLong(size);
                        }
                        catch (Throwable th4)
                        {
                            CrashReporter.report(th4);
                        }

                        Logger.debug("Utils", "imageDebug:    url: " + url + " saveToFile size in bytes: " + size + " mime type: " + mimeType + " file extension: " + fileExtension + " status: " + response.code());

                        if (response.isSuccessful())
                        {
                            outputStream = new FileOutputStream(saveToFile);

                            long copiedDataSize = ByteStreams.copy(response.body().byteStream(), outputStream);

                            // The callback runs only when more than zero bytes were written, and
                            // it is posted to the main thread.
                            if (copiedDataSize > 0)
                            {
                                Logger.debug("Utils", "imageDebug:    saveToFile finished. copied size in bytes: " + copiedDataSize);

                                // Runs only when this call's own callback is non-null and posts
                                // that callback alone.
                                if (callback != null)
                                {
                                    // the callback is posted to the main thread
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(callback);
                                }
                            }
                            else
                            {
                                Logger.warn("Utils", "imageDebug:    saveToFile finished but copied size in bytes is 0!");
                            }
                        }
                    }
                    catch (Throwable th)
                    {
                        CrashReporter.report(th);
                    }
                    finally
                    {
                        if (outputStream != null)
                        {
                            try
                            {
                                outputStream.flush();
                                outputStream.close();
                            }
                            catch (Throwable th2)
                            {
                                CrashReporter.report(th2);
                            }
                        }

                        // Removing the key under the class lock lets later calls with the same key
                        // download again, whether this one succeeded or failed.
                        synchronized (AppUtils.class)
                        {
                            pendingCallbacks.remove(key);
                        }

                        if (response != null)
                        {
                            response.close();
                        }
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
            downloadExecutor.shutdown();
        }
    }

    /**
     * Converts every product of the store type to its server form, keeps those with payment
     * methods and returns the first whose package id equals serverId. An unknown store type or a
     * missing product list gives null.
     */
    public static ProductListElementGetResponse findServerProduct(String storeType, String serverId)
    {
        ArrayList<CatlopProduct> products = null;
        ArrayList<ProductListElementGetResponse> dAPIProducts = new ArrayList<>();

        if (AppConfigService.getInstance().getProductList() != null)
        {
            if ("google".equals(storeType))
            {
                products = AppConfigService.getInstance().getProductList().getGoogleProducts();
            }
            else if ("samsung".equals(storeType))
            {
                products = AppConfigService.getInstance().getProductList().getSamsungProducts();
            }
            if (products != null && !products.isEmpty())
            {
                if ("google".equals(storeType))
                {
                    for (int i = 0; i < AppConfigService.getInstance().getProductList().getGoogleProducts().size(); i++)
                    {
                        if (AppConfigService.getInstance().getProductList().getGoogleProducts().get(i) != null)
                        {
                            ProductListElementGetResponse dApiProduct = AppConfigService.getInstance().getProductList().getGoogleProducts().get(i).getConvertedDAPIProduct();
                            if (dApiProduct != null)
                            {
                                if (dApiProduct.getPaymentMethods() != null)
                                {
                                    dAPIProducts.add(dApiProduct);
                                }
                                else
                                {
                                    Logger.warn("GooglePay/PaymentDebug", "getServerProductFromCatlopGooglePurchase payment method null!");
                                }
                            }
                        }
                    }
                }
                else if ("samsung".equals(storeType))
                {
                    for (int i = 0; i < AppConfigService.getInstance().getProductList().getSamsungProducts().size(); i++)
                    {
                        if (AppConfigService.getInstance().getProductList().getSamsungProducts().get(i) != null)
                        {
                            ProductListElementGetResponse dApiProduct = AppConfigService.getInstance().getProductList().getSamsungProducts().get(i).getConvertedDAPIProduct();
                            if (dApiProduct != null)
                            {
                                if (dApiProduct.getPaymentMethods() != null)
                                {
                                    dAPIProducts.add(dApiProduct);
                                }
                                else
                                {
                                    Logger.warn("GooglePay/PaymentDebug", "getServerProductFromCatlopGooglePurchase payment method null!");
                                }
                            }
                        }
                    }
                }
            }
        }

        return AppUtils.findProductById(dAPIProducts, serverId);
    }

    /**
     * Returns the first product of the store type whose getProduct() equals productId. An unknown
     * store type, a missing list or a null productId gives null.
     */
    public static CatlopProduct findCatlopProduct(String storeType, String productId)
    {
        if (AppConfigService.getInstance().getProductList() != null)
        {
            ArrayList<CatlopProduct> products;

            if ("google".equals(storeType))
            {
                products = AppConfigService.getInstance().getProductList().getGoogleProducts();
            }
            else if ("samsung".equals(storeType))
            {
                products = AppConfigService.getInstance().getProductList().getSamsungProducts();
            }
            else
            {
                products = null;
            }

            if (products != null && !products.isEmpty())
            {
                for (int i = 0; i < products.size(); i++)
                {
                    if (products.get(i) != null && productId != null && productId.equals(products.get(i).getProduct()))
                    {
                        return products.get(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Iterates over a copy of the list and returns the first element whose payment methods'
     * package id equals the id. Each element must have non-null payment methods, which
     * findServerProduct ensures. A miss is logged and gives null.
     */
    public static ProductListElementGetResponse findProductById(ArrayList<ProductListElementGetResponse> dApiProducts, String strProductId)
    {
        ProductListElementGetResponse waitingCandidateValue = null;

        if (strProductId != null)
        {
            ArrayList<ProductListElementGetResponse> dApiProductsCopy = new ArrayList<>(dApiProducts);

            for (ProductListElementGetResponse response : dApiProductsCopy)
            {
                if (strProductId.equals(response.getPaymentMethods().getPackageId()))
                {
                    waitingCandidateValue = response;
                    Logger.debug("PaymentDebug", "getServerProductFromGoogleStrProductId found. server id: " + waitingCandidateValue.getServerProductId() + " sku: " + waitingCandidateValue.getPaymentMethods().getPackageId());
                    break;
                }
            }
        }

        if (waitingCandidateValue == null)
        {
            Logger.warn("PaymentDebug", "getServerProductFromCatlopGooglePurchase not found for id " + strProductId);
        }
        return waitingCandidateValue;
    }

    /**
     * Integer division drops milliseconds, so 1,500 ms gives 1.
     */
    public static long toUnixSeconds(Date date)
    {
        return date.getTime() / 1000L;
    }

    public static Date fromUnixSeconds(long seconds)
    {
        return new Date(seconds * 1000);
    }

    public static boolean isMissingAvatar(UserProfileImage image)
    {
        // True when the image is null, not an avatar, has id 0, has a null or empty URL, or has a
        // URL that ImageHelper treats as the default image.
        return image == null || !image.isAvatar() || image.getImageId() == 0 || image.getUrl() == null
                || image.getUrl().length() <= 0 || ImageHelper.isDefaultImageUrl(image.getUrl());
    }

    /**
     * Switches how the main window makes room for the soft keyboard: resized (the manifest's
     * default) or panned. Nothing happens without a MainActivity.
     */
    public static void setSoftInputAdjustResize(boolean adjustResize)
    {
        Activity activity = MainActivity.getInstance();
        if (activity != null && activity.getWindow() != null)
        {
            activity.getWindow().setSoftInputMode(adjustResize
                    ? android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * The environment flags ("FD" codes) the open-session request reports, or null when no check
     * fired; flag also runs the network checks. Uses MainActivity as the context when it exists,
     * otherwise the application.
     */
    public static String getEnvironmentInfo(boolean flag)
    {
        return EnvironmentChecker.buildFlags(MyApplication.getInstance(),
                DeviceInfo.getUserAgent(MainActivity.getInstance() != null ? MainActivity.getInstance() : MyApplication.getInstance()), flag,
                MyApplication.getInstance().isGmsAvailable(), false);
    }
}
