/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
