// Stand-in for Minecraft's EnderDragon (host): the dragon boss and its head; no dragon is spawned here.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public final EnderDragonPart f_31080_; // head

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        // This dragon has only the head part; the game's dragon has eight parts.
        f_31080_ = new EnderDragonPart(this);
    }
}
