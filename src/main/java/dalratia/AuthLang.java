/*
 * Resolves a language code to a table of chat strings read from classpath resources. load
 * normalizes the code, reads the en_US pack as a base and lays the requested pack over it. If the
 * requested pack is missing or unreadable, load falls back to en_US. The result replaces the
 * shared active code and strings map; until the first load the map is empty, so get returns each
 * key unchanged.
 */
package dalratia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads chat strings from {@code lang/*.lang} resources ({@code key=value},
 * {@code \n} = newline, UTF-8).
 */
public final class AuthLang {
    private static final Logger LOG = LogManager.getLogger("DalraTia");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEFAULT = "en_US";

    /**
     * Only used to list names in the cfg comment; load accepts any code whose resource exists.
     */
    public static final String[] BUILTIN = {
        "en_US", "ru_RU", "de_DE", "es_ES", "zh_CN"
    };

    private static String active = DEFAULT;
    private static Map<String, String> strings = Collections.emptyMap();

    private AuthLang() {
    }

    public static String getActive() {
        return active;
    }

    public static String listBuiltin() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < BUILTIN.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(BUILTIN[i]);
        }
        return sb.toString();
    }

    /** Load {@code assets/dalratia/lang/<code>.lang}; falls back to {@value #DEFAULT}. */
    public static void load(String code) {
        // Example: "ru-ru" becomes "ru_RU". A key missing from that pack keeps its en_US value
        // after the merge, since putAll copies pack entries over the base.
        String want = normalize(code);
        Map<String, String> base = loadPack(DEFAULT);
        Map<String, String> pack = DEFAULT.equals(want) ? base : loadPack(want);
        if (pack.isEmpty() && !DEFAULT.equals(want)) {
            LOG.warn("DalraTia language '{}' not found, falling back to {}", want, DEFAULT);
            want = DEFAULT;
            pack = base;
        } else if (!DEFAULT.equals(want)) {
            Map<String, String> merged = new LinkedHashMap<String, String>(base);
            merged.putAll(pack);
            pack = merged;
        }
        active = want;
        strings = pack;
        LOG.info("DalraTia language: {}", active);
    }

    /**
     * An empty string counts as missing, so the caller gets the key itself, such as "loggedIn",
     * instead of blank chat.
     */
    public static String get(String key) {
        String v = strings.get(key);
        if (v == null || v.length() == 0) {
            return key;
        }
        return v;
    }

    public static String get(String key, String fallback) {
        String v = strings.get(key);
        if (v == null || v.length() == 0) {
            return fallback == null ? key : fallback;
        }
        return v;
    }

    private static String normalize(String code) {
        if (code == null || code.trim().length() == 0) {
            return DEFAULT;
        }
        // Worked cases: " zh-cn " gives "zh_CN" and "EN" gives "en". "_US" has its underscore at
        // index 0, so it is only lowercased to "_us".
        String c = code.trim().replace('-', '_');
        int us = c.indexOf('_');
        if (us > 0 && us < c.length() - 1) {
            return c.substring(0, us).toLowerCase(Locale.ROOT)
                + "_" + c.substring(us + 1).toUpperCase(Locale.ROOT);
        }
        return c.toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> loadPack(String code) {
        String path = "/assets/dalratia/lang/" + code + ".lang";
        InputStream in = AuthLang.class.getResourceAsStream(path);
        if (in == null) {
            return Collections.emptyMap();
        }
        Properties props = new Properties();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, UTF8));
            props.load(reader);
        } catch (Exception e) {
            LOG.warn("Failed to load DalraTia lang {}: {}", code, e.toString());
            return Collections.emptyMap();
        } finally {
            // Closing the reader also closes in; in is closed directly only when the reader was
            // never assigned.
            try {
                if (reader != null) {
                    reader.close();
                } else {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            String val = props.getProperty(name);
            if (val != null) {
                // Properties.load already turns a \n escape into a newline. The replace also
                // converts a literal backslash-n left by writing \\n in the file, and keys and
                // values are trimmed.
                map.put(name.trim(), val.replace("\\n", "\n").trim());
            }
        }
        return map;
    }
}
