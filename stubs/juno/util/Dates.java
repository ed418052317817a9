// Stand-in for an unpublished library.
package juno.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Dates {
    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
