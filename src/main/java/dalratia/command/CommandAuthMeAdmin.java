/*
 * Handles the /authme admin command: the first argument, lowercased, picks a subcommand, and each
 * subcommand checks its own argument count before calling AuthManager or its AuthStorage. An
 * AuthStorage.AuthException from any subcommand is caught once at the end and shown to the sender
 * in red, so the later steps of that subcommand do not run. getPlayerOnline turns a nick into a
 * connected player, or null when no server is running. A missing first argument replies with the
 * usage line; an unknown subcommand replies with the same line after an error prefix.
 */
package dalratia.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dalratia.AuthConfig;
import dalratia.AuthLang;
import dalratia.AuthManager;
import dalratia.AuthStorage;
import dalratia.DalraTiaMod;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumChatFormatting;

public final class CommandAuthMeAdmin extends CommandBase {
    /**
     * Shared manager given by the constructor; every subcommand that reads or changes accounts
     * goes through it or its storage.
     */
    private final AuthManager auth;

    public CommandAuthMeAdmin(AuthManager auth) {
        this.auth = auth;
    }

    @Override
    public String func_71517_b() {
        return "authme";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/authme <register|unregister|forcelogin|password|getip|accounts|reload|version> ...";
    }

    @Override
    public int func_82362_a() {
        return 4;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Access is decided only by AuthManager.isAdmin and not by the sender's type, unlike the
        // player commands, which accept only EntityPlayerMP senders.
        return AuthManager.isAdmin(sender);
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 1) {
            AuthManager.msg(sender, EnumChatFormatting.YELLOW + func_71518_a(sender));
            return;
        }
        // Locale.ROOT makes the lowercasing the same on every server locale, so "RELOAD" matches
        // "reload" even where the default locale maps letters differently.
        String sub = args[0].toLowerCase(Locale.ROOT);
        try {
            if ("version".equals(sub)) {
                AuthManager.msg(sender, EnumChatFormatting.AQUA + "DalraTia " + DalraTiaMod.VERSION + " lang=" + AuthLang.getActive() + " (AuthMe-style, Forge server-only)");
                return;
            }
            if ("reload".equals(sub)) {
                // The order puts the new config in place before auth.load() rereads the accounts.
                AuthConfig.reload();
                auth.load();
                AuthManager.msg(sender, EnumChatFormatting.GREEN + "DalraTia config + accounts reloaded.");
                return;
            }
            if ("register".equals(sub)) {
                if (args.length < 3) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme register <nick> <password>");
                    return;
                }
                // Only args[2] is taken as the password, so any further words are dropped; the
                // third argument to adminRegister is always an empty string here.
                auth.adminRegister(args[1], args[2], "");
                AuthManager.msg(sender, EnumChatFormatting.GREEN + "Registered " + args[1]);
                return;
            }
            if ("unregister".equals(sub)) {
                if (args.length < 2) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme unregister <nick>");
                    return;
                }
                // The account is removed before any online session is ended, as by /logout. If
                // adminUnregister throws, the player stays logged in.
                auth.adminUnregister(args[1]);
                EntityPlayerMP online = getPlayerOnline(args[1]);
                if (online != null) {
                    auth.logout(online);
                }
                AuthManager.msg(sender, EnumChatFormatting.GREEN + "Unregistered " + args[1]);
                return;
            }
            if ("forcelogin".equals(sub)) {
                if (args.length < 2) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme forcelogin <nick>");
                    return;
                }
                // forcelogin needs the nick to be online, and an offline nick is refused before
                // storage is asked anything.
                EntityPlayerMP online = getPlayerOnline(args[1]);
                if (online == null) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "Player not online.");
                    return;
                }
                // Registration is checked by the name read from the online player rather than by
                // the typed args[1].
                if (!auth.getStorage().isRegistered(online.func_70005_c_())) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + AuthConfig.msgNotRegistered);
                    return;
                }
                auth.adminForceLogin(online);
                AuthManager.msg(sender, EnumChatFormatting.GREEN + "Force-logged " + args[1]);
                return;
            }
            if ("password".equals(sub)) {
                if (args.length < 3) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme password <nick> <newPassword>");
                    return;
                }
                auth.adminSetPassword(args[1], args[2]);
                AuthManager.msg(sender, EnumChatFormatting.GREEN + "Password set for " + args[1]);
                return;
            }
            if ("getip".equals(sub)) {
                if (args.length < 2) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme getip <nick>");
                    return;
                }
                // The live connection's IP is preferred over the stored lastIp. For example, a
                // registered player now online from a new address shows the new address. An
                // unregistered nick that is online still gets an IP, while one that is both
                // offline and unregistered is rejected below.
                AuthStorage.Account acc = auth.getStorage().get(args[1]);
                EntityPlayerMP online = getPlayerOnline(args[1]);
                String ip = online != null ? AuthManager.getIp(online) : (acc != null ? acc.lastIp : "");
                if (acc == null && online == null) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + AuthConfig.msgNotRegistered);
                    return;
                }
                // A null or empty IP prints "?" instead of a blank.
                AuthManager.msg(sender, EnumChatFormatting.AQUA + args[1] + " IP: " + (ip != null && !ip.isEmpty() ? ip : "?"));
                return;
            }
            if ("accounts".equals(sub)) {
                if (args.length < 2) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "/authme accounts <nick|ip>");
                    return;
                }
                // q is tried both as a nick and as an exact, case-sensitive match against each
                // stored lastIp, so one query can list a name hit plus every account that shares
                // an address.
                String q = args[1];
                List<String> found = new ArrayList<String>();
                AuthStorage.Account byName = auth.getStorage().get(q);
                if (byName != null) {
                    found.add(byName.nameKey + " (ip=" + byName.lastIp + ")");
                }
                for (Map.Entry<String, AuthStorage.Account> e : auth.getStorage().all().entrySet()) {
                    if (q.equals(e.getValue().lastIp)) {
                        String line = e.getKey() + " (ip=" + e.getValue().lastIp + ")";
                        // Lines are deduplicated by their full text, so an account found both by
                        // name and by IP shows once only when its nameKey equals its map key.
                        if (!found.contains(line)) {
                            found.add(line);
                        }
                    }
                }
                // Empty means neither a name nor an IP matched.
                if (found.isEmpty()) {
                    AuthManager.msg(sender, EnumChatFormatting.RED + "Nothing found.");
                    return;
                }
                AuthManager.msg(sender, EnumChatFormatting.AQUA + "Accounts (" + found.size() + "):");
                for (int i = 0; i < found.size(); i++) {
                    AuthManager.msg(sender, EnumChatFormatting.GRAY + " - " + found.get(i));
                }
                return;
            }
            AuthManager.msg(sender, EnumChatFormatting.RED + "Unknown subcommand. " + func_71518_a(sender));
        } catch (AuthStorage.AuthException e) {
            AuthManager.msg(sender, EnumChatFormatting.RED + e.getMessage());
        }
    }

    private static EntityPlayerMP getPlayerOnline(String name) {
        // With no running server the lookup returns null, which every caller treats the same as
        // the player being offline.
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            return null;
        }
        return server.func_71203_ab().func_152612_a(name);
    }
}
