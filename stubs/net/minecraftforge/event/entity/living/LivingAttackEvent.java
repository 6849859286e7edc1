/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

public class LivingAttackEvent extends Event {
    public final EntityLivingBase entityLiving;
    public final DamageSource source;

    public LivingAttackEvent(EntityLivingBase entityLiving, DamageSource source) {
        this.entityLiving = entityLiving;
        this.source = source;
    }
}
