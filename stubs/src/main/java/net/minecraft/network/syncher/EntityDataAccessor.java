// Stand-in for Minecraft's EntityDataAccessor (host): the id of one synced entity value and its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_) {} // id, serializer
