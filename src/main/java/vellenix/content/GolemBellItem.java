/*
 * Handles the bell's three actions, all gated by owns(). Interacting with a golem stores its UUID
 * in the stack's tag. Using the bell on a block finds that UUID in the server level and toggles a
 * GolemMarker on the golem, and reset() clears the golem's markers. golem() is the shared lookup
 * and returns null unless the bound golem is found and passes m_6084_.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The golem bell: used on one of the player's golems it binds to it (the golem's UUID as "Golem"),
 * used on a block it marks the clicked face for that golem or unmarks it, and with the wand's
 * focus key (GolemBellResetPacket) the golem forgets all its markers. Only the owner's changes count.
 */
public class GolemBellItem extends Item {
	public GolemBellItem(Properties properties) {
		super(properties.m_41487_(1));
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		// For a target that is not a golem, or that belongs to someone else, this returns PASS and
		// nothing is bound.
		if (!(target instanceof GolemEntity golem) || !owns(player, golem)) return InteractionResult.PASS;
		if (!player.m_9236_().f_46443_) {
			// The hand's own stack: in creative the game passes a copy.
			player.m_21120_(hand).m_41784_().m_128362_("Golem", golem.m_20148_());
			player.m_5661_(Component.m_237115_("thaumcraft.golem.bell.bound"), true);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Player player = context.m_43723_();
		// Only a player in a ServerLevel gets past this check; on the client, or with no player,
		// the use passes.
		if (player == null || !(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.PASS;
		GolemEntity golem = golem(level, context.m_43722_());
		if (golem == null || !owns(player, golem)) return InteractionResult.PASS;
		// The marker records the clicked position, the dimension's id, the clicked face and the
		// byte -1. The result of toggle decides which message is shown.
		boolean marked = golem.markers().toggle(new GolemMarker(context.m_8083_(), level.m_46472_().m_135782_(), context.m_43719_(), (byte) -1));
		player.m_5661_(Component.m_237115_(marked ? "thaumcraft.golem.bell.marked" : "thaumcraft.golem.bell.unmarked"), true);
		return InteractionResult.SUCCESS;
	}

	/** Clears the markers of the bell's golem; false when the stack is no bound bell or its golem is not in the player's level. */
	public static boolean reset(ServerPlayer player, ItemStack stack) {
		// Any other item, or a level that is not a ServerLevel, returns false before any lookup.
		if (!(stack.m_41720_() instanceof GolemBellItem) || !(player.m_9236_() instanceof ServerLevel level)) return false;
		GolemEntity golem = golem(level, stack);
		if (golem == null || !owns(player, golem)) return false;
		// Replacing the markers with an empty list clears all of them at once.
		golem.markers().replace(List.of());
		player.m_5661_(Component.m_237115_("thaumcraft.golem.bell.reset"), true);
		return true;
	}

	/** The bound golem while it is loaded in the level, else null. */
	static GolemEntity golem(ServerLevel level, ItemStack stack) {
		// A missing tag, or a tag without a "Golem" entry as m_128403_ checks it, means the bell
		// is unbound.
		if (stack.m_41783_() == null || !stack.m_41783_().m_128403_("Golem")) return null;
		// The UUID is looked up only in the given level, so a golem in another dimension reads as
		// absent.
		return level.m_8791_(stack.m_41783_().m_128342_("Golem")) instanceof GolemEntity golem && golem.m_6084_() ? golem : null;
	}

	private static boolean owns(Player player, GolemEntity golem) {
		// Ownership is a comparison of the profile name with ownerName(); a null ownerName never
		// matches.
		return player.m_36316_().getName().equals(golem.ownerName());
	}
}
