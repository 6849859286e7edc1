/*
 * Checks the authentication rules both through a full server run and by calling the classes
 * directly. It covers each refusal message of the player and admin commands, and how accounts.dat
 * survives a reload when it holds junk lines. It also covers how language codes are normalised,
 * with en_US filling missing keys, which command names pass limbo, and when stored or in-memory
 * sessions stop logging a player in. Tests that call run start a separate server process in the
 * temporary folder, so each begins with no config or accounts unless it wrote them first.
 */
package dalratia;

import static dalratia.StandInServer.file;
import static dalratia.StandInServer.read;
import static dalratia.StandInServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: error paths, the accounts file, language codes, sessions. */
public class AuthRulesTest {
    /**
     * Gives each test a fresh empty folder, so accounts.dat and the config never carry over from
     * one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsRefuseBadInput() throws Exception {
        // Each line sets up the next refusal. The first /login, /cp and /unreg come before alice
        // has an account or is logged in. /reg abcd abce fails on the mismatch and abc on length
        // before the third /reg succeeds, and its repeat hits the already-logged-in case. The
        // console authme lines name ghost, who never registers.
        String out = run(tmp.getRoot(), "join alice 127.0.0.1", "chat alice /login secret", "chat alice /cp a b",
            "chat alice /unreg a", "chat alice /reg abcd abce", "chat alice /reg abc abc",
            "chat alice /reg secret secret", "chat alice /reg secret secret", "chat alice /cp wrong better",
            "chat alice /unreg wrong", "authme register alice x", "authme register bob", "authme unregister ghost",
            "authme forcelogin ghost", "authme getip ghost", "authme accounts ghost", "authme password ghost secret",
            "authme nope");
        // Each entry joins consecutive output lines, so a match also proves the replies came in
        // this order with nothing between them; [alice] lines were sent to the player and [Server]
        // lines to the console.
        String[] expected = {"[alice] §cThis name is not registered.",
            "[alice] §cYou are not logged in.\n[alice] §cYou are not logged in.",
            "[alice] §cThe passwords do not match.\n[alice] §cThe password is too short.",
            "[alice] §aYou are registered and logged in.\n[alice] §cYou are already logged in.",
            "[alice] §cWrong password.\n[alice] §cWrong password.\n[Server] §cThis name is already registered.",
            "[Server] §c/authme register <nick> <password>\n[Server] §cThis name is not registered.\n"
            + "[Server] §cPlayer not online.\n[Server] §cThis name is not registered.\n[Server] §cNothing found.\n"
            + "[Server] §cThis name is not registered.\n[Server] §cUnknown subcommand."};
        for (String e : expected) {
            assertTrue(e + " in " + out, out.contains(e));
        }
    }

    @Test
    public void accountsFileRoundTripSkipsCommentsAndBadLines() throws Exception {
        // Here the folder given is where accounts.dat itself lives, so the appended lines land in
        // the same file the reload reads.
        AuthStorage storage = new AuthStorage(tmp.getRoot());
        storage.register("Alice", "secret", "127.0.0.1");
        // An empty last address is accepted, and bob's row still loads and verifies after the
        // reload.
        storage.register("bob", "hunter2", "");
        // Append mode keeps the two saved rows ahead of the junk lines.
        FileWriter append = new FileWriter(new File(tmp.getRoot(), "accounts.dat"), true);
        // Four lines the loader must skip: a # comment, a line with no | fields, a row whose last
        // field is not a number, and a blank line.
        append.write("# a comment\nnot an account\ncarl|00|11|127.0.0.1|not a time\n\n");
        append.close();
        AuthStorage reloaded = new AuthStorage(tmp.getRoot());
        reloaded.load();
        // Only alice and bob remain; carl is dropped because of its last field.
        assertEquals(2, reloaded.all().size());
        // Names match without regard to case: the account was saved as Alice and is found as ALICE
        // and as alice.
        assertTrue(reloaded.verify("ALICE", "secret"));
        // A password only verifies against its own account's hash.
        assertFalse(reloaded.verify("alice", "hunter2"));
        assertEquals("127.0.0.1", reloaded.get("alice").lastIp);
        assertTrue(reloaded.verify("bob", "hunter2"));
    }

    @Test
    public void languageCodesAreNormalisedOverTheEnglishBase() {
        // The code is trimmed and rewritten as lower-case language, underscore, upper-case
        // country, so " RU-ru " becomes ru_RU.
        AuthLang.load(" RU-ru ");
        assertEquals("ru_RU", AuthLang.getActive());
        assertEquals("Войдите: /login <пароль>", AuthLang.get("loginPrompt"));
        // The test pack holds only loginPrompt; every other key comes from en_US.
        AuthLang.load("XX_yy");
        assertEquals("xx_YY", AuthLang.getActive());
        assertEquals("Test pack prompt", AuthLang.get("loginPrompt"));
        assertEquals("Wrong password.", AuthLang.get("wrongPassword"));
        // The bare code EN resolves to en_US.
        AuthLang.load("EN");
        assertEquals("en_US", AuthLang.getActive());
    }

    @Test
    public void onlyAuthCommandsPassLimbo() {
        // Names count with or without the slash, in any case, with surrounding space and with
        // arguments after them, because only the first word decides.
        for (String name : new String[] {"login", "l", "log", "register", "reg", "logout", "changepassword",
            "changepass", "cp", "unregister", "unreg", "authme", "/L secret", " REG a a"}) {
            assertTrue(name, AuthManager.isAuthCommand(name));
        }
        // loginx shows matching is by the whole word, not by prefix; a lone slash, an empty string
        // and null are all rejected without throwing.
        for (String name : new String[] {"me", "loginx", "/", "", null}) {
            assertFalse(name, AuthManager.isAuthCommand(name));
        }
    }

    @Test
    public void storedSessionExpiresAfterSessionMinutes() throws Exception {
        File dir = tmp.getRoot();
        run(dir, "join alice 127.0.0.1", "chat alice /reg secret secret");
        // After a restart the session comes from the account's last address and login time.
        String out = run(dir, "join alice 127.0.0.1");
        assertTrue(out, out.contains("[alice] §aYou are logged in.§7 (session)"));
        String accounts = read(dir, "accounts.dat");
        // The pattern matches a | and digits at a line end, which in an account row is the
        // last-login time in ms. 61 * 60000 moves it 61 minutes back, one minute past the
        // 60-minute session.
        Files.write(file(dir, "accounts.dat").toPath(),
            accounts.replaceAll("\\|\\d+\n", "|" + (System.currentTimeMillis() - 61 * 60000L) + "\n").getBytes("UTF-8"));
        // The address is the same as before, yet the older login time now makes the server ask for
        // the password.
        out = run(dir, "join alice 127.0.0.1");
        assertTrue(out, out.contains("[alice] §ePlease log in"));
    }

    @Test
    public void pruningDropsSessionsWhenTheyAreTurnedOff() throws Exception {
        // Run in-process with no server, so pruneSessions and the static AuthConfig can be reached
        // directly.
        AuthManager auth = new AuthManager(tmp.getRoot());
        EntityPlayerMP alice = new EntityPlayerMP("alice", new InetSocketAddress("127.0.0.1", 1));
        auth.onJoin(alice);
        auth.register(alice, "secret", "secret");
        auth.onQuit(alice);
        // Only the session kept in memory can log alice in now.
        auth.getStorage().get("alice").lastLoginMs = 0;
        // With sessions still on, pruning keeps the fresh in-memory session, so the rejoin below
        // logs alice in.
        auth.pruneSessions();
        auth.onJoin(alice);
        assertTrue(auth.isLoggedIn(alice));
        auth.onQuit(alice);
        try {
            // Zero minutes turns sessions off, which pruning is expected to treat as dropping
            // every kept session.
            AuthConfig.sessionMinutes = 0;
            auth.pruneSessions();
        } finally {
            // Restored in finally because sessionMinutes is static and shared with every later
            // test in the same JVM.
            AuthConfig.sessionMinutes = 60;
        }
        auth.onJoin(alice);
        // Neither the zeroed stored time nor the pruned memory session can log her in now.
        assertFalse(auth.isLoggedIn(alice));
    }
}
