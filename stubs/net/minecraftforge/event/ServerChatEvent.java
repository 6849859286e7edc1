/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.player.EntityPlayerMP;

/** Cancelled means the line is not broadcast. */
public class ServerChatEvent extends Event {
    public final EntityPlayerMP player;
    public final String message;

    public ServerChatEvent(EntityPlayerMP player, String message) {
        this.player = player;
        this.message = message;
    }
}
