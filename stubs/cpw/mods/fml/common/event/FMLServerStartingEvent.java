/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package cpw.mods.fml.common.event;

import java.util.List;

import net.minecraft.command.ICommand;

public class FMLServerStartingEvent {
    private final List<ICommand> commands;

    public FMLServerStartingEvent(List<ICommand> commands) {
        this.commands = commands;
    }

    public void registerServerCommand(ICommand command) {
        commands.add(command);
    }
}
