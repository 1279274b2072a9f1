// Stand-in for Mojang's GameProfile (authlib, not served): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }

    /** Two profiles with the same id and name are the same player. */
    @Override public boolean equals(Object other) { return other instanceof GameProfile profile && java.util.Objects.equals(profile.id, id) && java.util.Objects.equals(profile.name, name); }
    @Override public int hashCode() { return java.util.Objects.hash(id, name); }
}
