/*
 * Loads label templates from templates.json in the app data folder, and each template links an id
 * and a display name to a printer name. The shared Dao rereads and parses the whole file on every
 * call, so first and find always see the current file contents. Both return null when nothing
 * matches.
 */
package text2barcode.app.template;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.storage.AppData;

public class T2bTemplate {
    public static final Dao dao = new Dao();

    public String id;
    public String name;
    public String printer;

    public static class Dao {
        public List<T2bTemplate> all() throws IOException {
            List<T2bTemplate> templates = new ArrayList<>();
            File file = AppData.file("templates.json");
            if (file.exists()) {
                // The file must hold a JSON array of objects, and any other element fails the
                // cast. optString turns a missing or null key into an empty string, so id is never
                // null when find compares it.
                for (Object json : new JSONArray(FileUtils.readFileToString(file, UTF_8))) {
                    JSONObject it = (JSONObject) json;
                    T2bTemplate template = new T2bTemplate();
                    template.id      = it.optString("id");
                    template.name    = it.optString("name");
                    template.printer = it.optString("printer");
                    templates.add(template);
                }
            }
            return templates;
        }

        public T2bTemplate first() throws IOException {
            return all().stream().findFirst().orElse(null);
        }

        public T2bTemplate find(String id) throws IOException {
            // Matching is exact and case-sensitive, and with duplicate ids the earliest entry in
            // the file wins.
            return all().stream().filter(it -> it.id.equals(id)).findFirst().orElse(null);
        }
    }
}
