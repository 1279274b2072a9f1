// Stand-in for Minecraft's LevelResource (host): a folder of the world.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource f_78180_ = new LevelResource("datapacks"); // DATAPACK_DIR
    public static final LevelResource f_78182_ = new LevelResource("."); // ROOT

    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String m_78187_() { return id; } // getId
}
