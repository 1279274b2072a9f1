package thaumcraft.api.nodes;

/** An aura node, as addons see it; the kinds of node (vis storage, ...) extend it. */
public interface INode {
}
