/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.entity.player.EntityPlayerMP;

/** The online players. */
public class ServerConfigurationManager {
    public final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();

    public void login(EntityPlayerMP player) {
        players.add(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void logout(EntityPlayerMP player) {
        if (players.remove(player)) {
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
    }

    /** The online player of that name, any case, or null. */
    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP p : players) {
            if (p.func_70005_c_().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
