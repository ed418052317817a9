// Stand-in for an unpublished library.
package juno.util;

public class Base64 {
    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }
}
