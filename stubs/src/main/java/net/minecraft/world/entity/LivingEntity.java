// Stand-in for Minecraft's LivingEntity (host): an entity that lives: attributes, health, hands and its AI step.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private boolean dead;
    public float f_20883_; // yBodyRot

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() { return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_); } // createLivingAttributes

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); } // getAttributeValue
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); } // getAttribute

    public float m_21223_() { return health; } // getHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); } // setHealth
    public boolean m_21224_() { return health <= 0.0F; } // isDeadOrDying
    @Override public boolean m_6084_() { return super.m_6084_() && !m_21224_(); } // isAlive

    /** Takes the amount off the health; reaching 0 dies. The client never applies damage. */
    @Override public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_9236_().f_46443_ || m_21224_() || amount <= 0.0F) return false;
        m_21153_(m_21223_() - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) { // die
        if (dead) return;
        dead = true;
        if (!m_9236_().f_46443_) m_7472_(source, 0, true);
    }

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

    @Override public void m_8119_() { // tick
        super.m_8119_();
        m_8107_();
    }

    public void m_8107_() { if (!m_9236_().f_46443_) m_6140_(); } // aiStep
    protected void m_6140_() {} // serverAiStep

    public boolean m_6162_() { return false; } // isBaby

    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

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
    }

    public void m_5810_() { useItem = ItemStack.f_41583_; } // stopUsingItem
    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem
    public ItemStack m_21211_() { return useItem; } // getUseItem
    public InteractionHand m_7655_() { return usedHand; } // getUsedItemHand
}
