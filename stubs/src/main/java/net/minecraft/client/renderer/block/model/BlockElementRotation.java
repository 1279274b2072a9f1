// Stand-in for Minecraft's BlockElementRotation (host): a model box turned about an axis; no box made here is turned.
package net.minecraft.client.renderer.block.model;

public record BlockElementRotation() {}
