/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    /** The sender's name. */
    String func_70005_c_();

    /** Sends the sender a chat message. */
    void func_145747_a(IChatComponent message);

    /** Whether the sender may use a command needing that permission level. */
    boolean func_70003_b(int level, String command);
}
