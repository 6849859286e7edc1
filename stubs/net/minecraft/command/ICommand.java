/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.command;

import java.util.List;

public interface ICommand {
    /** Name. */
    String func_71517_b();

    /** Usage text. */
    String func_71518_a(ICommandSender sender);

    /** Aliases, or null. */
    List func_71514_a();

    /** Whether the sender may use it. */
    boolean func_71519_b(ICommandSender sender);

    /** Runs it. */
    void func_71515_b(ICommandSender sender, String[] args);
}
