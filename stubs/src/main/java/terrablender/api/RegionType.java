// Stand-in for TerraBlender's RegionType (host): which dimension's biome layout a region joins.
package terrablender.api;

public enum RegionType { OVERWORLD }
