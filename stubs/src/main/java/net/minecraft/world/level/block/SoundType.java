// Stand-in for Minecraft's SoundType (host): the sounds a block makes; sounds are only named here.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType(); // METAL

    private SoundType() {}
}
