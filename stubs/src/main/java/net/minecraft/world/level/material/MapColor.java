// Stand-in for Minecraft's MapColor (host): the colour a block shows on maps, known by identity; maps are not drawn here.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(); // NONE
    public static final MapColor f_283748_ = new MapColor(); // the colour the mod gives greatwood
    public static final MapColor f_283942_ = new MapColor(); // the colour the mod gives silverwood

    private MapColor() {}
}
