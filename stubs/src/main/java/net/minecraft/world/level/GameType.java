// Stand-in for Minecraft's GameType (host): a player's game mode, and the abilities each gives.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** updatePlayerAbilities: creative may fly and builds at once, a spectator flies, the others walk; only adventure may not build. */
    public void m_46398_(Abilities abilities) {
        // Invulnerability is left untouched; Minecraft sets it for creative and spectator only.
        abilities.f_35936_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35937_ = this == CREATIVE;
        abilities.f_35935_ = this == SPECTATOR || this == CREATIVE && abilities.f_35935_;
        abilities.f_35938_ = this != ADVENTURE && this != SPECTATOR;
    }
}
