// Stand-in for Minecraft's EnderDragonPart (host): one hit box of the ender dragon, which passes the damage it takes to the dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends Entity {
    public final EnderDragon f_31010_; // parentMob
    public final String f_31011_; // name
    private final float width;
    private final float height;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent.m_6095_(), parent.m_9236_());
        f_31010_ = parent;
        f_31011_ = name;
        this.width = width;
        this.height = height;
    }

    @Override public float m_20205_() { return width; } // getBbWidth
    @Override public float m_20206_() { return height; } // getBbHeight
    @Override public boolean m_6087_() { return true; } // isPickable
    @Override public boolean m_6469_(DamageSource source, float amount) { return f_31010_.m_31120_(this, source, amount); } // hurt
}
