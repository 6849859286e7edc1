/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    /** The entity that caused the damage, or null. */
    public Entity func_76346_g() {
        return attacker;
    }
}
