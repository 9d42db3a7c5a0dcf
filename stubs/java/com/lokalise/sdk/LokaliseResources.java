// Stand-in for the Lokalise Android SDK's LokaliseResources (not served by any registry). It is a
// Resources that hands every lookup on to the app's own Resources; the key-based lookups read the
// app's string resource of that name in the asked locale (null when there is none).
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LokaliseResources extends Resources {

    private final Context context;
    private final Resources base;

    @SuppressWarnings("deprecation")
    public LokaliseResources(Context context) {
        super(context.getResources().getAssets(), context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        this.context = context;
        this.base = context.getResources();
    }

    /** The text of the string resource named key in the given locale, or null. */
    public String getString(String key, Locale locale) {
        Resources localized = localized(locale);
        int id = localized.getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? localized.getString(id) : null;
    }

    /** As getString(key, locale), formatted with the arguments. */
    public String getString(String key, Locale locale, Object... formatArgs) {
        Resources localized = localized(locale);
        int id = localized.getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? localized.getString(id, formatArgs) : null;
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        return base.getIdentifier(name, defType, defPackage);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return base.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return base.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return base.getText(id);
    }

    private Resources localized(Locale locale) {
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
