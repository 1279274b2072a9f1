// Stand-in for Minecraft's GameEvent (host): a vibration kind that sculk sensors hear; nothing listens here.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("entity_place"); // ENTITY_PLACE

    private final String name;

    private GameEvent(String name) { this.name = name; }

    @Override public String toString() { return "GameEvent{" + name + "}"; }
}
