/*
 * Tracks on the server which players hover with a harness in the chest slot, grants and later
 * withdraws flight, and burns jar fuel once per counted span of ticks. request toggles hovering on
 * a player action. tick runs at the end of every server player tick to spend charge, enforce the
 * Outer Lands restriction and sync the stack's hover byte. logout releases the player's state.
 * Per-player state lives in a weak map, and the charge counter stays in memory until flushCharge
 * writes it to the tracked stack. The mayfly value from before a grant is kept in the player's
 * persistent data so it can be restored after the in-memory state is gone.
 */
package vellenix.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Hover state and memory-only fuel accounting for worn hover harnesses. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class HoverFlight {
    /**
     * Weak keys: an entry that tick or logout does not remove disappears once its player object is
     * collected.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Persistent-data key for the mayfly value saved at the first grant; while present, flight
     * granted here has not been withdrawn.
     */
    private static final String FLIGHT_LEASE = "TC4HoverPreviousMayfly";

    /**
     * granted is true while this class has set mayfly; charge is -1 until read from the stack;
     * trackedArmor is compared by identity to notice a swapped stack.
     */
    private static class State {
        boolean hovering;
        boolean granted;
        boolean previousMayfly;
        int charge = -1;
        ItemStack trackedArmor = ItemStack.EMPTY;
    }

    private HoverFlight() {
    }

    public static boolean equipped(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof HoverHarnessItem;
    }

    public static boolean girdle(Player player) {
        return WandInventory.wornBaubles(player).stream().anyMatch(stack -> stack.getItem() instanceof HoverGirdleItem);
    }

    public static boolean active(Player player) {
        // The client only has the stack's hover byte, which tick and request keep in sync; the
        // server reads the map.
        if (player.level().isClientSide()) {
            ItemStack stack = player.getItemBySlot(EquipmentSlot.CHEST);
            return equipped(player) && stack.hasTag() && stack.getTag().getByte("hover") == 1;
        }
        State state = STATES.get(player);
        return state != null && state.hovering;
    }

    /**
     * Toggles hovering for a living, non-spectator, non-creative player wearing a harness. Turning
     * on needs fuel, turning off does not. The byte, abilities and sound follow the new value, and
     * the container broadcast sends the changed tag to the client.
     */
    public static void request(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator() || player.getAbilities().instabuild
                || !equipped(player)) {
            return;
        }
        ItemStack armor = player.getItemBySlot(EquipmentSlot.CHEST);
        State state = state(player, armor);
        if (!state.hovering && HoverFuel.fuel(armor) <= 0) {
            return;
        }
        state.hovering = !state.hovering;
        armor.getOrCreateTag().putByte("hover", (byte) (state.hovering ? 1 : 0));
        permissions(player, state, state.hovering);
        player.level().playSound(null, player,
                state.hovering ? TCSounds.HH_ON.get() : TCSounds.HH_OFF.get(),
                SoundSource.PLAYERS, 0.33F, 1.0F);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    private static State state(Player player, ItemStack armor) {
        return STATES.computeIfAbsent(player, ignored -> {
            State state = new State();
            // A new entry takes hovering from the stack's hover byte, so hovering stored on the
            // item survives a dropped entry.
            state.hovering = armor.hasTag() && armor.getTag().getByte("hover") == 1;
            return state;
        });
    }

    /**
     * Abilities are compared before and after, and onUpdateAbilities runs only on a change, so
     * calling this every tick sends nothing while nothing changes.
     */
    private static void permissions(ServerPlayer player, State state, boolean hovering) {
        Abilities abilities = player.getAbilities();
        boolean actualFlying = abilities.flying;
        boolean actualMayfly = abilities.mayfly;
        if (hovering) {
            if (!state.granted) {
                // Remember the mayfly value from before the first grant, kept in persistent data.
                state.previousMayfly = player.getPersistentData().contains(FLIGHT_LEASE)
                        ? player.getPersistentData().getBoolean(FLIGHT_LEASE) : abilities.mayfly;
                // Stored at once so the saved value outlives this State entry.
                player.getPersistentData().putBoolean(FLIGHT_LEASE, state.previousMayfly);
                state.granted = true;
            }
            // Set on each hovering call, so a hovering player who stops flying is put back into
            // flight on the next tick.
            abilities.mayfly = true;
            abilities.flying = true;
        } else if (state.granted || player.getPersistentData().contains(FLIGHT_LEASE)) {
            boolean previous = state.granted ? state.previousMayfly
                    : player.getPersistentData().getBoolean(FLIGHT_LEASE);
            // Spectators and instabuild players keep mayfly; others get back the saved value.
            abilities.mayfly = player.isSpectator() || abilities.instabuild || previous;
            if (!player.isSpectator() && !abilities.instabuild) {
                // Spectator and instabuild players keep flying.
                abilities.flying = false;
            }
            state.granted = false;
            player.getPersistentData().remove(FLIGHT_LEASE);
        }
        if (actualFlying != abilities.flying || actualMayfly != abilities.mayfly) {
            player.onUpdateAbilities();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // The steps below run in order: the Outer Lands check for flyers without a harness,
        // cleanup when hovering is impossible, tracking of the worn stack, fuel and fall handling,
        // then permissions and the hover byte.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ItemStack armor = player.getItemBySlot(EquipmentSlot.CHEST);
        // Runs without a harness too, so flight from any source is cut in the Outer Lands on the
        // 20-tick checks.
        if (!equipped(player) && inRestrictedFlight(player, player.getAbilities().flying)) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            announceRestriction(player);
        }
        if (!equipped(player) || !player.isAlive() || player.isSpectator()
                || player.getAbilities().instabuild) {
            // Removing the entry means the next equip starts a fresh State read from the stack.
            State state = STATES.remove(player);
            if (state != null) {
                flushCharge(state);
            }
            // A throwaway State has granted false, so only a lease in persistent data leads to
            // withdrawal.
            permissions(player, state == null ? new State() : state, false);
            return;
        }
        State state = state(player, armor);
        // A different stack object, such as after swapping harnesses, gets the old stack's charge
        // written back before the new stack's charge is loaded.
        if (state.trackedArmor != armor) {
            flushCharge(state);
            state.trackedArmor = armor;
            state.charge = armor.hasTag() ? armor.getTag().getShort("charge") : 0;
        }
        if (inRestrictedFlight(player, state.hovering || player.getAbilities().flying)) {
            state.hovering = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            announceRestriction(player);
        }
        boolean before = state.hovering;
        if (state.hovering && expendInMemory(state, armor, girdle(player))) {
            // Reset every hovering tick, so no fall distance builds up while hover lasts.
            player.fallDistance = 0.0F;
        } else {
            state.hovering = false;
            flushCharge(state);
            // Keep three quarters of the accumulated fall distance.
            player.fallDistance *= 0.75F;
        }
        if (before && !state.hovering) {
            player.level().playSound(null, player, TCSounds.HH_OFF.get(),
                    SoundSource.PLAYERS, 0.33F, 1.0F);
        }
        permissions(player, state, state.hovering);
        // The byte follows the hover value from before this tick's fuel spend, so a hover that
        // ends here reaches the byte on the next tick; it is written only when it differs.
        byte desiredHover = (byte) (before ? 1 : 0);
        byte currentHover = armor.hasTag() ? armor.getTag().getByte("hover") : (byte) 0;
        if (currentHover != desiredHover) {
            armor.getOrCreateTag().putByte("hover", desiredHover);
        }
    }

    /**
     * Counts like HoverFuel.expend but on state.charge: each tick adds one up to 360, or 288 with
     * a girdle, and the next tick uses a unit and restarts at 0. One unit thus lasts 361 ticks, or
     * 289 with a girdle. Returns false without a jar tag, with an empty jar, or when the unit used
     * was the last.
     */
    private static boolean expendInMemory(State state, ItemStack armor, boolean girdle) {
        if (!armor.hasTag() || !armor.getTag().contains("jar")) {
            return false;
        }
        if (state.charge < 0) {
            state.charge = armor.getTag().getShort("charge");
        }
        if (HoverFuel.fuel(armor) <= 0) {
            return false;
        }
        if (state.charge < 360F * (girdle ? 0.8F : 1F)) {
            state.charge++;
            return true;
        }
        state.charge = 0;
        return HoverFuel.consumeUnit(armor);
    }

    private static void flushCharge(State state) {
        // Nothing is written before the charge was loaded or without a tracked, tagged stack;
        // otherwise the tag is touched only when the short value differs.
        if (state.charge < 0 || state.trackedArmor.isEmpty() || !state.trackedArmor.hasTag()) {
            return;
        }
        short saved = state.trackedArmor.getTag().getShort("charge");
        if (saved != (short) state.charge) {
            state.trackedArmor.getTag().putShort("charge", (short) state.charge);
        }
    }

    /** Flight in the Outer Lands is denied, checked once every 20 ticks. */
    private static boolean inRestrictedFlight(ServerPlayer player, boolean rising) {
        return rising && !player.isSpectator() && !player.getAbilities().instabuild
                && player.level().dimension().equals(TCEldritch.OUTER_LANDS)
                && player.tickCount % 20 == 0;
    }

    private static void announceRestriction(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("tc.break.fly")
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saves the charge to the stack and withdraws granted flight, which also clears the lease.
        State state = STATES.remove(event.getEntity());
        if (state != null) {
            flushCharge(state);
            if (event.getEntity() instanceof ServerPlayer player) {
                permissions(player, state, false);
            }
        }
    }

    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed event) {
        // Off the ground the game divides dig speed by 5; multiplying by 5 while hovering cancels
        // that.
        if (!event.getEntity().onGround() && active(event.getEntity())) {
            event.setNewSpeed(event.getOriginalSpeed() * 5F);
        }
    }
}
