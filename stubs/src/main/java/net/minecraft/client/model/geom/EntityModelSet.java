// Stand-in for Minecraft's EntityModelSet (host): the client's baked entity model layers; the renderer is not rebuilt.
package net.minecraft.client.model.geom;

public class EntityModelSet {}
