/*
 * Drives each user-facing feature end to end by running the server in its own temporary folder and
 * feeding it console lines (join, chat, quit, tick, do, move, op, list and authme). Each test then
 * matches the printed transcript, where [name] lines were sent to that player and [Server] lines
 * to the console. Settings are written to config/dalratia/dalratia.cfg before a run, and
 * accounts.dat is read from the same folder after the server has stopped. Order within one run
 * matters, because registrations, logins and sessions carry from one console line to the next.
 */
package dalratia;

import static dalratia.StandInServer.count;
import static dalratia.StandInServer.read;
import static dalratia.StandInServer.run;
import static dalratia.StandInServer.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test a job, with the mod loaded by the stand-in server and driven from its console. */
public class DalraTiaServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared because several tests expect the register prompt to reappear, for example after
     * unregistering or under an unknown language.
     */
    private static final String REGISTER_PROMPT = "[alice] §ePlease register with /register";

    @Test
    public void startWritesEverySettingAndTheCommandsAnswer() throws Exception {
        File dir = tmp.getRoot();
        // Each command is sent with no arguments, so most replies are usage lines. /logout answers
        // "not logged in" instead, since alice never logged in.
        String out = run(dir, "join alice 127.0.0.1", "chat alice /login", "chat alice /register",
            "chat alice /logout", "chat alice /changepassword", "chat alice /unregister", "authme");
        assertTrue(out, out.contains("[alice] §c/login <password> (aliases: /l, /log)"));
        assertTrue(out, out.contains("[alice] §c/register <password> <password> (alias: /reg)"));
        assertTrue(out, out.contains("[alice] §cYou are not logged in."));
        assertTrue(out, out.contains("[alice] §c/changepassword <old password> <new password>"));
        assertTrue(out, out.contains("[alice] §c/unregister <password> (alias: /unreg)"));
        assertTrue(out, out.contains("[Server] §e/authme <register|unregister|forcelogin"));
        String cfg = read(dir, "dalratia.cfg");
        // Keys are matched after a newline with the general. prefix, which is the same flat
        // category.key=value form that settings writes.
        for (String key : new String[] {"enabled", "language", "useCustomMessages", "minPasswordLength",
            "maxPasswordLength", "loginTimeoutSeconds", "sessionMinutes", "maxAccountsPerIp"}) {
            assertTrue(key, cfg.contains("\ngeneral." + key + "="));
        }
        // Splitting on newline plus messages.word= gives one more piece than there are matches, so
        // exactly 20 message keys must be written.
        assertEquals(20, cfg.split("\nmessages\\.\\w+=", -1).length - 1);
        // Nothing was registered, so only the save at stop writes the accounts file.
        assertTrue(read(dir, "accounts.dat").startsWith("# DalraTia accounts"));
    }

    @Test
    public void joinPromptsToRegisterOrLogInAndRepeats() throws Exception {
        // bob is registered from the console before he joins, so he gets the login prompt, while
        // alice, with no account, gets the register prompt.
        String out = run(tmp.getRoot(), "authme register bob secret", "join alice 127.0.0.1",
            "join bob 127.0.0.2", "tick 64");
        // tick 64 runs 64 ticks, about 3.2 s of wall time, in which each player sees the join
        // prompt plus exactly one repeat.
        assertEquals(out, 2, count(out, REGISTER_PROMPT));
        assertEquals(out, 2, count(out, "[bob] §ePlease log in with /login <password>"));
    }

    @Test
    public void registerSavesASaltedHashAndLogsIn() throws Exception {
        File dir = tmp.getRoot();
        // Registration logs alice in at once, so her next chat line goes through.
        String out = run(dir, "join alice 127.0.0.1", "chat alice /reg secret secret", "chat alice hello");
        assertTrue(out, out.contains("[alice] §aYou are registered and logged in.\n<alice> hello"));
        String accounts = read(dir, "accounts.dat");
        // The plain password must appear nowhere in the file.
        assertFalse(accounts, accounts.contains("secret"));
        // Row 0 is the header line; row 1 is alice, split on | into name, salt, hash and address.
        String[] row = accounts.split("\n")[1].split("\\|");
        assertEquals("alice", row[0]);
        // Hashing the password with the stored salt must reproduce the stored hash, which is how a
        // login is checked with no password on disk.
        assertEquals(AuthStorage.hash(row[1], "secret"), row[2]);
        assertEquals("127.0.0.1", row[3]);
    }

    @Test
    public void loginTakesOnlyTheRightPassword() throws Exception {
        // /log and /l are aliases of /login. The chat after the wrong password shows bob is still
        // in limbo.
        String out = run(tmp.getRoot(), "authme register bob secret", "join bob 127.0.0.2",
            "chat bob /log wrong", "chat bob hi", "chat bob /l secret", "chat bob hi");
        assertTrue(out, out.contains("[bob] §cWrong password.\n[bob] §cLog in or register first."));
        assertTrue(out, out.contains("[bob] §aYou are logged in.\n<bob> hi"));
    }

    @Test
    public void rejoinFromTheSameAddressLogsInBySession() throws Exception {
        String out = run(tmp.getRoot(), "join alice 127.0.0.1", "chat alice /register secret secret",
            "quit alice", "join alice 127.0.0.1", "quit alice", "join alice 127.0.0.2");
        assertEquals(out, 1, count(out, "[alice] §aYou are logged in.§7 (session)"));
        assertTrue(out, out.endsWith("[alice] §ePlease log in with /login <password>\n"));
    }

    @Test
    public void logoutPutsThePlayerBackInLimbo() throws Exception {
        String out = run(tmp.getRoot(), "join alice 127.0.0.1", "chat alice /register secret secret",
            "chat alice /logout", "chat alice hi", "quit alice", "join alice 127.0.0.1");
        assertTrue(out, out.contains("[alice] §eYou are logged out.\n[alice] §cLog in or register first."));
        // The logout ends the session: a rejoin from the same address needs the password.
        assertTrue(out, out.endsWith("[alice] §ePlease log in with /login <password>\n"));
    }

    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        // After the change to better and a logout, the old password is refused and the new one
        // accepted, in that order.
        String out = run(tmp.getRoot(), "join alice 127.0.0.1", "chat alice /register secret secret",
            "chat alice /cp secret better", "chat alice /logout", "chat alice /login secret",
            "chat alice /login better");
        assertTrue(out, out.contains("[alice] §aYour password has been changed."));
        assertTrue(out, out.contains("[alice] §cWrong password.\n[alice] §aYou are logged in."));
    }

    @Test
    public void unregisterRemovesTheOwnAccount() throws Exception {
        File dir = tmp.getRoot();
        // Unregistering shows the register prompt at once and puts alice back in limbo, so her
        // chat is refused.
        String out = run(dir, "join alice 127.0.0.1", "chat alice /register secret secret",
            "chat alice /unreg secret", "chat alice hi");
        assertTrue(out, out.contains("[alice] §eYour account has been removed.\n" + REGISTER_PROMPT));
        assertTrue(out, out.contains("[alice] §cLog in or register first."));
        // The check looks for the row prefix alice| so the header line cannot match.
        assertFalse(read(dir, "accounts.dat").contains("alice|"));
    }

    @Test
    public void limboBlocksEverythingUntilLogin() throws Exception {
        // One block of seven actions, then a move and a list, is sent twice: before registration
        // each must be cancelled, and after it each must be allowed. The attack target bob is
        // already logged in, so only alice's state decides.
        String acts = "do alice break\ndo alice place\ndo alice interact\ndo alice toss\n"
            + "do alice pickup\ndo alice hurt\ndo alice attack bob\nmove alice 9 70 9\ntick 1\nlist";
        String out = run(tmp.getRoot(), "authme register bob secret", "join bob 127.0.0.2",
            "chat bob /l secret", "join alice 127.0.0.1", "chat alice hi", "chat alice /me waves", acts,
            "chat alice /reg secret secret", "chat alice hi", "chat alice /me waves", acts);
        // Splitting on the registration reply separates the transcript before alice logs in from
        // the one after.
        String[] halves = out.split("You are registered and logged in.");
        // Two refusals in limbo, for the plain chat and for /me, which shows the host's own
        // command is blocked as well.
        assertEquals(out, 2, count(halves[0], "[alice] §cLog in or register first."));
        assertEquals(out, 7, count(halves[0], ": cancelled"));
        // In limbo the move to 9 70 9 does not stick: after one tick, list still shows the join
        // spot 0.5 64 0.5.
        assertTrue(out, halves[0].contains("alice at 0.5 64.0 0.5"));
        assertTrue(out, halves[1].contains("<alice> hi\n* alice waves"));
        assertEquals(out, 7, count(halves[1], ": allowed"));
        // Once alice is logged in, the same move stays.
        assertTrue(out, halves[1].contains("alice at 9.0 70.0 9.0"));
    }

    @Test
    public void anUnauthenticatedPlayerIsKickedAfterTheTimeout() throws Exception {
        // 10 s is 200 ticks at 20 a second, so 210 ticks run past the limit.
        settings(tmp.getRoot(), "general.loginTimeoutSeconds=10");
        String out = run(tmp.getRoot(), "join alice 127.0.0.1", "tick 210", "list");
        assertTrue(out, out.contains("alice was kicked: You took too long to log in."));
        // Once kicked, alice no longer appears in the player list.
        assertFalse(out, out.contains("alice at"));
    }

    @Test
    public void authmeServesTheConsoleAndOpsOnly() throws Exception {
        // bob's password is reset from the console to better, so /l secret fails before the forced
        // login. getip and accounts look him up by name and by address. /authme version is refused
        // until op bob raises his level, after which he may reload, query and unregister himself.
        String out = run(tmp.getRoot(), "authme register bob secret", "authme password bob better",
            "join bob 127.0.0.2", "chat bob /l secret", "authme forcelogin bob", "authme getip bob",
            "authme accounts 127.0.0.2", "chat bob /authme version", "op bob", "chat bob /authme reload",
            "chat bob /authme version", "chat bob /authme unregister bob");
        assertTrue(out, out.contains("[Server] §aRegistered bob\n[Server] §aPassword set for bob"));
        assertTrue(out, out.contains("[bob] §cWrong password.\n[bob] §aYou are logged in.§7 (by an admin)"));
        assertTrue(out, out.contains("[Server] §bbob IP: 127.0.0.2"));
        assertTrue(out, out.contains("[Server] §bAccounts (1):\n[Server] §7 - bob (ip=127.0.0.2)"));
        assertTrue(out, out.contains("[bob] You do not have permission to use this command."));
        assertTrue(out, out.contains("[bob] §aDalraTia config + accounts reloaded."));
        assertTrue(out, out.contains("[bob] §bDalraTia 1.1.0 lang=en_US"));
        // Unregistering a logged-in player's account logs him out before the console confirms it.
        assertTrue(out, out.contains("[bob] §eYou are logged out.\n[bob] §aUnregistered bob"));
    }

    @Test
    public void languageSettingSwitchesThePack() throws Exception {
        // Each case runs in its own subfolder, so their settings and accounts never meet.
        File ru = tmp.newFolder("ru");
        // Written as ru-ru; the language loader normalises it to ru_RU.
        settings(ru, "general.language=ru-ru");
        String out = run(ru, "join alice 127.0.0.1");
        assertTrue(out, out.contains("[alice] §eЗарегистрируйтесь: /register <пароль> <пароль>"));
        File unknown = tmp.newFolder("unknown");
        // An unknown language falls back to English text, and the version reply reports en_US
        // rather than xx_XX.
        settings(unknown, "general.language=xx_XX");
        out = run(unknown, "join alice 127.0.0.1", "authme version");
        assertTrue(out, out.contains(REGISTER_PROMPT));
        assertTrue(out, out.contains("lang=en_US"));
    }

    @Test
    public void settingsLiftTheGateAndBoundRegistration() throws Exception {
        File off = tmp.newFolder("off");
        // With the mod disabled, nothing is blocked and alice gets no message at all.
        settings(off, "general.enabled=false");
        String out = run(off, "join alice 127.0.0.1", "chat alice hi", "do alice break");
        assertTrue(out, out.contains("<alice> hi\nbreak: allowed"));
        assertFalse(out, out.contains("[alice]"));
        File bounds = tmp.newFolder("bounds");
        settings(bounds, "general.minPasswordLength=5", "general.maxPasswordLength=6",
            "general.maxAccountsPerIp=1", "general.useCustomMessages=true", "messages.registerPrompt=Hi, register!");
        out = run(bounds, "join alice 127.0.0.1", "chat alice /reg abcd abcd", "chat alice /reg abcdefg abcdefg",
            "chat alice /reg abcde abcde", "join bob 127.0.0.1", "chat bob /reg abcde abcde");
        assertTrue(out, out.contains("[alice] §eHi, register!"));
        assertTrue(out, out.contains("[alice] §cThe password is too short.\n[alice] §cThe password is too long."));
        assertTrue(out, out.contains("[alice] §aYou are registered and logged in."));
        assertTrue(out, out.contains("[bob] §cToo many accounts are registered from your address."));
    }
}
