/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.EntityLivingBase;

public class LivingHurtEvent extends Event {
    public final EntityLivingBase entityLiving;
    public float ammount;

    public LivingHurtEvent(EntityLivingBase entityLiving, float ammount) {
        this.entityLiving = entityLiving;
        this.ammount = ammount;
    }
}
