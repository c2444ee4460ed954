/*
 * Holds KEY=VALUE settings in an insertion-ordered map, so save writes keys in the order they were
 * first loaded or set. Callers load, then get or set, then save; save rewrites the whole file from
 * the map.
 */
package com.telvevan.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

// A settings file of KEY=VALUE lines.
public class ConfigFile {
    private final String path;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public ConfigFile(String path) {
        this.path = path;
    }

    // Reads the file; a missing file leaves the settings empty.
    public void load() {
        // Clearing makes load replace whatever was set before rather than merge with it.
        values.clear();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                // eq > 0 skips lines with no '=' and lines with an empty key such as "=x"; a
                // repeated key keeps its first position but takes the last value, so "A=1" then
                // "A=2" gives A=2.
                if (eq > 0) {
                    // Both sides are trimmed: " NAME = Ann Lee " becomes NAME mapped to "Ann Lee".
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // no file yet
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * Write errors are printed, not rethrown.
     */
    public void save() {
        try (FileWriter out = new FileWriter(path)) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                out.write(e.getKey() + "=" + e.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
