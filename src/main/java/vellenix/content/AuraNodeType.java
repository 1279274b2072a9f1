package vellenix.content;

/** The kinds of aura node, in TC4's order (its saved "nodetype" index). */
public enum AuraNodeType { NORMAL, UNSTABLE, DARK, TAINTED, HUNGRY, PURE }
