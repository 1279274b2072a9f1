/*
 * Draws a 16 px icon for an aspect editor target. It picks an item stack by the target's kind and
 * falls back to a grey tile with a one-character label. Entity icons come from a lazily built map
 * of spawn eggs, keyed by entity type, which lasts for the rest of the run.
 */
package vellenix.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The 16 px icon of an aspect editor target. Items draw themselves; entities draw their spawn
 * egg. Blocks in the editor have no item by definition, so they, and entities without an egg, get a
 * tile with the first character of their kind.
 */
public class EditorIcons {
	/** Built on first use: items are registered once at start, so the eggs never change after. */
	private static Map<EntityType<?>, ItemStack> eggs;

	private EditorIcons() {}

	public static void draw(GuiGraphics graphics, EditorViewModel.Target target, int x, int y) {
		var icon = switch (target.kind()) {
			case "item" -> target.stack();
			// Any entity id that has no entry in the egg map gets the empty stack, so it falls
			// through to the lettered tile.
			case "entity" -> eggs().getOrDefault(ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(target.id())), ItemStack.f_41583_);
			// Every other kind, blocks included, always gets the tile.
			default -> ItemStack.f_41583_;
		};
		// Only a non-empty stack is drawn as an item; otherwise the tile below is drawn.
		if (!icon.m_41619_()) { graphics.m_280480_(icon, x, y); return; }
		graphics.m_280509_(x, y, x + 16, y + 16, -12566464);
		var font = Minecraft.m_91087_().f_91062_;
		var label = target.typeLabel().substring(0, 1);
		// The letter is centred across the 16 px tile: a 6 px glyph starts 5 px in. It sits 4 px
		// from the top.
		graphics.m_280056_(font, label, x + (16 - font.m_92895_(label)) / 2, y + 4, -1, false);
	}

	private static Map<EntityType<?>, ItemStack> eggs() {
		if (eggs == null) {
			var found = new HashMap<EntityType<?>, ItemStack>();
			// Every registered spawn egg is scanned once. putIfAbsent keeps the first egg found
			// when two eggs share an entity type.
			for (var item : ForgeRegistries.ITEMS.getValues())
				if (item instanceof SpawnEggItem egg) found.putIfAbsent(egg.m_43228_(null), new ItemStack(egg));
			// The map is published only once it is complete, so later calls never see a half-built
			// map.
			eggs = found;
		}
		return eggs;
	}
}
