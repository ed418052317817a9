/*
 * Log notifications only go to standard output, one line per message.
 */
package text2barcode.events;

public class Events {
    public static void notifyLog(String message) {
        System.out.println(message);
    }
}
