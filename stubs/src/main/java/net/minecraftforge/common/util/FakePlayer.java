// Stand-in for Forge's FakePlayer (host): a server player with no client behind it, which machines act as; it is in no player list.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only damage is overridden. Forge's also ignores messages, stats, death and ticks.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
    }

    /** As Forge's: a machine's player cannot be hurt. */
    @Override public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) { return true; }
}
