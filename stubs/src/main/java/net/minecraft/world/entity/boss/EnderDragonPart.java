// Stand-in for Minecraft's EnderDragonPart (host): one hit box of the ender dragon, which knows its dragon; no dragon is spawned here.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends Entity {
    public final EnderDragon f_31010_; // parentMob

    /**
     * This part has no name or size of its own, unlike the game's parts.
     */
    public EnderDragonPart(EnderDragon parent) {
        super(parent.m_6095_(), parent.m_9236_());
        f_31010_ = parent;
    }
}
