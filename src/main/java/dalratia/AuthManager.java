/*
 * Tracks, per lower-cased player name, whether an online player has authenticated, where an
 * unauthenticated player is held, and short same-IP sessions that let a rejoin skip the password.
 * Joining puts the player in limbo with a position snapshot. Register, login, a matching session
 * or an admin force-login then mark them logged in and drop the snapshot, while logout and
 * self-unregister put them back in limbo. Per-tick callers run tickTimeouts and freezeInLimbo,
 * which act only while a snapshot exists. Account data and hashing live in the storage object,
 * which every password check and timestamp update goes through.
 */
package dalratia;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Session state + login/register logic (like AuthMe core).
 */
public final class AuthManager {
    /**
     * Owns the account file; load() must run before lookups see existing accounts.
     */
    private final AuthStorage storage;
    // name key -> logged in
    private final ConcurrentHashMap<String, Boolean> loggedIn = new ConcurrentHashMap<String, Boolean>();
    // name key -> frozen limbo state
    private final ConcurrentHashMap<String, LimboState> limbo = new ConcurrentHashMap<String, LimboState>();
    // name key -> recent session (no password) for same IP
    private final ConcurrentHashMap<String, SessionRecord> sessions = new ConcurrentHashMap<String, SessionRecord>();

    private static final class SessionRecord {
        final String ip;
        final long loginMs;
        SessionRecord(String ip, long loginMs) {
            // A null IP becomes an empty string so comparisons never meet null; trySessionLogin
            // rejects an empty current IP, so such a record never matches.
            this.ip = ip == null ? "" : ip;
            this.loginMs = loginMs;
        }
    }

    /**
     * Snapshot taken at join, logout or self-unregister, holding coordinates, the two facing
     * angles and the time that tickTimeouts measures the login timeout from.
     */
    public static final class LimboState {
        public final double x, y, z;
        public final float yaw, pitch;
        public final long joinMs;
        public LimboState(double x, double y, double z, float yaw, float pitch, long joinMs) {
            this.x = x; this.y = y; this.z = z;
            this.yaw = yaw; this.pitch = pitch;
            this.joinMs = joinMs;
        }
    }

    public AuthManager(File dataDir) {
        this.storage = new AuthStorage(dataDir);
    }

    public void load() {
        storage.load();
    }

    public void save() {
        storage.save();
    }

    /** Logged-in state is runtime only (AuthMe-style); clears stale data when server stops. */
    public void clearSessions() {
        this.loggedIn.clear();
        this.limbo.clear();
    }

    public AuthStorage getStorage() {
        return storage;
    }

    public boolean isEnabled() {
        return AuthConfig.enabled;
    }

    public boolean isRegistered(EntityPlayer player) {
        return player != null && storage.isRegistered(player.func_70005_c_());
    }

    public boolean isLoggedIn(EntityPlayer player) {
        // Null players, a disabled mod and non-server players count as logged in, so needsAuth
        // never holds them and register or login reject them as already logged in.
        if (player == null || !AuthConfig.enabled) return true;
        if (!(player instanceof EntityPlayerMP)) return true;
        final String key = AuthStorage.key(player.func_70005_c_());
        return loggedIn.containsKey(key);
    }

    /** True if player must authenticate before using the world. */
    public boolean needsAuth(EntityPlayer player) {
        return AuthConfig.enabled && (player instanceof EntityPlayerMP) && !isLoggedIn(player);
    }

    // ------------------------------------------------------------------ join/quit

    public void onJoin(EntityPlayerMP player) {
        if (!AuthConfig.enabled || player == null) return;
        final String name = player.func_70005_c_();
        final String key = AuthStorage.key(name);
        final String ip = getIp(player);

        // The snapshot is taken before the session check; a session login then removes it in
        // markLoggedIn, so only players left at a prompt keep a limbo entry.
        this.limbo.put(key, new LimboState(
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                player.field_70177_z, player.field_70125_A,
                System.currentTimeMillis()));

        if (storage.isRegistered(name)) {
            if (trySessionLogin(key, ip)) {
                // Passing false leaves the stored lastLoginMs unchanged, so the stored fallback
                // window still counts from the last password, register or admin login, while the
                // in-memory record is refreshed.
                markLoggedIn(player, ip, false);
                msg(player, EnumChatFormatting.GREEN + AuthConfig.msgLoggedIn + AuthConfig.msgSessionSuffix);
            } else {
                msg(player, EnumChatFormatting.YELLOW + AuthConfig.msgLoginPrompt);
            }
        } else {
            msg(player, EnumChatFormatting.YELLOW + AuthConfig.msgRegisterPrompt);
        }
    }

    public void onQuit(EntityPlayerMP player) {
        if (player == null) return;
        final String key = AuthStorage.key(player.func_70005_c_());
        // remove returns null for a player who never authenticated, so only a logged-in quit
        // leaves a session record, and none is kept when sessionMinutes is zero or less.
        final boolean wasIn = this.loggedIn.remove(key) != null;
        this.limbo.remove(key);
        if (wasIn && AuthConfig.sessionMinutes > 0) {
            this.sessions.put(key, new SessionRecord(getIp(player), System.currentTimeMillis()));
        }
    }

    /** Kicks an unauthed player once the login timeout has passed since joining limbo. */
    public void tickTimeouts(EntityPlayerMP player) {
        if (!needsAuth(player)) return;
        final LimboState st = limbo.get(AuthStorage.key(player.func_70005_c_()));
        if (st == null) return;
        // Example: loginTimeoutSeconds 60 gives 60000 ms, so a player who joined 61000 ms ago is
        // kicked; the long multiplier keeps large settings from overflowing int.
        final long elapsed = System.currentTimeMillis() - st.joinMs;
        if (elapsed >= AuthConfig.loginTimeoutSeconds * 1000L) {
            player.field_71135_a.func_147360_c(AuthConfig.msgTimeoutKick);
        }
    }

    /** Holds position and facing so gravity/movement cannot drag player while unauthed. */
    public void freezeInLimbo(EntityPlayerMP player) {
        final LimboState st = limbo.get(AuthStorage.key(player.func_70005_c_()));
        if (st == null) return;
        // Position must match the snapshot exactly, while two motion fields may drift up to
        // 0.0001; any drift resets the position and zeroes the listed fields, and the angles below
        // are re-applied on every call either way.
        if (player.field_70165_t != st.x || player.field_70163_u != st.y || player.field_70161_v != st.z
                || Math.abs(player.field_70159_w) > 0.0001
                || Math.abs(player.field_70179_y) > 0.0001) {
            player.func_70634_a(st.x, st.y, st.z);
            player.field_70159_w = 0.0;
            player.field_70181_x = 0.0;
            player.field_70179_y = 0.0;
            player.field_70143_R = 0.0F;
        }
        player.field_70177_z = st.yaw;
        player.field_70125_A = st.pitch;
    }

    // ------------------------------------------------------------------ auth actions

    public void register(EntityPlayerMP player, String pass1, String pass2) throws AuthStorage.AuthException {
        // Because isLoggedIn is true when the mod is disabled, registering then fails with the
        // already-logged-in message.
        if (isLoggedIn(player)) {
            throw new AuthStorage.AuthException(AuthConfig.msgAlreadyLoggedIn);
        }
        // A null first password fails here as a mismatch; length and per-IP limits are checked
        // inside storage.register, which also saves the file.
        if (pass1 == null || !pass1.equals(pass2)) {
            throw new AuthStorage.AuthException(AuthConfig.msgPasswordMismatch);
        }
        final String ip = getIp(player);
        storage.register(player.func_70005_c_(), pass1, ip);
        // Passing true stamps lastIp and lastLoginMs in storage, and these feed the stored-session
        // fallback on a later join.
        markLoggedIn(player, ip, true);
        msg(player, EnumChatFormatting.GREEN + AuthConfig.msgRegistered);
    }

    public void login(EntityPlayerMP player, String password) throws AuthStorage.AuthException {
        if (isLoggedIn(player)) {
            throw new AuthStorage.AuthException(AuthConfig.msgAlreadyLoggedIn);
        }
        final String name = player.func_70005_c_();
        if (!storage.isRegistered(name)) {
            throw new AuthStorage.AuthException(AuthConfig.msgNotRegistered);
        }
        // verify returns false for a null password, so that case reports a wrong password rather
        // than throwing.
        if (!storage.verify(name, password)) {
            throw new AuthStorage.AuthException(AuthConfig.msgWrongPassword);
        }
        markLoggedIn(player, getIp(player), true);
        msg(player, EnumChatFormatting.GREEN + AuthConfig.msgLoggedIn);
    }

    public void logout(EntityPlayerMP player) {
        if (!isLoggedIn(player)) {
            msg(player, EnumChatFormatting.RED + AuthConfig.msgNotLoggedIn);
            return;
        }
        final String key = AuthStorage.key(player.func_70005_c_());
        loggedIn.remove(key);
        sessions.remove(key);
        // The stored last login ends too, or a rejoin from the same IP would skip the password.
        final AuthStorage.Account acc = storage.get(key);
        if (acc != null) {
            acc.lastLoginMs = 0L;
            storage.save();
        }
        // Re-entering limbo at the current spot restarts the timeout clock, so tickTimeouts may
        // kick the player loginTimeoutSeconds after logout.
        limbo.put(key, new LimboState(
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                player.field_70177_z, player.field_70125_A, System.currentTimeMillis()));
        msg(player, EnumChatFormatting.YELLOW + AuthConfig.msgLoggedOut);
    }

    public void changePassword(EntityPlayerMP player, String oldPass, String newPass)
            throws AuthStorage.AuthException {
        if (!isLoggedIn(player)) {
            throw new AuthStorage.AuthException(AuthConfig.msgNotLoggedIn);
        }
        final String name = player.func_70005_c_();
        if (!storage.verify(name, oldPass)) {
            throw new AuthStorage.AuthException(AuthConfig.msgWrongPassword);
        }
        // setPassword rechecks the length and draws a new salt; logged-in and session state are
        // left as they are.
        storage.setPassword(name, newPass);
        msg(player, EnumChatFormatting.GREEN + AuthConfig.msgPasswordChanged);
    }

    public void unregisterSelf(EntityPlayerMP player, String password) throws AuthStorage.AuthException {
        if (!isLoggedIn(player)) {
            throw new AuthStorage.AuthException(AuthConfig.msgNotLoggedIn);
        }
        final String name = player.func_70005_c_();
        if (!storage.verify(name, password)) {
            throw new AuthStorage.AuthException(AuthConfig.msgWrongPassword);
        }
        // The player stays online but back in limbo at the current spot, prompted to register
        // again, with the timeout measured from this moment.
        storage.unregister(name);
        final String key = AuthStorage.key(name);
        loggedIn.remove(key);
        sessions.remove(key);
        limbo.put(key, new LimboState(
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                player.field_70177_z, player.field_70125_A, System.currentTimeMillis()));
        msg(player, EnumChatFormatting.YELLOW + AuthConfig.msgUnregistered);
        msg(player, EnumChatFormatting.YELLOW + AuthConfig.msgRegisterPrompt);
    }

    // ------------------------------------------------------------------ admin

    public void adminRegister(String name, String password, String ip) throws AuthStorage.AuthException {
        // Registers without logging anyone in. A null IP is stored as empty, which countByIp never
        // counts, so the per-IP limit does not apply.
        storage.register(name, password, ip == null ? "" : ip);
    }

    public void adminUnregister(String name) throws AuthStorage.AuthException {
        if (!storage.unregister(name)) {
            throw new AuthStorage.AuthException(AuthConfig.msgNotRegistered);
        }
        // An online player's logged-in and limbo state stays for logout() to end.
        final String key = AuthStorage.key(name);
        sessions.remove(key);
    }

    public void adminForceLogin(EntityPlayerMP player) {
        // Skips any password check and stamps storage just as a password login does.
        markLoggedIn(player, getIp(player), true);
        msg(player, EnumChatFormatting.GREEN + AuthConfig.msgLoggedIn + AuthConfig.msgAdminSuffix);
    }

    public void adminSetPassword(String name, String password) throws AuthStorage.AuthException {
        if (!storage.isRegistered(name)) {
            throw new AuthStorage.AuthException(AuthConfig.msgNotRegistered);
        }
        storage.setPassword(name, password);
    }

    // ------------------------------------------------------------------ helpers

    /** True if this typed chat line is a DalraTia / AuthMe-style auth command (not an arbitrary chat line). */
    public static boolean isAuthCommand(String message) {
        if (message == null) {
            return false;
        }
        // Example: "  /Login secret" trims to "/Login secret", drops the slash, is cut at the
        // first space and lower-cased to "login", which matches; "hello there" gives "hello" and
        // fails. A lone "/" leaves an empty command that matches nothing.
        String t = message.trim();
        if (t.isEmpty()) {
            return false;
        }
        if (t.charAt(0) == '/') {
            t = t.substring(1);
        }
        final int sp = t.indexOf(' ');
        final String cmd = (sp < 0 ? t : t.substring(0, sp)).toLowerCase();
        return cmd.equals("login") || cmd.equals("l") || cmd.equals("log")
                || cmd.equals("register") || cmd.equals("reg")
                || cmd.equals("logout")
                || cmd.equals("changepassword") || cmd.equals("changepass") || cmd.equals("cp")
                || cmd.equals("unregister") || cmd.equals("unreg")
                || cmd.equals("authme");
    }

    public static boolean isAdmin(ICommandSender sender) {
        if (sender == null) return false;
        // Any non-player sender counts as admin, not only the console; players pass only when the
        // permission check with level 4 and the name authme succeeds.
        if (!(sender instanceof EntityPlayer)) return true; // console
        return sender.func_70003_b(4, "authme");
    }

    public static void msg(ICommandSender sender, String text) {
        if (sender != null) {
            sender.func_145747_a(new ChatComponentText(text));
        }
    }

    public static String getIp(EntityPlayerMP player) {
        if (player == null || player.field_71135_a == null) return "";
        // Any exception, such as a null connection field, yields an empty IP, and an empty IP
        // disables session login for that player.
        try {
            final SocketAddress addr =
                    player.field_71135_a.field_147371_a.func_74430_c();
            if (addr instanceof InetSocketAddress) {
                return ((InetSocketAddress) addr).getAddress().getHostAddress();
            }
            final String s = addr == null ? "" : addr.toString();
            // Strip leading "/" and trailing ":port" if present
            String host = s.startsWith("/") ? s.substring(1) : s;
            int colon = host.indexOf(':');
            return colon > 0 ? host.substring(0, colon) : host;
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ sessions

    private boolean trySessionLogin(String nameKey, String ip) {
        // Sessions need a positive sessionMinutes and a known IP. Example: with sessionMinutes 10
        // the window is 600000 ms, so a login 300000 ms ago from the same IP passes and one 700000
        // ms ago fails. A negative age from a clock set back also fails, and logout's zeroed
        // lastLoginMs makes the stored age far too large.
        if (AuthConfig.sessionMinutes <= 0 || ip == null || ip.isEmpty()) return false;
        final SessionRecord rec = sessions.get(nameKey);
        if (rec == null) {
            // Also allow if storage has lastIp + recent login
            final AuthStorage.Account acc = storage.get(nameKey);
            if (acc == null || acc.lastIp == null || !acc.lastIp.equals(ip)) return false;
            final long age = System.currentTimeMillis() - acc.lastLoginMs;
            return age >= 0 && age <= AuthConfig.sessionMinutes * 60L * 1000L;
        }
        // A present but mismatching in-memory record rejects the session outright; the stored
        // fallback is consulted only when no record exists.
        if (!ip.equals(rec.ip)) return false;
        final long age = System.currentTimeMillis() - rec.loginMs;
        return age >= 0 && age <= AuthConfig.sessionMinutes * 60L * 1000L;
    }

    private void markLoggedIn(EntityPlayerMP player, String ip, boolean touchStorage) {
        final String key = AuthStorage.key(player.func_70005_c_());
        // Marking logged in and dropping the limbo snapshot together stops both tickTimeouts and
        // freezeInLimbo for this player.
        loggedIn.put(key, Boolean.TRUE);
        limbo.remove(key);
        if (AuthConfig.sessionMinutes > 0) {
            sessions.put(key, new SessionRecord(ip, System.currentTimeMillis()));
        }
        if (touchStorage) {
            storage.touchLogin(player.func_70005_c_(), ip);
        }
    }

    /** Drops expired session records; clears all when sessions are disabled. */
    public void pruneSessions() {
        // Turning sessions off empties the map on the next prune.
        if (AuthConfig.sessionMinutes <= 0) {
            sessions.clear();
            return;
        }
        final long maxAge = AuthConfig.sessionMinutes * 60L * 1000L;
        final long now = System.currentTimeMillis();
        final Iterator<Map.Entry<String, SessionRecord>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, SessionRecord> e = it.next();
            // Uses > while trySessionLogin accepts age <= maxAge, so a record exactly maxAge old
            // is kept and still accepted.
            if (now - e.getValue().loginMs > maxAge) {
                it.remove();
            }
        }
    }
}
