/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.entity;

public class EntityLivingBase extends Entity {
    /** Moves to that position. */
    public void func_70634_a(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }
}
