/*
 * Lets a player end their own session with /logout by calling AuthManager.logout for the sender.
 * It takes no arguments and has no try block, unlike the other player commands.
 */
package dalratia.command;

import dalratia.AuthLang;
import dalratia.AuthManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;

public final class CommandLogout extends CommandBase {
    private final AuthManager auth;

    public CommandLogout(AuthManager auth) {
        this.auth = auth;
    }

    @Override
    public String func_71517_b() {
        return "logout";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return AuthLang.get("cmdUsageLogout");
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
        // Any arguments are ignored, and a non-player sender causes nothing to happen.
        if (sender instanceof EntityPlayerMP) {
            auth.logout((EntityPlayerMP) sender);
        }
    }
}
