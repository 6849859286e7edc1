/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.command;

import java.util.List;

public abstract class CommandBase implements ICommand {
    /** Required permission level. */
    public abstract int func_82362_a();

    public List func_71514_a() {
        return null;
    }
}
