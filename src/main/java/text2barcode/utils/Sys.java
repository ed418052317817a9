/*
 * Returns the os.name system property unchanged, such as Linux.
 */
package text2barcode.utils;

public class Sys {
    public static String platform() {
        return System.getProperty("os.name");
    }
}
