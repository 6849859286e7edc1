/*
 * Lets a player change their own password with /changepassword, or the shorter changepass or cp,
 * by passing the sender and the first two arguments, in order, to AuthManager.changePassword. An
 * AuthStorage.AuthException is shown to the player in red.
 */
package dalratia.command;

import java.util.Arrays;
import java.util.List;

import dalratia.AuthLang;
import dalratia.AuthManager;
import dalratia.AuthStorage;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;

public final class CommandChangePassword extends CommandBase {
    private final AuthManager auth;

    public CommandChangePassword(AuthManager auth) {
        this.auth = auth;
    }

    @Override
    public String func_71517_b() {
        return "changepassword";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return AuthLang.get("cmdUsageChangePassword");
    }

    @Override
    public List func_71514_a() {
        // Alternate names accepted beside "changepassword".
        return Arrays.asList("changepass", "cp");
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Only EntityPlayerMP senders pass this check, so the console is refused.
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A non-player sender returns silently with no message.
        if (!(sender instanceof EntityPlayerMP)) {
            return;
        }
        // Fewer than two words prints the usage line in red; words past the second are ignored.
        if (args.length < 2) {
            AuthManager.msg(sender, EnumChatFormatting.RED + func_71518_a(sender));
            return;
        }
        try {
            auth.changePassword((EntityPlayerMP) sender, args[0], args[1]);
        } catch (AuthStorage.AuthException e) {
            AuthManager.msg(sender, EnumChatFormatting.RED + e.getMessage());
        }
    }
}
