/*
 * Connects Forge and FML events to AuthManager, which owns all auth state. Join and quit are
 * passed straight through. On each player tick end, a player still needing auth is frozen, checked
 * for timeout and periodically re-prompted. The blocking handlers run at highest priority and
 * cancel chat, non-auth commands, block breaking and placing, interaction, attacks, damage, item
 * tossing and pickup for such players. The only state kept here is a server-tick counter that
 * triggers session pruning.
 */
package dalratia;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

public final class AuthEventHandler {
    private final AuthManager auth;
    /**
     * Counts END-phase server ticks since the last prune and is reset to 0 at 1200.
     */
    private int pruneCounter;

    public AuthEventHandler(AuthManager auth) {
        this.auth = auth;
    }

    /**
     * Highest priority lets AuthManager record the join before lower-priority handlers of the same
     * event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }
        auth.onJoin((EntityPlayerMP) event.player);
    }

    @SubscribeEvent
    public void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            auth.onQuit((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases; filtering to END keeps the freeze,
        // timeout check and prompt to once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (!auth.needsAuth(player)) {
            return;
        }
        auth.freezeInLimbo(player);
        auth.tickTimeouts(player);
        // Repeat the prompt every 64 ticks
        if ((player.field_70173_aa & 63) == 0) {
            // Registered players get the login prompt and everyone else the register prompt,
            // resent whenever the masked counter is a multiple of 64.
            if (auth.isRegistered(player)) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + AuthConfig.msgLoginPrompt));
            } else {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + AuthConfig.msgRegisterPrompt));
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // At the standard 20 ticks per second, 1200 end ticks makes pruning run about once a
        // minute.
        if (++pruneCounter >= 1200) {
            pruneCounter = 0;
            auth.pruneSessions();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        if (!auth.needsAuth(event.player)) {
            return;
        }
        // Chat from a player who needs auth is dropped and answered with the same commandBlocked
        // message used for commands.
        event.setCanceled(true);
        event.player.func_145747_a(
            new ChatComponentText(EnumChatFormatting.RED + AuthConfig.msgCommandBlocked));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCommand(CommandEvent event) {
        // Console and other non-player senders are never gated.
        if (!(event.sender instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.sender;
        if (!auth.needsAuth(player)) {
            return;
        }
        // A null command becomes an empty name, which isAuthCommand checks like any other. Only
        // names it accepts pass while auth is pending.
        String name = event.command == null ? "" : event.command.func_71517_b();
        if (AuthManager.isAuthCommand(name)) {
            return;
        }
        event.setCanceled(true);
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + AuthConfig.msgCommandBlocked));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() != null && auth.needsAuth(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlace(BlockEvent.PlaceEvent event) {
        if (event.player != null && auth.needsAuth(event.player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (event.entityPlayer != null && auth.needsAuth(event.entityPlayer)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttack(AttackEntityEvent event) {
        if (event.entityPlayer != null && auth.needsAuth(event.entityPlayer)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        // Two separate checks. The first stops a player needing auth from dealing damage through
        // the entity the source returns; the second stops such a player from taking damage from
        // any source.
        if (event.source != null && event.source.func_76346_g() instanceof EntityPlayer
            && auth.needsAuth((EntityPlayer) event.source.func_76346_g())) {
            event.setCanceled(true);
        }
        if (event.entityLiving instanceof EntityPlayer
            && auth.needsAuth((EntityPlayer) event.entityLiving)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHurt(LivingHurtEvent event) {
        if (!(event.entityLiving instanceof EntityPlayer)) {
            return;
        }
        if (auth.needsAuth((EntityPlayer) event.entityLiving)) {
            // Zeroing the amount as well as cancelling means a listener that still receives
            // canceled events reads no damage.
            event.setCanceled(true);
            event.ammount = 0.0F;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onToss(ItemTossEvent event) {
        if (event.player != null && auth.needsAuth(event.player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPickup(EntityItemPickupEvent event) {
        if (event.entityPlayer != null && auth.needsAuth(event.entityPlayer)) {
            event.setCanceled(true);
        }
    }
}
