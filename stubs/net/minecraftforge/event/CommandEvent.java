/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;

/** Posted before a command runs; cancelled means it does not run. */
public class CommandEvent extends Event {
    public final ICommand command;
    public final ICommandSender sender;

    public CommandEvent(ICommand command, ICommandSender sender) {
        this.command = command;
        this.sender = sender;
    }
}
