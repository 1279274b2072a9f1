// Stand-in for Minecraft's RenderShape (host): how a block is drawn; nothing is drawn here.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
