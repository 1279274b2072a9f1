/*
 * Decides whether an item stack counts as a filter sample under the golem's configuration. Without
 * an upgrade of type 5 it compares item and tag exactly; with one, toggles 5, 6 and 7 allow shared
 * material tags, ignored damage and ignored NBT. shareMaterial and materials pick the forge tags
 * that name one material.
 */
package vellenix.content;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Whether an item counts as a filter sample. Without the sorting upgrade (type 5) that means the
 * same item with the same tag; with it, toggles 5 to 7 (the screen's material tags, ignore damage
 * and ignore NBT) loosen the test.
 */
public final class GolemItemMatching {
	private GolemItemMatching() {}

	public static boolean matches(ItemStack stack, ItemStack sample, GolemConfiguration configuration) {
		// Empty stacks never match, not even each other.
		if (stack.m_41619_() || sample.m_41619_()) return false;
		boolean options = configuration.upgrades(5) > 0;
		if (stack.m_41720_() != sample.m_41720_())
			return options && configuration.toggle(5) && shareMaterial(stack.m_41720_(), sample.m_41720_());
		// Toggle 7 makes any two stacks of the same item match, whatever their tags.
		if (options && configuration.toggle(7)) return true;
		return Objects.equals(tag(stack, options && configuration.toggle(6)), tag(sample, options && configuration.toggle(6)));
	}

	/** Empty and missing tags are the same; ignoring damage drops the Damage key before comparing. */
	private static CompoundTag tag(ItemStack stack, boolean ignoreDamage) {
		// Copied so that dropping Damage never changes the stack itself.
		CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_6426_();
		if (ignoreDamage) tag.m_128473_("Damage");
		return tag;
	}

	/**
	 * Material tags are the forge tags that name one material under a form, such as
	 * forge:ingots/iron; broad ones like forge:ingots would make every ingot alike.
	 */
	private static boolean shareMaterial(Item first, Item second) {
		Set<TagKey<Item>> materials = materials(first);
		return materials(second).stream().anyMatch(materials::contains);
	}

	private static Set<TagKey<Item>> materials(Item item) {
		// Only forge tags whose path has a slash count, so forge:ingots/iron does and forge:ingots
		// does not.
		return item.m_204114_().m_203616_()
				.filter(tag -> tag.f_203868_().m_135827_().equals("forge") && tag.f_203868_().m_135815_().contains("/"))
				.collect(Collectors.toSet());
	}
}
