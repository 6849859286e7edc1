/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.entity.player;

import java.net.SocketAddress;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.IChatComponent;

/** A connected player; what it is sent prints on the console as {@code [NAME] TEXT}. */
public class EntityPlayerMP extends EntityPlayer {
    /** Its connection. */
    public NetHandlerPlayServer field_71135_a;
    private final String name;
    public int opLevel;

    public EntityPlayerMP(String name, SocketAddress address) {
        this.name = name;
        this.field_71135_a = new NetHandlerPlayServer(this, new NetworkManager(address));
    }

    public String func_70005_c_() {
        return name;
    }

    public void func_145747_a(IChatComponent message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean func_70003_b(int level, String command) {
        return opLevel >= level;
    }
}
