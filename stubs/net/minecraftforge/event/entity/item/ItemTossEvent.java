/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event.entity.item;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.player.EntityPlayer;

public class ItemTossEvent extends Event {
    public final EntityPlayer player;

    public ItemTossEvent(EntityPlayer player) {
        this.player = player;
    }
}
