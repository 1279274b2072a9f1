/*
 * Traveller boots add 55% of base movement speed, an extra upward push on each jump, and
 * fall-distance reduction while worn. Step assist comes from one of two routes. With Apotheosis
 * loaded, a step-height attribute modifier is used. Without it, the client raises the player's
 * step height to 1.0 while walking forward. In the client-side route, PREVIOUS_STEP holds the
 * player's own step height between onArmorTick, which stores it, and restoreStep, which puts it
 * back once the player sneaks or takes the boots off. Air speed and repair are delegated to
 * BootsBehaviorProviders.
 */
package vellenix.content;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import thaumcraft.api.equipment.BootsBehaviorProviders;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class TravellerBootsItem extends ArmorItem implements RepairableItem, RunicGear {
    /**
     * Original step height per player, saved before it is raised. Weak keys let a discarded player
     * object drop out of the map.
     */
    private static final Map<Player, Float> PREVIOUS_STEP = new WeakHashMap<>();
    /**
     * Checked once at class load, and used to choose between the attribute route and the
     * client-side step route.
     */
    private static final boolean APOTHEOSIS = ModList.get().isLoaded("apotheosis");
    /**
     * Lets other items tagged as step boots get the Apotheosis step bonus too.
     */
    private static final TagKey<Item> STEP_BOOTS =
            ItemTags.create(ResourceLocation.parse("thaumcraft:traveller_step_boots"));
    /**
     * Adds half a block of step height on top of the player's value.
     */
    private static final AttributeModifier STEP_BONUS = new AttributeModifier(
            UUID.fromString("31ad46e8-739b-45a1-a5cb-eaf666f07d56"), "Traveller boots step height",
            0.5, AttributeModifier.Operation.ADDITION);
    /**
     * MULTIPLY_BASE adds 0.55 times the base value, so a base of 0.1 gains 0.055.
     */
    private static final AttributeModifier MOVEMENT_BONUS = new AttributeModifier(
            UUID.fromString("c4bdce0c-9110-47c4-b34b-f411cd9fc60e"),
            "Traveller boots speed", 0.55, AttributeModifier.Operation.MULTIPLY_BASE);

    /**
     * The two checks are independent: these boots always get the speed bonus, and with Apotheosis
     * they get the step bonus as well.
     */
    @SubscribeEvent
    public static void stepAttribute(ItemAttributeModifierEvent event) {
        if (event.getSlotType() == EquipmentSlot.FEET
                && event.getItemStack().m_41720_() instanceof TravellerBootsItem) {
            event.addModifier(Attributes.f_22279_, MOVEMENT_BONUS);
        }
        if (APOTHEOSIS && event.getSlotType() == EquipmentSlot.FEET
                && (event.getItemStack().m_41720_() instanceof TravellerBootsItem
                || event.getItemStack().m_204117_(STEP_BOOTS))) {
            event.addModifier(ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP_BONUS);
        }
    }

    public TravellerBootsItem() {
        // Durability is 350, and getMaxDamage below reports the same value.
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Properties().m_41503_(350));
    }

    @Override public int getMaxDamage(ItemStack stack) { return 350; }
    @Override public Rarity m_41460_(ItemStack stack) { return Rarity.RARE; }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        return "thaumcraft:textures/models/bootstraveler.png";
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        // Client-side step assist while moving forward; the original height is restored in restoreStep
        if (!player.m_150110_().f_35935_ && player.f_20902_ > 0 && !APOTHEOSIS && level.f_46443_ && !player.m_6144_()) {
            // putIfAbsent keeps the first saved value, so later ticks do not overwrite it with the
            // raised 1.0.
            PREVIOUS_STEP.putIfAbsent(player, player.m_274421_());
            player.m_274367_(1.0f);
        }
        // Takes a quarter block off the accumulated fall distance each tick the boots are worn.
        if (player.f_19789_ > 0) player.f_19789_ -= 0.25f;
    }

    /**
     * Passes the vanilla air speed and the player's movement state to the providers, which may
     * replace that speed.
     */
    public static float airSpeed(float vanilla, Player player) {
        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        boolean hovering = HoverFlight.active(player);
        return BootsBehaviorProviders.airSpeed(new BootsBehaviorProviders.MovementContext(player, boots,
                player.m_150110_().f_35935_, hovering, player.f_20902_ > 0, player.m_20096_(), vanilla), vanilla);
    }

    /**
     * Providers may force a repair decision; PASS falls back to the armor material's repair check.
     */
    @Override
    public boolean m_6832_(ItemStack boots, ItemStack material) {
        return switch (BootsBehaviorProviders.repair(boots, material)) {
            case ACCEPT -> true;
            case REJECT -> false;
            case PASS -> super.m_6832_(boots, material);
        };
    }

    /**
     * Client side only, matching where onArmorTick raised the step. Removing the entry restores
     * the height just once, and sneaking counts as leaving the boost.
     */
    @SubscribeEvent
    public static void restoreStep(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Player player) || !player.m_9236_().f_46443_) return;
        if (player.m_6144_() || !(player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof TravellerBootsItem)) {
            Float step = PREVIOUS_STEP.remove(player);
            if (step != null) player.m_274367_(step);
        }
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player player
                && player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof TravellerBootsItem) {
            // Adds 0.275 to vertical velocity on both sides whenever the wearer jumps.
            player.m_20256_(player.m_20184_().m_82520_(0.0, 0.275f, 0.0));
        }
    }
}
