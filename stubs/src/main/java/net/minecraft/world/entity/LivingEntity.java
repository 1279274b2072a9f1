// Stand-in for Minecraft's LivingEntity (host): an entity that lives: attributes, health, hands and its AI step.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    protected boolean f_20890_; // dead
    public float f_20883_; // yBodyRot
    public float f_20902_; // zza: the forward input, 1 walking forward, -1 backward

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
        m_274367_(0.6F);
    }

    public static AttributeSupplier.Builder m_21183_() { return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_); } // createLivingAttributes

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); } // getAttributeValue
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); } // getAttribute
    public AttributeMap m_21204_() { return attributes; } // getAttributes

    public float m_21223_() { return health; } // getHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); } // setHealth
    public boolean m_21224_() { return health <= 0.0F; } // isDeadOrDying
    @Override public boolean m_6084_() { return super.m_6084_() && !m_21224_(); } // isAlive
    /** Living entities can be looked at and hit until they leave the level. */
    @Override public boolean m_6087_() { return !m_213877_(); } // isPickable
    /** swing: the arm's animation; nothing is drawn here. */
    public void m_6674_(InteractionHand hand) {}
    /** take: the pickup animation watchers see of an item flying to the entity; nothing is drawn here. */
    public void take(Entity entity, int amount) {}

    /** The amount of the hit that started the current hurt frames. */
    private float lastHurt;

    /**
     * Takes the amount off the health; reaching 0 dies. The client never applies damage, nor does a
     * source the entity is immune to. A hit starts 20 hurt frames; while more than half of them are
     * left only a harder hit lands, and then only by what it exceeds the last one. A living attacker
     * is remembered, a player one too.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_() || amount <= 0.0F) return false;
        float dealt = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            f_19802_ = 20;
        }
        lastHurt = amount;
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (source.m_7639_() instanceof net.minecraft.world.entity.player.Player player) m_6598_(player);
        // Unlike the game, the whole amount comes off: armour, Resistance and absorption reduce
        // nothing, and Forge's attack, hurt and damage events are not posted.
        m_21153_(m_21223_() - dealt);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    private LivingEntity lastHurtByMob;
    private net.minecraft.world.entity.player.Player lastHurtByPlayer;

    /**
     * Both attackers stay set here until replaced; the game forgets them about 100 ticks after the
     * hit.
     */
    public void m_6703_(LivingEntity attacker) { lastHurtByMob = attacker; } // setLastHurtByMob
    public void m_6598_(net.minecraft.world.entity.player.Player player) { lastHurtByPlayer = player; } // setLastHurtByPlayer

    /** getKillCredit: who is credited with a death, the last player that hurt it before the last mob. */
    public LivingEntity m_21232_() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    /** causeFallDamage: the first three blocks are free, every block after costs the multiplier. */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Jump Boost does not add to the three free blocks here as it does in the game, and
        // Forge's fall event is not posted; a 5.5-block fall at multiplier 1 deals ceil(2.5) = 3.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    public void m_6667_(DamageSource source) { // die
        if (f_20890_) return;
        f_20890_ = true;
        if (m_9236_().f_46443_) return;
        // As Forge does: the death's drops are captured while they are made, then join the level.
        captureDrops(new java.util.ArrayList<>());
        dropFromLootTable();
        m_7472_(source, 0, true);
        // Unlike Forge, which hands the captured drops to its drops event and adds them only if it
        // is not cancelled, they always join here; looting is always 0, the hit always counts as
        // recent, and no experience is dropped.
        captureDrops(null).forEach(m_9236_()::m_7967_);
    }

    /**
     * dropFromLootTable: the type's table (data/<ns>/loot_tables/entities/<path>.json) as the last
     * reload loaded it; each pool rolls its count of picks among its weighted entries, and a picked
     * item entry goes to spawnAtLocation. A type without a table drops nothing.
     */
    private void dropFromLootTable() {
        net.minecraft.resources.ResourceLocation type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(m_6095_());
        java.util.List<net.minecraft.server.packs.resources.Resource> files = m_20194_().m_177941_().m_213829_(
                new net.minecraft.resources.ResourceLocation(type.m_135827_(), "loot_tables/entities/" + type.m_135815_() + ".json"));
        if (files.isEmpty()) return;
        com.google.gson.JsonObject table;
        try (java.io.Reader reader = files.get(files.size() - 1).m_215508_()) {
            table = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException failure) {
            throw new java.io.UncheckedIOException(failure);
        }
        if (!table.has("pools")) return;
        for (com.google.gson.JsonElement element : table.getAsJsonArray("pools")) {
            com.google.gson.JsonObject pool = element.getAsJsonObject();
            java.util.List<com.google.gson.JsonObject> entries = new java.util.ArrayList<>();
            pool.getAsJsonArray("entries").forEach(entry -> entries.add(entry.getAsJsonObject()));
            int total = entries.stream().mapToInt(LivingEntity::weight).sum();
            // Unlike the game, rolls must be a plain count, and bonus rolls, conditions and
            // functions such as set_count are ignored, so a picked item always drops alone; only
            // minecraft:item entries drop anything.
            for (int roll = pool.get("rolls").getAsInt(); roll > 0 && total > 0; roll--) {
                int pick = f_19796_.m_188503_(total);
                for (com.google.gson.JsonObject entry : entries) {
                    if ((pick -= weight(entry)) >= 0) continue;
                    if (entry.get("type").getAsString().equals("minecraft:item"))
                        m_19998_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(entry.get("name").getAsString())));
                    break;
                }
            }
        }
    }

    private static int weight(com.google.gson.JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {} // dropCustomDeathLoot
    protected int m_7302_(int air) { return air - 1; } // decreaseAirSupply
    protected SoundEvent m_7975_(DamageSource source) { return null; } // getHurtSound
    protected SoundEvent m_5592_() { return null; } // getDeathSound
    protected float m_6121_() { return 1.0F; } // getSoundVolume

    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); } // addAdditionalSaveData
    @Override public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health")); } // readAdditionalSaveData

    /** A clear line between the eyes, within 128 blocks and in the same level. */
    public boolean m_142582_(Entity other) { // hasLineOfSight
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 eye = m_20182_().m_82520_(0.0D, m_20192_(), 0.0D);
        Vec3 target = other.m_20182_().m_82520_(0.0D, other.m_20192_(), 0.0D);
        if (target.m_82557_(eye) > 128.0D * 128.0D) return false;
        return m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    private int deathTime;

    /**
     * As the game's tick: Forge's tick event (cancelling skips the tick), a dead entity's 20 ticks before
     * it leaves the level (a player waits for a respawn instead, which the stand-in has none of), effects,
     * the item in use, worn equipment's modifiers (server), then the AI step.
     */
    @Override public void m_8119_() { // tick
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_() && !(this instanceof net.minecraft.world.entity.player.Player) && ++deathTime >= 20 && !m_9236_().f_46443_) m_146870_();
        tickEffects();
        updatingUsingItem();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        m_8107_();
    }

    public void m_8107_() { if (m_21515_()) m_6140_(); } // aiStep
    /** Whether this side runs the entity's AI: the server does, unless the entity says otherwise. */
    public boolean m_21515_() { return !m_9236_().f_46443_; } // isEffectiveAi
    protected void m_6140_() {} // serverAiStep

    public boolean m_6162_() { return false; } // isBaby

    /** getFlyingSpeed: how fast the entity accelerates in the air; nobody rides anything here, so the plain 0.02. */
    protected float m_274460_() { return 0.02F; }

    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** What was worn in each slot when its modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();

    /** The hands, then the armour slots (feet 0 to head 3). */
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return switch (slot) {
            case MAINHAND -> m_21120_(InteractionHand.MAIN_HAND);
            case OFFHAND -> m_21120_(InteractionHand.OFF_HAND);
            default -> armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()];
        };
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        switch (slot) {
            case MAINHAND -> m_21008_(InteractionHand.MAIN_HAND, stack);
            case OFFHAND -> m_21008_(InteractionHand.OFF_HAND, stack);
            default -> armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()] = stack;
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return m_6844_(slot); }
    /** getArmorSlots: what is worn, feet first, head last. */
    public Iterable<ItemStack> m_6168_() { return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }

    /** As the game does each server tick: a slot whose stack changed takes off the old stack's modifiers and puts on the new one's. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            // Forge's equipment change event is not posted here for a changed slot.
            if (ItemStack.m_41728_(before, now)) continue;
            if (!before.m_41619_()) before.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = attributes.m_22146_(attribute);
                if (instance != null) instance.m_22120_(modifier.m_22209_());
            });
            if (!now.m_41619_()) now.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = attributes.m_22146_(attribute);
                if (instance != null) {
                    instance.m_22120_(modifier.m_22209_());
                    instance.m_22118_(modifier);
                }
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    /** An effect already there is replaced when the new one is stronger, or as strong and longer. */
    public boolean m_7292_(MobEffectInstance effect) { // addEffect
        if (!m_7301_(effect)) return false;
        MobEffectInstance current = activeEffects.get(effect.m_19544_());
        // A weaker but longer effect is turned away here; the game keeps it hidden under the
        // stronger one, to take over when that one ends.
        if (current != null && (current.m_19564_() > effect.m_19564_()
                || current.m_19564_() == effect.m_19564_() && current.m_19557_() >= effect.m_19557_())) return false;
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    /** canBeAffected: whether the effect may be given at all. */
    public boolean m_7301_(MobEffectInstance effect) { return true; }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); } // hasEffect
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; } // removeEffect
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); } // getEffect

    /** Each effect counts down a tick and ends at 0. */
    private void tickEffects() {
        for (Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = activeEffects.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<MobEffect, MobEffectInstance> entry = it.next();
            MobEffectInstance effect = entry.getValue();
            // Effects only count down here: the game also runs each effect's tick, such as
            // poison's damage, and applies its attribute modifiers.
            if (effect.m_19557_() <= 1) it.remove();
            else entry.setValue(effect.tickedDown());
        }
    }

    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); } // heal

    /** Eating: the food's effects, each by its chance (server only), and one item of the stack is used up. */
    public ItemStack m_5584_(Level level, ItemStack stack) { // eat
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food == null) return stack;
        if (!level.f_46443_) for (Map.Entry<Supplier<MobEffectInstance>, Float> effect : food.m_38749_()) {
            MobEffectInstance instance = effect.getKey().get();
            if (instance != null && level.f_46441_.m_188501_() < effect.getValue())
                m_7292_(new MobEffectInstance(instance.m_19544_(), instance.m_19557_(), instance.m_19564_()));
        }
        if (!(this instanceof net.minecraft.world.entity.player.Player player && player.m_150110_().f_35937_)) stack.m_41774_(1);
        return stack;
    }

    public ItemStack m_21120_(InteractionHand hand) { return hands[hand.ordinal()]; } // getItemInHand
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; } // setItemInHand
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); } // getOffhandItem

    /** Starts using the stack in the hand, as holding right click does; an empty hand uses nothing. */
    public void m_6672_(InteractionHand hand) { // startUsingItem
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** Each tick of use: the item's tick with the ticks left, and at 0 the use finishes (server); a swapped hand stack ends it. */
    private void updatingUsingItem() {
        if (useItem.m_41619_()) return;
        // Only the identical stack object keeps the use going here; Forge first lets the item
        // continue with a replacement stack, and it posts start and tick use events, which this
        // stub does not.
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
            return;
        }
        if (useItemRemaining > 0) useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) completeUsingItem();
    }

    /** The item's finish, then Forge's finish event with the stack as it was; what the item hands back takes the hand's place. */
    private void completeUsingItem() {
        if (useItem.m_41619_()) return;
        ItemStack used = useItem;
        ItemStack before = used.m_41777_();
        ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, before));
        // In Forge a handler of the finish event may change the stack the hand gets; here the
        // event's outcome is ignored and the item's own result is used.
        if (result != used) m_21008_(usedHand, result);
        m_5810_();
    }

    /** Letting go before the use finished: the item hears how many ticks were left. */
    public void m_21253_() { // releaseUsingItem
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    public void m_5810_() { // stopUsingItem
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }
    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem
    public ItemStack m_21211_() { return useItem; } // getUseItem
    /** getTicksUsingItem: how long the item in use has been held. */
    public int m_21252_() { return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0; }
    public InteractionHand m_7655_() { return usedHand; } // getUsedItemHand
}
