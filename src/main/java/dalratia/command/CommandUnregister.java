/*
 * Lets a player delete their own account with /unregister or unreg by passing the sender and the
 * first argument to AuthManager.unregisterSelf. An AuthStorage.AuthException from that call is
 * shown in red.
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

public final class CommandUnregister extends CommandBase {
    private final AuthManager auth;

    public CommandUnregister(AuthManager auth) {
        this.auth = auth;
    }

    @Override
    public String func_71517_b() {
        return "unregister";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return AuthLang.get("cmdUsageUnregister");
    }

    @Override
    public List func_71514_a() {
        // Alternate name accepted beside "unregister".
        return Arrays.asList("unreg");
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Only EntityPlayerMP senders pass this check.
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A non-player sender returns silently with no message.
        if (!(sender instanceof EntityPlayerMP)) {
            return;
        }
        // With no argument the usage line is shown in red; only args[0] is passed on and further
        // words are dropped.
        if (args.length < 1) {
            AuthManager.msg(sender, EnumChatFormatting.RED + func_71518_a(sender));
            return;
        }
        try {
            auth.unregisterSelf((EntityPlayerMP) sender, args[0]);
        } catch (AuthStorage.AuthException e) {
            AuthManager.msg(sender, EnumChatFormatting.RED + e.getMessage());
        }
    }
}
