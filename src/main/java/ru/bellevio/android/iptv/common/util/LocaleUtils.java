/*
 * Turns the "language" preference into an app Locale and applies it to a Context, with "default"
 * meaning the system locale is kept. wrapContext must run on each context that should show the
 * chosen language, and it also changes the process default locale. getLocaleNames builds display
 * names for a list of locale codes, using a resource table for special codes and the locale's own
 * names for the rest.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import lib.core.common.util.StringUtils;
import ru.net.tritel.tv.R;

public class LocaleUtils {

    /**
     * Returns null when the preference is missing or "default", so callers keep the system locale.
     */
    public static Locale getAppLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("language", "default");

        if ("default".equals(language))
            return null;

        return parseLocale(language);
    }

    public static Context wrapContext(Context context, Configuration configuration) {
        Locale locale = getAppLocale(context);
        if (locale != null) {
            // Changes the process-wide default so that locale-aware formatting also follows the
            // chosen language.
            Locale.setDefault(locale);

            Configuration config = new Configuration(configuration);

            int api = Build.VERSION.SDK_INT;
            config.setLocale(locale);

            // On API 24 and later a new configured context is returned; on older versions the
            // existing resources are updated in place and the same context is returned.
            if (api >= Build.VERSION_CODES.N) {
                context = context.createConfigurationContext(config);
            } else {
                Resources resources = context.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }

        return context;
    }

    /**
     * Special codes are matched first; otherwise the name is the language in its own language,
     * capitalized, with the country in brackets, for example "de_AT" gives "Deutsch (Österreich)".
     */
    private static String localeDisplayName(String language, String[] codes, String[] names) {
        for (int i = 0, codesLength = codes.length; i < codesLength; ++i) {
            if (codes[i].equals(language))
                return names[i];
        }

        Locale locale = parseLocale(language);

        // Only an empty code or one made only of underscores reaches here, because parseLocale
        // returns null only when there is no token.
        if (locale == null)
            throw new IllegalArgumentException("Unknown locale " + language);

        StringBuilder sb = new StringBuilder();
        appendCapitalized(sb, locale.getDisplayLanguage(locale));

        String country = locale.getDisplayCountry(locale);

        if (!StringUtils.isEmpty(country)) {
            sb.append(" (");
            appendCapitalized(sb, country);
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * codes and names are paired by index, so names must be at least as long as codes; the result
     * keeps the order of values.
     */
    public static String[] getLocaleNames(Context context, CharSequence[] values) {
        Resources resources = context.getResources();
        String[] codes = resources.getStringArray(R.array.special_locale_codes);
        String[] names = resources.getStringArray(R.array.special_locale_names);

        ArrayList<String> result = new ArrayList<>(values.length);

        for (int i = 0; i < values.length; ++i)
            result.add(localeDisplayName(values[i].toString(), codes, names));

        return result.toArray(new String[result.size()]);
    }

    /**
     * Splits on underscores, so "pt_BR" gives language "pt" and country "BR" and "en" gives a
     * language-only locale; any tokens after the second are ignored.
     */
    private static Locale parseLocale(String language) {
        StringTokenizer st = new StringTokenizer(language, "_");
        if (st.hasMoreTokens()) {
            String languageCode = st.nextToken();

            if (st.hasMoreTokens())
                return new Locale(languageCode, st.nextToken());
            else
                return new Locale(languageCode);
        } else return null;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; an empty string appends
     * nothing.
     */
    private static void appendCapitalized(StringBuilder sb, String string) {
        if (string.length() != 0) {
            sb.append(Character.toUpperCase(string.charAt(0))).append(string.substring(1));
        }
    }
}
