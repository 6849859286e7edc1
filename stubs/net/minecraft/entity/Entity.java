/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.entity;

public class Entity {
    /** Position x, y, z. */
    public double field_70165_t, field_70163_u, field_70161_v;
    /** Yaw, pitch. */
    public float field_70177_z, field_70125_A;
    /** Motion x, y, z. */
    public double field_70159_w, field_70181_x, field_70179_y;
    /** Fall distance. */
    public float field_70143_R;
    /** Ticks the entity has existed. */
    public int field_70173_aa;
}
