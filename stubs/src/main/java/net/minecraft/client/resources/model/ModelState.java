// Stand-in for Minecraft's ModelState (host): how a model is turned as it is baked.
package net.minecraft.client.resources.model;

public interface ModelState {}
