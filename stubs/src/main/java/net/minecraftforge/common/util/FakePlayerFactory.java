// Stand-in for Forge's FakePlayerFactory (host): hands out fake players, one for each level and name, made when first asked for.
package net.minecraftforge.common.util;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    /** The profile of the common fake player, "[Minecraft]", with an id fixed by its name. */
    private static final GameProfile MINECRAFT = new GameProfile(UUID.nameUUIDFromBytes("[Minecraft]".getBytes(java.nio.charset.StandardCharsets.UTF_8)), "[Minecraft]");
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> NAMED = new WeakHashMap<>();

    private FakePlayerFactory() {}

    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }

    /** The same fake player for the same level and profile each time. */
    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return NAMED.computeIfAbsent(level, key -> new java.util.HashMap<>()).computeIfAbsent(profile, key -> new FakePlayer(level, profile));
    }
}
