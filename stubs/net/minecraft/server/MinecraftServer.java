/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The server, run from its own folder (the current directory) with the mod class named on the
 * command line. It loads the mod as FML does and reads console lines from standard input; the
 * README lists them.
 */
public class MinecraftServer implements ICommandSender {
    private static MinecraftServer running;

    private final ServerConfigurationManager manager = new ServerConfigurationManager();
    private final List<ICommand> commands = new ArrayList<ICommand>();
    private final Object mod;

    private MinecraftServer(Object mod) {
        this.mod = mod;
        commands.add(new CommandEmote());
    }

    /** The host's own {@code /me ACTION}: a command that is not the mod's. */
    private static final class CommandEmote extends CommandBase {
        public String func_71517_b() {
            return "me";
        }

        public String func_71518_a(ICommandSender sender) {
            return "/me <action>";
        }

        public int func_82362_a() {
            return 0;
        }

        public boolean func_71519_b(ICommandSender sender) {
            return true;
        }

        public void func_71515_b(ICommandSender sender, String[] args) {
            System.out.println("* " + sender.func_70005_c_() + " " + String.join(" ", args));
        }
    }

    /** The running server, or null. */
    public static MinecraftServer func_71276_C() {
        return running;
    }

    public ServerConfigurationManager func_71203_ab() {
        return manager;
    }

    public String func_70005_c_() {
        return "Server";
    }

    /**
     * Prints the message to standard output after a [Server] prefix, where the real server writes
     * its unformatted text to its log.
     */
    public void func_145747_a(IChatComponent message) {
        System.out.println("[Server] " + message);
    }

    public boolean func_70003_b(int level, String command) {
        return true;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Configurator.setRootLevel(Level.INFO);
        Class<?> modClass = Class.forName(args[0]);
        Object mod = modClass.newInstance();
        for (Field f : modClass.getFields()) {
            if (f.isAnnotationPresent(Mod.Instance.class)) {
                f.set(null, mod);
            }
        }
        running = new MinecraftServer(mod);
        String modid = modClass.getAnnotation(Mod.class).modid();
        running.lifecycle(new FMLPreInitializationEvent(new File("config", modid + ".cfg")));
        running.lifecycle(new FMLServerStartingEvent(running.commands));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                running.console(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        running.lifecycle(new FMLServerStoppingEvent());
        running = null;
    }

    /** Calls the mod's {@code @Mod.EventHandler} method that takes this event. */
    private void lifecycle(Object event) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                m.invoke(mod, event);
            }
        }
    }

    private void console(String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        EntityPlayerMP p = w.length > 1 ? manager.func_152612_a(w[1]) : null;
        if (w[0].equals("join") && w.length == 3) {
            EntityPlayerMP joined = new EntityPlayerMP(w[1], new InetSocketAddress(w[2], 25565));
            joined.func_70634_a(0.5, 64, 0.5);
            manager.login(joined);
        } else if (w[0].equals("list")) {
            for (EntityPlayerMP e : manager.players) {
                System.out.println(e.func_70005_c_() + " at " + e.field_70165_t + " " + e.field_70163_u + " "
                    + e.field_70161_v + " facing " + e.field_70177_z + " " + e.field_70125_A);
            }
        } else if (w[0].equals("tick") && w.length == 2) {
            tick(Integer.parseInt(w[1]));
        } else if (p == null && w[0].matches("quit|op|chat|move|do")) {
            System.out.println("No such player online");
        } else if (w[0].equals("quit")) {
            manager.logout(p);
        } else if (w[0].equals("op")) {
            p.opLevel = 4;
        } else if (w[0].equals("chat") && w.length > 2) {
            String text = line.split("\\s+", 3)[2];
            if (text.startsWith("/")) {
                command(p, text.substring(1));
            } else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, text))) {
                System.out.println("<" + p.func_70005_c_() + "> " + text);
            }
        } else if (w[0].equals("move") && w.length == 5) {
            p.func_70634_a(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            p.field_70159_w = 0.1;
            p.field_70179_y = 0.1;
        } else if (w[0].equals("do") && w.length > 2) {
            act(p, w[2], w.length > 3 ? manager.func_152612_a(w[3]) : null);
        } else {
            command(this, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private static void act(EntityPlayerMP p, String action, EntityPlayerMP target) {
        EventBus bus = MinecraftForge.EVENT_BUS;
        boolean cancelled;
        if (action.equals("break")) {
            cancelled = bus.post(new BlockEvent.BreakEvent(p));
        } else if (action.equals("place")) {
            cancelled = bus.post(new BlockEvent.PlaceEvent(p));
        } else if (action.equals("interact")) {
            cancelled = bus.post(new PlayerInteractEvent(p));
        } else if (action.equals("toss")) {
            cancelled = bus.post(new ItemTossEvent(p));
        } else if (action.equals("pickup")) {
            cancelled = bus.post(new EntityItemPickupEvent(p));
        } else if (action.equals("attack") && target != null) {
            cancelled = bus.post(new AttackEntityEvent(p))
                | bus.post(new LivingAttackEvent(target, new DamageSource(p)));
        } else if (action.equals("hurt")) {
            cancelled = bus.post(new LivingAttackEvent(p, new DamageSource(null)))
                | bus.post(new LivingHurtEvent(p, 2.0F));
        } else {
            System.out.println("Unknown action");
            return;
        }
        System.out.println(action + ": " + (cancelled ? "cancelled" : "allowed"));
    }

    /** Finds the command by name or alias in any case, checks the sender and posts CommandEvent. */
    private void command(ICommandSender sender, String text) {
        String[] w = text.trim().split("\\s+");
        for (ICommand c : commands) {
            List aliases = c.func_71514_a();
            // Name and aliases match in any case here; the real command handler looks the first
            // word up in its command map exactly.
            if (c.func_71517_b().equalsIgnoreCase(w[0]) || aliases != null && containsIgnoreCase(aliases, w[0])) {
                if (!c.func_71519_b(sender)) {
                    // A plain English refusal, where the real handler sends the red translated
                    // commands.generic.permission message.
                    sender.func_145747_a(new ChatComponentText("You do not have permission to use this command."));
                } else if (!MinecraftForge.EVENT_BUS.post(new CommandEvent(c, sender))) {
                    c.func_71515_b(sender, Arrays.copyOfRange(w, 1, w.length));
                }
                return;
            }
        }
        // A plain English reply, where the real handler sends the red translated
        // commands.generic.notFound message.
        sender.func_145747_a(new ChatComponentText("Unknown command"));
    }

    private static boolean containsIgnoreCase(List<?> names, String name) {
        for (Object n : names) {
            if (name.equalsIgnoreCase(String.valueOf(n))) {
                return true;
            }
        }
        return false;
    }

    /** N ticks at 20 per second of wall time. */
    private void tick(int n) throws InterruptedException {
        EventBus bus = FMLCommonHandler.instance().bus();
        long next = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            next += 50;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (EntityPlayerMP p : new ArrayList<EntityPlayerMP>(manager.players)) {
                p.field_70173_aa++;
                // START and END are posted back to back with no player update between them, unlike
                // the real server, where the player's whole update runs in between.
                bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }
}
