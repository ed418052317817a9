/*
 * Tracks a 30-day trial that starts at the first canTry call, with the start stored in
 * appdata.json.
 */
package text2barcode.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import text2barcode.storage.AppData;

public class LicenseManager {
    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager get() {
        return INSTANCE;
    }

    public boolean canTry() throws IOException {
        AppData appData = AppData.get();
        long now = System.currentTimeMillis();
        // Zero means no trial yet, so the first check records now and saves it, and later checks
        // count from that moment.
        if (appData.trialStart == 0) {
            appData.trialStart = now;
            appData.save();
        }
        long used = now - appData.trialStart;
        // A start in the future gives a negative span and fails, and so does day 30 or later after
        // the start.
        return used >= 0 && used < TimeUnit.DAYS.toMillis(30);
    }
}
