/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer {
    public final NetworkManager field_147371_a;
    private final EntityPlayerMP player;

    public NetHandlerPlayServer(EntityPlayerMP player, NetworkManager networkManager) {
        this.player = player;
        this.field_147371_a = networkManager;
    }

    /** Kicks the player with that reason. */
    public void func_147360_c(String reason) {
        System.out.println(player.func_70005_c_() + " was kicked: " + reason);
        MinecraftServer.func_71276_C().func_71203_ab().logout(player);
    }
}
