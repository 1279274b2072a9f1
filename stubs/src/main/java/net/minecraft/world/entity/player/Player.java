// Stand-in for Minecraft's Player (host): a player entity with its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final GameProfile profile;

    /**
     * Unlike the game's constructor, this one takes no spawn position or angle.
     */
    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; } // getGameProfile
    public GameProfile getGameProfile() { return m_36316_(); }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    /** The player's own inventory menu, open whenever no other menu is. */
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory, true, this); // inventoryMenu
    /** The open menu. Both names hold the same menu: whatever opens or closes one sets both. */
    public AbstractContainerMenu f_36096_ = f_36095_; // containerMenu
    public AbstractContainerMenu containerMenu = f_36096_;

    /** closeContainer: the open menu is told it closes, and the inventory menu is open again. */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = containerMenu = f_36095_;
    }

    /** The game's player attributes: a walking speed of 0.1 and a fist's 1 attack damage. */
    public static AttributeSupplier.Builder m_36340_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22279_, 0.1D); } // createAttributes

    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    public Inventory getInventory() { return m_150109_(); }
    public Abilities getAbilities() { return m_150110_(); }
    /** isCreative: a creative player builds instantly, and only such a player does. */
    public boolean m_7500_() { return abilities.f_35937_; }

    public int f_36078_; // experienceLevel
    public float f_36079_; // experienceProgress: the share of the way to the next level
    public int f_36080_; // totalExperience

    /** getXpNeededForNextLevel: the game's level curve, 7 points from level 0 and more for each level after. */
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }

    /** giveExperiencePoints: the points (negative ones take away) move level and progress along the curve; neither drops below 0. */
    public void m_6756_(int points) {
        // The game keeps progress as a float and adds the points to the player's score. Here
        // progress is rounded to whole points first, and there is no score.
        f_36080_ = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) f_36080_ + points));
        long held = Math.round(f_36079_ * m_36323_()) + (long) points;
        while (held < 0 && f_36078_ > 0) { f_36078_--; held += m_36323_(); }
        held = Math.max(0, held);
        while (held >= m_36323_()) { held -= m_36323_(); f_36078_++; }
        f_36079_ = (float) held / m_36323_();
    }

    /** giveExperienceLevels: whole levels added (negative ones taken); below level 0 the player has no experience at all. */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36079_ = 0.0F;
            f_36080_ = 0;
        }
    }

    /** Publishes changed abilities to the player's client; here that makes both names of each ability agree (see Abilities.flying). */
    public void m_6885_() { abilities.syncFieldNames(); } // onUpdateAbilities
    public void onUpdateAbilities() { m_6885_(); }

    /** A hungry player may eat; food that can always be eaten needs no hunger. */
    public boolean m_36391_(boolean canAlwaysEat) { return canAlwaysEat || foodData.m_38721_(); } // canEat

    @Override public ItemStack m_5584_(Level level, ItemStack stack) { // eat
        FoodProperties food = stack.m_41720_().m_41473_();
        // The game also plays the burp sound and awards the item-used statistic; neither happens
        // here.
        if (food != null) foodData.m_38707_(food.m_38744_(), food.m_38745_());
        return super.m_5584_(level, stack);
    }

    /** getFlyingSpeed: a flying player accelerates at the abilities' flying speed (0.05), others at 0.02; nobody sprints here. */
    @Override protected float m_274460_() { return abilities.f_35935_ ? 0.05F : 0.02F; }

    /**
     * travel: the input accelerates the player, on the ground by its movement speed and in the air by
     * getFlyingSpeed, and the player moves by its motion; no gravity, friction or collisions here.
     */
    public void m_7023_(Vec3 input) {
        m_19920_(m_20096_() ? (float) m_21133_(Attributes.f_22279_) : m_274460_(), input);
        m_6478_(MoverType.SELF, m_20184_());
    }

    /** mayBuild: whether the player may change blocks (not in adventure mode). */
    public boolean m_36326_() { return abilities.f_35938_; }

    /** Only building players (not adventure mode) may use items on blocks. */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_; } // mayUseItemAt

    /** The hands, then the armour slots 36 (feet) to 39 (head) of the inventory. */
    @Override public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return switch (slot) {
            // The game reads both hands from the inventory too, the selected hotbar slot and the
            // offhand. Here they go to LivingEntity.
            case MAINHAND, OFFHAND -> super.m_6844_(slot);
            default -> inventory.m_8020_(36 + slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        switch (slot) {
            case MAINHAND, OFFHAND -> super.m_8061_(slot, stack);
            default -> inventory.m_6836_(36 + slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    /** As the game's player tick: Forge's START and END player tick events around the living entity's tick. */
    @Override public void m_8119_() { // tick
        syncFieldNames();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        syncFieldNames();
        super.m_8119_();
        syncFieldNames();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
        syncFieldNames();
    }

    /** Both names of the twice-named fields agree again, the abilities' too. */
    @Override public void syncFieldNames() {
        super.syncFieldNames();
        abilities.syncFieldNames();
    }

    /** The inventory ticks its stacks before the living entity's step. */
    @Override public void m_8107_() { // aiStep
        inventory.m_36068_();
        super.m_8107_();
    }

    /** Statistics live in the server's stats file for the player's client screen; neither is kept here. */
    public void m_36246_(net.minecraft.stats.Stat<?> stat) {} // awardStat

    /** playSound: heard around the player; there is no sound here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}

    /** displayClientMessage: the chat or action bar of the player's own client; the players that have one override it. */
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {}

    /** drop: the stack falls as an item entity from the player's eyes into the level; nothing for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // The game also gives the drop a 40-tick pickup delay and throws it forward along the
        // player's look. Here it appears with no delay and no motion.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_() + m_20192_() - 0.3D, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    /** A player's hands are the selected hotbar slot and the offhand slot (40) of the inventory. */
    @Override public ItemStack m_21120_(InteractionHand hand) { return inventory.m_8020_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40); } // getItemInHand
    @Override public void m_21008_(InteractionHand hand, ItemStack stack) { inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40, stack); } // setItemInHand
}
