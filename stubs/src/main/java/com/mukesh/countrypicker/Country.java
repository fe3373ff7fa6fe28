// Stand-in for country-picker's com.mukesh.countrypicker.Country (not served): a country looked up by
// its ISO 3166 code among the JVM's known countries, whose flag is the app's drawable named
// "flag_<iso>" (lower case), or 0 when the app ships no such drawable. Written from this app's callers.
package com.mukesh.countrypicker;

import android.app.Application;

import java.util.Arrays;
import java.util.Locale;

public class Country {

    private final String code;

    private Country(String code) {
        this.code = code;
    }

    /** The country with this two-letter ISO code (any case), or null when there is none. */
    public static Country getCountryByISO(String countryIsoCode) {
        if (countryIsoCode == null) return null;
        String code = countryIsoCode.toUpperCase(Locale.US);
        return Arrays.asList(Locale.getISOCountries()).contains(code) ? new Country(code) : null;
    }

    public int getFlag() {
        Application app = currentApplication();
        if (app == null) return 0;
        return app.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.US), "drawable", app.getPackageName());
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
