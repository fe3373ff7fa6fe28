package text;

import java.text.Normalizer;

/**
 * Makes a name safe for the payment requests: accents are dropped and only letters, digits,
 * spaces, hyphens and dots are kept, e.g. "Zoé N'Sele" gives "Zoe NSele".
 */
public class TextCleaner {

    public static String clean(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replaceAll("[^A-Za-z0-9 .\\-]", "");
    }
}
