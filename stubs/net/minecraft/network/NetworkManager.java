/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.network;

import java.net.SocketAddress;

public class NetworkManager {
    private final SocketAddress address;

    public NetworkManager(SocketAddress address) {
        this.address = address;
    }

    /** The client's address. */
    public SocketAddress func_74430_c() {
        return address;
    }
}
