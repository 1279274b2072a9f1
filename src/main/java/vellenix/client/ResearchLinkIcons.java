/*
 * Draws the small icon for a research entry key, fitting a 16-unit icon space into a square of the
 * given size. An unknown key draws nothing, and a hidden entry shows a "?" in place of its icon.
 * Otherwise the entry's current icon is drawn as a tinted aspect glyph, an item or a texture, in
 * that order of priority, with the given alpha on each.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.TCAspects;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDisplayItems;

import thaumcraft.api.client.ClientAspectViews;

public final class ResearchLinkIcons {
    private ResearchLinkIcons() {
    }

    public static void draw(
        final GuiGraphics graphics,
        final String key,
        final int x,
        final int y,
        final int size
    ) {
        // Fully opaque by default.
        draw(graphics, key, x, y, size, 1.0F);
    }

    public static void draw(
        final GuiGraphics graphics,
        final String key,
        final int x,
        final int y,
        final int size,
        final float alpha
    ) {
        // An unknown key returns before any transform is pushed, so no cleanup is needed.
        final var entry = ResearchCatalogs.bundled().find(key).orElse(null);
        if (entry == null) {
            return;
        }
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(x, y, 0.0F);
            // Scales the 16-unit icon space to the requested size, e.g. size 24 gives 1.5.
            graphics.m_280168_().m_85841_(size / 16.0F, size / 16.0F, 1.0F);
            // Returns inside the try, so the finally still restores the tint and the transform.
            if (BookComponents.hidden(key)) {
                graphics.m_280137_(
                    net.minecraft.client.Minecraft.m_91087_().f_91062_,
                    "?",
                    8,
                    4,
                    0xFFB5AA92
                );
                return;
            }
            final var icon = entry.display().icon(java.lang.System.currentTimeMillis());
            // An aspect icon wins over an item or resource and takes the aspect's colour, with the
            // caller's alpha.
            if (icon.isPresent() && icon.get().aspect().isPresent()) {
                final var aspect = TCAspects.catalog().require(
                    icon.get().aspect().orElseThrow()
                );
                final var appearance = ClientAspectViews.view(aspect);
                final var color = appearance.color();
                graphics.m_280246_(
                    ((color >> 16) & 255) / 255.0F,
                    ((color >> 8) & 255) / 255.0F,
                    (color & 255) / 255.0F,
                    alpha
                );
                LegacyGui.blit(
                    graphics,
                    appearance.texture(),
                    0,
                    0,
                    0.0F,
                    0.0F,
                    16,
                    16,
                    16,
                    16
                );
                return;
            }
            // Items and resource textures are drawn untinted, with only the alpha applied.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, alpha);
            if (icon.isPresent() && icon.get().item().isPresent()) {
                ResearchDisplayItems.bundled()
                    .resolve(icon.get().item().orElseThrow(), java.lang.System.currentTimeMillis())
                    .ifPresent(stack -> ResearchMirrorItems.draw(graphics, stack, 0, 0));
            } else if (icon.isPresent() && icon.get().resource().isPresent()) {
                LegacyGui.blit(
                    graphics,
                    ResourceLocation.parse(icon.get().resource().orElseThrow()),
                    0,
                    0,
                    0.0F,
                    0.0F,
                    16,
                    16,
                    16,
                    16
                );
            }
        } finally {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.m_280168_().m_85849_();
        }
    }
}
