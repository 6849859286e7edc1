/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings in a plain text file: one {@code category.name=value} line under a {@code # comment}
 * line. A key missing from the file is added with its default and comment.
 */
public class Configuration {
    private static final String UTF8 = "UTF-8";

    private final File file;
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, String> comments = new LinkedHashMap<String, String>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
    }

    /**
     * Reads flat category.name=value lines and skips # lines, unlike Forge, whose files group keys
     * inside braced category blocks and prefix each key with a type letter, so a file written by
     * one is not read as the same keys by the other.
     */
    public void load() {
        values.clear();
        changed = false;
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (!line.trim().startsWith("#") && eq > 0) {
                        values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public void save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), UTF8);
            try {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    String comment = comments.get(e.getKey());
                    if (comment != null) {
                        out.write("# " + comment + "\n");
                    }
                    out.write(e.getKey() + "=" + e.getValue() + "\n\n");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }

    public boolean hasChanged() {
        return changed;
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        String key = category + "." + name;
        comments.put(key, comment);
        if (!values.containsKey(key)) {
            values.put(key, defaultValue);
            changed = true;
        }
        return values.get(key);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        String v = getString(name, category, String.valueOf(defaultValue), comment).trim();
        return "true".equalsIgnoreCase(v) || (!"false".equalsIgnoreCase(v) && defaultValue);
    }

    /** The stored value clamped to min..max; the default when it is not a number. */
    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        int v;
        try {
            v = Integer.parseInt(getString(name, category, String.valueOf(defaultValue), comment).trim());
        } catch (NumberFormatException e) {
            v = defaultValue;
        }
        return Math.max(minValue, Math.min(maxValue, v));
    }
}
