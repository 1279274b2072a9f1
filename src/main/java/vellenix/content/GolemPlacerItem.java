/*
 * Spawns a golem of one material from a placer item whose NBT carries its configuration. Using it
 * on a block face spawns the golem in front of that face, and placeMoving spawns it beside an
 * anchor and binds that anchor as home. Both routes go through restore, which rebuilds the
 * configuration tag, then loads configuration, home, owner, markers and filter samples in that
 * order before refreshing and setting health. The tooltip reads the same NBT keys.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.golems.GolemAnchor;

public class GolemPlacerItem extends Item {
    private final GolemMaterial material;
    private final Supplier<EntityType<GolemEntity>> entityType;

    public GolemPlacerItem(Properties properties, GolemMaterial material, Supplier<EntityType<GolemEntity>> entityType) {
        super(properties.m_41487_(1));
        this.material = material;
        this.entityType = entityType;
    }

    public GolemMaterial material() { return material; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Without a tag no lines are added.
        if (!stack.m_41782_()) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag.m_128441_("core")) {
            // The core byte forms the translation key, for example core 3 gives
            // "item.ItemGolemCore.3.name".
            tooltip.add(Component.m_237115_("item.ItemGolemCore.name").m_130946_(": ").m_7220_(Component.m_237115_("item.ItemGolemCore." + tag.m_128445_("core") + ".name").m_130940_(ChatFormatting.GOLD)));
        }
        if (tag.m_128441_("advanced")) {
            tooltip.add(Component.m_237115_("tc.adv"));
        }
        if (tag.m_128441_("upgrades")) {
            var line = Component.m_237119_().m_130940_(ChatFormatting.BLUE);
            for (byte upgrade : tag.m_128463_("upgrades")) {
                // Negative upgrade bytes are skipped.
                if (upgrade >= 0) {
                    line.m_7220_(Component.m_237115_("item.ItemGolemUpgrade." + upgrade + ".name")).m_130946_(" ");
                }
            }
            tooltip.add(line);
        }
        if (tag.m_128441_("markers")) {
            // Shows the number of compound entries (type 10) in the markers list.
            tooltip.add(Component.m_237113_(tag.m_128437_("markers", 10).size() + " ").m_7220_(Component.m_237115_("tc.markedloc")).m_130940_(ChatFormatting.DARK_PURPLE));
        }
        if (tag.m_128441_("deco")) {
            var line = Component.m_237119_().m_130940_(ChatFormatting.DARK_GREEN);
            for (int i = 0; i < 8; i++) {
                // Each of the eight letters found in the deco string adds decoration i at that
                // letter's index, so "GR" lists decorations 1 and 4.
                if (tag.m_128461_("deco").indexOf("HGBFRVPM".charAt(i)) >= 0) {
                    line.m_7220_(Component.m_237115_("item.ItemGolemDecoration." + i + ".name")).m_130946_(" ");
                }
            }
            tooltip.add(line);
        }
    }

    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) { return true; }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        // Without a player, on the client, or when sneaking, it passes, so the golem is only
        // spawned server side.
        if (player == null || player.m_6144_() || level.f_46443_) {
            return InteractionResult.PASS;
        }
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        BlockPos destination = clicked.m_121945_(face);
        BlockState block = level.m_8055_(clicked);
        // Clicking the top of a block in BlockTags.f_13039_ raises the golem half a block.
        double offset = face == Direction.UP && block.m_204336_(BlockTags.f_13039_) ? 0.5 : 0.0;

        GolemEntity golem = entityType.get().m_20615_(level);
        if (golem != null) {
            // Centred on the block beside the clicked face, with a random yaw.
            golem.m_7678_(destination.m_123341_() + 0.5, destination.m_123342_() + offset, destination.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0f, 0.0f);
            restore(golem, stack, material, BlockPos.m_274446_(golem.m_20182_()), face, player.m_36316_().getName());
            // The stack is used up only when the spawn succeeds and f_35937_ is false.
            if (level.m_7967_(golem)) {
                golem.m_8032_();
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
        }
        // SUCCESS is returned even when creating or spawning the golem failed.
        return InteractionResult.SUCCESS;
    }

    /** Copies the placer item's NBT tags into the golem's configuration and state. */
    public static void restore(GolemEntity golem, ItemStack stack, GolemMaterial material, BlockPos home, Direction face, String owner) {
        // A tagless stack reads as an empty compound, so every value falls back to zero, empty
        // strings or empty arrays.
        CompoundTag source = stack.m_41782_() ? stack.m_41783_() : new CompoundTag();
        CompoundTag configTag = new CompoundTag();
        // The material is stored by ordinal, so GolemMaterial's declaration order matters.
        configTag.m_128344_("GolemType", (byte) material.ordinal());
        // "advanced" counts as set when the key is present, whatever its value.
        configTag.m_128379_("advanced", source.m_128441_("advanced"));
        if (source.m_128441_("core")) configTag.m_128344_("Core", source.m_128445_("core"));
        configTag.m_128382_("upgrades", source.m_128463_("upgrades"));
        configTag.m_128359_("Decoration", source.m_128461_("deco"));
        configTag.m_128344_("toggles", source.m_128445_("toggles"));
        configTag.m_128379_("AxisAligned", source.m_128471_("AxisAligned"));
        // addon data and container order are carried over unchanged
        for (String key : List.of("AddonMaterial", "AddonTask", "BlockAppearance", "AddonData", "ContainerOrder", "LastContainer")) {
            if (source.m_128441_(key)) {
                configTag.m_128365_(key, source.m_128423_(key).m_6426_());
            }
        }
        // The configuration must load first because filters.load needs it.
        GolemConfiguration config = GolemConfiguration.load(configTag);
        golem.state().configure(config);
        golem.state().home(home, face);
        golem.state().owner(owner);
        // Restricts the golem around its home with radius 32.
        golem.m_21446_(home, 32);
        golem.markers().load(source.m_128437_("markers", 10));
        CompoundTag samples = new CompoundTag();
        // Filter samples are rebuilt from the item's Inventory and colors keys into their own tag.
        samples.m_128365_("Inventory", source.m_128437_("Inventory", 10).m_6426_());
        samples.m_128382_("colors", source.m_128463_("colors"));
        golem.filters().load(samples, config);
        golem.refreshConfiguration();
        // Health is set to m_21233_ after refreshConfiguration.
        golem.m_21153_(golem.m_21233_());
        if (stack.m_41788_()) {
            golem.m_6593_(stack.m_41786_());
        }
    }

    /** Places the golem in front of the given face and binds its home to the anchor. */
    public boolean placeMoving(ItemStack stack, Player player, GolemAnchor anchor, Vec3 center, Direction face) {
        // On the client it reports success without spawning anything.
        if (player.m_9236_().f_46443_) {
            return true;
        }
        GolemEntity golem = entityType.get().m_20615_(player.m_9236_());
        if (golem == null) {
            return false;
        }
        // 0.8 blocks out from the anchor centre along the face normal, facing the player's yaw.
        Vec3 destination = center.m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.8));
        golem.m_7678_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), 0.0f);
        restore(golem, stack, material, BlockPos.m_274446_(center).m_121945_(face), face, player.m_36316_().getName());
        // Set after restore so the given anchor becomes the golem's home anchor.
        golem.state().homeAnchor(anchor);
        // If the spawn is rejected the stack is not consumed.
        if (!player.m_9236_().m_7967_(golem)) {
            return false;
        }
        golem.m_8032_();
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }
}
