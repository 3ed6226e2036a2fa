/*
 * Builds a PetResPackage from a JSON file on disk: the whole file is read as UTF-8, the version is
 * taken, each key of the items object becomes a PetResItem, and each groups entry becomes a
 * PetResGroup keyed by its id. Any exception during reading or parsing is printed and turned into
 * a null result. The async variant runs the same parse in a task on a new thread and calls the
 * callback from that same task.
 */
package pet.res;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a pet package's config.json:
 * {"version": 3, "items": {"name": "file", ...}, "groups": [{"id": 1, "files": ["a.json", ...]}, ...]}.
 */
public class PetResParser {

    /**
     * @return the package, or null when the file is missing or not valid
     */
    public static PetResPackage parse(String path) {
        try {
            JSONObject root = new JSONObject(readFile(path));
            // A missing or non-numeric version gives 0 through optInt, so version 0 can also mean
            // the key was absent.
            PetResPackage pkg = new PetResPackage(root.optInt("version"));
            JSONObject items = root.optJSONObject("items");
            if (items != null) {
                JSONArray names = items.names();
                // names() is null for an object with no keys, so the loop guards it instead of
                // failing.
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    // Each item keeps its own name as well as its file, so the map key and the
                    // item's name match.
                    pkg.getItems().put(name, new PetResItem(name, items.getString(name)));
                }
            }
            JSONArray groups = root.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject groupObj = groups.getJSONObject(i);
                // A group without an id takes its array index: the third entry with no id gets id
                // 2.
                PetResGroup group = new PetResGroup(groupObj.optInt("id", i));
                JSONArray files = groupObj.optJSONArray("files");
                for (int j = 0; files != null && j < files.length(); j++) {
                    group.getFileNames().add(files.getString(j));
                }
                // Groups with the same id overwrite each other, including an index fallback that
                // clashes with an explicit id: entries {id 1} then {id 1} leave only the second.
                pkg.getGroups().put(group.getId(), group);
            }
            return pkg;
        } catch (Exception e) {
            // Any failure here (missing file, bad JSON, a group entry that is not an object)
            // discards the partly built package and yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses on a new thread; the callback gets the package or null.
     */
    public static void parseAsync(final String path, final ParseCallback callback) {
        // The parse and the callback run in one task, so the callback receives null on any failure
        // just as parse returns it.
        Dispatcher.runOnNewThread(() -> callback.onParsed(parse(path)));
    }

    private static String readFile(String path) throws Exception {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at end of stream, so every chunk is copied; the 4096-byte
            // buffer sets only the chunk size.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decodes all bytes at once, so a multi-byte character split across two read chunks
            // still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    /**
     * Implementations must expect null when the file was missing or not valid.
     */
    public interface ParseCallback {
        void onParsed(PetResPackage pkg);
    }
}
