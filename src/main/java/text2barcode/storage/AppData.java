/*
 * Stores settings as JSON in appdata.json under the .t2b folder of user.home: whether templates
 * show on the web, the code page for text printing and the trial start time. get rereads the file
 * on each call, so a save is seen by the next get.
 */
package text2barcode.storage;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class AppData {
    public boolean webEnabledTemplates;
    public String  webCodePage;
    public long    trialStart;

    public static File file(String name) {
        // user.home is read at each call, so changing that property moves where every file is read
        // and written.
        return new File(new File(System.getProperty("user.home"), ".t2b"), name);
    }

    public static AppData get() throws IOException {
        File file = file("appdata.json");
        // A missing file gives the defaults below, and a file with invalid JSON throws.
        JSONObject json = file.exists() ? new JSONObject(FileUtils.readFileToString(file, UTF_8)) : new JSONObject();
        AppData data = new AppData();
        data.webEnabledTemplates = json.optBoolean("webEnabledTemplates", false);
        data.webCodePage         = json.optString("webCodePage", "UTF-8");
        data.trialStart          = json.optLong("trialStart", 0);
        return data;
    }

    public void save() throws IOException {
        JSONObject json = new JSONObject().put("webEnabledTemplates", webEnabledTemplates)
                .put("webCodePage", webCodePage).put("trialStart", trialStart);
        // Writes every field, so a save replaces the whole file, and FileUtils creates the .t2b
        // folder when needed.
        FileUtils.writeStringToFile(file("appdata.json"), json.toString(2), UTF_8);
    }
}
