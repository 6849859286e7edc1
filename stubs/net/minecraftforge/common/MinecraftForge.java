/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    /** Chat, command, block and entity events are posted here. */
    public static final EventBus EVENT_BUS = new EventBus();
}
