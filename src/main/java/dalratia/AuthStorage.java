package dalratia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Simple password store (AuthMe-style: only hashes, no plaintext).
 * <p>
 * Format (one account per line):
 * {@code nameKey|saltHex|sha256Hex|lastIp|lastLoginMs}
 * <p>
 * Lines starting with {@code #} are ignored. SHA-256 is server-side only;
 * the password never needs client-side mod crypto.
 */
public final class AuthStorage {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File file;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    public AuthStorage(File dataDir) {
        this.file = new File(dataDir, "accounts.dat");
    }

    public synchronized void load() {
        accounts.clear();
        if (!file.exists()) return;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                final Account acc = Account.parse(line);
                if (acc != null) {
                    accounts.put(acc.nameKey, acc);
                }
            }
        } catch (Exception e) {
            DalraTiaMod.LOG.error("Failed to load accounts.dat", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        DalraTiaMod.LOG.info("Loaded {} auth accounts", accounts.size());
    }

    public synchronized void save() {
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), UTF8));
            writer.write("# DalraTia accounts \u2014 do not edit while server is running");
            writer.newLine();
            for (Account acc : accounts.values()) {
                writer.write(acc.serialize());
                writer.newLine();
            }
            writer.close();
        } catch (Exception e) {
            DalraTiaMod.LOG.error("Failed to save accounts.dat", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public synchronized boolean isRegistered(String name) {
        return accounts.containsKey(key(name));
    }

    public synchronized Account get(String name) {
        return accounts.get(key(name));
    }

    public synchronized Map<String, Account> all() {
        return Collections.unmodifiableMap(accounts);
    }

    public synchronized int countByIp(String ip) {
        if (ip == null || ip.isEmpty()) return 0;
        int n = 0;
        for (Account acc : accounts.values()) {
            if (ip.equals(acc.lastIp)) n++;
        }
        return n;
    }

    /**
     * Register a new account. Throws human-readable errors for command feedback.
     */
    public synchronized Account register(String name, String password, String ip) throws AuthException {
        final String k = key(name);
        if (accounts.containsKey(k)) {
            throw new AuthException(AuthConfig.msgAlreadyRegistered);
        }
        if (!AuthConfig.isPasswordLengthOk(password)) {
            throw new AuthException(password != null && password.length() >= AuthConfig.minPasswordLength
                    ? AuthConfig.msgPasswordTooLong : AuthConfig.msgPasswordTooShort);
        }
        if (AuthConfig.maxAccountsPerIp > 0 && ip != null && countByIp(ip) >= AuthConfig.maxAccountsPerIp) {
            throw new AuthException(AuthConfig.msgIpLimit);
        }
        final byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        final String saltHex = toHex(salt);
        final String hashHex = hash(saltHex, password);
        final Account acc = new Account(k, saltHex, hashHex, ip == null ? "" : ip, System.currentTimeMillis());
        accounts.put(k, acc);
        save();
        return acc;
    }

    public synchronized boolean verify(String name, String password) {
        final Account acc = accounts.get(key(name));
        if (acc == null || password == null) return false;
        final String expect = hash(acc.saltHex, password);
        return constantTimeEquals(expect, acc.hashHex);
    }

    public synchronized void setPassword(String name, String password) throws AuthException {
        final Account acc = accounts.get(key(name));
        if (acc == null) {
            throw new AuthException(AuthConfig.msgNotRegistered);
        }
        if (!AuthConfig.isPasswordLengthOk(password)) {
            throw new AuthException(password != null && password.length() >= AuthConfig.minPasswordLength
                    ? AuthConfig.msgPasswordTooLong : AuthConfig.msgPasswordTooShort);
        }
        final byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        acc.saltHex = toHex(salt);
        acc.hashHex = hash(acc.saltHex, password);
        save();
    }

    public synchronized void touchLogin(String name, String ip) {
        final Account acc = accounts.get(key(name));
        if (acc == null) return;
        if (ip != null) acc.lastIp = ip;
        acc.lastLoginMs = System.currentTimeMillis();
        save();
    }

    public synchronized boolean unregister(String name) {
        final Account removed = accounts.remove(key(name));
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------

    public static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    public static String hash(String saltHex, String password) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            final byte[] dig = md.digest((saltHex + password).getBytes(UTF8));
            return toHex(dig);
        } catch (Exception e) {
            throw new RuntimeException("SHA-256 unavailable", e);
        }
    }

    private static boolean constantTimeEquals(String a, String b) {
        if (a == null || b == null || a.length() != b.length()) return false;
        int r = 0;
        for (int i = 0; i < a.length(); i++) {
            r |= a.charAt(i) ^ b.charAt(i);
        }
        return r == 0;
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final int v = bytes[i] & 0xFF;
            if (v < 16) sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /** One registered account row. */
    public static final class Account {
        public final String nameKey;
        public String saltHex;
        public String hashHex;
        public String lastIp;
        public long lastLoginMs;

        public Account(String nameKey, String saltHex, String hashHex, String lastIp, long lastLoginMs) {
            this.nameKey = nameKey;
            this.saltHex = saltHex;
            this.hashHex = hashHex;
            this.lastIp = lastIp == null ? "" : lastIp;
            this.lastLoginMs = lastLoginMs;
        }

        public String serialize() {
            return nameKey + '|' + saltHex + '|' + hashHex + '|' + lastIp + '|' + lastLoginMs;
        }

        public static Account parse(String line) {
            final String[] p = line.split("\\|", -1);
            if (p.length < 5) return null;
            try {
                return new Account(p[0].toLowerCase(Locale.ROOT), p[1], p[2], p[3], Long.parseLong(p[4]));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** User-facing auth failure with message already resolved. */
    public static final class AuthException extends Exception {
        private static final long serialVersionUID = 1L;

        public AuthException(String message) {
            super(message);
        }
    }
}
