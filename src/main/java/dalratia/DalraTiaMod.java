/*
 * Forge entry point that wires the auth system together. Pre-initialization reads the config,
 * builds one AuthManager from the configured data directory, loads accounts and registers one
 * event handler on both the Forge and FML buses. Server start registers the six commands, all
 * sharing that manager, and server stop saves accounts and clears runtime login state. The config
 * must be initialized before getDataDir is read, and the manager must exist before commands are
 * built, which this event order provides.
 */
package dalratia;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import dalratia.command.CommandAuthMeAdmin;
import dalratia.command.CommandChangePassword;
import dalratia.command.CommandLogin;
import dalratia.command.CommandLogout;
import dalratia.command.CommandRegister;
import dalratia.command.CommandUnregister;

import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DalraTia — server-side password login/register (no client-side auth mod required).
 * <p>
 * <b>Server only.</b> After join, players must use {@code /login} or
 * {@code /register} before they can play.
 * <p>
 * Commands: {@code /login}, {@code /register}, {@code /logout},
 * {@code /changepassword}, {@code /unregister}, {@code /authme} (admin).
 */
@Mod(
        modid = DalraTiaMod.MODID,
        name = DalraTiaMod.NAME,
        version = DalraTiaMod.VERSION,
        acceptableRemoteVersions = "*",
        acceptableSaveVersions = "*")
public class DalraTiaMod {
    public static final String MODID = "dalratia";
    public static final String NAME = "DalraTia";
    public static final String VERSION = "1.1.0";

    public static final Logger LOG = LogManager.getLogger(MODID);

    /**
     * Filled by FML with the loaded mod object, giving other code access to getAuthManager.
     */
    @Mod.Instance(MODID)
    public static DalraTiaMod instance;

    private AuthManager authManager;
    private AuthEventHandler eventHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        AuthConfig.init(event.getSuggestedConfigurationFile().getParentFile());
        authManager = new AuthManager(AuthConfig.getDataDir());
        authManager.load();
        eventHandler = new AuthEventHandler(authManager);
        MinecraftForge.EVENT_BUS.register(eventHandler);
        // The same handler instance is registered on both buses because Forge and FML post
        // different event types.
        FMLCommonHandler.instance().bus().register(eventHandler);
        LOG.info("DalraTia {} ready (server-side AuthMe-style login)", VERSION);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new CommandRegister(authManager));
        event.registerServerCommand(new CommandLogin(authManager));
        event.registerServerCommand(new CommandLogout(authManager));
        event.registerServerCommand(new CommandChangePassword(authManager));
        event.registerServerCommand(new CommandUnregister(authManager));
        event.registerServerCommand(new CommandAuthMeAdmin(authManager));
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        // Guards against a stop before preInit set the manager. After saving, logged-in and limbo
        // state is forgotten, so after a restart a player logs in again unless the stored last IP
        // and login time still fall within the session window.
        if (authManager != null) {
            authManager.save();
            authManager.clearSessions();
        }
    }

    public AuthManager getAuthManager() {
        return authManager;
    }
}
