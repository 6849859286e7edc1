/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configFile;

    public FMLPreInitializationEvent(File configFile) {
        this.configFile = configFile;
    }

    /** {@code <server folder>/config/<modid>.cfg}. */
    public File getSuggestedConfigurationFile() {
        return configFile;
    }
}
