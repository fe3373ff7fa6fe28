package app.flags;

import android.content.Context;

import com.obrador.masolo.utils.MyApp;

import java.util.Locale;

/**
 * The flag drawable of a country, named "flag_<iso code>" in lower case; 0 when the app has none.
 */
public class CountryFlags {
    private final String code;

    private CountryFlags(String code) {
        this.code = code == null ? "" : code.toLowerCase(Locale.US);
    }

    public static CountryFlags fromCode(String isoCode) {
        return new CountryFlags(isoCode);
    }

    public int getFlagResId() {
        Context context = MyApp.getAppContext();
        return context.getResources().getIdentifier("flag_" + code, "drawable", context.getPackageName());
    }
}
