/*
 * Looks up a message in the lang resource bundle and fills {0}-style placeholders, and a missing
 * key throws MissingResourceException.
 */
package text2barcode.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Lang {
    public static String get(String key, Object... args) {
        return MessageFormat.format(ResourceBundle.getBundle("lang").getString(key), args);
    }
}
