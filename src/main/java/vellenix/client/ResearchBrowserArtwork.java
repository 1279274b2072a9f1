/*
 * Renders the research browser screen: a clipped, zoomable viewport holding a background, link
 * lines and research nodes, then category tabs and the surrounding frame on top. The three public
 * draw overloads all reach the zoomable one, which clamps the scroll, builds a pose transform
 * mapping world coordinates to the viewport, and calls drawLayer, line, dashed and drawNode inside
 * it. Tabs and the frame are drawn after the clip and transform are undone, so they are not zoomed
 * or clipped. Item rendering comes from the caller through ItemIcon, while the other textures come
 * from fixed locations or from the research presentation data.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLayout;
import vellenix.research.ResearchBrowserLines;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchDefinition;

import thaumcraft.api.aspects.AspectViews;
import thaumcraft.api.client.ClientAspectViews;
import thaumcraft.api.client.ResearchPresentationClient;
import thaumcraft.api.research.ResearchPresentation;

/**
 * Static-only helper; the private constructor blocks instances, and all state lives in the three
 * texture constants.
 */
public class ResearchBrowserArtwork {
    /**
     * Shared atlas: the frame sits at (0,0) as 256x230, node frames at v=230, and the tab sprites
     * along v=232.
     */
    private static final ResourceLocation GUI = texture("gui/gui_research");
    private static final ResourceLocation NODES = texture("misc/nodes");
    private static final ResourceLocation PARTICLES = texture("misc/particles");

    private ResearchBrowserArtwork() {}

    /**
     * Builds "thaumcraft:textures/<path>.png", so "gui/gui_research" becomes
     * thaumcraft:textures/gui/gui_research.png.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.parse("thaumcraft:textures/" + path + ".png");
    }

    /**
     * Paints the research browser with the normal layout at 1x zoom.
     */
    public static void draw(GuiGraphics g,
                            ResearchBrowser.View view,
                            List<ResearchCatalog.Category> categories,
                            int x,
                            int y,
                            double scrollX,
                            double scrollY,
                            float partial,
                            long millis,
                            Set<String> complete,
                            ItemIcon itemIcon) {
        // Same as the layout overload with the NORMAL layout; both shorter overloads end in the
        // zoomable one with zoom 1.0.
        draw(g, view, categories, x, y, scrollX, scrollY, partial, millis, complete,
                itemIcon, ResearchBrowserLayout.NORMAL, 1.0);
    }

    /** Draws the resizable frame and clips all research parchment to the viewport. */
    public static void draw(GuiGraphics g,
                            ResearchBrowser.View view,
                            List<ResearchCatalog.Category> categories,
                            int x,
                            int y,
                            double scrollX,
                            double scrollY,
                            float partial,
                            long millis,
                            Set<String> complete,
                            ItemIcon itemIcon,
                            ResearchBrowserLayout layout) {
        draw(g, view, categories, x, y, scrollX, scrollY, partial, millis, complete,
                itemIcon, layout, 1.0);
    }

    /** Draws the zoomable research viewport and the surrounding frame and tabs. */
    public static void draw(GuiGraphics g,
                            ResearchBrowser.View view,
                            List<ResearchCatalog.Category> categories,
                            int x,
                            int y,
                            double scrollX,
                            double scrollY,
                            float partial,
                            long millis,
                            Set<String> complete,
                            ItemIcon itemIcon,
                            ResearchBrowserLayout layout,
                            double zoom) {
        // Fails on a null icon callback before any blend, clip or pose state is changed.
        Objects.requireNonNull(itemIcon);
        // NaN, infinite, zero or negative zoom falls back to 1.0, so the divisions by
        // magnification below never hit zero.
        double magnification = Double.isFinite(zoom) && zoom > 0.0 ? zoom : 1.0;
        ResearchBrowser.Bounds bounds = view.bounds();
        // Scroll is clamped to the view's bounds before use, so callers may pass out-of-range
        // values.
        double clampedScrollX = bounds.clampX(scrollX);
        double clampedScrollY = bounds.clampY(scrollY);
        // Only an exact 1.0 zoom snaps; at other zooms the fractional scroll is kept, since
        // whole-pixel steps would be scaled anyway.
        if (magnification == 1.0) {
            // Snap to whole pixels at 1x scale.
            clampedScrollX = Math.floor(clampedScrollX);
            clampedScrollY = Math.floor(clampedScrollY);
        }
        // The 16 and 17 offsets match the left and top border sizes of the frame slices drawn at
        // the end.
        int viewportX = x + 16;
        int viewportY = y + 17;
        int viewportWidth = layout.viewportWidth();
        int viewportHeight = layout.viewportHeight();
        // World coordinate shown at the viewport centre; for example scroll 100 with width 224
        // gives 100 + 112 = 212.
        double inverseCenterX = clampedScrollX + viewportWidth / 2.0;
        double inverseCenterY = clampedScrollY + viewportHeight / 2.0;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        // Clips to the viewport; the outer finally ends the clip even if drawing throws.
        g.m_280588_(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        try {
            List<ResearchPresentation.BackgroundLayer> layers =
                    ResearchPresentation.layers(view.category().key());
            // The built-in background is only drawn when the category supplies no presentation
            // layers.
            if (layers.isEmpty()) {
                // Maps the scroll's share of the bounds to texture pixels: 0 to 288 horizontally
                // and 0 to 316 vertically.
                double backgroundU = backgroundOffset(clampedScrollX, bounds.minX(),
                        bounds.maxXExclusive(), 288);
                double backgroundV = backgroundOffset(clampedScrollY, bounds.minY(),
                        bounds.maxYExclusive(), 316);
                // The background is shown at twice the zoom, so the offset is halved. With width
                // 224 at zoom 1 the centre is U/2 + 56 and the left edge U/2 + 56 - 56 = U/2.
                double backgroundCenterX = backgroundU / 2.0 + viewportWidth / 4.0;
                double backgroundCenterY = backgroundV / 2.0 + viewportHeight / 4.0;
                double backgroundX = backgroundCenterX - viewportWidth / (4.0 * magnification);
                double backgroundY = backgroundCenterY - viewportHeight / (4.0 * magnification);
                // The integer part picks the first texel; the fraction is moved out through a
                // translate so the background scrolls smoothly.
                int backgroundLeft = (int) Math.floor(backgroundX);
                int backgroundTop = (int) Math.floor(backgroundY);
                double residualX = backgroundX - backgroundLeft;
                double residualY = backgroundY - backgroundTop;
                // Texels to cover, plus the residual and one extra so partial texels on both edges
                // are filled: width 224, zoom 1, residual 0.5 gives ceil(112.5) + 1 = 114.
                int backgroundWidth = (int) Math.ceil(viewportWidth / (2.0 * magnification)
                        + residualX) + 1;
                int backgroundHeight = (int) Math.ceil(viewportHeight / (2.0 * magnification)
                        + residualY) + 1;
                // The pushed pose is popped in the finally below, so an exception cannot leave the
                // background transform active.
                g.m_280168_().m_85836_();
                try {
                    g.m_280168_().m_252880_(viewportX, viewportY, 0.0F);
                    // The residual translate happens after the 2x zoom scale, so it shifts by
                    // fractions of a texel, not of a screen pixel.
                    g.m_280168_().m_85841_((float) (2.0 * magnification), (float) (2.0 * magnification), 1.0F);
                    g.m_280168_().m_85837_(-residualX, -residualY, 0.0);
                    ResourceLocation background = ResourceLocation.parse(ResearchPresentation.background(
                            view.category().key(), view.category().background()));
                    // Each horizontal span crossed with each vertical span makes one blit; the
                    // span supplies its screen offset, length and texture range inside the 256
                    // texture.
                    for (MirroredBackground.Span horizontal : MirroredBackground.spans(
                            backgroundLeft, backgroundWidth, 256)) {
                        for (MirroredBackground.Span vertical : MirroredBackground.spans(
                                backgroundTop, backgroundHeight, 256)) {
                            LegacyGui.blit(g, background,
                                    horizontal.offset(),
                                    vertical.offset(),
                                    horizontal.length(),
                                    vertical.length(),
                                    horizontal.textureStart(),
                                    vertical.textureStart(),
                                    horizontal.textureLength(),
                                    vertical.textureLength(),
                                    256, 256);
                        }
                    }
                } finally {
                    g.m_280168_().m_85849_();
                }
            }
            // Second transform: the world point (inverseCenterX, inverseCenterY) lands on the
            // viewport centre, and distances around it are scaled by the zoom.
            g.m_280168_().m_85836_();
            try {
                g.m_280168_().m_85837_(viewportX + viewportWidth / 2.0, viewportY + viewportHeight / 2.0, 0.0);
                g.m_280168_().m_85841_((float) magnification, (float) magnification, 1.0F);
                g.m_280168_().m_85837_(-inverseCenterX, -inverseCenterY, 0.0);
                // Layers are painted in list order, each told the visible half extents in world
                // units.
                for (ResearchPresentation.BackgroundLayer layer : layers) {
                    drawLayer(g, layer, inverseCenterX, inverseCenterY,
                            viewportWidth / (2.0 * magnification), viewportHeight / (2.0 * magnification));
                }
                // Endpoints are found by a linear search of the nodes for each link; a missing
                // node yields an empty Optional.
                for (ResearchBrowser.Link link : view.links()) {
                    Optional<ResearchBrowser.Node> from = view.nodes().stream()
                            .filter(node -> node.research().key().equals(link.source()))
                            .findFirst();
                    Optional<ResearchBrowser.Node> to = view.nodes().stream()
                            .filter(node -> node.research().key().equals(link.target()))
                            .findFirst();
                    // A link from a tutorial node to a mirror node is drawn dashed in a fixed grey
                    // instead of as a sampled line; a missing endpoint counts as false.
                    if (from.map(node -> node.research().tutorial()).orElse(false)
                            && to.map(node -> node.research().mirror()).orElse(false)) {
                        dashed(g, link.x(), link.y(), link.targetX(), link.targetY(), 0xFF8B8374);
                        continue;
                    }
                    line(g, ResearchBrowserLines.sample(link, partial));
                }
                // line() turns blending off when it finishes, so it is turned back on before the
                // nodes.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                double visibleHalfWidth = viewportWidth / (2.0 * magnification);
                double visibleHalfHeight = viewportHeight / (2.0 * magnification);
                // The 40-unit margin keeps nodes whose art reaches past their position, such as
                // the 80-wide warp aura, from being culled too early.
                double minimumVisibleX = inverseCenterX - visibleHalfWidth - 40.0;
                double maximumVisibleX = inverseCenterX + visibleHalfWidth + 40.0;
                double minimumVisibleY = inverseCenterY - visibleHalfHeight - 40.0;
                double maximumVisibleY = inverseCenterY + visibleHalfHeight + 40.0;
                for (ResearchBrowser.Node node : view.nodes()) {
                    if (node.x() < minimumVisibleX
                            || node.y() < minimumVisibleY
                            || node.x() > maximumVisibleX
                            || node.y() > maximumVisibleY) {
                        continue;
                    }
                    // The underlay gets the same centre point, x + 11 and y + 11, that the warp
                    // aura is centred on.
                    ResearchPresentationClient.drawUnderlay(g, view.category().key(),
                            new ResearchPresentationClient.NodeContext(
                                    node, node.x() + 11, node.y() + 11));
                    drawNode(g, node, node.x(), node.y(), partial, millis, complete, itemIcon);
                }
                // Same GuiGraphics call that line() makes before it builds its own buffer, issued
                // here before the transform is popped.
                g.m_280262_();
            } finally {
                g.m_280168_().m_85849_();
            }
        } finally {
            // Resets the tint and ends the clip whatever happened, so tabs and frame draw
            // unclipped and untinted.
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            g.m_280618_();
        }
        // Tabs are drawn before the frame, so the frame covers their inner edges.
        tabs(g, categories, view.category().key(), x, y, millis, complete, layout);
        // The NORMAL layout uses the single 256x230 frame image.
        if (layout.equals(ResearchBrowserLayout.NORMAL)) {
            LegacyGui.blit(g, GUI, x, y, 0, 0, 256, 230);
        } else {
            // Nine-slice frame: corners stay 16x17, edges and centre stretch. Width 300 puts the
            // right column at 284, and the centre slice matches the viewport size.
            int[] sourceX = {0, 16, 240};
            int[] sourceY = {0, 17, 213};
            int[] sourceWidth = {16, 224, 16};
            int[] sourceHeight = {17, 196, 17};
            int[] targetX = {0, 16, layout.width() - 16};
            int[] targetY = {0, 17, layout.height() - 17};
            int[] targetWidth = {16, layout.viewportWidth(), 16};
            int[] targetHeight = {17, layout.viewportHeight(), 17};
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    LegacyGui.blit(g, GUI, x + targetX[column], y + targetY[row],
                            targetWidth[column], targetHeight[row],
                            sourceX[column], sourceY[row], sourceWidth[column],
                            sourceHeight[row], 256, 256);
                }
            }
        }
        RenderSystem.disableBlend();
    }

    /**
     * Tiles one background layer over the visible world rectangle, cut to the layer's optional
     * clip box.
     */
    private static void drawLayer(GuiGraphics graphics,
                                  ResearchPresentation.BackgroundLayer layer,
                                  double centerX,
                                  double centerY,
                                  double halfWidth,
                                  double halfHeight) {
        // Floor and ceil widen the area to whole units so partly visible edges are painted.
        int left = (int) Math.floor(centerX - halfWidth);
        int top = (int) Math.floor(centerY - halfHeight);
        int right = (int) Math.ceil(centerX + halfWidth);
        int bottom = (int) Math.ceil(centerY + halfHeight);
        ResearchPresentation.Bounds clip = layer.clip();
        // A clip box only shrinks the area, never grows it.
        if (clip != null) {
            left = Math.max(left, clip.minX());
            top = Math.max(top, clip.minY());
            right = Math.min(right, clip.maxXExclusive());
            bottom = Math.min(bottom, clip.maxYExclusive());
        }
        // Tile size in world units; a 32-wide layer with pixelScale 2 repeats every 64.
        int textureWidth = layer.width() * layer.pixelScale();
        int textureHeight = layer.height() * layer.pixelScale();
        int startX = layer.anchorX();
        int startY = layer.anchorY();
        // Repeating: moves the start back onto the tile grid at or left of the visible edge.
        // Anchor 10, tile 64, left 100 gives floorMod(90, 64) = 26, so the start is 74.
        if (layer.repeatX()) {
            startX = left - Math.floorMod(left - startX, textureWidth);
        } else {
            // Not repeating: a single tile, so drawing stops at its far edge.
            right = Math.min(right, startX + textureWidth);
        }
        if (layer.repeatY()) {
            startY = top - Math.floorMod(top - startY, textureHeight);
        } else {
            bottom = Math.min(bottom, startY + textureHeight);
        }
        // Each tile blits only its visible part, with the texture offset set to where that part
        // begins inside the tile.
        for (int drawY = startY; drawY < bottom; drawY += textureHeight) {
            for (int drawX = startX; drawX < right; drawX += textureWidth) {
                int visibleLeft = Math.max(drawX, left);
                int visibleTop = Math.max(drawY, top);
                int visibleWidth = Math.min(drawX + textureWidth, right) - visibleLeft;
                int visibleHeight = Math.min(drawY + textureHeight, bottom) - visibleTop;
                // Tiles wholly outside the area, such as a lone tile left of the view, yield zero
                // or negative sizes and are skipped.
                if (visibleWidth > 0 && visibleHeight > 0) {
                    LegacyGui.blit(graphics, layer.texture(), visibleLeft, visibleTop,
                            visibleLeft - drawX, visibleTop - drawY, visibleWidth, visibleHeight,
                            textureWidth, textureHeight);
                }
            }
        }
    }

    /**
     * Scroll 150 in bounds 100 to 300 over 288 pixels gives 50 / 200 * 288 = 72. Equal bounds
     * return 0 instead of dividing by zero.
     */
    private static double backgroundOffset(double scroll, int minimum, int maximum, int pixels) {
        int range = Math.abs(maximum - minimum);
        return range == 0 ? 0.0 : (scroll - minimum) / range * pixels;
    }

    /**
     * Draws one node at world position (x, y): optional warp aura, frame, special outline,
     * completion sparkle, then an aspect, item or texture icon.
     */
    private static void drawNode(GuiGraphics g,
                                 ResearchBrowser.Node node,
                                 int x,
                                 int y,
                                 float partial,
                                 long millis,
                                 Set<String> complete,
                                 ItemIcon itemIcon) {
        ResearchDefinition entry = node.original();
        // Mirror nodes are drawn at half opacity throughout.
        float alpha = node.research().mirror() ? .5F : 1F;
        if (entry.warp() > 0) {
            // Purple warp aura behind the node, animated from the last frame to the first.
            g.m_280246_(.26666668F, 0F, .33333334F, .66F);
            // Frame counts down from 31: partial 0 gives 31, partial 5.7 gives 26. floorMod keeps
            // the result in 0..31 even for negative input.
            int frame = 31 - Math.floorMod((int) partial, 32);
            // The 80x80 aura is centred on (x + 11, y + 11).
            LegacyGui.blit(g, NODES, x + 11 - 40, y + 11 - 40, 80, 80,
                    frame, 5F, 1, 1, 32, 32);
        }
        // Backdrop brightness: complete 1, locked 0.3, available pulses between 0.5 and 1 every
        // 600 ms (millis 150 gives 1.0, 450 gives 0.5).
        float backdrop = switch (node.state()) {
            case COMPLETE -> 1F;
            case LOCKED -> .3F;
            case AVAILABLE -> (float) Math.sin(Math.floorMod(millis, 600) / 600.0 * Math.PI * 2.0)
                    * .25F + .75F;
        };
        g.m_280246_(backdrop, backdrop, backdrop, alpha);
        // Node frame taken from row v=230 at the node's frame column, drawn 2 pixels out on each
        // side.
        LegacyGui.blit(g, GUI, x - 2, y - 2, node.frame().u(), 230, 26, 26);
        if (entry.has(ResearchDefinition.Flag.SPECIAL)) {
            // Extra outline for special research.
            LegacyGui.blit(g, GUI, x - 2, y - 2, 26, 230, 26, 26);
        }
        if (complete.contains(entry.key())) {
            sparkle(g, x - 5, y - 5, millis);
        }
        boolean locked = node.iconLocked();
        // Icon brightness: full when complete, 0.1 when locked, otherwise it follows the backdrop
        // pulse.
        float icon = complete.contains(entry.key()) ? 1F : locked ? .1F : backdrop;
        g.m_280246_(icon, icon, icon, alpha);
        Optional<ResearchDefinition.Icon> configured = entry.display().icon(millis);
        // Icon priority: an aspect first, then an item, then a plain texture resource; a node with
        // no icon draws none.
        if (configured.isPresent() && configured.get().aspect().isPresent()) {
            Aspect aspect = TCAspects.catalog().require(configured.get().aspect().orElseThrow());
            // Aspect icons are tinted with the aspect colour and dimmed when locked.
            AspectViews.Appearance view = ClientAspectViews.view(aspect);
            int color = view.color();
            float aspectMask = locked ? .2F : icon;
            // Unpacks RGB from the colour: 0xFF8000 at mask 1 gives 1.0, 0.5, 0.0, each scaled by
            // the mask.
            g.m_280246_(((color >> 16) & 0xFF) / 255F * aspectMask,
                    ((color >> 8) & 0xFF) / 255F * aspectMask,
                    (color & 0xFF) / 255F * aspectMask,
                    alpha);
            full(g, view.texture(), x + 3, y + 3);
        } else if (configured.isPresent() && configured.get().item().isPresent()) {
            ResearchPresentationClient.Icon display = ResearchPresentationClient.icon(
                    new ResearchPresentationClient.IconContext(node.research().key(), millis, locked),
                    configured.get().item().orElseThrow());
            // The caller's callback draws the stack and gets the locked flag to show it as
            // unavailable.
            itemIcon.draw(g, display.stack(), x + 3, y + 3, locked);
            // Overlays are 16x16 and drawn over the item in list order.
            for (ResourceLocation overlay : display.overlays()) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                LegacyGui.blit(g, overlay, x + 3, y + 3, 0F, 0F, 16, 16, 16, 16);
            }
        } else {
            // Locked textures use a fixed 0.2 grey in place of the brightness set above.
            configured.flatMap(ResearchDefinition.Icon::resource).ifPresent(texture -> {
                if (locked) {
                    g.m_280246_(.2F, .2F, .2F, alpha);
                }
                full(g, ResourceLocation.parse(texture), x + 3, y + 3);
            });
        }
        // Resets the tint so later draws, including the next node, start from white.
        g.m_280246_(1F, 1F, 1F, 1F);
    }

    private static void tabs(GuiGraphics g,
                             List<ResearchCatalog.Category> categories,
                             String selected,
                             int x,
                             int y,
                             long millis,
                             Set<String> complete,
                             ResearchBrowserLayout layout) {
        // Indices from layout.rows() upward are placed on the right side of the frame.
        for (int index = 0; index < categories.size(); index++) {
            ResearchCatalog.Category category = categories.get(index);
            boolean right = index >= layout.rows();
            boolean active = category.key().equals(selected);
            int tabX = x + layout.tabX(index);
            int tabY = y + layout.tabY(index);
            g.m_280246_(1F, 1F, 1F, 1F);
            tab(g, tabX, tabY, active ? 152 : 176, right);
            // Left tabs put the icon at x - 19 when active and x - 11 when not; right tabs at x +
            // width - 11 plus 14 or 6, so width 256 active gives x + 259.
            int iconX = x - 19 + (right
                    ? layout.width() + 8 + (active ? 14 : 6)
                    : active ? 0 : 8);
            if (complete.contains(category.key())) {
                sparkle(g, iconX - 8, tabY - 4, millis);
            }
            ResourceLocation id = ResourceLocation.parse(category.icon());
            // The category icon is used as an item id when that item is registered, otherwise as a
            // texture location.
            if (ForgeRegistries.ITEMS.containsKey(id)) {
                g.m_280480_(new ItemStack(ForgeRegistries.ITEMS.getValue(id)),
                        iconX, tabY + 4);
            } else {
                full(g, id, iconX, tabY + 4);
            }
            // Sprite column u=200 is drawn over inactive tabs after their icon.
            if (!active) {
                // Inactive tabs get a shading overlay drawn over their icon.
                tab(g, tabX, tabY, 200, right);
            }
        }
    }

    /**
     * Flipped tabs start 24 further right and use width -24, reading the sprite right to left.
     */
    private static void tab(GuiGraphics g, int x, int y, int u, boolean flipped) {
        // Tabs on the right side use the texture mirrored horizontally.
        LegacyGui.blit(g, GUI, x, y, 24, 24,
                u + (flipped ? 24 : 0), 232.0F,
                flipped ? -24 : 24, 24, 256, 256);
    }

    private static void full(GuiGraphics g, ResourceLocation texture, int x, int y) {
        LegacyGui.blit(g, texture, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    /**
     * Sprite column advances every 50 ms through 16 frames, an 800 ms cycle, at u = frame * 16 on
     * row v=80.
     */
    private static void sparkle(GuiGraphics g, int x, int y, long millis) {
        g.m_280246_(1F, 1F, 1F, 1F);
        LegacyGui.blit(g, PARTICLES, x, y,
                Math.floorMod(millis / 50, 16) * 16, 80, 16, 16);
    }

    /**
     * Draws a polyline as one 1-unit-wide quad per segment, with per-point colours, through the
     * current pose.
     */
    private static void line(GuiGraphics graphics, List<ResearchBrowserLines.Point> points) {
        // Fewer than two points cannot form a segment, so nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        // Issued before the raw buffer is started, the same call the draw method makes after its
        // nodes.
        graphics.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Vertices go through the current pose matrix, so lines follow the viewport's zoom and
        // scroll.
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        for (int i = 1; i < points.size(); i++) {
            ResearchBrowserLines.Point previous = points.get(i - 1);
            ResearchBrowserLines.Point next = points.get(i);
            float dx = next.x() - previous.x();
            float dy = next.y() - previous.y();
            float length = (float) Math.hypot(dx, dy);
            // A zero-length segment has no direction and would divide by zero below.
            if (length == 0F) {
                continue;
            }
            // Unit perpendicular halved: a segment with dx 10, dy 0 gives (0, 0.5), making the
            // quad one unit thick.
            float normalX = -dy / length * .5F;
            float normalY = dx / length * .5F;
            for (int corner = 0; corner < 4; corner++) {
                // Quad corners: previous+, next+, next-, previous-.
                ResearchBrowserLines.Point point = corner == 0 || corner == 3
                        ? previous : next;
                float side = corner < 2 ? 1F : -1F;
                buffer.m_252986_(pose, point.x() + normalX * side,
                                point.y() + normalY * side, 0F)
                        .m_85950_(point.red(), point.green(), point.blue(), point.alpha())
                        .m_5752_();
            }
        }
        // All segment quads are sent in one upload.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * Draws 2x2 squares every 5 units from the start: length 12 gives dots at 0, 5 and 10, so the
     * end point may get no dot.
     */
    public static void dashed(GuiGraphics graphics,
                              int x1,
                              int y1,
                              int x2,
                              int y2,
                              int color) {
        double length = Math.hypot(x2 - x1, y2 - y1);
        if (length == 0.0) {
            return;
        }
        for (int distance = 0; distance <= length; distance += 5) {
            // The product is integer arithmetic before the division by the double length, so very
            // long lines could overflow first.
            int x = x1 + (int) Math.round((x2 - x1) * distance / length);
            int y = y1 + (int) Math.round((y2 - y1) * distance / length);
            graphics.m_280509_(x, y, x + 2, y + 2, color);
        }
    }

    /**
     * Caller-supplied item renderer; drawNode passes the node's locked state as the unavailable
     * flag.
     */
    @FunctionalInterface
    public interface ItemIcon {
        void draw(GuiGraphics graphics,
                  ResearchDefinition.Stack stack,
                  int x,
                  int y,
                  boolean unavailable);
    }
}
