/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.util;

/** A chat message; its text is its toString(). */
public interface IChatComponent {
}
