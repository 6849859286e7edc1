/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.player.EntityPlayer;

public class AttackEntityEvent extends Event {
    public final EntityPlayer entityPlayer;

    public AttackEntityEvent(EntityPlayer entityPlayer) {
        this.entityPlayer = entityPlayer;
    }
}
