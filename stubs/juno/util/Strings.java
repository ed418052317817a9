// Stand-in for an unpublished library.
package juno.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class Strings {
    public static String join(Collection<?> items, String separator) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
