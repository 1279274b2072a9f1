// Stand-in for Minecraft's Player (host): a player entity with its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; } // getGameProfile

    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();

    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities

    /** playSound: heard around the player; there is no sound here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}

    /** A player's hands are the selected hotbar slot and the offhand slot (40) of the inventory. */
    @Override public ItemStack m_21120_(InteractionHand hand) { return inventory.m_8020_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40); } // getItemInHand
    @Override public void m_21008_(InteractionHand hand, ItemStack stack) { inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40, stack); } // setItemInHand
}
