/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public final class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** Player login/logout and tick events are posted here. */
    public EventBus bus() {
        return bus;
    }
}
