/*
 * Holds the server's auth settings and resolved chat messages as static fields that the rest of
 * the mod reads directly. init creates the config folder and Forge Configuration, then calls
 * reload. reload re-reads the file, clamps the numeric settings into their ranges, loads the
 * language pack through AuthLang, and fills every msg field from either the pack or a cfg
 * override. Settings and data share one folder.
 */
package dalratia;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

/**
 * Mutable server-side auth settings. Chat messages are loaded from {@link AuthLang} when
 * {@code general.useCustomMessages=false} (default).
 */
public final class AuthConfig {
    private static File configDir;
    private static File dataDir;
    /**
     * Stays null until init runs, which is what makes reload do nothing before startup.
     */
    private static Configuration config;

    /** Enables the auth gate on dedicated/offline servers. */
    public static boolean enabled = true;
    /** Language pack code: en_US, ru_RU, zh_CN, etc. */
    public static String language = "en_US";
    public static boolean useCustomMessages = false;
    public static int minPasswordLength = 4;
    public static int maxPasswordLength = 32;
    public static int loginTimeoutSeconds = 60;
    /** Same nick+IP session auto-login window (minutes). 0 = off. */
    public static int sessionMinutes = 60;
    /** Max accounts allowed to register from one IP (0 = unlimited). */
    public static int maxAccountsPerIp = 5;
    public static boolean forceSurvivalUntilLogin = true;

    /**
     * Each msg field is null until the first reload with a loaded config. After that it holds
     * either an override or an AuthLang.get result, and that result falls back to the key rather
     * than null.
     */
    public static String msgRegisterPrompt;
    public static String msgLoginPrompt;
    public static String msgLoggedIn;
    public static String msgRegistered;
    public static String msgWrongPassword;
    public static String msgAlreadyLoggedIn;
    public static String msgNotLoggedIn;
    public static String msgAlreadyRegistered;
    public static String msgNotRegistered;
    public static String msgPasswordMismatch;
    public static String msgPasswordTooShort;
    public static String msgPasswordTooLong;
    public static String msgTimeoutKick;
    public static String msgIpLimit;
    public static String msgCommandBlocked;
    public static String msgLoggedOut;
    public static String msgUnregistered;
    public static String msgPasswordChanged;
    public static String msgSessionSuffix;
    public static String msgAdminSuffix;

    private AuthConfig() {
    }

    /**
     * Must run before any message is read; until then reload() does nothing and every field keeps
     * its declared default. Settings live under <parent>/dalratia/dalratia.cfg.
     */
    public static void init(File suggestedConfigParent) {
        configDir = new File(suggestedConfigParent, "dalratia");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        // Data files go in the same folder as dalratia.cfg, with no separate subfolder.
        dataDir = configDir;
        File cfgFile = new File(configDir, "dalratia.cfg");
        config = new Configuration(cfgFile);
        reload();
    }

    public static void reload() {
        if (config == null) {
            return;
        }
        // Re-reading the file here lets a reload pick up hand edits made since the last load.
        config.load();
        String cat = "general";
        enabled = config.getBoolean("enabled", cat, true, "Enable auth gate on dedicated/offline servers");
        language = config.getString("language", cat, "en_US",
            "Message language pack. Built-in: " + AuthLang.listBuiltin()
                + ". Change this and /authme reload (or restart).");
        useCustomMessages = config.getBoolean("useCustomMessages", cat, false,
            "If false (default), messages always come from the language pack. "
                + "If true, non-empty values under messages.* override the pack.");
        // Forge's getInt clamps the stored value into the given min and max. A cfg value of 0 for
        // minPasswordLength comes back as 1, and 200 for maxPasswordLength comes back as 128.
        minPasswordLength = config.getInt("minPasswordLength", cat, 4, 1, 64, "Minimum password length");
        maxPasswordLength = config.getInt("maxPasswordLength", cat, 32, 4, 128, "Maximum password length");
        loginTimeoutSeconds = config.getInt("loginTimeoutSeconds", cat, 60, 10, 600, "Kick if not logged in");
        sessionMinutes = config.getInt("sessionMinutes", cat, 60, 0, 10080,
            "Same nick+IP within this many minutes auto-logs in (0 = disable sessions)");
        maxAccountsPerIp = config.getInt("maxAccountsPerIp", cat, 5, 0, 100,
            "Max registered accounts sharing one IP (0 = unlimited)");
        forceSurvivalUntilLogin = config.getBoolean("forceSurvivalUntilLogin", cat, true,
            "Keep players in limbo until authenticated");

        // The pack must be loaded before the msgOrLang calls below, which read from it, and
        // useCustomMessages must already be read above. getActive stores the normalized or
        // fallback code back, so a code with no pack ends up as "en_US" here.
        AuthLang.load(language);
        language = AuthLang.getActive();

        String msg = "messages";
        msgRegisterPrompt = msgOrLang("registerPrompt", msg, "registerPrompt");
        msgLoginPrompt = msgOrLang("loginPrompt", msg, "loginPrompt");
        msgLoggedIn = msgOrLang("loggedIn", msg, "loggedIn");
        msgRegistered = msgOrLang("registered", msg, "registered");
        msgWrongPassword = msgOrLang("wrongPassword", msg, "wrongPassword");
        msgAlreadyLoggedIn = msgOrLang("alreadyLoggedIn", msg, "alreadyLoggedIn");
        msgNotLoggedIn = msgOrLang("notLoggedIn", msg, "notLoggedIn");
        msgAlreadyRegistered = msgOrLang("alreadyRegistered", msg, "alreadyRegistered");
        msgNotRegistered = msgOrLang("notRegistered", msg, "notRegistered");
        msgPasswordMismatch = msgOrLang("passwordMismatch", msg, "passwordMismatch");
        msgPasswordTooShort = msgOrLang("passwordTooShort", msg, "passwordTooShort");
        msgPasswordTooLong = msgOrLang("passwordTooLong", msg, "passwordTooLong");
        msgTimeoutKick = msgOrLang("timeoutKick", msg, "timeoutKick");
        msgIpLimit = msgOrLang("ipLimit", msg, "ipLimit");
        msgCommandBlocked = msgOrLang("commandBlocked", msg, "commandBlocked");
        msgLoggedOut = msgOrLang("loggedOut", msg, "loggedOut");
        msgUnregistered = msgOrLang("unregistered", msg, "unregistered");
        msgPasswordChanged = msgOrLang("passwordChanged", msg, "passwordChanged");
        msgSessionSuffix = msgOrLang("sessionSuffix", msg, "sessionSuffix");
        msgAdminSuffix = msgOrLang("adminSuffix", msg, "adminSuffix");

        // Saving only on change writes newly added keys and comments to disk without rewriting an
        // untouched file on every reload.
        if (config.hasChanged()) {
            config.save();
        }
    }

    /**
     * With overrides off, the key is still registered with an empty default and the pack value is
     * returned. With overrides on, a blank or whitespace-only cfg value also falls back to the
     * pack: loggedIn="  " yields AuthLang.get("loggedIn"). A non-blank override is returned
     * untrimmed.
     */
    private static String msgOrLang(String configKey, String category, String langKey) {
        if (!useCustomMessages) {
            // Still register the key so it shows up in the cfg file
            config.getString(configKey, category, "",
                "Override only used when general.useCustomMessages=true");
            return AuthLang.get(langKey);
        }
        String raw = config.getString(configKey, category, "",
            "Non-empty overrides language pack when useCustomMessages=true");
        if (raw == null || raw.trim().length() == 0) {
            return AuthLang.get(langKey);
        }
        return raw;
    }

    public static File getDataDir() {
        return dataDir;
    }

    /**
     * Bounds are inclusive and read from the current settings. With the defaults 4 and 32, "abc"
     * fails while "abcd" and a 32-character password pass; null always fails.
     */
    public static boolean isPasswordLengthOk(String password) {
        if (password == null) {
            return false;
        }
        int len = password.length();
        return len >= minPasswordLength && len <= maxPasswordLength;
    }
}
